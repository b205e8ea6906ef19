/*
 * Lists files with a checkbox each and keeps a separate select-all checkbox in step with them. A
 * row checkbox writes its state into the matching FileSelection. The select-all box is then
 * checked only when every item is selected. Each row checkbox carries its position as a tag, so
 * the listener code finds the right item after the view is reused.
 */
package com.hl.mromrs.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.hl.mromrs.model.FileSelection;
import com.hl.mromrs.networkoptimize.R;

import java.util.List;

public class SelectableItemAdapter extends BaseAdapter {

    private Context context;
    private List<FileSelection> items;
    private CheckBox selectAllBox;

    public SelectableItemAdapter(Context ctx, List<FileSelection> list , CheckBox checkBox){
        context = ctx;
        items = list;
        selectAllBox = checkBox;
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
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup parent) {
        ItemHolder holder;
        if(view == null){
            view = LayoutInflater.from(context).inflate(R.layout.cbselect_layout,parent,false);
            holder = new ItemHolder();
            holder.checkBox = (CheckBox) view.findViewById(R.id.cb_item);
            holder.labelText = (TextView) view.findViewById(R.id.tv_item);
            view.setTag(holder);
        } else{
            holder = (ItemHolder) view.getTag();
        }
        // The tag is refreshed on every bind, so a reused checkbox reports its current row and not
        // the row it was first made for.
        holder.checkBox.setTag(Integer.valueOf(i));
        // On a reused row, setChecked runs while the previous bind's listener is still attached,
        // so it can fire that listener. That listener reads the tag set just above, so it writes
        // this row's own stored value back to the same item.
        holder.checkBox.setChecked(items.get(i).getSelected());
        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                int index = ((Integer)buttonView.getTag()).intValue();
                items.get(index).setSelected(isChecked);
                // All items are recounted on every change. For example, with 3 of 4 selected the
                // select-all box is unchecked, and ticking the fourth checks it.
                int count = 0;
                for(FileSelection f:items){
                    if(f.getSelected()) count ++;
                }
                // Reached only from a row click, so an empty list never gets here.
                if(count == items.size()){
                    selectAllBox.setChecked(true);
                }else{
                    selectAllBox.setChecked(false);
                }
            }
        });
        holder.labelText.setText(items.get(i).getFile().getName());
        return view;
    }

    class ItemHolder{
        CheckBox checkBox;
        TextView labelText;
    }
}
