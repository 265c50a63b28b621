/*
 * Binds a task to one MuPDFCore Cookie, created at construction, which the task body receives and
 * cancel and cleanup act on.
 */
package com.artifex.mupdflib;

public abstract class MuPDFCancellableTaskDefinition<Params, Result> implements CancellableTaskDefinition<Params, Result>
{
    private MuPDFCore.Cookie cookie;

    public MuPDFCancellableTaskDefinition(MuPDFCore core) {
        this.cookie = core.new Cookie();
    }

    /**
     * Cancel aborts the cookie so native work using it can stop early.
     */
    public void doCancel() {
        if (cookie == null) return;
        cookie.abort();
    }

    /**
     * Nulling after destroy makes further cancel or cleanup calls do nothing.
     */
    public void doCleanup() {
        if (cookie == null) return;
        cookie.destroy();
        cookie = null;
    }

    public final Result doInBackground(Params... params) {
        return doInBackground(cookie, params);
    }

    public abstract Result doInBackground(MuPDFCore.Cookie cookie, Params ... params);
}
