/*
 * Contract for background work that can be cancelled and then cleaned up.
 */
package com.artifex.mupdflib;

public interface CancellableTaskDefinition<Params, Result>
{
    Result doInBackground(Params... params);
    void doCancel();
    void doCleanup();
}
