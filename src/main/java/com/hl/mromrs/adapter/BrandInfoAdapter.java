/*
 * Feeds a ListView with DetailInfo rows, each shown as a name line and a data line in a
 * brandinfo_layout row. getView inflates a row only when no recycled view is passed in. It caches
 * the row's two TextViews in a ViewHolder stored as the view's tag, so recycled rows skip the view
 * lookups.
 */
package com.hl.mromrs.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.hl.mromrs.model.DetailInfo;
import com.hl.mromrs.networkoptimize.R;

import java.util.List;

public class BrandInfoAdapter extends BaseAdapter {
    private Context context;
    private List<DetailInfo> items;

    public BrandInfoAdapter(Context context, List<DetailInfo> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list shows no rows instead of failing; getItem and
        // getView still read the list directly.
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.brandinfo_layout, parent, false);
            holder = new ViewHolder();
            holder.name = convertView.findViewById(R.id.item_name);
            holder.info = convertView.findViewById(R.id.item_info);
            convertView.setTag(holder);
        } else
            holder = (ViewHolder) convertView.getTag();

        holder.name.setText(items.get(position).getName());
        holder.info.setText(items.get(position).getData());
        return convertView;
    }

    class ViewHolder {
        TextView name;
        TextView info;
    }
}
