package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DownloadManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.graphics.Picture;
import android.provider.Settings;
import android.graphics.PixelFormat;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowViewRootImpl;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

import com.alnofen.middleware.iservice.HeliosBIService;
import com.fenmedex.opalyer.weijing.Data.OrgConfigPath;

import stubs.server.PlatformServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The TV host under Robolectric: launches the app's launcher activity, starts the activities the app asks for,
 * hands results back, delivers remote-control keys through the top window and reports what the screen shows.
 */
public class Tv {
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    private final Map<Activity, Intent> startedBy = new HashMap<>();
    private final Set<SurfaceView> surfaces = new HashSet<>();
    /** Set once the app has killed its own process: the screen then shows no app, and keys go nowhere. */
    public boolean ended;

    /** The server stand-in on port 80, where the hosts file sends the app's server names. */
    public static PlatformServer server;
    /** The TV's BI system service (the stand-in), which keeps what the app sends it. */
    public static final HeliosBIService biService = new HeliosBIService();

    /** Starts the server stand-in (unless it runs) and launches the activity that the manifest declares as MAIN/LAUNCHER. */
    public static Tv launch() throws IOException {
        if (server == null) server = PlatformServer.start(80);
        return launchWithoutServer();
    }

    /** Launches as {@link #launch()} does, then the user's keys through the first boot's two welcome pages to the main screen. */
    public static Tv launchToMainScreen() throws IOException {
        Tv tv = launch();
        tv.idle(3000);
        tv.key("RIGHT");
        tv.key("RIGHT");
        tv.key("OK");
        tv.idle(1500);
        return tv;
    }

    /** Stops the server stand-in; the next launch starts it anew. */
    public static void stopServer() {
        if (server != null) server.stop();
        server = null;
    }

