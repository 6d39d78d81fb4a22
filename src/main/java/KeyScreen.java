import app.core.AbstractBehavior;

/**
 * The units of pool 2: each tick runs a unit's BattleController steps for layer 2.
 */
public class KeyScreen extends AbstractBehavior {
    private Game owner;

    public KeyScreen(boolean enable, Game game) {
        super(enable);
        this.owner = game;
    }

    public void onShow() {
    }

    public void onHide() {

    }

    public void onReset() {
    }

    public void processCell(int slot) {
        switch (this.getType(slot)) {
            // Type 4: skip while the script is skipping, or when the unit is not ready; if the
            // delay tick fires, only hit checks run; if not, it counts a move and, unless
            // terrain took it, uses a special, then an attack, then a step toward the enemy.
            case 4: {
                if (this.owner.script.isSkipEnabled()) {
                    return;
                } else if (!this.owner.allies.isReady(2, slot)) {
                    return;
                } else if (this.owner.allies.tickDelay(2, slot))
                {
                    this.owner.heroes.checkHits((byte) 2, (byte) slot);
                    return;
                } else {
                    this.owner.allies.moveCount++;

                    if (!this.owner.allies.applyTerrain(2, slot)) {
                        if (this.owner.allies.canUseSpecial((byte) 2, slot)) {
                            this.owner.allies.spawnEffect((byte) 2, slot);
                        } else if (this.owner.allies.canAttackTarget((byte) 2, slot)) {
                            this.owner.allies.chooseBehavior((byte) 2, slot);
                        } else {
                            this.owner.allies.stepTowardsEnemy((byte) 2, slot);
                        }
                    }
                }
                this.owner.heroes.checkHits((byte) 2, (byte) slot);
            }
        }

        // Runs for every slot, after the type 4 path or in place of it.
        this.updateAnimation(slot);
    }


    public void onActionEnd(int slot) {
        // An ended action resets the unit's behaviour.
        this.owner.allies.resetBehavior((byte) 2, slot);
    }
}
