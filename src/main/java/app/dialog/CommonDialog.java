/*
 * Shows a centered confirm dialog with an optional title, a message and up to two buttons, and
 * reports clicks to a DialogInterface.OnClickListener as BUTTON_NEGATIVE or BUTTON_POSITIVE. All
 * settings are captured in the constructor, and onCreate applies them in a fixed order. findViews
 * caches the child views, fillViews sets the texts and picks which buttons show, and bindListeners
 * attaches the click handlers; each step relies on the fields filled in by the step before it. The
 * cancelable flag governs dismissal by the back key, by an outside touch and by a button click
 * alike.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.zenvator.library.R;

/**
 * 确定、取消对话框
 */
public class CommonDialog extends Dialog {
    private DialogInterface.OnClickListener listener;

    private String title;
    private String message;
    private String negativeText;
    private String positiveText;
    private boolean cancelable;
    private TextView titleView;
    private TextView messageView;
    private View buttonLayout;
    private Button negativeButton;
    private Button positiveButton;
    private View divider;

    /**
     * Passing an Activity context also records that activity as the owner; any other context
     * leaves the owner unset.
     */
    public CommonDialog(Context context, String title, String message, String negativeText, String positiveText, boolean cancelable, DialogInterface.OnClickListener listener) {
        super(context, R.style.YbDialogStyle);
        this.title = title;//可以是null
        this.message = message;
        this.negativeText = negativeText;
        this.positiveText = positiveText;
        this.cancelable = cancelable;
        this.listener = listener;
        if (context instanceof Activity) {
            setOwnerActivity((Activity) context);
        }
    }

    private void bindListeners() {
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(CommonDialog.this, DialogInterface.BUTTON_NEGATIVE);
                }
                // When cancelable is false, the button does not close the dialog, so the listener
                // has to dismiss it through the DialogInterface it receives.
                if (cancelable) {
                    dismiss();
                }
            }
        });
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(CommonDialog.this, DialogInterface.BUTTON_POSITIVE);
                }
                if (cancelable) {
                    dismiss();
                }
            }
        });
    }

    private void fillViews() {
        // A null or empty title hides the title view entirely.
        titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        titleView.setText(title);
        messageView.setText(message);
        negativeButton.setText(negativeText);
        positiveButton.setText(positiveText);

        // 存在一个按钮的情况
        if (positiveText != null) {
            // A non-null positive text makes the button bar and the positive button visible; with
            // a null positive text, neither is changed here.
            buttonLayout.setVisibility(View.VISIBLE);
            positiveButton.setVisibility(View.VISIBLE);
        }

        // 存在两个按钮情况
        if (negativeText != null) {
            // The divider is shown only when both buttons can appear.
            negativeButton.setVisibility(View.VISIBLE);
            divider.setVisibility(View.VISIBLE);
            // With a negative text, the positive button takes the right-side background next to
            // the divider; without one, it takes the single-button background, e.g. negativeText
            // null and positiveText non-null gives the single style.
            positiveButton.setBackgroundResource(R.drawable.yb_dialog_right_button_press);
        } else {
            positiveButton.setBackgroundResource(R.drawable.yb_dialog_single_button_press);
        }
    }

    private void findViews() {
        titleView = findViewById(R.id.tv_title);
        messageView = findViewById(R.id.tv_content);
        buttonLayout = findViewById(R.id.llayoutButtom);
        negativeButton = findViewById(R.id.b_negative);
        positiveButton = findViewById(R.id.b_positive);
        divider = findViewById(R.id.v_line);// 按钮之间的分割线
    }

    /**
     * 显示确定/取消对话框
     *
     * @param negativeText 取消按钮(null为不显示)
     * @param positiveText 确定按钮(null为不显示)
     * @param listener 监听事件
     */
    public static void show(Context context, String title, String message, String negativeText, String positiveText, boolean cancelable, DialogInterface.OnClickListener listener) {
        // The instance is not returned, so after this call the dialog is reached only through the
        // DialogInterface passed to the listener.
        CommonDialog dialog = new CommonDialog(context, title, message, negativeText, positiveText, cancelable, listener);
        dialog.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_common);
        // Applying the flag here makes it cover the back key and taps outside the window as well
        // as the buttons.
        setCancelable(cancelable);
        setCanceledOnTouchOutside(cancelable);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        findViews();
        fillViews();
        bindListeners();
    }
}