    public static Tv launchWithoutServer() {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0);
        return launch(found.get(0).activityInfo.name);
    }

    /** Launches another activity that the manifest declares, such as an SDK's own start, without the server. */
    public static Tv launch(String activity) {
        return launch(new Intent().setClassName(RuntimeEnvironment.getApplication().getPackageName(), activity));
    }

    /** Launches the activity an intent names, with its extras (as the TV's search hands them), without the server. */
    public static Tv launch(Intent intent) {
        Tv tv = host();
        tv.start(intent);
        tv.idle(300);
        return tv;
    }

    /** The TV with no activity launched, for starting one directly (an installed game, as GameLauncher does). */
    public static Tv host() {
        bindServices();
        // the TV's own device id, which the app reads as the user's device (ANDROID_ID)
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "7f3a9c2e5b1d4086");
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false); // a TV has no touch screen
        // the TV's storage where the app keeps its games: 8 GB, 6 GB of it free (Robolectric reports 0 bytes for a path it was not given)
        ShadowStatFs.registerStats(RuntimeEnvironment.getApplication().getFilesDir(), 2_000_000, 1_500_000, 1_500_000);
        // Android 10 and later give an app that targets an older SDK the shared storage of its time
        ShadowEnvironment.setIsExternalStorageLegacy(RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion < 29);
        newProcess();
        // the media player plays any sound the app gives it; ten minutes a sound: a looping music that reaches its end makes the shadow player post events without end
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600000, 0));
        return new Tv();
    }

    /** Each test runs a new process of the app on a new TV: the storage path starts where the app's class puts it. */
    public static void newProcess() {
        OrgConfigPath.PathBase = Environment.getExternalStorageDirectory().getPath() + "/AvgOrangeTv/";
    }

    /** As the system does: a bindService call on one of the app's services, or on the TV's BI service, gets that service's binder. */
    @SuppressWarnings("unchecked")
    private static void bindServices() {
        Application app = RuntimeEnvironment.getApplication();
        Intent bi = new Intent("com.alnofen.middleware.bi").setPackage("com.alnofen.middleware.iservice");
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bi,
                new ComponentName("com.alnofen.middleware.iservice", HeliosBIService.class.getName()), biService);
        try {
            ServiceInfo[] services = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_SERVICES).services;
            for (ServiceInfo info : services == null ? new ServiceInfo[0] : services) {
                Intent intent = new Intent().setClassName(app, info.name);
                Service service = Robolectric.setupService((Class<? extends Service>) Class.forName(info.name));
                shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(), service.onBind(intent));
            }
        } catch (PackageManager.NameNotFoundException | ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    @SuppressWarnings("unchecked")
    private void start(Intent intent) {
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
            if (!stack.isEmpty()) stack.peek().pause().stop();
            stack.push(controller);
            startedBy.put(controller.get(), intent);
            controller.setup();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    public Activity activity() {
        return ended || stack.isEmpty() ? null : stack.peek().get();
    }

    /** Runs the main looper and the app's threads for about this many milliseconds, as the host would. */
    public void idle(long millis) {
        if (ended) return; // an ended process runs nothing more
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            follow();
            drawFrame();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        } while (System.currentTimeMillis() < end);
        shadowOf(Looper.getMainLooper()).idle();
        follow();
    }

    /** As the display does: the shown windows draw a frame, which runs their scrolls and animations on. */
    private void drawFrame() {
        if (ended) return;
        for (View window : windows()) {
            if (!window.isShown() || window.getWidth() == 0) continue;
            Picture frame = new Picture();
            window.draw(frame.beginRecording(window.getWidth(), window.getHeight()));
            frame.endRecording();
        }
    }

    /** As the system does when a surface view is shown: its surface is created, with the view's size. */
    private void createSurfaces(View view) {
        if (view instanceof SurfaceView surface && view.isShown() && surfaces.add(surface)) {
            for (SurfaceHolder.Callback callback : new ArrayList<>(shadowOf(surface).getFakeSurfaceHolder().getCallbacks())) {
                callback.surfaceCreated(surface.getHolder());
                callback.surfaceChanged(surface.getHolder(), PixelFormat.RGBA_8888, view.getWidth(), view.getHeight());
            }
        }
        if (view instanceof ViewGroup group) {
            for (int i = 0; i < group.getChildCount(); i++) createSurfaces(group.getChildAt(i));
        }
    }

    /** Starts what the app started, and closes what it finished, handing results back. */
    private void follow() {
        download();
        for (View window : windows()) createSurfaces(window);
        for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            if (next.getComponent() != null && next.getComponent().getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName())) {
                start(next);
            }
        }
        while (!stack.isEmpty() && stack.peek().get().isFinishing()) {
            ActivityController<? extends Activity> done = stack.pop();
            done.pause().stop().destroy();
            if (!stack.isEmpty()) {
                try {
                    shadowOf(stack.peek().get()).receiveResult(startedBy.get(done.get()),
                            shadowOf(done.get()).getResultCode(), shadowOf(done.get()).getResultIntent());
                } catch (RuntimeException notForResult) {
                    // started with startActivity: no result to hand back
                }
                stack.peek().restart().resume();
            }
            startedBy.remove(done.get());
        }
    }

    /** As the system's download manager does: fetches each new request into its destination, then says it is complete. */
    private void download() {
        Map<Long, DownloadManager.Request> queue = ReflectionHelpers.getStaticField(ShadowDownloadManager.class, "requestMap");
        for (long id : new ArrayList<>(queue.keySet())) {
            ShadowDownloadManager.ShadowRequest request = shadowOf(queue.get(id));
            if (request.getStatus() != 0) continue;
            File file = new File(request.getDestination().getPath());
            file.getParentFile().mkdirs();
            try (InputStream in = new URL(request.getUri().toString()).openStream()) {
                request.setTotalSize(Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING));
                request.setBytesSoFar(request.getTotalSize());
                request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
            } catch (IOException e) {
                request.setStatus(DownloadManager.STATUS_FAILED);
            }
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                    .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        }
    }

    /** The shown windows, bottom first (read from the window manager's list, as on every Android version). */
    private static ArrayList<View> windows() {
        return new ArrayList<>(ReflectionHelpers.<List<View>>getField(WindowManagerGlobal.getInstance(), "mViews"));
    }

    /** The window on top: a dialog or popup over the activity, else the activity's own. */
    public View top() {
        ArrayList<View> windows = windows();
        for (int i = windows.size() - 1; i >= 0; i--) {
            if (windows.get(i).isShown()) return windows.get(i);
        }
        return activity() == null ? null : activity().getWindow().getDecorView();
    }

    /** Runs the TV until done holds; after about millis it fails with what the screen shows. */
    public void waitFor(java.util.function.BooleanSupplier done, long millis) {
        for (long end = System.currentTimeMillis() + millis; !done.getAsBoolean(); idle(100)) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out on " + report());
        }
    }

    /** Runs the TV for up to 300 pauses of 100 ms until the condition holds; fails with what otherwise. */
    public void until(String what, java.util.function.BooleanSupplier condition) {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) idle(100);
        org.junit.Assert.assertTrue(what, condition.getAsBoolean());
    }

    /** Presses a key: UP, DOWN, LEFT, RIGHT, OK, BACK, MENU or any KEYCODE_ name. */
    public void key(String name) {
        if (ended) return;
        int code = switch (name) {
            case "OK" -> KeyEvent.KEYCODE_DPAD_CENTER;
            case "UP", "DOWN", "LEFT", "RIGHT" -> KeyEvent.keyCodeFromString("KEYCODE_DPAD_" + name);
            default -> KeyEvent.keyCodeFromString(name.startsWith("KEYCODE_") ? name : "KEYCODE_" + name);
        };
        View window = top();
        if (!window.hasWindowFocus()) {
            // the window manager gives the key focus to the top window
            for (View other : windows()) {
                if (other != window && other.hasWindowFocus()) Shadow.<ShadowViewRootImpl>extract(other.getViewRootImpl()).callWindowFocusChanged(false);
            }
            Shadow.<ShadowViewRootImpl>extract(window.getViewRootImpl()).callWindowFocusChanged(true);
            idle(20);
        }
        long now = SystemClock.uptimeMillis();
        try {
            window.getViewRootImpl().dispatchInputEvent(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, code, 0));
            idle(50);
            if (window.getViewRootImpl() != null) { // the key may have closed its window
                window.getViewRootImpl().dispatchInputEvent(new KeyEvent(now, SystemClock.uptimeMillis(), KeyEvent.ACTION_UP, code, 0));
            }
            idle(250);
        } catch (ShadowEndingProcess.Ended e) {
            ended = true;
        }
    }

    /** The windows the screen shows: the top activity's and those over it (a TV hides the activities beneath). */
    private List<View> shown() {
        ArrayList<View> windows = windows();
        int from = activity() == null ? -1 : windows.indexOf(activity().getWindow().getDecorView());
        List<View> shown = new ArrayList<>(windows.subList(Math.max(0, from), windows.size()));
        for (int i = from - 1; i >= 0; i--) { // the activity's own windows shown before it (a dialog of its onCreate) lie over it
            if (((WindowManager.LayoutParams) windows.get(i).getLayoutParams()).token == activity().getWindow().getAttributes().token) shown.add(1, windows.get(i));
        }
        return shown;
    }

    /** The texts shown in the top window and the activity beneath it. */
    public List<String> texts() {
        List<String> out = new ArrayList<>();
        for (View window : shown()) {
            if (window.isShown() && !ended) collect(window, out);
        }
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (!view.isShown()) return;
        if (view instanceof TextView text && text.getText().length() > 0) out.add(text.getText().toString());
        if (view instanceof ViewGroup group) {
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), out);
        }
    }

    public View focused() {
        View top = ended ? null : top();
        return top == null ? null : top.findFocus();
    }

    public String report() {
        View focus = focused();
        String id = focus == null || focus.getId() == View.NO_ID ? "" : "#" + focus.getResources().getResourceEntryName(focus.getId());
        return "activity: " + (activity() == null ? (ended ? "none (the app's process has ended)" : "none") : activity().getClass().getName())
                + "\nfocus: " + (focus == null ? "none" : focus.getClass().getSimpleName() + id
                + (focus instanceof TextView text ? " \"" + text.getText() + "\"" : ""))
                + "\ntexts: " + texts()
                + (ended || ShadowToast.getTextOfLatestToast() == null ? "" : "\ntoast: " + ShadowToast.getTextOfLatestToast());
    }

    /** Draws every shown window into one PNG. */
    public void screenshot(File png) throws IOException {
        View base = stack.peek().get().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, base.getWidth()), Math.max(1, base.getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        for (View window : shown()) {
            if (!window.isShown() || ended) continue;
            int[] at = new int[2];
            window.getLocationOnScreen(at);
            canvas.save();
            canvas.translate(at[0], at[1]);
            window.draw(canvas);
            canvas.restore();
        }
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
