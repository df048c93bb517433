/*
 * TextView that stretches text shorter than justifyLength characters (default 4, read from XML) to
 * the width of justifyLength characters. justify puts a filler character between each pair of
 * characters, widens it with ScaleXSpan and makes it transparent, so only the real characters
 * show. setJustifyText stores the raw text and displays the padded result, keeping a trailing
 * full-width colon outside the padding.
 */
package com.zenvator.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.ScaleXSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import com.zenvator.library.R;

/**
 * 按固定字数两端对齐的TextView
 */
public class JustifyTextView extends TextView {

	private int justifyLength;
	/**
	 * Raw text as last passed in, without fillers; returned by getJustifyText.
	 */
	private CharSequence justifyText;
	
	public JustifyTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.JustifyTextView);
        justifyLength = array.getInt(R.styleable.JustifyTextView_justifyLength, 4);
        array.recycle();
        setJustifyText(getText());
	}

    private CharSequence justify(CharSequence text, String suffix) {
        if (TextUtils.isEmpty(text)) {
            return "";
        }
        int length = text.length();
        // Text already at or over the target length is not padded, only suffixed.
        if(length >= justifyLength){
            return text + suffix;
        }
        StringBuilder padded = new StringBuilder(text);
        // Inserting from the end backwards keeps earlier indexes valid: "abc" becomes "ab正c", then
        // "a正b正c", so the fillers sit at odd indexes.
        for(int i=length-1; i > 0; i--){
            padded.insert(i, "正");
        }
        String justifyText = padded.toString();
        SpannableString spannableStr = new SpannableString(justifyText + suffix);
        float scaleX;
        if(length == 1){
            scaleX = justifyLength - 1;
        } else {
            // The missing justifyLength - length character widths are shared among length - 1
            // fillers: "ab" with justifyLength 4 gives 2/1 = 2.0, so 2 + 2.0 = 4 widths; "abc"
            // gives 1/2 = 0.5, so 3 + 0.5 + 0.5 = 4.
            scaleX = ((float)(justifyLength-length))/(length - 1);
        }
        // Stepping by 2 from index 1 hits only fillers, and bounding by justifyText's length keeps
        // the suffix unstyled.
        for(int j=1; j < justifyText.length(); j+=2){
            ScaleXSpan span = new ScaleXSpan(scaleX);
            spannableStr.setSpan(span, j, j+1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableStr.setSpan(new ForegroundColorSpan(Color.TRANSPARENT), j, j+1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannableStr;
    }

    public CharSequence getJustifyText() {
        return justifyText;
    }

    public void setJustifyText(int resId){
        setJustifyText(getContext().getString(resId));
    }

    public void setJustifyText(CharSequence text) {
        this.justifyText = text;
        // A trailing '：' is split off and passed as the suffix so it follows the padded text; null
        // or empty text ends up as "".
        if (!TextUtils.isEmpty(text) && text.charAt(text.length() - 1) == '：') {
            super.setText(justify(text.subSequence(0, text.length() - 1), "："), TextView.BufferType.NORMAL);
        } else {
            super.setText(justify(text, ""), TextView.BufferType.NORMAL);
        }
    }

}
