/*
 * Runs the per-frame update for a pool of indexed objects stored by the AbstractBehavior base.
 * processCell(i) branches on the object's type id and subtype, and for each case it advances a
 * counter, moves or repositions the object, or tests it against the level with
 * state.allies.cellMatches and against the selected unit or hero with overlapsTarget. When an
 * object finishes it is flagged removed and an effect object is spawned through
 * state.group.addEffect. onActionEnd(i) later decides which of those type-12 effect objects are
 * removed and which chain a follow-up effect. All shared state is reached through the Game passed
 * in at construction.
 */
import app.core.AbstractBehavior;
import app.core.Camera;

public class Agent extends AbstractBehavior
{
    /**
     * The shared game state; every lookup of heroes, allies, the effect group and selected targets
     * goes through it.
     */
    private Game state;
    
    public Agent(boolean active, Game game)
    {
        super(active);
        this.state = game;
    }

    /**
     * The show, hide and reset hooks are intentionally empty, so all behaviour lives in
     * processCell and onActionEnd.
     */
    public void onShow()
    {
    }
    
    public void onHide()
    {
    }
    
    public void onReset()
    {
    }

    /**
     * Updates object i for one frame and ends with updateAnimation(i). Branches that remove the
     * object and then return skip that final animation step.
     */
    public void processCell(int i)
    {
        short typeId = getType(i);
        byte type = getSubType(i);
        if (typeId == 0) {
            if (type == 0) {
                // The object keeps flying while the effect group state is non-zero or the level
                // cell under it does not match. It also has to stay within range on both axes,
                // where the counter counts frames and the step count is the maximum distance.
                // Example: with a velocity of 4 and a step count of 40, counters 0 to 10 pass (at
                // most 40), and at counter 11 the distance is 44, so the object is removed.
                if (((state.group.getState() != 0 || !state.allies.cellMatches(getX(i), getY(i), 1))) &&
                        GameUtil.abs(getCounter(i) * getVelocityX(i)) <= getStepCount(i) &&
                        GameUtil.abs(getCounter(i) * getVelocityY(i)) <= getStepCount(i)) {
                    setCounter(i, (byte) (getCounter(i) + 1));
                } else {
                    setRemoved(i, true);
                    // Animation 64 places the impact effect 20 pixels higher. Uid 1000 on the
                    // effect makes onActionEnd chain a follow-up effect (animation 14) when the
                    // effect's animation 13 ends.
                    if (getAnimation(i) == 64) {
                        state.group.addEffect(getX(i), getY(i) - 20, 12, 0, 0, false, 0, 0, 13, 1000);
                    } else {
                        state.group.addEffect(getX(i), getY(i), 12, 0, 0, false, 0, 0, 13, 1000);
                    }
                    return;
                }
            } else if (type == 1) {
                if (((state.group.getState() != 0 || !state.allies.cellMatches(getX(i), getY(i), 1))) &&
                        GameUtil.abs(getCounter(i) * getVelocityX(i)) <= getStepCount(i) &&
                        GameUtil.abs(getCounter(i) * getVelocityY(i)) <= getStepCount(i)) {
                    setCounter(i, (byte) (getCounter(i) + 1));
                } else {
                    setRemoved(i, true);
                    // The same range rule as subtype 0. Here animation 47 raises the effect, and
                    // the effect uses animation 20 with uid 0, which onActionEnd simply removes.
                    if (getAnimation(i) == 47) {
                        state.group.addEffect(getX(i), getY(i) - 20, 12, 0, 0, false, 0, 0, 20, 0);
                    } else {
                        state.group.addEffect(getX(i), getY(i), 12, 0, 0, false, 0, 0, 20, 0);
                    }
                    return;
                }
            } else if (type == 2) {
                // The animation jumps by 7 each frame to alternate between two frames. Example: 50
                // becomes 57, and 57 (not below 55) returns to 50.
                if (getAnimation(i) < 55) {
                    setAnimation(i, getAnimation(i) + 7, 0);
                } else {
                    setAnimation(i, getAnimation(i) - 7, 0);
                }
                if (((state.group.getState() != 0 || !state.allies.cellMatches(getX(i), getY(i), 1))) &&
                        GameUtil.abs(getCounter(i) * getVelocityX(i)) <= getStepCount(i) &&
                        GameUtil.abs(getCounter(i) * getVelocityY(i)) <= getStepCount(i)) {
                    setCounter(i, (byte) (getCounter(i) + 1));
                } else {
                    setRemoved(i, true);
                    // Uid 1000 again makes onActionEnd chain an animation-14 effect after this one
                    // ends.
                    state.group.addEffect(getX(i), getY(i), 12, 0, 0, false, 0, 0, 21, 1000);
                    return;
                }
            }
        } else if (typeId == 12) {
            if (type == 100) {
                // Animations 1, 3, 5 and 7 are the diagonal movers handled in the else branch.
                // Animations 15 to 17 form a separate effect-spawning case, and every other
                // animation follows the hero.
                if (getAnimation(i) != 1 && getAnimation(i) != 5 && getAnimation(i) != 3 && getAnimation(i) != 7) {
                    if (getAnimation(i) != 15 && getAnimation(i) != 16 && getAnimation(i) != 17) {
                        // follow the target from above until the limit runs out
                        setPosition(i, state.heroes.getX(Hero.heroSlot), state.heroes.getY(Hero.heroSlot) - 60);
                        // Each frame spent following costs one step. When the count reaches 0 the
                        // object is removed, so the starting step count is its lifetime in frames.
                        setStepCount(i, (short) (getStepCount(i) - 1));
                        if (getStepCount(i) < 1) {
                            setRemoved(i, true);
                        }
                    } else {
                        // Here the step count counts up instead. On every fifth value (5, 10, 15
                        // and so on) one effect is placed at a camera-relative offset taken from
                        // GameUtil.moveTowards, with animation 9, 10 or 11, which onActionEnd
                        // removes when it ends.
                        setStepCount(i, (short) (getStepCount(i) + 1));
                        if (getStepCount(i) % 5 == 0) {
                            state.group.addEffect(Camera.getX() + GameUtil.moveTowards(0, Game.width), Camera.getY() + GameUtil.moveTowards(0, Game.height), 12, 0, 0, false, 0, 0,
                                    9 + GameUtil.moveTowards(0, 3), 0);
                        }
                        // The object is removed once it rises above the top edge of the camera
                        // view.
                        if (getY(i) < Camera.getY()) {
                            setRemoved(i, true);
                        }
                    }
                } else {
                    // Swapping 1 with 5 and 3 with 7 flips the frame on every update while the
                    // movement direction stays fixed by the counter.
                    if (getAnimation(i) == 1) {
                        setAnimation(i, 5, 0);
                    } else if (getAnimation(i) == 5) {
                        setAnimation(i, 1, 0);
                    } else if (getAnimation(i) == 3) {
                        setAnimation(i, 7, 0);
                    } else if (getAnimation(i) == 7) {
                        setAnimation(i, 3, 0);
                    }
                    // the counter selects one of the four diagonal directions
                    if (getCounter(i) == 0) {
                        moveSprite(i, (byte) -4, (byte) -4);
                    } else if (getCounter(i) == 1) {
                        moveSprite(i, (byte) 4, (byte) -4);
                    } else if (getCounter(i) == 2) {
                        moveSprite(i, (byte) -4, (byte) 4);
                    } else if (getCounter(i) == 3) {
                        moveSprite(i, (byte) 4, (byte) 4);
                    }
                    // Diagonal movers have no range limit and are only removed by leaving the
                    // screen.
                    if (!isOnScreen(i)) {
                        setRemoved(i, true);
                    }
                }
            } else if (type == 3) {
                // Unlike subtype 0, this test is written in the removal direction: hitting a
                // matching cell or exceeding the range removes the object. Animations 22 to 24 end
                // with effect 14, and all other animations end with effect 21.
                int anim = getAnimation(i);
                if (state.allies.cellMatches(getX(i), getY(i), 1) || GameUtil.abs(getCounter(i) * getVelocityX(i)) > getStepCount(i)
                        || GameUtil.abs(getCounter(i) * getVelocityY(i)) > getStepCount(i)) {
                    setRemoved(i, true);
                    if (anim != 22 && anim != 23 && anim != 24) {
                        state.group.addEffect(getX(i), getY(i), 12, 0, 0, false, 0, 0, 21, 0);
                    } else {
                        state.group.addEffect(getX(i), getY(i), 12, 0, 0, false, 0, 0, 14, 0);
                    }
                    return;
                }
                // Selected player 3 routes damage to the hero table, passing this subtype as the
                // last argument. Any other player routes damage to the selected ally unit.
                if (state.allies.overlapsTarget(4, i, state.allies.selectedPlayer, state.allies.selectedUnit)) {
                    if (state.allies.selectedPlayer == 3) {
                        state.heroes.takeDamage(getUid(i), 4, i, 3);
                    } else {
                        state.allies.applyDamage(getUid(i), state.allies.selectedPlayer, state.allies.selectedUnit);
                    }
                    if (anim != 22 && anim != 23 && anim != 24) {
                        state.group.addEffect(getX(i), getY(i), 12, 0, 0, false, 0, 0, 21, 0);
                    } else {
                        state.group.addEffect(getX(i), getY(i), 12, 0, 0, false, 0, 0, 13, 0);
                    }
                    // A hit removes the object without returning, so the counter below still
                    // increments and updateAnimation still runs this frame.
                    setRemoved(i, true);
                }
                setCounter(i, (byte) (getCounter(i) + 1));
            } else if (type == 4) {
                // The same as subtype 3, except that hero damage is tagged with subtype 4.
                int anim = getAnimation(i);
                if (state.allies.cellMatches(getX(i), getY(i), 1) || GameUtil.abs(getCounter(i) * getVelocityX(i)) > getStepCount(i)
                        || GameUtil.abs(getCounter(i) * getVelocityY(i)) > getStepCount(i)) {
                    setRemoved(i, true);
                    if (anim != 22 && anim != 23 && anim != 24) {
                        state.group.addEffect(getX(i), getY(i), 12, 0, 0, false, 0, 0, 21, 0);
                    } else {
                        state.group.addEffect(getX(i), getY(i), 12, 0, 0, false, 0, 0, 14, 0);
                    }
                    return;
                }
                if (state.allies.overlapsTarget(4, i, state.allies.selectedPlayer, state.allies.selectedUnit)) {
                    if (state.allies.selectedPlayer == 3) {
                        state.heroes.takeDamage(getUid(i), 4, i, 4);
                    } else {
                        state.allies.applyDamage(getUid(i), state.allies.selectedPlayer, state.allies.selectedUnit);
                    }
                    if (anim != 22 && anim != 23 && anim != 24) {
                        state.group.addEffect(getX(i), getY(i), 12, 0, 0, false, 0, 0, 21, 0);
                    } else {
                        state.group.addEffect(getX(i), getY(i), 12, 0, 0, false, 0, 0, 13, 0);
                    }
                    setRemoved(i, true);
                }
                setCounter(i, (byte) (getCounter(i) + 1));
            } else if (type == 5) {
                int anim = getAnimation(i);
                // Subtype 5 runs as a small sequence. An animation-34 object rises off the top of
                // the screen, drops a marker with animation 36 near the target, reappears one
                // screen above as animation 35 and falls.
                if (anim == 36) {
                    // the limit holds the index of the linked object here
                    if (state.allies.collidesWith(4, i, 4, getStepCount(i))) {
                        if (state.allies.overlapsTarget(4, i, state.allies.selectedPlayer, state.allies.selectedUnit)) {
                            if (state.allies.selectedPlayer == 3) {
                                state.heroes.takeDamage(getUid(i), 4, i, 5);
                            } else {
                                state.allies.applyDamage(getUid(i), state.allies.selectedPlayer, state.allies.selectedUnit);
                            }
                            setRemoved(i, true);
                        }
                        state.group.addEffect(getX(i), getY(i), 12, 0, 0, false, 0, 0, 21, 0);
                        setRemoved(getStepCount(i), true);
                        setRemoved(i, true);
                    }
                } else if (anim == 35) {
                    // The falling animation-35 object is removed below the bottom of the camera
                    // view if it never meets its marker.
                    if (getY(i) > Camera.getY() + Game.height) {
                        setRemoved(i, true);
                    }
                } else if (anim == 34) {
                    if (getY(i) < Camera.getY()) {
                        // The marker position is the selected unit's position offset on each axis
                        // by GameUtil.moveTowards(-50, 50).
                        setPosition(i, state.group.getLayer(state.allies.selectedPlayer).getX(state.allies.selectedUnit) + GameUtil.moveTowards(-50, 50), state.group.getLayer(state.allies.selectedPlayer).getY(state.allies.selectedUnit) + GameUtil.moveTowards(-50, 50));
                        // The marker is created with this object's own index i and uid. The
                        // marker's collision check reads the index back from its step count.
                        state.group.addEffect(getX(i), getY(i), typeId, type, i, false, 0, 0, 36, getUid(i));
                        // Moving the object up by one full screen height puts it above the marker
                        // so that it can fall onto it.
                        setPosition(i, getX(i), getY(i) - Game.height);
                        setAnimation(i, 35, 0);
                    }
                } else {
                    // Any other animation for subtype 5 acts as a plain projectile with the usual
                    // cell and range removal.
                    if (state.allies.cellMatches(getX(i), getY(i), 1) || GameUtil.abs(getCounter(i) * getVelocityX(i)) > getStepCount(i)
                            || GameUtil.abs(getCounter(i) * getVelocityY(i)) > getStepCount(i)) {
                        setRemoved(i, true);
                        state.group.addEffect(getX(i), getY(i), 12, 0, 0, false, 0, 0, 21, 0);
                        return;
                    }
                    if (state.allies.overlapsTarget(4, i, state.allies.selectedPlayer, state.allies.selectedUnit)) {
                        if (state.allies.selectedPlayer == 3) {
                            state.heroes.takeDamage(getUid(i), 4, i, 5);
                        } else {
                            state.allies.applyDamage(getUid(i), state.allies.selectedPlayer, state.allies.selectedUnit);
                        }
                        state.group.addEffect(getX(i), getY(i), 12, 0, 0, false, 0, 0, 21, 0);
                        setRemoved(i, true);
                    }
                }
                setCounter(i, (byte) (getCounter(i) + 1));
            } else if (type == 6) {
                int anim = getAnimation(i);
                if (state.allies.cellMatches(getX(i), getY(i), 1) || GameUtil.abs(getCounter(i) * getVelocityX(i)) > getStepCount(i)
                        || GameUtil.abs(getCounter(i) * getVelocityY(i)) > getStepCount(i)) {
                    setRemoved(i, true);
                    state.group.addEffect(getX(i), getY(i), 12, 0, 0, false, 0, 0, 21, 0);
                    return;
                }
                if (state.allies.overlapsTarget(4, i, state.allies.selectedPlayer, state.allies.selectedUnit)) {
                    if (state.allies.selectedPlayer == 3) {
                        state.heroes.takeDamage(getUid(i), 4, i, 6);
                    } else {
                        state.allies.applyDamage(getUid(i), state.allies.selectedPlayer, state.allies.selectedUnit);
                    }
                    // Animations 37 to 39 are not removed on a hit. They keep damaging on every
                    // overlapping frame and spawn an effect near the target each time, and
                    // onActionEnd removes them when their action ends.
                    if (anim != 37 && anim != 38 && anim != 39) {
                        state.group.addEffect(getX(i), getY(i), 12, 0, 0, false, 0, 0, 21, 0);
                        setRemoved(i, true);
                    } else {
                        state.group.addEffect(state.group.getLayer(state.allies.selectedPlayer).getX(state.allies.selectedUnit) + GameUtil.moveTowards(-30, 30), state.group.getLayer(state.allies.selectedPlayer).getY(state.allies.selectedUnit) + GameUtil.moveTowards(-50, 0), 12,
                                0, 0, false, 0, 0, 21, 0);
                    }
                }
                setCounter(i, (byte) (getCounter(i) + 1));
            } else if (type == 8) {
                int anim = getAnimation(i);
                // Subtype 8 follows the same rise, mark and fall pattern as subtype 5, but it
                // always targets the hero slot, uses animations 28, 29 and 36, and never advances
                // its counter.
                if (anim == 36) {
                    if (state.allies.collidesWith(4, i, 4, getStepCount(i))) {
                        if (state.allies.overlapsTarget(4, i, 3, Hero.heroSlot)) {
                            state.heroes.takeDamage(getUid(i), 4, i, 8);
                        }
                        state.group.addEffect(getX(i), getY(i), 12, 0, 0, false, 0, 0, 21, 0);
                        setRemoved(getStepCount(i), true);
                        setRemoved(i, true);
                    }
                } else if (anim == 29 && getY(i) > Camera.getY() + Game.height) {
                    setRemoved(i, true);
                }
                // These tests use the animation read at the start of the frame, so a switch to 29
                // made below takes effect only on the next update.
                if (anim == 28 && getY(i) < Camera.getY()) {
                    setPosition(i, state.heroes.getX(Hero.heroSlot) + GameUtil.moveTowards(-50, 50), state.heroes.getY(Hero.heroSlot) + GameUtil.moveTowards(-50, 50));
                    state.group.addEffect(getX(i), getY(i), typeId, type, i, false, 0, 0, 36, 0);
                    setPosition(i, getX(i), getY(i) - Game.height);
                    setAnimation(i, 29, 0);
                }
                // Animation 38 damages the hero on every frame it overlaps and is never removed
                // here.
                if (anim == 38 && state.allies.overlapsTarget(4, i, 3, Hero.heroSlot)) {
                    state.heroes.takeDamage(getUid(i), 4, i, 8);
                    state.group.addEffect(state.heroes.getX(Hero.heroSlot) + GameUtil.moveTowards(-30, 30), state.heroes.getY(Hero.heroSlot) + GameUtil.moveTowards(-50, 0), 12, 0, 0, false, 0, 0, 21, 0);
                }
            }
        } else if (typeId == 7) {
            if (type == 100) {
                // For type id 7, the counter is used as the x step and getStepY as the y step.
                // Subtype 100 only moves and has no collision.
                moveSprite(i, getCounter(i), getStepY(i));
            } else {
                moveSprite(i, getCounter(i), getStepY(i));
                // The cell test and the hero test are independent. One frame can therefore remove
                // the object twice and spawn two effects.
                if (state.allies.cellMatches(getX(i), getY(i), 1)) {
                    setRemoved(i, true);
                    state.group.addEffect(getX(i), getY(i), 12, 0, 0, false, 0, 0, 21, 0);
                }
                if (state.allies.overlapsTarget(4, i, 3, Hero.heroSlot)) {
                    setRemoved(i, true);
                    state.heroes.takeDamage(getUid(i), 4, i, 7);
                    state.group.addEffect(getX(i), getY(i), 12, 0, 0, false, 0, 0, 21, 0);
                }
            }
        } else if (typeId == 9) {
            // Type id 9 is removed on a matching cell or once it falls below the camera view. It
            // is also removed on any hero hit, which applies damage.
            if (state.allies.cellMatches(getX(i), getY(i), 1) ||
                    getY(i) > Camera.getY() + Game.height) {
                setRemoved(i, true);
                state.group.addEffect(getX(i), getY(i), 12, 0, 0, false, 0, 0, 21, 0);
            }
            if (state.allies.overlapsTarget(4, i, 3, Hero.heroSlot)) {
                state.heroes.takeDamage(getUid(i), 4, i, 9);
                setRemoved(i, true);
                state.group.addEffect(getX(i), getY(i), 12, 0, 0, false, 0, 0, 21, 0);
            }
        }
        updateAnimation(i);
    }
    
