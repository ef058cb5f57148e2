package com.drabedex.android.songs.response;

import com.drabedex.android.songs.client.ObjectResponse;
import com.drabedex.android.songs.domain.CodeEntity;

/**
 * Holds one CodeEntity in data; null until setData runs.
 */
public class CodeResponse extends ObjectResponse {

    CodeEntity data;

    public CodeEntity getData() {
        return data;
    }

    public void setData(CodeEntity data) {
        this.data = data;
    }
}
