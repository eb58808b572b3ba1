/*
 * A client-only copy of the same tick hook on class_1451, with its own per-instance counter and
 * 500-entry owner-position history. Each tick it checks owner distance and, every 500th tick,
 * rolls pose changes. It clears the sit/sleep flags when method_23966() is true, except in the
 * first 40 ticks of each cycle. It records the owner's position last, so the idle check sees the
 * history from before this tick.
 */
package cats.overhaul.mixin.client;

import java.util.LinkedList;
import java.util.Queue;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1451;
import net.minecraft.class_1657;
import net.minecraft.class_243;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Environment(EnvType.CLIENT)
@Mixin(class_1451.class)
public abstract class CatEntityMixinClient {

    private static final Logger LOGGER = LogManager.getLogger("CatEntityMixin");

    private int tickCounter = 0;
    private boolean ownerNearby = false;
    private Queue<class_243> ownerPositions = new LinkedList<>();  // 使用一个队列来记录玩家的历史位置

    @Inject(method = "tick", at = @At("HEAD"))
    private void onTick(CallbackInfo info) {
        class_1451 cat = (class_1451) (Object) this;

        synchronized (cat) {
            if (cat.method_6181()) {
                handleOwnerDisconnected(cat);
            }

            // The period here is 500, so the periodic step runs on ticks 500, 1000 and so on.
            if (++tickCounter == 500) {
                tickCounter = 0;
                if (!cat.method_6181()) {
                    handleUntamedCatBehavior(cat);
                } else {
                    handleTamedCatBehavior(cat);
                }
            }
            // 坐下或睡觉的猫开始寻路移动时，修正为站立状态
            if ((cat.method_6172() || cat.method_16086()) && cat.method_5942().method_23966() && tickCounter >= 40) {
                correctCatState(cat);
            }
            //记录主人的位置信息
            if(cat.method_6181()){
                class_1657 owner = (class_1657) cat.method_35057();
                Trackownerpos(owner);
            }
        }
    }

    private void handleUntamedCatBehavior(class_1451 cat) {
        // This check skips only when method_16086() is true and method_6172() is false; with both
        // true, the roll still happens.
        if (!cat.method_5942().method_23966() && (cat.method_6172() || !cat.method_16086())) {
            if (Math.random() < 0.5) {
                cat.method_16088(false);
                cat.method_6179(true);
                LOGGER.info("Untamed cat set to sitting pose: " + cat.method_5845());

                // This roll runs only after the first one succeeded, so when the state check
                // passes the chance of ending asleep is 0.5 × 0.1 = 0.05.
                if (Math.random() < 0.1 && (cat.method_6172() && !cat.method_16086())) {
                    cat.method_6179(false);
                    cat.method_16088(true);
                    LOGGER.info("Untamed cat set to sleeping pose: " + cat.method_5845());
                }
            }
        }
    }

    private void handleTamedCatBehavior(class_1451 cat) {
        if (cat.method_6172()) {
            cat.method_6179(false);
            cat.method_16088(true);
            LOGGER.info("Tamed cat set to sleeping pose: " + cat.method_5845());
        } else if (Math.random() < 0.2 && cat.method_16086()) {
            cat.method_16088(false);
            cat.method_6179(true);
            LOGGER.info("Tamed cat woke up: " + cat.method_5845());
        }

        // Runs after either branch, or when neither fired.
        Catidle(cat);
    }

    private void correctCatState(class_1451 cat) {
        if (cat.method_6172() || cat.method_16086()) {
            cat.method_6179(false);
            cat.method_16088(false);
            LOGGER.info("Cat corrected to standing pose: " + cat.method_5845());
        }
    }

    // 处理动物与主人之间的连接/断开逻辑
    private void handleOwnerDisconnected(class_1451 cat) {
        class_1657 owner = (class_1657) cat.method_35057();
        // A null owner counts as not nearby, so the setters below still run; the distance passed
        // is 40.0.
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
        // Only the oldest sample and the current position are compared, by exact equality, so any
        // movement in between is ignored.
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
