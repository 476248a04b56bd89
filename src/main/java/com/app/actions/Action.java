package com.app.actions;

/**
 * General interface for action classes, such as sharing a file.
 *
 */
public interface Action {
    /**
     * Runs the action; implementations decide whether work happens asynchronously.
     */
    public void doAction();
}
