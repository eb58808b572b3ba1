// Stand-in for Minecraft's class_1451 (the cat), not the real class: the mod's mixins are woven into it.
package net.minecraft;

public class class_1451 extends class_1297 {
    public boolean tamed;
    public class_1297 owner;
    /** The owner's order to sit. */
    public boolean sitting;
    private boolean inSittingPose;
    private boolean sleeping;
    private final class_1408 navigation = new class_1408();

    public boolean method_6181() {
        return tamed;
    }

    public class_1297 method_35057() {
        return owner;
    }

    public void method_24346(boolean sitting) {
        this.sitting = sitting;
    }

    public boolean method_6172() {
        return inSittingPose;
    }

    public void method_6179(boolean inSittingPose) {
        this.inSittingPose = inSittingPose;
    }

    public boolean method_16086() {
        return sleeping;
    }

    public void method_16088(boolean sleeping) {
        this.sleeping = sleeping;
    }

    public class_1408 method_5942() {
        return navigation;
    }

    @Override
    public void method_5773() {
        super.method_5773();
    }
}
