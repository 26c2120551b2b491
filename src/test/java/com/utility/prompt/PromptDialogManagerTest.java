/*
 * Shows a two-button prompt through the PromptDialogManager singleton, bound to a bare activity.
 * It collects every TextView in the dialog's window to check the title, message and both button
 * labels. Then it sends a D-pad centre key to the dialog and checks two results: exactly one
 * cancel callback ran, and the manager reports the dialog closed. collect walks the view tree
 * depth-first.
 */
package com.utility.prompt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alnofen.pay.utility.dialog.DialogEnum;
import com.alnofen.pay.utility.dialog.PromDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PromptDialogManagerTest {

    @Test
    public void dialogShowsItsTextsAndReportsTheChosenButton() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        final List<String> clicks = new ArrayList<>();
        PromptDialogManager manager = PromptDialogManager.getInstance();
        // The manager is a singleton, so the context and listener must be set before showDialog
        // for this test's activity to host the dialog.
        manager.setContext(activity);
        // Each callback appends its own label, so the final list shows both which callbacks ran
        // and how many times.
        manager.setKeyClickListener(new PromDialog.KeyClickListener() {
            @Override
            public void operation() {
                clicks.add("operation");
            }

            @Override
            public void cancle() {
                clicks.add("cancle");
            }

            @Override
            public void backDismiss() {
                clicks.add("back");
            }
        });
        manager.showDialog("删除帐户", "删除后需重新扫码登录", "删除", "取消", DialogEnum.DIALOG_NORMOL);
        // Showing completes on the main looper, so it is drained before isShowing and the dialog
        // lookup.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(manager.isShowing());
        // The most recently shown dialog is the one just opened by showDialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        List<String> texts = new ArrayList<>();
        collect(dialog.getWindow().getDecorView(), texts);
        assertTrue(texts.toString(), texts.containsAll(List.of("删除帐户", "删除后需重新扫码登录", "删除", "取消")));

        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER)); // focus starts on 取消
        // A list holding only "cancle" rules out operation and backDismiss firing, and rules out
        // cancle firing twice.
        assertEquals(List.of("cancle"), clicks);
        assertFalse(manager.isShowing());
    }

    /**
     * Visits a node before its children; Buttons count too, since Button extends TextView, which
     * is how the button labels get collected.
     */
    private static void collect(View view, List<String> out) {
        if (view instanceof TextView) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), out);
        }
    }
}
