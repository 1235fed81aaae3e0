package com.android.iman.layout;

import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.widget.AbsListView;

import com.android.iman.data.DatabaseHelper;
import com.android.iman.data.MessageDao;
import com.android.iman.data.MessageListLoader;
import com.android.iman.dialogs.AppConfig;
import com.android.iman.layout.adapter.ChatMessageAdapter;
import com.android.iman.model.ChatMessage;
import com.sexyono.android.son.R;

import java.util.List;

/**
 * A list fragment showing the chat messages exchanged with one user, loaded from the local
 * message storage.
 */
public class ChatMessageListFragment extends ListFragment implements
        LoaderManager.LoaderCallbacks<List<ChatMessage>> {

    /**
     * The logger tag
     */
    private static final String TAG = ChatMessageListFragment.class.getName();
    /**
     * The user whose messages are listed.
     */
    private String userId;
    /**
     * The list adapter
     */
    ChatMessageAdapter adapter;
    private MessageDao chatDao;
    /**
     * The database helper this fragment will use, responsible for connecting to the local
     * messaging storage.
     */
    private DatabaseHelper dbHelper;
    /**
     * The read/write database instance, used to control the database requests from this fragment.
     */
    private SQLiteDatabase database;
    private MessageListLoader cursorLoader;

    /**
     * The user id goes in the fragment arguments, so each instance keeps its own and a restored
     * one gets it back.
     */
    public static ChatMessageListFragment newInstance(String id) {
        ChatMessageListFragment fragment = new ChatMessageListFragment();
        Bundle args = new Bundle();
        args.putString("USER_ID", id);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the fragment (e.g.
     * upon screen orientation changes).
     */
    public ChatMessageListFragment() {
    }

    @Override
    public void onActivityCreated(Bundle state) {
        super.onActivityCreated(state);
        userId = getArguments().getString("USER_ID");

        // The transcript mode and stack-from-bottom settings keep the newest messages in view as
        // they are added.
        getListView().setDivider(null);
        getListView().setSelector(R.drawable.transparent);
        getListView().setTranscriptMode(AbsListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
        getListView().setStackFromBottom(true);

        FragmentActivity context = getActivity();
        // If there is no activity, adapter and chatDao stay null, and later calls such as
        // onDestroy throw.
        if (context != null) {
            // Database scoped to the logged account's chat id; AppConfig.account must be non-null
            // here.
            dbHelper = new DatabaseHelper(context, AppConfig.account.getChatId());
            database = dbHelper.getWritableDatabase();

            chatDao = new MessageDao(database);
            adapter = new ChatMessageAdapter(getActivity());

            // Assign adapter to ListView
            setListAdapter(adapter);

            // start loading
            setListShown(false);
            // Loader id 1; the fragment only uses this one loader.
            getLoaderManager().initLoader(1, null, this);
        }
    }

    @Override
    public Loader<List<ChatMessage>> onCreateLoader(int id, Bundle args) {
        // Archive times are whole seconds; messages of one second keep the order they were stored in.
        cursorLoader = new MessageListLoader(getActivity(), chatDao,
                "idUser=?", new String[] { userId }, null, null, "dateTime ASC, _id ASC");
        return cursorLoader;
    }

    @Override
    public void onLoadFinished(Loader<List<ChatMessage>> loader, List<ChatMessage> list) {
        setMessages(loader, list);
    }

    /**
     * Replaces the adapter contents entirely; a null list throws here.
     */
    public void setMessages(Loader<List<ChatMessage>> loader, List<ChatMessage> messages) {
        adapter.clearMessages();

        for (ChatMessage message : messages) {
            adapter.addMessage(message);
        }

        // The list should now be shown.
        if (isResumed()) {
            setListShown(true);
        } else {
            setListShownNoAnimation(true);
        }
    }

    @Override
    public void onLoaderReset(Loader<List<ChatMessage>> loader) {
        adapter.clearMessages();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Helper and database are closed and the fields cleared so the database cannot be used
        // after destroy.
        dbHelper.close();
        database.close();
        dbHelper = null;
        database = null;
        chatDao = null;
    }

    /**
     * Safe to call from background threads; it throws if the fragment is detached because
     * getActivity() is then null.
     */
    public void addMessage(final ChatMessage message) {

        getActivity().runOnUiThread(new AddMessageRunnable(this, message));
    }

}
