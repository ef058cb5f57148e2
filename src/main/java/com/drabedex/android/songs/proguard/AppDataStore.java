/*
 * One helper, made on first use from the application context, serves every static method. files
 * rows are keyed by url: insert writes a whole row, while updateProgress and updateStatus change
 * one column and do nothing when the url has no row. version, ages and songs have no key, so each
 * save appends rows, which go away only through the matching clear method.
 */
package com.drabedex.android.songs.proguard;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.drabedex.module.common.bean.AgeEntity;
import com.drabedex.module.common.bean.ClientVersion;
import com.drabedex.module.common.bean.SongEntity;
import com.drabedex.module.main.updateApp.FileModel;
import com.google.gson.Gson;

import java.util.List;

/**
 * The songs layer's own SQLite store "songs_data.db": the played or downloaded files (one row per
 * URL, with status and progress), the last ClientVersion, and the synced categories and songs
 * (as JSON rows by catid). Download tasks are tagged by their URLs, so a task's record is the
 * file row of that URL.
 */
public class AppDataStore {
    private static SQLiteOpenHelper helper;
    private static final Gson gson = new Gson();

    /**
     * Synchronized so that two threads cannot build two helpers; the first getWritableDatabase
     * call runs onCreate.
     */
    private static synchronized SQLiteDatabase db(Context context) {
        if (helper == null) {
            helper = new SQLiteOpenHelper(context.getApplicationContext(), "songs_data.db", null, 1) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                    // The json column keeps the FileModel as inserted, so after an update its
                    // status and progress can differ from the columns.
                    db.execSQL("CREATE TABLE files (url TEXT PRIMARY KEY, status INTEGER, progress INTEGER, json TEXT)");
                    db.execSQL("CREATE TABLE version (json TEXT)");
                    db.execSQL("CREATE TABLE ages (catid INTEGER, json TEXT)");
                    db.execSQL("CREATE TABLE songs (catid INTEGER, json TEXT)");
                }

                // At schema version 1 there is nothing to migrate.
                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                }
            };
        }
        return helper.getWritableDatabase();
    }

    public static boolean contains(Context context, String url) {
        try (Cursor c = db(context).rawQuery("SELECT url FROM files WHERE url = ?", new String[]{url})) {
            // moveToFirst is true exactly when a row for the url exists.
            return c.moveToFirst();
        }
    }

    public static void insert(Context context, FileModel model) {
        ContentValues v = new ContentValues();
        v.put("url", model.getUrl());
        v.put("status", model.getStatus());
        v.put("progress", model.getProgress());
        v.put("json", gson.toJson(model));
        // CONFLICT_REPLACE replaces an existing row of the same url, json included.
        db(context).insertWithOnConflict("files", null, v, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public static void updateProgress(Context context, String url, int progress) {
        ContentValues v = new ContentValues();
        v.put("progress", progress);
        db(context).update("files", v, "url = ?", new String[]{url});
    }

    public static void updateStatus(Context context, String url, int status) {
        ContentValues v = new ContentValues();
        v.put("status", status);
        db(context).update("files", v, "url = ?", new String[]{url});
    }

    public static void deleteByUrl(Context context, String url) {
        db(context).delete("files", "url = ?", new String[]{url});
    }

    /** Removes the record of the download task with this tag; nothing when the tag is null. */
    public static void deleteTask(Context context, String tag) {
        if (tag != null) {
            deleteByUrl(context, tag);
        }
    }

    public static void clearVersion(Context context) {
        db(context).delete("version", null, null);
    }

    public static void saveVersion(Context context, ClientVersion version) {
        ContentValues v = new ContentValues();
        v.put("json", gson.toJson(version));
        // Appends: a second save without clearVersion leaves two rows.
        db(context).insert("version", null, v);
    }

    public static void clearAges(Context context) {
        db(context).delete("ages", null, null);
    }

    public static void clearSongs(Context context) {
        db(context).delete("songs", null, null);
    }

    public static void saveAges(Context context, List<AgeEntity> ages) {
        // One insert per entry, without a transaction; an empty list writes nothing.
        for (AgeEntity age : ages) {
            ContentValues v = new ContentValues();
            v.put("catid", age.getCatid());
            v.put("json", gson.toJson(age));
            db(context).insert("ages", null, v);
        }
    }

    public static void saveSongs(Context context, List<SongEntity> songs) {
        for (SongEntity song : songs) {
            ContentValues v = new ContentValues();
            v.put("catid", song.getCatid());
            v.put("json", gson.toJson(song));
            db(context).insert("songs", null, v);
        }
    }
}
