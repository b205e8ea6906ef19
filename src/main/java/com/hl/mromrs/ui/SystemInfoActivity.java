/*
 * Shows system information as two pages, BaseInfoFragment and ExtraInfoFragment, in a ViewPager
 * that uses a pair of radio buttons as tabs. onCreate only binds views and sets the title.
 * refreshData builds the pager adapter, attaches listeners that keep the checked tab and the shown
 * page in step in both directions, and resumes the analytics agent. saveData pauses the agent and
 * releaseResources reports the end of the process to it.
 */
package com.hl.mromrs.ui;

import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.hl.mromrs.adapter.FragmentTabAdapter;
import com.hl.mromrs.base.BaseActivity;
import com.hl.mromrs.fragment.BaseInfoFragment;
import com.hl.mromrs.fragment.ExtraInfoFragment;
import com.hl.mromrs.networkoptimize.R;
import com.umeng.analytics.MobclickAgent;

/**
 * 系统信息Activity
 */

public class SystemInfoActivity extends BaseActivity implements View.OnClickListener {
    private ImageView backButton;
    private TextView titleView;
    private RadioGroup tabGroup;
    private RadioButton baseInfoButton;
    private RadioButton extraInfoButton;
    private ViewPager infoPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_system_info);
        initViews();

    }

    @Override
    public void refreshData() {
        // Each call creates new fragment instances and a new adapter, then attaches every listener
        // again.
        setupPager();
        setupListeners();
        MobclickAgent.onResume(this);
    }

    @Override
    public void saveData() {
        MobclickAgent.onPause(this);
    }

    @Override
    public void releaseResources() {
        MobclickAgent.onKillProcess(this);
    }

    private void initViews() {
        backButton = (ImageView) findViewById(R.id.iv_back);
        titleView = (TextView) findViewById(R.id.tv_title);
        titleView.setText("系统信息");
        tabGroup = (RadioGroup) findViewById(R.id.rgp_name);
        baseInfoButton = (RadioButton) findViewById(R.id.rbtn_baseinfo);
        extraInfoButton = (RadioButton) findViewById(R.id.rbtn_extrainfo);
        infoPager = (ViewPager) findViewById(R.id.vp_sysinfo);

    }

    private void setupPager() {
        // Array order fixes the page index: 0 is the base info page and 1 the extra info page,
        // matching the indexes used by both listeners.
        Fragment[] fragments = new Fragment[]{new BaseInfoFragment(), new ExtraInfoFragment()};
        FragmentTabAdapter tabAdapter = new FragmentTabAdapter(fragmentManager, fragments);
        infoPager.setAdapter(tabAdapter);
    }

    private void setupListeners() {
        backButton.setOnClickListener(this);
        tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                // Any id other than the two tabs leaves the page unchanged.
                switch (checkedId) {
                    case R.id.rbtn_baseinfo:
                        infoPager.setCurrentItem(0);
                        break;
                    case R.id.rbtn_extrainfo:
                        infoPager.setCurrentItem(1);
                        break;
                }
            }
        });
        infoPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Swiping to a page checks its tab, which fires the group listener and asks for
                // that same page again.
                switch (position) {
                    case 0:
                        baseInfoButton.setChecked(true);
                        break;
                    case 1:
                        extraInfoButton.setChecked(true);
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void onClick(View view) {
        // Only the back button is handled; slideInFromLeft runs after finish has been requested.
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                slideInFromLeft();
                break;
        }
    }

}
