/*
 * Runs the chat screen for one matched couple, read from the launching intent's "COUPLE" extra. It
 * binds ChatService while visible. When the service calls onUpdate and history is still pending,
 * it asks for the history since the stored sync date. onConversationsLoaded posts that answer to
 * the handler as message 13, and onHistoryReceived writes archived messages and the new sync date
 * to the account's local database before showing the log fragment. Live messages from this partner
 * and the user's own sent messages are appended to that fragment. Banning runs through REST
 * loaders 11 and 12, whose results reach the handler as the loader id or the server's error code.
 */
package com.android.iman.layout;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.LoaderManager;
import android.support.v4.app.NavUtils;
import android.support.v4.content.Loader;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.iman.api.ApiResponse;
import com.android.iman.api.HttpMethod;
import com.android.iman.api.RestLoader;
import com.android.iman.api.model.Couple;
import com.android.iman.chat.ArchiveElement;
import com.android.iman.chat.ChatCallback;
import com.android.iman.chat.ChatIQ;
import com.android.iman.chat.ChatService;
import com.android.iman.chat.FromElement;
import com.android.iman.data.DatabaseHelper;
import com.android.iman.data.MessageDao;
import com.android.iman.data.SyncInfoDao;
import com.android.iman.dialogs.AppConfig;
import com.android.iman.dialogs.AppUtils;
import com.android.iman.model.ChatMessage;
import com.android.iman.model.SyncInfo;
import com.androidquery.AQuery;
import com.google.gson.Gson;
import com.sexyono.android.son.R;

import java.io.Serializable;
import java.util.Calendar;
import java.util.List;

public class CoupleChatActivity extends AnalyticsActivity implements LoaderManager.LoaderCallbacks, ChatCallback {
    static final String TAG = CoupleChatActivity.class.getName();
    /**
     * Set once in onCreate; its account chat id identifies this conversation for the sync rows,
     * the log fragment, incoming-message filtering and AppConfig.activeChatId.
     */
    Couple couple;
    RelativeLayout reconnectLayout;
    FrameLayout logsLayout;
    ChatMessageListFragment chatFragment;
    public Toolbar toolbar;
    /**
     * First error parsed from the last non-200 REST response in onLoadResult, kept for whoever
     * handles the posted error code.
     */
    com.android.iman.api.model.Error error;
    ChatService chatService;
    /**
     * unbindChatService checks this so unbindService runs only while a binding is recorded, and
     * resets it afterwards.
     */
    boolean bound;
    /**
     * Starts true so the first onUpdate requests history; onHistoryReceived clears it only on a
     * connected answer.
     */
    private boolean pendingHistory = true;

    private ServiceConnection serviceConnection = new ChatServiceConnection(this);

    /**
     * onConversationsLoaded and onLoadResult post to this handler instead of acting directly, with
     * message ids that are loader ids, parsed error codes or 13 for loaded history.
     */
    private Handler handler = new ChatHandler(this);

    @Override
    public void onLoadFinished(Loader loader, Object o) {
        // The loaders created here are RestLoaders, so the result is cast to ApiResponse.
        onLoadResult(loader, (ApiResponse) o);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_chat);

