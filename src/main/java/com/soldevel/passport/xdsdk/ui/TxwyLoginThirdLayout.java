/*
 * Builds a full-screen login screen entirely in code, with no XML layout. The screen holds a
 * centered card with a close button, a logo, one social login image (Twitter or Facebook, picked
 * by a config value), a Google image, a captioned divider and a bottom row of guest and account
 * entries. Drawables, strings and most view ids are looked up by resource name through
 * XDHelper.getIdentifier, and every size passes through TxwyLayout.L1080P so 1080p design units
 * scale to the screen. The constructor runs initBase and then initView, which calls the two helper
 * builders for the bottom row.
 */
package com.soldevel.passport.xdsdk.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soldevel.passport.xdsdk.XDHelper;
import com.soldevel.passport.xdsdk.utils.ConfigInfoUtil;
import com.soldevel.passport.xdsdk.utils.TxwyLayout;

public class TxwyLoginThirdLayout extends RelativeLayout {
    /**
     * Activity used both to create every child view and to resolve resources by name.
     */
    private Activity context;

    public TxwyLoginThirdLayout(Activity context) {
        super(context);
        this.context = context;
        initBase();
        initView();
    }

    private void initBase() {
        setBackgroundResource(XDHelper.getIdentifier(context, "txwy_main_activity_bg", "drawable"));
        // Because the class extends RelativeLayout, LayoutParams here is
        // RelativeLayout.LayoutParams; a parent that adds this view with its own params replaces
        // these.
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    @SuppressLint("ResourceType")
    private void initView() {
        RelativeLayout layout_main = new RelativeLayout(context);
        // The card is 1000 by 670 design units, centered in the root; every other widget except
        // the content frame is placed inside it.
        LayoutParams rlp = new RelativeLayout.LayoutParams(
                TxwyLayout.L1080P.w(1000), TxwyLayout.L1080P.h(670));
        rlp.addRule(RelativeLayout.CENTER_IN_PARENT);
        layout_main.setId(XDHelper.getIdentifier(context, "rl_main", "id"));
        layout_main.setBackgroundResource(XDHelper.getIdentifier(context, "v4_txwy_xd_login_main_bg", "drawable"));
        addView(layout_main, rlp);

        RelativeLayout btn_close = new RelativeLayout(context);
        // The close control is a 76 by 76 area pinned to the card's top-right corner, which holds
        // a 36 by 36 icon centered inside it, so the touch area is larger than the visible icon.
        rlp = new RelativeLayout.LayoutParams(
                TxwyLayout.L1080P.w(76), TxwyLayout.L1080P.h(76));
        rlp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        rlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        btn_close.setId(XDHelper.getIdentifier(context, "btn_close", "id"));
        layout_main.addView(btn_close, rlp);

        rlp = new RelativeLayout.LayoutParams(
                TxwyLayout.L1080P.w(36), TxwyLayout.L1080P.h(36));
        rlp.addRule(RelativeLayout.CENTER_IN_PARENT);
        ImageView iv_close = new ImageView(context);
        iv_close.setImageResource(XDHelper.getIdentifier(context, "txwy_xd_btn_close", "drawable"));
        btn_close.addView(iv_close, rlp);

        // logo
        ImageView iv_logo = new ImageView(context);
        // The logo's id is the anchor that both the social image and the Google image hang BELOW.
        rlp = new RelativeLayout.LayoutParams(TxwyLayout.L1080P.w(600), TxwyLayout.L1080P.h(120));
        rlp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        rlp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        rlp.topMargin = TxwyLayout.L1080P.h(30);
        iv_logo.setId(XDHelper.getIdentifier(context, "iv_logo", "id"));
        iv_logo.setImageResource(XDHelper.getIdentifier(context, "v4_txwy_xd_login_icon", "drawable"));
        layout_main.addView(iv_logo, rlp);

        // 脸书或者推特
        if (TextUtils.equals(XDHelper.getFacebookOrTwitter(context,"txwy_login_facebook_or_twitter"),"twitter")){

            ImageView iv_twitter_login = new ImageView(context);
            // Width is MATCH_PARENT less 150 units of margin on each side, so the image spans the
            // card's middle.
            rlp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, TxwyLayout.L1080P.h(100));
            rlp.addRule(RelativeLayout.BELOW, iv_logo.getId());
            rlp.addRule(RelativeLayout.CENTER_HORIZONTAL);
            // Twitter sits 34 units below the logo, while Facebook sits 45 below it.
            rlp.topMargin = TxwyLayout.L1080P.h(34);
            rlp.leftMargin = TxwyLayout.L1080P.h(150);
            rlp.rightMargin = TxwyLayout.L1080P.h(150);
            iv_twitter_login.setId(XDHelper.getIdentifier(context, "iv_twitter_login", "id"));
            iv_twitter_login.setImageResource(XDHelper.getIdentifier(context, "v4_txwy_btn_twitter", "drawable"));
            layout_main.addView(iv_twitter_login, rlp);
        }else {
            ImageView iv_fblogin = new ImageView(context);
            rlp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, TxwyLayout.L1080P.h(100));
            rlp.addRule(RelativeLayout.BELOW, iv_logo.getId());
            rlp.addRule(RelativeLayout.CENTER_HORIZONTAL);
            rlp.topMargin = TxwyLayout.L1080P.h(45);
            rlp.rightMargin = TxwyLayout.L1080P.h(150);
            rlp.leftMargin = TxwyLayout.L1080P.h(150);
            iv_fblogin.setId(XDHelper.getIdentifier(context, "iv_fb_login", "id"));
            iv_fblogin.setImageResource(XDHelper.getIdentifier(context, "v4_txwy_btn_facebook", "drawable"));
            layout_main.addView(iv_fblogin, rlp);
        }


