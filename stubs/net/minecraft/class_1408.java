// Stand-in for Minecraft's class_1408 (entity navigation), not the real class.
package net.minecraft;

public class class_1408 {
    public boolean following;

    /** Whether the entity is following a path. */
    public boolean method_23966() {
        return following;
    }
}
