// Stand-in for Litematica: only what the mod calls.
package fi.dy.masa.litematica.data;

public class DataManager {
}
