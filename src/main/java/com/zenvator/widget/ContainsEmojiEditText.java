/*
 * EditText that deletes just-typed or pasted text when it contains a match for the regular
 * expression set through setFilter; until a pattern is set, nothing is removed. onTextChanged
 * records where the latest edit landed and what it inserted, and afterTextChanged reads those
 * fields to decide whether to delete that range. The view also stops the parent from intercepting
 * touches while its text can scroll, swaps its key listener and ellipsize in setEnabled, and moves
 * the caret to the end whenever text is set.
 */
package com.zenvator.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.KeyListener;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 过滤emoji不能输入的EditText
 */
public class ContainsEmojiEditText extends EditText implements TextWatcher {

    /**
     * Captured once in init; setEnabled restores the key listener when enabled and the ellipsize
     * when disabled.
     */
    private KeyListener keyListener;
    private TextUtils.TruncateAt ellipsize;
    private Pattern filterPattern;
    /**
     * Passed from onTextChanged to afterTextChanged: start, length and content of the text the
     * latest edit inserted.
     */
    private int changeStart;
    private int changeCount;
    private String changedText;

    public ContainsEmojiEditText(Context context) {
        super(context);
        init();
    }

    public ContainsEmojiEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ContainsEmojiEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private boolean canScroll(){
        int offset = getScrollY();
        // How far the laid-out text exceeds the visible area between compound paddings, e.g. a
        // 500px layout in a 300px view with 20px top and bottom padding gives 500 - 260 = 240.
        int range = getLayout().getHeight() - (getHeight() - getCompoundPaddingTop() - getCompoundPaddingBottom());
        if(range == 0) return false;
        // True once scrolled down, or at the top with more than one pixel left to scroll; a
        // negative range at offset 0 gives false.
        return (offset > 0) || (offset < range - 1);
    }

    private void init(){
        keyListener = getKeyListener();
        ellipsize = getEllipsize();
        addTextChangedListener(this);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        changeStart = start;
        changeCount = count;
        // The substring is exactly the inserted characters, so it is empty when an edit only
        // removes text.
        changedText = s.subSequence(start, start + count).toString();
    }

    @Override
    public void afterTextChanged(Editable s) {
        // An empty insertion falls through to a delete of zero characters, which leaves the text
        // unchanged.
        if(!TextUtils.isEmpty(changedText)){
            if(filterPattern == null){
                return;
            }
            // find() matches anywhere, so one matching character removes the whole insertion: with
            // filter "[0-9]", pasting "ab1" deletes all three characters.
            Matcher matcher = filterPattern.matcher(changedText);
            if(!matcher.find()){
                return;
            }
        }
        s.delete(changeStart, changeStart + changeCount);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean result = super.onTouchEvent(event);
        // While the text can scroll, the parent is told not to intercept this gesture, so drags
        // move the field's text rather than the container; the request is lifted on ACTION_UP.
        if(canScroll()) {
            getParent().requestDisallowInterceptTouchEvent(true);
            if (event.getAction() == MotionEvent.ACTION_UP) {
                getParent().requestDisallowInterceptTouchEvent(false);
            }
        }
        return result;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Disabled: the key listener is removed so typing does nothing, and the ellipsize from
        // construction is applied; enabled: ellipsize is cleared.
        setEllipsize(enabled?null:ellipsize);
        setKeyListener(enabled?keyListener:null);
    }

    /**
     * 设置过滤规则
     *
     * @param regex 正则表达式
     */
    public void setFilter(String regex){
        // A null or empty regex turns filtering off.
        this.filterPattern = TextUtils.isEmpty(regex) ? null : Pattern.compile(regex);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        super.setText(text, type);
        if (text != null) {
            // Puts the caret after the last character; null text leaves the selection as it is.
            setSelection(getText().length());
        }
    }
}
