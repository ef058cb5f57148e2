/*
 * Closes a batch of streams in one call.
 */
package com.drabedex.module.common.support;

import java.io.Closeable;

/**
 * Closing helpers.
 */
public class IoUtils {

    /** Closes each non-null stream, ignoring failures. */
    public static void closeAll(Closeable... closeables) {
        for (Closeable c : closeables) {
            if (c != null) {
                // Each close is tried on its own, so a stream that fails does not stop the rest
                // from closing.
                try {
                    c.close();
                } catch (Exception ignored) {
                }
            }
        }
    }
}
