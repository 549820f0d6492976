/*
 * Builds in code a dimmed full-screen overlay with a centered panel that offers two sign-in
 * choices, a guest button and a phone-or-account button, beneath a title and a divider. The
 * constructor stores the Activity, then initBase styles the root and initView adds the panel and,
 * last of all, an empty full-size FrameLayout. Each button is a RelativeLayout that a helper
 * assembles and returns with no layout params; initView then gives it an id and a position. The
 * second button's label depends on two third-party config values read through
 * XDHelper.getThirdParty.
 */
package com.soldevel.passport.xdsdk.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soldevel.passport.xdsdk.XDHelper;
import com.soldevel.passport.xdsdk.utils.TxwyLayout;

public class TxwyTapLoginLayout extends RelativeLayout {
Activity activity;

    public TxwyTapLoginLayout(Activity activity) {
        super(activity);
        this.activity = activity;
        initBase();
        initView();
    }
    private void initBase() {
        // 0x80000000 is black with alpha 0x80 (128 of 255), so whatever lies behind the overlay
        // stays visible at about half strength.
        setBackgroundColor(0x80000000);
        setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    private void initView() {
            // The panel is w(1000) by h(670), centered, and gets the rl_main id; the title,
            // divider and both buttons are its children.
            RelativeLayout contentLayout = new RelativeLayout(activity);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                TxwyLayout.L1080P.w(1000), TxwyLayout.L1080P.h(670));
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        contentLayout.setId(XDHelper.getIdentifier(activity, "rl_main", "id"));
        contentLayout.setBackgroundResource(XDHelper.getIdentifier(activity, "v4_txwy_xd_login_main_bg", "drawable"));
            addView(contentLayout,layoutParams);


        //选择登录方式
        TextView textView = new TextView(activity);
        layoutParams = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layoutParams.topMargin = TxwyLayout.L1080P.h(65);
        // A fixed numeric id, needed because both the divider and the guest button are placed
        // BELOW this title.
        textView.setId(101010);
        textView.setText("选择登录方式");
        textView.setTextColor(0xff383838);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, TxwyLayout.L1080P.getFontSize(50));
        contentLayout.addView(textView, layoutParams);

