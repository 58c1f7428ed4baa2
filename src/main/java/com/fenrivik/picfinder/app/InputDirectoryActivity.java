/*
 * Shows a dialog-themed screen with a single text field; when the keyboard's Done action fires, it
 * returns the typed text to the caller under KEY_DIRECTORY with RESULT_OK and closes.
 */
package com.fenrivik.picfinder.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.fenrivik.picfinder.R;
import com.fenrivik.picfinder.util.PreferenceHolder;

/**
 * This class is made directory activity.
 * 
 */
public class InputDirectoryActivity extends SherlockActivity
    implements TextView.OnEditorActionListener {

    /** directory key */
    public final static String KEY_DIRECTORY = InputDirectoryActivity.class
        .getName() + ".key.directory";

    /** edittext */
    private EditText mText = null;

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // The theme is set before super.onCreate so the dialog style applies to the window being
        // created.
        setTheme(PreferenceHolder.DIALOG_THEME);
        super.onCreate(savedInstanceState);
        setTitle(R.string.menu_make_directory);
        setContentView(R.layout.make_directory);
        mText = (EditText)findViewById(R.id.text_directory);
        mText.setOnEditorActionListener(this);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onEditorAction(final TextView v, final int actionId,
        final KeyEvent event) {
        switch (actionId) {
        case EditorInfo.IME_ACTION_DONE:
            final Intent intent = getIntent();
            // The result sent back is the launching intent with the entered text added to it.
            intent.putExtra(KEY_DIRECTORY, mText.getText().toString());
            setResult(RESULT_OK, intent);
            finish();
            break;
        default:
            break;
        }
        // Returning true for every action, not only Done, marks all editor actions as handled.
        return true;
    }
}
