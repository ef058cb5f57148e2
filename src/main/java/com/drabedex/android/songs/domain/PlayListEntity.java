package com.drabedex.android.songs.domain;

import com.drabedex.module.main.updateApp.FileModel;

import java.io.Serializable;
import java.util.List;

/** The list the two players get as the intent extra "playlist". */
public class PlayListEntity implements Serializable {
    List<FileModel> filelist;

    public List<FileModel> getFilelist() {
        return filelist;
    }

    public void setFilelist(List<FileModel> filelist) {
        this.filelist = filelist;
    }
}
