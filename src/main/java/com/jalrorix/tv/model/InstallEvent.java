/*
 * Carries a toast message text, set by the constructor and replaceable later through setToastText.
 */
package com.jalrorix.tv.model;

public class InstallEvent {
    private String toastText;

    public InstallEvent(String toastText) {
        this.toastText = toastText;
    }

    public String getToastText() {
        return toastText;
    }

    public void setToastText(String toastText) {
        this.toastText = toastText;
    }
}
