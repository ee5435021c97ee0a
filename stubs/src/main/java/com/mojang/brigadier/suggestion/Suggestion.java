// Stand-in for Brigadier's Suggestion (com.mojang.brigadier.suggestion.Suggestion): text replacing input from start.
package com.mojang.brigadier.suggestion;

public record Suggestion(int start, String text) {
    public String getText() { return text; }
}
