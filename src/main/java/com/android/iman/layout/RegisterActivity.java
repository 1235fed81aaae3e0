/*
 * Registration wizard that swaps three fragments in one container: details, phone and avatar. The
 * starting step comes from intent extras: a missing step jumps straight to phone or avatar, a USER
 * account opens details, and no extras starts at details. The fragments report back through the
 * listener methods, so details completion leads to phone, loading leads to avatar, and avatar
 * registration starts the home screen as a new task.
 */
package com.android.iman.layout;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.IntentCompat;
import android.view.ViewGroup;

import com.android.iman.api.model.Account;
import com.android.iman.dialogs.AppConfig;
import com.sexyono.android.son.R;

public class RegisterActivity extends FragmentActivity implements

        OnImageProcessingListener,
        OnRegisterAvatarListener,
        OnRegisterDetailListener,
        LoadListener {

    private static final String TAG = RegisterActivity.class.getName();

    private String imageUrl;

    // 0: details, 1: phone, 2: image
    private Fragment[] fragments = new Fragment[3];

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_container);

        // get the fragments
        fragments[0] = new RegisterDetailFragment();
        fragments[1] = new RegisterPhoneFragment();
        fragments[2] = new AvatarRegisterFragment();

        // show registration details or register missing step
        Bundle intentExtras = getIntent().getExtras();

        // Extras with an unknown MISSING_STEP, or with neither a step nor USER, leave the
        // container empty.
        if (intentExtras != null) {

            String missingStep = intentExtras.getString("MISSING_STEP");
            imageUrl = intentExtras.getString("IMAGE_URL");
            Account userDetails = (Account) intentExtras.getSerializable("USER");

            if (missingStep != null) {
                if (missingStep.equals("MISSING_PHONE")) {
                    // The whole extras bundle becomes the fragment's arguments, so it sees
                    // IMAGE_URL and USER too.
                    fragments[1].setArguments(intentExtras);
                    showStep(1, false);
                } else if (missingStep.equals("MISSING_IMAGE")) {
                    fragments[2].setArguments(intentExtras);
                    showStep(2, false);
                }
            } else if (userDetails != null) {
                fragments[0].setArguments(intentExtras);
                showStep(0, false);
            }
        } else {
            // Without extras the details step starts blank, with no arguments.
            showStep(0, false);
        }

    }

    @Override
    public void onRegistrationComplete() {
        // Added to the back stack, so back returns to the details step.
        showStep(1, true);
        AppConfig.pendingAccount = null;
    }

    @Override
    public void onLoaded() {

        // add arguments with fragment
        Bundle args = new Bundle();
        // An empty or null URL is left out, so the avatar fragment gets an empty bundle.
        if (imageUrl != null && !imageUrl.equals(""))
            args.putString("IMAGE_URL", imageUrl);

        // A new instance is made because arguments can't be set on a fragment already added;
        // onCropped then reaches this new one.
        fragments[2] = new AvatarRegisterFragment();
        fragments[2].setArguments(args);

        // show the new fragment
        showStep(2, true);

    }

    @Override
    public void onAvatarRegistered() {

        // start home activity
        Intent intent = new Intent(this, HomeActivity.class);
        // Clears the task and starts home as its root, so back cannot return to registration.
        startActivity(IntentCompat.makeRestartActivityTask(intent.getComponent()));

    }

    private void showStep(int step, boolean addToTransaction) {

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        ViewGroup fragmentContainerView = (ViewGroup) findViewById(R.id.fragment_container);

        // Views left in the container are removed before the replace, so only the new step shows.
        fragmentContainerView.removeAllViews();
        fragmentTransaction.replace(fragmentContainerView.getId(), fragments[step]);

        // Only steps reached by user progress are stacked; first steps are not, so back from them
        // leaves the activity.
        if (addToTransaction)
            fragmentTransaction.addToBackStack(null);

        fragmentTransaction.commit();

    }

    @Override
    public void onCropped(Bitmap croppedImage) {
        ((AvatarRegisterFragment) fragments[2]).saveAvatar(croppedImage);
    }
}
