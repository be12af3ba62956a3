/*
 * Holds a command string and a view_name string, each stored and returned as given with no checks;
 * view_name keeps its underscore in getView_name.
 */
package com.jalrorix.tv.model;

public class PostMode {

    private String command;
    private String view_name;

    public String getCommand() {
        return command;
    }

    public void setCommand(String command) {
        this.command = command;
    }

    public String getView_name() {
        return view_name;
    }

    public void setView_name(String view_name) {
        this.view_name = view_name;
    }
}
