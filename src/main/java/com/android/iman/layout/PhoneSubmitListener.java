/*
 * Submits the phone number for validation. It reads the owner's country spinner and phone field
 * and puts them into params keyed by string resources. It then restarts loader 17, a tokenized
 * request to AppConfig.ACCOUNT_URL, with the owner as callbacks. ResultHandler later handles
 * message 17.
 */
package com.android.iman.layout;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.android.iman.model.Country;
import com.android.iman.dialogs.AppConfig;
import com.sexyono.android.son.R;

class PhoneSubmitListener implements View.OnClickListener{
    final RegisterPhoneFragment owner;

    PhoneSubmitListener(RegisterPhoneFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
	Bundle params = new Bundle();
	// The selected spinner item must be a Country. If the spinner has no selection,
	// getSelectedItem returns null and this line throws.
	params.putString(owner.getActivity().getString(R.string.country),((Country) owner.countryCodeSpinner.getSelectedItem()).getId());
	params.putString(owner.getActivity().getString(R.string.phone), owner.phoneNumberEdit.getText().toString());
	Bundle args = new Bundle();
	args.putParcelable("ARGS_URI", Uri.parse(AppConfig.ACCOUNT_URL));
	args.putParcelable("ARGS_PARAMS", params);
	args.putBoolean("ARGS_TOKENIZED", true);
	// loader 17: phone validation
	owner.getActivity().getSupportLoaderManager().restartLoader(17, args, owner);
    }
}
