/*
 * Lists the user's couples and opens a couple's chat in CoupleChatActivity. An intent carrying
 * CHAT_ID fetches that couple's details through loader 6, while COUPLE_ID is kept so that
 * findCoupleById can open that couple's chat once the list exists. ChatService is bound while the
 * screen is visible: its onUpdate merges friend states into couples and rebuilds the list
 * fragment, and onPresenceChanged forwards later presence changes. REST results are parsed by
 * loader id (6 for one couple, 10 for the list) and posted to the handler by id, by error code, or
 * as -1 when parsing fails.
 */
package com.android.iman.layout;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.android.iman.api.ApiResponse;
import com.android.iman.api.HttpMethod;
import com.android.iman.api.RestLoader;
import com.android.iman.api.model.Couple;
import com.android.iman.chat.ChatService;
import com.android.iman.chat.PresenceCallback;
import com.android.iman.dialogs.AppConfig;
import com.android.iman.dialogs.AppUtils;
import com.android.iman.model.FriendChatState;
import com.google.gson.Gson;
import com.sexyono.android.son.R;

import java.io.Serializable;
import java.util.List;

/**
 * This activity shows the list of couples and opens their chats.
 */
public class CoupleListActivity extends NavigationDrawerActivity implements LoaderManager.LoaderCallbacks, SearchView.OnQueryTextListener, PresenceCallback {
    static final String TAG = CoupleListActivity.class.getName();
    MenuItem searchMenuItem;
    CoupleListFragment listFragment;
    com.android.iman.api.model.Error error;
    /**
     * Filled from loader 10 and replaced in onUpdate by the list returned from attachFriendStates;
     * findCoupleById and listFound read it.
     */
    List<Couple> couples;
    Couple selectedCouple;
    /**
     * Couple whose chat should open once the list is available; cleared to empty after the chat
     * opens or when no couple matches.
     */
    String coupleId;
    boolean bound;
    ChatService chatService;

    private Handler handler = new CoupleListHandler(this);

    private ServiceConnection serviceConnection = new CoupleListServiceConnection(this);

    @Override
    public void onLoadFinished(Loader loader, Object o) {
        onLoadResult(loader, (ApiResponse) o);
    }

    /**
     * OnCreate lifecycle event.
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_navigation_container);
        initNavigationDrawer();

        // handleIntent runs for the launching intent here and for later intents in onNewIntent, so
        // both ways of arriving trigger the lookup.
        handleIntent(getIntent());
    }

    /**
     * On receiving new intent
     */
    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    /**
     * Sets up the options menu.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.menu_couples, menu);

        searchMenuItem = menu.findItem( R.id.action_search );
        final SearchView searchView = ( SearchView ) MenuItemCompat.getActionView( searchMenuItem );
        View searchPlate = searchView.findViewById( R.id.search_plate );
        if(searchPlate!=null) {
            // The search plate is restyled only when the SearchView contains that view.
            searchPlate.setBackgroundResource( R.drawable.box_search );
        }
        searchView.setOnQueryTextListener( this );
        MenuItemCompat.setOnActionExpandListener(searchMenuItem, new ActionExpandListener(this));

        return true;
    }

    /**
     * Clears the couple filter before the menu is shown.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (listFragment != null) {
            // Each time the menu is prepared, the filter is reset to the empty query.
            listFragment.filterCouples("");
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * OnResume lifecycle event.
     */
    @Override
    protected void onResume() {
        super.onResume();

        // A search left expanded from an earlier visit is collapsed on return.
        if (searchMenuItem != null && searchMenuItem.isActionViewExpanded()) {
            MenuItemCompat.collapseActionView(searchMenuItem);
        }

        // Binding only while unbound avoids a second binding on each resume; onStop clears the
        // flag through unbindChatService.
        if (!bound) {
            bindChatService();
        }
    }

    /**
     * Unbinds from the chat service when the activity stops.
     */
    @Override
    protected void onStop() {
        unbindChatService();

        super.onStop();
    }

    /**
     * Loads the couple of the chat given in the intent.
     */
    private void handleIntent(Intent intent)
    {
        final String chatId = intent.getStringExtra("CHAT_ID");
        coupleId = intent.getStringExtra("COUPLE_ID");
        if (chatId != null && !chatId.equals("")) {
            // Keeps the part before "@", so "alice@host" requests the details of "alice".
            final String id = chatId.split("@")[0];
            final Uri builtUri = Uri.parse(String.format(AppConfig.COUPLE_DETAIL_URL, id));
            final Bundle args = new Bundle();
            args.putParcelable("ARGS_URI", builtUri);
            args.putParcelable("ARGS_PARAMS", new Bundle());
            args.putBoolean("ARGS_TOKENIZED", true);
            // The verb is stored, but onCreateLoader in this activity always builds a GET loader.
            args.putInt("ARGS_HTTPVERB", HttpMethod.GET.getCode());
            AppUtils.showLoadingDialog( this );
            getSupportLoaderManager().restartLoader(6, args, this);
        }
    }

    /**
     * Find a couple with a given id
     */
    final void findCoupleById() {
        // Linear search of couples by id; couples must already be loaded. With no match, coupleId
        // is cleared first so the listFound(true) call builds the plain list instead of searching
        // again.
        Couple couple = null;
        for (final Couple c : couples) {
            if (c.getId().equals(coupleId)) {
                couple = c;
                break;
            }
        }
        if (couple != null) {
            openChat(couple);
        } else {
            coupleId = "";
            listFound(true);
        }
    }

