/*
 * Receives the KGResult of an asynchronous SDK call.
 */
package com.teltarix;

public interface KGResultCallback<T> {
    void onResult(KGResult<T> result);
}
