// Stand-in for Minecraft's class_1297 (the entity), not the real class: what the player and the cat share.
package net.minecraft;

import java.util.UUID;

public class class_1297 {
    public class_243 pos = class_243.method_24457(0);
    /** At rest on the ground gravity still leaves a small downward velocity. */
    public class_243 velocity = new class_243(0, -0.0784, 0);
    private final UUID uuid = UUID.randomUUID();

    public class_243 method_19538() {
        return pos;
    }

    public class_243 method_18798() {
        return velocity;
    }

    public String method_5845() {
        return uuid.toString();
    }

    /** True when the squared distance to the entity is below range squared. */
    public boolean method_24516(class_1297 entity, double range) {
        double dx = pos.x() - entity.pos.x(), dy = pos.y() - entity.pos.y(), dz = pos.z() - entity.pos.z();
        return dx * dx + dy * dy + dz * dz < range * range;
    }

    /** The entity tick, called by the game once a tick; the stand-in has no work of its own here. */
    public void method_5773() {
    }
}
