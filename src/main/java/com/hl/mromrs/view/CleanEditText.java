/*
 * Auto-complete text box that shows a clear icon as its right compound drawable while it has focus
 * and holds text, and empties the text when that icon is tapped. The focus and text-change
 * callbacks are both registered on the view itself and decide visibility through
 * setClearIconVisible. They share the hasFocus flag, so text changes made while the box is
 * unfocused never show the icon.
 */
package com.hl.mromrs.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;

import com.hl.mromrs.networkoptimize.R;

public class CleanEditText extends AutoCompleteTextView implements TextWatcher, View.OnFocusChangeListener {

    private Drawable clearIcon;

    private boolean hasFocus;

    public CleanEditText(Context context) {
        this(context, null);
    }

    public CleanEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public CleanEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        clearIcon = getResources().getDrawable(R.mipmap.clear_normal_list);
        // The bounds start 30 pixels left of zero to cancel the 30-pixel canvas shift in onDraw,
        // so the icon stays in place while the text moves right.
        clearIcon.setBounds(-30, 0, clearIcon.getIntrinsicWidth() - 30, clearIcon.getIntrinsicHeight());
        setClearIconVisible(false);
        setOnFocusChangeListener(this);
        addTextChangedListener(this);
    }

    private void setClearIconVisible(boolean visible) {
        Drawable right = visible ? clearIcon : null;
        // Rereads the current drawables so the left, top and bottom ones survive, and only index
        // 2, the right slot, is swapped.
        setCompoundDrawables(getCompoundDrawables()[0],
                getCompoundDrawables()[1], right, getCompoundDrawables()[3]);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (getCompoundDrawables()[2] != null) {
                // The hit area is the strip between the content's right edge and the inner padding
                // edge, where the right drawable sits. With width 500, total right padding 60 and
                // padding 10, any x between 440 and 490 counts.
                boolean touched = (event.getX() > (getWidth() - getTotalPaddingRight()))
                        && (event.getX() < (getWidth() - getPaddingRight()));
                if (touched) {
                    // Clearing fires onTextChanged, which hides the icon again, and the event
                    // still reaches super.
                    setText("");
                }
            }
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (hasFocus) {
            setClearIconVisible(s.length() > 0);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        this.hasFocus = hasFocus;
        if (hasFocus) {
            setClearIconVisible(getText().length() > 0);
        } else {
            setClearIconVisible(false);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Shifting the whole canvas moves the text 30 pixels right, and it also moves the icon
        // back by the 30 pixels its bounds were offset.
        canvas.translate(30, 0);
        super.onDraw(canvas);
    }
}
