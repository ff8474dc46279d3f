/*
 * Receives the pressed button's code as a string from the dialog manager.
 */
package com.garrolia.nativemessage;

public interface CallbackFunc {
    void Callback(String value);
}
