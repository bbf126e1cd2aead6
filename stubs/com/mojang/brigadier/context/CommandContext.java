// Stand-in for Brigadier: only what the mod calls.
package com.mojang.brigadier.context;

public class CommandContext<S> {
}
