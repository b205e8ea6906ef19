/*
 * Lists GeoResult search results as rows showing a name and an address. Each row has a tappable
 * area that passes the result's location and name to the registered LatLngCallback. setResults
 * replaces the list and redraws, but ignores null. getCount reports zero for a null list. Row
 * views are reused through a holder tagged on each row.
 */
package com.hl.mromrs.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hl.mromrs.map.LatLngCallback;
import com.hl.mromrs.model.GeoResult;
import com.hl.mromrs.networkoptimize.R;

import java.util.List;

public class SearchResultAdapter extends BaseAdapter {

    Context context;
    List<GeoResult> results;
    LatLngCallback listener;

    public SearchResultAdapter(Context ctx, List<GeoResult> r){
        context = ctx;results = r;
    }

    public void setOnNavigateListener(LatLngCallback l){
        listener = l;
    }

    public void setResults(List<GeoResult> rs){
        // A null list is ignored, so the current results stay on screen.
        if(rs == null) return;
        results = rs;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return results == null ? 0 : results.size();
    }

    @Override
    public Object getItem(int i) {
        return results.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        ResultHolder resultHolder;
        if(view == null){
            view = LayoutInflater.from(context).inflate(R.layout.lv_result_layout,parent,false);
            resultHolder = new ResultHolder();
            resultHolder.nameText = (TextView) view.findViewById(R.id.tv_name);
            resultHolder.addressText = (TextView) view.findViewById(R.id.tv_adrs);
            resultHolder.navigateLayout = (LinearLayout) view.findViewById(R.id.daohang);
            view.setTag(resultHolder);
        } else{
            resultHolder = (ResultHolder) view.getTag();
        }
        if(results.size() > 0){
            resultHolder.nameText.setText(results.get(position).getName());
            resultHolder.addressText.setText(results.get(position).getAddress());
            // A new listener is set on every bind, so a reused row navigates to the result it now
            // shows and not to the one it showed before.
            resultHolder.navigateLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener field is read at click time, so a callback registered after the
                    // rows were drawn still receives the clicks.
                    if(listener != null){
                        // results is also read at click time. If setResults has swapped the list
                        // since, the item at this position in the new list is the one used.
                        listener.onPoint(results.get(position).getLocation(),results.get(position).getName());
                    }
                }
            });
        }else{
            resultHolder.nameText.setText(context.getResources().getString(R.string.result_no_found));
            resultHolder.nameText.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
        }
        return view;
    }

    /**
     * Holds the three views found once for each inflated row.
     */
    class ResultHolder{
        TextView nameText;
        TextView addressText;
        LinearLayout navigateLayout;
    }
}
