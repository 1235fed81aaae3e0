/*
 * Keeps one Smack XMPP connection for the app as a started and bound Android service. Start
 * intents are queued by sendToServiceHandler onto a dedicated worker thread, where handleIntent
 * turns CONNECT and DISCONNECT into requestStateChange, which either tears down the connection or
 * builds a fresh one. Once login succeeds, setConnection wires presence, chat and archive handling
 * and loads per-friend state into friendStates; history and messages then go out through
 * connection, while results reach the UI through uiListener. Send and connect failures route to
 * reconnect, which cleans up and posts ReconnectTask with a growing delay, so a new CONNECT intent
 * re-enters the same path. Unread counts live both in memory and in a per-account SQLite table
 * that SyncInfoDao reads and writes.
 */
package com.android.iman.chat;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.android.iman.api.model.Couple;
import com.android.iman.data.DatabaseHelper;
import com.android.iman.data.SyncInfoDao;
import com.android.iman.dialogs.AppConfig;
import com.android.iman.layout.CoupleListActivity;
import com.android.iman.model.FriendChatState;
import com.android.iman.model.SyncInfo;
import com.sexyono.android.son.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.jivesoftware.smack.ChatManager;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.RosterEntry;
import org.jivesoftware.smack.SmackAndroid;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.RosterPacket;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.util.StringUtils;
import org.jivesoftware.smackx.ping.PingFailedListener;
import org.jivesoftware.smackx.ping.PingManager;

public class ChatService extends Service  {

    /**
     * Shared log tag; the ping and reconnect helpers log under it too.
     */
    static final String TAG = ChatService.class.getName();

    /**
     * Intent actions that handleIntent dispatches; ReconnectTask sends ACTION_CONNECT on each
     * retry.
     */
    static final String ACTION_CONNECT = "com.android.iman.action.CONNECT";

    static final String ACTION_DISCONNECT = "com.android.iman.action.DISCONNECT";

    /**
     * Boolean extra: with ACTION_CONNECT it turns the request into a disconnect, and together with
     * EXTRA_FORCE it disconnects before the worker-thread check.
     */
    static final String EXTRA_DISCONNECT_ACTION = "disconnect";

    static final String EXTRA_FORCE = "force";


    /**
     * Null until openConnection runs; cleanupConnection nulls it only when it was still connected,
     * otherwise the closed object stays until the next openConnection replaces it.
     */
    XMPPConnection connection;

    /**
     * Volatile because it is written inside synchronized methods but read without a lock through
     * getState.
     */
    private volatile ConnectionState state = ConnectionState.DISCONNECT;

    /**
     * Backoff counter for reconnect: it grows by one per scheduled retry and goes back to zero
     * only in login.
     */
    private int reconnectAttempts = 0;

    ConnectionMonitor connectionListener;
    
    /**
     * Id of the worker HandlerThread; handleIntent dispatches actions only when it runs on that
     * thread.
     */
    private long threadId;


    /**
     * Static so sendToServiceHandler can reach them without an instance; serviceHandler stays null
     * until onCreate, and workerLooper is quit in onDestroy.
     */
    private static volatile Looper workerLooper;

    private static volatile IntentHandler serviceHandler;

    Handler reconnectHandler;

    PingManager pingManager;

    /**
     * A single instance, so cleanupConnection can cancel a pending retry with removeCallbacks.
     */
    private final Runnable reconnectTask = new ReconnectTask(this);

    private final IBinder binder = new ChatBinder(this);

    PacketListener presenceListener;

    PingFailedListener pingListener = new PingFailureListener(this);

    ServiceCallback uiListener;

    /**
     * One entry per chat id, created lazily by indexOfFriend and reused by attachFriendStates,
     * requestHistory and updateNotifications.
     */
    List<FriendChatState> friendStates;

    /**
     * Set in onStartCommand and cleared in onDestroy; cleanupConnection, reconnect and
     * ReconnectTask use it, so it is null before the first start command.
     */
    Context context;

    /**
     * Created in startPolling; cleanupConnection removes pollRunnable from it, so polling stops
     * with the connection.
     */
    Handler pollHandler;

    Runnable pollRunnable;

    /**
     * Reply handler for history queries, added with a packet-id filter on the fixed id history.
     */
    final PacketListener historyListener = new IqResponseListener(this);

    List<ChatIQ> pendingIqs;

    List<ChatHistoryItem> pendingChats;

