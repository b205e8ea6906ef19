/*
 * Backs a dropdown with the given strings, keeping a reference to the caller's list rather than a
 * copy, so later edits to that list appear once the popup redraws. Each row's TextView is found
 * once and stored in a holder tagged on the row, so a reused row skips inflation and only gets new
 * text.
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

/**
 * The options of a dropdown popup (service_listview): one TextView per string.
 */
public class DropdownListAdapter extends BaseAdapter {

    private Context context;
    private List<String> items;

    public DropdownListAdapter(Context ctx, List<String> list){
        context = ctx;
        items = list;
    }
    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so an id follows the slot and not the string in it.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup parent) {
        TextHolder holder;
        if(view == null){
            view = LayoutInflater.from(context).inflate(R.layout.service_listview_item,parent,false);
            holder = new TextHolder();
            holder.label = (TextView) view.findViewById(R.id.service_item);
            view.setTag(holder);
        } else{
            holder = (TextHolder) view.getTag();
        }
        // The text is set on every call, new or reused, so a recycled row never keeps another
        // option's text.
        holder.label.setText(items.get(i));
        return view;
    }

    /**
     * This is an inner class, so each holder keeps a reference to its adapter.
     */
    class TextHolder{
        TextView label;
    }
}
