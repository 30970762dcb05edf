/*
 * An EditText that shows a clear icon at its right end only while it has focus and contains text,
 * and empties itself when a touch is released over that icon. Focus changes, text-change callbacks
 * and the constructors all route to updateClearIcon, which sets or removes the right compound
 * drawable. Every setText, including clearing, also moves the cursor to the end.
 */
package com.obterex.fun.funbase.view;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;

import com.obterex.fun.funbase.R;
import com.zhuge.CommonUtils;

public class ClearEditText extends AppCompatEditText implements TextWatcher, View.OnFocusChangeListener {
    private Drawable clearIcon;
    private boolean hasFocus;

    public ClearEditText(Context context) {
        super(context);
        initView(context);
    }

    public ClearEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ClearEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * The icon is loaded before setupListeners and refreshIcon run, so the first refresh has a
     * drawable. hasFocus starts false, so the icon starts hidden.
     */
    private void initView(Context context) {
        clearIcon = context.getResources().getDrawable(R.drawable.icon_base_close);
        setCompoundDrawablePadding(CommonUtils.dpToPx(context,8.0));
        setupListeners();
        refreshIcon();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The touch counts as an icon tap when its distance from the right edge is below
        // getCompoundPaddingRight, which covers the icon width, the drawable padding and the right
        // padding. For example, with width 600 and compound padding 60, a release at x 560 is 40
        // from the edge, so the text is cleared.
        if (clearIcon!=null&&event.getAction() == MotionEvent.ACTION_UP) {
            // 点击落在右侧清除图标区域内时清空文本
            int x = (int) event.getX();
            int fromX = getWidth() - x;
            int minX = getCompoundPaddingRight();
            if (fromX < minX) {
                clearText();
            }
        }else if(clearIcon==null&&getText().length()>0){
            refreshIcon();
        }

        return super.onTouchEvent(event);
    }

    /**
     * An empty field is left alone, so no extra text-change callbacks fire.
     */
    public void clearText() {
        if (!TextUtils.isEmpty(getText().toString())) {
            setText("");
        }
    }

    private void setupListeners() {
        try {
            setOnFocusChangeListener(this);
            addTextChangedListener(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * This override updates hasFocus and redraws the icon; the listener below only records the
     * flag.
     */
    @Override
    protected void onFocusChanged(boolean localHasFocus, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(localHasFocus, direction, previouslyFocusedRect);
        this.hasFocus = localHasFocus;
        refreshIcon();
    }

    @Override
    public void onFocusChange(View localView, boolean localHasFocus) {
        hasFocus = localHasFocus;
    }

    /**
     * beforeTextChanged sees the old text and onTextChanged sees the new text. Because
     * onTextChanged runs second, the icon ends up matching the new content.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        super.onTextChanged(s, start, before, count);
        updateClearIcon(s);
    }

    @Override
    public void afterTextChanged(Editable s) {
        postInvalidate();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        updateClearIcon(s);
    }

    /**
     * Puts the cursor after the last character following any programmatic text change, including
     * clearText.
     */
    @Override
    public void setText(CharSequence text, TextView.BufferType type) {
        super.setText(text, type);
        setSelection(length());
    }

    private void refreshIcon() {
        CharSequence text = getText();
        updateClearIcon(text);
    }

    /**
     * The first call always sets the icon, and the branches then decide the final state: the icon
     * stays only when the field is focused and s is non-empty.
     */
    private void updateClearIcon(CharSequence s) {
        setCompoundDrawablesWithIntrinsicBounds(null, null, clearIcon, null);
        if (hasFocus) {
            if (!TextUtils.isEmpty(s)) {
                setCompoundDrawablesWithIntrinsicBounds(null, null, clearIcon, null);
            } else {
                setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            }
        } else {
            setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }
        postInvalidate();
    }

}
