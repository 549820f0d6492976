/*
 * Builds, entirely in code, a registration screen as a full-size transparent RelativeLayout
 * holding one centered panel: a back control, a logo, account, password and verification-code
 * rows, a code image, a register button and a row of third-party sign-in buttons. The constructor
 * stores the Activity and then runs initBase before initView, which uses that stored context for
 * every child it creates. Each child is placed with RelativeLayout rules that name sibling ids, so
 * every id is set before a rule refers to it, and rows are added top to bottom. No listeners are
 * attached here; the interactive views only receive ids, most of them looked up by name through
 * XDHelper.getIdentifier.
 */
package com.soldevel.passport.xdsdk.ui;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Color;
import android.text.InputType;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soldevel.passport.xdsdk.XDHelper;
import com.soldevel.passport.xdsdk.utils.LogUtil;
import com.soldevel.passport.xdsdk.utils.TxwyLayout;
import com.soldevel.passport.xdsdk.wight.ClearableEditText;

/**
 * Draws nothing itself: the visible card is the centered child built in initView, and the root
 * only fills its parent so that the card can center in it.
 */
public class TxwyRegisterLayout extends RelativeLayout {

    private final String TAG = "TxwyRegisterLayout";


    private Activity context;

    /**
     * Fixed numeric ids for the account and password rows and their icons; these views get no
     * named resource id, yet the BELOW and RIGHT_OF rules below need an id to point at.
     */
    private final int ID_ACCOUNT_LAYOUT = 1111;
    private final int ID_ACCOUNT_LAYOUT_ICON = 2222;

    private final int ID_PASSWORD_LAYOUT = 3333;
    private final int ID_PASSWORD_LAYOUT_ICON = 4444;

    /**
     * Used as the anchor for both the code image, placed RIGHT_OF it, and the register button,
     * placed BELOW it.
     */
    private final int ID_VERIFYCODE_LAYOUT = 5555;

    /**
     * The order matters: context must be assigned before initView, because every child view is
     * constructed with it.
     */
    public TxwyRegisterLayout(Activity context) {
        super(context);
        this.context = context;
        initBase();
        initView();
    }

