/*
 * Shows the app update prompt as a titleless, non-cancelable dialog. The arguments must hold the
 * update type under VERSION and the store link under URL_STORE. The type picks the mandatory or
 * suggestion message and is read back by CancelUpdateClickListener. Accept opens the store link
 * through openStore, and cancel goes to CancelUpdateClickListener.
 */
package com.android.iman.layout;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.android.iman.api.model.AppVersion.AppUpdate;
import com.sexyono.android.son.R;

public class VersionDialogFragment extends DialogFragment {
    AppUpdate updateType;
    private String storeUrl;
    
    @Override
    public Dialog onCreateDialog ( Bundle savedInstanceState )
    {
         Dialog dialog = super.onCreateDialog( savedInstanceState );
         // requestFeature must run before the dialog gets its content, which happens later when
         // the view from onCreateView is attached.
         dialog.getWindow().requestFeature( Window.FEATURE_NO_TITLE );
         return dialog;
    }

     @Override
     public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
     {
         View view = inflater.inflate( R.layout.dialog_cancelable, container, false );
         updateType = (AppUpdate)getArguments().getSerializable("VERSION");
         storeUrl = getArguments().getString("URL_STORE");
         String message;
         if(updateType == AppUpdate.MANDATORY)
             message = getString(R.string.update_mandatory);
         else
             message = getString(R.string.update_sugestion);

         // Not cancelable, so back presses and outside taps cannot close it; the two buttons are
         // the only ways out.
         setCancelable(false);
         ((TextView)view.findViewById(R.id.title)).setText(R.string.dialog_version_title);
         ((TextView)view.findViewById(R.id.message)).setText(message);
         ((Button)view.findViewById(R.id.button_accept)).setOnClickListener(new OpenStoreClickListener(this));
         ((Button)view.findViewById(R.id.button_cancel)).setOnClickListener(new CancelUpdateClickListener(this));
       
         return view;        
     }
     
     final void openStore() {
         try {
             startActivity(new Intent(Intent.ACTION_VIEW,
                     Uri.parse(storeUrl)));
         } catch (Exception e) {
             Log.e("VersionActivity", "error launching google play store", e);
         }
     }
     
}
