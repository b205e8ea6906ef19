/*
 * Shows device, SIM, traffic and memory details on one page, loaded once when the page first
 * becomes visible. loadData fills a list of brand, model, version and MAC rows. It then sets
 * TextViews from a SIM info map that TelephonyUtil.collectInfo fills, and starts a signal-strength
 * listener. That listener is switched off when the page is hidden or paused and back on in
 * onResume, but only once loadData has created it.
 */
package com.hl.mromrs.fragment;

import android.app.ActivityManager;
import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.hl.mromrs.base.LazyLoadFragment;
import com.hl.mromrs.map.PhoneMonitor;
import com.hl.mromrs.util.NetUtil;
import com.hl.mromrs.util.SystemInfo;
import com.hl.mromrs.util.TelephonyUtil;
import com.hl.mromrs.adapter.BrandInfoAdapter;
import com.hl.mromrs.model.DetailInfo;
import com.hl.mromrs.networkoptimize.R;

import java.util.ArrayList;
import java.util.List;

public class BaseInfoFragment extends LazyLoadFragment {
    private View contentView;
    private ListView infoList;
    private TextView imeiView;
    private TextView imsiView;
    private TextView iccidView;
    private TextView networkView;
    private TextView rxTotalView;
    private TextView txTotalView;
    private TextView freeMemView;
    private TextView usedMemView;
    private TextView operatorView;
    /**
     * Filled by populateInfo; loadData runs at most once per instance, so rows are not duplicated.
     */
    private List<DetailInfo> infoItems = new ArrayList<>();
    private TelephonyManager telephonyManager;
    /**
     * Null until populateInfo runs, which the null checks in onHidden, onResume and onPause rely
     * on.
     */
    private PhoneMonitor signalListener;
    private ActivityManager activityManager;

    @Override
    public View createView() {
        contentView = LayoutInflater.from(context).inflate(R.layout.baseinfo_layout, null);
        initInfoViews();
        return contentView;
    }

    @Override
    public void loadData() {
        populateInfo();
    }

    @Override
    protected void onHidden() {
        super.onHidden();
        if (signalListener != null) {
            // LISTEN_NONE stops all callbacks for this listener. After a hide, listening restarts
            // only at the next onResume, since loadData does not run again.
            telephonyManager.listen(signalListener, PhoneStateListener.LISTEN_NONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (signalListener != null) {
            telephonyManager.listen(signalListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
        }
        // Page tracking pairs onPageStart here with onPageEnd under the same "baseInfo" name in
        // onPause.
        com.umeng.analytics.MobclickAgent.onPageStart("baseInfo");
    }

    @Override
    public void onPause() {
        super.onPause();
        if (signalListener != null) {
            telephonyManager.listen(signalListener, PhoneStateListener.LISTEN_NONE);
        }
        com.umeng.analytics.MobclickAgent.onPageEnd("baseInfo");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cleared so the fragment holds no reference to the listener or the system services after
        // destruction.
        signalListener = null;
        telephonyManager = null;
        activityManager = null;
    }

    private void initInfoViews() {
        infoList = (ListView) contentView.findViewById(R.id.lv_phoneinfo);
        imeiView = (TextView) contentView.findViewById(R.id.tv_imei);
        imsiView = (TextView) contentView.findViewById(R.id.tv_imsi);
        iccidView = (TextView) contentView.findViewById(R.id.tv_iccid);
        operatorView = (TextView) contentView.findViewById(R.id.tv_opertor);
        networkView = (TextView) contentView.findViewById(R.id.tv_network);
        txTotalView = (TextView) contentView.findViewById(R.id.tv_txtotal);
        rxTotalView = (TextView) contentView.findViewById(R.id.tv_rxtotal);
        usedMemView = (TextView) contentView.findViewById(R.id.tv_usemem);
        freeMemView = (TextView) contentView.findViewById(R.id.tv_freemem);
        // Fetched during createView, so both managers exist before loadData can run, which waits
        // for onActivityCreated.
        telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
    }

    private void populateInfo() {
        infoItems.add(new DetailInfo("品牌", SystemInfo.getBrand()));
        infoItems.add(new DetailInfo("型号", android.os.Build.MODEL));
        infoItems.add(new DetailInfo("系统版本", SystemInfo.getOsVersion()));
        String macAddress = NetUtil.getMacAddress();
        infoItems.add(new DetailInfo("MAC地址", macAddress));
        BrandInfoAdapter adapter = new BrandInfoAdapter(context,infoItems);
        infoList.setAdapter(adapter);

        // collectInfo must run before the simInfo lookups below, which read the keys it stores; a
        // missing key gives null and an empty view.
        TelephonyUtil.collectInfo(telephonyManager);
        // subscriptionId comes from the base class and is Integer.MAX_VALUE if no SIM was found in
        // slot 0.
        signalListener = PhoneMonitor.getInstance(telephonyManager, subscriptionId);
        telephonyManager.listen(signalListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
        imeiView.setText(TelephonyUtil.simInfo.get("IMEI"));
        imsiView.setText(TelephonyUtil.simInfo.get("IMSI"));
        iccidView.setText(TelephonyUtil.simInfo.get("ICCID"));
        operatorView.setText(TelephonyUtil.simInfo.get("运营商"));
        networkView.setText(TelephonyUtil.simInfo.get("网络类型"));

        String txTotal = SystemInfo.getTxTotal();
        txTotalView.setText(txTotal);
        String rxTotal = SystemInfo.getRxTotal();
        rxTotalView.setText(rxTotal);

        // Free memory is read through activityManager; used memory is read without it.
        String freeMem = SystemInfo.getAvailableMemory(activityManager);
        String usedMem = SystemInfo.getUsedMemory();
        usedMemView.setText(usedMem);
        freeMemView.setText(freeMem);
    }
}
