/*
 * On cancel, a mandatory update finishes the host activity; otherwise the host, which must be a
 * SplashActivity for the cast, resumes the session or tutorial.
 */
package com.android.iman.layout;

import android.view.View;

import com.android.iman.api.model.AppVersion.AppUpdate;

class CancelUpdateClickListener implements View.OnClickListener{
    final VersionDialogFragment fragment;
    
    CancelUpdateClickListener(VersionDialogFragment pFragment){
        fragment = pFragment;
    }
    
    @Override
    public void onClick(View v) {
        if(fragment.updateType == AppUpdate.MANDATORY){
            fragment.getActivity().finish();
        }else{
            ((SplashActivity) fragment.getActivity()).resumeSessionOrTutorial();
        }       
    }
}