        couple = (Couple) getIntent().getSerializableExtra("COUPLE");

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }

        final ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayUseLogoEnabled(false);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        // setupHeader fills this custom view, so it must run after the view is set.
        actionBar.setCustomView(R.layout.actionbar_chat);

        setupHeader();

        reconnectLayout = (RelativeLayout) findViewById(R.id.reconnect_layout);
        logsLayout = (FrameLayout) findViewById(R.id.logs_layout);

        final TextView input = (TextView) findViewById(R.id.input);
        final ImageButton sendButton = (ImageButton) findViewById(R.id.send);
        sendButton.setOnClickListener(new ChatSendClickListener(this, input));
    }

    /**
     * Binds to the chat service when the activity starts.
     */
    @Override
    protected void onStart() {
        bindChatService();
        super.onStart();
    }

    /**
     * Unbinds from the chat service when the activity stops.
     */
    @Override
    protected void onStop() {
        unbindChatService();
        super.onStop();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The active chat id is only set while this screen is in the foreground; onResume restores
        // it.
        AppConfig.activeChatId = "";
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppConfig.activeChatId = couple.getAccount().getChatId();

        NotificationManager mNotifyMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Cancels every notification this app has posted once the chat is visible.
        mNotifyMgr.cancelAll();
    }

    /**
     * Sets up the options menu.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_ban, menu);
        return true;
    }

    /**
     * Handles user selection of a menu item
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();
        if (id == R.id.action_ban) {
            AppUtils.showBanDialog(couple.getId(), couple.getAccount().getId(), this);
        } else if (id == android.R.id.home) {
            NavUtils.navigateUpFromSameTask(this);
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

     /**
     * Method for triggering a service connection with ChatService
     */
     public void bindChatService() {
         final Intent intent = new Intent(this, ChatService.class);
         // Starting the service before binding keeps it running after this activity unbinds; a
         // BIND_AUTO_CREATE binding alone lasts only as long as the binding.
         if (AppUtils.isChatServiceRunning(this)) {
             bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
         } else {
             startService(intent);
             bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
         }
     }

    /**
     * Method for triggering a service disconnection with ChatService
     */
     public void unbindChatService() {
         if (bound) {
             unbindService(serviceConnection);
             bound = false;
         }
     }

    /**
     * Reads the sync rows for this partner from the database of the logged-in account
     * (AppConfig.account), closing the database before returning; onUpdate uses the first row's
     * sync date.
     */
    final List<SyncInfo> loadSyncInfo() {
        final DatabaseHelper dbHelper = new DatabaseHelper(this, AppConfig.account.getChatId());
        final SQLiteDatabase db = dbHelper.getWritableDatabase();
        SyncInfoDao syncInfoDao = new SyncInfoDao(db);
        final List<SyncInfo> syncInfoList = syncInfoDao.query("idUser=?",
            new String[] { couple.getAccount().getChatId()}, null, null, null);

        db.close();

        return syncInfoList;
    }

    /**
     * Shows the chat log fragment.
     */
    private void showLogsFragment() {
        try {
            final FragmentManager fragmentManager = getSupportFragmentManager();
            // The fragment is built for this partner's chat id, and replace swaps out whatever
            // occupied logs_layout, so calling this again installs a fresh fragment.
            chatFragment = ChatMessageListFragment.newInstance( couple.getAccount().getChatId());

            fragmentManager.beginTransaction()
                .replace(R.id.logs_layout, chatFragment)
                .commit();
        } catch (Exception e) {
        }
    }

     /**
     * Method called when reception of new message from CHAT service is triggered.
     */
    @Override
    public void onMessageReceived(final String idUser, final String msg) {
        // Messages for other conversations are ignored here.
        if (idUser.equals(couple.getAccount().getChatId())) {
            try {
                // The flag 0 marks a message from the partner, matching the FromElement mapping in
                // onHistoryReceived; sent messages use 1. If the fragment does not exist yet, the
                // exception is logged and the message is not shown.
                final ChatMessage chat = new ChatMessage(idUser, msg, 0);
                chatFragment.addMessage(chat);
            } catch (Exception e) {
                Log.e(TAG, "onMessageSubmitted", e);
            }
        }
    }

     /**
     * Called when the chat service reports a submitted message.
     */
    @Override
    public void onFinished() {
        Log.e(TAG, "onMessageSubmitted");
    }

    /**
     * Adds a message sent by the user to the chat log.
     */
    void addSentMessage(final String idUser, final String msg) {
        // Before the log fragment exists, a sent message is not added to the list.
        if (chatFragment != null) {
            final ChatMessage chat = new ChatMessage(idUser, msg, 1);
            chatFragment.addMessage(chat);
        }
    }

    /**
     * Ban couple from matches
     */
    public void setBanned(final Bundle bundle, final boolean bypass) {
        final Uri builtUri;
        // With bypass, loader 11 restarts with the caller's bundle and loader 12 gets a PUT to
        // this couple's URL with the banned flag. Without bypass, loader 12 runs with the caller's
        // bundle. onCreateLoader yields no loader for a bundle lacking URI, params or verb.
        if (bypass) {
            final LoaderManager loaderManager = getSupportLoaderManager();
            loaderManager.restartLoader(11, bundle, this);
            final Bundle params = new Bundle();
            params.putBoolean(getString(R.string.banned), true);
            builtUri = Uri.parse(String.format(AppConfig.COUPLE_URL, couple.getId()));
            final Bundle args = new Bundle();
            args.putParcelable("ARGS_URI", builtUri);
            args.putParcelable("ARGS_PARAMS", params);
            args.putBoolean("ARGS_TOKENIZED", true);
            // The verb is stored as its code and read back in onCreateLoader through
            // HttpMethod.values(), so the code must equal the enum ordinal for the same verb to
            // come back.
            args.putInt("ARGS_HTTPVERB", HttpMethod.PUT.getCode());
            loaderManager.restartLoader(12, args, this);
        } else {
            final LoaderManager loaderManager = getSupportLoaderManager();
            loaderManager.restartLoader(12, bundle, this);
        }
        // onLoadResult hides this dialog when a loader delivers.
        AppUtils.showLoadingDialog(this);
    }

    /**
     * This method gets called when a conversation was successfully loaded.
     */
    @Override
    public synchronized void onConversationsLoaded(final List<ChatIQ> chat, final boolean connected) {
        AppUtils.hideLoadingDialog();
        final Bundle bundle = new Bundle();
        bundle.putBoolean("CONNECTED", connected);
        // The cast requires the list implementation to be Serializable, or the bundle cannot carry
        // it.
        bundle.putSerializable("CHAT_LIST", (Serializable) chat);
        final Message msg = new Message();
        msg.what = 13;
        msg.setData(bundle);
        handler.sendMessage(msg);
    }

    /**
     * Requests the chat history since the last sync when a request is pending.
     */
    @Override
    public void onUpdate() {
        // Runs only while a history request is outstanding; onHistoryReceived clears the flag once a
        // connected answer arrives and sets it again when not connected.
        if (pendingHistory) {
            final List<SyncInfo> syncInfoList = loadSyncInfo();
            // Stays 0 when no sync row exists for this partner yet, so the request starts from
            // time 0.
            long syncDate = 0;
            if (syncInfoList != null && syncInfoList.size() > 0) {
                syncDate = syncInfoList.get(0).getSyncDate();
            }

            AppUtils.showLoadingDialog(this);
            chatService.requestHistory(couple.getAccount().getChatId(), AppUtils.formatIsoDate(syncDate));
        }
    }

    /**
     * Stores the received chat history and shows the chat log, or shows the reconnect layout when not connected.
     */
    void onHistoryReceived(final List<ChatIQ> chat, final boolean connected) {
        if (connected) {
            pendingHistory = false;
            reconnectLayout.setVisibility(View.GONE);
            // An empty or null list has nothing to store and goes straight to showing the fragment.
            if (chat != null && chat.size() == 0) {
                showLogsFragment();
                return;
            }
            if (chat != null) {
                final DatabaseHelper dbHelper = new DatabaseHelper(this, AppConfig.account.getChatId());
                final SQLiteDatabase db = dbHelper.getWritableDatabase();
                final MessageDao messageDao = new MessageDao(db);
                final String chatId = couple.getAccount().getChatId();
                Calendar calendar = null;
                for (final ChatIQ historial : chat) {
                    Log.d(TAG, historial.getStart());
                    // Each archive chunk has a start time, and its elements carry second offsets
                    // from it: a start of 10:00:00 and secs "75" give a message time of 10:01:15.
                    calendar = AppUtils.parseIsoDate(historial.getStart());
                    for (final ArchiveElement element : historial.getElements()) {
                        // Cloning keeps the chunk start unchanged, so each element's offset is
                        // added to the start and not to the previous element's time.
                        final Calendar clone = (Calendar) calendar.clone();
                        clone.add(Calendar.SECOND, Integer.parseInt(element.getSecs()));
                        ChatMessage message = new ChatMessage();
                        message.setDateTime(clone.getTimeInMillis());
                        message.setIdUser(chatId);
                        message.setMessage(element.getBody().getBody());
                        // Elements of class FromElement are stored as from the partner (0); every
                        // other element type counts as sent by the user (1).
                        message.setMe(element.getClass() == FromElement.class ? 0 : 1);
                        messageDao.insertMessage(message);
                    }
                }
                // After the loop, calendar holds the start of the last chunk, not the time of its
                // last message; it stays null only when the list had no chunks.
                if (calendar != null) {
                    final SyncInfoDao syncInfoDao = new SyncInfoDao(db);
                    final List<SyncInfo> syncInfoList = syncInfoDao.query("idUser=?",
                            new String[] { chatId}, null, null, null);
                    // Updates the partner's existing sync row, or inserts one with zero unread
                    // messages when none exists, so each partner keeps at most one row written
                    // here.
                    if (syncInfoList != null && syncInfoList.size() > 0 && syncInfoList.get(0) != null) {
                        final SyncInfo syncInfo = syncInfoList.get(0);
                        syncInfo.setSyncDate(calendar.getTimeInMillis());
                        syncInfoDao.updateSyncInfo(syncInfo);
                    } else {
                        final SyncInfo syncInfo = new SyncInfo();
                        syncInfo.setIdUser(chatId);
                        syncInfo.setSyncDate(calendar.getTimeInMillis());
                        syncInfo.setUnreadMessage(0);
                        syncInfoDao.insertSyncInfo(syncInfo);
                    }
                }

                db.close();
            }
            showLogsFragment();
        } else {
            // Asked again when the service is back on line, which hides the layout.
            pendingHistory = true;
            reconnectLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * This method creates a new loader for REST calls
     */
    @Override
    public Loader<ApiResponse> onCreateLoader(int id, Bundle args) {
        RestLoader loader = null;
        // Returns null unless the bundle holds URI, params and verb. A missing ARGS_TOKENIZED
        // reads as false.
        if (args != null
            && args.containsKey("ARGS_URI")
            && args.containsKey("ARGS_PARAMS")
            && args.containsKey("ARGS_HTTPVERB")) {
            final Uri uri = args.getParcelable("ARGS_URI");
            final Bundle params = args.getParcelable("ARGS_PARAMS");
            boolean tokenized = args.getBoolean("ARGS_TOKENIZED");
            // The stored verb code indexes HttpMethod.values(), so code 2 picks the third
            // constant.
            final HttpMethod httpVerb = HttpMethod.values()[args.getInt("ARGS_HTTPVERB")];
            loader = new RestLoader(this, httpVerb, uri, params, tokenized);
        }
        return loader;

    }

    /**
     * This method gets called when a loader has results
     */
    public void onLoadResult(Loader<ApiResponse> loader, ApiResponse result) {
        // The body is kept for the error branch, which parses it as a JSON list of errors.
        final int statusCode = result.getStatusCode();
        final String content = result.getBody();

        AppUtils.hideLoadingDialog();

        LoaderManager manager = getSupportLoaderManager();
        // Destroying the loader stops further deliveries of this result and lets restartLoader
        // reuse the id.
        manager.destroyLoader(loader.getId());
        try {
            // On 200, the handler gets the loader id (11 or 12). Otherwise it gets the first
            // error's code as a number, so a code of "401" posts message 401.
            if (statusCode == 200) {
                handler.sendEmptyMessage(loader.getId());
            } else {
                final Gson gson = new Gson();
                final List<com.android.iman.api.model.Error> errors = gson.fromJson(content, new ChatErrorTypeToken(this).getType());
                error = errors.get(0);
                handler.sendEmptyMessage(Integer.parseInt(errors.get(0).getCode()));
            }
        } catch (Exception e) {
            // A body that does not parse, an empty error list or a non-numeric code ends here with
            // a connection error dialog.
            AppUtils.showErrorDialog(this, getString(R.string.error_conection));
        }
    }

    @Override
    public void onLoaderReset(Loader loader) {

    }

    /**
     * Handles the chat header, with chat partner's profile information.
     */
    private void setupHeader() {
        // Runs only with a couple and account present. The header shows the first photo, with
        // image_default as fallback, and the name when set.
        if (couple != null && couple.getAccount() != null) {
            final View v = getSupportActionBar().getCustomView();
            // Taps on the header are handled by ViewProfileClickListener.
            v.setOnClickListener(new ViewProfileClickListener(this));

            AQuery query = new AQuery(v);
            if (couple.getAccount().getPhotos() != null && couple.getAccount().getPhotos().size() > 0) {
                query.id(R.id.avatar).image(couple.getAccount().getPhotos().get(0).getUri(), false, false, 100, R.drawable.image_default);
            }
            if (couple.getAccount().getName() != null) {
                query.id(R.id.title).text(couple.getAccount().getName());
            }
        }
    }

    /**
     * Returns the name of this screen
     */
    @Override
    protected String getScreenName() {
        return getString(R.string.screen_chat);
    }

}
