/*
 * Keeps process-wide state in static fields. The constructor creates the web config, the game
 * manager and an empty order map; onCreate then starts TCAgent, stores the application context,
 * sets up helpers, the image loader, the network type, the default game icon, a memory-class
 * string and default QR data, and fills the order map. A static activity list supports
 * registering, finishing and exiting, and the DownService reference is set from outside through
 * setDownService.
 */
package com.fenmedex.opalyer;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;

import com.fenmedex.opalyer.Data.AppUtilityData;
import com.fenmedex.opalyer.Data.DWebConfig;
import com.fenmedex.opalyer.NetWork.OrgWebStatus.NetWebStatus;
import com.fenmedex.opalyer.Root.AppInitializer;
import com.fenmedex.opalyer.Root.Notification.NotificationHelper;
import com.fenmedex.opalyer.Root.log.AppLog;
import com.fenmedex.opalyer.Splash.data.DtateOrder;
import com.fenmedex.opalyer.Splash.data.QRCodeData;
import com.fenmedex.opalyer.business.Down.DownService;
import com.fenmedex.opalyer.business.manager.GameManager;
import com.fenmedex.opalyer.business.localgame.LocalGameManager;
import com.fenmedex.opalyer.util.BitmapUtils;
import com.fenmedex.opalyer.util.tools.AppUtil;
import com.fenmedex.opalyer.util.tools.AppUtil.ImageLoaderConfig;
import com.tendcloud.tenddata.TCAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyApplication extends Application {
    public static boolean isInitialized = false;

    /**
     * Null until a ServiceConnection calls setDownService with a connected service, and set back
     * to null when that service disconnects.
     */
    private static DownService downService;

    private static QRCodeData qrCodeData;
    public static AppUtilityData appUtility;

    public static DWebConfig webConfig;
    public static GameManager businessManager;

    public static ImageLoaderConfig imageLoader;

    /**
     * Maps int keys to DtateOrder values; onCreate inserts ten distinct keys, and a repeated put
     * for a key would replace the earlier entry.
     */
    public static Map<Integer, DtateOrder> orders;

    public static Context appContext;
    static NotificationHelper notifier;
    static Bitmap defaultGameIcon;
    static String memoryInfo;

    private String TAG = "MyApplication";

    public LocalGameManager localGameManager = new LocalGameManager();

    public static boolean usingInternalPath;

    /**
     * Shared by every activity that calls addActivity; it keeps strong references until
     * removeActivity drops them, and exitApp does not clear it.
     */
    public static List<Activity> activityStack = new ArrayList<Activity>();

    /**
     * The constructor runs before onCreate, so webConfig, businessManager and orders exist before
     * any initialization reads them; each new instance reassigns these statics.
     */
    public MyApplication() {
        webConfig = new DWebConfig();
        businessManager = new GameManager();
        orders = new HashMap<Integer, DtateOrder>();
        usingInternalPath = false;
    }

    public static void setDownService(DownService downService) {
        MyApplication.downService = downService;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        isDebuggable(this);
        AppLog.log("ORG", "relace 环境运行");
        TCAgent.init(this);
        TCAgent.setReportUncaughtExceptions(true);
        // appContext is stored before AppInitializer and NotificationHelper, which both receive
        // it.
        appContext = getApplicationContext();
        AppInitializer.getInstance().init(appContext);
        notifier = new NotificationHelper(appContext);
        // businessManager is created in the constructor, so it already exists when init is called
        // here.
        businessManager.init(this);
        imageLoader = AppUtil.createImageLoaderConfig(this);
        appUtility = new AppUtilityData();
        NetWebStatus.NetWorkType = NetWebStatus.getConnectedType(this);
        defaultGameIcon = BitmapUtils.decodeResource(appContext.getResources(),
                R.mipmap.default_game);
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // getLargeMemoryClass returns megabytes; for example, 256 is stored as "256MB".
        memoryInfo = am.getLargeMemoryClass() + "MB";

        // Creating a default instance here means getQrCodeData returns non-null data even if
        // setQrCodeData is never called.
        qrCodeData = new QRCodeData();

        int key1 = 674617, key2 = 614717, key3 = 371457, key4 = 267301,
                key5 = 432923, key6 = 382532, key7 = 51280, key8 = 17893,key9=536332,key10=155748;
        DtateOrder order1 = new DtateOrder(674617, 2, false, 58, 25),
                order2 = new DtateOrder(614717, 1500, false, 70, 25),
                order3 = new DtateOrder(371457, 1, false, 22, 25),
                order4 = new DtateOrder(267301, 12, false, 90, 25),
                order5 = new DtateOrder(432823, 20, false, 58, 25),
                order6 = new DtateOrder(382532, 17, false, 37, 25),
                order7 = new DtateOrder(51280, 4, false, 48, 25),
                order8 = new DtateOrder(17893, 1, false, 14, 25),
                order9 = new DtateOrder(536332,3,false,75,25),
                order10=new DtateOrder(155748,1,false,72,25);
        orders.put(key1, order1);
        orders.put(key2, order2);
        orders.put(key3, order3);
        orders.put(key4, order4);
        orders.put(key5, order5);
        orders.put(key6, order6);
        orders.put(key7, order7);
        orders.put(key8, order8);
        orders.put(key9,order9);
        orders.put(key10,order10);
    }

    public QRCodeData getQrCodeData() {
        return qrCodeData;
    }

    /**
     * A null argument is replaced by a fresh QRCodeData, so the shared static field stays non-null
     * once it has been set.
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
     * Tests the FLAG_DEBUGGABLE bit in ApplicationInfo.flags: true when the bit is set and false
     * otherwise, including when reading the info throws.
     */
    public boolean isDebuggable(Context context) {
        boolean debuggable = false;
        try {
            ApplicationInfo info = context.getApplicationInfo();
            debuggable = (0 != (info.flags & ApplicationInfo.FLAG_DEBUGGABLE));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return debuggable;
    }

    public void addActivity(Activity activity) {
        activityStack.add(activity);
        AppLog.log("Org:", "size:" + activityStack.size());
    }

    /**
     * The activity is finished before it is removed. Removing an activity that is not in the list
     * is a no-op, so calling this twice for the same activity only finishes it again.
     */
    public void removeActivity(Activity activity) {
        activity.finish();
        activityStack.remove(activity);
        AppLog.log("Org:", "size:" + activityStack.size());
    }

    /**
     * Finishes each tracked activity and then ends the VM with System.exit(0), so the list is
     * never emptied first.
     */
    public void exitApp() {
        for (Activity activity : activityStack) {
            activity.finish();
            AppLog.log("Org:", "size:" + activityStack.size());
        }
        System.exit(0);
    }
}
