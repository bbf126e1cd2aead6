// Stand-in for Minecraft: only what the mod calls.
package net.minecraft.network.chat;

public interface Component {

    static MutableComponent literal(String text) {
        return new MutableComponent(text, null, new Object[0]);
    }

    static MutableComponent translatable(String key, Object... args) {
        return new MutableComponent(null, key, args);
    }

    static MutableComponent empty() {
        return literal("");
    }

    /** The plain text: translatable keys resolved through the lang files, siblings appended. */
    String getString();

    MutableComponent copy();
}
