/*
 * Routes log calls through log4j loggers named after whichever class called this utility, so
 * callers need no logger field of their own. Each public method finds that caller's class name and
 * then hands the message, the exception or both to the matching level on that class's logger. The
 * public methods share no state; a logger is looked up again by name on every call.
 */
package com.yn.bbc.server.common.utils;

import org.apache.log4j.Logger;

public class LogUtils {

    /**
     * On typical JVMs, frame 0 is Thread.getStackTrace, frame 1 is this method and frame 2 is the
     * public LogUtils method, so the scan starts at 3. Any further LogUtils frames are skipped; if
     * only LogUtils frames remain, the logger is named after LogUtils itself.
     */
    private static String getOuterCallerClassName() {
        StackTraceElement[] stackTraceElements = Thread.currentThread().getStackTrace();
        String thisClassName = LogUtils.class.getName();
        //跳过getStackTrace、本方法及LogUtils的日志方法,取第一个不是LogUtils的调用类
        for (int i = 3; i < stackTraceElements.length; i++) {
            String className = stackTraceElements[i].getClassName();
            if (!thisClassName.equals(className)) {
                return className;
            }
        }
        return thisClassName;
    }

    public static void debug(String msg, Exception e) {
        Logger.getLogger(getOuterCallerClassName()).debug(msg,e);
    }

    public static void debug(String msg) {
        Logger.getLogger(getOuterCallerClassName()).debug(msg);
    }

    public static void debug(Exception e) {
        // Passes an empty message so that only the exception and its stack trace carry the
        // information.
        Logger.getLogger(getOuterCallerClassName()).debug("", e);
    }

    public static void info(String msg, Exception e) {
        Logger.getLogger(getOuterCallerClassName()).info(msg,e);
    }

    public static void info(String msg) {
        Logger.getLogger(getOuterCallerClassName()).info(msg);
    }

    public static void info(Exception e) {
        Logger.getLogger(getOuterCallerClassName()).info("", e);
    }

    public static void warn(String msg, Exception e) {
        Logger.getLogger(getOuterCallerClassName()).warn(msg,e);
    }

    public static void warn(String msg) {
        Logger.getLogger(getOuterCallerClassName()).warn(msg);
    }

    public static void warn(Exception e) {
        Logger.getLogger(getOuterCallerClassName()).warn("", e);
    }

    public static void error(String msg, Exception e) {
        Logger.getLogger(getOuterCallerClassName()).error(msg,e);
    }

    public static void error(String msg) {
        Logger.getLogger(getOuterCallerClassName()).error(msg);
    }

    public static void error(Exception e) {
        Logger.getLogger(getOuterCallerClassName()).error("", e);
    }

    public static void fatal(String msg, Exception e) {
        Logger.getLogger(getOuterCallerClassName()).fatal(msg,e);
    }

    public static void fatal(String msg) {
        Logger.getLogger(getOuterCallerClassName()).fatal(msg);
    }

    public static void fatal(Exception e) {
        Logger.getLogger(getOuterCallerClassName()).fatal("", e);
    }

}
