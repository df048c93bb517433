/*
 * Sends user feedback text to the server through FeedbackRequest, and closes the screen once the
 * request succeeds. The submit button is the text view found in initViews, and setListeners
 * depends on it having already been found there.
 */
package com.zenvator.humanities.ui.center;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zenvator.base.BaseActivity;
import com.zenvator.humanities.R;
import com.zenvator.humanities.notice.FeedbackRequest;

import app.request.HttpRequestTask;

public class FeedBackActivity extends BaseActivity {

    private EditText contentEdit;

    private TextView submitButton;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_feedback;
    }

    @Override
    protected void initViews() {
        setTitleResWithBack(R.string.feedback, true);
        contentEdit = findViewById(R.id.content_text);
        submitButton = findViewById(R.id.submit_btn);
        submitButton.setText(R.string.submit);
        submitButton.setVisibility(View.VISIBLE);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void setListeners() {
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is trimmed first, so input made only of spaces counts as empty: it
                // shows the content_no_empty toast and sends nothing.
                String content = contentEdit.getText().toString().trim();
                if (TextUtils.isEmpty(content)) {
                    showShortToast(R.string.content_no_empty);
                } else {
                    FeedbackRequest request = new FeedbackRequest(v.getContext());
                    request.setContent(content);
                    request.setResultListener(new HttpRequestTask.ResultListener<Void>() {
                        @Override
                        public void onFailure(String sysTime, String msg, int failureCode) {
                            // On failure the screen stays open with the typed text kept, so it can
                            // be sent again.
                            showShortToast(msg);
                        }

                        @Override
                        public void onSuccess(String sysTime, String msg, Void result) {
                            showShortToast(msg);
                            // On success the server's message is shown, then the screen closes.
                            finish();
                        }
                    });
                    // Passing true shows a loading dialog while the request runs.
                    request.executeWithDialog(true);
                }
            }
        });
    }
}
