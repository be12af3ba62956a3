/*
 * Event asking that the view with this name be closed.
 */
package com.jalrorix.commonlib.event;

public class CloseViewEvent {
    public String viewName;

    public CloseViewEvent(String viewName) {
        this.viewName = viewName;
    }
}
