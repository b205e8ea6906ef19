/*
 * Search bar built from R.layout.searchview, made of a back icon, a text field, a clear button and
 * a search action. The view registers itself as the text watcher, the click listener and the
 * editor-action listener. It shows the clear button only while the trimmed text is non-empty, and
 * reports back taps and trimmed queries to a SearchListener. That listener must be set before the
 * user can tap back or search.
 */
package com.hl.mromrs.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hl.mromrs.networkoptimize.R;

public class SearchView extends LinearLayout implements TextWatcher, View.OnClickListener, TextView.OnEditorActionListener {

    private ImageView backButton;
    private EditText searchEdit;
    private Button clearButton;
    private TextView searchButton;
    private SearchListener listener;

    public SearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // attachToRoot true makes the inflated children part of this layout, so the findViewById
        // calls below find them.
        LayoutInflater.from(context).inflate(R.layout.searchview, this, true);
        searchEdit = findViewById(R.id.et_search);
        clearButton = findViewById(R.id.bt_clear);
        backButton = findViewById(R.id.img_back);
        searchButton = findViewById(R.id.tv_search);
        clearButton.setVisibility(GONE);
        searchEdit.addTextChangedListener(this);
        searchEdit.setOnEditorActionListener(this);
        clearButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        searchButton.setOnClickListener(this);
    }

    public void setListener(SearchListener listener) {
        this.listener = listener;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Text made only of whitespace counts as empty, so the button stays hidden for "  ".
        if (searchEdit.getText().toString().trim().isEmpty()) {
            clearButton.setVisibility(GONE);
        } else {
            clearButton.setVisibility(VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back:
                listener.onBack();
                break;
            case R.id.bt_clear:
                // Setting empty text triggers afterTextChanged, which hides the clear button.
                searchEdit.setText("");
                break;
            case R.id.tv_search:
                // The query is trimmed, so it matches the keyboard path below.
                listener.onSearch(searchEdit.getText().toString().trim());
                break;
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Accepts the keyboard's send action, or an Enter key event.
        if (actionId == EditorInfo.IME_ACTION_SEND ||
                (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
            // A hardware Enter delivers both a down event and an up event. Only the up event, or
            // an action that comes with no event, starts a search, so one press sends one query.
            // Returning true for both events consumes the pair.
            if (event == null || event.getAction() == KeyEvent.ACTION_UP) {
                String value = searchEdit.getText().toString().trim();
                listener.onSearch(value);
            }
            return true;
        }
        return false;
    }

    public interface SearchListener {
        void onBack();

        void onSearch(String text);
    }
}