    /**
     * Gives the root MATCH_PARENT layout params up front, so that whichever container receives
     * this view lets it fill the available space and CENTER_IN_PARENT on the card works.
     */
    private void initBase() {
        setBackgroundColor(Color.TRANSPARENT);
        Configuration configuration = new Configuration(getResources().getConfiguration());
        configuration.orientation = Configuration.ORIENTATION_LANDSCAPE;
        setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Builds the whole tree in one pass; every size and margin goes through TxwyLayout.L1080P
     * rather than raw pixels, and fonts go through getFontSize with COMPLEX_UNIT_PX so the
     * returned value is used as pixels.
     */
    private void initView() {
            LogUtil.d(TAG, "横屏");

            // The card is w(1000) by h(770), centered in the root, with the login panel drawable
            // as its background; every remaining view is added to it or to one of its rows.
            RelativeLayout contentLayout = new RelativeLayout(context);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    TxwyLayout.L1080P.w(1000), TxwyLayout.L1080P.h(770));
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            contentLayout.setBackgroundResource(XDHelper.getIdentifier(context, "v4_txwy_xd_login_main_bg", "drawable"));
            addView(contentLayout, layoutParams);

            // The back control is a w(71) by h(79) container in the card's top-left corner; the
            // btn_back id is set on this container rather than on the smaller w(21) by h(39) arrow
            // image centered inside it.
            RelativeLayout backLayout = new RelativeLayout(context);
            layoutParams = new RelativeLayout.LayoutParams(
                    TxwyLayout.L1080P.w(71), TxwyLayout.L1080P.h(79));
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            backLayout.setId(XDHelper.getIdentifier(context, "btn_back", "id"));
            contentLayout.addView(backLayout, layoutParams);

            layoutParams = new RelativeLayout.LayoutParams(
                    TxwyLayout.L1080P.w(21), TxwyLayout.L1080P.h(39));
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            ImageView backImg = new ImageView(context);
            backImg.setImageResource(XDHelper.getIdentifier(context, "v4_txwy_xd_btn_back", "drawable"));
            backLayout.addView(backImg, layoutParams);


            // The logo gets a named id because the account row is placed BELOW it; its topMargin
            // of h(30) is the only offset from the card's top edge.
            ImageView logoImg = new ImageView(context);
            layoutParams = new RelativeLayout.LayoutParams(
                    TxwyLayout.L1080P.w(600), TxwyLayout.L1080P.h(120));
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            layoutParams.topMargin = TxwyLayout.L1080P.h(30);
            logoImg.setId(XDHelper.getIdentifier(context, "iv_logo", "id"));
            logoImg.setImageResource(XDHelper.getIdentifier(context, "v4_txwy_xd_login_icon", "drawable"));
            contentLayout.addView(logoImg, layoutParams);

            // Account row: below the logo, with equal left and right margins of w(106), so it
            // spans the card width minus 212 in design values, the same inset the password row,
            // the code row and the image reuse.
            RelativeLayout inputAccountLayout = new RelativeLayout(context);
            inputAccountLayout.setId(ID_ACCOUNT_LAYOUT);
            layoutParams = new RelativeLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, TxwyLayout.L1080P.h(96));
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            layoutParams.addRule(RelativeLayout.BELOW, logoImg.getId());
            layoutParams.topMargin = TxwyLayout.L1080P.h(20);
            layoutParams.leftMargin = TxwyLayout.L1080P.w(106);
            layoutParams.rightMargin = TxwyLayout.L1080P.w(106);
            inputAccountLayout.setBackgroundResource(XDHelper.getIdentifier(context, "v4_txwy_xd_round_edittext", "drawable"));
            contentLayout.addView(inputAccountLayout, layoutParams);

            // Icon at the row's left edge with a w(40) inset; it has an id only so the edit text
            // can be placed RIGHT_OF it.
            View viewIcon = new View(context);
            layoutParams = new RelativeLayout.LayoutParams(
                    TxwyLayout.L1080P.w(47), TxwyLayout.L1080P.h(50));
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
            layoutParams.leftMargin = TxwyLayout.L1080P.w(40);
            viewIcon.setId(ID_ACCOUNT_LAYOUT_ICON);
            viewIcon.setBackgroundResource(XDHelper.getIdentifier(context, "v4_txwy_login_account_ico_user", "drawable"));
            inputAccountLayout.addView(viewIcon, layoutParams);