    /**
     * Only type-12 objects are handled. Uid 1000 marks effects that chain into an animation-14
     * effect, and that effect is itself removed when its own action ends. Animations not listed
     * here, such as 34, 35 or 36, are left alive.
     */
    public void onActionEnd(int i)
    {
        if (getType(i) == 12) {
            if (getAnimation(i) == 20) {
                setRemoved(i, true);
            } else if ((getAnimation(i) == 12 && getUid(i) == 1000) ||
                       (getAnimation(i) == 13 && getUid(i) == 1000) ||
                       (getAnimation(i) == 21 && getUid(i) == 1000)) {
                state.group.addEffect(getX(i), getY(i), 12, 0, 0, false, 0, 0, 14, 0);
                setRemoved(i, true);
            } else if (getAnimation(i) == 12 && getUid(i) != 1000) {
                setRemoved(i, true);
            } else if (getAnimation(i) == 13 && getUid(i) != 1000) {
                setRemoved(i, true);
            } else if (getAnimation(i) == 21 && getUid(i) != 1000) {
                setRemoved(i, true);
            } else if (getAnimation(i) == 14) {
                setRemoved(i, true);
            } else if (getAnimation(i) == 37 || getAnimation(i) == 38 || getAnimation(i) == 39) {
                setRemoved(i, true);
            } else if (getAnimation(i) == 9 || getAnimation(i) == 10 || getAnimation(i) == 11) {
                setRemoved(i, true);
            }
        }
    }
}
