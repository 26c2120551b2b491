/*
 * Holds process-wide state in static fields that any screen can read: configuration, the storage
 * helper, an order table, the bound download service and the list of open activities. The
 * constructor builds only objects that need no Context. onCreate then sets up analytics, the crash
 * handler, environment data, storage, the network type, a default bitmap, a memory-class label, QR
 * data, the order table and the payment SDK. MainActive supplies the download service through
 * setDownService, and activities register through addActivity so exitApp can finish them.
 */
package com.fenmedex.opalyer.weijing;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.util.Log;

import com.fenmedex.opalyer.engine.util.GameState;
import com.fenmedex.opalyer.weijing.Data.AppUtilityData;
import com.fenmedex.opalyer.weijing.Data.DWebConfig;
import com.fenmedex.opalyer.weijing.NetWork.OrgWebStatus.NetWebStatus;
import com.fenmedex.opalyer.weijing.Root.CrashHandler;
import com.fenmedex.opalyer.weijing.Root.Notification.NotificationCenter;
import com.fenmedex.opalyer.weijing.Root.log.Logger2;
import com.fenmedex.opalyer.weijing.Splash.data.DtateOrder;
import com.fenmedex.opalyer.weijing.Splash.data.QRCodeData;
import com.fenmedex.opalyer.weijing.business.Down.DownService;
import com.fenmedex.opalyer.weijing.business.config.EnvironmentConfig;
import com.fenmedex.opalyer.weijing.business.localgame.LocalGameCache;
import com.fenmedex.opalyer.weijing.util.BitmapUtil;
import com.fenmedex.opalyer.weijing.util.common.StorageUtil;
import com.tendcloud.tenddata.TCAgent;
import com.xmxgame.pay.TVPayment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyApplication extends Application {

    public static boolean active = true;
    public static Context appContext;
    public static AppUtilityData appUtility;
    public static DWebConfig webConfig;
    public static StorageUtil.SdkHelper sdkHelper;
    public static EnvironmentConfig dataManager;
    /**
     * Filled with fixed entries in onCreate and keyed by an int id.
     */
    public static Map<Integer, DtateOrder> orders;
    public static int defaultBufferSize;
    public static boolean bootChecked;
    private static DownService downService;

    private static String flavor;
    public LocalGameCache localGameManager;
    /**
     * Entries are added by addActivity and leave only through removeActivity.
     */
    public static List<Activity> activities = new ArrayList<Activity>();
    private String tag = "MyApplication";

    static NotificationCenter notificationManager;
    static String memoryClassLabel;
    static Bitmap defaultGameBitmap;

    private static QRCodeData qrCodeData;


    public static String getFlavor() {
        return flavor;
    }

    public static void setFlavor(String flavor) {
        MyApplication.flavor = flavor;
    }


    /**
     * Runs before onCreate, when no Context is ready yet, so only plain objects are built.
     * defaultBufferSize is copied from GameState.iconIndex at this point.
     */
    public MyApplication() {
        webConfig = new DWebConfig();
        dataManager = new EnvironmentConfig();
        orders = new HashMap<>();
        localGameManager = new LocalGameCache();
        bootChecked = false;
        defaultBufferSize = GameState.iconIndex;
        Log.e("------->回调", String.valueOf(defaultBufferSize));

    }


    public static void setDownService(DownService service) {
        MyApplication.downService = service;
    }


    @Override
    public void onCreate() {
        super.onCreate();

        isDebugBuild(this);

        Logger2.debug("ORG", "relace " + "环境运行");

        TCAgent.init(this);
        TCAgent.setReportUncaughtExceptions(true);

        //获取去全局上下文
        appContext = getApplicationContext();
        //捕捉异常
        CrashHandler.getInstance().init(appContext);
        // appContext must be assigned above first, because both CrashHandler and
        // NotificationCenter receive it.
        notificationManager = new NotificationCenter(appContext);

        //初始化资源
        dataManager.loadEnvironment(this);
        // 提供获取外部存储空间
        sdkHelper = StorageUtil.create(this);
        appUtility = new AppUtilityData();

        // The connection type is read once at startup into a static field.
        NetWebStatus.NetWorkType = NetWebStatus.getConnectedType(this);

        defaultGameBitmap = BitmapUtil.decodeResource(appContext.getResources(), R.mipmap.default_game);
        // Reports the large-heap limit in megabytes as text; a limit of 256 becomes "256MB".
        memoryClassLabel = ((ActivityManager) getSystemService(ACTIVITY_SERVICE)).getLargeMemoryClass() + "MB";

        qrCodeData = new QRCodeData();

        orders.put(674617, new DtateOrder(674617, 2, false, 58, 25));
        orders.put(614717, new DtateOrder(614717, 1500, false, 70, 25));
        orders.put(371457, new DtateOrder(371457, 1, false, 22, 25));
        orders.put(433668, new DtateOrder(433668, 16, false, 93, 25));
        orders.put(267301, new DtateOrder(267301, 12, false, 90, 25));
        orders.put(432923, new DtateOrder(432823, 20, false, 58, 25));
        orders.put(382532, new DtateOrder(382532, 17, false, 37, 25));
        orders.put(51280, new DtateOrder(51280, 4, false, 48, 25));
        orders.put(17893, new DtateOrder(17893, 1, false, 14, 25));
        orders.put(536332, new DtateOrder(536332, 3, false, 75, 25));
        orders.put(155748, new DtateOrder(155748, 1, false, 72, 25));
        orders.put(495223, new DtateOrder(495223, 19, false, 112, 25));
        orders.put(723952, new DtateOrder(723952, 3, false, 99, 25));
        orders.put(151809, new DtateOrder(151809, 15, false, 99, 25));


        TVPayment.init(this, "YOUR_TVPAYMENT_APP_ID", "YOUR_TVPAYMENT_APP_SECRET");

    }

    public QRCodeData getQrCodeData() {
        return qrCodeData;
    }

    /**
     * A null argument is replaced by an empty QRCodeData, so getQrCodeData does not return null
     * after onCreate.
     */
    public void setQrCodeData(QRCodeData qrCodeData) {
        try {
            MyApplication.qrCodeData = qrCodeData;
            if (MyApplication.qrCodeData == null) {
                MyApplication.qrCodeData = new QRCodeData();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Tests the FLAG_DEBUGGABLE bit in the app's flags; any exception is printed and the result
     * stays false.
     */
    public boolean isDebugBuild(Context context) {
        boolean isDebug = false;
        try {
            if ((context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
                isDebug = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isDebug;
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
        Logger2.debug("Org:", "size:" + activities.size());

    }

    /**
     * The activity is finished first and then dropped from the list; removing one that is not
     * listed changes nothing.
     */
    public void removeActivity(Activity activity) {
        // Finishes the given activity and drops it from the list.
        activity.finish();
        activities.remove(activity);
        Logger2.debug("Org:", "size:" + activities.size());
    }

    /**
     * Finishes each registered activity, then System.exit(0) ends the process, so the list is
     * never cleared.
     */
    public void exitApp() {
        for (Activity activity : activities) {
            activity.finish();
            Logger2.debug("Org:", "size:" + activities.size());
        }
        System.exit(0);
    }
}
