/*
 * Shows ConfirmDialog in a fresh host activity. It checks how the flag and boolean variants set
 * the message's visibility, and that every button reports to the callback and dismisses the
 * dialog.
 */
package com.torvizo.squaredance.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.torvizo.squaredance.AppTestBase;
import com.torvizo.squaredance.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ConfirmDialogTest extends AppTestBase {
    /**
     * Records callback invocations in order across all the dialogs of one test.
     */
    private final List<String> calls = new ArrayList<>();

    private ConfirmDialog show(ConfirmDialog dialog) {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        dialog.setCallback(new ConfirmDialog.DialogCallback() {
            public void onConfirm() {
                calls.add("confirm");
            }

            public void onCancel() {
                calls.add("cancel");
            }
        });
        // Running the pending transactions right away creates the dialog's view, so callers can
        // inspect it as soon as this returns.
        dialog.show(host.getSupportFragmentManager(), "confirm");
        host.getSupportFragmentManager().executePendingTransactions();
        return dialog;
    }

    private static int message(ConfirmDialog dialog) {
        return dialog.getView().findViewById(R.id.tv_info).getVisibility();
    }

    @Test
    public void flagsHideTheMessage() {
        ConfirmDialog plain = show(ConfirmDialog.newInstance("Title", "Sure?", "Yes", "No"));
        assertEquals(View.VISIBLE, message(plain));
        assertEquals("Sure?", text(plain.getView(), R.id.tv_info));
        assertEquals("Title", text(plain.getView(), R.id.tv_title));
        assertEquals("Yes", text(plain.getView(), R.id.btn_ok));
        assertEquals("No", text(plain.getView(), R.id.btn_cancel));
        // FLAG_HIDE_MESSAGE hides the message while FLAG_HIDE_ICON leaves it shown; the boolean
        // form hides it on false and shows it on true.
        assertEquals(View.GONE, message(show(ConfirmDialog.newInstance("T", "M", "Y", "N", ConfirmDialog.FLAG_HIDE_MESSAGE))));
        assertEquals(View.VISIBLE, message(show(ConfirmDialog.newInstance("T", "M", "Y", "N", ConfirmDialog.FLAG_HIDE_ICON))));
        assertEquals(View.GONE, message(show(ConfirmDialog.newInstance("T", "M", "Y", "N", false))));
        assertEquals(View.VISIBLE, message(show(ConfirmDialog.newInstance("T", "M", "Y", "N", true))));
    }

    @Test
    public void eachButtonCallsBackAndDismisses() {
        // The yes area and the OK button both confirm, and the cancel area and the Cancel button
        // both cancel. Each gets its own dialog because a click dismisses the one it is on.
        for (int id : new int[] {R.id.ll_yes, R.id.btn_ok, R.id.ll_cancel, R.id.btn_cancel}) {
            ConfirmDialog dialog = show(ConfirmDialog.newInstance("T", "M", "Y", "N"));
            assertTrue(dialog.getDialog().isShowing());
            dialog.getView().findViewById(id).performClick();
            // Dismissal goes through a fragment transaction, which must run before isAdded
            // reflects it.
            dialog.getFragmentManager().executePendingTransactions();
            assertFalse(dialog.isAdded());
        }
        assertEquals(List.of("confirm", "confirm", "cancel", "cancel"), calls);
    }
}
