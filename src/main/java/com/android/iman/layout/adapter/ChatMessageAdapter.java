/*
 * Shows chat messages as bubbles. Own messages (isMe == 1) are aligned to the end with a
 * right-bubble background and white text, and other messages are aligned to the start. viewTypes
 * runs parallel to messages and caches, for each message, whether a date header is drawn above it.
 * A header appears on the first message and wherever a message's date differs from the one before.
 * addMessage and clearMessages change both lists together so that they stay the same length.
 */
package com.android.iman.layout.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.iman.dialogs.AppConfig;
import com.android.iman.model.ChatMessage;
import com.sexyono.android.son.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ChatMessageAdapter extends BaseAdapter {

  private Context context;
  private List<ChatMessage> messages;

  /**
   * One entry per message at the same index: 0 means not yet decided, 1 means the date header is
   * shown, 2 means it is hidden.
   */
  private ArrayList<Integer> viewTypes;

  public ChatMessageAdapter(Context context) {
    this.messages = new ArrayList<ChatMessage>();
    this.context = context;
    this.viewTypes = new ArrayList<Integer>();
  }

  @Override
  public int getCount() {
    return this.messages.size();
  }

  /**
   * An index outside the list, or any other failure, gives an empty ChatMessage instead of
   * throwing.
   */
  public ChatMessage getMessageAt(int index) {
    ChatMessage chatMessage;
    try {
      chatMessage = this.messages.get(index);
    } catch (Exception e) {
      chatMessage = new ChatMessage();
    }
    return chatMessage;
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  @Override
  public Object getItem(int i) {
    return getMessageAt(i);
  }

  @Override
  public View getView(int i, View view, ViewGroup viewGroup) {
    // A recycled row is reused, and inside the check below each view it shows is set again for
    // this message.
    if (view == null) {
      LayoutInflater vi =
          (LayoutInflater) context
              .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      view = vi.inflate(R.layout.layout_chat_item, viewGroup, false);
    }

    if (this.messages != null && this.messages.size() > i && this.messages.get(i) != null
        && this.messages.get(i).getMessage() != null) {

      ChatMessage message = messages.get(i);
      String messageDate = message.getDate();

      boolean showDate;
      // The header decision is made once per message and then read from the cache. Example:
      // messages dated D1, D1, D2 get headers at 0 and 2 only.
      switch (viewTypes.get(i)) {
      case 1:
        showDate = true;
        break;
      case 2:
        showDate = false;
        break;
      default:
        if (i == 0) {
          showDate = true;
        } else {
          ChatMessage prevMessage = this.messages.get(i - 1);
          showDate = !messageDate.equals(prevMessage.getDate());
        }
        viewTypes.set(i, showDate ? 1 : 2);
        break;
      }

      TextView dateView = (TextView) view.findViewById(R.id.date);
      if (showDate) {
        // Turns the stored day/month/year text into day, month name and year in the default
        // locale; text that fails to parse is shown as stored.
        SimpleDateFormat sourceDtf =
            new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
        SimpleDateFormat destinationDtf =
            new SimpleDateFormat("dd MMMM yyyy", Locale.getDefault());
        try {
          messageDate = destinationDtf.format(sourceDtf.parse(messageDate));
        } catch (ParseException e) {
          // Eat this exception
        }
        dateView.setText(messageDate);
        dateView.setVisibility(View.VISIBLE);
      } else {
        dateView.setVisibility(View.GONE);
      }

      LinearLayout wrapper =
          (LinearLayout) view.findViewById(R.id.wrapper);
      TextView msgText = (TextView) view.findViewById(R.id.comment);
      TextView msgTime = (TextView) view.findViewById(R.id.time);
      msgTime.setText(message.getTime());
      msgText.setText(message.getMessage());
      wrapper
          .setBackgroundResource(message.isMe() == 1 ? R.drawable.bubble_right
              : R.drawable.bubble_left);
      // The bubble wraps its text. Own messages get a 60-pixel margin on the start side and others
      // on the end side, each with 10 pixels below.
      LinearLayout.LayoutParams params =
          new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
              ViewGroup.LayoutParams.MATCH_PARENT);
      params.gravity = (message.isMe() == 1 ? Gravity.END : Gravity.START);
      if (message.isMe() == 1) {
        params.setMargins(60, 0, 0, 10);
        msgText.setTextColor(Color.WHITE);
        msgTime.setTextColor(AppConfig.appContext.getResources().getColor(
            R.color.text_color_time));
      } else {
        params.setMargins(0, 0, 60, 10);
        msgText.setTextColor(AppConfig.appContext
            .getResources().getColor(R.color.text_color_primary));
        msgTime.setTextColor(AppConfig.appContext
            .getResources().getColor(R.color.text_color_secondary));
      }
      wrapper.setLayoutParams(params);

    }

    return view;
  }

  public void clearMessages() {
    this.messages.clear();
    this.viewTypes.clear();
    notifyDataSetChanged();
  }

  /**
   * Each add also appends an undecided view type, which keeps viewTypes as long as messages, as
   * getView needs.
   */
  public void addMessage(ChatMessage message) {
    this.messages.add(message);
    this.viewTypes.add(0);
    this.notifyDataSetChanged();
  }

}
