/*
 * Shows short toasts through one shared Toast, so a new message replaces the text of the current
 * toast instead of queuing another; the context of the first caller creates it.
 */
package com.fenmedex.opalyer.weijing.Root;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {
    private static Toast toast;
    public static void showToast(Context context, String text) {
        if (toast == null) {
            toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
        } else {
            toast.setText(text);
        }
        toast.show();
    }
}
