// Stand-in for Minecraft's class_1657 (the player), not the real class.
package net.minecraft;

public class class_1657 extends class_1297 {
}
