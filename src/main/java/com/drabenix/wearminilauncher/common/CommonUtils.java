/*
 * Returns a Throwable's printed stack trace as a String, by printing it into an in-memory
 * StringWriter.
 */
package com.drabenix.wearminilauncher.common;

import java.io.PrintWriter;
import java.io.StringWriter;

public class CommonUtils {

    /** The stack trace as the debug log keeps it. */
    public static String getStackTrace(Throwable throwable) {
        StringWriter writer = new StringWriter();
        throwable.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }
}
