/*
 * Holds the application Context and wires it into the shared helpers: init stores it and passes
 * it, with a CallbackHandler, to CommonContext and to ScreenConverter, and the resource getters
 * read through it.
 */
package com.utility.prompt;

import android.content.Context;
import android.os.Handler;

import com.utility.account.AccountHelper;
import com.utility.common.CommonContext;

public final class UtilityBootstrap {

    private static Context appContext = null;

    /**
     * Created when this class is initialized, so it binds to that thread's Looper; a thread
     * without one makes the Handler constructor throw.
     */
    private static Handler callbackHandler = new com.utility.prompt.CallbackHandler();

    /**
     * 从resources里面查找颜色值
     *
     * @param colorResourceId 颜色资源id
     * @return 返回颜色的int值
     */
    public static int getColor(int colorResourceId) {
        if (appContext != null) {
            return appContext.getResources().getColor(colorResourceId);
        }
        // Before init this returns -1, which as an ARGB color int is opaque white.
        return -0x1;
    }

    /**
     * 查找字符串资源
     *
     * @param stringResourceId 字符串资源id
     * @return 返回字符串
     */
    public static String getString(int stringResourceId) {
        if (appContext != null) {
            return appContext.getResources().getString(stringResourceId);
        }
        // Before init no resource lookup is possible, so the empty string is returned instead.
        return "";
    }

    /**
     * 返回上下文
     *
     * @return 返回上下文
     */
    public static Context getApplicationContext() {
        return appContext;
    }

    /**
     * 初始化，注入上下文
     *
     * @param context 上下文
     */
    public static void init(Context context) {
        appContext = context;
        CommonContext.init(context, callbackHandler);
        com.utility.ui.ScreenConverter.init(context);
    }

    /**
     * 释放资源
     */
    public static void release() {
        // release does not clear appContext, so the resource getters keep working afterwards.
        if (appContext != null) {
            AccountHelper.getInstance(appContext).release();
        }
    }

}
