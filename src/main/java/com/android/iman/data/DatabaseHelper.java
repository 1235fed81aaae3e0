package com.android.iman.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Local storage of one signed-in chat id: unread counts and sync dates per partner, and the
 * messages kept from the chat archive.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * Raising this runs onUpgrade, which alters no table, so a schema change needs code there.
     */
    private static final int DATABASE_VERSION = 1;

    public DatabaseHelper(Context context, String chatId) {
        // One file per chat id, e.g. chat_abc.db for id abc. The id must be valid in a file name.
        super(context, "chat_" + chatId + ".db", null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // idUser is the key, so each partner has exactly one row. Both counters start at 0.
        db.execSQL("CREATE TABLE " + SyncInfoDao.TABLE + " (idUser TEXT PRIMARY KEY, "
                + "unreadMessage INTEGER NOT NULL DEFAULT 0, syncDate INTEGER NOT NULL DEFAULT 0)");
        // The archive is asked again from the start of the last block stored, so the same
        // message may come twice; it is kept once.
        db.execSQL("CREATE TABLE " + MessageDao.TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "idUser TEXT NOT NULL, message TEXT, dateTime INTEGER NOT NULL, isMe INTEGER NOT NULL, "
                + "UNIQUE (idUser, dateTime, isMe, message) ON CONFLICT IGNORE)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only version 1 exists.
    }
}
