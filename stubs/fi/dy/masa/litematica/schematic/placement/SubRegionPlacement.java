// Stand-in for Litematica: only what the mod calls.
package fi.dy.masa.litematica.schematic.placement;

import fi.dy.masa.litematica.selection.Box;

/** One named region of a placement, with its box in the world and an enabled flag. */
public class SubRegionPlacement {

    public enum RequiredEnabled {
        PLACEMENT_ENABLED
    }

    private final String name;
    private final Box box;
    private boolean enabled = true;

    public SubRegionPlacement(String name, Box box) {
        this.name = name;
        this.box = box;
    }

    public String getName() {
        return name;
    }

    public Box getBox() {
        return box;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
