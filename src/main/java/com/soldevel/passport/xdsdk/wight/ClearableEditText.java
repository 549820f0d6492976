/*
 * EditText that draws an X at its right edge while it holds text, and clears the text when a touch
 * is released over that area. A TextWatcher keeps the showClear flag in step with the content and
 * triggers a redraw. onDraw and onTouchEvent both read that flag and use a square whose side
 * equals the view's height.
 */
package com.soldevel.passport.xdsdk.wight;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * 有文字时右侧显示一个清除标记，点击标记清空输入
 */
public class ClearableEditText extends EditText {
    private final Paint markPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Set only by afterTextChanged; read by onDraw and onTouchEvent.
     */
    private boolean showClear = false;

    public ClearableEditText(Context context) {
        super(context);
        markPaint.setColor(0xff999999);
        markPaint.setStrokeWidth(4);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                showClear = s.length() > 0;
                invalidate();
            }
        });
    }

    /** 清除标记占右侧一个方块，边长为控件高度 */
    private int markSize() {
        return getHeight();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (showClear) {
            int size = markSize();
            // Adding getScrollX keeps the mark at the visible right edge when the text scrolls
            // sideways. The X is inset by a third of the square on each side, so a height of 90
            // gives left W-60, right W-30 and a 30-pixel X.
            float left = getScrollX() + getWidth() - size + size / 3f;
            float right = getScrollX() + getWidth() - size / 3f;
            float top = size / 3f;
            float bottom = size - size / 3f;
            canvas.drawLine(left, top, right, bottom, markPaint);
            canvas.drawLine(left, bottom, right, top, markPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (showClear && event.getAction() == MotionEvent.ACTION_UP
                && event.getX() > getWidth() - markSize()) {
            setText("");
            return true;
        }
        return super.onTouchEvent(event);
    }
}
