/*
 * Shows each CellSignal as one row of cells, one cell for each field index below
 * CellSignal.getFieldCount(), with each cell's text coming from formatField. getView builds every
 * row from scratch and ignores convertView. setItems swaps the list without calling
 * notifyDataSetChanged, so the list shows the new items only when it is notified or redrawn by
 * other means.
 */
package com.hl.mromrs.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hl.mromrs.model.CellSignal;
import com.hl.mromrs.networkoptimize.R;

import java.util.List;

/**
 * Adapter for record data
 *
 */
public class RecordAdapter extends BaseAdapter {

    private Context context;
    private List<CellSignal> items;

    public RecordAdapter(Context ctx, List<CellSignal> list){
        items = list;
        context = ctx;
    }

    public void setItems(List<CellSignal> records){
        items = records;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    public CellSignal getItemAt(int index){
        return items.get(index);
    }

    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View v = LayoutInflater.from(context).inflate(R.layout.list_row_layout, null);
        LinearLayout layout = (LinearLayout) v.findViewById(R.id.listViewRow);
        // Clears any children the row layout brings from XML, so only the generated cells remain.
        if(layout != null) layout.removeAllViews();

        // add items to the row
        for(int i=0; i<CellSignal.getFieldCount(); i ++){
            // Both cell layouts are inflated on every pass, but only one gets added: item1 for
            // field 6, and item for every other field.
            View t = LayoutInflater.from(context).inflate(R.layout.item,null);
            TextView textView = (TextView) t.findViewById(R.id.itemNameTv);
            View t1 = LayoutInflater.from(context).inflate(R.layout.item1,null);
            TextView textView1 = (TextView) t1.findViewById(R.id.itemNameTv1);
            // The same item is read on every pass. A null item produces a row with no cells.
            CellSignal cellSignal = items.get(position);
            if(cellSignal != null){
                textView.setText(cellSignal.formatField(i));
                if(layout != null){
                    // Field 6 gets the item1 cell at its natural width. Every other field gets
                    // weight 1, so those cells split the remaining width equally. For example,
                    // with 8 fields, seven weighted cells share what field 6 leaves.
                    if(i == 6){
                        textView1.setText(cellSignal.formatField(6));
                        layout.addView(t1,new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.MATCH_PARENT));
                    }else{
                        layout.addView(t, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT,1));
                    }
                }
            }
        }
        return v;
    }
}
