/*
 * Edits the voice-call settings of the CQT test: the number to dial, cycle count, call interval
 * and call time, kept in the CQTTestTable held by CQTSettingActivity. resumeWork copies the stored
 * values into the fields. pauseWork writes the fields back, using defaults for empty or
 * non-numeric input, so edits are saved whenever the page is paused.
 */
package com.hl.mromrs.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.hl.mromrs.base.BaseServiceFragment;
import com.hl.mromrs.db.CQTTestTable;
import com.hl.mromrs.networkoptimize.R;
import com.hl.mromrs.ui.CQTSettingActivity;

public class SpeechTestFragment extends BaseServiceFragment{

    private String tag = "SpeechTestFragment";
    private View rootView;
    private EditText phoneInput;
    private EditText cycleInput;
    private EditText intervalInput;
    private EditText timeInput;

    private CQTTestTable testTable;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_speech_test, container, false);
        // The cast requires CQTSettingActivity as host; the table is fetched once and used by both
        // loadSettings and saveSettings.
        testTable = ((CQTSettingActivity)getActivity()).getCqtTestTable();
        initViews();
        return rootView;
    }

    private void initViews(){
        phoneInput = (EditText)rootView.findViewById(R.id.phone_number);
        cycleInput = (EditText)rootView.findViewById(R.id.cycle_index);
        intervalInput = (EditText)rootView.findViewById(R.id.call_interval);
        timeInput = (EditText)rootView.findViewById(R.id.call_time);
    }

    @Override
    public void resumeWork() {
        loadSettings();
    }

    @Override
    public void pauseWork() {
        saveSettings();
    }

    private void saveSettings(){

        String phoneNum = phoneInput.getText().toString().trim();
        String cycleNum = cycleInput.getText().toString().trim();
        String callinterval = intervalInput.getText().toString().trim();
        String callTime = timeInput.getText().toString().trim();

        // Empty fields fall back to "10086", 10 cycles, an interval of 10 and a time of 40; so does
        // a numeric field that does not hold one to nine digits, which parseInt could not take.
        String speechPhone = phoneNum.equals("") ? "10086" : phoneNum;
        // Example: "2.5" or "-3" fail the pattern and become 10, while "007" passes and parses to
        // 7.
        String speechCycle = !cycleNum.matches("\\d{1,9}") ? "10" : cycleNum;
        String speechSpace = !callinterval.matches("\\d{1,9}") ? "10" : callinterval;
        String speechTime = !callTime.matches("\\d{1,9}") ? "40" : callTime;

        // The phone number is only checked for emptiness, so any non-empty text is stored as
        // typed.
        testTable.setPhoneNum(speechPhone);
        testTable.setSpeechCycleNum(Integer.parseInt(speechCycle));
        testTable.setSpeechSpace(Integer.parseInt(speechSpace));
        testTable.setSpeechTime(Integer.parseInt(speechTime));
        // All four settings are written to the record with id 1.
        testTable.update(1L);
    }

    private void loadSettings(){

        // Each stored number is shown as plain decimal text, which saveSettings reads back the
        // same way.
        String phoneNum = testTable.getPhoneNum();
        phoneInput.setText(phoneNum);
        int cycleNum = testTable.getSpeechCycleNum();
        cycleInput.setText(String.valueOf(cycleNum));
        int callIntver = testTable.getSpeechSpace();
        intervalInput.setText(String.valueOf(callIntver));
        int callTime = testTable.getSpeechTime();
        timeInput.setText(String.valueOf(callTime));

    }

    @Override
    public void releaseWork() {

    }
}
