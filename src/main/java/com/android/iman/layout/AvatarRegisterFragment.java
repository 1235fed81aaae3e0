/*
 * Lets the user pick an avatar and uploads it to the server. A photo chosen through
 * openRegisterScreen comes back through saveAvatar as a saved file; otherwise a URL passed in the
 * arguments is used. uploadAvatar uses loader id 0 for a file and 1 for a URL, and onCreateLoader
 * maps that id to a file POST or a plain POST. handleUploadResult parses the reply and posts
 * either the loader id or the server error code to AvatarFragmentHandler. That handler then
 * notifies the host through the static listener or shows a dialog built from the error field
 * stored here.
 */
package com.android.iman.layout;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.android.iman.api.ApiResponse;
import com.android.iman.api.HttpMethod;
import com.android.iman.api.RestLoader;
import com.android.iman.api.model.Error;
import com.android.iman.api.model.Photo;
import com.android.iman.dialogs.AppConfig;
import com.android.iman.dialogs.AppUtils;
import com.androidquery.AQuery;
import com.google.gson.Gson;
import com.sexyono.android.son.R;

import java.io.File;
import java.util.List;

public class AvatarRegisterFragment extends Fragment implements LoaderManager.LoaderCallbacks<ApiResponse> {
    
    private static final String TAG = AvatarRegisterFragment.class.getName();
    /**
     * Set by saveAvatar; when it is non-null it takes precedence over avatarUrl in uploadAvatar.
     */
    private File avatarFile;
    /**
     * Filled from the IMAGE_URL argument in onCreateView and used as the upload source when no
     * file has been saved.
     */
    private String avatarUrl;
    ImageView avatarImage;
    /**
     * Static, so it points at the most recently attached activity; cleared when that activity
     * goes away.
     */
    static OnRegisterAvatarListener listener;
	/**
	 * Last server error; handleUploadResult writes it before posting the handler message that
	 * reads it.
	 */
	Error error;
	/**
	 * Receives loader ids or error codes from handleUploadResult and keeps a reference back to
	 * this fragment.
	 */
	private Handler handler = new AvatarFragmentHandler(this);

    @Override
	public void onLoadFinished(Loader<ApiResponse> loader, ApiResponse result) {
		handleUploadResult(loader, result);
    }
    
    @Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// Casting here fails fast in onAttach, so a host without the callback is caught before
			// any upload completes.
			listener = (OnRegisterAvatarListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement OnRegisterAvatarListener");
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
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_register_avatar, container, false);
        AQuery aq = new AQuery(view);
        RelativeLayout imageLayout = (RelativeLayout) view.findViewById(R.id.image_layout);
        imageLayout.setOnClickListener(new AvatarImageClickListener(this));
        Button loadPhotoBtn = (Button) view.findViewById(R.id.load_photo_btn);
        loadPhotoBtn.setOnClickListener(new LoadPhotoClickListener(this));
        // Kept so that saveAvatar can show the picked bitmap; saveAvatar therefore needs the view
        // to have been created first.
        avatarImage = (ImageView) view.findViewById(R.id.profile_image);
        
