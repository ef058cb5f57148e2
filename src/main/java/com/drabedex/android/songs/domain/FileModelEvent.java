package com.drabedex.android.songs.domain;

import com.drabedex.module.main.updateApp.FileModel;

/** A BaseEvent carrying the file whose download or record changed. */
public class FileModelEvent extends BaseEvent {
    FileModel fileModel;

    public FileModel getFileModel() {
        return fileModel;
    }

    public void setFileModel(FileModel fileModel) {
        this.fileModel = fileModel;
    }
}