    /**
     * Open chat window
     */
    void openChat(final Couple couple) {
        Intent i = new Intent(this , CoupleChatActivity.class);
        i.putExtra("COUPLE", couple);
        startActivity(i);
        // Clearing the pending id and removing the extras stops handleIntent, which reads
        // getIntent() in onCreate, from reopening this chat when the activity is created again.
        coupleId = "";
        getIntent().removeExtra("CHAT_ID");
        getIntent().removeExtra("COUPLE_ID");
    }

    /**
     * This method creates a new loader for REST calls
     */
    @Override
    public Loader<ApiResponse> onCreateLoader(int id, Bundle args) {
        RestLoader loader = null;
        // Needs only URI and params; the verb is always GET here, and a missing ARGS_TOKENIZED
        // reads as false.
        if (args != null
            && args.containsKey("ARGS_URI")
            && args.containsKey("ARGS_PARAMS")) {
            final Uri uri = args.getParcelable("ARGS_URI");
            final Bundle params = args.getParcelable("ARGS_PARAMS");
            boolean tokenized = args.getBoolean("ARGS_TOKENIZED");
            loader = new RestLoader(this, HttpMethod.GET, uri, params, tokenized);
        }
        return loader;
    }

    /**
     * This method gets called when a loader has results
     */
    public void onLoadResult(Loader<ApiResponse> loader, ApiResponse result) {
        final int statusCode = result.getStatusCode();
        final String content = result.getBody();

        LoaderManager manager = getSupportLoaderManager();
        manager.destroyLoader(loader.getId());
        try {
            // A 200 with an empty body falls to the error branch, where the empty content yields
            // no error list and the exception path posts -1.
            if (statusCode == 200 && !content.equals("")) {
                final Gson gson = new Gson();
                switch (loader.getId()) {
                    case 6:
                        selectedCouple = gson.fromJson(content, Couple.class);
                        break;
                    case 10:
                        couples = gson.fromJson(content, new CoupleListTypeToken(this).getType());
                        break;
                    default:
                        break;
                }
                // The parsed field is set before the message is posted, so the handler can read
                // selectedCouple or couples for ids 6 and 10.
                handler.sendEmptyMessage(loader.getId());
            } else {
                final Gson gson = new Gson();
                final List<com.android.iman.api.model.Error> errors = gson.fromJson(content, new CoupleListErrorTypeToken(this).getType());
                error = errors.get(0);
                // The first error's code becomes the message id, so "401" posts message 401.
                int code = Integer.parseInt(errors.get(0).getCode());
                handler.sendEmptyMessage(code);
            }
        } catch (Exception e) {
            handler.sendEmptyMessage(-1);
        }
    }

    @Override
    public void onLoaderReset(Loader loader) {

    }

    /**
     * Method for swapping layout into a fragment.
     */
    void listFound(final boolean bypass) {
        try {
            final FragmentManager fragmentManager = getSupportFragmentManager();
            listFragment = new CoupleListFragment();
            // With bypass and no pending couple, the fragment receives the couples as its COUPLES
            // argument. With bypass and a pending couple, findCoupleById runs first and either
            // opens that chat or clears the id and rebuilds the list. With bypass false, the
            // fragment gets no arguments.
            if (bypass && (coupleId == null || coupleId.isEmpty())) {
                final Bundle args = new Bundle();
                args.putSerializable("COUPLES", (Serializable) couples);
                listFragment.setArguments(args);
            } else if (bypass) {
                findCoupleById();
            }
            fragmentManager.beginTransaction()
                .replace(R.id.fragment_container, listFragment)
                .commit();
        } catch (Exception e) {
        }
    }

    /**
     * Method for adding placeholder fragment.
     */
    final void showPlaceholder()
    {
        // Puts an ErrorFragment in the container in place of the list.
        final ErrorFragment fragment = new ErrorFragment();
        final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.fragment_container, fragment);
        transaction.commit();
    }

    /**
     * Method for triggering a service connection with ChatService
     */
    public void bindChatService() {
        final Intent intent = new Intent(this, ChatService.class);
        // Starting the service before binding keeps it running after this activity unbinds.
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
     * Returns the name of this screen
     */
    @Override
    protected String getScreenName() {
        return getString( R.string.screen_couple_list );
    }

    /**
     * Updates the online status of the couple into the UI
     */
    @Override
    public void onPresenceChanged(String idUser, FriendChatState state, String requestId) {
        // Presence changes that arrive before a list fragment exists are dropped.
        if (listFragment != null) {
            listFragment.updateChatState(idUser, state, requestId);
        }
    }

    /**
     * This method gets called when a couple's chat list was updated.
     */
    @Override
    public void onUpdate() {
        // Rebuilds the list with the service's friend states attached, which also opens a
        // still-pending couple's chat through listFound.
        couples = chatService.attachFriendStates(couples);
        listFound(true);
    }

    /**
     * Filter couples
     */
    @Override
    public boolean onQueryTextChange(String newText) {
        // Reports the query as handled when there is no list to filter; otherwise the fragment's
        // filter result is returned.
        return listFragment == null || listFragment.filterCouples(newText);
    }

    /**
     * Notifies the list fragment when the search is submitted
     */
    @Override
    public boolean onQueryTextSubmit(String query) {
        if (listFragment != null) {
            listFragment.isSearchable();
        }
        // Returning false lets the SearchView carry out its default submit action.
        return false;
    }
}
