package com.drabedex.android.songs.proguard;

import com.drabedex.android.songs.client.ApiRequest;
import com.drabedex.android.songs.response.VerResponse;

/** The app's version and ad settings: ver/3437, the id the main version's ServerSync asks. */
public class VersionRequest extends ApiRequest<VerResponse> {
    public VersionRequest() {
        super("ver/3437", VerResponse.class);
    }
}
