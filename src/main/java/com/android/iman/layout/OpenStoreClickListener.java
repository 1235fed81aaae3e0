/*
 * Forwards a click, from the update dialog's accept button, to VersionDialogFragment.openStore.
 */
package com.android.iman.layout;

import android.view.View;

class OpenStoreClickListener implements View.OnClickListener{
    final VersionDialogFragment fragment;
    
    OpenStoreClickListener(VersionDialogFragment pFragment){
        fragment = pFragment;
    }
    
    @Override
    public void onClick(View v) {
        fragment.openStore();
    }
}
