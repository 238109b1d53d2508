/*
 * Reports an exception by printing its stack trace to standard error.
 */
package com.fenbetix.util;

public final class Logger {
    private Logger() {
    }

    public static void error(Exception e) {
        e.printStackTrace(System.err);
    }
}
