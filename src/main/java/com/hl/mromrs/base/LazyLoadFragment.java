/*
 * Defers a fragment's data load until its view exists and the fragment is shown to the user, then
 * runs loadData at most once per instance. setUserVisibleHint and onActivityCreated can arrive in
 * either order, so both call tryLoadData, and whichever call makes the three flags line up
 * triggers the load. It also builds the view only once and keeps it, and looks up the subscription
 * id of the SIM in slot 0 for subclasses.
 */
package com.hl.mromrs.base;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class LazyLoadFragment extends Fragment{
    //判断Fragment的视图是否已被创建
    private boolean created;
    //判断Fragmente的视图是否可见
    protected boolean visible;
    //判断Fragment是否已经加载过数据
    private boolean firstLoad = true;

    //其他Fragment需要用到的成员
    protected View rootView;
    protected SubscriptionManager subscriptionManager;
    public Context context;
    /**
     * Stays at Integer.MAX_VALUE below API 22, or when no active subscription sits in slot 0.
     */
    protected int subscriptionId = Integer.MAX_VALUE;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (getUserVisibleHint()) {
            visible = true;
            tryLoadData();
        } else {
            visible = false;
            // Called on every hide, even if data was never loaded, so overrides must handle state
            // that was never set up.
            onHidden();
        }
    }

    protected void onHidden() {
        //该方法用于暂停对UI显示有影响的后台线程,子类可以重写该方法
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        subscriptionManager = (SubscriptionManager) getActivity().getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            SubscriptionInfo info =
                    subscriptionManager.getActiveSubscriptionInfoForSimSlotIndex(0);
            if (info != null) {
                subscriptionId = info.getSubscriptionId();
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is built only on the first call; any later call returns the same rootView.
        if (rootView == null) {
            rootView = createView();
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        //此时视图已创建
        created = true;
        tryLoadData();
    }

    private void tryLoadData() {
        if (created && visible && firstLoad) {
            loadData();
            // Cleared after the first load, so becoming visible again later does not reload;
            // subclasses must refresh on their own.
            firstLoad = false;
        }
    }

    public abstract View createView();

    public abstract void loadData();

}
