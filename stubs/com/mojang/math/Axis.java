// Stand-in for Minecraft: only what the mod calls.
package com.mojang.math;

public interface Axis {
}
