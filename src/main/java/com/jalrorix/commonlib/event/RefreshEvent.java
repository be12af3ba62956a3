/*
 * Event naming the view to refresh and, optionally, a url it should load instead of reloading.
 */
package com.jalrorix.commonlib.event;

public class RefreshEvent {
    public String destViewName;
    public String url;

    public RefreshEvent(String destViewName, String url) {
        this.destViewName = destViewName;
        this.url = url;
    }
}
