/*
 * Asks the user to confirm leaving: OK runs the listener given through setExitListener and then
 * closes the dialog, while Cancel only closes it.
 */
package com.hl.mromrs.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.hl.mromrs.map.ActionListener;
import com.hl.mromrs.networkoptimize.R;

public class ExitDialogFragment extends DialogFragment implements View.OnClickListener{
    private Button cancelButton, okButton;
    private View rootView;
    private ActionListener exitListener;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = LayoutInflater.from(getActivity()).inflate(R.layout.exitdialog_layout, null);
        // Requires the fragment to be shown as a dialog, since getDialog returns null otherwise.
        getDialog().setTitle("提示");
        //找到退出Dialog中的控件
        findViews();
        bindListeners();
        return rootView;
    }

    private void bindListeners() {
        okButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    private void findViews() {
        okButton = (Button) rootView.findViewById(R.id.btn_ok);
        cancelButton = (Button) rootView.findViewById(R.id.btn_cancel);
    }

    /**
     * Must be called before the OK button is pressed, because onClick uses exitListener without a
     * null check.
     */
    public void setExitListener(ActionListener listener){
        this.exitListener = listener;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.btn_ok:
                // The listener runs before dismiss, while the dialog is still showing.
                exitListener.onDone();
                dismiss();
                break;
            case R.id.btn_cancel:
                dismiss();
                break;
            default:
                break;
        }
    }
}
