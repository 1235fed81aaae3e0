/*
 * Builds one tutorial page: the position argument picks one of three image and text pairs, and
 * TutorialPagerAdapter supplies positions 0 to 2.
 */
package com.android.iman.layout;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sexyono.android.son.R;

public class TutorialItemFragment extends Fragment {
    private static final String TAG = TutorialItemFragment.class.getName();

    public TutorialItemFragment(){     
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.layout_tutorial_item, container, false);
        int tips;
        // Starts at zero so that the default branch leaves no image, since setImageResource with 0
        // sets no drawable.
        int tutorial = 0;
        // Escolhe a imagem e o texto conforme a pagina do tutorial
        int type = ((getArguments() != null) ? getArguments().getInt("position") : 0);

        switch (type) {
            case 0:
                tutorial = R.drawable._tutorial_he;
                tips = R.string.tutorial_message_home;
                break;
            case 1:
                tutorial = R.drawable._tutorial_match;
                tips = R.string.tutorial_message_connect;
                break;
            case 2:
                tutorial = R.drawable._tutorial_chat;
                tips = R.string.tutorial_message_chat;
                break;
            default:
                // Positions outside 0 to 2 reach the views below with resource id 0 for both the
                // image and the text.
                tips = 0;
                break;
        }

        ((ImageView) rootView.findViewById(R.id.image)).setImageResource(tutorial);
        ((TextView) rootView.findViewById(R.id.message_ads)).setText(tips);
        return rootView;
    }
}
