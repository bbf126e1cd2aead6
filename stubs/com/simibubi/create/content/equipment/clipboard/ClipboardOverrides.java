// Stand-in for Create: only what the mod calls.
package com.simibubi.create.content.equipment.clipboard;

public class ClipboardOverrides {

    public enum ClipboardType {
        EMPTY, WRITTEN, EDITING
    }
}
