/*
 * Builds a toast anchored to the bottom of the screen, with a text view inside a centered linear
 * layout created in code instead of from an XML layout. The constructor sets position and view,
 * and building the view is what assigns mTextView, so setText only works on a constructed
 * instance. makeText constructs first, then applies text and duration.
 */
package com.soldevel.passport.xdsdk.wight;

import android.app.Activity;
import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.soldevel.passport.xdsdk.XDHelper;
import com.soldevel.passport.xdsdk.utils.TxwyLayout;
import com.soldevel.passport.xdsdk.utils.Utils;

/**
 * @类名 ToastCustom
 * @说明 自定义的显示在屏幕底部的Toast
 */

public class ToastCustom {
    /**
     * These values match Toast.LENGTH_SHORT and Toast.LENGTH_LONG, so setDuration can pass them
     * straight to the toast.
     */
    public static final int LENGTH_SHORT = 0;
    public static final int LENGTH_LONG = 1;

    Toast toast;
    Context mContext;
    TextView mTextView;

    public ToastCustom(Activity context) {
        mContext = context;
        //创建一个Toast提示消息
        toast = new Toast(mContext);
        //设置Toast提示消息在屏幕所占的位置
        int xOffset = 0;
        if (Utils.isHorizontal(context)){
            int navigationBarHeight = Utils.getNavigationBarHeight(context);
            if (navigationBarHeight > 0){
                // Example: in landscape with a 126 px navigation bar, xOffset becomes 63; a height
                // of zero leaves the offset at 0.
                xOffset = navigationBarHeight/2;
            }
        }
        // 260 is the vertical offset in pixels from the bottom edge.
        toast.setGravity(Gravity.BOTTOM,xOffset,260);
        //设置Toast视图内容,由代码动态创建
        toast.setView(getRootView(context));
    }

    public void setText(String text) {
        // mTextView is never null here because the constructor's getRootView call assigns it.
        mTextView.setText(text);

    }

    public void setDuration(int duration) {
        toast.setDuration(duration);
    }

    public void show() {
        toast.show();
    }

    public static ToastCustom makeText(Activity context, String message, int duration) {
        ToastCustom result = new ToastCustom(context);
        result.setText(message);
        result.setDuration(duration);
        return result;
    }

    private View getRootView(Context context) {
        mTextView = new TextView(context);
        mTextView.setTextColor(0xFF000000);
        // The size is in raw pixels, so it does not scale with screen density or user font
        // settings.
        mTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,50F);
        LinearLayout contentView = new LinearLayout(context);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.leftMargin = TxwyLayout.L1080P.w(40);
        lp.rightMargin = TxwyLayout.L1080P.w(40);
        int resourceId = XDHelper.getIdentifier(context, "twxy_toast_bg", "drawable");
        contentView.setBackgroundResource(resourceId);
        contentView.setGravity(Gravity.CENTER);
        contentView.addView(mTextView,lp);

        return contentView;
    }
}
