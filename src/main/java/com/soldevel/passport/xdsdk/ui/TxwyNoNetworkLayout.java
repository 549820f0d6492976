/*
 * Full-screen white view with one centred line of no-network text in the SDK language.
 */
package com.soldevel.passport.xdsdk.ui;

import android.app.Activity;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soldevel.passport.xdsdk.XDHelper;
import com.soldevel.passport.xdsdk.utils.TxwyLayout;

/**
 * 网页加载失败时盖在网页上的提示：没有网络，点击返回
 */
public class TxwyNoNetworkLayout extends LinearLayout {

    public TxwyNoNetworkLayout(Activity activity) {
        super(activity);
        // MATCH_PARENT in both directions lets it cover the web page it is laid over.
        setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setGravity(Gravity.CENTER);
        setBackgroundColor(0xffffffff);

        TextView tv = new TextView(activity);
        tv.setText(XDHelper.getStringByLocale(activity, "MSG_NO_NETWORK"));
        tv.setTextColor(0xff383838);
        // The size comes from TxwyLayout.L1080P and is applied in raw pixels, so it must already
        // be in px.
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, TxwyLayout.L1080P.getFontSize(40));
        addView(tv);
    }
}
