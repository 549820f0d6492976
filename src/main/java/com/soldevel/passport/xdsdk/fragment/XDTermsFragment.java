package com.soldevel.passport.xdsdk.fragment;

import android.support.v4.app.Fragment;

/**
 * 条款页面，带推送消息开关。
 */
public class XDTermsFragment extends Fragment {
}
