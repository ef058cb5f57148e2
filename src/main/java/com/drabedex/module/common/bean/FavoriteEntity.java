package com.drabedex.module.common.bean;

/**
 * A favourite song (LitePal table of its own).
 */
public class FavoriteEntity extends SongEntity {
}