    @Override
    public IBinder onBind(Intent intent) {
        Log.d(TAG, "onBind");
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Log.d(TAG, "onUnbind");
        // Returning true asks Android to call onRebind, rather than onBind, when a client binds
        // again.
        return true;
    }

    void connect() {
        requestStateChange(3);
    }

    void disconnect() {
        requestStateChange(1);
    }

    // 1 = disconnect, 3 = connect
    void requestStateChange(int state)
    {
        switch (state)
        {
            case 1:
                cleanupConnection(false);
                break;
            case 3:
                // Connect is ignored while AVAILABLE or CONNECTING, so repeated CONNECT intents
                // leave a live or pending connection alone; from IDLE or DISCONNECT it rebuilds
                // from scratch.
                if(getState() == ConnectionState.AVAILABLE || getState() == ConnectionState.CONNECTING)
                    break;
                else {
                    // Cleanup runs first so that queued retries and poll callbacks are removed and
                    // the old connection is dropped before openConnection sets CONNECTING.
                    cleanupConnection(false);
                    openConnection();
                }
                break;
            default:
                Log.w(TAG, "xmppRequestStateChange() invalid state to switch to: " + state);
        }
    }

    void handleIntent(Intent intent)
    {
        // A forced disconnect runs before the thread check, so it takes effect on whatever thread
        // calls handleIntent.
        if(intent.getBooleanExtra(EXTRA_FORCE, false) && intent.getBooleanExtra(EXTRA_DISCONNECT_ACTION, false))
        {
            disconnect();
        }

        // Actions are dispatched only on the worker thread; a call from any other thread does
        // nothing beyond the forced disconnect above.
        if(Thread.currentThread().getId() == threadId) {
            String action = intent.getAction();
            Log.i(TAG, "handling action '" + action + "' while in state " + state.toString());
            if (action.equals(ACTION_CONNECT)) {
                if(intent.getBooleanExtra(EXTRA_DISCONNECT_ACTION, false)) disconnect();
                else connect();
            }
            else if(action.equals(ACTION_DISCONNECT)) disconnect();
            else Log.w(TAG, "Unexpected intent: " + action);
        }
    }

    @Override
    public void onCreate(){
        super.onCreate();

        // The worker thread runs every queued intent; its id and looper are kept for
        // handleIntent's check and for reconnect's delayed retries.
        HandlerThread thread = new HandlerThread("IMAN.Service");
        thread.start();
        threadId = thread.getId();
        workerLooper = thread.getLooper();
        serviceHandler = new IntentHandler(this, workerLooper);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if(intent != null){
            Log.i(TAG, "onStartCommand(): Intent " + intent.getAction());
            // The state is left as it is, so a CONNECT while up or connecting meets the
            // AVAILABLE/CONNECTING guard.
            this.context = this;
            sendToServiceHandler(startId, intent);

        }
        // START_STICKY lets Android restart the service after it is killed; such a restart may
        // pass a null intent, which the check above skips.
        return START_STICKY;
    }

    public static boolean sendToServiceHandler(int startId, Intent intent)
    {
        boolean sent = false;
        if(null != serviceHandler){
            // The start id rides in arg1 and the intent in obj; the return value tells whether the
            // message was queued at all.
            Message msg = serviceHandler.obtainMessage();
            msg.arg1 = startId;
            msg.obj = intent;
            serviceHandler.sendMessage(msg);
            sent = true;
        }
        else{
            Log.w(TAG, "sendToServiceHandler() called with " + intent.getAction() + " when service handler is null");
        }
        return sent;
    }


    @Override
    public void onDestroy() {



        Log.i(TAG, "ChatService onDestroy(): " + "IsRunning is set to " + (false));
        // Passing true also calls stopSelf; quitting the looper then ends the worker thread and
        // drops any messages still queued on it.
        cleanupConnection(true);
        workerLooper.quit();

        context = null;
        super.onDestroy();

        Log.i(TAG, "ChatService onDestroy(): " + "service destroyed");
    }

    public void setUiListener(ServiceCallback uiListener) {
        this.uiListener = uiListener;
    }

    public ConnectionState getState() {
        return state;
    }

    void setState(ConnectionState state) {
        this.state = state;
    }

