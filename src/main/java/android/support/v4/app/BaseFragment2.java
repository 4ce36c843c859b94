/*
 * Fragment subclass that publishes the fragment's own isResumed through a public method, for
 * timing dialogs.
 */
package android.support.v4.app;

/**
 * Base of the download pages.
 */
public class BaseFragment2 extends Fragment {

    /**
     * Dialogs are shown only while this is true, since a fragment dialog shown after the state is
     * saved throws.
     */
    public boolean isInResumedState() {
        return isResumed();
    }
}
