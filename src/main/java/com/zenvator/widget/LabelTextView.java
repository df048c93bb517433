/*
 * Row layout that pairs a justified label with a content text, plus right and down arrow
 * indicators. The constructor reads the XML attributes first, inflates view_label_text into
 * itself, and then applies each value through the public setters, which delegate to the child
 * views. The label goes through JustifyTextView.setJustifyText, so it is padded to that view's
 * justifyLength, and a trailing '：' stays after the padding.
 */
package com.zenvator.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.zenvator.autolayout.widget.AutoLinearLayout;
import com.zenvator.library.R;

/**
 * 标签和内容文本
 */
public class LabelTextView extends AutoLinearLayout {
	
	private JustifyTextView labelView;
	private TextView textView;
	private TextView arrowRightView;
	private TextView arrowDownView;

	public LabelTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.LabelTextView);
		String label = array.getString(R.styleable.LabelTextView_label);
		String text = array.getString(R.styleable.LabelTextView_text);
		String hint = array.getString(R.styleable.LabelTextView_hint);
		// The label color defaults to #878787 when the attribute is absent.
		int color = Color.parseColor("#878787");
		color = array.getColor(R.styleable.LabelTextView_label_text_color, color);
		// Single-line mode and both arrows default to false, so the arrows start out GONE.
		boolean single = array.getBoolean(R.styleable.LabelTextView_single, false);
		boolean arrowRightVisible = array.getBoolean(R.styleable.LabelTextView_arrow_right_visible, false);
		boolean arrowDownVisible = array.getBoolean(R.styleable.LabelTextView_arrow_down_visible, false);
		// Every value is copied out before recycling, because a recycled TypedArray must not be
		// read again.
		array.recycle();
		LayoutInflater.from(context).inflate(R.layout.view_label_text, this);
		labelView = findViewById(R.id.tv_label);
		textView = findViewById(R.id.tv_text);
		arrowRightView = findViewById(R.id.arrow_right);
		arrowDownView = findViewById(R.id.arrow_down);
		// The setters run only after the findViewById calls, since each one dereferences a child
		// view.
		setLabel(label);
		setText(text);
		setHint(hint);
		setSingle(single);
		setLabelTextColor(color);
		setArrowRightVisibility(arrowRightVisible);
		setArrowDownVisibility(arrowDownVisible);
	}

	public void setLabel(String label) {
		// Stored raw in the label view, which displays the padded form.
		labelView.setJustifyText(label);
	}
	
	public void setLabelTextColor(int color) {
		labelView.setTextColor(color);
	}
	
	public void setText(String text) {
		// A null string, such as an absent text attribute, leaves the content empty, since
		// TextView treats null as empty text.
		textView.setText(text);
	}
	
	public void setText(int resId) {
		textView.setText(resId);
	}
	
	/**
	 * Gravity applies to the content text only. This layout's own gravity is left unchanged, and a
	 * gravity that LinearLayout's constructor applies before the content text exists is dropped.
	 */
	@Override
	public void setGravity(int gravity) {
		if (textView != null) {
			textView.setGravity(gravity);
		}
	}

	public void setHint(String hint) {
		textView.setHint(hint);
	}

	public void setHint(int hint) {
		textView.setHint(hint);
	}

	public CharSequence getText() {
		return textView.getText();
	}
	
	public void setSingle(boolean single) {
		// Affects only the content text; the label keeps its own line settings.
		textView.setSingleLine(single);
	}
	
	public void setArrowRightVisibility(boolean visible) {
		// Hidden arrows use GONE, so they take up no space in the row.
		if(visible) {
			arrowRightView.setVisibility(VISIBLE);
		} else {
			arrowRightView.setVisibility(GONE);
		}
	}
	
	public void setArrowDownVisibility(boolean visible) {
		if(visible) {
			arrowDownView.setVisibility(VISIBLE);
		} else {
			arrowDownView.setVisibility(GONE);
		}
	}
}
