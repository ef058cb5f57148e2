package com.drabedex.android.songs.internal.util.codec;

/**
 * Checked exception: any method declaring it forces callers to catch or rethrow decoding failures.
 */
public class DecoderException extends Exception {
    private static final long serialVersionUID = -8524444543640582985L;

    /**
     * Constructs a new exception with the specified detail message.  The
     * cause is not initialized, and may subsequently be initialized by
     * a call to {@link #initCause}.
     *
     * @param message The detail message which is saved for later retrieval
     *                by the {@link #getMessage()} method.
     */
    public DecoderException(String message) {
        super(message);
    }
}
