package com.drabedex.android.songs.download;

/** A failed download. Codes: 107 the connection or file I/O failed, 108 the server has no such file. */
public class DownloadException extends Exception {
    public static final int IO_ERROR = 107;
    public static final int NOT_FOUND = 108;
    private final int errorCode;

    public DownloadException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
