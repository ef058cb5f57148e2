package com.drabedex.android.songs.proguard;

import com.drabedex.android.songs.client.ApiRequest;
import com.drabedex.android.songs.response.ListResponse;

/** The categories with their songs: lists/3124, the list the main version's ServerSync loads. */
public class SongListRequest extends ApiRequest<ListResponse> {
    public SongListRequest() {
        super("lists/3124", ListResponse.class);
    }
}
