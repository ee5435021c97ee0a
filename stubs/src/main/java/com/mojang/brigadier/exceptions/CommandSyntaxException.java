// Stand-in for Brigadier's CommandSyntaxException (com.mojang.brigadier.exceptions.CommandSyntaxException).
package com.mojang.brigadier.exceptions;

import com.mojang.brigadier.StringReader;

public class CommandSyntaxException extends Exception {
    private final String message;
    private final String input;
    private final int cursor;

    /**
     * Brigadier's constructors take a CommandExceptionType and a Message, not plain text as here.
     */
    public CommandSyntaxException(String message, String input, int cursor) {
        super(message, null, false, false);
        this.message = message;
        this.input = input;
        this.cursor = cursor;
    }

    public CommandSyntaxException(String message) {
        this(message, null, -1);
    }

    public CommandSyntaxException(String message, StringReader reader) {
        this(message, reader.getString(), reader.getCursor());
    }

    @Override
    public String getMessage() {
        if (input == null || cursor < 0) return message;
        int at = Math.min(cursor, input.length());
        String before = input.substring(Math.max(0, at - 10), at);
        return message + " at position " + at + ": " + (at > 10 ? "..." : "") + before + "<--[HERE]";
    }
}
