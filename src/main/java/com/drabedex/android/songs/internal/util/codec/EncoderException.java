package com.drabedex.android.songs.internal.util.codec;

/**
 * Checked exception for encoding failures; only a message constructor exists.
 */
public class EncoderException extends Exception {

    private static final long serialVersionUID = 639276068312354225L;

    /**
     * Creates a new instance with the specified detail message.
     *
     * @param message Exception message.
     */
    public EncoderException(String message) {
        super(message);
    }
}
