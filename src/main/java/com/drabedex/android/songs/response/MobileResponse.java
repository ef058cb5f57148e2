/*
 * Adds no fields or methods and behaves as ObjectResponse under its own type.
 */
package com.drabedex.android.songs.response;

import com.drabedex.android.songs.client.ObjectResponse;

public class MobileResponse extends ObjectResponse {

}
