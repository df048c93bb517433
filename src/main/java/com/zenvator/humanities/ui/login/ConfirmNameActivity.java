/*
 * A single-field text editor. The launching intent supplies the title, hint, maxLength and initial
 * content, and saving returns the field's text under content with RESULT_OK.
 */
package com.zenvator.humanities.ui.login;

import android.content.Intent;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zenvator.base.BaseActivity;
import com.zenvator.humanities.R;

/**
 * 输入名字
 */
public class ConfirmNameActivity extends BaseActivity {

    private TextView confirmButton;
    private EditText contentEdit;

    @Override
    protected void initData() {
        Intent intent = getIntent();

        String title = intent.getStringExtra("title");
        setTitleWithBack(title, true);

        String hint = intent.getStringExtra("hint");
        // Without a hint extra, the hint is built from the edit_hint string with the title
        // appended.
        if (hint == null) {
            hint = getString(R.string.edit_hint) + title;
            contentEdit.setHint(hint);
        } else {
            contentEdit.setHint(hint);
        }

        // The limit defaults to 30 characters. The LengthFilter replaces any filters the field
        // had, and it is set before the content, so longer initial content is cut to the limit.
        int maxLength = intent.getIntExtra("maxLength", 30);
        InputFilter[] filters = {new InputFilter.LengthFilter(maxLength)};
        contentEdit.setFilters(filters);
        contentEdit.setText(intent.getStringExtra("content"));
    }

    @Override
    protected void initViews() {
        confirmButton = findViewById(R.id.titleButton);
        confirmButton.setVisibility(View.VISIBLE);
        confirmButton.setText(R.string.btn_save);

        contentEdit = findViewById(R.id.edit_text);
    }

    @Override
    protected void setListeners() {
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveAndFinish();
            }
        });
    }

    /**
     * Returns whatever is in the field, even an empty string, so the caller must check it. Leaving
     * by back navigation returns no content.
     */
    protected void saveAndFinish() {
        Intent intent = new Intent();
        intent.putExtra("content", contentEdit.getText().toString());
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected boolean isLoginRequired() {
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_confirm_name;
    }
}
