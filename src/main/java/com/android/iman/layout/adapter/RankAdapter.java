/*
 * RecyclerView adapter for a ranking grid laid out by SpannableGridLayoutManager. Positions show
 * the accounts in reverse list order, so the last account is drawn first. Each item's label is its
 * position plus one. Position 0 spans two columns and two rows, and every other position spans one
 * of each. onBindViewHolder delegates to bindRankItem after casting to RankViewHolder.
 */
package com.android.iman.layout.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.iman.api.model.Account;
import com.androidquery.AQuery;
import com.sexyono.android.son.R;

import java.util.List;

import org.lucasr.twowayview.TwoWayView;
import org.lucasr.twowayview.widget.SpannableGridLayoutManager;

public class RankAdapter extends RecyclerView.Adapter {

  private final Context context;
  private List<Account> accounts;
  private final TwoWayView recyclerView;
  private int rankOffset = 0;

  public RankAdapter(Context context, TwoWayView recyclerView,
      List<Account> accounts) {
    this.context = context;
    this.accounts = accounts;
    this.recyclerView = recyclerView;
  }

  public RankViewHolder createRankViewHolder(ViewGroup parent, int viewType) {
    View view =
        LayoutInflater.from(context).inflate(R.layout.layout_rank_item, parent,
            false);
    RankViewHolder viewHolder = new RankViewHolder(view);

    return viewHolder;
  }

  public void bindRankItem(RankViewHolder holder, int index) {

    if (accounts != null && accounts.size() > index) {
      // The list is shown in reverse order
      int realIndex = accounts.size() - (index + 1);
      // Example: with 5 accounts, position 0 reads index 4 and position 4 reads index 0; the
      // labels show 1 and 5.
      Account account = accounts.get(realIndex);
      if (account != null) {
        AQuery aq = new AQuery(holder.imageView);
        if (account.getPhotos() != null && account.getPhotos().size() > 0) {
          aq.id(R.id.image).image(account.getPhotos().get(0).getUri(), false,
              false, 100, R.drawable.image_default, null, -1);
        } else {
          aq.id(R.id.image).image(R.drawable.image_default);
        }
        holder.scoreView.setText(String.valueOf(index + 1));
      }
    }

    final View itemView = holder.itemView;
    final SpannableGridLayoutManager.LayoutParams lp =
        (SpannableGridLayoutManager.LayoutParams) itemView.getLayoutParams();

    int colSpan = (index == 0 ? 2 : 1);
    int rowSpan = (index == 0 ? 2 : 1);

    // Recycled holders keep the spans of their last position, so they are reset here; the params
    // are set again only when a span actually changes.
    if (lp.rowSpan != rowSpan || lp.colSpan != colSpan) {
      lp.rowSpan = rowSpan;
      lp.colSpan = colSpan;
      itemView.setLayoutParams(lp);
    }
  }

  @Override
  public int getItemCount() {
    return accounts.size();
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
      int viewType) {
    return createRankViewHolder(parent, viewType);
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    bindRankItem((RankViewHolder) holder, position);
  }

}
