/*
 * A mutable holder for a name and a text, both nullable and null until set through their setters;
 * it has no behaviour beyond its getters and setters.
 */
package com.meldalor.kamityping.kami;

import org.jetbrains.annotations.Nullable;

public final class StringPair {
    @Nullable
    private String name;
    @Nullable
    private String text;

    @Nullable
    public final String getText() {
        return text;
    }

    @Nullable
    public final String getName() {
        return name;
    }

    public final void setText(@Nullable String text) {
        this.text = text;
    }

    public final void setName(@Nullable String name) {
        this.name = name;
    }

    public StringPair() {
        super();
    }
}
