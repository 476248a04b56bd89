/*
 * Callbacks an action invokes to report success or failure to its caller.
 */
package com.app.actions;

public interface ActionListener {
    public void onSuccess();
    public void onError();
}
