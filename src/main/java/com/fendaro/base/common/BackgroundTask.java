package com.fendaro.base.common;

import android.os.AsyncTask;

/**
 * A task whose doInBackground runs on a worker thread and whose onPostExecute gets the result on
 * the main thread. Android's AsyncTask does exactly this, so this class hands on to it.
 */
public abstract class BackgroundTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
}
