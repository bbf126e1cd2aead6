// Stand-in for Create: only what the mod calls.
package com.simibubi.create.content.schematics.cannon;

public class MaterialChecklist {
}
