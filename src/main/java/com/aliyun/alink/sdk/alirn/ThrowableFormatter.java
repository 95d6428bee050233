/*
 * Renders a throwable as text laid out like a printed stack trace, including its suppressed
 * throwables and its chain of causes. One recursive method writes each throwable and its nested
 * entries into a single shared builder.
 */
package com.aliyun.alink.sdk.alirn;

import android.os.Build;

public class ThrowableFormatter {

    public static String formatThrowable(Throwable t) {
        // A null throwable gives an empty string rather than an exception.
        if (t == null) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        appendThrowable(t, "", builder);
        return builder.toString();
    }

    private static void appendThrowable(Throwable throwable, String linePrefix, StringBuilder builder) {
        // The header line ends with "\r\n", while each frame line ends with "\n".
        builder.append(throwable.toString()).append("\r\n");
        StackTraceElement[] frames = throwable.getStackTrace();
        if (frames != null) {
            for (int i = 0; i < frames.length; i++) {
                builder
                    .append(linePrefix)
                    .append("\tat ")
                    .append(frames[i].toString())
                    .append("\n");
            }
        }
        // getSuppressed exists only from API 19, so older devices leave suppressed entries out.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Throwable[] suppressed = throwable.getSuppressed();
            if (suppressed != null) {
                for (Throwable sup : suppressed) {
                    builder.append(linePrefix).append("\tSuppressed: ");
                    // Each suppressed entry gets one more tab of indent, so its frames and causes
                    // sit under its "Suppressed:" label.
                    appendThrowable(sup, linePrefix + "\t", builder);
                }
            }
        }
        Throwable cause = throwable.getCause();
        if (cause != null) {
            builder
                .append(linePrefix)
                .append("Caused by: ");
            // A cause keeps the current indent, as printed stack traces do.
            appendThrowable(cause, linePrefix, builder);
        }
    }

}
