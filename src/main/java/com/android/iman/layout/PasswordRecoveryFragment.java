package com.android.iman.layout;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.sexyono.android.son.R;

/**
 * Un {@link android.support.v4.app.Fragment} subclass.
 * Activities que contengan este fragmento deberán implementar
 * {@link com.android.iman.layout.OnRecoveryPasswordListener}
 */
public class PasswordRecoveryFragment extends Fragment {
    /**
     * Static, so the activity attached most recently receives the submitted password; cleared
     * when that activity goes away.
     */
    static OnRecoveryPasswordListener listener;
    private static final String TAG = PasswordRecoveryFragment.class.getName();

    EditText passwordField;
    private EditText confirmField;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            listener = (OnRecoveryPasswordListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnRecoveryPasswordListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared only when the host goes away; on a live host a replacing instance has set it.
        if (getActivity().isFinishing() || getActivity().isChangingConfigurations()) {
            listener = null;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_password, container, false);

        passwordField = (EditText) rootView.findViewById(R.id.pass_edit);
        confirmField = (EditText) rootView.findViewById(R.id.pass_copy_edit);

        Button button = (Button) rootView.findViewById(R.id.login_btn);
        button.setOnClickListener(new PasswordSubmitClickListener(this));

        return rootView;
    }

    /**
     * A password needs at least 6 characters and must equal the confirmation; either error is
     * shown on the first field.
     */
    final boolean validateInput() {
        // Valida el input del usuario
        if (passwordField.getText().toString().length() < 6) {
            passwordField.setError(getActivity().getString(R.string.invalid_name));
            passwordField.requestFocus();
        } else if (!passwordField.getText().toString().equals(confirmField.getText().toString())) {
            passwordField.setError(getActivity().getString(R.string.invalid_name));
            passwordField.requestFocus();
        } else return true;
        return false;
    }
}
