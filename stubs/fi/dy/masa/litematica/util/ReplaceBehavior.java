// Stand-in for Litematica: only what the mod calls.
package fi.dy.masa.litematica.util;

public enum ReplaceBehavior {
    /** Every block of the placement replaces what is there, air included. */
    ALL
}
