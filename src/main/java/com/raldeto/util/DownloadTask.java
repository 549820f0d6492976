/*
 * Runs MainActivity.startDownload off the UI thread, using the first two arguments given to
 * execute; the task returns null, so no result reaches the UI thread.
 */
package com.raldeto.util;

import android.os.AsyncTask;
import android.util.Log;

import com.raldeto.king.MainActivity;

public class DownloadTask extends AsyncTask<String, Integer, Integer> {
    private MainActivity context = null;

    public DownloadTask(MainActivity context) {
        this.context = context;
    }

    @Override
    protected  Integer doInBackground(String... params) {
        Log.i(CommonUtil.GAME_TAG, "doInBackground: "+ params.toString());
        // Needs at least two params, otherwise indexing throws before any download starts.
        context.startDownload(params[0], params[1]);
        return null;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

    }
}