    public synchronized void cleanupConnection(boolean disableReconnection) {
        Log.d(TAG, "cleanupConnection");

        // State goes to DISCONNECT first, so the AVAILABLE guards in requestHistory,
        // attachFriendStates and subscribeCouples stop touching the connection.
        setState(ConnectionState.DISCONNECT);

        // Dropping pending retries and polls keeps a reconnect or keep-alive from firing against a
        // torn-down connection.
        if(null != reconnectHandler)
            reconnectHandler.removeCallbacks(reconnectTask);

        if(null != pollHandler)
            pollHandler.removeCallbacks(pollRunnable);

        if (connection != null) {
            Presence presence = new Presence(Presence.Type.unavailable);

            // An unavailable presence is sent so contacts see the user go offline; it is skipped
            // silently when the socket is already closed.
            try {
                connection.sendPacket(presence);
            }
            catch (SmackException.NotConnectedException e) {}
            
            if(connectionListener != null)
                connection.removeConnectionListener(connectionListener);

            if (connection.isConnected()) {
                try {
                    connection.disconnect();
                }
                catch (SmackException.NotConnectedException e) {}

                connection = null;
                pingManager = null;
            }
        }

        connectionListener = null;
        // Clears every notification of the app; any exception, such as one from a null context
        // before onStartCommand, is swallowed.
        try {
            ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();

        } catch (Exception e){}

        if(disableReconnection){
            stopSelf();
        }
    }

    private synchronized void openConnection() {
        try {
            Log.i(TAG, "connecting");
            // Expected to run on the worker thread named in onCreate; the assertion checks this
            // only when assertions are enabled.
            assert (Thread.currentThread().getName().equals("IMAN.Service"));
            setState(ConnectionState.CONNECTING);

            SmackAndroid.init(this.getApplicationContext());

            // The host comes from the son.xmpp.host system property, with a default, on port 5222;
            // the service name is fixed.
            ConnectionConfiguration config =
                    new ConnectionConfiguration(System.getProperty("son.xmpp.host", "xmpp.example"), 5222, "xmpp.example");

            config.setDebuggerEnabled(false);
            // Smack's own reconnection is turned off because reconnect schedules retries here, and
            // no presence is sent automatically at login.
            config.setReconnectionAllowed(false);
            config.setSendPresence(false);

            // Held in the field from the start, so cleanup can disconnect it even when login
            // fails; setConnection adopts it after login.
            connection = new XMPPTCPConnection(config);

            connectionListener = new ConnectionMonitor(this);

            connection.addConnectionListener(connectionListener);

            // This only opens the socket; login happens separately, and any failure here goes
            // straight to reconnect.
            connection.connect();

        } catch (Exception e) {
            Log.e(TAG, e.toString());
            reconnect();
        }
    }

    void login(XMPPConnection xmppConnection) {

        try {
            // Logs in with the account chat id, the token saved under XMPP_TOKEN (empty when
            // absent), and a resource made of the chat_prefix string plus seven random characters.
            xmppConnection.login(AppConfig.account.getChatId(),
                    PreferenceManager.getDefaultSharedPreferences(AppConfig.appContext).getString("XMPP_TOKEN",""),
                    getString(R.string.chat_prefix) + StringUtils.randomString(7));
            Log.i(TAG, "Logged in as " + xmppConnection.getUser());


            // IDLE must be set before setConnection, whose guard accepts only IDLE or AVAILABLE.
            setState(ConnectionState.IDLE);

            setConnection(xmppConnection);

            // Only a login that went through resets the backoff; a failed one keeps it growing.
            reconnectAttempts = 0;

        } catch (Exception e) {
            reconnect();
        }
    }

    public List<Couple> attachFriendStates(List<Couple> couples){
        // Runs only when AVAILABLE; in any other state the list comes back untouched and without
        // friend states.
        if(getState() == ConnectionState.AVAILABLE && couples != null) {
            Roster roster = connection.getRoster();
            for (Couple couple : couples) {
                Presence presence = roster.getPresence(couple.getAccount().getChatId());
                boolean online = presence.getType() == Presence.Type.available;
                // indexOfFriend also creates friendStates when it is null, so the add below always
                // has a list; a new state lists the presence's full address as its one session
                // when the friend is online, otherwise none.
                if (indexOfFriend(couple.getAccount().getChatId()) == -1) {
                    List<String> sessions = new ArrayList<String>();
                    if (online)
                        sessions.add(presence.getFrom());
                    FriendChatState friendState = new FriendChatState();
                    friendState.setChatId(couple.getAccount().getChatId());
                    friendState.setSessions(sessions);
                    friendStates.add(friendState);
                    couple.setFriendChatState(friendState);
                } else {
                    couple.setFriendChatState(findFriendState(couple.getAccount().getChatId()));
                }
                // Unread counts are reread from the database for new and known friends alike;
                // getUnreadCount inserts a row when the friend has none.
                couple.getFriendChatState().setUnreadMessages(getUnreadCount(couple.getAccount().getChatId()));
            }
            subscribeCouples(couples);
        }
        return couples;
    }


