/*
 * Maps rows of the chat_message table to ChatMessage objects and back over a database the caller
 * opens and owns. query passes its arguments straight to SQLiteDatabase.query and copies every
 * matching row; insertMessage adds a single row.
 */
package com.android.iman.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.android.iman.model.ChatMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads and writes the stored chat messages.
 */
public class MessageDao {

    /**
     * Package-private so DatabaseHelper creates the table under the same name.
     */
    static final String TABLE = "chat_message";

    private final SQLiteDatabase db;

    public MessageDao(SQLiteDatabase db) {
        this.db = db;
    }

    public List<ChatMessage> query(String selection, String[] selectionArgs, String groupBy, String having, String orderBy) {
        List<ChatMessage> result = new ArrayList<ChatMessage>();
        // Column order is fixed here, so the cursor indices 0 to 3 below must follow it.
        Cursor cursor = db.query(TABLE, new String[] { "idUser", "message", "dateTime", "isMe" },
                selection, selectionArgs, groupBy, having, orderBy);
        try {
            while (cursor.moveToNext()) {
                ChatMessage message = new ChatMessage();
                message.setIdUser(cursor.getString(0));
                message.setMessage(cursor.getString(1));
                message.setDateTime(cursor.getLong(2));
                message.setMe(cursor.getInt(3));
                result.add(message);
            }
        } finally {
            // The cursor is closed even when reading a row throws.
            cursor.close();
        }
        return result;
    }

    public long insertMessage(ChatMessage message) {
        ContentValues values = new ContentValues();
        values.put("idUser", message.getIdUser());
        values.put("message", message.getMessage());
        values.put("dateTime", message.getDateTime());
        values.put("isMe", message.isMe());
        // Returns the new row id, or -1 when nothing is inserted, which includes a duplicate
        // dropped by the table's ON CONFLICT IGNORE rule.
        return db.insert(TABLE, null, values);
    }
}
