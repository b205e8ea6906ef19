/*
 * Shows a list of UserItems, each row an icon and a label, with a trailing arrow image on every
 * row except position 6. setItems swaps the list and redraws at once. A null list counts as empty.
 * Row views are reused through a holder tagged on each row.
 */
package com.hl.mromrs.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.hl.mromrs.model.UserItem;
import com.hl.mromrs.networkoptimize.R;

import java.util.List;

public class UserItemAdapter extends BaseAdapter {

    Context context;
    List<UserItem> items;

    public UserItemAdapter(Context ctx, List<UserItem> list){
        context = ctx;
        items = list;
    }

    public void setItems(List<UserItem> rs){
        items = rs;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup parent) {
        UserItemHolder holder;
        if(view == null){
            view = LayoutInflater.from(context).inflate(R.layout.useritem_layout,parent,false);
            holder = new UserItemHolder();
            holder.icon = (ImageView) view.findViewById(R.id.iv_useritem);
            holder.nameText = (TextView) view.findViewById(R.id.tv_itemname);
            holder.arrowIcon = (ImageView) view.findViewById(R.id.iv_left);
            view.setTag(holder);
        } else{
            holder = (UserItemHolder) view.getTag();
        }
        // The icon resource and label are rebound on every call, whether the view is new or
        // reused.
        holder.icon.setImageResource(items.get(i).getIconId());
        holder.nameText.setText(items.get(i).getLabel());
        // the item at position 6 is shown without the arrow icon
        if(i == 6){
            holder.arrowIcon.setVisibility(View.INVISIBLE);
        }else{
            // Visibility is set back explicitly because a view reused from position 6 still has
            // its arrow hidden.
            holder.arrowIcon.setVisibility(View.VISIBLE);
        }
        return view;
    }

    class UserItemHolder{
        ImageView icon;
        TextView nameText;
        ImageView arrowIcon;
    }
}
