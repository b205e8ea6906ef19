/*
 * Shows test results as an expandable list. Each group is a ServiceConfig drawn as a header with
 * an icon, a title, up to five summary texts and a row of six column headers. Each child is a
 * StringList whose items fill six columns. The groups and children lists run in parallel, so child
 * list n belongs to group n. getGroupView stores each group's indicator ImageView in imageViews,
 * which lets updateIndicator swap the arrow image later. The column header row shows only while
 * its group is expanded.
 */
package com.hl.mromrs.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hl.mromrs.model.ServiceConfig;
import com.hl.mromrs.model.StringList;
import com.hl.mromrs.networkoptimize.R;

import java.util.ArrayList;
import java.util.List;

public class ExpandableDetailAdapter extends BaseExpandableListAdapter {

    private Context context;
    private List<ServiceConfig> groups;
    private List<List<StringList>> children;
    /**
     * Maps a group position to the indicator ImageView that last drew it, and only getGroupView
     * fills it. Views are recycled, so two positions can point to the same ImageView, and a
     * position's entry is whichever view drew it most recently.
     */
    private SparseArray<ImageView> imageViews = new SparseArray<>();

    public ExpandableDetailAdapter(Context context, List<ServiceConfig> groups, List<List<StringList>> children) {
        this.context = context;
        this.groups = groups;
        this.children = children;
    }

