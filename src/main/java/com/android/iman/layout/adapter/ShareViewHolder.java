/*
 * Holds the label text and icon image views of one share item, looking them up once by id when the
 * holder is built so each bind can reuse them.
 */
package com.android.iman.layout.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sexyono.android.son.R;

public class ShareViewHolder extends RecyclerView.ViewHolder {
    public final TextView labelView;
    public final ImageView iconView;
    public ShareViewHolder(View v) {
        super(v);
        labelView = (TextView) itemView.findViewById(R.id.label);
        iconView = (ImageView) itemView.findViewById(R.id.icon);
    }
}
