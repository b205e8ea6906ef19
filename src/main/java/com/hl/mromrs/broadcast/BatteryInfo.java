/*
 * Turns battery-change broadcasts into text on seven views passed in at construction. The views
 * are looked up by position: 0 status, 1 level, 2 plug type, 3 health, 4 voltage, 5 temperature, 6
 * technology. Only ACTION_BATTERY_CHANGED intents are read; any other action leaves the views
 * untouched. The caller must supply the list in that order with at least seven entries.
 */
package com.hl.mromrs.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.widget.TextView;

import java.util.List;

/**
 * 此接收器在代码中动态注册,无需在AndroidManifest中注册
 */

public class BatteryInfo extends BroadcastReceiver{
    /**
     * Held as given by the caller; the index order must match the positions used in onReceive.
     */
    List<TextView> textViews;
    public BatteryInfo(List<TextView>views) {
        textViews = views;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
            //获取电池状态
            int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS,-1);
            // A missing extra yields -1, which falls to the default branch and leaves the previous
            // text in place.
            switch (status) {
                //充电状态
                case BatteryManager.BATTERY_STATUS_CHARGING:
                    textViews.get(0).setText("正在充电");
                    break;
                //放电状态
                case BatteryManager.BATTERY_STATUS_DISCHARGING:
                    textViews.get(0).setText("放电状态");
                    break;
                //充满状态
                case BatteryManager.BATTERY_STATUS_FULL:
                    textViews.get(0).setText("充满电");
                    break;
                //未充电
                case BatteryManager.BATTERY_STATUS_NOT_CHARGING:
                    textViews.get(0).setText("未充电");
                    break;
                case BatteryManager.BATTERY_STATUS_UNKNOWN:
                    textViews.get(0).setText("未知状态");
                    break;
                default:
                    break;
            }

            //获取电池电量
            int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL,-1);
            // Shown as the raw EXTRA_LEVEL value without dividing by EXTRA_SCALE; a missing value
            // shows "-1".
            textViews.get(1).setText(String.valueOf(level));

            //获取电池充电连接方式
            int plug = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED,-1);
            // Any value other than AC or USB, including 0 for unplugged and -1 for missing, shows
            // the not-charging text.
            switch (plug) {
                case BatteryManager.BATTERY_PLUGGED_AC:
                    textViews.get(2).setText("充电器充电");
                    break;
                case BatteryManager.BATTERY_PLUGGED_USB:
                    textViews.get(2).setText("USB充电");
                    break;
                default:
                    textViews.get(2).setText("未在充电");
                    break;
            }

            //获取电池运行状态
            int health = intent.getIntExtra(BatteryManager.EXTRA_HEALTH,-1);
            // Health codes not listed here leave the earlier text in place.
            switch (health) {
                case BatteryManager.BATTERY_HEALTH_UNKNOWN:
                    textViews.get(3).setText("未知状态");
                    break;
                case BatteryManager.BATTERY_HEALTH_GOOD:
                    textViews.get(3).setText("状态良好");
                    break;
                case BatteryManager.BATTERY_HEALTH_DEAD:
                    textViews.get(3).setText("电池没有电");
                    break;
                case BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE:
                    textViews.get(3).setText("电池电压过高");
                    break;
                case BatteryManager.BATTERY_HEALTH_OVERHEAT:
                    textViews.get(3).setText("电池过热");
                    break;
                default:
                    break;
            }

            //获取电池电压
            int voltage = intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE,-1);
            // Voltage arrives in millivolts, so for example 4200 shows as "4200mV".
            textViews.get(4).setText(String.valueOf(voltage)+"mV");

            //获取电池温度
            int temper = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE,-1);
            // Temperature arrives in tenths of a degree Celsius, so 315 becomes 31.5; a missing
            // value shows -0.1.
            textViews.get(5).setText(String.valueOf(temper*1.0/10));

            //获取电池类型
            String technology = intent.getStringExtra(BatteryManager.EXTRA_TECHNOLOGY);
            // The extra can be absent, giving null, and the view then shows empty text.
            textViews.get(6).setText(technology);
        }
    }
}
