// Stand-in for Minecraft: only what the mod calls.
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** Tags of one type, in order. */
public class ListTag implements Tag {

    private final List<Tag> list = new ArrayList<>();
    private byte type = TAG_END;

    @Override
    public byte getId() {
        return TAG_LIST;
    }

    public byte getElementType() {
        return type;
    }

    /** False (and not added) if the tag's type differs from the list's. */
    public boolean add(Tag tag) {
        if (type != TAG_END && tag.getId() != type) {
            return false;
        }
        type = tag.getId();
        return list.add(tag);
    }

    public Tag get(int i) {
        return list.get(i);
    }

    public CompoundTag getCompound(int i) {
        return i >= 0 && i < list.size() && list.get(i) instanceof CompoundTag c ? c : new CompoundTag();
    }

    public int size() {
        return list.size();
    }

    public boolean isEmpty() {
        return list.isEmpty();
    }

    @Override
    public ListTag copy() {
        ListTag c = new ListTag();
        for (Tag t : list) c.add(t.copy());
        return c;
    }

    @Override
    public void write(DataOutput out) throws IOException {
        out.writeByte(type);
        out.writeInt(list.size());
        for (Tag t : list) t.write(out);
    }

    /**
     * Like CompoundTag.read, this applies none of the game's size or depth limits, so a very large
     * element count is not refused.
     */
    static ListTag read(DataInput in) throws IOException {
        ListTag l = new ListTag();
        byte type = in.readByte();
        int n = in.readInt();
        for (int i = 0; i < n; i++) l.add(CompoundTag.readTag(type, in));
        return l;
    }

    @Override
    public String getAsString() {
        return list.toString();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ListTag l && l.list.equals(list);
    }

    @Override
    public int hashCode() {
        return list.hashCode();
    }

    @Override
    public String toString() {
        return getAsString();
    }
}