    /**
     * Precondition: getGroupView must already have drawn this group, because SparseArray.get
     * returns null for a position with no entry. Expanded groups get the expanded image and
     * collapsed groups get the collapse image.
     */
    public void updateIndicator(int groupPosition, boolean isExpanded) {
        if (isExpanded) {
            imageViews.get(groupPosition).setImageResource(R.mipmap.expanded);
        } else {
            imageViews.get(groupPosition).setImageResource(R.mipmap.collapse);
        }
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Precondition: children holds one non-null list for each group, indexed like groups.
        return children.get(groupPosition).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return children.get(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Positions serve as ids. Child ids repeat across groups, so child 0 of every group has id
        // 0.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupHolder holder;
        View view;
        // Every sub-view is found once, when the view is inflated, and kept in the holder tagged
        // on the view, so reused views skip the lookups.
        if (convertView == null) {
            view = LayoutInflater.from(context).inflate(R.layout.cqtdetail_group_layout,parent,false);
            holder = new GroupHolder();
            holder.icon = (ImageView) view.findViewById(R.id.icon_img);
            holder.title = (TextView) view.findViewById(R.id.title);
            holder.indicator = (ImageView) view.findViewById(R.id.iv_indicator);
            TextView groupTv1 = (TextView) view.findViewById(R.id.group_tv1);
            TextView groupTv2 = (TextView) view.findViewById(R.id.group_tv2);
            TextView groupTv3 = (TextView) view.findViewById(R.id.group_tv3);
            TextView groupTv4 = (TextView) view.findViewById(R.id.group_tv4);
            TextView groupTv5 = (TextView) view.findViewById(R.id.group_tv5);
            // The five summary TextViews are kept in display order, and bindGroup fills them by
            // index.
            holder.groupLabels = new ArrayList<>();
            holder.groupLabels.add(groupTv1);
            holder.groupLabels.add(groupTv2);
            holder.groupLabels.add(groupTv3);
            holder.groupLabels.add(groupTv4);
            holder.groupLabels.add(groupTv5);
            holder.childLayout = (LinearLayout) view.findViewById(R.id.child_title_layout);
            // The six header TextViews use ids tv1 to tv6, the same ids the child layout uses.
            // They are looked up inside this group view, so they are separate widgets from any
            // child row's.
            holder.childLabels = new ArrayList<>();
            TextView tv1 = (TextView) view.findViewById(R.id.tv1);
            TextView tv2 = (TextView) view.findViewById(R.id.tv2);
            TextView tv3 = (TextView) view.findViewById(R.id.tv3);
            TextView tv4 = (TextView) view.findViewById(R.id.tv4);
            TextView tv5 = (TextView) view.findViewById(R.id.tv5);
            TextView tv6 = (TextView) view.findViewById(R.id.tv6);
            holder.childLabels.add(tv1);
            holder.childLabels.add(tv2);
            holder.childLabels.add(tv3);
            holder.childLabels.add(tv4);
            holder.childLabels.add(tv5);
            holder.childLabels.add(tv6);
            view.setTag(holder);
        } else{
            view = convertView;
            holder = (GroupHolder) view.getTag();
        }
        // The group is bound on every call, so a view reused from another group gets this group's
        // icon, title, texts and headers.
        bindGroup(holder,groups.get(groupPosition));
        // This must be stored before updateIndicator runs, because updateIndicator reads the entry
        // put here.
        imageViews.put(groupPosition,holder.indicator);
        updateIndicator(groupPosition,isExpanded);
        // The header row sits inside the group view and is shown only while the group is open,
        // which places the headers directly above that group's child rows.
        if (isExpanded)
            holder.childLayout.setVisibility(View.VISIBLE);
        else
            holder.childLayout.setVisibility(View.GONE);
        return view;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChildHolder holder;
        View view;
        if (convertView == null) {
            view = LayoutInflater.from(context).inflate(R.layout.cqtdetail_child_layout,parent,false);
            holder = new ChildHolder();
            TextView tv1 = (TextView) view.findViewById(R.id.tv1);
            TextView tv2 = (TextView) view.findViewById(R.id.tv2);
            TextView tv3 = (TextView) view.findViewById(R.id.tv3);
            TextView tv4 = (TextView) view.findViewById(R.id.tv4);
            TextView tv5 = (TextView) view.findViewById(R.id.tv5);
            TextView tv6 = (TextView) view.findViewById(R.id.tv6);
            holder.labels = new ArrayList<>();
            holder.labels.add(tv1);
            holder.labels.add(tv2);
            holder.labels.add(tv3);
            holder.labels.add(tv4);
            holder.labels.add(tv5);
            holder.labels.add(tv6);
            view.setTag(holder);
        } else{
            view = convertView;
            holder = (ChildHolder) view.getTag();
        }
        // Each child row is rebound from its item list on every call, whether the view is new or
        // reused.
        bindChild(holder,children.get(groupPosition).get(childPosition));
        return view;

    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Every child reports itself as selectable, so the list can deliver child clicks.
        return true;
    }


    /**
     * Summary texts fill the group labels in order and labels past their count are hidden. For
     * example, three texts show labels 0 to 2 and hide 3 and 4. Texts past the fifth are not shown.
     */
    private void bindGroup(GroupHolder holder,ServiceConfig serviceConfig){
        // The icon is a resource id taken from the ServiceConfig. The title set below also picks
        // the header texts in bindGroupColumns.
        holder.icon.setImageResource(serviceConfig.getIconId());
        holder.title.setText(serviceConfig.getTitle());
        // Resets first, because a reused view may have labels hidden by a group with fewer texts.
        for (int i=0;i<holder.groupLabels.size();i++){
            holder.groupLabels.get(i).setVisibility(View.VISIBLE);
        }
        for (int i=0;i<holder.groupLabels.size();i++){
            if(i < serviceConfig.getLabels().size())
                holder.groupLabels.get(i).setText(serviceConfig.getLabels().get(i));
            else
                holder.groupLabels.get(i).setVisibility(View.INVISIBLE);
        }
        // Headers are set last. They touch only childLabels, so they do not interfere with the
        // summary labels set above.
        bindGroupColumns(holder,serviceConfig);
    }

    /**
     * Sets the six header texts for the test type named by the title.
     */
    private void bindGroupColumns(GroupHolder holder,ServiceConfig serviceConfig){
        // set all labels visible by default
        for (int i=0;i<holder.childLabels.size();i++){
            // All six are reset because the voice test branch hides the sixth header. Without
            // this, a recycled view would keep that header hidden for other test types.
            holder.childLabels.get(i).setVisibility(View.VISIBLE);
        }
        // For a title not listed here, the header texts already on the view are kept.
        switch (serviceConfig.getTitle()){
            case "连接测试":
                holder.childLabels.get(0).setText("目标");
                holder.childLabels.get(1).setText("分类");
                holder.childLabels.get(2).setText("发送(次)");
                holder.childLabels.get(3).setText("接收(次)");
                holder.childLabels.get(4).setText("丢包率(%)");
                holder.childLabels.get(5).setText("平均时延(ms)");
                break;
            case "网页测试":
                holder.childLabels.get(0).setText("目标");
                holder.childLabels.get(1).setText("分类");
                holder.childLabels.get(2).setText("时长(s)");
                holder.childLabels.get(3).setText("成功率(%)");
                holder.childLabels.get(4).setText("平均速度(Mbps)");
                holder.childLabels.get(5).setText("最大速度(Mbps)");
                break;
            // The two FTP cases set identical headers.
            case "FTP下载测试":
                holder.childLabels.get(0).setText("序号");
                holder.childLabels.get(1).setText("目标");
                holder.childLabels.get(2).setText("总量(M)");
                holder.childLabels.get(3).setText("时长(s)");
                holder.childLabels.get(4).setText("平均速率(Mbps)");
                holder.childLabels.get(5).setText("最大速率(Mbps)");
                break;
            case "FTP上传测试":
                holder.childLabels.get(0).setText("序号");
                holder.childLabels.get(1).setText("目标");
                holder.childLabels.get(2).setText("总量(M)");
                holder.childLabels.get(3).setText("时长(s)");
                holder.childLabels.get(4).setText("平均速率(Mbps)");
                holder.childLabels.get(5).setText("最大速率(Mbps)");
                break;
            case "语音测试":
                holder.childLabels.get(0).setText("序号");
                holder.childLabels.get(1).setText("号码");
                holder.childLabels.get(2).setText("时长(s)");
                holder.childLabels.get(3).setText("是否成功");
                holder.childLabels.get(4).setText("呼叫类型");
                // Voice results use five columns, so the sixth header is hidden instead of
                // relabelled. INVISIBLE keeps its space in the layout, so the headers before it
                // stay in place.
                holder.childLabels.get(5).setVisibility(View.INVISIBLE);
                break;
        }
    }


    /**
     * Uses the same scheme as bindGroup, over six columns. All labels are reset to visible, items
     * that exist get their text, and labels past the item count turn INVISIBLE. For example, a
     * five-item row shows columns 0 to 4 and hides column 5. Items past the sixth are not shown.
     */
    private void bindChild(ChildHolder holder,StringList test){
        for (int i=0;i<holder.labels.size();i++){
            holder.labels.get(i).setVisibility(View.VISIBLE);
        }
        for (int i=0;i<holder.labels.size();i++){
            if(i < test.getItems().size())
                holder.labels.get(i).setText(test.getItems().get(i));
            else
                holder.labels.get(i).setVisibility(View.INVISIBLE);
        }
    }


    /**
     * The holders are static nested classes, so they keep no reference to the adapter.
     */
    static class GroupHolder{
        ImageView icon;
        TextView title;
        ImageView indicator;
        List<TextView> groupLabels;
        LinearLayout childLayout;
        /**
         * These are the header TextViews in column order; bindGroupColumns writes them by index 0
         * to 5.
         */
        List<TextView> childLabels;
    }

    static class ChildHolder{
        List<TextView> labels;
    }
}
