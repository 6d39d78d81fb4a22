import app.core.AbstractBehavior;

/**
 * Routes keys during battle to the battle controller for side 2.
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

    public void processCell(int key) {
        switch (this.getType(key)) {
            // Action 4 steps: skip while the script is skipping, or when side 2 is not ready; if
            // the delay tick fires, only hit checks run; if not, it counts a move and, unless
            // terrain took it, uses a special, then an attack, then a step toward the enemy.
            case 4: {
                if (this.owner.script.isSkipEnabled()) {
                    return;
                } else if (!this.owner.allies.isReady(2, key)) {
                    return;
                } else if (this.owner.allies.tickDelay(2, key))
                {
                    this.owner.heroes.checkHits((byte) 2, (byte) key);
                    return;
                } else {
                    this.owner.allies.moveCount++;

                    if (!this.owner.allies.applyTerrain(2, key)) {
                        if (this.owner.allies.canUseSpecial((byte) 2, key)) {
                            this.owner.allies.spawnEffect((byte) 2, key);
                        } else if (this.owner.allies.canAttackTarget((byte) 2, key)) {
                            this.owner.allies.chooseBehavior((byte) 2, key);
                        } else {
                            this.owner.allies.stepTowardsEnemy((byte) 2, key);
                        }
                    }
                }
                this.owner.heroes.checkHits((byte) 2, (byte) key);
            }
        }

        // Runs for every key, after the action 4 path or in place of it.
        this.updateAnimation(key);
    }


    public void onActionEnd(int key) {
        // Releasing a key clears side 2's behavior, so holding a key keeps it active only while it
        // is held down.
        this.owner.allies.resetBehavior((byte) 2, key);
    }
}
