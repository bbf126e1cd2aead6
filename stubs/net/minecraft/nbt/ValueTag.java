// Stand-in for Minecraft: only what the mod calls.
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.Arrays;
import java.util.Objects;

/** Every leaf tag (numbers, string, int array) in one class: its type id and its value. */
final class ValueTag implements Tag {

    private final byte id;
    private final Object value;

    ValueTag(byte id, Object value) {
        this.id = id;
        this.value = value;
    }

    @Override
    public byte getId() {
        return id;
    }

    Object value() {
        return value;
    }

    @Override
    public Tag copy() {
        return value instanceof int[] a ? new ValueTag(id, a.clone()) : this;
    }

    @Override
    public void write(DataOutput out) throws IOException {
        switch (id) {
            case TAG_BYTE -> out.writeByte((Byte) value);
            case TAG_INT -> out.writeInt((Integer) value);
            case TAG_LONG -> out.writeLong((Long) value);
            case TAG_FLOAT -> out.writeFloat((Float) value);
            case TAG_STRING -> out.writeUTF((String) value);
            case TAG_INT_ARRAY -> {
                int[] a = (int[]) value;
                out.writeInt(a.length);
                for (int i : a) out.writeInt(i);
            }
            default -> throw new IOException("Unknown tag type " + id);
        }
    }

    static ValueTag read(byte id, DataInput in) throws IOException {
        return switch (id) {
            case TAG_BYTE -> new ValueTag(id, in.readByte());
            case TAG_INT -> new ValueTag(id, in.readInt());
            case TAG_LONG -> new ValueTag(id, in.readLong());
            case TAG_FLOAT -> new ValueTag(id, in.readFloat());
            case TAG_STRING -> new ValueTag(id, in.readUTF());
            case TAG_INT_ARRAY -> {
                int[] a = new int[in.readInt()];
                for (int i = 0; i < a.length; i++) a[i] = in.readInt();
                yield new ValueTag(id, a);
            }
            default -> throw new IOException("Unknown tag type " + id);
        };
    }

    @Override
    public String getAsString() {
        // Numbers print bare here, and an int array prints as [1, 2, 3]; the game's text form adds
        // type suffixes (1b, 5L, 1.0f) and writes arrays as [I;1,2,3].
        return value instanceof int[] a ? Arrays.toString(a) : String.valueOf(value);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ValueTag t && t.id == id && Objects.deepEquals(t.value, value);
    }

    @Override
    public int hashCode() {
        return value instanceof int[] a ? Arrays.hashCode(a) : Objects.hashCode(value);
    }

    @Override
    public String toString() {
        // Quotes are added without escaping here, unlike the game, which escapes quotes inside.
        return id == TAG_STRING ? '"' + (String) value + '"' : getAsString();
    }
}
