package com.drabedex.android.songs.client;

/** A GET of ApiClient: the path under its base URL and the reply class. */
public abstract class ApiRequest<T extends ObjectResponse> {
    private final String path;
    private final Class<T> responseClass;

    protected ApiRequest(String path, Class<T> responseClass) {
        this.path = path;
        this.responseClass = responseClass;
    }

    public String getPath() {
        return path;
    }

    public Class<T> getResponseClass() {
        return responseClass;
    }
}
