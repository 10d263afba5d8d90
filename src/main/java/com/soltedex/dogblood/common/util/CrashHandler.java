/*
 * Installs itself as the JVM's default uncaught-exception handler when the singleton is created,
 * and remembers the handler it replaced. On a crash it logs the exception message and writes it to
 * error.log under AppPaths.ROOT_DIR. It then passes the exception to the saved handler.
 */
package com.soltedex.dogblood.common.util;

import com.base.util.AppLogger;
import com.soltedex.dogblood.common.AppPaths;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

//捕获未处理的异常,将异常信息写入日志文件
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    public static final String TAG_CRASH = "Crash";

    /**
     * Eagerly built, so the first touch of the class, such as getInstance, already registers the
     * handler.
     */
    private static final CrashHandler INSTANCE = new CrashHandler();   //CrashHandler实例
    /**
     * The handler that was installed before this one; may be null.
     */
    private Thread.UncaughtExceptionHandler defaultHandler;
    private final String logFilePath = AppPaths.ROOT_DIR + "error.log";

    private CrashHandler(){
        register();
    }

    //获取CrashHandler实例 ,单例模式
    public static CrashHandler getInstance(){
        return INSTANCE;
    }

    public void register(){
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        AppLogger.log(ex.getMessage());

        // If creating the file fails, the exists check below skips writing and the crash still
        // reaches the previous handler.
        File logFile = new File(logFilePath);
        if (!logFile.exists()) {
            try {
                logFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        if (logFile.exists()) {
            BufferedWriter output = null;
            try {
                // FileOutputStream without the append flag truncates, so the file holds only the
                // latest crash.
                output = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(logFile)));
                // String.valueOf writes "null" for an exception that has no message, instead of
                // throwing.
                output.write(String.valueOf(ex.getMessage()));
                output.newLine();
                output.flush();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }catch (IOException e) {
                e.printStackTrace();
            }
            finally {
                if (output != null){
                    try {
                        output.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        // The previous handler ends the process as before; without one the thread just ends.
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        }
    }
}
