/*
 * Describes one fetch for DownloadManager: uri is the GET address and the match key of findTag,
 * and folder with name make the target file. DownloadRequestBuilder's setters return the builder
 * for chaining, and build copies its three fields into a new request, so later builder changes
 * leave built requests as they were. No field is checked.
 */
package com.drabedex.android.songs.download;

import java.io.File;

/** What to fetch (uri) and where to write it (folder/name). */
public class DownloadRequest {
    private final String name;
    private final String uri;
    private final File folder;

    private DownloadRequest(DownloadRequestBuilder b) {
        name = b.name;
        uri = b.uri;
        folder = b.folder;
    }

    public String getName() {
        return name;
    }

    public String getUri() {
        return uri;
    }

    public File getFolder() {
        return folder;
    }

    public static class DownloadRequestBuilder {
        private String name;
        private String uri;
        private File folder;

        public DownloadRequestBuilder setName(String name) {
            this.name = name;
            return this;
        }

        public DownloadRequestBuilder setUri(String uri) {
            this.uri = uri;
            return this;
        }

        public DownloadRequestBuilder setFolder(File folder) {
            this.folder = folder;
            return this;
        }

        public DownloadRequest build() {
            return new DownloadRequest(this);
        }
    }
}
