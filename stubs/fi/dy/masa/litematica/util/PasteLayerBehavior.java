// Stand-in for Litematica: only what the mod calls.
package fi.dy.masa.litematica.util;

public enum PasteLayerBehavior {
    /** All layers of the placement. */
    ALL
}
