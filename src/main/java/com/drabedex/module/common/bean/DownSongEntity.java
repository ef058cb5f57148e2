package com.drabedex.module.common.bean;

/**
 * A downloaded song (LitePal table of its own).
 */
public class DownSongEntity extends SongEntity {
}
