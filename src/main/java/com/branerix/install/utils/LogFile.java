package com.branerix.install.utils;

/**
 * The installer's log, written to the standard error stream. Levels: 0 info, 20 error, 30 warning.
 */
public class LogFile {

    public static void Log(String text, int level) {
        String prefix = "INFO";
        if (level == 20) prefix = "ERROR";
        else if (level == 30) prefix = "WARNING";
        System.err.println(prefix + ": " + text);
    }

    /**
     * Logs the text followed by one line for each element of the stack trace.
     */
    public static void Log(String text, int level, StackTraceElement[] stackTrace) {
        StringBuilder sb = new StringBuilder(String.valueOf(text));
        for (StackTraceElement element : stackTrace) {
            sb.append(GeneralUtils.endLine()).append("    at ").append(element);
        }
        Log(sb.toString(), level);
    }
}
