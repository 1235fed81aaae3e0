/*
 * Robolectric tests drive the chat features end to end. Each test creates accounts through
 * StandIn, pairs them with couple, and brings partners online as plain Smack clients. signIn then
 * stores the app user's session and builds a ChatService that any bindService for it receives.
 * Screens are launched through Driver, and progress is awaited with waitFor, which idles the main
 * looper while passing each action-bearing started-service intent to onStartCommand with a rising
 * startId. Assertions read list rows, badges, state icons, chat adapters, notifications and
 * ChatService log lines, and stop() restores the host, destroys the service and disconnects the
 * partners after each test.
 */
package com.android.iman;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.ListFragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.iman.api.model.Account;
import com.android.iman.api.model.Couple;
import com.android.iman.api.model.Oauth;
import com.android.iman.chat.ChatService;
import com.android.iman.chat.ConnectionState;
import com.android.iman.chat.PresenceCallback;
import com.android.iman.dialogs.AppConfig;
import com.android.iman.layout.ChatMessageListFragment;
import com.android.iman.layout.CoupleChatActivity;
import com.android.iman.layout.CoupleListActivity;
import com.android.iman.layout.HomeActivity;
import com.android.iman.model.ChatMessage;
import com.sexyono.android.son.R;

import com.google.gson.Gson;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionCreationListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

