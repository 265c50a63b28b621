package com.artifex.mupdflib;

/**
 * The platform's AsyncTask under this package's name.
 */
public abstract class AsyncTask<Params, Progress, Result> extends android.os.AsyncTask<Params, Progress, Result> {
}
