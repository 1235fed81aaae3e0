/*
 * Base activity for screens that share a toolbar and a left navigation drawer, with a
 * share-the-app dialog. Subclasses call initNavigationDrawer after setContentView and before
 * onPostCreate, because later callbacks use drawerToggle and drawerList. A drawer tap goes through
 * NavigationItemListener to navigateToPosition, which starts the chosen screen or opens the share
 * dialog. AppConfig.currentNavPosition holds the last screen chosen, so the next screen can decide
 * whether to finish the current one.
 */
package com.android.iman.layout;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.Window;
import android.widget.ListView;

import com.android.iman.dialogs.AppConfig;
import com.android.iman.dialogs.AppUtils;
import com.android.iman.layout.adapter.DrawerAdapter;
import com.android.iman.layout.adapter.ShareAdapter;
import com.sexyono.android.son.R;

import java.util.ArrayList;
import java.util.List;

import org.lucasr.twowayview.ItemClickSupport;
import org.lucasr.twowayview.TwoWayView;
import org.lucasr.twowayview.widget.SpacingItemDecoration;

public abstract class NavigationDrawerActivity extends AnalyticsActivity {

    private static final String TAG = NavigationDrawerActivity.class.getName();
    protected DrawerLayout drawerLayout;
    protected ListView drawerList;
    protected ActionBarDrawerToggle drawerToggle;
    public Toolbar toolbar;

    private DrawerAdapter drawerAdapter;

    /**
     * Expects a layout with toolbar, drawer_layout and left_drawer ids; the drawer list is filled
     * from the drawer_items strings and drawer_icons, which DrawerAdapter receives together.
     */
    protected void initNavigationDrawer() {

        toolbar = (Toolbar) findViewById(R.id.toolbar);

        if(toolbar != null)
            setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setCustomView(R.layout.actionbar_main);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerList = (ListView) findViewById(R.id.left_drawer);

        // Passing the toolbar makes the toggle drive the hamburger icon on it, and registering it
        // as the drawer listener keeps the icon in step with drawer slides.
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout,
                toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawerToggle.setDrawerIndicatorEnabled(true);

        drawerLayout.setDrawerListener(drawerToggle);

        String[] drawerItems = getResources().getStringArray(R.array.drawer_items);
        TypedArray drawerIcons = getResources().obtainTypedArray(R.array.drawer_icons);
        drawerAdapter = new DrawerAdapter(this, drawerItems, drawerIcons);

        drawerList.setAdapter(drawerAdapter);
        drawerList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        // Listener gets this activity so taps come back into navigateToPosition.
        drawerList.setOnItemClickListener(new NavigationItemListener(this));

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Short-circuit order: the toggle first claims the home button while its indicator is on;
        // only an unclaimed item reaches the superclass.
        return (drawerToggle.isDrawerIndicatorEnabled() && drawerToggle.onOptionsItemSelected(item)) ||
                super.onOptionsItemSelected(item);
    }

    /**
     * Positions follow the drawer_items order: 0 profile, 1 home, 2 couples, 3 rank, 4 settings, 5
     * share.
     */
    protected void navigateToPosition(int position) {
        Intent intent = new Intent();

        switch (position) {
            case 0:
                intent = new Intent(this, AccountProfileActivity.class);
                break;
            case 1:
                intent = new Intent(this, HomeActivity.class);
                break;
            case 2:
                intent = new Intent(this, CoupleListActivity.class);
                break;
            case 3:
                intent = new Intent(this, RankActivity.class);
                break;
            case 4:
                intent = new Intent(this, SettingsActivity.class);
                break;
            case 5:
                shareApp();
                // Share opens a dialog instead of a screen, so nothing is started or finished.
                intent = null;
                break;
            default:
                break;
        }

        if (intent != null) {

            // CLEAR_TOP brings back an existing instance of the target and removes what sits above
            // it, rather than stacking a second copy.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            startActivity(intent);

            // keep the home screen and the current screen in the back stack
            if (AppConfig.currentNavPosition != 1 && AppConfig.currentNavPosition != position)
                finish();
        }
        // Example: on rank (3), tapping settings (4) starts settings and finishes rank; from home
        // (1) home stays below settings.
        drawerList.setItemChecked(position, true);

        // Share does not change screens, so the saved position stays on the real current screen.
        if(position!=5)
            AppConfig.currentNavPosition = position;

        drawerLayout.closeDrawer(drawerList);

    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Called after restore so the icon shows the drawer's actual open or closed state.
        drawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        drawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onSupportNavigateUp() {

        // Up pops a fragment from this activity's back stack instead of leaving the screen.
        getSupportFragmentManager().popBackStack();

        return true;
    }

    public void shareApp(){
        AppUtils.sendAnalyticsEvent(getString(R.string.screen_invite),this);
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");

        // Every activity that accepts a plain-text ACTION_SEND is listed; an empty list still
        // opens the dialog with no choices.
        List<ResolveInfo> resInfo = getPackageManager().queryIntentActivities(shareIntent, 0);
        showShareDialog(resInfo);

    }

    private void showShareDialog(List<ResolveInfo> resInfo) {


        // One explicit intent per resolved app, in the same order as resInfo, which the adapter
        // also receives; each carries the invite title and the message plus store link.
        List<Intent> targetedShareIntents = new ArrayList<>();

        final String googlePlayUrl = getString(R.string.url_googleplay);
        final String invite = getString(R.string.invite_message) + " " + googlePlayUrl;

        for (ResolveInfo info : resInfo) {

            Intent targetedShare = new Intent();
            targetedShare.setComponent(new ComponentName(info.activityInfo.packageName, info.activityInfo.name));
            targetedShare.setAction(Intent.ACTION_SEND);
            targetedShare.setType("text/plain");
            targetedShare.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.invite_title));
            targetedShare.putExtra(Intent.EXTRA_TEXT, invite);
            targetedShareIntents.add(targetedShare);

        }

        // untitled dialog with a transparent background
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_share);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        TwoWayView mRecyclerView = (TwoWayView) dialog.findViewById(R.id.share_collection);

        mRecyclerView.setHasFixedSize(true);
        ShareAdapter shareAdapter = new ShareAdapter(this, resInfo);
        mRecyclerView.setAdapter(shareAdapter);
        mRecyclerView.addItemDecoration(new SpacingItemDecoration(2, 2));

        // The click listener gets the targeted intents and the dialog.
        ItemClickSupport.addTo(mRecyclerView).setOnItemClickListener(
                new NavigationItemClickListener(this, targetedShareIntents, dialog)
        );

        dialog.show();

    }
}
