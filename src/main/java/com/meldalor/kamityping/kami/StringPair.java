package com.meldalor.kamityping.kami;

/**
 * Holder for two nullable strings. Both fields start as null until a setter is called.
 */
public final class StringPair {
    @org.jetbrains.annotations.Nullable
    private java.lang.String name;
    @org.jetbrains.annotations.Nullable
    private java.lang.String text;

    @org.jetbrains.annotations.Nullable
    public final java.lang.String getText() {
        return text;
    }

    @org.jetbrains.annotations.Nullable
    public final java.lang.String getName() {
        return name;
    }

    public final void setText(@org.jetbrains.annotations.Nullable
    java.lang.String text) {
        this.text = text;
    }

    public final void setName(@org.jetbrains.annotations.Nullable
    java.lang.String name) {
        this.name = name;
    }

    public StringPair() {
        super();
    }
}
