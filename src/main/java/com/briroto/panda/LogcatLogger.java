/*
 * Captures this app's own logcat output into a timestamped session folder under the app's external
 * files directory, and prunes older session folders. start() stops any running capture and builds
 * the folder and file names. It then launches a logcat child process that writes straight to the
 * file, filtered by this process id, and calls cleanOldLogs() to keep only the newest sessions
 * besides the current one. The child processes are held in static fields, so stop() on any
 * instance ends a capture started by another. getLogPath() reports the file of the latest start.
 */
package com.briroto.panda;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileFilter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

public class LogcatLogger {
    private static final String TAG = "LogcatLogger";
    private static final String ROOT_PATH = "logcat";
    private static final int MAX_LOG_SIZE_KB = 0;
    private static final int MAX_LOG_FILES = 1;
    private static final int MAX_RETENTION_SESSIONS = 3; // 保留最近3次日志
    /**
     * Set before logcat is launched, so it names the new file even when exec throws.
     */
    private String currentLogPath;

    private String startUpLogPath;
    private final Context context;
    private String logName;

    private static Process logcatProcess;

    private static Process startUpLogProcess;

    public LogcatLogger(Context context) {
        this.context = context;
    }

    public void start(String forced_log_name) {
        // Ending any earlier capture first keeps the static field from being overwritten while an
        // old logcat child is still running, which would lose its only handle.
        stop();

        try {
            File rootDir = new File(context.getExternalFilesDir(null), ROOT_PATH);
            if (!rootDir.exists() && !rootDir.mkdirs()) {
                Log.e(TAG, "Failed to create root directory.");
                return;
            }

            // With a name such as Star, the folder and the file become Star_ followed by fourteen
            // digits of local time and a zone offset such as +0800.
            String timeStamp = new SimpleDateFormat("yyyyMMddHHmmssZ", Locale.US).format(new Date());
            if (forced_log_name != null && !forced_log_name.isEmpty()) {
                logName = forced_log_name + "_" + timeStamp;
            } else {
                logName = timeStamp;
            }

            File logDir = new File(rootDir, logName);
            // A failed mkdirs returns from the whole method, so no capture starts and cleanOldLogs
            // is skipped.
            if (!logDir.exists() && !logDir.mkdirs()) {
                Log.e(TAG, "Failed to create log directory");
                return;
            }

            File logFile = new File(logDir, logName + ".log");
            currentLogPath = logFile.getAbsolutePath();

            // 使用logcat命令过滤pid，只获取本App的日志
            int pid = android.os.Process.myPid();

            // -f makes logcat write the file itself, so no stream is read here; --pid keeps only
            // this process's lines, and -v time prefixes each line with a timestamp.
            String[] cmd = {"logcat", "-v", "time", "-f", logFile.getAbsolutePath(),
                    "--pid=" + pid
            };

            logcatProcess = Runtime.getRuntime().exec(cmd);

        } catch (Exception e) {
            Log.e(TAG, "Logcat start failed", e);
        }

        Log.i(TAG, "start: " + logName);

        // Still reached when exec threw, since the catch only logs.
        cleanOldLogs();
    }

    private void startUpLogCapture(File logDir,int pid)  {

        // 创建将日志存储的文件
        File logFile = new File(logDir, logName + ".startup.log");

        try {
            // 构建命令来捕获前 100KB 的日志
            String command = "logcat -v time --pid=" + pid +" | head -c 102400";

            // 执行命令
            startUpLogProcess = Runtime.getRuntime().exec(new String[]{"sh", "-c", command});

            InputStream inputStream = startUpLogProcess.getInputStream();
            FileOutputStream fos = new FileOutputStream(logFile);
            startUpLogPath =  logFile.getAbsolutePath();

            // 从命令输出中读取日志信息并写入文件
            byte[] buffer = new byte[1024];
            int bytesRead;
            while ((bytesRead = inputStream.read(buffer)) != -1) {
                fos.write(buffer, 0, bytesRead);
            }

            // 关闭文件输出流
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void stop() {
        if (logcatProcess != null) {
            logcatProcess.destroy();
            logcatProcess = null;
        }
        if (startUpLogProcess != null) {
            startUpLogProcess.destroy();
            startUpLogProcess = null;
        }
    }

    private void cleanOldLogs() {
        File rootDir = new File(context.getExternalFilesDir(null), ROOT_PATH);
        // The current session's folder is filtered out, so it never counts against the retention
        // limit and is never deleted.
        File[] logDirs = rootDir.listFiles(new FileFilter() {
            @Override
            public boolean accept(File file) {
                return file.isDirectory() && (logName == null || !logName.equals(file.getName()));
            }
        });
        if (logDirs != null) {
            // 按修改时间排序
            Arrays.sort(logDirs, Comparator.comparingLong(File::lastModified));
            // 保留MAX_RETENTION_SESSIONS个最近的会话，删除其余的
            if (logDirs.length > MAX_RETENTION_SESSIONS) {
                // Folders are sorted oldest first, so the first length minus three are removed;
                // with five older folders, indices 0 and 1 go, and the three newest remain beside
                // the current one.
                for (int i = 0; i < logDirs.length - MAX_RETENTION_SESSIONS; i++) {
                    boolean result = deleteDirectory(logDirs[i]);
                    Log.i(TAG, "cleanOldLogs+ " + result + " result: " + logDirs[i].getAbsolutePath());
                }
            }
        }
    }
    
    public String getLogPath() {
        return currentLogPath;
    }

    public String getStartUpLogPath() {
        return startUpLogPath;
    }

    /**
     * Deletes depth-first and stops at the first entry that can't be removed, returning false and
     * leaving the rest in place; a plain file is deleted directly.
     */
    private static boolean deleteDirectory(File directory) {
        if (directory.isDirectory()) {
            for (File file : directory.listFiles()) {
                if (!deleteDirectory(file)) {
                    return false;
                }
            }
        }
        return directory.delete();
    }

}
