/*
 * Runs dao.query with the query parts fixed at construction on the loader's background thread and
 * keeps the last list in messages. onStartLoading hands a cached list back at once and loads again
 * only when the content changed or nothing is cached yet. deliverResult stores every result but
 * passes it on only while the loader is started. onReset cancels any running load and drops the
 * cache.
 */
package com.android.iman.data;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import com.android.iman.model.ChatMessage;

import java.util.List;

/**
 * Loads the stored messages matching a query on a background thread.
 */
public class MessageListLoader extends AsyncTaskLoader<List<ChatMessage>> {

    private final MessageDao dao;
    private final String selection;
    private final String[] selectionArgs;
    private final String groupBy;
    private final String having;
    private final String orderBy;
    /**
     * Last loaded list; null means no load has finished since creation or the last reset, which
     * onStartLoading treats as "must load".
     */
    private List<ChatMessage> messages;

    public MessageListLoader(Context context, MessageDao dao, String selection, String[] selectionArgs,
                             String groupBy, String having, String orderBy) {
        super(context);
        this.dao = dao;
        this.selection = selection;
        this.selectionArgs = selectionArgs;
        this.groupBy = groupBy;
        this.having = having;
        this.orderBy = orderBy;
    }

    @Override
    public List<ChatMessage> loadInBackground() {
        return dao.query(selection, selectionArgs, groupBy, having, orderBy);
    }

    @Override
    public void deliverResult(List<ChatMessage> data) {
        messages = data;
        if (isStarted()) {
            super.deliverResult(data);
        }
    }

    @Override
    protected void onStartLoading() {
        if (messages != null) {
            deliverResult(messages);
        }
        // takeContentChanged also clears the changed flag, so a change seen while stopped causes
        // one reload here, not one per start.
        if (takeContentChanged() || messages == null) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    protected void onReset() {
        onStopLoading();
        messages = null;
    }
}
