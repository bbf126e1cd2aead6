// Stand-in for Brigadier: only what the mod calls.
package com.mojang.brigadier.arguments;

public class IntegerArgumentType {
}
