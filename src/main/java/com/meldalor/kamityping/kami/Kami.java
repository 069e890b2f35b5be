/*
 * Immutable value holding a display name, its reading and a numeric level, with equality, hashing
 * and text form built from all three fields.
 */
package com.meldalor.kamityping.kami;

import java.util.Objects;

/**
 * 神の名前・ルビ・レベルを保持する。
 */
public final class Kami {
    private String name;
    private String ruby;
    private int level;

    public Kami(String name, String ruby, int level) {
        this.name = name;
        this.ruby = ruby;
        this.level = level;
    }


    /**
     * レベルです。
     * 書き込み不可のプロパティです。
     * */
    public final int getLevel() {
        return level;
    }

    /**
     * 　各々の戦いにおける評価です。
     * 　書き込み不可のプロパティです。
     * 　*/
    public final String getName() {
        return name;
    }

    /** レベルに設定されている神の名前をルビで表します。書き込み不可のプロパティです。 */
    public final String getRuby() {
        return ruby;
    }

    /**
     * Two instances are equal when name and ruby match by Objects.equals and the levels are the
     * same int; an identical reference short-circuits to true.
     */
    public boolean equals(Object other) {
        if (this != other) {
            if (!(other instanceof Kami)) {
                return false;
            }

            Kami kami = (Kami) other;
            if (!Objects.equals(this.name, kami.name)) {
                return false;
            } else if (!Objects.equals(this.ruby, kami.ruby)) {
                return false;
            } else {
                return this.level == kami.level;
            }
        } else {
            return true;
        }
    }

    public int hashCode() {
        int nameHash = this.name.hashCode();
        // Standard 31-multiplier combination; the level's Integer hash is the level itself, so
        // with equal name and ruby, levels 3 and 4 give hashes that differ by exactly 1.
        return (nameHash * 31 + this.ruby.hashCode()) * 31 + Integer.valueOf(this.level).hashCode();
    }

    public String toString() {
        return "Kami(name=" + this.name + ", ruby=" + this.ruby + ", level=" + this.level + ")";
    }
}
