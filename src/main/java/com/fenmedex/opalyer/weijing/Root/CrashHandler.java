/*
 * Installs itself as the default uncaught-exception handler and, on a crash, turns the throwable
 * and its cause chain into text, logs it, writes it to crash log files and then shuts the app
 * down. init must run first: it stores the context that the handler later casts to MyApplication,
 * and it registers the handler. The file writers create their directory before writing and swallow
 * I/O errors, so a failed write does not stop the shutdown.
 */
package com.fenmedex.opalyer.weijing.Root;

import android.content.Context;
import android.os.Process;
import android.text.format.DateUtils;

import com.fenmedex.opalyer.weijing.Data.OrgConfigPath;
import com.fenmedex.opalyer.weijing.MyApplication;
import com.fenmedex.opalyer.weijing.Root.log.Logger2;
import com.fenmedex.opalyer.weijing.util.common.ServerClock;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private Context context;
    private static CrashHandler instance;
    private String tag = "CrashException";

    public static CrashHandler getInstance() {
        if (instance == null) {
            instance = new CrashHandler();
        }
        return instance;
    }

    /**
     * The context passed here must be the MyApplication instance, because uncaughtException casts
     * it to that type to call exitApp.
     */
    public void init(Context context) {
        this.context = context;
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread t, Throwable ex) {
        String error = formatThrowable(ex);
        Logger2.error(tag, "error" + error);
        DateUtils.formatElapsedTime(System.currentTimeMillis());
        // Log copies go to the log folder under OrgConfigPath.PathBase and to a fixed app-private
        // files/log folder, each file named by ServerClock.getTimeString().
        writeFile(OrgConfigPath.PathBase + "log/" + ServerClock.getTimeString() + ".txt", error);

        String sdcardPath = "/data/data/com.orange.orange.org_player_new_alone495223.opalyer/files/log/" + ServerClock.getTimeString() + ".txt";
        File file = new File("/data/data/com.orange.orange.org_player_new_alone495223.opalyer/files/log/");
        file.mkdirs();

        Logger2.error(tag, "error" + error);
        Logger2.debug(tag, "error" + error);
        writeFileInDir(OrgConfigPath.PathBase + "log/", ServerClock.getTimeString() + ".txt", error);
        // getPath() of the ".../files/log/" directory is ".../files/log", so this copy lands in
        // log itself.
        writeFileInDir(file.getPath(), ServerClock.getTimeString() + ".txt", error);
        // exitApp runs before the process is killed, and killProcess then ends the process.
        MyApplication myApplication = (MyApplication) context;
        myApplication.exitApp();
        Process.killProcess(Process.myPid());
    }

    /**
     * Creates the PathBase log folder before writing, which matches the path that
     * uncaughtException passes, and overwrites any existing file.
     */
    public void writeFile(String path, String str) {
        try {
            new File(OrgConfigPath.PathBase + "log/").mkdirs();
            new File(path).createNewFile();
            FileOutputStream fileOutputStream = new FileOutputStream(path);
            fileOutputStream.write(str.getBytes());
            fileOutputStream.close();
        } catch (Exception e) {
            e.printStackTrace();

        }

    }

    /**
     * Creates dir, then writes str into the file name inside it, replacing any existing content;
     * errors are printed and ignored.
     */
    public void writeFileInDir(String dir, String name, String str) {
        try {
            new File(dir).mkdirs();
            File file = new File(dir, name);
            file.createNewFile();
            FileOutputStream fileOutputStream = new FileOutputStream(file);
            fileOutputStream.write(str.getBytes());
            fileOutputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Prints the throwable's stack trace, then follows getCause until it reaches null, printing
     * each cause into the same string.
     */
    private String formatThrowable(Throwable throwable) {
        Map<String, String> infos = new HashMap<>();
        StringBuffer buffer = new StringBuffer();
        Set<Map.Entry<String, String>> set = infos.entrySet();
        for (Map.Entry<String, String> entry : set) {
            String key = entry.getKey();
            String value = entry.getValue();
            buffer.append(key + "=" + value + "\n");
        }

        StringWriter writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        throwable.printStackTrace(printWriter);
        Throwable cause = throwable.getCause();
        while (cause != null) {
            cause.printStackTrace(printWriter);
            cause = cause.getCause();
        }
        printWriter.close();
        String result = writer.toString();
        return result;
    }

}
