/*
 * A progress dialog whose text can be set before or after it is shown. Until onCreate has found
 * the message view, setMessage keeps the text in pendingMessage; after that it writes straight to
 * the view.
 */
package com.zenvator.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.zenvator.library.R;

public class LoadingDialog extends Dialog {
    private TextView messageView;
    private CharSequence pendingMessage;

    public LoadingDialog(Context context, CharSequence message) {
        super(context, R.style.YbDialogStyle);
        setMessage(message);
    }

    public void setMessage(CharSequence message) {
        if (messageView != null) {
            messageView.setText(message);
        } else {
            pendingMessage = message;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.progress_dialog);
        messageView = findViewById(R.id.message);
        // A null pending message leaves the text from the layout.
        if (pendingMessage != null) {
            setMessage(pendingMessage);
        }
    }
}
