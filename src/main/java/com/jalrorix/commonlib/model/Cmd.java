/*
 * Turns a page's JSON text into a command name, with the whole object kept as the data.
 */
package com.jalrorix.commonlib.model;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * A command sent by a page: {"command": "...", ...}; data is the whole object.
 */
public class Cmd {
    public final String command;
    public final JsonObject data;

    public Cmd(String command, JsonObject data) {
        this.command = command;
        this.data = data;
    }

    public static Cmd parse(String json) {
        // Throws when the text is not a JSON object, for example an array or a plain value.
        JsonObject data = JsonParser.parseString(json).getAsJsonObject();
        JsonElement command = data.get("command");
        // A number such as {"command": 5} passes and becomes "5"; objects, arrays and null are
        // rejected.
        if (command == null || !command.isJsonPrimitive()) {
            throw new IllegalArgumentException("no command: " + json);
        }
        return new Cmd(command.getAsString(), data);
    }
}
