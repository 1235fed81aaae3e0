/*
 * Handles the phone-number step of registration. onCreateView fills a country spinner from the
 * bundled countries JSON, puts a hint entry first, preselects the SIM's country and wires the next
 * button to PhoneSubmitListener. Requests made through this fragment's loader callbacks always use
 * PUT. handleLoadResult turns each result into a message for ResultHandler: either the first
 * server error code, with error set beforehand, or 17 on success.
 */
package com.android.iman.layout;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.iman.api.ApiResponse;
import com.android.iman.api.HttpMethod;
import com.android.iman.api.RestLoader;
import com.android.iman.dialogs.AppUtils;
import com.android.iman.model.Country;
import com.sexyono.android.son.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;

public class RegisterPhoneFragment extends Fragment implements
        LoaderManager.LoaderCallbacks<ApiResponse> {
    private static final String TAG = RegisterPhoneFragment.class.getName();
    Spinner countryCodeSpinner;
    com.android.iman.api.model.Error error;
    /**
     * Static and set by onAttach to the host activity, which must implement LoadListener.
     */
    static LoadListener listener;
    TextView phoneNumberEdit;
    final View.OnClickListener nextStepClickListener = new PhoneSubmitListener(this);

    /**
     * Created with no Looper argument, so its messages run on the looper of the thread that
     * constructs the fragment.
     */
    private Handler handler = new ResultHandler(this);

    @Override
    public void onLoadFinished(Loader<ApiResponse> loader, ApiResponse data) {
        handleLoadResult(loader, data);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            listener = (LoadListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnRegisterPhoneListener");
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View v = inflater.inflate(
                R.layout.fragment_register_phone, container, false);
        countryCodeSpinner = (Spinner) v.findViewById(R.id.country_code);
        phoneNumberEdit = (TextView) v.findViewById(R.id.phone_number);
        // The raw resource is read line by line and joined without separators, which JSON
        // tolerates between tokens. A read error is printed and whatever was read so far is
        // parsed. The reader is closed in finally whatever happens.
        InputStream countriesStream = getResources().openRawResource(R.raw.countries);
        BufferedReader reader = new BufferedReader(new InputStreamReader(countriesStream));
        StringBuilder builder = new StringBuilder();
        String line="";
        try {
            while ( (line=reader.readLine())!=null ) {
                builder.append(line);
            }

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                reader.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        com.google.gson.Gson gson = new com.google.gson.Gson();
        // For a List type Gson builds an ArrayList, so inserting the hint at index 0 below works.
        List<Country> countryList=gson.fromJson(builder.toString(),new CountryListToken(this).getType());
        int countryIndex;
        // The hint shifts every country up by one, so position 0 is the prompt and the index from
        // findSimCountryIndex is taken against this longer list.
        countryList.add(0, new Country("", getString(R.string.country_edit_hint), "", ""));
        countryIndex =AppUtils.findSimCountryIndex(getActivity(),countryList);
        ArrayAdapter<Country> countriesAdapter = new ArrayAdapter<Country>(
                getActivity(),
                android.R.layout.simple_spinner_item,countryList);
        countriesAdapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        countryCodeSpinner.setAdapter(countriesAdapter);
        // An index at or past the end leaves the spinner on position 0, the hint.
        if (countryIndex < countryList.size())
            countryCodeSpinner.setSelection(countryIndex);
        Button nextStepButton = (Button) v.findViewById(R.id.next_step_btn);
        nextStepButton.setOnClickListener(nextStepClickListener);
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        AppUtils.sendAnalyticsEvent(getString(R.string.screen_register_phone),getActivity());
    }

    /**
     * Returns null unless the arguments hold both URI and parameters; the verb is always PUT and
     * any ARGS_HTTPVERB entry is ignored. The loading dialog shown here is hidden by
     * handleLoadResult.
     */
    @Override
    public Loader<ApiResponse> onCreateLoader(int id, Bundle args) {
        RestLoader loader = null;
        if (args != null && args.containsKey("ARGS_URI")
                && args.containsKey("ARGS_PARAMS")) {
            Uri uri = args.getParcelable("ARGS_URI");
            Bundle data = args.getParcelable("ARGS_PARAMS");
            boolean tokenized = args.getBoolean("ARGS_TOKENIZED");
            AppUtils.showLoadingDialog(getActivity());
            loader = new RestLoader(getActivity(), HttpMethod.PUT, uri, data, tokenized);
        }
        return loader;
    }

    /**
     * Hides the loading dialog and destroys the loader before reading the response. A non-200
     * status or an empty body is parsed as a JSON error list through PhoneErrorListTypeToken; the
     * first error is kept in error and its code, as an int, goes to ResultHandler. A successful
     * result is passed on only for loader 17; other ids send nothing. Exceptions, such as an empty
     * list, a non-numeric code or a null body, show the connection-error dialog.
     */
    public void handleLoadResult(Loader<ApiResponse> loader, ApiResponse result) {
        int statusCode = result.getStatusCode();
        String data = result.getBody();
        AppUtils.hideLoadingDialog();
        getActivity().getSupportLoaderManager().destroyLoader(loader.getId());
        try {
            if (statusCode != 200 || data.equals("")) {
                List<com.android.iman.api.model.Error> list = new com.google.gson.Gson().fromJson(data,
                        new PhoneErrorListTypeToken(this).getType());
                error = list.get(0);
                handler.sendEmptyMessage(Integer.parseInt(list
                        .get(0).getCode()));
            } else {
                switch (loader.getId()) {
                    case 17: {
                        handler.sendEmptyMessage(loader.getId());
                        break;
                    }

                }

            }

        } catch (Exception e) {
            AppUtils.showErrorDialog(getActivity(),
                    getString(R.string.error_conection));
        }
    }

    @Override
    public void onLoaderReset(Loader<ApiResponse> loader) {
    }

}
