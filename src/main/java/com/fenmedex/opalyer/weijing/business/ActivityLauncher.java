package com.fenmedex.opalyer.weijing.business;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

/**
 * Starts the app's screens. Extras come either as a map, each entry put as a String extra that the
 * target reads with getExtras().getString, or as a ready Bundle.
 */
public class ActivityLauncher {

    public static void launch(Context context, Class<?> target, HashMap<String, String> extras) {
        Intent intent = new Intent(context, target);
        if (extras != null) {
            for (Map.Entry<String, String> entry : extras.entrySet()) {
                intent.putExtra(entry.getKey(), entry.getValue());
            }
        }
        start(context, intent);
    }

    public static void launch(Context context, Class<?> target, Bundle extras) {
        Intent intent = new Intent(context, target);
        if (extras != null) {
            intent.putExtras(extras);
        }
        start(context, intent);
    }

    public static void startActivity(Context context, Class<?> target, HashMap<String, String> extras) {
        launch(context, target, extras);
    }

    private static void start(Context context, Intent intent) {
        // A receiver or the application context has no task to start into.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
