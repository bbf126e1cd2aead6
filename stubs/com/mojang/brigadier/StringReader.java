// Stand-in for Brigadier: only what the mod calls.
package com.mojang.brigadier;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

/** A cursor over the typed line. */
public class StringReader {
    private final String string;
    private int cursor;

    public StringReader(String string) {
        this.string = string;
    }

    public String getString() { return string; }

    public int getCursor() { return cursor; }

    public void setCursor(int cursor) { this.cursor = cursor; }

    public boolean canRead() { return cursor < string.length(); }

    public char peek() { return string.charAt(cursor); }

    public void skip() { cursor++; }

    public static boolean isAllowedInUnquotedString(char c) {
        return c >= '0' && c <= '9' || c >= 'A' && c <= 'Z' || c >= 'a' && c <= 'z'
                || c == '_' || c == '-' || c == '.' || c == '+';
    }

    public String readUnquotedString() {
        int start = cursor;
        while (canRead() && isAllowedInUnquotedString(peek())) skip();
        return string.substring(start, cursor);
    }

    /** Reads up to the next space. */
    public String readToken() {
        int start = cursor;
        while (canRead() && peek() != ' ') skip();
        return string.substring(start, cursor);
    }

    public int readInt() throws CommandSyntaxException {
        int start = cursor;
        // The number is the whole token up to a space, so "12x" fails as an invalid integer.
        // Brigadier reads only digits, '.' and '-' and leaves the rest to the trailing-data check.
        String number = readToken();
        if (number.isEmpty()) throw error("Expected integer", start);
        try {
            return Integer.parseInt(number);
        } catch (NumberFormatException e) {
            throw error("Invalid integer '" + number + "'", start);
        }
    }

    public float readFloat() throws CommandSyntaxException {
        int start = cursor;
        String number = readToken();
        if (number.isEmpty()) throw error("Expected float", start);
        try {
            float value = Float.parseFloat(number);
            if (!Float.isFinite(value) || !number.matches("-?[0-9.]+")) throw new NumberFormatException();
            return value;
        } catch (NumberFormatException e) {
            throw error("Invalid float '" + number + "'", start);
        }
    }

    /** A syntax error at the given position; the cursor goes back there. */
    public CommandSyntaxException error(String message, int at) {
        cursor = at;
        return new CommandSyntaxException(message, string, at);
    }
}
