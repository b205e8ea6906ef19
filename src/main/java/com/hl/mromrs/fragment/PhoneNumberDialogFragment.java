/*
 * Asks for a mobile number in a dialog, filled in from the "number" entry of the "userInfo"
 * preferences. On OK the input must pass isValidPhone. A valid number is committed to those
 * preferences and passed to the callback set through setCallback, and then the dialog closes. An
 * invalid number only shows a toast, and Cancel closes without saving.
 */
package com.hl.mromrs.fragment;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.hl.mromrs.map.StringCallback;
import com.hl.mromrs.networkoptimize.R;
import com.hl.mromrs.util.PreferencesHolder;
import com.hl.mromrs.util.ToastUtil;
import com.hl.mromrs.view.CleanEditText;

public class PhoneNumberDialogFragment extends DialogFragment implements View.OnClickListener{

    private View dialogView;

    private Button okButton, cancelButton;

    private CleanEditText numberInput;

    private SharedPreferences prefs;

    private SharedPreferences.Editor prefsEditor;

    private StringCallback callback;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_layout, null);
        getDialog().setTitle("请输入电话号");
        findViews();
        bindListeners();
        return dialogView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The preferences and editor are fetched here, so the commit in onClick relies on onResume
        // having run first. Reloading on each resume shows the latest saved number, or an empty
        // field if none is stored.
        prefs = PreferencesHolder.getPreferences(getActivity(), "userInfo");
        prefsEditor = prefs.edit();
        String number = prefs.getString("number", "");
        numberInput.setText(number);
    }

    private void bindListeners() {
        okButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    private void findViews() {
        numberInput = (CleanEditText) dialogView.findViewById(R.id.cet_number);
        okButton = (Button) dialogView.findViewById(R.id.btn_ok);
        cancelButton = (Button) dialogView.findViewById(R.id.btn_cancel);
    }

    public void setCallback(StringCallback callback){
        this.callback = callback;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_ok:
                String n = numberInput.getText().toString();
                if (isValidPhone(n)){
                    // commit writes synchronously, so the number is stored before the callback and
                    // dismiss run.
                    prefsEditor.putString("number", n).commit();
                    // A dialog the system recreated has no callback; the number is still saved.
                    if (callback != null)
                        callback.onText(n);
                    dismiss();
                }else {
                    ToastUtil.showToast(getActivity(), "请输入正确的手机号码");
                }
                break;
            case R.id.btn_cancel:
                dismiss();
                break;
        }
    }

    /**
     * Accepts exactly 11 digits: a leading 1, a second digit from 3 to 8, then nine more. For
     * example, "13812345678" matches, "12812345678" fails on the second digit, and a 10-digit
     * entry fails on length; surrounding spaces also fail, because the input is not trimmed.
     */
    private boolean isValidPhone(String s){
        String regex = "^1[345678][0-9]\\d{8}$";
        return s.matches(regex);
    }
}
