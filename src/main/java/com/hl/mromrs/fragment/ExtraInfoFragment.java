/*
 * Shows live battery details on a lazily loaded page. createView looks up seven TextViews.
 * loadData, which runs once when the page first becomes visible, puts them in a list and registers
 * a BatteryInfo receiver that updates them. The receiver stays registered until onDestroy, whether
 * or not the page is visible, resumed or paused.
 */
package com.hl.mromrs.fragment;

import android.content.Intent;
import android.content.IntentFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.hl.mromrs.base.LazyLoadFragment;
import com.hl.mromrs.broadcast.BatteryInfo;
import com.hl.mromrs.networkoptimize.R;

import java.util.ArrayList;
import java.util.List;

public class ExtraInfoFragment extends LazyLoadFragment{
    private View contentView;
    private TextView batteryStatView;
    private TextView batteryPowerView;
    private TextView chargeTypeView;
    private TextView runStatView;
    private TextView voltageView;
    private TextView temperatureView;
    private TextView batteryTypeView;
    /**
     * Created in initBatteryViews and filled in loadData, which runs only after the view exists,
     * so it is never null there.
     */
    private List<TextView> views;
    private BatteryInfo batteryReceiver;

    @Override
    public View createView() {
        contentView = LayoutInflater.from(context).inflate(R.layout.extrainfo_layout, null);
        initBatteryViews();
        return contentView;
    }

    @Override
    public void onResume() {
        super.onResume();
        com.umeng.analytics.MobclickAgent.onPageStart("extraInfo");
    }

    @Override
    public void onPause() {
        super.onPause();
        com.umeng.analytics.MobclickAgent.onPageEnd("extraInfo");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
//        如果不在这里注销广播接收器,退出app后,系统仍然可以监听到电池状况
        if (batteryReceiver != null) {
            // Uses the same context that registered the receiver; the null check covers
            // destruction before loadData ran, when nothing was registered.
            context.unregisterReceiver(batteryReceiver);
            batteryReceiver = null;
        }
    }

    @Override
    public void loadData() {
        // The add order fixes BatteryInfo's indexes 0 to 6: status, level, plug type, health,
        // voltage, temperature, technology.
        views.add(batteryStatView);
        views.add(batteryPowerView);
        views.add(chargeTypeView);
        views.add(runStatView);
        views.add(voltageView);
        views.add(temperatureView);
        views.add(batteryTypeView);
//      把文本框列表参数传入广播接收器
        batteryReceiver = new BatteryInfo(views);
//        获取过滤器
        IntentFilter filter = new IntentFilter();
        // ACTION_BATTERY_CHANGED is sticky, so the current state arrives right after registering;
        // the low and okay actions also reach the receiver, but it ignores them.
        filter.addAction(Intent.ACTION_BATTERY_CHANGED);
        filter.addAction(Intent.ACTION_BATTERY_LOW);
        filter.addAction(Intent.ACTION_BATTERY_OKAY);
//        注册广播接收器
        context.registerReceiver(batteryReceiver, filter);
    }

    private void initBatteryViews() {
        views = new ArrayList<>();
        batteryStatView = (TextView) contentView.findViewById(R.id.tv_batterystat);
        batteryPowerView = (TextView) contentView.findViewById(R.id.tv_batterypower);
        chargeTypeView = (TextView) contentView.findViewById(R.id.tv_chargetype);
        runStatView = (TextView) contentView.findViewById(R.id.tv_batteryrunstat);
        voltageView = (TextView) contentView.findViewById(R.id.tv_batteryvol);
        temperatureView = (TextView) contentView.findViewById(R.id.tv_batterytem);
        batteryTypeView = (TextView) contentView.findViewById(R.id.tv_batterytype);
    }

}
