// Stand-in for Minecraft (authlib): only what the mod calls.
package com.mojang.authlib;

public class GameProfile {
}
