/*
 * Shows a note layout as a dialog whose single button closes it, and each time it starts it
 * stretches the dialog window to the full screen width.
 */
package com.hl.mromrs.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.hl.mromrs.networkoptimize.R;

public class NoteDialogFragment extends DialogFragment implements View.OnClickListener {

    private Dialog dialog;

    private View rootView;

    private TextView infoText;

    private Button noteButton;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.note_layout,null);
        dialog = getDialog();
        initViews();
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // getDialog() returns null when the fragment is embedded as a plain view instead of shown
        // as a dialog, and the resize is skipped then. The size is set after super.onStart, which
        // shows the dialog; the width is the display width in pixels and the height wraps the
        // content.
        if (dialog != null){
            DisplayMetrics dm = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
            Window window = dialog.getWindow();
            window.setLayout(dm.widthPixels, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    private void initViews(){
        infoText = (TextView) rootView.findViewById(R.id.tv_info);
        noteButton = (Button) rootView.findViewById(R.id.btn_note);
        noteButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.btn_note:
                dismiss();
                break;
        }
    }
}
