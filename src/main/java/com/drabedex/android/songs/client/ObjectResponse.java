package com.drabedex.android.songs.client;

import java.io.Serializable;

/** Base of the replies read by ApiClient (response/*); each subclass names its data field. */
public class ObjectResponse implements Serializable {
}