    public void requestHistory(final String chatId, final String startTime) {
        FriendChatState state = findFriendState(chatId);
        if(state != null){
            // Opening a history resets unread to zero both in memory and in the stored row.
            state.setUnreadMessages(0);
            setUnreadCount(chatId, 0);
        }
        Log.d(TAG, startTime);

        IQ historyIq = new IQ() {
            @Override
            public CharSequence getChildElementXML() {
                return buildQueryXml();
            }

            public String buildQueryXml() {
                return "<list xmlns='urn:xmpp:archive' with='" + chatId + "' start='" + startTime + "'>" +
                        "<set xmlns='http://jabber.org/protocol/rsm'>" +
                        "<max xmlns='http://jabber.org/protocol/rsm'>500</max>" +
                        "</set> " +
                        "</list>";

            }
        };

        historyIq.setType(IQ.Type.GET);
        // The fixed packet id lets the filter below route the reply to historyListener; the query
        // asks for up to 500 chats starting at startTime.
        historyIq.setPacketID("history");

        PacketIDFilter filter = new PacketIDFilter("history");

        // When not AVAILABLE the query is dropped and a reconnect is scheduled; a failed send is
        // reported through ChatCallback, so uiListener must implement it.
        if (getState() == ConnectionState.AVAILABLE) {
            try {
                connection.addPacketListener(historyListener, filter);
                connection.sendPacket(historyIq);
            } catch (Exception e) {
                ((ChatCallback) uiListener).onConversationsLoaded(null, false);
            }
        } else {
            reconnect();
        }

    }

    public void sendMessage(String chatId, String text){
        org.jivesoftware.smack.packet.Message msg =
                new org.jivesoftware.smack.packet.Message(chatId, org.jivesoftware.smack.packet.Message.Type.chat);
        msg.setBody(text);
        try {
            // There is no state check, so with a null connection the NullPointerException lands in
            // the catch below like any other send failure.
            connection.sendPacket(msg);
            ((ChatCallback) uiListener).onFinished();
        }catch(Exception e){
            Log.d(TAG,"Error al enviar");
            e.printStackTrace();
            // Not sent: the chat screen is told it is not connected.
            ((ChatCallback) uiListener).onConversationsLoaded(null, false);
        }


    }

    private void subscribeCouples(List<Couple> couples){
        // Each couple missing from the roster gets a subscribe presence and a roster SET with
        // subscription both; afterwards every existing entry goes to sendSubscriptions.
        if(getState() == ConnectionState.AVAILABLE && couples != null){

            Roster roster = connection.getRoster();
            Collection<RosterEntry> entries = roster.getEntries();
            if(entries != null) {
                for (Couple couple : couples) {
                    boolean exists = false;
                    for (RosterEntry entry : entries) {
                        if (couple.getAccount().getChatId().equals(entry.getUser())) {
                            exists = true;
                            break;
                        }
                    }

                    if (!exists) {
                        try {

                            Presence subscribe = new Presence(Presence.Type.subscribe);
                            subscribe.setTo(couple.getAccount().getChatId());
                            connection.sendPacket(subscribe);


                            RosterPacket rosterPacket = new RosterPacket();
                            rosterPacket.setType(IQ.Type.SET);
                            RosterPacket.Item item = new RosterPacket.Item(couple.getAccount().getChatId(), couple.getAccount().getChatId());
                            item.setItemType(RosterPacket.ItemType.both);
                            rosterPacket.addRosterItem(item);
                            connection.sendPacket(rosterPacket);
                            System.out.println("Send subscribe to " + couple.getAccount().getChatId());
                        } catch (SmackException.NotConnectedException e) {
                            reconnect();
                        }
                    }
                }
                sendSubscriptions(entries);
            }
        }
    }

    void updateNotifications(String user){
        int total = 0;
        int peopleCount = 0;
        // Counts unread messages and the friends who have any: for example, 2 from one friend and
        // 3 from another give total 5 and peopleCount 2, which picks the multi-person text.
        for (FriendChatState chatState : friendStates) {
            if(chatState.getUnreadMessages() > 0){
                total += chatState.getUnreadMessages();
                peopleCount++;
            }
        }

        if(peopleCount > 1){
            showNotification("",String.format(getString(R.string.notification_multi_messages),total,peopleCount));
        }else if(peopleCount == 1){
            showNotification(user, getResources().getQuantityString(R.plurals.notification_message,total,total));
        }
    }

