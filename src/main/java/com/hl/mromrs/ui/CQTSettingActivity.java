/*
 * Shows four CQT setting pages in a ViewPager kept in step with a RadioGroup of tabs. The one
 * CQTTestTable row is loaded in onCreate before initPager builds the pages, and getCqtTestTable
 * hands that same instance to the pages.
 */
package com.hl.mromrs.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.hl.mromrs.adapter.PageFragmentAdapter;
import com.hl.mromrs.base.BaseActivity;
import com.hl.mromrs.db.CQTTestTable;
import com.hl.mromrs.db.DbManager;
import com.hl.mromrs.fragment.ConnectTestFragment;
import com.hl.mromrs.fragment.FtpTestFragment;
import com.hl.mromrs.fragment.SpeechTestFragment;
import com.hl.mromrs.fragment.WebTestFragment;
import com.hl.mromrs.networkoptimize.R;

import java.util.ArrayList;
import java.util.List;

/**
 * CQT测试设置: 网页、连接、FTP、语音四个标签页, 共同编辑同一条CQTTestTable记录,
 * 各页在自己的onPause中保存.
 */
public class CQTSettingActivity extends BaseActivity {

    private CQTTestTable cqtTestTable;
    private RadioGroup tabGroup;
    private ViewPager settingPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cqtsetting);
        // The row is created on first use by CQTTestActivity, which loads it the same way.
        cqtTestTable = (CQTTestTable) DbManager.getInstance().findFirst(CQTTestTable.class);
        tabGroup = (RadioGroup) findViewById(R.id.rg_cqt_tab);
        settingPager = (ViewPager) findViewById(R.id.vp_cqt_setting);
        // initPager runs only after both the group and the pager are found, since it sets the
        // adapter and listeners on them.
        initPager();
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back only finishes here; unlike the other screens it plays no slide animation.
                finish();
            }
        });
    }

    /**
     * Page i belongs to the i-th radio button of tabGroup; each drives the other.
     */
    private void initPager() {
        List<Fragment> fragments = new ArrayList<>();
        fragments.add(new WebTestFragment());
        fragments.add(new ConnectTestFragment());
        fragments.add(new FtpTestFragment());
        fragments.add(new SpeechTestFragment());
        // The page order here must match the order of the radio buttons in tabGroup, because both
        // listeners map between them by index alone.
        settingPager.setAdapter(new PageFragmentAdapter(fragmentManager, fragments));
        tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Maps the checked button's id to its child position, e.g. checking the third
                // button selects page 2, the FTP page.
                settingPager.setCurrentItem(group.indexOfChild(group.findViewById(checkedId)));
            }
        });
        // A swipe checks the matching button, which fires onCheckedChanged; that only asks for the
        // page already current, so the two listeners do not keep triggering each other.
        settingPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                ((RadioButton) tabGroup.getChildAt(position)).setChecked(true);
            }
        });
    }

    /**
     * The CQT settings row that the four tab fragments edit and save.
     */
    public CQTTestTable getCqtTestTable() {
        // Returns the instance loaded in onCreate, so an edit made on one page is seen by the
        // other pages before any save.
        return cqtTestTable;
    }

    @Override
    public void refreshData() {
    }

    @Override
    public void saveData() {
    }

    @Override
    public void releaseResources() {
    }
}
