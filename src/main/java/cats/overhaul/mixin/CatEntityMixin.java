/*
 * Adds per-entity state to class_1451 and runs extra logic at the head of each of its tick calls.
 * Within one tick the steps run in this order: an owner-distance check, a random pose change every
 * 300th tick, clearing of sit/sleep flags, and then recording of the owner's position. The
 * position history is filled by Trackownerpos and read by isPlayerIdle, which lets the periodic
 * tamed branch detect an owner who has not moved.
 */
package cats.overhaul.mixin;

import java.util.LinkedList;
import java.util.Queue;

import net.minecraft.class_1451;
import net.minecraft.class_1657;
import net.minecraft.class_243;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_1451.class)
public abstract class CatEntityMixin {

    private static final Logger LOGGER = LogManager.getLogger("CatEntityMixin");

    /**
     * Reset to 0 when it reaches 300, so the periodic branch runs on ticks 300, 600, 900 and so
     * on.
     */
    private int tickCounter = 0;
    private boolean ownerNearby = false;
    /**
     * Holds at most 500 samples with the oldest at the head, one per tick while method_6181() is
     * true and the owner is non-null.
     */
    private Queue<class_243> ownerPositions = new LinkedList<>();  // 使用一个队列来记录玩家的历史位置

    class_243 speedValue = class_243.method_24457(0);
    /**
     * The fields above are merged into the target, so each entity instance keeps its own counter
     * and history.
     */
    @Inject(method = "tick", at = @At("HEAD"))
    private void onTick(CallbackInfo info) {
        class_1451 cat = (class_1451) (Object) this;

        synchronized (cat) {
            // 动物离开主人
            if (cat.method_6181()) {
                handleOwnerDisconnected(cat);
            }

            // 每 300 tick 执行一次猫的行为
            if (++tickCounter == 300) {
                tickCounter = 0;

                if (!cat.method_6181()) {
                    handleUntamedCatBehavior(cat);
                } else {
                    handleTamedCatBehavior(cat);
                }
            }

            // 未驯服的猫处于坐下或睡觉状态时，检查是否需要修正为站立状态
            if ((cat.method_6172() || cat.method_16086()) && !cat.method_6181() ) {
                correctCatState(cat);
            }
            // 已驯服的猫处于坐下或睡觉状态时，检查是否需要修正为站立状态
            if ((cat.method_6172() || cat.method_16086()) && cat.method_6181() ) {
                CorrectTamedCat(cat);
            }
            //记录主人的位置信息
            if(cat.method_6181()){
                // Recording runs after the periodic step, so isPlayerIdle in this same tick
                // compares against the queue without this tick's sample.
                class_1657 owner = (class_1657) cat.method_35057();
                Trackownerpos(owner);
            }
        }
    }

    // 处理未驯化猫的行为
    private void handleUntamedCatBehavior(class_1451 cat) {
        // The second clause only skips when method_6172() and method_16086() are both true; either
        // one alone still lets the roll happen.
        if (!cat.method_5942().method_23966() && !(cat.method_6172() && cat.method_16086())) {
            if (Math.random() < 0.5) {
                cat.method_16088(false);
                cat.method_6179(true);
                LOGGER.info("Untamed cat set to sitting pose: " + cat.method_5845());

                // This roll runs only after the first one succeeded, so when the state check
                // passes the chance of ending asleep is 0.5 × 0.1 = 0.05 per periodic step.
                if (Math.random() < 0.1 && (cat.method_6172() && !cat.method_16086())) {
                    cat.method_6179(false);
                    cat.method_16088(true);
                    LOGGER.info("Untamed cat set to sleeping pose: " + cat.method_5845());
                }
            }
        }
    }

    // 处理驯化猫的行为
    private void handleTamedCatBehavior(class_1451 cat) {
        // 坐着时改为睡觉
        if (cat.method_6172() ) {
            cat.method_6179(false);
            cat.method_16088(true);
            LOGGER.info("Tamed cat set to sleeping pose: " + cat.method_5845());
        }
        // 猫是否睡醒
        else if (Math.random() < 0.2 && cat.method_16086()) {
            cat.method_16088(false);
            cat.method_6179(true);
            LOGGER.info("Tamed cat woke up: " + cat.method_5845());
        }

        Catidle(cat);
    }

    // 修正未分配主人的猫的状态
    @Unique
    private void correctCatState(class_1451 cat) {
        // Any horizontal velocity stands the cat up; gravity's pull on a cat at rest does not.
        if (cat.method_18798().method_37268() > 0) {
            cat.method_6179(false);
            cat.method_16088(false);
            LOGGER.info("Cat corrected to standing pose: " + cat.method_5845());
        }
    }

    private void CorrectTamedCat(class_1451 cat){
        // 猫正在寻路移动时，重置为站立状态
        if (cat.method_5942().method_23966()) {
            cat.method_6179(false);
            cat.method_16088(false);
            LOGGER.info("Cat corrected to standing pose: " + cat.method_5845());
        }
    }
    // 处理动物与主人之间的连接/断开逻辑
    private void handleOwnerDisconnected(class_1451 cat) {
        class_1657 owner = (class_1657) cat.method_35057();
        // A null owner counts as not nearby, so the three setters below still run; the distance
        // passed is 40.0.
        ownerNearby = owner != null && owner.method_24516(cat, 40.0);

        if (!ownerNearby) {
            cat.method_6179(false);
            cat.method_24346(true);
            cat.method_16088(true);
        }
    }

    // 跟踪并记录每一刻的主人的位置
    private void Trackownerpos(class_1657 owner) {
        if (owner == null) {
            return;
        }

        // 获取玩家的当前位置并记录到队列中
        class_243 currentPosition = owner.method_19538();

        // 维护一个固定大小的队列，避免它过长
        if (ownerPositions.size() >= 500) {
            ownerPositions.poll();  // 移除最旧的记录
        }

        ownerPositions.add(currentPosition);
    }

    private boolean isPlayerIdle(class_1657 owner) {
        // 判断是否记录了 500 tick 的数据
        if (ownerPositions.size() < 500) {
            return false;
        }

        // 获取最早的位置和当前的位置进行比较
        class_243 oldPosition = ownerPositions.peek();
        // Only the oldest sample and the current position are compared, by exact equality, so an
        // owner who walks off and returns to the same coordinates counts as idle.
        class_243 currentPosition = owner.method_19538();

        // 使用 equals() 方法比较两个 Vec3d 对象
        return oldPosition.equals(currentPosition);
    }

    private void Catidle(class_1451 cat) {
        class_1657 owner = (class_1657) cat.method_35057();
        if (owner != null && isPlayerIdle(owner)) {
            cat.method_24346(true);
            cat.method_6179(true);
        }
    }
}
