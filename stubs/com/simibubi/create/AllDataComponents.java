// Stand-in for Create: only what the mod calls.
package com.simibubi.create;

public class AllDataComponents {
}
