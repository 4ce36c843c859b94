// The start command's host (README): starts the catalogue server from stubs/, points the app at it, and
// runs the app under Robolectric from the manifest's launcher through the splash into MainActivity; then
// prints what the main screen shows and saves a PNG of it to target/main-screen.png.
// Only host work is here (the looper's time, the screenshot); the app's own classes do the rest.
package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.torvizo.squaredance.R;
import com.torvizo.squaredance.downloadvideo.DownloadVideoService;
import com.torvizo.squaredance.view.RecmdViewGroup;

import catalogue.CatalogueServer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        CatalogueServer server = CatalogueServer.start(0, new File("stubs/data"));
        System.setProperty("squaredance.configUrl", server.configUrl());
        System.out.println("Catalogue server: " + server.configUrl());

        android.app.Application app = RuntimeEnvironment.getApplication();
        // Robolectric runs no service by itself: start the download service and hand its binder to
        // bindService, as the system would.
        DownloadVideoService service = Robolectric.buildService(DownloadVideoService.class).create().startCommand(0, 1).get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DownloadVideoService.class),
                service.onBind(new Intent(app, DownloadVideoService.class)));
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity splash = Robolectric.buildActivity(launcher, launch).setup().get();
        System.out.println("Launched " + launcher.getSimpleName());
        // The splash waits 3 s of looper time; network replies arrive in real time meanwhile.
        for (int i = 0; i < 30; i++) {
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            Thread.sleep(30);
        }
        Intent next = shadowOf(splash).getNextStartedActivity();
        Class<? extends Activity> mainClass = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        Activity main = Robolectric.buildActivity(mainClass, next).setup().visible().get();
        System.out.println("Opened " + mainClass.getSimpleName());

        ViewPager banners = main.findViewById(R.id.fragment_recmd_pic);
        waitUntil(() -> banners.getAdapter().getCount() > 0);
        Thread.sleep(500);
        waitUntil(() -> true);

        ViewGroup tabs = main.findViewById(R.id.activity_main_tabs);
        StringBuilder tabTitles = new StringBuilder();
        for (int i = 0; i < tabs.getChildCount(); i++) {
            tabTitles.append(i > 0 ? ", " : "").append(((TextView) tabs.getChildAt(i)).getText());
        }
        System.out.println("Tabs: " + tabTitles);
        System.out.println("Bar: [" + text(main, R.id.action_bar_left_btn) + "] " + text(main, R.id.action_bar2_title)
                + " [" + text(main, R.id.action_bar_right_btn) + "]");
        System.out.println("Banners: " + banners.getAdapter().getCount());
        System.out.println("Topics: " + ((RecmdViewGroup) main.findViewById(R.id.fragment_recmd_viewgroup)).getChildCount());
        System.out.println("Posters: " + ((GridView) main.findViewById(R.id.fragment_recmd_gridview)).getAdapter().getCount());

        View screen = main.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File("target/main-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
        server.stop();
    }

    private static String text(Activity activity, int id) {
        TextView view = activity.findViewById(id);
        return view.getVisibility() == View.VISIBLE ? String.valueOf(view.getText()) : "";
    }

    private static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
