/*
 * Saves the choice made in two radio groups and restores it when the screen is built. initViews
 * attaches a change listener to each group that writes the checked id and its resource name, then
 * restoreCheckedState checks the saved button it gets from storedRateId. The listeners are
 * attached before the restore, so checking a button during the restore can fire them and rewrite
 * the same values.
 */
package com.hl.mromrs.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.hl.mromrs.base.BaseActivity;
import com.hl.mromrs.networkoptimize.R;

/**
 * Keeps two radio choices under "rate1" and "rate2" in sharedPrefs, each with its button's
 * resource name under "rate1_name" and "rate2_name", and restores them when the screen opens.
 */
public class SettingRateActivity extends BaseActivity implements View.OnClickListener {

    /**
     * These four and the indoor buttons below are kept only so restoreCheckedState can check the
     * stored choice in each group.
     */
    private RadioButton luce1Button;
    private RadioButton luce2Button;
    private RadioButton luce3Button;
    private RadioButton luce4Button;

    private RadioButton indoor1Button;
    private RadioButton indoor2Button;
    private RadioButton indoor3Button;
    private RadioButton indoor4Button;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_rate);
        initViews();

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

    private void initViews() {
        RadioGroup luceGroup = (RadioGroup) findViewById(R.id.rg_luce);
        luceGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                SharedPreferences.Editor editor = sharedPrefs.edit();
                // Ids are assigned per build, so the button's resource name is stored beside its
                // id and is what storedRateId reads back.
                editor.putInt("rate1", checkedId);
                editor.putString("rate1_name", getResources().getResourceEntryName(checkedId));
                editor.apply();
            }
        });
        luce1Button = (RadioButton) findViewById(R.id.rb_luce1);
        luce2Button = (RadioButton) findViewById(R.id.rb_luce2);
        luce3Button = (RadioButton) findViewById(R.id.rb_luce3);
        luce4Button = (RadioButton) findViewById(R.id.rb_luce4);

        RadioGroup indoorGroup = (RadioGroup) findViewById(R.id.rg_indoor);
        indoorGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                SharedPreferences.Editor editor = sharedPrefs.edit();
                // Same scheme as the first group, under the rate2 keys.
                editor.putInt("rate2", checkedId);
                editor.putString("rate2_name", getResources().getResourceEntryName(checkedId));
                editor.apply();
            }
        });
        indoor1Button = (RadioButton) findViewById(R.id.rb_indoor1);
        indoor2Button = (RadioButton) findViewById(R.id.rb_indoor2);
        indoor3Button = (RadioButton) findViewById(R.id.rb_indoor3);
        indoor4Button = (RadioButton) findViewById(R.id.rb_indoor4);

        // Must run after both listeners and all eight buttons are bound, because checking a button
        // notifies its group.
        restoreCheckedState();
    }

    private void restoreCheckedState() {
        // An id that matches no button in the group falls back to rb_luce3, the same button used
        // when nothing is stored.
        int checkedId1 = storedRateId(this, sharedPrefs, "rate1", R.id.rb_luce3);
        switch (checkedId1) {
            case R.id.rb_luce1:
                luce1Button.setChecked(true);
                break;
            case R.id.rb_luce2:
                luce2Button.setChecked(true);
                break;
            case R.id.rb_luce3:
                luce3Button.setChecked(true);
                break;
            case R.id.rb_luce4:
                luce4Button.setChecked(true);
                break;
            default:
                luce3Button.setChecked(true);
                break;
        }

        // The second group falls back to rb_indoor1 in the same way.
        int checkedId2 = storedRateId(this, sharedPrefs, "rate2", R.id.rb_indoor1);
        switch (checkedId2) {
            case R.id.rb_indoor1:
                indoor1Button.setChecked(true);
                break;
            case R.id.rb_indoor2:
                indoor2Button.setChecked(true);
                break;
            case R.id.rb_indoor3:
                indoor3Button.setChecked(true);
                break;
            case R.id.rb_indoor4:
                indoor4Button.setChecked(true);
                break;
            default:
                indoor1Button.setChecked(true);
                break;
        }
    }

    /**
     * The checked button's id under key: found by the resource name stored beside it; a choice
     * stored with no name (by an earlier version) keeps its stored id.
     */
    static int storedRateId(Context context, SharedPreferences prefs, String key, int defaultId) {
        // For example, a stored name rb_luce2 resolves to this build's id for rb_luce2 even if the
        // stored int differs. A name that resolves to nothing gives 0, and then the stored int is
        // used, or defaultId if there is none.
        int id = context.getResources().getIdentifier(prefs.getString(key + "_name", ""), "id",
                context.getPackageName());
        return id != 0 ? id : prefs.getInt(key, defaultId);
    }

    @Override
    public void onClick(View view) {
        // Only the back button is handled; any other click does nothing.
        if (view.getId() == R.id.iv_back) finish();
    }

}
