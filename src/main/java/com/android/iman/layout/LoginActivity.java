package com.android.iman.layout;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.sexyono.android.son.R;

/**
 * Hosts the login form; the launch extras (LOGIN_SESION, LOGIN_DATA, FACEBOOK_ID) become the
 * fragment's arguments.
 */
public class LoginActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_container);

        LoginFragment loginFragment = new LoginFragment();
        // All launch extras pass through as they are; with none, getExtras returns null and so do
        // the fragment's arguments.
        loginFragment.setArguments(getIntent().getExtras());
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, loginFragment).commit();
    }
}
