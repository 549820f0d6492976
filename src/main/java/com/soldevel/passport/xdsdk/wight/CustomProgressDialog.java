/*
 * Builds, without XML, a title-less Dialog whose centred vertical layout holds a spinning
 * ProgressBar above a message line, on a mostly opaque black background, with sizes taken from
 * TxwyLayout.L1080P. The dialog is returned without being shown.
 */
package com.soldevel.passport.xdsdk.wight;

import android.app.Activity;
import android.app.Dialog;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.soldevel.passport.xdsdk.utils.TxwyLayout;

/**
 * 加载中对话框：一个转圈的 ProgressBar 和一行文字
 */
public class CustomProgressDialog {

    public static Dialog createLoadingDialog(Activity activity, String msg) {
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        int padding = TxwyLayout.L1080P.w(40);
        layout.setPadding(padding, padding, padding, padding);
        // An alpha of 0xcc is 204/255, about 80% opacity.
        layout.setBackgroundColor(0xcc000000);

        layout.addView(new ProgressBar(activity));

        TextView tv = new TextView(activity);
        tv.setText(msg);
        tv.setTextColor(0xffffffff);
        // The pixel unit is used because getFontSize already returns screen pixels, not sp.
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, TxwyLayout.L1080P.getFontSize(35));
        layout.addView(tv);

        Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
        dialog.setContentView(layout);
        return dialog;
    }
}
