/*
 * Shows a modal confirm dialog with a title, a message and one or two buttons; the static show
 * method is the only way to create one. onCreate inflates the layout, looks up the views, fills
 * them from the stored strings and wires both buttons to onClick. A button press and a plain
 * dismiss both go through onClick. onClick installs a dismiss listener on the base Dialog and then
 * closes it. That listener tells the click listener which button was pressed and then passes the
 * dismiss on to the listener stored by setOnDismissListener.
 */
package com.zenvator.widget;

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

public class CommonDialog extends Dialog implements View.OnClickListener {
    private String title;
    private String message;
    private String positiveText;
    private String negativeText;
    /**
     * Receives BUTTON_NEGATIVE or BUTTON_POSITIVE once, after the window has closed.
     */
    private OnClickListener clickListener;
    /**
     * Kept here and not on the base Dialog, because onClick takes the base dismiss-listener slot
     * for itself each time it closes the dialog.
     */
    private OnDismissListener dismissListener;
    private TextView titleView;
    private TextView contentView;
    private View buttonLayout;
    private Button negativeButton;
    private Button positiveButton;
    private View divider;

    /**
     * Private, so dialogs are created only through show.
     */
    private CommonDialog(Context context, String title, String message,
        String negativeText, String positiveText, OnClickListener clickListener) {
        super(context, R.style.YbDialogStyle);
        this.title = title;
        this.message = message;
        this.negativeText = negativeText;
        this.positiveText = positiveText;
        this.clickListener = clickListener;
        // The owner activity is set only for an Activity context; any other context leaves it
        // unset.
        if (context instanceof Activity) {
            setOwnerActivity((Activity) context);
        }
    }

    private void bindClickListeners() {
        negativeButton.setOnClickListener(this);
        positiveButton.setOnClickListener(this);
    }

    private void bindData() {
        // TextUtils.isEmpty hides the title for both null and empty text.
        titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        titleView.setText(title);
        contentView.setText(message);
        negativeButton.setText(negativeText);
        positiveButton.setText(positiveText);
        // With a null positiveText, the button row and the positive button keep whatever
        // visibility the layout declares.
        if (positiveText != null) {
            buttonLayout.setVisibility(View.VISIBLE);
            positiveButton.setVisibility(View.VISIBLE);
        }
        // A null negativeText leaves the negative button and divider as the layout has them and
        // gives the positive button the single-button background.
        if (negativeText != null) {
            negativeButton.setVisibility(View.VISIBLE);
            divider.setVisibility(View.VISIBLE);
            positiveButton.setBackgroundResource(R.drawable.yb_dialog_right_button_press);
        } else {
            positiveButton.setBackgroundResource(R.drawable.yb_dialog_single_button_press);
        }
    }

    private void findViews() {
        titleView = findViewById(R.id.tv_title);
        contentView = findViewById(R.id.tv_content);
        buttonLayout = findViewById(R.id.llayoutButtom);
        negativeButton = findViewById(R.id.b_negative);
        positiveButton = findViewById(R.id.b_positive);
        divider = findViewById(R.id.v_line);
    }

    public static void show(Context context, String title, String message, String negativeText,
        String positiveText, OnClickListener clickListener) {
        CommonDialog dialog = new CommonDialog(context, title, message, negativeText, positiveText,
            clickListener);
        // No reference is returned, so callers can't close or change the dialog after this.
        dialog.show();
    }

    @Override
    public void setOnDismissListener(OnDismissListener listener) {
        this.dismissListener = listener;
    }

    // Dismissing without pressing a button is reported as the negative button
    @Override
    public void dismiss() {
        // Dialog.cancel, used for the back key, also ends up in dismiss, so a back press is
        // reported as negative too.
        onClick(negativeButton);
    }

    @Override
    public void onClick(final View v) {
        // The anonymous listener captures v and reports it only after the window has closed; it is
        // replaced on every call, so only the latest call is reported.
        super.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                if (clickListener != null) {
                    clickListener.onClick(dialog, v == negativeButton ? BUTTON_NEGATIVE : BUTTON_POSITIVE);
                }
                if (dismissListener != null) {
                    dismissListener.onDismiss(dialog);
                }
            }
        });
        super.dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_common);
        // This only blocks closing by a tap outside; the back key can still cancel, which dismiss
        // reports as negative.
        setCanceledOnTouchOutside(false);
        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
        attributes.width = WindowManager.LayoutParams.WRAP_CONTENT;
        // findViews must run after setContentView and before the other two calls, because they
        // read the fields it fills.
        findViews();
        bindData();
        bindClickListeners();
    }
}
