/*
 * Binds couples to list rows and opens a couple's chat when its row is tapped. Each row shows the
 * first photo, the name, an age subtitle, an unread badge and a session-state icon. couples is the
 * list shown, and filteredCouples is a separate list holding every couple given at construction.
 * CoupleFilter searches filteredCouples and puts its result in couples. getFilter returns a new
 * filter on each call.
 */
package com.android.iman.layout.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import com.android.iman.api.model.Couple;
import com.androidquery.AQuery;
import com.sexyono.android.son.R;

import java.util.ArrayList;
import java.util.List;

public class CoupleAdapter extends BaseAdapter implements Filterable {

  private static final String TAG = CoupleAdapter.class.getName();
  Context context;
  List<Couple> couples;
  /**
   * Every couple given at construction, kept apart from couples so that a search always starts
   * from the full set.
   */
  List<Couple> filteredCouples;

  public CoupleAdapter(Context context, List<Couple> couples) {
    this.context = context;
    this.couples = couples;
    this.filteredCouples = new ArrayList<Couple>();
    this.filteredCouples.addAll(couples);
  }

  @Override
  public View getView(int i, View view, ViewGroup viewGroup) {
    LayoutInflater vi =
        (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    // A new row is inflated on every call, so the view passed in is never reused.
    view = vi.inflate(R.layout.layout_couples_item, viewGroup, false);
    if (this.couples != null && this.couples.size() > i) {
      Couple couple = this.couples.get(i);
      if (couple != null) {
        AQuery aq = new AQuery(view);
        // Only the first photo is loaded; without photos the thumbnail keeps its layout default.
        if (couple.getAccount().getPhotos() != null && couple.getAccount().getPhotos().size() > 0) {
          aq.id(R.id.thumb).image(
              couple.getAccount().getPhotos().get(0).getUri(), false, true);
        }
        aq.id(R.id.title).text(couple.getAccount().getName());
        int messages = 0;
        if (couple.getFriendChatState() != null) {
          messages = couple.getFriendChatState().getUnreadMessages();
        }
        // The badge shows the unread count and is hidden at zero or when there is no chat state.
        if (messages > 0) {
          aq.id(R.id.new_message).text(String.valueOf(messages))
              .visibility(View.VISIBLE);
        } else {
          aq.id(R.id.new_message).visibility(View.GONE);
        }
        String subtitle =
            String.format(
                context.getString(R.string.couple_item_subtitle),
                couple.getAccount().getAge());
        aq.id(R.id.subtitle).text(subtitle);
        // A non-empty session list picks one state icon and an empty one the other; without a
        // state or sessions, the layout's own image stays.
        if (couple.getFriendChatState() != null
            && couple.getFriendChatState().getSessions() != null) {
          int imageState =
              (couple.getFriendChatState().getSessions().size() > 0 ? R.drawable.ic_buletac
                  : R.drawable.ic_buletin);
          aq.id(R.id.state).image(imageState);
        }
        view.setOnClickListener(new CoupleClickListener(this, couple));
      }
    }
    return view;
  }

  @Override
  public boolean isEnabled(int position) {
    return true;
  }

  @Override
  public int getCount() {
    // Counts the shown list, which after a search is the filtered one.
    return this.couples.size();
  }

  @Override
  public Object getItem(int position) {
    return this.couples.get(position);
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  @Override
  public Filter getFilter() {
    return new CoupleFilter(this);
  }
}
