package com.welmerex.upload.logger;

import android.util.Log;

import com.welmerex.gaea.client.config.AppConfig2;
import com.welmerex.gaea.client.config.AppUtils;
import com.welmerex.gaea.client.util.AppUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.UnsupportedEncodingException;

/**
 * 上传下载模块日志输出方法
 */
public class UploadLogger {
    /**
     * Evaluated once when the class loads; all logging here is gated on it, and it can be
     * reassigned at run time.
     */
    public static boolean DEBUG = AppUtils.debugMode;

    /**
     * 错误输出日志
     *
     * @param logInfo
     */
    public static void logError(String logInfo) {
        if (DEBUG) {
            Log.e("uploadTask", logInfo);
        }
    }

    /**
     * 输出一般日志
     *
     * @param logInfo
     */
    public static void logInfo(String logInfo) {
        if (DEBUG) {
            Log.i("uploadTask", logInfo);
        }
    }

    /**
     * 将日志信息记录到日志文件
     * synchronized
     *
     * @param logInfo
     */
    public static synchronized void writeLogFile(String logInfo) {
        logInfo(logInfo);
        if (DEBUG) {
            //上传日志记载目录
            String tmpPath = AppConfig2.getFileRootPath() + "data/tmp/";
            File logFile = new File(tmpPath + "uploadLog.txt");

            // logFile comes from a constructor here, so this branch is always taken.
            if (logFile != null) {
                try {
                    // Rotates once the file passes 5 MB (5 * 1024 * 1024 = 5242880 bytes): the
                    // current file becomes uploadLog.txt.1 and logging starts a fresh
                    // uploadLog.txt.
                    if (logFile.length() > 5 * 1024 * 1024) {
                        logFile.renameTo(new File(tmpPath + "uploadLog.txt.1"));
                        logFile = new File(tmpPath + "uploadLog.txt");
                        //logFile清空
                        logFile.delete();
                    }
                } catch (Exception e) {
                    UploadLogger.logError("Logger.debugMessageUpload_Exception1=" + e.getMessage());
                }

                try {
                    if (!logFile.exists()) {
                        logFile.createNewFile();
                    }
                } catch (Exception e) {
                    UploadLogger.logError("Logger.debugMessageUpload_Exception2=" + e.getMessage());
                }
            }
            FileOutputStream out;
            try {
                // 追加写入
                out = new FileOutputStream(logFile, true);
                StringBuffer sb = new StringBuffer();
                // Each line is the time, then the message, ending in CRLF.
                sb.append("    " + AppUtil.getTimeString(0L));
                sb.append("   " + logInfo).append("    ");
                sb.append("\r\n");
                try {
                    // Encoded as UTF-8 so the Chinese messages are readable; the platform default
                    // is only a fallback.
                    out.write(sb.toString().getBytes("UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    out.write(sb.toString().getBytes());
                }
                out.close();
            } catch (Exception e) {
                UploadLogger.logError("Logger.debugMessageUpload_Exception3=" + e.getMessage());
            }
        }
    }
}
