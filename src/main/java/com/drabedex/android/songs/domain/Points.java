package com.drabedex.android.songs.domain;

import java.io.Serializable;

/** One entry of the points log in UserPointResponse; no member of it is read. */
public class Points implements Serializable {
}