    private void showNotification(String chatId, String text){
        Context context = getApplicationContext();
        Intent notificationIntent = new Intent(this, CoupleListActivity.class);
        String tag;
        // A non-empty chat id makes a single-chat notification that carries CHAT_ID to
        // CoupleListActivity; otherwise it is the shared multi-chat one.
        if(chatId != null && !chatId.equals("")){
            tag = "notification_single";
            notificationIntent.putExtra("CHAT_ID", chatId);
        }else{
            tag = "notification_multiple";
        }
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its
        // extras, so the latest CHAT_ID wins.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
                notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationManager mNM = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(context);
        Uri sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        Notification n = mBuilder.setContentIntent(contentIntent)
                .setSmallIcon(R.drawable.ic_stat_ic_notification)
                .setTicker(getString(R.string.notification_new_messages))
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true)
                .setSound(sound)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(text).build();

        // All notifications are cancelled first, so only the newest one is visible.
        mNM.cancelAll();
        mNM.notify(tag, R.string.notification_id, n);
    }

    private void setConnection(XMPPConnection connection){
        Log.i(TAG, "setConnection");

        // The connection is adopted only after login has set IDLE or later; subscription mode is
        // manual, so incoming requests are not accepted automatically.
        if(null != connection && (getState() == ConnectionState.IDLE || getState() == ConnectionState.AVAILABLE)) {

            this.connection = connection;
            Roster.setDefaultSubscriptionMode(Roster.SubscriptionMode.manual);

            registerPresenceListener();

            loadFriendStates();

            registerChatListener();

            // Registers the archive list and chat parsers, so list replies arrive as ListIQ.
            ProviderManager.addIQProvider("list", "urn:xmpp:archive", new ListIQProvider());
            ProviderManager.addIQProvider("chat", "urn:xmpp:archive", new ChatIQProvider());


            // Polling and onUpdate come last, after listeners and friend states are ready;
            // uiListener must be set by then.
            startPolling();

            uiListener.onUpdate();
            Log.d(TAG, "setConnection true");
        }
    }

    private void startPolling(){
        // new Handler() binds to the looper of the calling thread; the keep-alive runs once right
        // away.
        pollHandler = new Handler();
        pollRunnable = new PresenceKeepAlive(this);
        pollRunnable.run();

    }

    private void registerPresenceListener()
    {
        PacketTypeFilter filter = new PacketTypeFilter(Presence.class);

        // The previous listener is removed first, so presence packets reach only one listener.
        if (presenceListener != null)
        {
            connection.removePacketListener(presenceListener);
            presenceListener = null;
        }
        presenceListener = new PresenceListener(this);

        connection.addPacketListener(presenceListener, filter);
    }

    private void registerChatListener(){
        ChatManager.getInstanceFor(connection).addChatListener(new ChatCreatedListener(this));
    }

    private void sendSubscriptions(Collection<RosterEntry> entries) {
        for(RosterEntry couple: entries){
            // Only one-way entries, with subscription from or to, get a subscribed and a subscribe
            // presence to make the subscription mutual; a send failure schedules reconnect.
            if(couple.getType() == RosterPacket.ItemType.from || couple.getType() == RosterPacket.ItemType.to) {
                try {

                    Presence posSubscribed = new Presence(Presence.Type.subscribed);
                    posSubscribed.setTo(couple.getUser());

                    connection.sendPacket(posSubscribed);

                    Log.d(TAG,couple.getUser() + "-subscribed");


                    Presence posSubscribe = new Presence(Presence.Type.subscribe);
                    posSubscribe.setTo(couple.getUser());

                    connection.sendPacket(posSubscribe);
                    Log.d(TAG,couple.getUser() + "-subscribe");
                } catch (SmackException.NotConnectedException e) {
                    reconnect();
                }
            }


        }
    }

    /**
     * A linear search that returns the position or -1; when friendStates is null it creates an
     * empty list and returns -1.
     */
    int indexOfFriend(String user) {
        if(friendStates != null) {
            for (int i = 0; i < friendStates.size(); i++)
                if (friendStates.get(i).getChatId().equals(user))
                    return i;
            return -1;
        }else{
            friendStates = new ArrayList<FriendChatState>();
            return -1;
        }
    }

    /**
     * Returns null both when the list does not exist yet and when no state matches.
     */
    final FriendChatState findFriendState(String user){
        if(friendStates != null) {
            for(FriendChatState state: friendStates)
                if(state.getChatId().equals(user))
                    return state;
        }
        return null;
    }

    private void loadFriendStates() {
        Roster roster = connection.getRoster();

        Collection<RosterEntry> entries = roster.getEntries();
        if (entries != null) {

            // Adds a state for each roster entry not yet tracked; friends already tracked keep
            // their old sessions and counts.
            for (RosterEntry entry : entries) {
                String user = entry.getUser();

                Presence presence = roster.getPresence(user);
                boolean online = presence.getType() == Presence.Type.available;
                if (indexOfFriend(user) == -1) {
                    List<String> sessions = new ArrayList<String>();
                    if(online)
                        sessions.add(presence.getFrom());
                    FriendChatState newFriend = new FriendChatState();
                    newFriend.setChatId(user);
                    newFriend.setSessions(sessions);
                    newFriend.setUnreadMessages(getUnreadCount(user));
                    friendStates.add(newFriend);

                }
            }
        }
    }

    final synchronized void reconnect() {
        Log.i(TAG, "reconnect");

        cleanupConnection(false);

        // The delay grows linearly for the first 20 tries: attempt 0 waits 100 ms, 1 waits 5100 ms
        // and 19 waits 95100 ms, and from attempt 20 on each wait is 300000 ms.
        int remainingTime = (reconnectAttempts < 20 ? 100 + reconnectAttempts * 5000 : 5 * 60 * 1000);

        Log.i(TAG, "maybeStartReconnect scheduling retry in " + remainingTime +"ms. Retry #" + reconnectAttempts);

        // A new handler on the worker looper is made each time; cleanupConnection above has
        // already cancelled any retry the old handler held.
        reconnectHandler = new Handler(workerLooper);
        // postDelayed returns false when the looper is quitting; in that case the thread sleeps 5
        // s and then sends ACTION_CONNECT directly.
        if (!reconnectHandler.postDelayed(reconnectTask, remainingTime)) {
            Log.w(TAG, "maybeStartReconnect fails to post delayed job, reconnecting in 5s.");
            try {
                Thread.sleep(5 * 1000);
            } catch (InterruptedException e) {
            }
            startAction(context, ACTION_CONNECT);
        }
        // Incremented after scheduling, so this call's delay used the old count.
        reconnectAttempts++;
    }





    /**
     * Sends an explicit intent to this service, which comes back through onStartCommand and the
     * worker thread.
     */
    public static void startAction(Context context, String action) {
        context.startService(new Intent(action, null, context, ChatService.class));
    }

    private int getUnreadCount(String idUser){
        // Opens the current account's database on each call and closes it before returning.
        SQLiteDatabase db = new DatabaseHelper(this ,AppConfig.account.getChatId()).getWritableDatabase();
        SyncInfoDao syncDao = new SyncInfoDao(db);
        int unReadCount = 0;
        List<SyncInfo> syncInfos = syncDao.query("idUser=?",new String[]{idUser},null,null,null);
        // Uses the first matching row; with none, a new SyncInfo row is inserted for the friend
        // and 0 is returned.
        if(syncInfos != null && syncInfos.size() > 0 && syncInfos.get(0) != null){
            unReadCount = syncInfos.get(0).getUnreadMessage();
        }else{
            SyncInfo syncInfo = new SyncInfo();
            syncInfo.setIdUser(idUser);
            syncDao.insertSyncInfo(syncInfo);
        }
        db.close();
        return unReadCount;
    }

    void setUnreadCount(String idUser, int value){
        SQLiteDatabase db = new DatabaseHelper(this ,AppConfig.account.getChatId()).getWritableDatabase();
        SyncInfoDao syncDao = new SyncInfoDao(db);
        List<SyncInfo> syncInfos = syncDao.query("idUser=?",new String[]{idUser},null,null,null);
        // Only updates an existing row; a friend with no row is left without one.
        if(syncInfos != null && syncInfos.size() > 0 && syncInfos.get(0) != null){
            SyncInfo syncInfo = syncInfos.get(0);
            syncInfo.setUnreadMessage(value);
            syncDao.updateSyncInfo(syncInfo);
        }
        db.close();
    }

}
