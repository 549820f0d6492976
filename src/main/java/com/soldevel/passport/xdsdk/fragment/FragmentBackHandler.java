package com.soldevel.passport.xdsdk.fragment;

/**
 * 能自己处理返回键的 Fragment；返回 true 表示已处理
 */
public interface FragmentBackHandler {
    /**
     * Return false to let the activity run its default back handling.
     */
    boolean onBackPressed();
}
