/*
 * Shows a list of resolved activities in a RecyclerView grid, inflating one share item per entry
 * and filling its icon and label through the package manager. The adapter callbacks hand off to
 * the public createItemHolder and bindItem, which do the creating and binding, and each bound item
 * is set to span one row and one column.
 */
package com.android.iman.layout.adapter;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sexyono.android.son.R;

import java.util.List;

import org.lucasr.twowayview.widget.SpannableGridLayoutManager;

public class ShareAdapter extends RecyclerView.Adapter {

    private final Context context;
    private PackageManager packageManager;
    private List<ResolveInfo> resolveInfos;

    public ShareAdapter(Context context, List<ResolveInfo> resolveInfos) {
        super();
        this.context = context;
        this.packageManager = context.getPackageManager();
        this.resolveInfos = resolveInfos;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because every holder this adapter creates comes from createItemHolder.
        bindItem((ShareViewHolder) holder, position);
    }

    public ShareViewHolder createItemHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_share_item, parent, false);
        return new ShareViewHolder(view);
    }

    public void bindItem(ShareViewHolder holder, int position) {
        // A null list, a position past its end or a null entry skips the icon and label, so a
        // recycled view keeps what an earlier bind set.
        if (resolveInfos != null && resolveInfos.size() > position) {
            ResolveInfo info = resolveInfos.get(position);
            if(info != null) {
                holder.iconView.setImageDrawable(info.loadIcon(packageManager));
                holder.labelView.setText(info.loadLabel(packageManager));
            }
        }

        View view = holder.itemView;
        // The RecyclerView must use SpannableGridLayoutManager, or this cast throws
        // ClassCastException.
        SpannableGridLayoutManager.LayoutParams itemParams =
                (SpannableGridLayoutManager.LayoutParams) view.getLayoutParams();
        itemParams.rowSpan = 1;
        itemParams.colSpan = 1;
        view.setLayoutParams(itemParams);
    }

    @Override
    public int getItemCount() {
        return resolveInfos.size();
    }

}