/**
 * Couples list, chat, notifications, presence and reconnect, couple profile, report and ban: the
 * signed-in user works through the app's screens and its ChatService; the other account of each
 * couple is a plain Smack client of its own.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatJobsTest {

    /** An account of the stand-in with its session, and its own XMPP client once online. */
    static class Person {
        Account account;
        Oauth session;
        /**
         * Null until online() runs; stop() disconnects it only when it is set and still connected.
         */
        XMPPTCPConnection client;
        /**
         * Filled from Smack's listener thread, hence the synchronized list; tests compare it with
         * an expected list using equals.
         */
        final List<String> received = Collections.synchronizedList(new ArrayList<String>());
    }

    final Application app = RuntimeEnvironment.getApplication();
    /**
     * Every Person made in a test, kept so that stop() can disconnect their clients.
     */
    final List<Person> people = new ArrayList<>();
    /**
     * The service of the current sign-in; startService replaces it, and stop() destroys the last
     * one.
     */
    ChatService service;
    /**
     * The last startId handed to onStartCommand. waitFor pre-increments it, so the first forwarded
     * intent gets 1, and the reconnect test reads it to see that a new attempt arrived.
     */
    int startId;

    /**
     * The host read once per class; tests point son.xmpp.host at an unreachable address, and
     * stop() puts this value back.
     */
    static String xmppHost;

    @BeforeClass
    public static void startStandIn() throws Exception {
        // The property is read after StandIn starts, so whatever value is in place then is the one
        // restored after each test.
        StandIn.start();
        xmppHost = System.getProperty("son.xmpp.host");
    }

    @After
    public void stop() throws Exception {
        // Restored first, so a test that fails while the host is redirected does not leave the
        // next test unable to connect.
        System.setProperty("son.xmpp.host", xmppHost);
        if (service != null) {
            // Called directly because Robolectric built the service, so nothing else tears it
            // down.
            service.onDestroy();
        }
        for (Person p : people) {
            if (p.client != null && p.client.isConnected()) {
                p.client.disconnect();
            }
        }
    }

    /**
     * Registers a unique address (lower-cased name plus nanoTime at example.com), signs in, adds a
     * photo and reads the account back; every account gets the same password, birth date and
     * coordinates.
     */
    Person person(String name, String genre, String looking) throws Exception {
        Person p = new Person();
        String email = name.toLowerCase() + System.nanoTime() + "@example.com";
        StandIn.register(email, "secret1", name, "01/02/1990", genre, looking, 40.4, -3.7);
        p.session = StandIn.signIn(email, "secret1");
        // Gives every account one photo, so getPhotos() has an entry for the first test to delete.
        StandIn.call("POST", "account/external_photo", p.session, "url",
                System.getProperty("son.api.url") + "photos/0");
        // Read after the photo call, so the account includes the photo.
        p.account = StandIn.account(p.session);
        people.add(p);
        return p;
    }

    /** Both like each other, which makes them a couple. */
    static void couple(Person a, Person b) throws Exception {
        // Each side confirms the other with PUT matches/{id}; the tests expect the couple to be
        // listed only once both calls are made.
        StandIn.call("PUT", "matches/" + b.account.getId(), a.session, "confirmed", "true");
        StandIn.call("PUT", "matches/" + a.account.getId(), b.session, "confirmed", "true");
    }

    /** The app signed in as this person, with its chat service ready to be bound by the screens. */
    void signIn(Person p) {
        // Set before startService, so the session and account are in place when the service and
        // the screens start.
        Driver.storeSession(p.session);
        AppConfig.account = p.account;
        startService();
    }

    /** A new ChatService, running, as the system gives it to the screens that bind it. */
    void startService() {
        // Only create() is run; onStartCommand calls come from waitFor, which forwards the intents
        // the app starts.
        service = Robolectric.buildService(ChatService.class).create().get();
        // Any bind to ChatService receives this instance's binder, so the screens talk to the
        // service the test holds.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ChatService.class),
                service.onBind(new Intent(app, ChatService.class)));
        // Reported by the ActivityManager shadow as the only running service.
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, ChatService.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setServices(Collections.singletonList(running));
    }

    /** The other person's own client goes online (presence sent on login) and keeps what it receives. */
    static void online(Person p) throws Exception {
        // Connects to the current son.xmpp.host on port 5222 for the domain xmpp.example, so a
        // client made while the host is redirected would go there too.
        p.client = new XMPPTCPConnection(
                new ConnectionConfiguration(System.getProperty("son.xmpp.host"), 5222, "xmpp.example"));
        p.client.connect();
        // Added before login, so no chat message that arrives right after sign-in is missed; only
        // chat-type bodies are kept.
        p.client.addPacketListener(packet -> p.received.add(((Message) packet).getBody()),
                new MessageTypeFilter(Message.Type.chat));
        // Logs in with the account's chat id and the session's XMPP token secret, using the
        // resource name "test".
        p.client.login(p.account.getChatId(), p.session.getXmppTokenSecret(), "test");
    }

    static void send(Person from, Person to, String text) throws Exception {
        // Addressed to the partner's chat id and sent from the sender's own client, so
        // online(from) must have run first.
        Message message = new Message(to.account.getChatId(), Message.Type.chat);
        message.setBody(text);
        from.client.sendPacket(message);
    }

    /** Idles the main looper until the condition holds, handing the services the app starts to ChatService. */
    void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        // On each check, every queued started-service intent is drained first and only then is the
        // condition evaluated, so a start command the app has just made reaches the service even
        // when the condition already holds.
        Driver.idleUntil(what, () -> {
            // Robolectric lists bound intents as started too; the service already runs, so only the
            // app's own startService calls (each with an action) reach it
            for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
                if (i.getAction() != null) {
                    // startId rises by one for each forwarded command.
                    service.onStartCommand(i, 0, ++startId);
                }
            }
            return condition.getAsBoolean();
        });
    }

    static Fragment fragment(Activity activity, int container) {
        // Returns null when the container is empty; the cast fails for an activity that is not a
        // FragmentActivity.
        return ((FragmentActivity) activity).getSupportFragmentManager().findFragmentById(container);
    }

    static ListView couplesList(Activity activity) {
        Fragment f = fragment(activity, R.id.fragment_container);
        // Null until the fragment exists and has built its view, so helpers that use it can be
        // polled from the start.
        return f == null || f.getView() == null ? null : (ListView) f.getView().findViewById(R.id.couples_list);
    }

    static int rows(Activity activity) {
        ListView list = couplesList(activity);
        // -1 means there is no list or adapter yet, which keeps it apart from the 0 of an empty
        // list.
        return list == null || list.getAdapter() == null ? -1 : list.getAdapter().getCount();
    }

    /**
     * The row as the list draws it, or null. The chat service changes and moves rows from its own
     * threads (as the app does), then has the list redrawn on the main thread: a drawn row shows a
     * change once its move is over, as the user sees it.
     */
    static View row(Activity activity, String name) {
        ListView list = couplesList(activity);
        // getChildCount counts only laid-out children, and titles must match exactly, so an
        // undrawn row reads as null.
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (((TextView) row.findViewById(R.id.title)).getText().toString().equals(name)) {
                return row;
            }
        }
        return null;
    }

    static String badge(Activity list, String name) {
        View row = row(list, name);
        TextView badge = row == null ? null : (TextView) row.findViewById(R.id.new_message);
        // Three results: null when there is no row or badge view, "" when the badge exists but is
        // not VISIBLE, and otherwise its text, such as "1".
        return badge == null ? null : badge.getVisibility() == View.VISIBLE ? badge.getText().toString() : "";
    }

    static int stateIcon(View row) {
        ImageView state = row == null ? null : (ImageView) row.findViewById(R.id.state);
        // Returns 0 when there is no row, view or drawable, and otherwise the resource the
        // drawable came from; ic_buletac counts as online and ic_buletin as offline.
        return state == null || state.getDrawable() == null ? 0 : shadowOf(state.getDrawable()).getCreatedFromResId();
    }

    /** The chat's messages as its list holds them: text, then ">" for the user's own or "<" for the partner's. */
    static List<String> messages(Activity chat) {
        List<String> shown = new ArrayList<>();
        Fragment f = fragment(chat, R.id.logs_layout);
        // The log fragment in logs_layout is read as a ListFragment, and only once its view
        // exists.
        ListAdapter adapter = f == null || f.getView() == null ? null : ((ListFragment) f).getListAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            ChatMessage m = (ChatMessage) adapter.getItem(i);
            // isMe() == 1 marks the user's own message, so Eva's "One" reads ">One" and Finn's
            // "Hello Eva" reads "<Hello Eva".
            shown.add((m.isMe() == 1 ? ">" : "<") + m.getMessage());
        }
        return shown;
    }

    /**
     * Sets the input text and then clicks send; each call sends one message.
     */
    static void type(Activity chat, String text) {
        ((TextView) chat.findViewById(R.id.input)).setText(text);
        chat.findViewById(R.id.send).performClick();
    }

    /**
     * Ana is coupled with Ben (online) and Carl (offline, no photo). Both rows show their state
     * icons, a "car" query leaves only Carl, and clicking his row starts CoupleChatActivity.
     */
    @Test
    public void couplesListShowsStatesFiltersByNameAndOpensChat() throws Exception {
        Person ana = person("Ana", "F", "M"), ben = person("Ben", "M", "F"), carl = person("Carl", "M", "F");
        // Carl has taken his only photo down
        StandIn.call("DELETE", "account/photo/" + carl.account.getPhotos().get(0).getId(), carl.session);
        couple(ana, ben);
        couple(ana, carl);
        online(ben);
        signIn(ana);
        Activity list = Driver.launch(new Intent(app, CoupleListActivity.class));
        // Also waits for Ben's icon, since his presence may arrive after the list is first drawn.
        waitFor("both couples listed, Ben online", () -> rows(list) == 2
                && stateIcon(row(list, "Ben")) == R.drawable.ic_buletac);
        assertEquals(R.drawable.ic_buletin, stateIcon(row(list, "Carl")));
        // Empty rather than null: the row and its badge exist, but the badge is hidden with
        // nothing unread.
        assertEquals("", badge(list, "Ben"));

        MenuItem search = ((Toolbar) list.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search);
        // Expanded first so that the SearchView is the live action view; setQuery with false
        // changes the text without submitting it.
        search.expandActionView();
        ((SearchView) search.getActionView()).setQuery("car", false);
        waitFor("only Carl left", () -> rows(list) == 1 && row(list, "Carl") != null);

        row(list, "Carl").performClick();
        // The click's intent is only checked here, not launched.
        Intent chat = Driver.nextStarted();
        assertEquals(CoupleChatActivity.class.getName(), chat.getComponent().getClassName());
    }

    /**
     * Eva and Finn are coupled. The test covers the unread badge, history, three messages sent in
     * order, a reply, the date shown only on the first row, the unread reset, and the conversation
     * after a service restart and after a state restore.
     */
    @Test
    public void chatShowsHistorySendsReceivesAndKeepsTheConversation() throws Exception {
        Person eva = person("Eva", "F", "M"), finn = person("Finn", "M", "F");
        couple(eva, finn);
        online(finn);
        signIn(eva);
        Activity list = Driver.launch(new Intent(app, CoupleListActivity.class));
        waitFor("Finn online", () -> rows(list) == 1 && stateIcon(row(list, "Finn")) == R.drawable.ic_buletac);
        send(finn, eva, "Hello Eva");
        // The badge counts Finn's message while no chat is open.
        waitFor("one unread", () -> "1".equals(badge(list, "Finn")));

        row(list, "Finn").performClick();
        Intent open = Driver.nextStarted();
        Activity chat = Driver.launch(open);
        // Finn's earlier message comes back as history when the chat opens.
        waitFor("the history", () -> messages(chat).equals(Arrays.asList("<Hello Eva")));
        for (String text : new String[] {"One", "Two", "Three"}) {
            type(chat, text);
        }
        // Checked without waiting: each sent message is in the list right after its click.
        assertEquals(Arrays.asList("<Hello Eva", ">One", ">Two", ">Three"), messages(chat));
        // Finn's client must receive them in the order they were typed.
        waitFor("Finn gets them in order", () -> finn.received.equals(Arrays.asList("One", "Two", "Three")));
        send(finn, eva, "Hi back");
        // Waits only for the size, then checks that the fifth message is Finn's reply.
        waitFor("the answer", () -> messages(chat).size() == 5);
        assertEquals("<Hi back", messages(chat).get(4));

        ListView log = ((ListFragment) fragment(chat, R.id.logs_layout)).getListView();
        // Both rows are built straight from the adapter with no convertView, so each view is fresh
        // for its position.
        View first = log.getAdapter().getView(0, null, log), second = log.getAdapter().getView(1, null, log);
        // The first row shows today's date as "dd MMMM yyyy" in the default locale; the second,
        // sent the same day, has its date GONE.
        assertEquals(new SimpleDateFormat("dd MMMM yyyy", Locale.getDefault()).format(new Date()),
                ((TextView) first.findViewById(R.id.date)).getText().toString());
        assertEquals(View.GONE, second.findViewById(R.id.date).getVisibility());

        // back on the list, the unread count went to zero when the chat opened
        chat.finish();
        // A new list activity, so the empty badge comes from state kept after the chat, not from
        // the old screen.
        Activity back = Driver.launch(new Intent(app, CoupleListActivity.class));
        waitFor("Finn listed again", () -> rows(back) == 1);
        assertEquals("", badge(back, "Finn"));

        // a new start of the service: the whole conversation comes back
        service.onDestroy();
        // A new service instance is bound; the saved open intent is rebuilt with setup(), which
        // creates, starts and resumes the screen.
        startService();
        ActivityController<CoupleChatActivity> again = Robolectric.buildActivity(CoupleChatActivity.class, open).setup();
        waitFor("the whole conversation", () -> messages(again.get()).size() == 5);
        assertEquals(Arrays.asList("<Hello Eva", ">One", ">Two", ">Three", "<Hi back"), messages(again.get()));

        // the screen comes back from its saved state after another chat's list was made: it lists its
        // own messages (no connect is handed on, so no history replaces the restored list)
        Bundle saved = new Bundle();
        // Saved from the screen that shows all five messages.
        again.saveInstanceState(saved);
        // Made for another chat id and thrown away; the restored screen must still list Eva's five
        // messages.
        ChatMessageListFragment.newInstance("someone@xmpp.example");
        service.onDestroy();
        startService();
        // Calls Driver.idleUntil directly, which skips waitFor's forwarding to onStartCommand.
        Activity restored = Robolectric.buildActivity(CoupleChatActivity.class, open).setup(saved).get();
        Driver.idleUntil("the restored conversation", () -> messages(restored).size() == 5);
    }

    /**
     * Gus is coupled with Hana and Ivy, both online. One message from Hana gives badge 1 and a
     * single notification; two from Ivy give badge 2 and a summary of three messages from two
     * people. Firing the single notification leads to Hana's chat.
     */
    @Test
    public void messagesOfClosedChatsCountAndNotifyAndTheNotificationOpensTheChat() throws Exception {
        Person gus = person("Gus", "M", "F"), hana = person("Hana", "F", "M"), ivy = person("Ivy", "F", "M");
        couple(gus, hana);
        couple(gus, ivy);
        online(hana);
        online(ivy);
        signIn(gus);
        Activity list = Driver.launch(new Intent(app, CoupleListActivity.class));
        waitFor("both couples", () -> rows(list) == 2);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        send(hana, gus, "Hi Gus");
        waitFor("Hana's unread message and its notification", () -> "1".equals(badge(list, "Hana"))
                && shadowOf(notifications).getNotification("notification_single", R.string.notification_id) != null);
        // The single notification uses tag notification_single with R.string.notification_id as
        // its id.
        Notification single = shadowOf(notifications).getNotification("notification_single", R.string.notification_id);
        assertEquals("1 new message", shadowOf(single).getContentText().toString());

        send(ivy, gus, "Hey");
        send(ivy, gus, "Are you there?");
        waitFor("Ivy's unread messages", () -> "2".equals(badge(list, "Ivy")));
        // the badge counts Ivy's second message before the service posts the summary that counts it
        waitFor("the summary of the three", () -> shadowOf(notifications).size() == 1
                && summary(notifications).startsWith("3 "));
        // Reached after waiting for exactly one posted notification whose text starts with 3:
        // Hana's one plus Ivy's two.
        assertEquals("3 new messages from 2 people", summary(notifications));

        // Fires the PendingIntent of the single notification captured earlier.
        single.contentIntent.send();
        Intent tapped = Driver.nextStarted();
        assertEquals(hana.account.getChatId(), tapped.getStringExtra("CHAT_ID"));
        // The tapped screen in turn starts CoupleChatActivity with a Couple extra for Hana.
        Driver.launch(tapped);
        Intent chat = Driver.nextStarted();
        assertEquals(CoupleChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(hana.account.getChatId(), ((Couple) chat.getSerializableExtra("COUPLE")).getAccount().getChatId());
    }

    /**
     * Kim's presence switches the row icon. The service's connection is then dropped while the
     * host points at an unreachable address, and retries must come after 100, 5100 and 10100 ms
     * until the host is restored and the list is rebuilt.
     */
    @Test
    public void presenceShowsOnTheRowAndADroppedConnectionComesBackOnTheBackOffSchedule() throws Exception {
        Person jon = person("Jon", "M", "F"), kim = person("Kim", "F", "M");
        couple(jon, kim);
        signIn(jon);
        Activity list = Driver.launch(new Intent(app, CoupleListActivity.class));
        waitFor("Kim offline", () -> rows(list) == 1 && stateIcon(row(list, "Kim")) == R.drawable.ic_buletin);
        online(kim);
        waitFor("Kim online", () -> stateIcon(row(list, "Kim")) == R.drawable.ic_buletac);
        kim.client.disconnect();
        waitFor("Kim offline again", () -> stateIcon(row(list, "Kim")) == R.drawable.ic_buletin);

        // the network goes: the connection drops and the server can't be reached for a while. Each
        // frame drawn would move Robolectric's clock on, so frames wait for the clock the test moves
        ShadowChoreographer.setPaused(true);
        // New connections now go to this address, which the test expects to fail until the host is
        // put back.
        System.setProperty("son.xmpp.host", "127.0.0.2");
        dropConnection();
        Fragment before = fragment(list, R.id.fragment_container);
        // each failed attempt schedules the next: 100 ms, then 5 s more for each attempt
        for (long delay : new long[] {100, 5100, 10100}) {
            // Waits for the service's log line that announces this delay before moving the clock.
            waitFor("a retry in " + delay + " ms", () -> logged("scheduling retry in " + delay + "ms"));
            // The real host returns before the third attempt, so that attempt connects and the
            // loop ends.
            if (delay == 10100) {
                System.setProperty("son.xmpp.host", xmppHost);
            }
            // One millisecond short of the delay, with 300 ms of real time for stray work: no
            // start command may be queued yet.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(delay - 1));
            Thread.sleep(300);
            assertNull("no attempt before " + delay + " ms", shadowOf(app).peekNextStartedService());
            // The last millisecond fires the retry; waitFor forwards its start command and startId
            // rises past the captured value.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
            int made = startId;
            waitFor("the attempt after " + delay + " ms", () -> startId > made);
        }
        // Frames resume so that the rebuilt list can be drawn.
        ShadowChoreographer.setPaused(false);
        // A different fragment object in the container shows that the list was replaced after
        // reconnecting.
        waitFor("back on line, the list shown again", () -> service.getState() == ConnectionState.AVAILABLE
                && fragment(list, R.id.fragment_container) != before && rows(list) == 1);
    }

    /**
     * Pia is coupled with Kim and Mo. The rows must stay online-first through a scripted series of
     * presence changes and one message.
     */
    @Test
    public void couplesKeepOnlineOnesFirstAsTheyComeGoAndWrite() throws Exception {
        Person pia = person("Pia", "F", "M"), kim = person("Kim", "M", "F"), mo = person("Mo", "M", "F");
        couple(pia, kim);
        couple(pia, mo);
        online(kim);
        online(mo);
        signIn(pia);
        Activity list = Driver.launch(new Intent(app, CoupleListActivity.class));
        waitFor("both online", () -> rows(list) == 2 && isOnline(list, "Kim") && isOnline(list, "Mo"));
        // Which partner comes first is not fixed, so the steps are written in terms of first and
        // second.
        Person first = order(list).get(0).equals("Kim") ? kim : mo, second = first == kim ? mo : kim;
        // a partner's presence counted while the list was made, reported once the list shows it
        Couple shown = (Couple) couplesList(list).getAdapter().getItem(1);
        ((PresenceCallback) list).onPresenceChanged(shown.getAccount().getChatId(), shown.getFriendChatState(), "AVAILABLE");
        // The direct onPresenceChanged call reports the second row's partner as AVAILABLE again
        // with its current state; the order must stay first, then second.
        assertEquals(Arrays.asList(first.account.getName(), second.account.getName()), order(list));
        // each step: who goes, then who is online after it
        Object[][] steps = {
                {"off", first, false, true}, {"on", first, true, true}, {"writes", first, true, true},
                {"off", second, true, false}, {"off", first, false, false}, {"on", second, false, true},
                {"on", first, true, true}, {"off", second, true, false}};
        // Each step gives an action, the partner, and whether first and second must show online
        // afterwards. off disconnects, on calls online, and writes sends Hi to Pia; for example,
        // {"off", second, true, false} leaves only first online.
        for (Object[] step : steps) {
            Person who = (Person) step[1];
            if (step[0].equals("off")) {
                who.client.disconnect();
            } else if (step[0].equals("on")) {
                online(who);
            } else {
                send(who, pia, "Hi");
            }
            boolean firstOn = (Boolean) step[2], secondOn = (Boolean) step[3];
            String what = step[0] + " " + who.account.getName();
            // the service shows the new state on the row just before it moves the row
            waitFor(what + ", online ones first", () -> rows(list) == 2
                    && isOnline(list, first.account.getName()) == firstOn
                    && isOnline(list, second.account.getName()) == secondOn && onlineFirst(list));
            List<String> names = order(list);
            // Checked again after the wait: an offline name may lead only when the other one is
            // offline too.
            assertTrue(what + ": online ones first in " + names, isOnline(list, names.get(0))
                    || !isOnline(list, names.get(1)));
        }
    }

    /**
     * Olga goes online. A second CONNECT keeps the same connection object, and a couple made then
     * can chat at once. After a drop, a typed message shows the reconnect bar until the 100 ms
     * retry reconnects, and the list keeps only Pete's message.
     */
    @Test
    public void aCoupleMadeWhileOnLineChatsAtOnceAndASendWhileOffLineShowsIt() throws Exception {
        Person olga = person("Olga", "F", "M"), pete = person("Pete", "M", "F");
        signIn(olga);
        Driver.launch(new Intent(app, CoupleListActivity.class));
        waitFor("on line", () -> service.getState() == ConnectionState.AVAILABLE);
        // Kept so it can be compared by identity after the extra command.
        Object live = connection();
        // a second connect command while on line leaves the connection as it is
        service.onStartCommand(new Intent("com.android.iman.action.CONNECT", null, app, ChatService.class), 0, ++startId);
        // Two "handling action" lines: the one that brought her online and this one.
        waitFor("the command handled", () -> ShadowLog.getLogsForTag(ChatService.class.getName()).stream()
                .filter(item -> item.msg.startsWith("handling action")).count() == 2);
        assertEquals(ConnectionState.AVAILABLE, service.getState());
        assertSame(live, connection());

        // they like each other now, and she opens the chat from the match dialog
        couple(olga, pete);
        // Read from GET couples as the app's Couple type; the first entry is Pete, her only
        // couple.
        Couple couple = new Gson().fromJson(StandIn.call("GET", "couples", olga.session), Couple[].class)[0];
        Activity chat = Driver.launch(new Intent(app, CoupleChatActivity.class).putExtra("COUPLE", couple));
        // The log fragment appears even with no messages.
        waitFor("the empty chat", () -> fragment(chat, R.id.logs_layout) != null);
        online(pete);
        send(pete, olga, "Hi Olga");
        waitFor("his message", () -> messages(chat).equals(Arrays.asList("<Hi Olga")));

        // the connection drops; what she sends before it is back tells her so, until it is back
        dropConnection();
        // The first retry is logged right after the drop, set for 100 ms later.
        waitFor("the drop", () -> logged("scheduling retry in 100ms"));
        type(chat, "Still there?");
        View reconnect = chat.findViewById(R.id.reconnect_layout);
        waitFor("the chat not connected", () -> reconnect.getVisibility() == View.VISIBLE);
        // Moves the clock by the first retry's 100 ms so that the reconnect runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        waitFor("back on line", () -> service.getState() == ConnectionState.AVAILABLE
                && reconnect.getVisibility() == View.GONE && messages(chat).equals(Arrays.asList("<Hi Olga")));
    }

    /**
     * The stored XMPP token is set to "expired" and the login is refused. Each attempt's
     * connection must end up closed, and the second retry must wait longer, 5100 ms.
     */
    @Test
    public void aRefusedChatLoginClosesEachAttemptAndWaitsLongerEachTime() throws Exception {
        Person rita = person("Rita", "F", "M");
        signIn(rita);
        // commit() writes the token synchronously, before the list screen leads the service to
        // connect.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("XMPP_TOKEN", "expired").commit();
        List<XMPPConnection> made = Collections.synchronizedList(new ArrayList<XMPPConnection>());
        // Collects every XMPPConnection created while it is registered; this test makes no partner
        // clients.
        ConnectionCreationListener creation = made::add;
        XMPPConnection.addConnectionCreationListener(creation);
        try {
            Driver.launch(new Intent(app, CoupleListActivity.class));
            waitFor("the first retry", () -> logged("scheduling retry in 100ms"));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            waitFor("the second retry, later", () -> logged("scheduling retry in 5100ms"));
            // Exactly two: the first attempt and the one made by the 100 ms retry; the 5100 ms
            // retry has not run yet.
            assertEquals(2, made.size());
            for (XMPPConnection each : made) {
                assertFalse(each.isConnected());
            }
        } finally {
            // The listener list is static, so removing it here keeps later tests from being
            // collected.
            XMPPConnection.removeConnectionCreationListener(creation);
        }
    }

    Object connection() throws Exception {
        // Reads ChatService's private connection field by reflection, giving whatever connection
        // the service holds now.
        Field connection = ChatService.class.getDeclaredField("connection");
        connection.setAccessible(true);
        return connection.get(service);
    }

    /** Closes the socket under the chat service's connection, as a network drop does. */
    void dropConnection() throws Exception {
        // Closes XMPPTCPConnection's private socket directly, so the connection breaks without an
        // orderly logout.
        Field socket = XMPPTCPConnection.class.getDeclaredField("socket");
        socket.setAccessible(true);
        ((Socket) socket.get(connection())).close();
    }

    /** The text of the summary notification, or "" while there is none. */
    static String summary(NotificationManager notifications) {
        // Uses tag notification_multiple with the same id resource as the single notification.
        Notification summary = shadowOf(notifications).getNotification("notification_multiple", R.string.notification_id);
        return summary == null ? "" : shadowOf(summary).getContentText().toString();
    }

    static boolean onlineFirst(Activity list) {
        List<String> names = order(list);
        // True for exactly two rows unless the first is offline and the second online, so both
        // online or both offline also pass.
        return names.size() == 2 && (isOnline(list, names.get(0)) || !isOnline(list, names.get(1)));
    }

    static List<String> order(Activity list) {
        List<String> names = new ArrayList<>();
        ListView view = couplesList(list);
        // Reads the adapter, not the drawn rows, so it gives the list's order before a redraw; it
        // needs the list and adapter to exist.
        for (int i = 0; i < view.getAdapter().getCount(); i++) {
            names.add(((Couple) view.getAdapter().getItem(i)).getAccount().getName());
        }
        return names;
    }

    static boolean isOnline(Activity list, String name) {
        // A missing row, no icon and the offline icon all read false.
        return stateIcon(row(list, name)) == R.drawable.ic_buletac;
    }

    static boolean logged(String text) {
        // Substring match over every ChatService log line kept so far, so an earlier line still
        // counts.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(ChatService.class.getName())) {
            if (item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Leo has three couples. From Mia's chat header he opens her profile, bans her with the second
     * option, sends a report and sees the profile finish. He blocks Nia from her chat menu, and
     * the list then holds only Ola.
     */
    @Test
    public void coupleProfileReportAndBanFromTheChat() throws Exception {
        Person leo = person("Leo", "M", "F"), mia = person("Mia", "F", "M"), nia = person("Nia", "F", "M");
        couple(leo, mia);
        couple(leo, nia);
        // Ola's Person is made inline, since only her row is checked at the end.
        couple(leo, person("Ola", "F", "M"));
        signIn(leo);
        Activity list = Driver.launch(new Intent(app, CoupleListActivity.class));
        waitFor("three couples", () -> rows(list) == 3);

        // Mia's profile from the chat header, reported from there (which blocks her too)
        row(list, "Mia").performClick();
        AppCompatActivity chat = (AppCompatActivity) Driver.launch(Driver.nextStarted());
        chat.getSupportActionBar().getCustomView().performClick();
        Activity profile = Driver.launch(Driver.nextStarted());
        waitFor("Mia's profile", () -> profile.findViewById(R.id.name) != null
                && "Mia".equals(((TextView) profile.findViewById(R.id.name)).getText().toString()));
        shadowOf(profile).clickMenuItem(R.id.action_ban);
        Dialog ban = ShadowDialog.getLatestDialog();
        ((RadioButton) ((RadioGroup) ban.findViewById(R.id.options_layout)).getChildAt(1)).setChecked(true);
        // Accepting with the second option checked opens the report dialog next.
        ban.findViewById(R.id.button_accept).performClick();
        Dialog report = ShadowDialog.getLatestDialog();
        ((ListView) report.findViewById(R.id.options_layout)).setItemChecked(3, true);
        // Sent with the fourth reason, index 3, checked.
        report.findViewById(R.id.button_accept).performClick();
        waitFor("the report sent", () -> ShadowToast.showedToast("Report sent") && profile.isFinishing());

        // Nia blocked from her chat's menu
        chat.finish();
        row(list, "Nia").performClick();
        Activity niaChat = Driver.launch(Driver.nextStarted());
        shadowOf(niaChat).clickMenuItem(R.id.action_ban);
        ban = ShadowDialog.getLatestDialog();
        ((RadioButton) ((RadioGroup) ban.findViewById(R.id.options_layout)).getChildAt(0)).setChecked(true);
        // Accepting with the first option checked blocks Nia and finishes her chat.
        ban.findViewById(R.id.button_accept).performClick();
        waitFor("Nia blocked", () -> ShadowToast.showedToast("User blocked") && niaChat.isFinishing());

        Activity after = Driver.launch(new Intent(app, CoupleListActivity.class));
        waitFor("only Ola listed", () -> rows(after) == 1 && row(after, "Ola") != null);
    }

    @Test
    public void emptyCouplesListOffersTheWayHome() throws Exception {
        Person dora = person("Dora", "F", "M");
        signIn(dora);
        Activity list = Driver.launch(new Intent(app, CoupleListActivity.class));
        // Checks each step for null, since the fragment and its view appear only after loading.
        waitFor("the empty list", () -> fragment(list, R.id.fragment_container) != null
                && fragment(list, R.id.fragment_container).getView() != null
                && fragment(list, R.id.fragment_container).getView().findViewById(R.id.couples_layout)
                .getVisibility() == View.VISIBLE);
        // The shortcut inside the empty layout must start HomeActivity.
        fragment(list, R.id.fragment_container).getView().findViewById(R.id.home_shorcut).performClick();
        assertEquals(HomeActivity.class.getName(), Driver.nextStarted().getComponent().getClassName());
    }
}