        Bundle args = getArguments();
        if (args != null) {
	        avatarUrl = args.getString("IMAGE_URL");
	        // AQuery loads the URL into profile_image with memory and file caching both turned
	        // off.
	        aq.id(R.id.profile_image).image(avatarUrl, false, false);
        }
        return view;
    }
    
    @Override
	public void onResume() {
    	super.onResume();
    	AppUtils.sendAnalyticsEvent(getString(R.string.screen_register_avatar), getActivity());
	}
    
    public void openRegisterScreen() {
    	ImageProcessingFragment imageProcessingFragment = new ImageProcessingFragment();
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(android.R.id.content, imageProcessingFragment);
        // Pops any existing back-stack entry named after ImageProcessingFragment, inclusive,
        // before the new transaction adds an entry under that same name.
        getActivity().getSupportFragmentManager().popBackStack(ImageProcessingFragment.class.getName(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
        transaction.addToBackStack(ImageProcessingFragment.class.getName());
        transaction.commit();
        imageProcessingFragment.showPhotoDialog(getActivity());
    }
    
    /**
     * A saved file wins over a URL: when both are present, loader 0 uploads the file and the URL
     * is ignored. When neither is present, only a warning dialog is shown.
     */
    public void uploadAvatar(View view){
        Bundle bundle = new Bundle();
    	// An empty path string counts as no file.
    	if (avatarFile != null && !avatarFile.toString().equals("")) {
    		bundle.putSerializable("file", avatarFile);
            Bundle args = new Bundle();
            args.putParcelable("ARGS_URI", Uri.parse(AppConfig.PHOTO_URL));
            args.putParcelable("ARGS_PARAMS", bundle);
            args.putBoolean("ARGS_TOKENIZED", true);
            // restartLoader drops any earlier loader with id 0 and its result, so each tap starts
            // a fresh upload.
            getActivity().getSupportLoaderManager().restartLoader(0, args, this);
        } else if (avatarUrl != null && !avatarUrl.equals("")) {
        	// The URL is sent under the key held in the url string resource rather than under a
        	// literal key.
        	bundle.putSerializable(getActivity().getString(R.string.url), avatarUrl);
        	Bundle args = new Bundle();
            args.putParcelable("ARGS_URI", Uri.parse(AppConfig.EXTERNAL_PHOTO_URL));
            args.putParcelable("ARGS_PARAMS", bundle);
            args.putBoolean("ARGS_TOKENIZED", true);
            getActivity().getSupportLoaderManager().restartLoader(1, args, this);
        } else {
            AppUtils.showErrorDialog(getActivity(), getActivity().getString(R.string.warning_choose_image));
        }
    }

	@Override
	public Loader<ApiResponse> onCreateLoader(int id, Bundle args) {
		// Stays null when the arguments lack a URI or params, and in that case the loading dialog
		// is not shown.
		Loader<ApiResponse> loader = null;
		if(args != null && args.containsKey("ARGS_URI") && args.containsKey("ARGS_PARAMS")) {
        	Uri uri = args.getParcelable("ARGS_URI");
			Bundle params = args.getParcelable("ARGS_PARAMS");
			boolean tokenized = args.getBoolean("ARGS_TOKENIZED");
			// Shown before the request starts; handleUploadResult hides it when the response
			// arrives.
			AppUtils.showLoadingDialog((Context)getActivity());
        	switch (id) {
        		case 0:
        			// Id 0 comes from uploadAvatar's file branch, so the params bundle holds the
        			// File under the key file.
        			loader = new RestLoader(getActivity(), HttpMethod.POST_FILE, uri, params, tokenized);
        			break;
        		case 1:
        			// Id 1 is the URL branch, sent as an ordinary POST.
        			loader = new RestLoader(getActivity(), HttpMethod.POST, uri, params, tokenized);
        			break;
        		default:
        			break;
			}
		}
		return loader; 
	}

	public void handleUploadResult(Loader<ApiResponse> loader, ApiResponse result) {
		int responseCode = result.getStatusCode();
		String resultString = result.getBody();
		AppUtils.hideLoadingDialog();
		// Destroying the loader once its result is handled keeps LoaderManager from delivering the
		// same result again.
		getActivity().getSupportLoaderManager().destroyLoader(loader.getId());
		try {
			Gson gson = new Gson();
			// A 200 with an empty body falls through to the error branch. Gson then yields null
			// for the empty string, get throws, and the catch shows the connection error dialog.
			if ( responseCode==200 && !resultString.equals("")) {
				Photo photo = gson.fromJson( resultString, Photo.class);
				if(AppConfig.account != null && AppConfig.account.getPhotos() != null) {
					// The new photo goes first in the cached account's photo list, but only when
					// an account with a photo list is loaded.
					AppConfig.account.getPhotos().add(0, photo);
				}
				
				// Posts the loader id, 0 or 1, which AvatarFragmentHandler treats as success.
				handler.sendEmptyMessage(loader.getId());
			} else {
				List<Error> errors = gson.fromJson(resultString, 
						new AvatarErrorListToken(this).getType());
				// Only the first error is kept. Its code, parsed as an integer, becomes the
				// handler message; for example, code 11015 leads to the invalid session dialog.
				error = errors.get(0);
				handler.sendEmptyMessage(Integer.parseInt(errors.get(0).getCode()));
			}
			
		} catch (Exception ex) {
			// Any parse failure, empty error list or non-numeric code lands here and shows the
			// generic connection error.
			AppUtils.showErrorDialog(getActivity(), getString(R.string.error_conection));
		}
		return;
	}

	@Override
	public void onLoaderReset(Loader<ApiResponse> loader) {
		
	}
    
    /**
     * Saves the bitmap through AppUtils.saveBitmap in the folder named by folder_name and shows
     * it; the returned file becomes the upload source for uploadAvatar.
     */
    public void saveAvatar(Bitmap photo) {
        avatarFile = AppUtils.saveBitmap(photo, getString(R.string.folder_name));
        avatarImage.setImageBitmap(photo);
    }
}
