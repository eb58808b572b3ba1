// Stand-in for Minecraft's class_243 (Vec3d), not the real class: an immutable vector, equal by coordinates.
package net.minecraft;

public record class_243(double x, double y, double z) {

    /** Unpacks an RGB int into r/255, g/255, b/255. */
    public static class_243 method_24457(int rgb) {
        return new class_243((rgb >> 16 & 255) / 255.0, (rgb >> 8 & 255) / 255.0, (rgb & 255) / 255.0);
    }

    /** The squared length in the horizontal plane. */
    public double method_37268() {
        return x * x + z * z;
    }
}
