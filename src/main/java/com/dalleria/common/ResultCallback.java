/*
 * Callback that receives a failure as a numeric mode plus a message.
 */
package com.dalleria.common;

public interface ResultCallback {
    void onFailure(int mode, String message);
}
