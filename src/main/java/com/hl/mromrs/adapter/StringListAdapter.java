/*
 * Shows a list of strings, one per lte_item_layout row, reusing inflated rows through a ViewHolder
 * kept in the view tag. setItems swaps in a new list and calls notifyDataSetChanged so the
 * attached list redraws from it.
 */
package com.hl.mromrs.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.hl.mromrs.networkoptimize.R;

import java.util.List;

public class StringListAdapter extends BaseAdapter {

    private List<String> items;
    private Context context;

    public StringListAdapter(Context context, List<String> items) {
        this.items = items;
        this.context = context;
    }

    public void setItems(List<String> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // The list must be non-null here and after setItems, because its size is read directly.
        return items.size();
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
            convertView = LayoutInflater.from(context).inflate(R.layout.lte_item_layout, parent, false);
            holder = new ViewHolder();
            holder.text = convertView.findViewById(R.id.lte_item);
            convertView.setTag(holder);
        } else
            holder = (ViewHolder) convertView.getTag();
        // The row text comes from toString on the stored element, which for a String is the
        // element itself.
        Object item = getItem(position);
        String s = item.toString();
        holder.text.setText(s);
        return convertView;
    }

    class ViewHolder {
        TextView text;
    }
}
