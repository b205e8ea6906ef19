/*
 * Takes the log path from the intent, removes its extension, titles the screen with the remaining
 * file name and shows the matching .jpg if it exists, toasting otherwise.
 */
package com.hl.mromrs.ui;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.hl.mromrs.base.BaseActivity;
import com.hl.mromrs.networkoptimize.R;
import com.hl.mromrs.util.ToastUtil;

import java.io.File;

/**
 * 室分LOG查看: shows the floor plan with its coloured points that IndoorDotActivity saved as
 * <name>.jpg next to the log CSV <name>.csv (intent extra "path"), titled with the log name.
 */
public class IndoorHistoryActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_indoor_history);
        findViewById(R.id.iv_back).setOnClickListener(this);
        String path = getIntent().getStringExtra("path");
        // Without a path there is nothing to load, and returning early leaves the title and image
        // empty.
        if (path == null) {
            ToastUtil.show(this, "读取LOG异常,请检查LOG文件");
            return;
        }
        // Cuts at the last dot, e.g. "/sdcard/logs/floor1.csv" gives the title "floor1" and the
        // image "/sdcard/logs/floor1.jpg"; a path with no dot is used whole.
        String base = path.contains(".") ? path.substring(0, path.lastIndexOf(".")) : path;
        ((TextView) findViewById(R.id.tv_title)).setText(new File(base).getName());
        File image = new File(base + ".jpg");
        if (image.exists()) {
            ((ImageView) findViewById(R.id.imageview))
                    .setImageBitmap(BitmapFactory.decodeFile(image.getPath()));
        } else {
            // Shown when no .jpg with the log's base name sits beside it.
            ToastUtil.show(this, "未找到平面图");
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_back) {
            finish();
            slideInFromLeft();
        }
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
