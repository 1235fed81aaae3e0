/*
 * Holds the rank label and square image of one ranking item, looked up by id once when the holder
 * is created so that binding does not search the layout again.
 */
package com.android.iman.layout.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.android.iman.customcomponents.SquareImageView;
import com.sexyono.android.son.R;

public class RankViewHolder extends RecyclerView.ViewHolder {

  public final TextView scoreView;
  public final SquareImageView imageView;

  public RankViewHolder(View itemView) {
    super(itemView);
    scoreView = (TextView) itemView.findViewById(R.id.score);
    imageView = (SquareImageView) itemView.findViewById(R.id.image);
  }

}
