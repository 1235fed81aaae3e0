/*
 * Binds each match to a freshly inflated card. The card shows the first photo, the name and age,
 * last-seen text, a photo counter and a distance. The distance is only formatted when the
 * account's coordinates are flagged as real. A value under 1 uses the zero-distance string, and a
 * larger value is passed to the other format string. Empty counters or distances hide their views.
 */
package com.android.iman.layout.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.android.iman.api.model.Account;
import com.android.iman.api.model.Match;
import com.android.iman.dialogs.AppUtils;
import com.androidquery.AQuery;
import com.sexyono.android.son.R;

import java.util.List;

public class MatchAdapter extends BaseAdapter {
  private Context context;
  private List<Match> matches;

  public MatchAdapter(Context context, List<Match> matches) {
    this.context = context;
    this.matches = matches;
  }

  @Override
  public int getCount() {
    return this.matches.size();
  }

  @Override
  public Object getItem(int index) {
    return this.matches.get(index);
  }

  @Override
  public long getItemId(int index) {
    return index;
  }

  @Override
  public View getView(int i, View view, ViewGroup viewGroup) {

    LayoutInflater vi =
        (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    view = vi.inflate(R.layout.layout_match_card, viewGroup, false);
    if (this.matches != null && this.matches.size() > i) {
      Match match = this.matches.get(i);
      if (match != null) {
        AQuery aq = new AQuery(view);
        Account account = match.getAccount();
        int photos = 0;
        // With no photos, the count stays 0 and the uri stays empty; the default image is passed
        // as the fallback for the load below.
        String photo_uri = "";
        if (account.getPhotos() != null && account.getPhotos().size() > 0) {
          photos = account.getPhotos().size();
          photo_uri = account.getPhotos().get(0).getUri();
        }
        String distance = "";
        if (account.getRealCoordinates()) {
          // Example: 0.4 shows the zero-distance string, and 3.2 is passed to the other format
          // string as the value.
          double realDistance = match.getDistance();
          distance =
              (realDistance < 1 ? context.getString(R.string.distance_format_zero)
                  : String.format(context
                      .getString(R.string.distance_format_other),
                      realDistance));
        }
        aq.id(R.id.image).image(photo_uri, false, true, 0,
            R.drawable.image_default, null, -1);
        aq.id(R.id.name).text(
            context.getString(R.string.name_format, account.getName()));
        aq.id(R.id.age).text(
            context.getString(R.string.age_format, account.getAge()));
        aq.id(R.id.last_time).text(
            AppUtils.formatLastSeen(account.getLastConnection()));

        // The camera counter shows the number of photos; without photos its box is hidden.
        if (photos > 0) {
          aq.id(R.id.camara_ic).text(String.valueOf(photos))
              .visibility(View.VISIBLE);
        } else {
          // Hides the whole camera box, not just its counter.
          aq.id(R.id.camara_box)
              .visibility(View.GONE);
        }

        // When the coordinates are not flagged as real, nothing was formatted and the label is
        // hidden.
        if (!distance.isEmpty()) {
          aq.id(R.id.distance).text(String.valueOf(distance))
              .visibility(View.VISIBLE);
        } else {
          aq.id(R.id.distance).visibility(
              View.GONE);
        }

      }
    }
    return view;
  }

}