            // The field is transparent so the rounded row drawable behind it shows through; it
            // sits RIGHT_OF the icon with another w(40) gap and is kept to one line.
            ClearableEditText accountEditText = new ClearableEditText(context);
            layoutParams = new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, TxwyLayout.L1080P.h(96));
            layoutParams.addRule(RelativeLayout.RIGHT_OF, viewIcon.getId());
            layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
            layoutParams.leftMargin = TxwyLayout.L1080P.w(40);
            accountEditText.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
            accountEditText.setHint(XDHelper.getStringByLocale(context, "TXWY_XD_INPUT_USERNAME"));
            accountEditText.setSingleLine();
            accountEditText.setTextColor(0xffbebebe);
            accountEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX, TxwyLayout.L1080P.getFontSize(40));
            accountEditText.setId(XDHelper.getIdentifier(context, "et_input_username", "id"));
            accountEditText.setBackgroundColor(Color.TRANSPARENT);
            inputAccountLayout.addView(accountEditText, layoutParams);


            // Password row: the same shape as the account row, placed BELOW it with a topMargin of
            // h(25).
            RelativeLayout inputPasswordLayout = new RelativeLayout(context);
            inputPasswordLayout.setId(ID_PASSWORD_LAYOUT);
            layoutParams = new RelativeLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, TxwyLayout.L1080P.h(96));
            layoutParams.addRule(RelativeLayout.BELOW, inputAccountLayout.getId());
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            layoutParams.topMargin = TxwyLayout.L1080P.h(25);
            layoutParams.leftMargin = TxwyLayout.L1080P.w(106);
            layoutParams.rightMargin = TxwyLayout.L1080P.w(106);
            inputPasswordLayout.setBackgroundResource(XDHelper.getIdentifier(context, "v4_txwy_xd_round_edittext", "drawable"));
            contentLayout.addView(inputPasswordLayout, layoutParams);

            View viewPwd = new View(context);
            layoutParams = new RelativeLayout.LayoutParams(
                    TxwyLayout.L1080P.w(47), TxwyLayout.L1080P.h(50));
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
            layoutParams.leftMargin = TxwyLayout.L1080P.w(40);
            viewPwd.setId(ID_PASSWORD_LAYOUT_ICON);
            viewPwd.setBackgroundResource(XDHelper.getIdentifier(context, "v4_txwy_login_account_ico_pwd", "drawable"));
            inputPasswordLayout.addView(viewPwd, layoutParams);


            ClearableEditText passwordEditText = new ClearableEditText(context);
            layoutParams = new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, TxwyLayout.L1080P.h(96));
            layoutParams.addRule(RelativeLayout.RIGHT_OF, viewPwd.getId());
            layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
            layoutParams.leftMargin = TxwyLayout.L1080P.w(40);
            passwordEditText.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
            passwordEditText.setHint(XDHelper.getStringByLocale(context, "TXWY_XD_INPUT_PASSWORD"));
            passwordEditText.setSingleLine();
            // TYPE_CLASS_TEXT combined with TYPE_TEXT_VARIATION_PASSWORD makes the field mask the
            // typed characters; the account field sets no input type, so it shows plain text.
            passwordEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            passwordEditText.setTextColor(0xffbebebe);
            passwordEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX, TxwyLayout.L1080P.getFontSize(40));
            passwordEditText.setId(XDHelper.getIdentifier(context, "et_input_password", "id"));
            passwordEditText.setBackgroundColor(Color.TRANSPARENT);
            inputPasswordLayout.addView(passwordEditText, layoutParams);


            // The code row has a fixed width of w(520) and is aligned left, leaving the remaining
            // width on its right for the code image.
            RelativeLayout verifycodeLayout = new RelativeLayout(context);
            verifycodeLayout.setId(ID_VERIFYCODE_LAYOUT);
            final RelativeLayout.LayoutParams verifycodeParams = new RelativeLayout.LayoutParams(
                    TxwyLayout.L1080P.w(520), TxwyLayout.L1080P.h(96));
            verifycodeParams.addRule(RelativeLayout.BELOW, inputPasswordLayout.getId());
            verifycodeParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            verifycodeParams.topMargin = TxwyLayout.L1080P.h(25);
            verifycodeParams.leftMargin = TxwyLayout.L1080P.w(106);
            verifycodeLayout.setBackgroundResource(XDHelper.getIdentifier(context, "v4_txwy_xd_round_edittext", "drawable"));
            contentLayout.addView(verifycodeLayout, verifycodeParams);


            // The field has no horizontal rule, so it starts at the row's left edge and is pushed
            // in only by its w(40) left margin.
            ClearableEditText verificationEText = new ClearableEditText(context);
            final RelativeLayout.LayoutParams verificationParams = new RelativeLayout.LayoutParams(
                    TxwyLayout.L1080P.w(520), TxwyLayout.L1080P.h(96));
            verificationParams.addRule(RelativeLayout.CENTER_VERTICAL);
            verificationParams.leftMargin = TxwyLayout.L1080P.w(40);
            verificationEText.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
            verificationEText.setHint(XDHelper.getStringByLocale(context, "XD_SDK_MSG_INPUT_CODE"));
            verificationEText.setSingleLine();
            verificationEText.setTextColor(0xffbebebe);
            verificationEText.setTextSize(TypedValue.COMPLEX_UNIT_PX, TxwyLayout.L1080P.getFontSize(40));
            verificationEText.setId(XDHelper.getIdentifier(context, "et_input_verifycode", "id"));
            verificationEText.setBackgroundColor(Color.TRANSPARENT);
            verifycodeLayout.addView(verificationEText, verificationParams);

            // The image has ALIGN_PARENT_RIGHT and RIGHT_OF the code row together, so its width
            // runs between them; in design values that is 1000 − 106 − 520 − 40 − 106 = 228.
            ImageView img = new ImageView(context);
            img.setId(XDHelper.getIdentifier(context, "img_verifycode", "id"));
            final RelativeLayout.LayoutParams imgParams = new RelativeLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, TxwyLayout.L1080P.h(96));
            imgParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            imgParams.addRule(RelativeLayout.RIGHT_OF, verifycodeLayout.getId());
            // It repeats the code row's BELOW rule and its h(25) top margin, so that the image's
            // top lines up with the code field beside it.
            imgParams.addRule(RelativeLayout.BELOW, inputPasswordLayout.getId());
            imgParams.rightMargin = TxwyLayout.L1080P.w(106);
            imgParams.leftMargin = TxwyLayout.L1080P.w(40);
            imgParams.topMargin = TxwyLayout.L1080P.h(25);
            contentLayout.addView(img, imgParams);

            // Register button: w(575) by h(96), centered horizontally, h(45) below the code row;
            // it is the anchor for the bottom row.
            Button registerBtn = new Button(context);
            final RelativeLayout.LayoutParams registerBtnParams = new RelativeLayout.LayoutParams(
                    TxwyLayout.L1080P.w(575), TxwyLayout.L1080P.h(96));
            registerBtnParams.addRule(RelativeLayout.BELOW, verifycodeLayout.getId());
            registerBtnParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            registerBtnParams.topMargin = TxwyLayout.L1080P.h(45);
            registerBtn.setId(XDHelper.getIdentifier(context, "btn_register", "id"));
            registerBtn.setBackgroundResource(XDHelper.getIdentifier(context, "v4_txwy_xd_round_button", "drawable"));
            registerBtn.setTextColor(0xffffffff);
        registerBtn.setText(XDHelper.getStringByLocale(context,"TXWY_XD_REGISTER"));
            registerBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, TxwyLayout.L1080P.getFontSize(40));
            registerBtn.setGravity(Gravity.CENTER);
            // Keeps an inner padding of one pixel on each side.
            registerBtn.setPadding(1, 1, 1, 1);
            contentLayout.addView(registerBtn, registerBtnParams);

            // The bottom row wraps its content height and is aligned right with the same w(106)
            // inset as the fields, so the social icons line up with the field edges above.
            RelativeLayout bottomLayout = new RelativeLayout(context);
            final RelativeLayout.LayoutParams bottomParams = new RelativeLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            bottomParams.addRule(RelativeLayout.BELOW, registerBtn.getId());
            bottomParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            bottomParams.rightMargin = TxwyLayout.L1080P.w(106);
            bottomParams.topMargin = TxwyLayout.L1080P.h(40);
            contentLayout.addView(bottomLayout, bottomParams);

            // The Google button is the row's only right-aligned child; the divider, the social
            // button and the label are all positioned LEFT_OF it.
            Button googleBtn = new Button(context);
            final RelativeLayout.LayoutParams googleBtnParams = new RelativeLayout.LayoutParams(
                    TxwyLayout.L1080P.w(66), TxwyLayout.L1080P.h(64));
            googleBtnParams.addRule(RelativeLayout.CENTER_VERTICAL);
            googleBtnParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            googleBtn.setId(XDHelper.getIdentifier(context, "btn_gg_login", "id"));
            googleBtn.setBackgroundResource(XDHelper.getIdentifier(context, "v4_txwy_xd_btn_small_google", "drawable"));
            bottomLayout.addView(googleBtn, googleBtnParams);

        //分割线
            View line = new View(context);
            // A one-pixel-wide separator with a w(20) gap to the Google button; the social button
            // sits w(39) from Google, so this line falls inside that gap.
            final RelativeLayout.LayoutParams lineParams = new RelativeLayout.LayoutParams(
                    1, TxwyLayout.L1080P.h(31));
            lineParams.addRule(RelativeLayout.LEFT_OF, googleBtn.getId());
            lineParams.addRule(RelativeLayout.CENTER_VERTICAL);
            lineParams.rightMargin = TxwyLayout.L1080P.w(20);
            line.setBackgroundResource(XDHelper.getIdentifier(context, "v4_txwy_line", "drawable"));
            bottomLayout.addView(line, lineParams);

            //配置为twitter时添加twitter按钮，否则添加facebook按钮
            if(TextUtils.equals(XDHelper.getFacebookOrTwitter(context,"txwy_login_facebook_or_twitter"),"twitter")){
                // Exactly one social button is added; both branches use the same w(66) by h(64)
                // size and the same w(39) margin, so the slot looks the same either way.
                Button twitterBtn = new Button(context);
                final LayoutParams twitterBtnParams = new LayoutParams(
                        TxwyLayout.L1080P.w(66), TxwyLayout.L1080P.h(64));
                twitterBtnParams.addRule(RelativeLayout.CENTER_VERTICAL);
                twitterBtnParams.addRule(RelativeLayout.LEFT_OF, googleBtn.getId());
                twitterBtnParams.rightMargin = TxwyLayout.L1080P.w(39);
                twitterBtn.setId(XDHelper.getIdentifier(context, "btn_twitter_login", "id"));
                twitterBtn.setBackgroundResource(XDHelper.getIdentifier(context, "v4_txwy_xd_btn_small_twitter", "drawable"));
                bottomLayout.addView(twitterBtn, twitterBtnParams);
            }else{
                // Reached for any value other than exactly "twitter", including a missing one, so
                // Facebook is the default.
                Button facebookBtn = new Button(context);
                final LayoutParams facebookBtnParams = new LayoutParams(
                        TxwyLayout.L1080P.w(66), TxwyLayout.L1080P.h(64));
                facebookBtnParams.addRule(RelativeLayout.CENTER_VERTICAL);
                facebookBtnParams.addRule(RelativeLayout.LEFT_OF, googleBtn.getId());
                facebookBtnParams.rightMargin = TxwyLayout.L1080P.w(39);
                facebookBtn.setId(XDHelper.getIdentifier(context, "btn_fb_login", "id"));
                facebookBtn.setBackgroundResource(XDHelper.getIdentifier(context, "v4_txwy_xd_btn_small_facebook", "drawable"));
                bottomLayout.addView(facebookBtn, facebookBtnParams);
            }
            // In design values the social button covers 39 to 105 to the left of the Google
            // button, so the label's w(145) right margin leaves a 40 gap between the label and
            // that button.
            TextView otherAlert = new TextView(context);
            final RelativeLayout.LayoutParams otherAlertParams = new RelativeLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            otherAlertParams.addRule(RelativeLayout.LEFT_OF, googleBtn.getId());
            otherAlertParams.rightMargin = TxwyLayout.L1080P.w(145);
            otherAlertParams.addRule(RelativeLayout.CENTER_VERTICAL);
            otherAlert.setTextColor(0xffb5b3b4);
            otherAlert.setTextSize(TypedValue.COMPLEX_UNIT_PX, TxwyLayout.L1080P.getFontSize(35));
            // Unlike the other texts, which come through XDHelper.getStringByLocale, this label is
            // read directly from the app's string resources through the identifier that
            // getIdentifier resolves.
            otherAlert.setText(context.getResources().getString(XDHelper.getIdentifier(context, "TXWY_XD_THIRD_LOGIN", "string")));
            bottomLayout.addView(otherAlert, otherAlertParams);

    }


}
