/*
 * Builds the terms screen in code: a vertical white layout with a push-message switch on top and a
 * web view loading the terms API page below. The switch starts from the saved push setting and
 * writes each change straight back through SDKTxwyPassport, so there is no separate save step.
 */
package com.soldevel.passport.xdsdk.fragment;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;

import com.soldevel.passport.sdk.SDKTxwyPassport;
import com.soldevel.passport.xdsdk.CometPassport;
import com.soldevel.passport.xdsdk.XDHelper;

/**
 * 条款页面，带推送消息开关。
 */
public class XDTermsFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final Activity activity = getActivity();
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Color.WHITE);

        // 推送消息开关
        Switch pushSwitch = new Switch(activity);
        pushSwitch.setText(XDHelper.getStringByLocale(activity, "TERMS_PUSH_MESSAGES"));
        // The current state is read before the listener is attached, so setting the initial value
        // does not fire firebaseMessageSwitch.
        pushSwitch.setChecked(SDKTxwyPassport.isFirbaseMessageSwitchOpen(activity));
        pushSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SDKTxwyPassport.firebaseMessageSwitch(activity, isChecked);
            }
        });
        layout.addView(pushSwitch, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        WebView webView = new WebView(activity);
        webView.loadUrl(CometPassport.apiUrl(activity, "terms", ""));
        // Height 0 with weight 1 makes the web view fill whatever height the switch leaves.
        layout.addView(webView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        return layout;
    }
}
