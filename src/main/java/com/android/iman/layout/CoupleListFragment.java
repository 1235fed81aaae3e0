/*
 * Shows the couples passed under "COUPLES" in the arguments as a list. The order is couples with a
 * chat session first, with unread ones at the very top, then offline couples with unread messages,
 * then the rest. With no arguments it shows a reconnect layout, and with an empty list it shows an
 * empty layout with a shortcut home. onlineCount and unreadCount hold the sizes of the first two
 * blocks, and updateChatState uses them to keep that order as chat events arrive, then posts a
 * redraw to the UI thread. Both methods are synchronized because they reorder the same list.
 */
package com.android.iman.layout;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Filter;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.android.iman.api.model.Couple;
import com.android.iman.layout.adapter.CoupleAdapter;
import com.android.iman.model.FriendChatState;
import com.androidquery.AQuery;
import com.sexyono.android.son.R;

import java.util.List;

public class CoupleListFragment extends Fragment {

  private static final String TAG = CoupleListFragment.class.getName();
  private View rootView;
  private List<Couple> couples;
  /**
   * Read by AdapterRefreshRunnable; it is set only when a non-empty list was passed.
   */
  ListView couplesList;

  /**
   * The adapter's filter, null until a list was built; filterCouples does nothing while it is
   * null.
   */
  Filter filter;

  /**
   * Length of the leading block of couples with at least one session; the unreadCount offline
   * couples with unread messages come right after it.
   */
  private int onlineCount;
  private int unreadCount;

  public CoupleListFragment() {
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    rootView = inflater.inflate(R.layout.fragment_couples, container, false);

    // Getting the passed couples as arguments
    Bundle args = getArguments();
    if (args != null) {
      couples = (List<Couple>) args.getSerializable("COUPLES");
      if (couples != null && couples.size() > 0) {
        sortCouples();
        CoupleAdapter coupleAdapter = new CoupleAdapter(getActivity(), couples);
        couplesList = (ListView) rootView.findViewById(R.id.couples_list);
        couplesList.setAdapter(coupleAdapter);
        couplesList.setTextFilterEnabled(false);
        filter = coupleAdapter.getFilter();
      } else {
        showStateLayout(false);
      }
    } else {
      showStateLayout(true);
    }
    return rootView;
  }

  private void showStateLayout(boolean isDisconnected) {
    if (!isDisconnected) {
      RelativeLayout emptyLayout =
          (RelativeLayout) rootView.findViewById(R.id.couples_layout);
      emptyLayout.setVisibility(View.VISIBLE);
      AQuery aq = new AQuery(rootView);
      aq.id(R.id.image_default).image(R.drawable.image_default);
      Button shortCutButton = (Button) rootView.findViewById(R.id.home_shorcut);
      shortCutButton.setOnClickListener(new HomeButtonListener(this));
    } else {
      RelativeLayout stateLayout =
          (RelativeLayout) rootView.findViewById(R.id.reconnect_layout);
      stateLayout.setVisibility(View.VISIBLE);
    }
  }

  /**
   * Each couple is removed and reinserted at an index no greater than its own, so the couple after
   * it keeps its slot and each one is visited once. Example: [A offline, B online with unread, C
   * offline with unread] becomes [B, A, C] at B, then [B, C, A] at C, leaving onlineCount 1 and
   * unreadCount 1.
   */
  private synchronized void sortCouples() {
    onlineCount = 0;
    unreadCount = 0;
    Couple couple;
    for (int i = 0; i < couples.size(); i++) {
      couple = couples.get(i);
      if (couple.getFriendChatState() != null
          && couple.getFriendChatState().getSessions() != null
          && couple.getFriendChatState().getSessions().size() > 0) {
        couples.remove(couple);
        if (couple.getFriendChatState().getUnreadMessages() > 0) {
          // Online couples with unread messages go to the very top; others go to the end of the
          // online block.
          couples.add(0, couple);
        } else {
          couples.add(onlineCount, couple);
        }
        onlineCount++;
      } else {
        if (couple.getFriendChatState() != null
            && couple.getFriendChatState().getUnreadMessages() > 0) {
          couples.remove(couple);
          // Goes to the head of the unread block, just after the online couples.
          couples.add(onlineCount, couple);
          unreadCount++;
        }
      }
    }
  }

  /**
   * Stores the new chat state on the couple whose chat id matches, then moves that couple
   * according to the event; a null list or null state does nothing. The chat service calls it from
   * its own threads while a new view may be sorting the same list, so the two take turns.
   */
  public synchronized void updateChatState(String chatId, FriendChatState friendChatState,
      String event) {
    if (couples != null && friendChatState != null) {
      Couple couple;
      for (int i = 0; i < couples.size(); i++) {
        couple = couples.get(i);
        if (couple.getAccount().getChatId().equals(chatId)) {
          couple.setFriendChatState(friendChatState);
          if (event.equalsIgnoreCase("NEW_MESSAGE")) {
            // The couple moves only when the new state reports exactly one unread message; with
            // more it keeps its place.
            if (couple.getFriendChatState().getUnreadMessages() == 1) {
              couples.remove(couple);
              if (couple.getFriendChatState().getSessions() != null
                  && couple.getFriendChatState().getSessions().size() > 0) {
                couples.add(0, couple);
              } else {
                couples.add(onlineCount, couple);
                unreadCount++;
              }
            }
          } else if (event.equalsIgnoreCase("AVAILABLE") && i >= onlineCount) {
            // a couple already in the online block (sorted after its session came) stays there
            couples.remove(couple);
            if (couple.getFriendChatState().getUnreadMessages() > 0) {
              // it leaves the unread block for the top of the online block
              couples.add(0, couple);
              unreadCount--;
            } else {
              couples.add(onlineCount, couple);
            }
            onlineCount++;
          } else if (event.equalsIgnoreCase("UNAVAILABLE") && i < onlineCount) {
            couples.remove(couple);
            if (onlineCount > 0) {
              onlineCount--;
            }
            if (couple.getFriendChatState().getUnreadMessages() > 0) {
              couples.add(onlineCount, couple);
              unreadCount++;
            } else {
              couples.add(onlineCount + unreadCount, couple);
            }
          }
          // The adapter was built on this same list object, so a redraw on the UI thread shows the
          // new order.
          getActivity().runOnUiThread(new AdapterRefreshRunnable(this));
          // a couple moved further down must not be met, and moved, a second time
          break;
        }
      }
    }
  }

  public boolean isSearchable() {
    return true;
  }

  /**
   * A null or empty search resets to the full list; it returns true in every case, even before a
   * list was built.
   */
  public boolean filterCouples(String string) {
    if (filter != null) {
      if (TextUtils.isEmpty(string)) {
        filter.filter("");
      } else {
        filter.filter(string);
      }
    }
    return true;
  }
}
