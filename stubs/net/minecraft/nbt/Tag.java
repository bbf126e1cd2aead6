// Stand-in for Minecraft: only what the mod calls.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public interface Tag {

    byte TAG_END = 0;
    byte TAG_BYTE = 1;
    byte TAG_INT = 3;
    byte TAG_LONG = 4;
    byte TAG_FLOAT = 5;
    byte TAG_STRING = 8;
    byte TAG_LIST = 9;
    byte TAG_COMPOUND = 10;
    byte TAG_INT_ARRAY = 11;
    /** For contains(key, type): any number. */
    int TAG_ANY_NUMERIC = 99;

    byte getId();

    Tag copy();

    /** The payload in the game's binary form (no type byte, no name). */
    void write(DataOutput out) throws IOException;

    String getAsString();
}