        // 谷歌
        ImageView iv_gglogin = new ImageView(context);
        rlp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, TxwyLayout.L1080P.h(100));
        rlp.addRule(RelativeLayout.BELOW, iv_logo.getId());
        rlp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // Google is also anchored below the logo rather than below the social image, so spacing
        // comes from margins alone: a social image 100 tall at 34 ends at 134, leaving a 41 gap
        // before 175; at 45 it ends at 145, leaving 30.
        rlp.topMargin = TxwyLayout.L1080P.h(175);
        rlp.leftMargin = TxwyLayout.L1080P.h(150);
        rlp.rightMargin = TxwyLayout.L1080P.h(150);
        iv_gglogin.setId(XDHelper.getIdentifier(context, "iv_gg_login", "id"));
        iv_gglogin.setImageResource(XDHelper.getIdentifier(context, "v4_txwy_btn_google", "drawable"));
        layout_main.addView(iv_gglogin, rlp);


        // 分割线
        RelativeLayout layout_divide_line = new RelativeLayout(context);
        // Literal id so the bottom row can use BELOW against this divider;
        // @SuppressLint("ResourceType") on the method covers such literal ids.
        layout_divide_line.setId(102102);
        rlp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // The divider sits 65 units under the Google image and shares its 150-unit side margins.
        rlp.addRule(RelativeLayout.BELOW, iv_gglogin.getId());
        rlp.topMargin = TxwyLayout.L1080P.h(65);
        rlp.leftMargin = TxwyLayout.L1080P.h(150);
        rlp.rightMargin = TxwyLayout.L1080P.h(150);
        layout_main.addView(layout_divide_line, rlp);


        // 分割线中间文字
        TextView tv_divide = new TextView(context);
        rlp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        rlp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // Literal id that the two line views reference with LEFT_OF and RIGHT_OF to frame the
        // caption.
        tv_divide.setId(101010);
        String other_login_way = context.getResources().getString(
                XDHelper.getIdentifier(context, "LOGIN_THIRD_VIEW_OTHER_TYPE_ALERT", "string"));
        tv_divide.setText(other_login_way);
        tv_divide.setTextColor(0xffb5b3b4);
        // COMPLEX_UNIT_PX takes the value as raw pixels, so the already scaled size from
        // getFontSize is not scaled again by density.
        tv_divide.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                TxwyLayout.L1080P.getFontSize(35));
        layout_divide_line.addView(tv_divide, rlp);


        // 左边线条
        View view_left_line = new View(context);
        rlp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, 1);
        rlp.addRule(RelativeLayout.CENTER_VERTICAL);
        rlp.addRule(RelativeLayout.LEFT_OF, tv_divide.getId());
        rlp.rightMargin = TxwyLayout.L1080P.h(25);
        view_left_line.setBackgroundResource(XDHelper.getIdentifier(context, "v4_txwy_line", "drawable"));
        layout_divide_line.addView(view_left_line, rlp);

        // 右边线条
        View view_right_line = new View(context);
        rlp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, 1);
        rlp.addRule(RelativeLayout.CENTER_VERTICAL);
        rlp.addRule(RelativeLayout.RIGHT_OF, tv_divide.getId());
        rlp.leftMargin = TxwyLayout.L1080P.h(25);
        view_right_line.setBackgroundResource(XDHelper.getIdentifier(context, "v4_txwy_line", "drawable"));
        layout_divide_line.addView(view_right_line, rlp);



        // 布局：下面部分
        RelativeLayout btn_under = new RelativeLayout(context);
        rlp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        rlp.addRule(RelativeLayout.BELOW, layout_divide_line.getId());
        // With both BELOW and ALIGN_PARENT_BOTTOM, the row stretches from 40 units under the
        // divider to 45 units above the card's bottom instead of wrapping its content.
        rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        rlp.topMargin = TxwyLayout.L1080P.h(40);
        rlp.bottomMargin = TxwyLayout.L1080P.h(45);
        layout_main.addView(btn_under, rlp);


        String accountEntrySetting = XDHelper.getThirdParty(context, "txwy_show_account_entry");//默认显示
        boolean isEntry=true;
        // Only the exact string "false" hides the account entry; a missing setting or any other
        // value keeps it shown.
        if (TextUtils.equals(accountEntrySetting, "false")){
            isEntry=false;
        }

        // 下面两个按钮之间的竖线
        View view_li_line = new View(context);
        view_li_line.setId(103103);
        view_li_line.setBackgroundResource(XDHelper.getIdentifier(context, "v4_txwy_line", "drawable"));
        LayoutParams lineParams = new RelativeLayout.LayoutParams(
                1, RelativeLayout.LayoutParams.MATCH_PARENT);
        lineParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

        if (isEntry){
            btn_under.addView(view_li_line, lineParams);
        }


        // 下边部分游客登录，账号登录2个按钮
        RelativeLayout btn_guest = getBtnGuesttLayout();
        btn_guest.setId(XDHelper.getIdentifier(context, "login_guest_btn_layout_id", "id"));
        LayoutParams guestParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // With the account entry, guest sits left of the center line and account right of it, each
        // 65 units away; without it, guest is centered alone.
        if (isEntry){
            guestParams.addRule(RelativeLayout.LEFT_OF, view_li_line.getId());
            guestParams.rightMargin = TxwyLayout.L1080P.w(65);
        }else {
            guestParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        }
        btn_under.addView(btn_guest, guestParams);

        RelativeLayout btn_login_xd = getBtnAccountLayout();
        btn_login_xd.setId(XDHelper.getIdentifier(context, "login_account_btn_layout_id", "id"));
        LayoutParams xdParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        if (isEntry){
            xdParams.addRule(RelativeLayout.RIGHT_OF, view_li_line.getId());
            xdParams.leftMargin = TxwyLayout.L1080P.w(65);
        }else {
            // The account entry is still added, but GONE takes no layout space, and its params
            // carry no rules in this branch.
            btn_login_xd.setVisibility(GONE);
        }
        btn_under.addView(btn_login_xd, xdParams);

        // 内容容器
        FrameLayout fl_content = new FrameLayout(context);
        // The frame is added last to the root and fills it, so it draws over the card; it is empty
        // here, and other code can reach it through its named id.
        rlp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        rlp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        rlp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        rlp.addRule(RelativeLayout.ALIGN_PARENT_START);
        fl_content.setId(XDHelper.getIdentifier(context, "fl_content", "id"));
        addView(fl_content, rlp);

    }

    @SuppressLint("ResourceType")
    private RelativeLayout getBtnGuesttLayout() {
        RelativeLayout btn_guest = new RelativeLayout(context);

        ImageView iv_login_guest = new ImageView(context);
        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
                TxwyLayout.L1080P.w(60), TxwyLayout.L1080P.h(42));
        rlp.addRule(RelativeLayout.CENTER_VERTICAL);
        rlp.rightMargin = TxwyLayout.L1080P.w(15);
        iv_login_guest.setId(XDHelper.getIdentifier(context, "iv_guest_login", "id"));
        iv_login_guest.setImageResource(XDHelper.getIdentifier(context,
                "v4_txwy_login_guest", "drawable"));
        btn_guest.addView(iv_login_guest, rlp);


        TextView tv_login_guest = new TextView(context);
        rlp = new LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The label is vertically centered in the entry, like the icon, so the two line up on one
        // row.
        rlp.addRule(RelativeLayout.RIGHT_OF, iv_login_guest.getId());
        rlp.addRule(RelativeLayout.CENTER_VERTICAL);

        tv_login_guest.setId(104104);

        String guest_login = context.getResources().getString(
                XDHelper.getIdentifier(context, "GUEST_LOGIN_TEXT", "string"));
        tv_login_guest.setText(guest_login);
        tv_login_guest.setTextColor(0xffb5b3b4);
        tv_login_guest.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                TxwyLayout.L1080P.getFontSize(35));
        btn_guest.addView(tv_login_guest, rlp);

        return btn_guest;
    }

    /**
     * Builds the account entry with the same icon-then-label shape as the guest entry. Both the
     * icon and the label are chosen by ConfigInfoUtil.isOpenLoginHtml: when it returns true they
     * are the phone-number drawable and string, otherwise the account drawable and string. The
     * check runs once for each of the two.
     */
    private RelativeLayout getBtnAccountLayout() {
        RelativeLayout btn_login_xd = new RelativeLayout(context);
        ImageView iv_login = new ImageView(context);
        RelativeLayout.LayoutParams rlp = new LayoutParams(TxwyLayout.L1080P.w(60), TxwyLayout.L1080P.h(42));
        rlp.addRule(RelativeLayout.CENTER_VERTICAL);
        // Unlike the guest icon, this icon is also pinned to the entry's left edge.
        rlp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        rlp.rightMargin = TxwyLayout.L1080P.w(15);
        iv_login.setId(XDHelper.getIdentifier(context, "iv_login", "id"));
        if (ConfigInfoUtil.isOpenLoginHtml(context)){
            iv_login.setImageResource(XDHelper.getIdentifier(context, "v4_txwy_login_phonenumber", "drawable"));
        }else {
            iv_login.setImageResource(XDHelper.getIdentifier(context, "v4_txwy_login_xd", "drawable"));
        }
        btn_login_xd.addView(iv_login, rlp);
        TextView tv_login_xd = new TextView(context);
        rlp = new LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        rlp.addRule(RelativeLayout.CENTER_VERTICAL);
        // The label is placed RIGHT_OF the icon, which relies on the icon id set from the named
        // resource above.
        rlp.addRule(RelativeLayout.RIGHT_OF, iv_login.getId());

        if (ConfigInfoUtil.isOpenLoginHtml(context)){
            String login_text = context.getResources().getString(
                    XDHelper.getIdentifier(context, "LOGIN_THIRD_VIEW_PHONE_NUMBER_LOGIN", "string"));
            tv_login_xd.setText(login_text);
        }else {
            String login_text = context.getResources().getString(
                    XDHelper.getIdentifier(context, "LOGIN_THIRD_VIEW_OTHER_TYPE_ACCOUNT", "string"));
            tv_login_xd.setText(login_text);
        }
        // The colour and the 35-unit pixel size match the guest label and the divider caption, so
        // all three pieces of text look alike.
        tv_login_xd.setTextColor(0xffb5b3b4);
        tv_login_xd.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                TxwyLayout.L1080P.getFontSize(35));
        btn_login_xd.addView(tv_login_xd, rlp);

        return btn_login_xd;
    }

}
