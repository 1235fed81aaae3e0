/*
 * Maps rows of the sync_info table to SyncInfo objects and back over the SQLiteDatabase given at
 * construction. query reads the three columns in a fixed order into new SyncInfo objects.
 * insertSyncInfo and updateSyncInfo both build their values with toValues, and updates match rows
 * by idUser.
 */
package com.android.iman.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.android.iman.model.SyncInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads and writes the SyncInfo rows (unread count and last sync date per partner).
 */
public class SyncInfoDao {

    static final String TABLE = "sync_info";

    private final SQLiteDatabase db;

    public SyncInfoDao(SQLiteDatabase db) {
        this.db = db;
    }

    public List<SyncInfo> query(String selection, String[] selectionArgs, String groupBy, String having, String orderBy) {
        List<SyncInfo> result = new ArrayList<SyncInfo>();
        // The column order here fixes the indexes 0, 1 and 2 read in the loop below.
        Cursor cursor = db.query(TABLE, new String[] { "idUser", "unreadMessage", "syncDate" },
                selection, selectionArgs, groupBy, having, orderBy);
        try {
            while (cursor.moveToNext()) {
                SyncInfo syncInfo = new SyncInfo();
                syncInfo.setIdUser(cursor.getString(0));
                syncInfo.setUnreadMessage(cursor.getInt(1));
                syncInfo.setSyncDate(cursor.getLong(2));
                result.add(syncInfo);
            }
        } finally {
            // Closing in finally releases the cursor even when a getter throws part way through
            // the rows.
            cursor.close();
        }
        return result;
    }

    public long insertSyncInfo(SyncInfo syncInfo) {
        // SQLiteDatabase.insert returns the new row id, or -1 when the insert fails.
        return db.insert(TABLE, null, toValues(syncInfo));
    }

    public int updateSyncInfo(SyncInfo syncInfo) {
        // Returns how many rows were changed; 0 when no row has this idUser, since no row is
        // created here.
        return db.update(TABLE, toValues(syncInfo), "idUser=?", new String[] { syncInfo.getIdUser() });
    }

    private static ContentValues toValues(SyncInfo syncInfo) {
        ContentValues values = new ContentValues();
        values.put("idUser", syncInfo.getIdUser());
        values.put("unreadMessage", syncInfo.getUnreadMessage());
        values.put("syncDate", syncInfo.getSyncDate());
        return values;
    }
}