        //分割线
        View divider = new View(activity);
        // The divider is a one-pixel-tall grey line spanning the panel minus the side margins,
        // h(38) under the title.
        RelativeLayout.LayoutParams dividerParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                1);
        dividerParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        dividerParams.addRule(RelativeLayout.BELOW, textView.getId());
        dividerParams.topMargin = TxwyLayout.L1080P.h(38);
        dividerParams.leftMargin = TxwyLayout.L1080P.h(50);
        dividerParams.rightMargin = TxwyLayout.L1080P.h(50);
        divider.setBackgroundColor(0xFF888888);
        contentLayout.addView(divider, dividerParams);

        //游客登录
        RelativeLayout gusetLayout = getBtnGuesttLayout();
        // The id is set after the helper returns and before the phone button's BELOW rule reads it
        // through getId.
        gusetLayout.setId(XDHelper.getIdentifier(activity,"login_guest_btn_layout_id", "id"));
        layoutParams = new RelativeLayout.LayoutParams(
            TxwyLayout.L1080P.w(794), TxwyLayout.L1080P.h(136));
        // Also anchored to the title, not to the divider; its h(100) top margin clears the
        // divider, which sits h(38) below the title.
        layoutParams.addRule(RelativeLayout.BELOW, textView.getId());
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layoutParams.topMargin = TxwyLayout.L1080P.h(100);
        contentLayout.addView(gusetLayout,layoutParams);


        //手机登录
        RelativeLayout phoneLayout = getBtnPhoneLayout();
        phoneLayout.setId(XDHelper.getIdentifier(activity,"login_account_btn_layout_id", "id"));
        layoutParams = new RelativeLayout.LayoutParams(
            TxwyLayout.L1080P.w(794), TxwyLayout.L1080P.h(136));
        layoutParams.addRule(RelativeLayout.BELOW, gusetLayout.getId());
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layoutParams.topMargin = TxwyLayout.L1080P.h(62);
        contentLayout.addView(phoneLayout,layoutParams);

        // Added after the panel, so it is drawn above the panel and covers the whole root; it
        // holds no children here and is reachable through the fl_content id.
        FrameLayout frameLayout = new FrameLayout(activity);
        layoutParams = new RelativeLayout.LayoutParams(
            LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_START);
        frameLayout.setId(XDHelper.getIdentifier(activity, "fl_content", "id"));
        addView(frameLayout, layoutParams);
    }

    /**
     * Suppresses lint's ResourceType check for this method.
     */
    @SuppressLint("ResourceType")
    private RelativeLayout getBtnGuesttLayout() {
        RelativeLayout layout = new RelativeLayout(activity);
        // With CENTER gravity the RelativeLayout centers its icon and text as one group inside the
        // button background.
        layout.setGravity(Gravity.CENTER);
        //游客登录按钮
        layout.setBackgroundResource(XDHelper.getIdentifier(activity, "v4_txwy_tap_login_guest_bg", "drawable"));

        //游客登录图标
        ImageView guestLoginImg = new ImageView(activity);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(TxwyLayout.L1080P.w(64), TxwyLayout.L1080P.h(64));
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        // The label is placed RIGHT_OF the icon, so this right margin becomes the gap between the
        // icon and the text.
        layoutParams.rightMargin = TxwyLayout.L1080P.w(50);
        guestLoginImg.setId(XDHelper.getIdentifier(activity, "iv_guest_login", "id"));
        guestLoginImg.setImageResource(XDHelper.getIdentifier(activity, "txwy_tap_guest_icon", "drawable"));
        layout.addView(guestLoginImg,layoutParams);

        //游客登录text
        TextView textViewGuest = new TextView(activity);
        layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.RIGHT_OF, guestLoginImg.getId());
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        // Fixed numeric id; the label text is a hardcoded string rather than a localized lookup.
        textViewGuest.setId(104104);
        textViewGuest.setText("游客登录");
        textViewGuest.setTextColor(0xffeeeaea);
        textViewGuest.setTextSize(TypedValue.COMPLEX_UNIT_PX, TxwyLayout.L1080P.getFontSize(46));
        layout.addView(textViewGuest,layoutParams);
        return layout;
    }

    /**
     * Same structure as the guest button, except that the icon also carries ALIGN_PARENT_LEFT.
     */
    private RelativeLayout getBtnPhoneLayout() {
        RelativeLayout layout = new RelativeLayout(activity);
        layout.setGravity(Gravity.CENTER);
        //手机登录按钮
        layout.setBackgroundResource(XDHelper.getIdentifier(activity, "v4_txwy_tap_login_phone_bg", "drawable"));

        //手机登录图标
        ImageView phoneLoginImg = new ImageView(activity);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(TxwyLayout.L1080P.w(64), TxwyLayout.L1080P.h(64));
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        layoutParams.rightMargin = TxwyLayout.L1080P.w(50);
        phoneLoginImg.setId(XDHelper.getIdentifier(activity, "iv_login", "id"));
        phoneLoginImg.setImageResource(XDHelper.getIdentifier(activity, "txwy_tap_phone_icon", "drawable"));
        layout.addView(phoneLoginImg,layoutParams);

        //手机登录text
        TextView textViewXD = new TextView(activity);
        layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        layoutParams.addRule(RelativeLayout.RIGHT_OF, phoneLoginImg.getId());

        // Both values are compared as strings below; the label switches only when the two are
        // exactly "true".
        String openTapLoginView = XDHelper.getThirdParty(activity, "txwy_open_tap_loginview");
        String openTapLoginViewForCheck = XDHelper.getThirdParty(activity, "txwy_open_tap_for_check");
        //两项配置都为true时显示账号登录，否则显示手机登录
        if (TextUtils.equals("true",openTapLoginViewForCheck) && TextUtils.equals("true",openTapLoginView)){
            // TextUtils.equals is case-sensitive and false against null, so a missing key or a
            // value such as "TRUE" falls to the phone-login label.
            textViewXD.setText("账号登录");
        }else {
            textViewXD.setText("手机登录");
        }

        textViewXD.setTextColor(0xffff6601);
        textViewXD.setTextSize(TypedValue.COMPLEX_UNIT_PX, TxwyLayout.L1080P.getFontSize(46));
        layout.addView(textViewXD,layoutParams);
        return layout;
    }
}
