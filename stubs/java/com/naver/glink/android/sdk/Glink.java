// Stand-in for the cafe community widget SDK (com.naver.glink.android.sdk.Glink), not the real SDK:
// it only keeps whether its floating widget is shown.
package com.naver.glink.android.sdk;

public class Glink {
    private static boolean showingWidget = false;

    public static boolean isShowingWidget() {
        return showingWidget;
    }

    public static void showWidget(boolean show) {
        showingWidget = show;
    }
}
