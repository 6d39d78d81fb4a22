/*
 * Runs the per-tick behavior of the units in layer 1 of a battle. processCell switches on each
 * unit's type and subtype to move it, pick an attack, fire effects or rewrite map tiles, and
 * onActionEnd, resetBehavior and applyDamage decide what happens when an action finishes or a unit
 * is hit. Per-unit numbers live in TableLoader state cells (cell 4 hit points, cell 3 idle
 * countdown, cell 11 activation, cells 5 and 6 damage), beside a state and direction pair that
 * canUseSpecial, spawnEffect and resetBehavior all test. Every AI unit chases the pair
 * selectedPlayer/selectedUnit, which initUnits sets to the hero and setSelection or setSlotBusy
 * can change. initUnits must run before the first tick, since it resets this shared state and adds
 * each unit's level bonus to its stats.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

import app.lib.store.FileStore;
import app.core.AbstractBehavior;
import app.core.Camera;

/**
 * Unqualified calls such as getType, getX, getLevel, setRemoved and isDead are inherited and act
 * on this behavior's own slots, and the TableLoader calls that pass this object use layer number
 * 1. Everywhere else a unit is reached as game.group.getLayer(layer) plus a slot index, and the
 * loops here scan slots 0 to 49.
 */
public class BattleController extends AbstractBehavior {

    /**
     * Shared context through which the other unit layers, the hero list (game.heroes), the
     * pickups, the script engine, the drop table and the effect and floating-text spawners are
     * reached. It is set once in the constructor and never replaced.
     */
    private Game game;

    /**
     * Raised when a type 9 subtype 2 helper or a type 9 unit in state 5 overlaps the hero. Lowered
     * when those helpers are removed, when the linked unit's state falls back to 0 or when a unit
     * reaches state 7. initUnits clears it and isBusy reports it.
     */
    boolean busy;

    /**
     * Slot of the layer-1 unit whose state 13 beam drawSelection paints. It is -1 after initUnits,
     * meaning none, and spawnEffect sets it while a type 9 unit sits in state 13. Nothing here
     * sets it back to -1, so drawSelection also relies on its own isDead, type and state checks.
     */
    short selectedCell;

    /**
     * Counts the ticks in which an AI unit got past its ready and idle checks and went on to act.
     * Outside code reads and overwrites it through getMoveCount and setMoveCount. As a short it
     * wraps after 32767 increments.
     */
    short moveCount;

    /**
     * Layer number and slot of the unit that AI units chase and whose body box their attack and
     * blast tests use. initUnits starts it as the hero (layer 3, Hero.heroSlot).
     */
    short selectedPlayer, selectedUnit;

    /**
     * Only stores the game reference and passes the active flag to AbstractBehavior. No unit data
     * is touched until initUnits runs.
     */
    public BattleController(boolean active, Game game) {
        super(active);
        this.game = game;
    }

    /**
     * The show, hide and reset hooks have empty bodies. Per-battle setup is done in initUnits
     * instead.
     */
    public void onShow() {
    }

    public void onHide() {
    }

    public void onReset() {
    }

    /**
     * Runs one tick for the layer-1 unit in the given slot. Type 10 units are handled by subtype
     * and mostly react to the hero or rewrite map tiles. Types 2, 3, 5, 6, 7, 8 and 9 share an AI
     * pipeline of skip check, isReady, tickDelay and moveCount, then a special, an attack or a
     * move. Every path that does not return early ends in updateAnimation, so the early returns
     * also hold the animation still for that tick.
     */
    public void processCell(int unit) {
        short type = getType(unit);
        short sub = (short) getSubType(unit);
        if (type == 10) {
            if (sub == 0) {

                // Subtype 0 holds the group's focused object only while the hero's body box
                // overlaps it. On leaving, focus is cleared only if this unit still owns it, so
                // another object's focus is not dropped.
                if (collidesWith(3, Hero.heroSlot, 1, unit)) {
                    game.group.setFocusedObject(unit);
                } else if (game.group.getFocusedObject() == unit) {
                    game.group.setFocusedObject(-1);
                }

            } else if (sub == 1) {

                // Hero contact arms subtype 1 by setting state 1. onActionEnd later sees state 1,
                // removes the unit and damages the selected target by state cell 0 if that
                // target's box overlaps.
                if (collidesWith(3, Hero.heroSlot, 1, unit)) {
                    TableLoader.setState(this, 1, (byte) unit, (byte) 1);
                }

            } else if (sub == 5 || sub == 6 || sub == 7) {

                // State 0 writes value 1 into two tile cells in the row above the unit, and state
                // 1 writes 0 back. applyDamage moves these subtypes to state 1 when their cell 0
                // drops to 0 or less. Example: a unit at x 40, y 100 gives row 100/16 - 1 = 5 and
                // columns 2 and 3. Value 1 is the tile value that placeUnit's cellMatches probes
                // test for.
                byte state = (byte) TableLoader.getStateValue(1, unit, 0);
                game.heroes.checkHits((byte) 1, (byte) unit);
                if (state == 0) {
                    Camera.setTile(getY(unit) / 16 - 1, getX(unit) / 16, (byte) 1);
                    Camera.setTile(getY(unit) / 16 - 1, getX(unit) / 16 + 1, (byte) 1);
                } else if (state == 1) {
                    Camera.setTile(getY(unit) / 16 - 1, getX(unit) / 16, (byte) 0);
                    Camera.setTile(getY(unit) / 16 - 1, getX(unit) / 16 + 1, (byte) 0);
                }

            } else if (sub == 8 || sub == 9 || sub == 10) {

                // Same pattern as subtypes 5 to 7 but for a single cell, at column x/16 in the row
                // above. State 1 comes from applyDamage and clears the cell again.
                byte state = (byte) TableLoader.getStateValue(1, unit, 0);
                game.heroes.checkHits((byte) 1, (byte) unit);
                if (state == 0) {
                    Camera.setTile(getY(unit) / 16 - 1, getX(unit) / 16, (byte) 1);
                } else if (state == 1) {
                    Camera.setTile(getY(unit) / 16 - 1, getX(unit) / 16, (byte) 0);
                }

            } else if (sub == 11 || sub == 12 || sub == 13) {

                // Identical to subtypes 8 to 10. These subtypes are kept apart because applyDamage
                // and onActionEnd list them separately.
                byte state = (byte) TableLoader.getStateValue(1, unit, 0);
                game.heroes.checkHits((byte) 1, (byte) unit);
                if (state == 0) {
                    Camera.setTile(getY(unit) / 16 - 1, getX(unit) / 16, (byte) 1);
                } else if (state == 1) {
                    Camera.setTile(getY(unit) / 16 - 1, getX(unit) / 16, (byte) 0);
                }

            } else if (sub == 14 || sub == 15 || sub == 16) {

                // Same single-cell tile write. These subtypes differ on state 1: onActionEnd makes
                // them explode over both unit layers instead of only being removed.
                byte state = (byte) TableLoader.getStateValue(1, unit, 0);
                game.heroes.checkHits((byte) 1, (byte) unit);
                if (state == 0) {
                    Camera.setTile(getY(unit) / 16 - 1, getX(unit) / 16, (byte) 1);
                } else if (state == 1) {
                    Camera.setTile(getY(unit) / 16 - 1, getX(unit) / 16, (byte) 0);
                }

            } else if (sub == 18 || sub == 19 || sub == 20) {

                // Slots tagged with uid 1000 skip checkHits. applyDamage reads uids from 100 up to
                // 999 as drop table rows.
                if (getUid(unit) != 1000) {
                    game.heroes.checkHits((byte) 1, (byte) unit);
                }

            } else if (sub == 21) {
                // Without hero contact, group state 19 ends the tick at once, skipping the tile
                // pattern and updateAnimation. Otherwise checkHits runs first. With contact,
                // neither checkHits nor the early return happens.
                if (!collidesWith(1, unit, 3, Hero.heroSlot)) {
                    if (game.group.getState() == 19) {
                        return;
                    }
                    game.heroes.checkHits((byte) 1, (byte) unit);
                }

                // Level 0 rewrites the same pattern on every tick. Rows y/16 to y/16+3 are cleared
                // to 0 across columns x/16-2 to x/16+2, and columns x/16-3 and x/16+3 are set to
                // 1, leaving a five-cell-wide open band between two walls. Example: x 80, y 32
                // clears columns 3 to 7 and sets columns 2 and 8, on rows 2 to 5.
                if (getLevel(unit) == 0) {
                    Camera.setTile(getY(unit) / 16, getX(unit) / 16, (byte) 0);
                    Camera.setTile(getY(unit) / 16, getX(unit) / 16 - 1, (byte) 0);
                    Camera.setTile(getY(unit) / 16, getX(unit) / 16 - 2, (byte) 0);
                    Camera.setTile(getY(unit) / 16, getX(unit) / 16 - 3, (byte) 1);
                    Camera.setTile(getY(unit) / 16, getX(unit) / 16 + 1, (byte) 0);
                    Camera.setTile(getY(unit) / 16, getX(unit) / 16 + 2, (byte) 0);
                    Camera.setTile(getY(unit) / 16, getX(unit) / 16 + 3, (byte) 1);

                    Camera.setTile(getY(unit) / 16 + 1, getX(unit) / 16, (byte) 0);
                    Camera.setTile(getY(unit) / 16 + 1, getX(unit) / 16 - 1, (byte) 0);
                    Camera.setTile(getY(unit) / 16 + 1, getX(unit) / 16 - 2, (byte) 0);
                    Camera.setTile(getY(unit) / 16 + 1, getX(unit) / 16 - 3, (byte) 1);
                    Camera.setTile(getY(unit) / 16 + 1, getX(unit) / 16 + 1, (byte) 0);
                    Camera.setTile(getY(unit) / 16 + 1, getX(unit) / 16 + 2, (byte) 0);
                    Camera.setTile(getY(unit) / 16 + 1, getX(unit) / 16 + 3, (byte) 1);

                    Camera.setTile(getY(unit) / 16 + 2, getX(unit) / 16, (byte) 0);
                    Camera.setTile(getY(unit) / 16 + 2, getX(unit) / 16 - 1, (byte) 0);
                    Camera.setTile(getY(unit) / 16 + 2, getX(unit) / 16 - 2, (byte) 0);
                    Camera.setTile(getY(unit) / 16 + 2, getX(unit) / 16 - 3, (byte) 1);
                    Camera.setTile(getY(unit) / 16 + 2, getX(unit) / 16 + 1, (byte) 0);
                    Camera.setTile(getY(unit) / 16 + 2, getX(unit) / 16 + 2, (byte) 0);
                    Camera.setTile(getY(unit) / 16 + 2, getX(unit) / 16 + 3, (byte) 1);

                    Camera.setTile(getY(unit) / 16 + 3, getX(unit) / 16, (byte) 0);
                    Camera.setTile(getY(unit) / 16 + 3, getX(unit) / 16 - 1, (byte) 0);
                    Camera.setTile(getY(unit) / 16 + 3, getX(unit) / 16 - 2, (byte) 0);
                    Camera.setTile(getY(unit) / 16 + 3, getX(unit) / 16 - 3, (byte) 1);
                    Camera.setTile(getY(unit) / 16 + 3, getX(unit) / 16 + 1, (byte) 0);
                    Camera.setTile(getY(unit) / 16 + 3, getX(unit) / 16 + 2, (byte) 0);
                    Camera.setTile(getY(unit) / 16 + 3, getX(unit) / 16 + 3, (byte) 1);

                } else if (getLevel(unit) == 1) {
                    // Level 1 fills the same five columns and four rows with 1 and then marks the
                    // unit removed. The wall columns keep whatever value they had.
                    Camera.setTile(getY(unit) / 16, getX(unit) / 16, (byte) 1);
                    Camera.setTile(getY(unit) / 16, getX(unit) / 16 - 1, (byte) 1);
                    Camera.setTile(getY(unit) / 16, getX(unit) / 16 - 2, (byte) 1);
                    Camera.setTile(getY(unit) / 16, getX(unit) / 16 + 1, (byte) 1);
                    Camera.setTile(getY(unit) / 16, getX(unit) / 16 + 2, (byte) 1);

                    Camera.setTile(getY(unit) / 16 + 1, getX(unit) / 16, (byte) 1);
                    Camera.setTile(getY(unit) / 16 + 1, getX(unit) / 16 - 1, (byte) 1);
                    Camera.setTile(getY(unit) / 16 + 1, getX(unit) / 16 - 2, (byte) 1);
                    Camera.setTile(getY(unit) / 16 + 1, getX(unit) / 16 + 1, (byte) 1);
                    Camera.setTile(getY(unit) / 16 + 1, getX(unit) / 16 + 2, (byte) 1);

                    Camera.setTile(getY(unit) / 16 + 2, getX(unit) / 16, (byte) 1);
                    Camera.setTile(getY(unit) / 16 + 2, getX(unit) / 16 - 1, (byte) 1);
                    Camera.setTile(getY(unit) / 16 + 2, getX(unit) / 16 - 2, (byte) 1);
                    Camera.setTile(getY(unit) / 16 + 2, getX(unit) / 16 + 1, (byte) 1);
                    Camera.setTile(getY(unit) / 16 + 2, getX(unit) / 16 + 2, (byte) 1);

                    Camera.setTile(getY(unit) / 16 + 3, getX(unit) / 16, (byte) 1);
                    Camera.setTile(getY(unit) / 16 + 3, getX(unit) / 16 - 1, (byte) 1);
                    Camera.setTile(getY(unit) / 16 + 3, getX(unit) / 16 - 2, (byte) 1);
                    Camera.setTile(getY(unit) / 16 + 3, getX(unit) / 16 + 1, (byte) 1);
                    Camera.setTile(getY(unit) / 16 + 3, getX(unit) / 16 + 2, (byte) 1);

                    setRemoved(unit, true);
                }
            } else if (sub == 22) {
                // Unlike subtype 21, group state 19 does not cut this tick short.
                if (!collidesWith(1, unit, 3, Hero.heroSlot)) {
                    game.heroes.checkHits((byte) 1, (byte) unit);
                }

                // The band here is four cells wide. Columns x/16-1 to x/16+2 are cleared over rows
                // y/16 to y/16+3, with walls of 1 in columns x/16-2 and x/16+3.
                if (getLevel(unit) == 0) {
                    Camera.setTile(getY(unit) / 16, getX(unit) / 16, (byte) 0);
                    Camera.setTile(getY(unit) / 16, getX(unit) / 16 - 1, (byte) 0);
                    Camera.setTile(getY(unit) / 16, getX(unit) / 16 - 2, (byte) 1);
                    Camera.setTile(getY(unit) / 16, getX(unit) / 16 + 1, (byte) 0);
                    Camera.setTile(getY(unit) / 16, getX(unit) / 16 + 2, (byte) 0);
                    Camera.setTile(getY(unit) / 16, getX(unit) / 16 + 3, (byte) 1);

                    Camera.setTile(getY(unit) / 16 + 1, getX(unit) / 16, (byte) 0);
                    Camera.setTile(getY(unit) / 16 + 1, getX(unit) / 16 - 1, (byte) 0);
                    Camera.setTile(getY(unit) / 16 + 1, getX(unit) / 16 - 2, (byte) 1);
                    Camera.setTile(getY(unit) / 16 + 1, getX(unit) / 16 + 1, (byte) 0);
                    Camera.setTile(getY(unit) / 16 + 1, getX(unit) / 16 + 2, (byte) 0);
                    Camera.setTile(getY(unit) / 16 + 1, getX(unit) / 16 + 3, (byte) 1);

                    Camera.setTile(getY(unit) / 16 + 2, getX(unit) / 16, (byte) 0);
                    Camera.setTile(getY(unit) / 16 + 2, getX(unit) / 16 - 1, (byte) 0);
                    Camera.setTile(getY(unit) / 16 + 2, getX(unit) / 16 - 2, (byte) 1);
                    Camera.setTile(getY(unit) / 16 + 2, getX(unit) / 16 + 1, (byte) 0);
                    Camera.setTile(getY(unit) / 16 + 2, getX(unit) / 16 + 2, (byte) 0);
                    Camera.setTile(getY(unit) / 16 + 2, getX(unit) / 16 + 3, (byte) 1);

                    Camera.setTile(getY(unit) / 16 + 3, getX(unit) / 16, (byte) 0);
                    Camera.setTile(getY(unit) / 16 + 3, getX(unit) / 16 - 1, (byte) 0);
                    Camera.setTile(getY(unit) / 16 + 3, getX(unit) / 16 - 2, (byte) 1);
                    Camera.setTile(getY(unit) / 16 + 3, getX(unit) / 16 + 1, (byte) 0);
                    Camera.setTile(getY(unit) / 16 + 3, getX(unit) / 16 + 2, (byte) 0);
                    Camera.setTile(getY(unit) / 16 + 3, getX(unit) / 16 + 3, (byte) 1);

                } else if (getLevel(unit) == 1) {
                    // Fills columns x/16-1 to x/16+2 on the four rows with 1 and then removes the
                    // unit.
                    Camera.setTile(getY(unit) / 16, getX(unit) / 16, (byte) 1);
                    Camera.setTile(getY(unit) / 16, getX(unit) / 16 - 1, (byte) 1);
                    Camera.setTile(getY(unit) / 16, getX(unit) / 16 + 1, (byte) 1);
                    Camera.setTile(getY(unit) / 16, getX(unit) / 16 + 2, (byte) 1);

                    Camera.setTile(getY(unit) / 16 + 1, getX(unit) / 16, (byte) 1);
                    Camera.setTile(getY(unit) / 16 + 1, getX(unit) / 16 - 1, (byte) 1);
                    Camera.setTile(getY(unit) / 16 + 1, getX(unit) / 16 + 1, (byte) 1);
                    Camera.setTile(getY(unit) / 16 + 1, getX(unit) / 16 + 2, (byte) 1);

                    Camera.setTile(getY(unit) / 16 + 2, getX(unit) / 16, (byte) 1);
                    Camera.setTile(getY(unit) / 16 + 2, getX(unit) / 16 - 1, (byte) 1);
                    Camera.setTile(getY(unit) / 16 + 2, getX(unit) / 16 + 1, (byte) 1);
                    Camera.setTile(getY(unit) / 16 + 2, getX(unit) / 16 + 2, (byte) 1);

                    Camera.setTile(getY(unit) / 16 + 3, getX(unit) / 16, (byte) 1);
                    Camera.setTile(getY(unit) / 16 + 3, getX(unit) / 16 - 1, (byte) 1);
                    Camera.setTile(getY(unit) / 16 + 3, getX(unit) / 16 + 1, (byte) 1);
                    Camera.setTile(getY(unit) / 16 + 3, getX(unit) / 16 + 2, (byte) 1);

                    setRemoved(unit, true);
                }
            } else if (sub == 23 || sub == 29) {
                // Subtypes 23 and 29 share this code. Their band runs sideways instead of up and
                // down.
                if (!collidesWith(1, unit, 3, Hero.heroSlot)) {
                    game.heroes.checkHits((byte) 1, (byte) unit);
                }

                // Walls here are rows rather than columns. Rows y/16 and y/16+5 are set to 1
                // across columns x/16-2 to x/16+2, and rows y/16+1 to y/16+4 between them are
                // cleared. Example: y 64 puts the walls at rows 4 and 9.
                if (getLevel(unit) == 0) {
                    Camera.setTile(getY(unit) / 16, getX(unit) / 16 - 1, (byte) 1);
                    Camera.setTile(getY(unit) / 16, getX(unit) / 16 - 2, (byte) 1);
                    Camera.setTile(getY(unit) / 16, getX(unit) / 16, (byte) 1);
                    Camera.setTile(getY(unit) / 16, getX(unit) / 16 + 1, (byte) 1);
                    Camera.setTile(getY(unit) / 16, getX(unit) / 16 + 2, (byte) 1);

                    Camera.setTile(getY(unit) / 16 + 1, getX(unit) / 16 - 1, (byte) 0);
                    Camera.setTile(getY(unit) / 16 + 1, getX(unit) / 16 - 2, (byte) 0);
                    Camera.setTile(getY(unit) / 16 + 1, getX(unit) / 16, (byte) 0);
                    Camera.setTile(getY(unit) / 16 + 1, getX(unit) / 16 + 1, (byte) 0);
                    Camera.setTile(getY(unit) / 16 + 1, getX(unit) / 16 + 2, (byte) 0);

                    Camera.setTile(getY(unit) / 16 + 2, getX(unit) / 16 - 1, (byte) 0);
                    Camera.setTile(getY(unit) / 16 + 2, getX(unit) / 16 - 2, (byte) 0);
                    Camera.setTile(getY(unit) / 16 + 2, getX(unit) / 16, (byte) 0);
                    Camera.setTile(getY(unit) / 16 + 2, getX(unit) / 16 + 1, (byte) 0);
                    Camera.setTile(getY(unit) / 16 + 2, getX(unit) / 16 + 2, (byte) 0);

                    Camera.setTile(getY(unit) / 16 + 3, getX(unit) / 16 - 1, (byte) 0);
                    Camera.setTile(getY(unit) / 16 + 3, getX(unit) / 16 - 2, (byte) 0);
                    Camera.setTile(getY(unit) / 16 + 3, getX(unit) / 16, (byte) 0);
                    Camera.setTile(getY(unit) / 16 + 3, getX(unit) / 16 + 1, (byte) 0);
                    Camera.setTile(getY(unit) / 16 + 3, getX(unit) / 16 + 2, (byte) 0);

                    Camera.setTile(getY(unit) / 16 + 4, getX(unit) / 16 - 1, (byte) 0);
                    Camera.setTile(getY(unit) / 16 + 4, getX(unit) / 16 - 2, (byte) 0);
                    Camera.setTile(getY(unit) / 16 + 4, getX(unit) / 16, (byte) 0);
                    Camera.setTile(getY(unit) / 16 + 4, getX(unit) / 16 + 1, (byte) 0);
                    Camera.setTile(getY(unit) / 16 + 4, getX(unit) / 16 + 2, (byte) 0);

                    Camera.setTile(getY(unit) / 16 + 5, getX(unit) / 16 - 1, (byte) 1);
                    Camera.setTile(getY(unit) / 16 + 5, getX(unit) / 16 - 2, (byte) 1);
                    Camera.setTile(getY(unit) / 16 + 5, getX(unit) / 16, (byte) 1);
                    Camera.setTile(getY(unit) / 16 + 5, getX(unit) / 16 + 1, (byte) 1);
                    Camera.setTile(getY(unit) / 16 + 5, getX(unit) / 16 + 2, (byte) 1);
                } else if (getLevel(unit) == 1) {
                    // Level 1 fills only the inner rows y/16+1 to y/16+4 with 1 and leaves the two
                    // wall rows as they are.
                    Camera.setTile(getY(unit) / 16 + 1, getX(unit) / 16 - 1, (byte) 1);
                    Camera.setTile(getY(unit) / 16 + 1, getX(unit) / 16 - 2, (byte) 1);
                    Camera.setTile(getY(unit) / 16 + 1, getX(unit) / 16, (byte) 1);
                    Camera.setTile(getY(unit) / 16 + 1, getX(unit) / 16 + 1, (byte) 1);
                    Camera.setTile(getY(unit) / 16 + 1, getX(unit) / 16 + 2, (byte) 1);

                    Camera.setTile(getY(unit) / 16 + 2, getX(unit) / 16 - 1, (byte) 1);
                    Camera.setTile(getY(unit) / 16 + 2, getX(unit) / 16 - 2, (byte) 1);
                    Camera.setTile(getY(unit) / 16 + 2, getX(unit) / 16, (byte) 1);
                    Camera.setTile(getY(unit) / 16 + 2, getX(unit) / 16 + 1, (byte) 1);
                    Camera.setTile(getY(unit) / 16 + 2, getX(unit) / 16 + 2, (byte) 1);

                    Camera.setTile(getY(unit) / 16 + 3, getX(unit) / 16 - 1, (byte) 1);
                    Camera.setTile(getY(unit) / 16 + 3, getX(unit) / 16 - 2, (byte) 1);
                    Camera.setTile(getY(unit) / 16 + 3, getX(unit) / 16, (byte) 1);
                    Camera.setTile(getY(unit) / 16 + 3, getX(unit) / 16 + 1, (byte) 1);
                    Camera.setTile(getY(unit) / 16 + 3, getX(unit) / 16 + 2, (byte) 1);

                    Camera.setTile(getY(unit) / 16 + 4, getX(unit) / 16 - 1, (byte) 1);
                    Camera.setTile(getY(unit) / 16 + 4, getX(unit) / 16 - 2, (byte) 1);
                    Camera.setTile(getY(unit) / 16 + 4, getX(unit) / 16, (byte) 1);
                    Camera.setTile(getY(unit) / 16 + 4, getX(unit) / 16 + 1, (byte) 1);
                    Camera.setTile(getY(unit) / 16 + 4, getX(unit) / 16 + 2, (byte) 1);

                    setRemoved(unit, true);
                }
            } else if (sub == 26) {
                if (!collidesWith(1, unit, 3, Hero.heroSlot)) {
                    game.heroes.checkHits((byte) 1, (byte) unit);
                }

                // Six-cell-wide band. Columns x/16-2 to x/16+3 are cleared on rows y/16 to y/16+3,
                // with walls of 1 at x/16-3 and x/16+4.
                if (getLevel(unit) == 0) {
                    Camera.setTile(getY(unit) / 16, getX(unit) / 16, (byte) 0);
                    Camera.setTile(getY(unit) / 16, getX(unit) / 16 - 1, (byte) 0);
                    Camera.setTile(getY(unit) / 16, getX(unit) / 16 - 2, (byte) 0);
                    Camera.setTile(getY(unit) / 16, getX(unit) / 16 - 3, (byte) 1);
                    Camera.setTile(getY(unit) / 16, getX(unit) / 16 + 1, (byte) 0);
                    Camera.setTile(getY(unit) / 16, getX(unit) / 16 + 2, (byte) 0);
                    Camera.setTile(getY(unit) / 16, getX(unit) / 16 + 3, (byte) 0);
                    Camera.setTile(getY(unit) / 16, getX(unit) / 16 + 4, (byte) 1);

                    Camera.setTile(getY(unit) / 16 + 1, getX(unit) / 16, (byte) 0);
                    Camera.setTile(getY(unit) / 16 + 1, getX(unit) / 16 - 1, (byte) 0);
                    Camera.setTile(getY(unit) / 16 + 1, getX(unit) / 16 - 2, (byte) 0);
                    Camera.setTile(getY(unit) / 16 + 1, getX(unit) / 16 - 3, (byte) 1);
                    Camera.setTile(getY(unit) / 16 + 1, getX(unit) / 16 + 1, (byte) 0);
                    Camera.setTile(getY(unit) / 16 + 1, getX(unit) / 16 + 2, (byte) 0);
                    Camera.setTile(getY(unit) / 16 + 1, getX(unit) / 16 + 3, (byte) 0);
                    Camera.setTile(getY(unit) / 16 + 1, getX(unit) / 16 + 4, (byte) 1);

                    Camera.setTile(getY(unit) / 16 + 2, getX(unit) / 16, (byte) 0);
                    Camera.setTile(getY(unit) / 16 + 2, getX(unit) / 16 - 1, (byte) 0);
                    Camera.setTile(getY(unit) / 16 + 2, getX(unit) / 16 - 2, (byte) 0);
                    Camera.setTile(getY(unit) / 16 + 2, getX(unit) / 16 - 3, (byte) 1);
                    Camera.setTile(getY(unit) / 16 + 2, getX(unit) / 16 + 1, (byte) 0);
                    Camera.setTile(getY(unit) / 16 + 2, getX(unit) / 16 + 2, (byte) 0);
                    Camera.setTile(getY(unit) / 16 + 2, getX(unit) / 16 + 3, (byte) 0);
                    Camera.setTile(getY(unit) / 16 + 2, getX(unit) / 16 + 4, (byte) 1);

                    Camera.setTile(getY(unit) / 16 + 3, getX(unit) / 16, (byte) 0);
                    Camera.setTile(getY(unit) / 16 + 3, getX(unit) / 16 - 1, (byte) 0);
                    Camera.setTile(getY(unit) / 16 + 3, getX(unit) / 16 - 2, (byte) 0);
                    Camera.setTile(getY(unit) / 16 + 3, getX(unit) / 16 - 3, (byte) 1);
                    Camera.setTile(getY(unit) / 16 + 3, getX(unit) / 16 + 1, (byte) 0);
                    Camera.setTile(getY(unit) / 16 + 3, getX(unit) / 16 + 2, (byte) 0);
                    Camera.setTile(getY(unit) / 16 + 3, getX(unit) / 16 + 3, (byte) 0);
                    Camera.setTile(getY(unit) / 16 + 3, getX(unit) / 16 + 4, (byte) 1);
                } else if (getLevel(unit) == 1) {
                    // Fills columns x/16-2 to x/16+3 on the four rows and removes the unit. The
                    // wall columns are not touched.
                    Camera.setTile(getY(unit) / 16, getX(unit) / 16, (byte) 1);
                    Camera.setTile(getY(unit) / 16, getX(unit) / 16 - 1, (byte) 1);
                    Camera.setTile(getY(unit) / 16, getX(unit) / 16 - 2, (byte) 1);
                    Camera.setTile(getY(unit) / 16, getX(unit) / 16 + 1, (byte) 1);
                    Camera.setTile(getY(unit) / 16, getX(unit) / 16 + 2, (byte) 1);
                    Camera.setTile(getY(unit) / 16, getX(unit) / 16 + 3, (byte) 1);

                    Camera.setTile(getY(unit) / 16 + 1, getX(unit) / 16, (byte) 1);
                    Camera.setTile(getY(unit) / 16 + 1, getX(unit) / 16 - 1, (byte) 1);
                    Camera.setTile(getY(unit) / 16 + 1, getX(unit) / 16 - 2, (byte) 1);
                    Camera.setTile(getY(unit) / 16 + 1, getX(unit) / 16 + 1, (byte) 1);
                    Camera.setTile(getY(unit) / 16 + 1, getX(unit) / 16 + 2, (byte) 1);
                    Camera.setTile(getY(unit) / 16 + 1, getX(unit) / 16 + 3, (byte) 1);

                    Camera.setTile(getY(unit) / 16 + 2, getX(unit) / 16, (byte) 1);
                    Camera.setTile(getY(unit) / 16 + 2, getX(unit) / 16 - 1, (byte) 1);
                    Camera.setTile(getY(unit) / 16 + 2, getX(unit) / 16 - 2, (byte) 1);
                    Camera.setTile(getY(unit) / 16 + 2, getX(unit) / 16 + 1, (byte) 1);
                    Camera.setTile(getY(unit) / 16 + 2, getX(unit) / 16 + 2, (byte) 1);
                    Camera.setTile(getY(unit) / 16 + 2, getX(unit) / 16 + 3, (byte) 1);

                    Camera.setTile(getY(unit) / 16 + 3, getX(unit) / 16, (byte) 1);
                    Camera.setTile(getY(unit) / 16 + 3, getX(unit) / 16 - 1, (byte) 1);
                    Camera.setTile(getY(unit) / 16 + 3, getX(unit) / 16 - 2, (byte) 1);
                    Camera.setTile(getY(unit) / 16 + 3, getX(unit) / 16 + 1, (byte) 1);
                    Camera.setTile(getY(unit) / 16 + 3, getX(unit) / 16 + 2, (byte) 1);
                    Camera.setTile(getY(unit) / 16 + 3, getX(unit) / 16 + 3, (byte) 1);
                    setRemoved(unit, true);
                }
            } else if (sub == 28) {
                if (!collidesWith(1, unit, 3, Hero.heroSlot)) {
                    game.heroes.checkHits((byte) 1, (byte) unit);
                }

                // Same layout as subtype 26 but five rows deep, y/16 to y/16+4.
                if (getLevel(unit) == 0) {
                    Camera.setTile(getY(unit) / 16, getX(unit) / 16, (byte) 0);
                    Camera.setTile(getY(unit) / 16, getX(unit) / 16 - 1, (byte) 0);
                    Camera.setTile(getY(unit) / 16, getX(unit) / 16 - 2, (byte) 0);
                    Camera.setTile(getY(unit) / 16, getX(unit) / 16 - 3, (byte) 1);
                    Camera.setTile(getY(unit) / 16, getX(unit) / 16 + 1, (byte) 0);
                    Camera.setTile(getY(unit) / 16, getX(unit) / 16 + 2, (byte) 0);
                    Camera.setTile(getY(unit) / 16, getX(unit) / 16 + 3, (byte) 0);
                    Camera.setTile(getY(unit) / 16, getX(unit) / 16 + 4, (byte) 1);

                    Camera.setTile(getY(unit) / 16 + 1, getX(unit) / 16, (byte) 0);
                    Camera.setTile(getY(unit) / 16 + 1, getX(unit) / 16 - 1, (byte) 0);
                    Camera.setTile(getY(unit) / 16 + 1, getX(unit) / 16 - 2, (byte) 0);
                    Camera.setTile(getY(unit) / 16 + 1, getX(unit) / 16 - 3, (byte) 1);
                    Camera.setTile(getY(unit) / 16 + 1, getX(unit) / 16 + 1, (byte) 0);
                    Camera.setTile(getY(unit) / 16 + 1, getX(unit) / 16 + 2, (byte) 0);
                    Camera.setTile(getY(unit) / 16 + 1, getX(unit) / 16 + 3, (byte) 0);
                    Camera.setTile(getY(unit) / 16 + 1, getX(unit) / 16 + 4, (byte) 1);

                    Camera.setTile(getY(unit) / 16 + 2, getX(unit) / 16, (byte) 0);
                    Camera.setTile(getY(unit) / 16 + 2, getX(unit) / 16 - 1, (byte) 0);
                    Camera.setTile(getY(unit) / 16 + 2, getX(unit) / 16 - 2, (byte) 0);
                    Camera.setTile(getY(unit) / 16 + 2, getX(unit) / 16 - 3, (byte) 1);
                    Camera.setTile(getY(unit) / 16 + 2, getX(unit) / 16 + 1, (byte) 0);
                    Camera.setTile(getY(unit) / 16 + 2, getX(unit) / 16 + 2, (byte) 0);
                    Camera.setTile(getY(unit) / 16 + 2, getX(unit) / 16 + 3, (byte) 0);
                    Camera.setTile(getY(unit) / 16 + 2, getX(unit) / 16 + 4, (byte) 1);

                    Camera.setTile(getY(unit) / 16 + 3, getX(unit) / 16, (byte) 0);
                    Camera.setTile(getY(unit) / 16 + 3, getX(unit) / 16 - 1, (byte) 0);
                    Camera.setTile(getY(unit) / 16 + 3, getX(unit) / 16 - 2, (byte) 0);
                    Camera.setTile(getY(unit) / 16 + 3, getX(unit) / 16 - 3, (byte) 1);
                    Camera.setTile(getY(unit) / 16 + 3, getX(unit) / 16 + 1, (byte) 0);
                    Camera.setTile(getY(unit) / 16 + 3, getX(unit) / 16 + 2, (byte) 0);
                    Camera.setTile(getY(unit) / 16 + 3, getX(unit) / 16 + 3, (byte) 0);
                    Camera.setTile(getY(unit) / 16 + 3, getX(unit) / 16 + 4, (byte) 1);

                    Camera.setTile(getY(unit) / 16 + 4, getX(unit) / 16, (byte) 0);
                    Camera.setTile(getY(unit) / 16 + 4, getX(unit) / 16 - 1, (byte) 0);
                    Camera.setTile(getY(unit) / 16 + 4, getX(unit) / 16 - 2, (byte) 0);
                    Camera.setTile(getY(unit) / 16 + 4, getX(unit) / 16 - 3, (byte) 1);
                    Camera.setTile(getY(unit) / 16 + 4, getX(unit) / 16 + 1, (byte) 0);
                    Camera.setTile(getY(unit) / 16 + 4, getX(unit) / 16 + 2, (byte) 0);
                    Camera.setTile(getY(unit) / 16 + 4, getX(unit) / 16 + 3, (byte) 0);
                    Camera.setTile(getY(unit) / 16 + 4, getX(unit) / 16 + 4, (byte) 1);
                } else if (getLevel(unit) == 1) {
                    // Fills the six inner columns on all five rows and removes the unit.
                    Camera.setTile(getY(unit) / 16, getX(unit) / 16, (byte) 1);
                    Camera.setTile(getY(unit) / 16, getX(unit) / 16 - 1, (byte) 1);
                    Camera.setTile(getY(unit) / 16, getX(unit) / 16 - 2, (byte) 1);
                    Camera.setTile(getY(unit) / 16, getX(unit) / 16 + 1, (byte) 1);
                    Camera.setTile(getY(unit) / 16, getX(unit) / 16 + 2, (byte) 1);
                    Camera.setTile(getY(unit) / 16, getX(unit) / 16 + 3, (byte) 1);

                    Camera.setTile(getY(unit) / 16 + 1, getX(unit) / 16, (byte) 1);
                    Camera.setTile(getY(unit) / 16 + 1, getX(unit) / 16 - 1, (byte) 1);
                    Camera.setTile(getY(unit) / 16 + 1, getX(unit) / 16 - 2, (byte) 1);
                    Camera.setTile(getY(unit) / 16 + 1, getX(unit) / 16 + 1, (byte) 1);
                    Camera.setTile(getY(unit) / 16 + 1, getX(unit) / 16 + 2, (byte) 1);
                    Camera.setTile(getY(unit) / 16 + 1, getX(unit) / 16 + 3, (byte) 1);

                    Camera.setTile(getY(unit) / 16 + 2, getX(unit) / 16, (byte) 1);
                    Camera.setTile(getY(unit) / 16 + 2, getX(unit) / 16 - 1, (byte) 1);
                    Camera.setTile(getY(unit) / 16 + 2, getX(unit) / 16 - 2, (byte) 1);
                    Camera.setTile(getY(unit) / 16 + 2, getX(unit) / 16 + 1, (byte) 1);
                    Camera.setTile(getY(unit) / 16 + 2, getX(unit) / 16 + 2, (byte) 1);
                    Camera.setTile(getY(unit) / 16 + 2, getX(unit) / 16 + 3, (byte) 1);

                    Camera.setTile(getY(unit) / 16 + 3, getX(unit) / 16, (byte) 1);
                    Camera.setTile(getY(unit) / 16 + 3, getX(unit) / 16 - 1, (byte) 1);
                    Camera.setTile(getY(unit) / 16 + 3, getX(unit) / 16 - 2, (byte) 1);
                    Camera.setTile(getY(unit) / 16 + 3, getX(unit) / 16 + 1, (byte) 1);
                    Camera.setTile(getY(unit) / 16 + 3, getX(unit) / 16 + 2, (byte) 1);
                    Camera.setTile(getY(unit) / 16 + 3, getX(unit) / 16 + 3, (byte) 1);

                    Camera.setTile(getY(unit) / 16 + 4, getX(unit) / 16, (byte) 1);
                    Camera.setTile(getY(unit) / 16 + 4, getX(unit) / 16 - 1, (byte) 1);
                    Camera.setTile(getY(unit) / 16 + 4, getX(unit) / 16 - 2, (byte) 1);
                    Camera.setTile(getY(unit) / 16 + 4, getX(unit) / 16 + 1, (byte) 1);
                    Camera.setTile(getY(unit) / 16 + 4, getX(unit) / 16 + 2, (byte) 1);
                    Camera.setTile(getY(unit) / 16 + 4, getX(unit) / 16 + 3, (byte) 1);

                    setRemoved(unit, true);
                }
            } else if (sub == 25) {
                // checkHits runs on every tick regardless of hero contact. The roles of the levels
                // are the reverse of subtypes 21 to 28: level 0 sets a solid block of 1 over rows
                // y/16-2 to y/16 and columns x/16-1 to x/16+2.
                game.heroes.checkHits((byte) 1, (byte) unit);

                if (getLevel(unit) == 0) {
                    Camera.setTile(getY(unit) / 16, getX(unit) / 16, (byte) 1);
                    Camera.setTile(getY(unit) / 16, getX(unit) / 16 - 1, (byte) 1);
                    Camera.setTile(getY(unit) / 16, getX(unit) / 16 + 1, (byte) 1);
                    Camera.setTile(getY(unit) / 16, getX(unit) / 16 + 2, (byte) 1);

                    Camera.setTile(getY(unit) / 16 - 1, getX(unit) / 16, (byte) 1);
                    Camera.setTile(getY(unit) / 16 - 1, getX(unit) / 16 - 1, (byte) 1);
                    Camera.setTile(getY(unit) / 16 - 1, getX(unit) / 16 + 1, (byte) 1);
                    Camera.setTile(getY(unit) / 16 - 1, getX(unit) / 16 + 2, (byte) 1);

                    Camera.setTile(getY(unit) / 16 - 2, getX(unit) / 16, (byte) 1);
                    Camera.setTile(getY(unit) / 16 - 2, getX(unit) / 16 - 1, (byte) 1);
                    Camera.setTile(getY(unit) / 16 - 2, getX(unit) / 16 + 1, (byte) 1);
                    Camera.setTile(getY(unit) / 16 - 2, getX(unit) / 16 + 2, (byte) 1);

                } else if (getLevel(unit) == 1) {
                    // Level 1 clears that block back to 0 and then removes the unit.
                    Camera.setTile(getY(unit) / 16, getX(unit) / 16, (byte) 0);
                    Camera.setTile(getY(unit) / 16, getX(unit) / 16 - 1, (byte) 0);
                    Camera.setTile(getY(unit) / 16, getX(unit) / 16 + 1, (byte) 0);
                    Camera.setTile(getY(unit) / 16, getX(unit) / 16 + 2, (byte) 0);

                    Camera.setTile(getY(unit) / 16 - 1, getX(unit) / 16, (byte) 0);
                    Camera.setTile(getY(unit) / 16 - 1, getX(unit) / 16 - 1, (byte) 0);
                    Camera.setTile(getY(unit) / 16 - 1, getX(unit) / 16 + 1, (byte) 0);
                    Camera.setTile(getY(unit) / 16 - 1, getX(unit) / 16 + 2, (byte) 0);

                    Camera.setTile(getY(unit) / 16 - 2, getX(unit) / 16, (byte) 0);
                    Camera.setTile(getY(unit) / 16 - 2, getX(unit) / 16 - 1, (byte) 0);
                    Camera.setTile(getY(unit) / 16 - 2, getX(unit) / 16 + 1, (byte) 0);
                    Camera.setTile(getY(unit) / 16 - 2, getX(unit) / 16 + 2, (byte) 0);
                    setRemoved(unit, true);
                }
            } else if (sub == 27) {
                // Like subtype 25, but the solid block is five columns wide, x/16-2 to x/16+2,
                // over rows y/16-2 to y/16.
                game.heroes.checkHits((byte) 1, (byte) unit);

                if (getLevel(unit) == 0) {
                    Camera.setTile(getY(unit) / 16, getX(unit) / 16, (byte) 1);
                    Camera.setTile(getY(unit) / 16, getX(unit) / 16 - 1, (byte) 1);
                    Camera.setTile(getY(unit) / 16, getX(unit) / 16 - 2, (byte) 1);
                    Camera.setTile(getY(unit) / 16, getX(unit) / 16 + 1, (byte) 1);
                    Camera.setTile(getY(unit) / 16, getX(unit) / 16 + 2, (byte) 1);

                    Camera.setTile(getY(unit) / 16 - 1, getX(unit) / 16, (byte) 1);
                    Camera.setTile(getY(unit) / 16 - 1, getX(unit) / 16 - 1, (byte) 1);
                    Camera.setTile(getY(unit) / 16 - 1, getX(unit) / 16 - 2, (byte) 1);
                    Camera.setTile(getY(unit) / 16 - 1, getX(unit) / 16 + 1, (byte) 1);
                    Camera.setTile(getY(unit) / 16 - 1, getX(unit) / 16 + 2, (byte) 1);

                    Camera.setTile(getY(unit) / 16 - 2, getX(unit) / 16, (byte) 1);
                    Camera.setTile(getY(unit) / 16 - 2, getX(unit) / 16 - 1, (byte) 1);
                    Camera.setTile(getY(unit) / 16 - 2, getX(unit) / 16 - 2, (byte) 1);
                    Camera.setTile(getY(unit) / 16 - 2, getX(unit) / 16 + 1, (byte) 1);
                    Camera.setTile(getY(unit) / 16 - 2, getX(unit) / 16 + 2, (byte) 1);
                } else if (getLevel(unit) == 1) {
                    Camera.setTile(getY(unit) / 16, getX(unit) / 16, (byte) 0);
                    Camera.setTile(getY(unit) / 16, getX(unit) / 16 - 1, (byte) 0);
                    Camera.setTile(getY(unit) / 16, getX(unit) / 16 - 2, (byte) 0);
                    Camera.setTile(getY(unit) / 16, getX(unit) / 16 + 1, (byte) 0);
                    Camera.setTile(getY(unit) / 16, getX(unit) / 16 + 2, (byte) 0);

                    Camera.setTile(getY(unit) / 16 - 1, getX(unit) / 16, (byte) 0);
                    Camera.setTile(getY(unit) / 16 - 1, getX(unit) / 16 - 1, (byte) 0);
                    Camera.setTile(getY(unit) / 16 - 1, getX(unit) / 16 - 2, (byte) 0);
                    Camera.setTile(getY(unit) / 16 - 1, getX(unit) / 16 + 1, (byte) 0);
                    Camera.setTile(getY(unit) / 16 - 1, getX(unit) / 16 + 2, (byte) 0);

                    Camera.setTile(getY(unit) / 16 - 2, getX(unit) / 16, (byte) 0);
                    Camera.setTile(getY(unit) / 16 - 2, getX(unit) / 16 - 1, (byte) 0);
                    Camera.setTile(getY(unit) / 16 - 2, getX(unit) / 16 - 2, (byte) 0);
                    Camera.setTile(getY(unit) / 16 - 2, getX(unit) / 16 + 1, (byte) 0);
                    Camera.setTile(getY(unit) / 16 - 2, getX(unit) / 16 + 2, (byte) 0);
                    setRemoved(unit, true);
                }
            }
        } else if (type == 2) {

            // Script skip mode stops all AI for this type. Neither checkHits nor updateAnimation
            // runs for the unit on that tick.
            if (game.script.isSkipEnabled()) {
                return;
            }

            // isReady stays false until the unit has been seen on screen, including the very tick
            // on which it is first seen.
            if (!isReady(1, unit)) {
                return;
            }

            // While the idle countdown runs, hits are still checked, but targeting, movement and
            // placeUnit are skipped.
            if (tickDelay(1, unit)) {
                game.heroes.checkHits((byte) 1, (byte) unit);
                return;
            }

            // Only units that passed both gates add to moveCount.
            moveCount++;

            // When cell 11 is 2, applyTerrain has already set state and direction from the tile
            // under the unit, so the unit's own choice is skipped.
            if (!applyTerrain(1, unit)) {

                byte state = (byte) TableLoader.getStateValue(1, unit, 0);
                // States 2 and 3 are this type's end phase, which onActionEnd turns into
                // self-destruction. Touching the selected target starts it only once, and no
                // stepping happens while it plays.
                if (state != 2 && state != 3 && collidesWith(selectedPlayer, selectedUnit, 1, unit)) {
                    TableLoader.setState(this, 1, unit, (byte) 2);
                } else {
                    if (state != 2 && state != 3) {
                        stepTowardsEnemy((byte) 1, unit);
                    }
                }
            }

            // placeUnit then trims the unit's current velocity against tiles of value 1.
            // turnAround is false, so the camera edges are not enforced.
            game.heroes.checkHits((byte) 1, (byte) unit);
            placeUnit(1, unit, false);

        } else if (type == 3 || type == 6) {

            if (game.script.isSkipEnabled()) {
                return;
            }

            if (!isReady(1, unit)) {
                return;
            }

            if (tickDelay(1, unit)) {
                game.heroes.checkHits((byte) 1, (byte) unit);
                return;
            }

            moveCount++;

            if (!applyTerrain(1, unit)) {

                byte state = (byte) TableLoader.getStateValue(1, unit, 0);
                // An attack already under way (canUseSpecial) is carried on before a new one is
                // chosen. Movement happens only when neither applies.
                if (canUseSpecial((byte) 1, unit)) {
                    spawnEffect((byte) 1, unit);
                } else if (canAttackTarget((byte) 1, unit)) {
                    chooseBehavior((byte) 1, unit);
                } else {
                    stepTowardsEnemy((byte) 1, unit);
                }
            }
            // checkHits and placeUnit run even when applyTerrain took over the decision.
            game.heroes.checkHits((byte) 1, (byte) unit);
            placeUnit(1, unit, false);

        } else if (type == 5) {
            if (game.script.isSkipEnabled()) {
                return;
            }

            if (!isReady(1, unit)) {
                return;
            }

            if (tickDelay(1, unit)) {
                game.heroes.checkHits((byte) 1, (byte) unit);
                return;
            }

            moveCount++;

            // Type 5 skips applyTerrain and placeUnit. Without a special or an attack it only
            // turns toward the target through setFacingDir with the direction from
            // directionToward.
            byte state = (byte) TableLoader.getStateValue(1, unit, 0);

            if (canUseSpecial((byte) 1, unit)) {
                spawnEffect((byte) 1, unit);
            } else if (canAttackTarget((byte) 1, unit)) {
                chooseBehavior((byte) 1, unit);
            } else {
                TableLoader.setFacingDir(this, (byte) 1, unit, directionToward((byte) 1, unit));
            }

            game.heroes.checkHits((byte) 1, (byte) unit);

        } else if (type == 7) {
            if (game.script.isSkipEnabled()) {
                return;
            }

            if (!isReady(1, unit)) {
                return;
            }

            if (tickDelay(1, unit)) {
                game.heroes.checkHits((byte) 1, (byte) unit);
                return;
            }

            moveCount++;

            byte state = (byte) TableLoader.getStateValue(1, unit, 0);

            if (canUseSpecial((byte) 1, unit)) {
                spawnEffect((byte) 1, unit);
            } else if (canAttackTarget((byte) 1, unit)) {
                chooseBehavior((byte) 1, unit);
            } else {
                // Type 7 closes in on the hero through approachTarget rather than on the selected
                // target.
                approachTarget((byte) 1, unit);
            }

            // The step count drops by one per acting tick until it reaches 0. canAttackTarget then
            // sets it to 1, and chooseBehavior answers with the state 4 burst and rearms it at 20.
            if (getStepCount(unit) != 0) {
                setStepCount(unit, (short) (getStepCount(unit) - 1));
            }
            game.heroes.checkHits((byte) 1, (byte) unit);

        } else if (type == 8) {
            if (game.script.isSkipEnabled()) {

                // In skip mode type 8 still carries on an attack already under way. It takes no
                // new decision and returns before updateAnimation.
                if (canUseSpecial((byte) 1, unit)) {
                    spawnEffect((byte) 1, unit);
                }
                return;
            }

            if (!isReady(1, unit)) {
                return;
            }

            if (tickDelay(1, unit)) {
                game.heroes.checkHits((byte) 1, (byte) unit);
                return;
            }

            moveCount++;
            byte state = (byte) TableLoader.getStateValue(1, unit, 0);

            if (canUseSpecial((byte) 1, unit)) {
                spawnEffect((byte) 1, unit);
            } else if (canAttackTarget((byte) 1, unit)) {
                chooseBehavior((byte) 1, unit);
            } else {
                // With no attack to start, the unit takes state 2 when its x is greater than the
                // hero's and state 1 otherwise, facing direction 1. The default type 9 branch
                // below uses the opposite mapping.
                if (getX(unit) > game.heroes.getX(Hero.heroSlot)) {
                    TableLoader.setState(this, 1, unit, (byte) 2);
                } else {
                    TableLoader.setState(this, 1, unit, (byte) 1);
                }

                TableLoader.setFacingDir(this, (byte) 1, unit, (byte) 1);
            }

            game.heroes.checkHits((byte) 1, (byte) unit);
        } else if (type == 9) {
            if (sub == 4) {

                // Subtypes 2 to 4 read getStepCount(unit) as the slot of another layer-1 unit
                // whose hit box and state they watch. Subtype 4 is removed when that unit's hit
                // box is 2 by 2, and also when its state returns to 0, which in addition clears
                // busy.
                if (getHitWidth(getStepCount(unit)) == 2 && getHitHeight(getStepCount(unit)) == 2) {
                    setRemoved(unit, true);
                }
                if (TableLoader.getStateValue(1, getStepCount(unit), 0) == 0) {
                    setRemoved(unit, true);
                    busy = false;
                }
            } else if (sub == 3) {

                // Subtype 3 is removed and clears busy when the watched unit's hit box is 3 by 3.
                // Otherwise it is moved each tick to the hero's x and one pixel below the hero's
                // y.
                if (getHitWidth(getStepCount(unit)) == 3 && getHitHeight(getStepCount(unit)) == 3) {
                    setRemoved(unit, true);
                    busy = false;
                }

                setPosition(unit, game.heroes.getX(Hero.heroSlot), game.heroes.getY(Hero.heroSlot) + 1);

                if (TableLoader.getStateValue(1, getStepCount(unit), 0) == 0) {
                    setRemoved(unit, true);
                    busy = false;
                }

            } else if (sub == 2) {
                // Subtype 2 is removed when the watched unit's hit box is 3 by 3, but this check
                // does not touch busy.
                if (getHitWidth(getStepCount(unit)) == 3 && getHitHeight(getStepCount(unit)) == 3) {
                    setRemoved(unit, true);
                }

                // Animation 6 is the moment the helper's hit box is tested against the hero. On a
                // hit it switches to animation 7, spawns a subtype 3 helper at the hero, resets
                // the hero's action and sets busy.
                if (getAnimation(unit) == 6 && overlapsTarget(1, unit, 3, Hero.heroSlot)) {
                    setAnimation(unit, 7, 0);
                    // spawn returns the new slot, and that slot gets the same watched slot as its
                    // step count. The watched unit is then put into state 5, which spawnEffect's
                    // type 9 branch handles.
                    setStepCount((short) spawn(game.heroes.getX(Hero.heroSlot), game.heroes.getY(Hero.heroSlot) + 1, (short) 9, (byte) 3, (byte) getStepCount(unit), false, "n", (byte) 0, (byte) 0, (byte) 8, (short) 0), getStepCount(unit));
                    TableLoader.setState(this, 1, getStepCount(unit), (byte) 5);
                    game.heroes.resetAction();
                    busy = true;
                }
                // In animation 7 the helper stays on the hero's position each tick.
                if (getAnimation(unit) == 7) {
                    setPosition(unit, game.heroes.getX(Hero.heroSlot), game.heroes.getY(Hero.heroSlot));
                }
                // Falling below the bottom of the camera view sends the watched unit to state 0
                // and removes the helper, so the state check that follows also clears busy in the
                // same tick.
                if (getY(unit) > Camera.getY() + Game.height) {
                    TableLoader.setState(this, 1, getStepCount(unit), (byte) 0);
                    setRemoved(unit, true);
                }
                if (TableLoader.getStateValue(1, getStepCount(unit), 0) == 0) {
                    setRemoved(unit, true);
                    busy = false;
                }
            } else {

                // In skip mode default type 9 units also carry on an attack already under way, and
                // unlike type 8 they update their animation before returning.
                if (game.script.isSkipEnabled()) {
                    if (canUseSpecial((byte) 1, unit)) {
                        spawnEffect((byte) 1, unit);
                    }

                    updateAnimation(unit);
                    return;
                }

                if (!isReady(1, unit)) {
                    return;
                }

                if (tickDelay(1, unit)) {

                    game.heroes.checkHits((byte) 1, (byte) unit);
                    return;
                }

                moveCount++;
                byte state = (byte) TableLoader.getStateValue(1, unit, 0);

                if (canUseSpecial((byte) 1, unit)) {
                    spawnEffect((byte) 1, unit);
                } else if (canAttackTarget((byte) 1, unit)) {
                    chooseBehavior((byte) 1, unit);
                } else {

                    // State 1 when the unit's x is greater than the hero's, state 2 otherwise, the
                    // reverse of type 8. Direction is fixed at 1.
                    if (getX(unit) > game.heroes.getX(Hero.heroSlot)) {
                        TableLoader.setState(this, 1, unit, (byte) 1);
                    } else {
                        TableLoader.setState(this, 1, unit, (byte) 2);
                    }

                    TableLoader.setFacingDir(this, (byte) 1, unit, (byte) 1);
                }

                game.heroes.checkHits((byte) 1, (byte) unit);
            }
        }

        // Runs for every path that did not return early, including units marked removed earlier in
        // this same call.
        updateAnimation(unit);
    }

    /**
     * Settles a finished action. Type 2 in state 2 or 3 destroys itself and may hit the selected
     * target. Type 10 subtypes 1 and 5 to 16 act when in state 1. Every other type goes to
     * resetBehavior. Type 10 subtypes outside those lists do nothing here.
     */
    public void onActionEnd(int unit) {

        short type = getType(unit);
        short sub = (short) getSubType(unit);
        if (type == 2) {
            byte state = (byte) TableLoader.getStateValue(1, unit, 0);
            if (state == 2 || state == 3) {
                // Self-damage of twice cell 4 always takes positive hit points to 0 or below.
                // Example: hit points 10 give damage 20, and applyDamage subtracts 20 with a
                // spread of plus or minus 4, or 40 with plus or minus 8 in the doubled branch, so
                // cell 4 ends negative and applyDamage runs the type's script and grants
                // experience.
                applyDamage(TableLoader.getStateCell(1, unit, 4) * 2, 1, unit);
                setRemoved(unit, true);
                game.group.addEffect(getX(unit), getY(unit), 12, 0, 0, false, 0, 0, 11, 0);

                // The blast area is the unit's own body box at its last position. Only the
                // selected target is tested: the hero through takeDamage, any other unit through
                // applyDamage. Both use getFrame as the damage.
                if (overlapsUnit(getX(unit) + getBoxX(unit), getY(unit) + getBoxY(unit), getBoxWidth(unit), getBoxHeight(unit), selectedPlayer, selectedUnit)) {
                    if (selectedPlayer == 3) {
                        game.heroes.takeDamage(getFrame((byte) 1, unit), 1, unit, 0);
                    } else {
                        applyDamage(getFrame((byte) 1, unit), selectedPlayer, selectedUnit);
                    }
                    // The hit effect lands near the target, offset by GameUtil.moveTowards(-30,
                    // 30) in x and moveTowards(-50, 0) in y.
                    game.group.addEffect(game.group.getLayer(selectedPlayer).getX(selectedUnit) + GameUtil.moveTowards(-30, 30), game.group.getLayer(selectedPlayer).getY(selectedUnit) + GameUtil.moveTowards(-50, 0), 12, 0, 0, false, 0, 0, 21, 0);

                }
            }
        } else if (type == 10) {
            if (sub == 1) {
                // Subtype 1 in state 1, armed by hero contact in processCell, is removed and
                // damages the selected target by cell 0 when the body boxes overlap.
                if ((byte) TableLoader.getStateValue(1, unit, 0) == 1) {
                    setRemoved(unit, true);

                    game.group.addEffect(getX(unit), getY(unit), 12, 0, 0, false, 0, 0, 11, 0);

                    if (overlapsUnit(getX(unit) + getBoxX(unit), getY(unit) + getBoxY(unit), getBoxWidth(unit), getBoxHeight(unit), selectedPlayer, selectedUnit)) {
                        if (selectedPlayer == 3) {
                            game.heroes.takeDamage(TableLoader.getStateCell(1, unit, 0), 1, unit, 0);
                        } else {
                            applyDamage(TableLoader.getStateCell(1, unit, 0), selectedPlayer, selectedUnit);
                        }
                        game.group.addEffect(game.group.getLayer(selectedPlayer).getX(selectedUnit) + GameUtil.moveTowards(-30, 30), game.group.getLayer(selectedPlayer).getY(selectedUnit) + GameUtil.moveTowards(-50, 0), 12, 0, 0, false, 0, 0, 21, 0);

                    }
                }
            } else if (sub == 5 || sub == 6 || sub == 7 || sub == 8 || sub == 9 || sub == 10 || sub == 11 || sub == 12 || sub == 13) {

                // State 1 for subtypes 5 to 13 comes from applyDamage. processCell has already
                // written 0 into their tile cells for that state, and here they are removed.
                if ((byte) TableLoader.getStateValue(1, unit, 0) == 1) {
                    setRemoved(unit, true);
                }
            } else if ((sub == 14 || sub == 15 || sub == 16) && (byte) TableLoader.getStateValue(1, unit, 0) == 1) {

                // Subtypes 14 to 16 in state 1 explode over their body box. The hero's takeDamage
                // is called with cell 1 when the selected target overlaps, whatever layer the
                // target is on. The loops below then damage every unit in slots 0 to 49 of layers
                // 1 and 2 whose box overlaps. This unit's own slot is not excluded from the
                // layer-1 loop.
                game.group.addEffect(getX(unit), getY(unit), 12, 0, 0, false, 0, 0, 21, 0);
                if (overlapsUnit(getX(unit) + getBoxX(unit), getY(unit) + getBoxY(unit), getBoxWidth(unit), getBoxHeight(unit), selectedPlayer, selectedUnit)) {
                    game.heroes.takeDamage(TableLoader.getStateCell(1, unit, 1), 1, unit, 0);
                }

                for (byte u = 0; u < 50; u++) {
                    if (!isDead(u) && overlapsUnit(getX(unit) + getBoxX(unit), getY(unit) + getBoxY(unit), getBoxWidth(unit), getBoxHeight(unit), 1, u)) {
                        applyDamage(TableLoader.getStateCell(1, unit, 1), 1, u);
                    }
                }
                for (byte u = 0; u < 50; u++) {
                    if (!game.enemies.isDead(u) && overlapsUnit(getX(unit) + getBoxX(unit), getY(unit) + getBoxY(unit), getBoxWidth(unit), getBoxHeight(unit), 2, u)) {
                        applyDamage(TableLoader.getStateCell(1, unit, 1), 2, u);
                    }
                }

                // FileStore.find gives a negative position when no script is registered for the
                // type. A failed load only prints its stack trace, and runBlock still runs with
                // the block's title.
                short pos = (short) FileStore.find(getType(unit));

                if (pos >= 0) {
                    try {
                        game.script.engine.loadFile(FileStore.getScriptFile(pos));
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                    game.script.engine.runBlock(FileStore.getTitle(pos));
                    game.heroes.resetAction();
                }

                setRemoved(unit, true);
            }
        } else {
            // resetBehavior returns finished attack states to their idle or follow-up state.
            resetBehavior((byte) 1, unit);
        }
    }

    /**
     * Steers toward the hero, not the selected target, by writing only a state and an animation.
     * The unit gets state 0 or 1 when its x lies within the hero's body-box columns, chosen by y
     * (animation 3 or 4). Otherwise it gets state 2 when right of the hero's x and state 3 when
     * left, with animation 5 or 6 chosen by y. canUseSpecial's type 7 branch treats states 1 to 4
     * as attacks.
     */
    public void approachTarget(final byte layer, final int unit) {

        // txH is the left edge of the hero's body box and txW its width, so the column test covers
        // txH to txH + txW.
        short txH = (short) (game.heroes.getX(Hero.heroSlot) + game.heroes.getBoxX(Hero.heroSlot));
        short txW = game.heroes.getBoxWidth(Hero.heroSlot);

        short ui = (short) game.heroes.getX(Hero.heroSlot);
        short uj = (short) game.heroes.getY(Hero.heroSlot);

        short i = (short) game.group.getLayer(layer).getX(unit);
        short j = (short) game.group.getLayer(layer).getY(unit);

        if (GameUtil.inRange(i, txH, txH + txW)) {

            // A unit with a greater y than the hero gets state 0 and animation 3. Otherwise it
            // gets state 1 and animation 4.
            if (j > uj) {
                TableLoader.setState(this, layer, unit, (byte) 0);
                game.group.getLayer(layer).setAnimation(unit, 3, 0);
            } else {
                TableLoader.setState(this, layer, unit, (byte) 1);
                game.group.getLayer(layer).setAnimation(unit, 4, 0);
            }
        } else {

            // States 2 and 3 pick the same animation by y and differ only in the side of the hero.
            if (i > ui) {
                TableLoader.setState(this, layer, unit, (byte) 2);

                if (j > uj) {
                    game.group.getLayer(layer).setAnimation(unit, 5, 0);
                } else {
                    game.group.getLayer(layer).setAnimation(unit, 6, 0);
                }
            } else {
                TableLoader.setState(this, layer, unit, (byte) 3);

                if (j > uj) {
                    game.group.getLayer(layer).setAnimation(unit, 5, 0);
                } else {
                    game.group.getLayer(layer).setAnimation(unit, 6, 0);
                }
            }
        }
    }

    /**
     * Moves toward the selected target through setStateDirection with state 1 and a direction.
     * When the unit's origin already lies within the target box's column or row span, it goes
     * straight toward the target. Otherwise it follows an axis that is chosen again every 10
     * calls.
     */
    public void stepTowardsEnemy(final byte layer, final int unit) {

        // txH and txW hold the left and top edges of the target's body box, W and H its size. ui
        // and uj are the target's origin, i and j the unit's.
        short txH = (short) (game.group.getLayer(selectedPlayer).getX(selectedUnit) + game.group.getLayer(selectedPlayer).getBoxX(selectedUnit));
        short txW = (short) (game.group.getLayer(selectedPlayer).getY(selectedUnit) + game.group.getLayer(selectedPlayer).getBoxY(selectedUnit));

        short W = game.group.getLayer(selectedPlayer).getBoxWidth(selectedUnit);
        short H = game.group.getLayer(selectedPlayer).getBoxHeight(selectedUnit);

        short ui = (short) game.group.getLayer(selectedPlayer).getX(selectedUnit);
        short uj = (short) game.group.getLayer(selectedPlayer).getY(selectedUnit);

        short i = (short) game.group.getLayer(layer).getX(unit);
        short j = (short) game.group.getLayer(layer).getY(unit);

        if (GameUtil.inRange(i, txH, txH + W)) { // within the target's column

            // Direction 0 when the unit's y is greater than the target's, else 1, the same codes
            // directionToward uses.
            if (j > uj) {
                TableLoader.setStateDirection(game.group.getLayer(layer), layer, unit, (byte) 1, (byte) 0);
            } else {
                TableLoader.setStateDirection(game.group.getLayer(layer), layer, unit, (byte) 1, (byte) 1);
            }
        } else {
            // Within the target's row span the unit goes straight across: direction 2 when its x
            // is greater, else 3.
            if (GameUtil.inRange(j, txW, txW + H)) {
                if (i > ui) {
                    TableLoader.setStateDirection(game.group.getLayer(layer), layer, unit, (byte) 1, (byte) 2);
                } else {
                    TableLoader.setStateDirection(game.group.getLayer(layer), layer, unit, (byte) 1, (byte) 3);
                }

            } else {

                // cell 0 counts down the steps until the direction is chosen again
                int dir = TableLoader.getStateCell(layer, unit, 0);
                // The axis with the smaller distance is walked first, which lines the unit up with
                // the target. Example: unit (0, 0) and target (30, 100) give |30| < |100|, so
                // direction 3, toward larger x.
                if (dir == 0) {
                    if (GameUtil.abs(ui - i) < GameUtil.abs(uj - j)) {

                        if (i > ui) {
                            TableLoader.setStateDirection(game.group.getLayer(layer), layer, unit, (byte) 1, (byte) 2);
                        } else {
                            TableLoader.setStateDirection(game.group.getLayer(layer), layer, unit, (byte) 1, (byte) 3);
                        }
                    } else {

                        if (j > uj) {
                            TableLoader.setStateDirection(game.group.getLayer(layer), layer, unit, (byte) 1, (byte) 0);
                        } else {
                            TableLoader.setStateDirection(game.group.getLayer(layer), layer, unit, (byte) 1, (byte) 1);
                        }

                    }
                    // Cell 0 is set to 10 and reduced to 9 in the same call, so the next nine
                    // calls count it down to 0 and the call after that chooses again, once every
                    // ten calls. A cell 0 that is negative on entry keeps falling and triggers no
                    // new choice.
                    TableLoader.setStateCell(layer, unit, 0, 10);

                }
                TableLoader.setStateCell(layer, unit, 0, TableLoader.getStateCell(layer, unit, 0) - 1);
            }
        }
    }

    /**
     * Decides whether the target is within reach along the unit's facing. A probe box of length
     * speed (cell 2) and width 1 runs from the unit's origin in the facing direction (0 to 3) and
     * is tested against the selected target's body box. It counts only when the target's origin
     * also lies on that side. Type 5 subtype 1 uses a circle test instead, and type 7 reports true
     * whenever its step count has run down to 0.
     */
    public boolean canAttackTarget(final byte layer, final int unit) {

        short speed = (short) getSpeed(layer, unit);
        byte dir = (byte) TableLoader.getStateValue(layer, unit, 1);

        short txH = (short) (game.group.getLayer(selectedPlayer).getX(selectedUnit) + game.group.getLayer(selectedPlayer).getBoxX(selectedUnit));
        short txW = (short) (game.group.getLayer(selectedPlayer).getY(selectedUnit) + game.group.getLayer(selectedPlayer).getBoxY(selectedUnit));
        short W = game.group.getLayer(selectedPlayer).getBoxWidth(selectedUnit);
        short H = game.group.getLayer(selectedPlayer).getBoxHeight(selectedUnit);

        short ui = (short) game.group.getLayer(layer).getX(unit);
        short uj = (short) game.group.getLayer(layer).getY(unit);
        short type = game.group.getLayer(layer).getType(unit);
        short sub = (short) game.group.getLayer(layer).getSubType(unit);

        // Passes the unit's origin, speed, the target's origin and 1 to GameUtil.inCircle.
        if (type == 5 && sub == 1) {
            if (GameUtil.inCircle(ui, uj, speed, game.group.getLayer(selectedPlayer).getX(selectedUnit), game.group.getLayer(selectedPlayer).getY(selectedUnit), 1)) {
                return true;
            }
        } else {

            // Setting the step count to 1 marks this event for chooseBehavior, which then starts
            // state 4 and rearms the count at 20.
            if (type == 7 && game.group.getLayer(layer).getStepCount(unit) == 0) {
                game.group.getLayer(layer).setStepCount(unit, (short) 1);
                return true;
            }

            // Direction 0 probes toward smaller y. Example: unit (100, 200) with speed 40 gives a
            // box at x 100, y 160, 1 wide and 40 tall, which must meet the target's box.
            if (dir == 0 && game.group.getLayer(layer).getY(unit) > game.group.getLayer(selectedPlayer).getY(selectedUnit)) {
                if (GameUtil.boxesOverlap(ui, uj - speed, 1, speed, txH, txW, W, H)) {
                    return true;
                }

            } else if (dir == 1 && game.group.getLayer(layer).getY(unit) < game.group.getLayer(selectedPlayer).getY(selectedUnit)) {
                if (GameUtil.boxesOverlap(ui, uj, 1, speed, txH, txW, W, H)) {
                    return true;
                }
            } else if (dir == 2 && game.group.getLayer(layer).getX(unit) > game.group.getLayer(selectedPlayer).getX(selectedUnit)) {
                // Direction 2 probes toward smaller x: speed wide and 1 tall, starting at ui -
                // speed.
                if (GameUtil.boxesOverlap(ui - speed, uj, speed, 1, txH, txW, W, H)) {
                    return true;
                }

            } else if (dir == 3 && game.group.getLayer(layer).getX(unit) < game.group.getLayer(selectedPlayer).getX(selectedUnit) && GameUtil.boxesOverlap(ui, uj, speed, 1, txH, txW, W, H)) {
                // Direction 3 probes toward larger x from the unit's own x.
                return true;
            }
        }

        return false;
    }

    /**
     * Starts an attack once canAttackTarget has succeeded, by writing a state and a direction
     * through setStateDirection. Types 3 to 6 face the target through directionToward. Types 8 and
     * 9 use direction 1, and type 7 picks 0 or 1 by y. Types and subtypes not listed here are left
     * unchanged.
     */
    public void chooseBehavior(final byte layer, final int unit) {
        short type = game.group.getLayer(layer).getType(unit);
        short sub = (short) game.group.getLayer(layer).getSubType(unit);

        if (type == 3) {

            if (sub == 0) {
                // The state is 2 plus GameUtil.moveTowards(0, cell 1). When that result is 0, 1 or
                // 2, the state is one of the attack states 2 to 4 that canUseSpecial and
                // spawnEffect handle for this subtype.
                TableLoader.setStateDirection(game.group.getLayer(layer), layer, unit, (byte) (2 + GameUtil.moveTowards(0, getAttackKinds(layer, unit))), directionToward(layer, unit));
            } else if (sub == 1) {
                TableLoader.setStateDirection(game.group.getLayer(layer), layer, unit, (byte) 2, directionToward(layer, unit));
            }

        } else if (type == 4) {
            if (sub == 0) {
                TableLoader.setStateDirection(game.group.getLayer(layer), layer, unit, (byte) 2, directionToward(layer, unit));
            } else if (sub == 1) {
                TableLoader.setStateDirection(game.group.getLayer(layer), layer, unit, (byte) (2 + GameUtil.moveTowards(0, getAttackKinds(layer, unit))), directionToward(layer, unit));
            }

        } else if (type == 5) {
            if (sub == 0) {
                TableLoader.setStateDirection(game.group.getLayer(layer), layer, unit, (byte) 1, directionToward(layer, unit));
            } else if (sub == 1) {
                TableLoader.setStateDirection(game.group.getLayer(layer), layer, unit, (byte) 1, directionToward(layer, unit));
            }
        } else if (type == 6) {
            if (sub == 0) {
                TableLoader.setStateDirection(game.group.getLayer(layer), layer, unit, (byte) 2, directionToward(layer, unit));
            } else if (sub == 1) {
                TableLoader.setStateDirection(game.group.getLayer(layer), layer, unit, (byte) 2, directionToward(layer, unit));

            }
        } else if (type == 7) {
            // Step count 1 is the mark canAttackTarget leaves for a type 7 unit whose count ran
            // out. It starts state 4, which spawnEffect turns into the eight-way burst on frames
            // 22 and 32, and rearms the count at 20.
            if (game.group.getLayer(layer).getStepCount(unit) == 1) {

                if (game.group.getLayer(layer).getY(unit) > game.group.getLayer(selectedPlayer).getY(selectedUnit)) {
                    TableLoader.setStateDirection(game.group.getLayer(layer), layer, unit, (byte) 4, (byte) 0);
                } else {
                    TableLoader.setStateDirection(game.group.getLayer(layer), layer, unit, (byte) 4, (byte) 1);
                }

                game.group.getLayer(layer).setStepCount(unit, (short) (20));

            } else {

                // Otherwise GameUtil.moveTowards(0, 2) decides between state 1, when it is 0, and
                // state 2, each facing vertically toward the target.
                int r = GameUtil.moveTowards(0, 2);
                if (r == 0) {
                    if (game.group.getLayer(layer).getY(unit) > game.group.getLayer(selectedPlayer).getY(selectedUnit)) {
                        TableLoader.setStateDirection(game.group.getLayer(layer), layer, unit, (byte) 1, (byte) 0);
                    } else {
                        TableLoader.setStateDirection(game.group.getLayer(layer), layer, unit, (byte) 1, (byte) 1);
                    }
                } else {

                    if (game.group.getLayer(layer).getY(unit) > game.group.getLayer(selectedPlayer).getY(selectedUnit)) {
                        TableLoader.setStateDirection(game.group.getLayer(layer), layer, unit, (byte) 2, (byte) 0);
                    } else {
                        TableLoader.setStateDirection(game.group.getLayer(layer), layer, unit, (byte) 2, (byte) 1);
                    }

                }

            }
        } else if (type == 8) {

            // Subtypes 0 and 20 start state 3, the beam that drawUnit paints. Subtypes 1 and 30
            // add GameUtil.moveTowards(0, cell 1) to 3, aiming at the states 3 to 5 that
            // spawnEffect handles for them. Other subtypes get no change.
            if (sub != 0 && sub != 20) {
                if (sub == 1 || sub == 30) {
                    TableLoader.setStateDirection(game.group.getLayer(layer), layer, unit, (byte) (3 + GameUtil.moveTowards(0, getAttackKinds(layer, unit))), (byte) 1);
                }
            } else {
                TableLoader.setStateDirection(game.group.getLayer(layer), layer, unit, (byte) 3, (byte) 1);
            }

        } else if (type == 9) {
            if (sub != 0 && sub != 20) {
                if (sub == 1 || sub == 30) {
                    TableLoader.setStateDirection(game.group.getLayer(layer), layer, unit, (byte) (3 + GameUtil.moveTowards(0, getAttackKinds(layer, unit))), (byte) 1);
                }
            } else {
                // r of 0, 1 or 2 opens state 3, 4 or 10, the first steps of the sequences that
                // spawnEffect and resetBehavior carry on for these subtypes. Any other value
                // leaves the state unchanged.
                byte r = (byte) GameUtil.moveTowards(0, 3);

                if (r == 0) {
                    TableLoader.setStateDirection(game.group.getLayer(layer), layer, unit, (byte) 3, (byte) 1);
                } else if (r == 1) {
                    TableLoader.setStateDirection(game.group.getLayer(layer), layer, unit, (byte) 4, (byte) 1);
                } else if (r == 2) {
                    TableLoader.setStateDirection(game.group.getLayer(layer), layer, unit, (byte) 10, (byte) 1);
                }
            }
        }
    }

    /**
     * Reports whether the unit is in one of its attack states, in which case processCell hands it
     * to spawnEffect instead of choosing a new attack or moving. For types 3 to 6 the sets equal
     * those resetBehavior returns to 0. The wider sets for types 7, 8 and 9 include their
     * follow-up states, such as 11 to 13 for type 9 subtypes 0 and 20.
     */
    public boolean canUseSpecial(final byte layer, final int unit) {

        short type = game.group.getLayer(layer).getType(unit);
        short sub = (short) game.group.getLayer(layer).getSubType(unit);
        byte state = (byte) TableLoader.getStateValue(layer, unit, 0);

        if (type == 3) {

            if (sub == 0 && (state == 2 || state == 3 || state == 4)) {
                return true;
            }

            if (sub == 1 && state == 2) {
                return true;
            }

        } else if (type == 4) {
            if (sub == 0 && state == 2) {
                return true;
            }

            if (sub == 1 && (state == 2 || state == 3)) {
                return true;
            }

        } else if (type == 5) {

            if (sub == 0 && state == 1) {
                return true;
            }

            if (sub == 1 && state == 1) {
                return true;
            }

        } else if (type == 6) {
            if (sub == 0 && state == 2) {
                return true;
            }

            if (sub == 1 && state == 2) {
                return true;
            }

        } else if (type == 7) {
            // For type 7 every state from 1 to 4 counts, so only state 0 lets processCell choose
            // again.
            if (state == 1 || state == 2 || state == 3 || state == 4) {
                return true;
            }

        } else if (type == 8) {
            if ((sub == 0 || sub == 20) && state == 3) {
                return true;
            }
            if ((sub == 1 || sub == 30) && (state == 3 || state == 4 || state == 5)) {
                return true;
            }
        } else if (type == 9) {
            if ((sub == 0 || sub == 20) && (state == 3 || state == 4 || state == 5 || state == 6 || state == 7 || state == 8 || state == 9
                    || state == 10 || state == 11 || state == 12 || state == 13)) {
                return true;
            }

            if ((sub == 1 || sub == 30) && (state == 3 || state == 4 || state == 5 || state == 6 || state == 7)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Fires the attack that belongs to the unit's state on particular animation frames. Most
     * branches call addEffect with offsets chosen by the facing direction (state value 1) and pass
     * getSpeed and getFrame along. Type 7 deals contact damage, type 8 tests beam strips, and type
     * 9 runs multi-state sequences with helper units. Frames are compared exactly, so an effect
     * fires only on ticks whose frame equals a listed value.
     */
    public void spawnEffect(final byte layer, final int unit) {

        short type = game.group.getLayer(layer).getType(unit);
        short sub = (short) game.group.getLayer(layer).getSubType(unit);
        byte state = (byte) TableLoader.getStateValue(layer, unit, 0);
        byte dir = (byte) TableLoader.getStateValue(layer, unit, 1);
        byte frame = (byte) game.group.getLayer(layer).getAnimationFrame(unit);

        if (type == 3) {
            if (sub == 0) {
                // Each state lists three frames. The effect kind (22, 23 or 24) follows the
                // direction, and state 4 spawns both of the effects that states 2 and 3 spawn one
                // at a time.
                if (state == 2 && (frame == 6 || frame == 17 || frame == 28)) {
                    if (dir == 0) {
                        game.group.addEffect(game.group.getLayer(layer).getX(unit) - 9, game.group.getLayer(layer).getY(unit) - 19, 12, 3, getSpeed(layer, unit), game.group.getLayer(layer).isMirrored(unit), 0, 0, 22, getFrame(layer, unit));
                    } else if (dir == 1) {
                        game.group.addEffect(game.group.getLayer(layer).getX(unit) - 9, game.group.getLayer(layer).getY(unit) - 19, 12, 3, getSpeed(layer, unit), game.group.getLayer(layer).isMirrored(unit), 0, 0, 23, getFrame(layer, unit));
                    } else {
                        game.group.addEffect(game.group.getLayer(layer).getX(unit), game.group.getLayer(layer).getY(unit) - 20, 12, 3, getSpeed(layer, unit), game.group.getLayer(layer).isMirrored(unit), 0, 0, 24, getFrame(layer, unit));
                    }
                } else if (state == 3 && (frame == 8 || frame == 19 || frame == 30)) {

                    if (dir == 0) {
                        game.group.addEffect(game.group.getLayer(layer).getX(unit) + 9, game.group.getLayer(layer).getY(unit) - 19, 12, 3, getSpeed(layer, unit), game.group.getLayer(layer).isMirrored(unit), 0, 0, 22, getFrame(layer, unit));
                    } else if (dir == 1) {
                        game.group.addEffect(game.group.getLayer(layer).getX(unit) + 9, game.group.getLayer(layer).getY(unit) - 19, 12, 3, getSpeed(layer, unit), game.group.getLayer(layer).isMirrored(unit), 0, 0, 23, getFrame(layer, unit));
                    } else {
                        game.group.addEffect(game.group.getLayer(layer).getX(unit), game.group.getLayer(layer).getY(unit) - 2, 12, 3, getSpeed(layer, unit), game.group.getLayer(layer).isMirrored(unit), 0, 0, 24, getFrame(layer, unit));
                    }
                } else if (state == 4 && (frame == 10 || frame == 21 || frame == 32)) {

                    if (dir == 0) {
                        game.group.addEffect(game.group.getLayer(layer).getX(unit) + 9, game.group.getLayer(layer).getY(unit) - 19, 12, 3, getSpeed(layer, unit), game.group.getLayer(layer).isMirrored(unit), 0, 0, 22, getFrame(layer, unit));
                        game.group.addEffect(game.group.getLayer(layer).getX(unit) - 9, game.group.getLayer(layer).getY(unit) - 19, 12, 3, getSpeed(layer, unit), game.group.getLayer(layer).isMirrored(unit), 0, 0, 22, getFrame(layer, unit));
                    } else if (dir == 1) {
                        game.group.addEffect(game.group.getLayer(layer).getX(unit) + 9, game.group.getLayer(layer).getY(unit) - 19, 12, 3, getSpeed(layer, unit), game.group.getLayer(layer).isMirrored(unit), 0, 0, 23, getFrame(layer, unit));
                        game.group.addEffect(game.group.getLayer(layer).getX(unit) - 9, game.group.getLayer(layer).getY(unit) - 19, 12, 3, getSpeed(layer, unit), game.group.getLayer(layer).isMirrored(unit), 0, 0, 23, getFrame(layer, unit));
                    } else {
                        game.group.addEffect(game.group.getLayer(layer).getX(unit), game.group.getLayer(layer).getY(unit) - 2, 12, 3, getSpeed(layer, unit), game.group.getLayer(layer).isMirrored(unit), 0, 0, 24, getFrame(layer, unit));
                        game.group.addEffect(game.group.getLayer(layer).getX(unit), game.group.getLayer(layer).getY(unit) - 20, 12, 3, getSpeed(layer, unit), game.group.getLayer(layer).isMirrored(unit), 0, 0, 24, getFrame(layer, unit));
                    }
                }

            } else if (sub == 1 && state == 2 && (frame == 33 || frame == 38 || frame == 43)) {

                // Subtype 1 fires one effect per direction on frames 33, 38 and 43. Directions 2
                // and 3 share kind 27 and differ only in the sign of the x offset.
                if (dir == 0) {
                    game.group.addEffect(game.group.getLayer(layer).getX(unit) + 14, game.group.getLayer(layer).getY(unit) - 16, 12, 3, getSpeed(layer, unit), game.group.getLayer(layer).isMirrored(unit), 0, 0, 25, getFrame(layer, unit));
                } else if (dir == 1) {
                    game.group.addEffect(game.group.getLayer(layer).getX(unit) + 12, game.group.getLayer(layer).getY(unit) - 10, 12, 3, getSpeed(layer, unit), game.group.getLayer(layer).isMirrored(unit), 0, 0, 26, getFrame(layer, unit));
                } else if (dir == 2) {
                    game.group.addEffect(game.group.getLayer(layer).getX(unit) - 6, game.group.getLayer(layer).getY(unit) + 1, 12, 3, getSpeed(layer, unit), game.group.getLayer(layer).isMirrored(unit), 0, 0, 27, getFrame(layer, unit));
                } else if (dir == 3) {
                    game.group.addEffect(game.group.getLayer(layer).getX(unit) + 6, game.group.getLayer(layer).getY(unit) + 1, 12, 3, getSpeed(layer, unit), game.group.getLayer(layer).isMirrored(unit), 0, 0, 27, getFrame(layer, unit));
                }

            }
        } else if (type == 4) {

            if (sub == 0) {
                // Type 4 subtype 0 fires a mirrored pair per direction, 7 pixels either side for
                // directions 0 and 1, and two heights 20 pixels out to the side for directions 2
                // and 3.
                if (state == 2 && (frame == 9 || frame == 10 || frame == 11)) {

                    if (dir == 0) {
                        game.group.addEffect(game.group.getLayer(layer).getX(unit) - 7, game.group.getLayer(layer).getY(unit) - 37, 12, 4, getSpeed(layer, unit), game.group.getLayer(layer).isMirrored(unit), 0, 0, 22, getFrame(layer, unit));
                        game.group.addEffect(game.group.getLayer(layer).getX(unit) + 7, game.group.getLayer(layer).getY(unit) - 37, 12, 4, getSpeed(layer, unit), game.group.getLayer(layer).isMirrored(unit), 0, 0, 22, getFrame(layer, unit));
                    } else if (dir == 1) {
                        game.group.addEffect(game.group.getLayer(layer).getX(unit) - 7, game.group.getLayer(layer).getY(unit) - 2, 12, 4, getSpeed(layer, unit), game.group.getLayer(layer).isMirrored(unit), 0, 0, 23, getFrame(layer, unit));
                        game.group.addEffect(game.group.getLayer(layer).getX(unit) + 7, game.group.getLayer(layer).getY(unit) - 2, 12, 4, getSpeed(layer, unit), game.group.getLayer(layer).isMirrored(unit), 0, 0, 23, getFrame(layer, unit));
                    } else if (dir == 2) {
                        game.group.addEffect(game.group.getLayer(layer).getX(unit) - 20, game.group.getLayer(layer).getY(unit) - 24, 12, 4, getSpeed(layer, unit), game.group.getLayer(layer).isMirrored(unit), 0, 0, 24, getFrame(layer, unit));
                        game.group.addEffect(game.group.getLayer(layer).getX(unit) - 20, game.group.getLayer(layer).getY(unit) - 11, 12, 4, getSpeed(layer, unit), game.group.getLayer(layer).isMirrored(unit), 0, 0, 24, getFrame(layer, unit));
                    } else if (dir == 3) {
                        game.group.addEffect(game.group.getLayer(layer).getX(unit) + 20, game.group.getLayer(layer).getY(unit) - 24, 12, 4, getSpeed(layer, unit), game.group.getLayer(layer).isMirrored(unit), 0, 0, 24, getFrame(layer, unit));
                        game.group.addEffect(game.group.getLayer(layer).getX(unit) + 20, game.group.getLayer(layer).getY(unit) - 11, 12, 4, getSpeed(layer, unit), game.group.getLayer(layer).isMirrored(unit), 0, 0, 24, getFrame(layer, unit));
                    }
                }
            } else if (sub == 1) {
                // Subtype 1 has two attacks: state 2 fires pairs like subtype 0 with wider
                // offsets, and state 3 fires a single effect of kind 28, 29 or 30.
                if (state == 2 && (frame == 21 || frame == 22 || frame == 23)) {

                    if (dir == 0) {
                        game.group.addEffect(game.group.getLayer(layer).getX(unit) - 15, game.group.getLayer(layer).getY(unit) - 38, 12, 4, getSpeed(layer, unit), game.group.getLayer(layer).isMirrored(unit), 0, 0, 22, getFrame(layer, unit));
                        game.group.addEffect(game.group.getLayer(layer).getX(unit) + 15, game.group.getLayer(layer).getY(unit) - 38, 12, 4, getSpeed(layer, unit), game.group.getLayer(layer).isMirrored(unit), 0, 0, 22, getFrame(layer, unit));
                    } else if (dir == 1) {
                        game.group.addEffect(game.group.getLayer(layer).getX(unit) - 15, game.group.getLayer(layer).getY(unit) - 1, 12, 4, getSpeed(layer, unit), game.group.getLayer(layer).isMirrored(unit), 0, 0, 23, getFrame(layer, unit));
                        game.group.addEffect(game.group.getLayer(layer).getX(unit) + 15, game.group.getLayer(layer).getY(unit) - 1, 12, 4, getSpeed(layer, unit), game.group.getLayer(layer).isMirrored(unit), 0, 0, 23, getFrame(layer, unit));
                    } else if (dir == 2) {
                        game.group.addEffect(game.group.getLayer(layer).getX(unit) - 19, game.group.getLayer(layer).getY(unit) - 40, 12, 4, getSpeed(layer, unit), game.group.getLayer(layer).isMirrored(unit), 0, 0, 24, getFrame(layer, unit));
                        game.group.addEffect(game.group.getLayer(layer).getX(unit) - 19, game.group.getLayer(layer).getY(unit) - 11, 12, 4, getSpeed(layer, unit), game.group.getLayer(layer).isMirrored(unit), 0, 0, 24, getFrame(layer, unit));
                    } else if (dir == 3) {
                        game.group.addEffect(game.group.getLayer(layer).getX(unit) + 19, game.group.getLayer(layer).getY(unit) - 40, 12, 4, getSpeed(layer, unit), game.group.getLayer(layer).isMirrored(unit), 0, 0, 24, getFrame(layer, unit));
                        game.group.addEffect(game.group.getLayer(layer).getX(unit) + 19, game.group.getLayer(layer).getY(unit) - 11, 12, 4, getSpeed(layer, unit), game.group.getLayer(layer).isMirrored(unit), 0, 0, 24, getFrame(layer, unit));
                    }
                } else if (state == 3 && (frame == 26 || frame == 30 || frame == 34)) {
                    if (dir == 0) {
                        game.group.addEffect(game.group.getLayer(layer).getX(unit), game.group.getLayer(layer).getY(unit) - 34, 12, 4, getSpeed(layer, unit), game.group.getLayer(layer).isMirrored(unit), 0, 0, 28, getFrame(layer, unit));
                    } else if (dir == 1) {
                        game.group.addEffect(game.group.getLayer(layer).getX(unit), game.group.getLayer(layer).getY(unit), 12, 4, getSpeed(layer, unit), game.group.getLayer(layer).isMirrored(unit), 0, 0, 29, getFrame(layer, unit));
                    } else if (dir == 2) {
                        game.group.addEffect(game.group.getLayer(layer).getX(unit) - 15, game.group.getLayer(layer).getY(unit) - 23, 12, 4, getSpeed(layer, unit), game.group.getLayer(layer).isMirrored(unit), 0, 0, 30, getFrame(layer, unit));
                    } else if (dir == 3) {
                        game.group.addEffect(game.group.getLayer(layer).getX(unit) + 15, game.group.getLayer(layer).getY(unit) - 23, 12, 4, getSpeed(layer, unit), game.group.getLayer(layer).isMirrored(unit), 0, 0, 30, getFrame(layer, unit));
                    }
                }
            }
        } else if (type == 5) {
            if (sub == 0) {
                // Type 5 subtype 0 fires on frames 4, 8 and 12. The offsets reach 58 above, 10
                // below or 32 to either side, by direction.
                if (state == 1 && (frame == 4 || frame == 8 || frame == 12)) {
                    if (dir == 0) {
                        game.group.addEffect(game.group.getLayer(layer).getX(unit) - 1, game.group.getLayer(layer).getY(unit) - 58, 12, 5, getSpeed(layer, unit), game.group.getLayer(layer).isMirrored(unit), 0, 0, 31, getFrame(layer, unit));
                    } else if (dir == 1) {
                        game.group.addEffect(game.group.getLayer(layer).getX(unit) - 1, game.group.getLayer(layer).getY(unit) + 10, 12, 5, getSpeed(layer, unit), game.group.getLayer(layer).isMirrored(unit), 0, 0, 32, getFrame(layer, unit));
                    } else if (dir == 2) {
                        game.group.addEffect(game.group.getLayer(layer).getX(unit) - 32, game.group.getLayer(layer).getY(unit) - 20, 12, 5, getSpeed(layer, unit), game.group.getLayer(layer).isMirrored(unit), 0, 0, 33, getFrame(layer, unit));
                    } else if (dir == 3) {
                        game.group.addEffect(game.group.getLayer(layer).getX(unit) + 32, game.group.getLayer(layer).getY(unit) - 20, 12, 5, getSpeed(layer, unit), game.group.getLayer(layer).isMirrored(unit), 0, 0, 33, getFrame(layer, unit));
                    }
                }
            } else if (sub == 1 && state == 1 && frame == 16) {

                // One of eight positions around the unit (x offset ±11 or ±17, y offset -44 or
                // -37) is picked by the value GameUtil.moveTowards(0, 8) returns. A value outside
                // 0 to 7 spawns nothing.
                byte rand = (byte) GameUtil.moveTowards(0, 8);

                if (rand == 0) {
                    game.group.addEffect(game.group.getLayer(layer).getX(unit) - 17, game.group.getLayer(layer).getY(unit) - 44, 12, 5, getSpeed(layer, unit), game.group.getLayer(layer).isMirrored(unit), 0, 0, 34, getFrame(layer, unit));
                } else if (rand == 1) {
                    game.group.addEffect(game.group.getLayer(layer).getX(unit) - 11, game.group.getLayer(layer).getY(unit) - 44, 12, 5, getSpeed(layer, unit), game.group.getLayer(layer).isMirrored(unit), 0, 0, 34, getFrame(layer, unit));
                } else if (rand == 2) {
                    game.group.addEffect(game.group.getLayer(layer).getX(unit) - 17, game.group.getLayer(layer).getY(unit) - 37, 12, 5, getSpeed(layer, unit), game.group.getLayer(layer).isMirrored(unit), 0, 0, 34, getFrame(layer, unit));
                } else if (rand == 3) {
                    game.group.addEffect(game.group.getLayer(layer).getX(unit) - 11, game.group.getLayer(layer).getY(unit) - 37, 12, 5, getSpeed(layer, unit), game.group.getLayer(layer).isMirrored(unit), 0, 0, 34, getFrame(layer, unit));
                } else if (rand == 4) {
                    game.group.addEffect(game.group.getLayer(layer).getX(unit) + 11, game.group.getLayer(layer).getY(unit) - 44, 12, 5, getSpeed(layer, unit), game.group.getLayer(layer).isMirrored(unit), 0, 0, 34, getFrame(layer, unit));
                } else if (rand == 5) {
                    game.group.addEffect(game.group.getLayer(layer).getX(unit) + 17, game.group.getLayer(layer).getY(unit) - 44, 12, 5, getSpeed(layer, unit), game.group.getLayer(layer).isMirrored(unit), 0, 0, 34, getFrame(layer, unit));
                } else if (rand == 6) {
                    game.group.addEffect(game.group.getLayer(layer).getX(unit) + 11, game.group.getLayer(layer).getY(unit) - 37, 12, 5, getSpeed(layer, unit), game.group.getLayer(layer).isMirrored(unit), 0, 0, 34, getFrame(layer, unit));
                } else if (rand == 7) {
                    game.group.addEffect(game.group.getLayer(layer).getX(unit) + 17, game.group.getLayer(layer).getY(unit) - 37, 12, 5, getSpeed(layer, unit), game.group.getLayer(layer).isMirrored(unit), 0, 0, 34, getFrame(layer, unit));
                }

                byte region = (byte) getFrame(layer, unit);
            }

        } else if (type == 6) {
            if (sub == 0) {
                // Type 6 uses the same offsets as type 5 subtype 0 on frames 6, 17 and 27. Subtype
                // 1 fires on frames 39, 51 and 64 with kinds 37 to 39.
                if (state == 2 && (frame == 6 || frame == 17 || frame == 27)) {

                    if (dir == 0) {
                        game.group.addEffect(game.group.getLayer(layer).getX(unit), game.group.getLayer(layer).getY(unit) - 58, 12, 6, getSpeed(layer, unit), game.group.getLayer(layer).isMirrored(unit), 0, 0, 31, getFrame(layer, unit));
                    } else if (dir == 1) {
                        game.group.addEffect(game.group.getLayer(layer).getX(unit), game.group.getLayer(layer).getY(unit) + 10, 12, 6, getSpeed(layer, unit), game.group.getLayer(layer).isMirrored(unit), 0, 0, 32, getFrame(layer, unit));
                    } else if (dir == 2) {
                        game.group.addEffect(game.group.getLayer(layer).getX(unit) - 32, game.group.getLayer(layer).getY(unit) - 20, 12, 6, getSpeed(layer, unit), game.group.getLayer(layer).isMirrored(unit), 0, 0, 33, getFrame(layer, unit));
                    } else if (dir == 3) {
                        game.group.addEffect(game.group.getLayer(layer).getX(unit) + 32, game.group.getLayer(layer).getY(unit) - 20, 12, 6, getSpeed(layer, unit), game.group.getLayer(layer).isMirrored(unit), 0, 0, 33, getFrame(layer, unit));
                    }
                }
            } else if (sub == 1 && state == 2 && (frame == 39 || frame == 51 || frame == 64)) {
                if (dir == 0) {
                    game.group.addEffect(game.group.getLayer(layer).getX(unit), game.group.getLayer(layer).getY(unit) - 58, 12, 6, getSpeed(layer, unit), game.group.getLayer(layer).isMirrored(unit), 0, 0, 37, getFrame(layer, unit));
                } else if (dir == 1) {
                    game.group.addEffect(game.group.getLayer(layer).getX(unit), game.group.getLayer(layer).getY(unit) + 10, 12, 6, getSpeed(layer, unit), game.group.getLayer(layer).isMirrored(unit), 0, 0, 38, getFrame(layer, unit));
                } else if (dir == 2) {
                    game.group.addEffect(game.group.getLayer(layer).getX(unit) - 32, game.group.getLayer(layer).getY(unit), 12, 6, getSpeed(layer, unit), game.group.getLayer(layer).isMirrored(unit), 0, 0, 39, getFrame(layer, unit));
                } else if (dir == 3) {
                    game.group.addEffect(game.group.getLayer(layer).getX(unit) + 32, game.group.getLayer(layer).getY(unit), 12, 6, getSpeed(layer, unit), game.group.getLayer(layer).isMirrored(unit), 0, 0, 39, getFrame(layer, unit));
                }
            }

        } else if (type == 7) {

            // Type 7 states 1 to 3 are contact attacks. The unit's hit box is tested against the
            // selected target's body, but the damage always goes to game.heroes.takeDamage, with
            // getFrame as the amount and 7 as the last argument.
            if (state == 1) {

                if (overlapsTarget(layer, unit, selectedPlayer, selectedUnit)) {

                    game.heroes.takeDamage(getFrame(layer, unit), layer, unit, 7);
                    game.group.addEffect(game.group.getLayer(selectedPlayer).getX(selectedUnit) + GameUtil.moveTowards(-30, 30), game.group.getLayer(selectedPlayer).getY(selectedUnit) + GameUtil.moveTowards(-50, 0), 12, 0, 0, false, 0, 0, 20, 0);

                }
            } else if (state == 2) {

                if (overlapsTarget(layer, unit, selectedPlayer, selectedUnit)) {

                    game.heroes.takeDamage(getFrame(layer, unit), layer, unit, 7);
                    game.group.addEffect(game.group.getLayer(selectedPlayer).getX(selectedUnit) + GameUtil.moveTowards(-30, 30), game.group.getLayer(selectedPlayer).getY(selectedUnit) + GameUtil.moveTowards(-50, 0), 12, 0, 0, false, 0, 0, 20, 0);

                }
            } else if (state == 3) {
                if (overlapsTarget(layer, unit, selectedPlayer, selectedUnit)) {

                    game.heroes.takeDamage(getFrame(layer, unit), layer, unit, 7);
                    game.group.addEffect(game.group.getLayer(selectedPlayer).getX(selectedUnit) + GameUtil.moveTowards(-30, 30), game.group.getLayer(selectedPlayer).getY(selectedUnit) + GameUtil.moveTowards(-50, 0), 12, 0, 0, false, 0, 0, 20, 0);

                }

                // wraps vertically around the visible screen
                if (game.group.getLayer(layer).getY(unit) < Camera.getY()) {

                    // Leaving above the view puts the unit on the bottom edge with direction 0,
                    // and leaving below puts it on the top edge with direction 1. Both pass state
                    // 0 to setStateDirection, so the unit leaves state 3 after wrapping.
                    game.group.getLayer(layer).setPosition(unit, game.group.getLayer(layer).getX(unit), Camera.getY() + Game.height);
                    TableLoader.setStateDirection(game.group.getLayer(layer), layer, unit, (byte) 0, (byte) 0);

                } else if (game.group.getLayer(layer).getY(unit) > Camera.getY() + Game.height) {
                    game.group.getLayer(layer).setPosition(unit, game.group.getLayer(layer).getX(unit), Camera.getY());
                    TableLoader.setStateDirection(game.group.getLayer(layer), layer, unit, (byte) 0, (byte) 1);
                }

            } else if (state == 4 && (frame == 22 || frame == 32)) {

                // Eight effects from the unit's origin with offset pairs (0,-12), (0,12),
                // (-12,-12), (12,-12), (-12,0), (12,0), (-12,12) and (12,12), one toward each
                // neighbour cell. These use kind 7 where the other effects use 12.
                game.group.addEffect(game.group.getLayer(layer).getX(unit), game.group.getLayer(layer).getY(unit), 7, 0, getSpeed(layer, unit), game.group.getLayer(layer).isMirrored(unit), 0, -12, 22, getFrame(layer, unit));
                game.group.addEffect(game.group.getLayer(layer).getX(unit), game.group.getLayer(layer).getY(unit), 7, 0, getSpeed(layer, unit), game.group.getLayer(layer).isMirrored(unit), 0, 12, 22, getFrame(layer, unit));
                game.group.addEffect(game.group.getLayer(layer).getX(unit), game.group.getLayer(layer).getY(unit), 7, 0, getSpeed(layer, unit), game.group.getLayer(layer).isMirrored(unit), -12, -12, 22, getFrame(layer, unit));
                game.group.addEffect(game.group.getLayer(layer).getX(unit), game.group.getLayer(layer).getY(unit), 7, 0, getSpeed(layer, unit), game.group.getLayer(layer).isMirrored(unit), 12, -12, 22, getFrame(layer, unit));
                game.group.addEffect(game.group.getLayer(layer).getX(unit), game.group.getLayer(layer).getY(unit), 7, 0, getSpeed(layer, unit), game.group.getLayer(layer).isMirrored(unit), -12, 0, 22, getFrame(layer, unit));
                game.group.addEffect(game.group.getLayer(layer).getX(unit), game.group.getLayer(layer).getY(unit), 7, 0, getSpeed(layer, unit), game.group.getLayer(layer).isMirrored(unit), 12, 0, 22, getFrame(layer, unit));
                game.group.addEffect(game.group.getLayer(layer).getX(unit), game.group.getLayer(layer).getY(unit), 7, 0, getSpeed(layer, unit), game.group.getLayer(layer).isMirrored(unit), -12, 12, 22, getFrame(layer, unit));
                game.group.addEffect(game.group.getLayer(layer).getX(unit), game.group.getLayer(layer).getY(unit), 7, 0, getSpeed(layer, unit), game.group.getLayer(layer).isMirrored(unit), 12, 12, 22, getFrame(layer, unit));

            }
        } else if (type == 8) {

            if (sub != 0 && sub != 20) {
                if (sub == 1 || sub == 30) {

                    if (state == 3) {

                        // Looping is switched off in the beam state. The strip test then runs on
                        // each tick that shows frame 33 or 34.
                        game.group.getLayer(layer).setLooping(unit, false);

                        if (frame == 33) {

                            // The strip runs from x-12 to x+13, so its width is (x+13) - (x-12) +
                            // 1 = 26. It reaches from y+5 down one full screen height, as drawUnit
                            // draws it. Frame 34 uses x-14 to x+15, a width of 30.
                            if (overlapsUnit(game.group.getLayer(layer).getX(unit) - 12, game.group.getLayer(layer).getY(unit) + 5, game.group.getLayer(layer).getX(unit) + 13 - (game.group.getLayer(layer).getX(unit) - 12) + 1, Game.height, 3, Hero.heroSlot)) {
                                // The hit effect is placed near the hero, offset by
                                // GameUtil.moveTowards(-30, 30) and moveTowards(-50, 0), as
                                // elsewhere.
                                game.heroes.takeDamage(getFrame(layer, unit), layer, unit, 8);

                                game.group.addEffect(game.group.getLayer(3).getX(Hero.heroSlot) + GameUtil.moveTowards(-30, 30), game.group.getLayer(3).getY(Hero.heroSlot) + GameUtil.moveTowards(-50, 0), 12, 0, 0, false, 0, 0, 20, 0);
                            }

                        } else if (frame == 34 && overlapsUnit(game.group.getLayer(layer).getX(unit) - 14, game.group.getLayer(layer).getY(unit) + 5, game.group.getLayer(layer).getX(unit) + 15 - (game.group.getLayer(layer).getX(unit) - 14) + 1, Game.height, 3, Hero.heroSlot)) {
                            // Frame 34's strip is (x+15) - (x-14) + 1 = 30 wide, matching the
                            // wider beam drawUnit paints on that frame.
                            game.heroes.takeDamage(getFrame(layer, unit), layer, unit, 8);

                            game.group.addEffect(game.group.getLayer(3).getX(Hero.heroSlot) + GameUtil.moveTowards(-30, 30), game.group.getLayer(3).getY(Hero.heroSlot) + GameUtil.moveTowards(-50, 0), 12, 0, 0, false, 0, 0, 20, 0);
                        }
                    } else if (state == 4) {
                        if (frame == 35) {

                            // State 4 fires a pair of kind 38 effects 58 pixels either side of the
                            // unit on frame 35.
                            game.group.addEffect(game.group.getLayer(layer).getX(unit) - 58, game.group.getLayer(layer).getY(unit) + 2, 12, 8, getSpeed(layer, unit), game.group.getLayer(layer).isMirrored(unit), 0, 0, 38, getFrame(layer, unit));
                            game.group.addEffect(game.group.getLayer(layer).getX(unit) + 58, game.group.getLayer(layer).getY(unit) + 2, 12, 8, getSpeed(layer, unit), game.group.getLayer(layer).isMirrored(unit), 0, 0, 38, getFrame(layer, unit));
                        }

                    } else if (state == 5) {

                        if (frame == 39) {
                            // State 5 fires pairs of kind 28 above the unit on frames 39, 41, 43
                            // and 45. The x offsets alternate between -37/+31 and -31/+37, and the
                            // height changes from 71 to 62 above after frame 41.
                            game.group.addEffect(game.group.getLayer(layer).getX(unit) - 37, game.group.getLayer(layer).getY(unit) - 71, 12, 8, getSpeed(layer, unit), game.group.getLayer(layer).isMirrored(unit), 0, 0, 28, getFrame(layer, unit));
                            game.group.addEffect(game.group.getLayer(layer).getX(unit) + 31, game.group.getLayer(layer).getY(unit) - 71, 12, 8, getSpeed(layer, unit), game.group.getLayer(layer).isMirrored(unit), 0, 0, 28, getFrame(layer, unit));
                        } else if (frame == 41) {
                            game.group.addEffect(game.group.getLayer(layer).getX(unit) - 31, game.group.getLayer(layer).getY(unit) - 71, 12, 8, getSpeed(layer, unit), game.group.getLayer(layer).isMirrored(unit), 0, 0, 28, getFrame(layer, unit));
                            game.group.addEffect(game.group.getLayer(layer).getX(unit) + 37, game.group.getLayer(layer).getY(unit) - 71, 12, 8, getSpeed(layer, unit), game.group.getLayer(layer).isMirrored(unit), 0, 0, 28, getFrame(layer, unit));
                        } else if (frame == 43) {
                            game.group.addEffect(game.group.getLayer(layer).getX(unit) - 37, game.group.getLayer(layer).getY(unit) - 62, 12, 8, getSpeed(layer, unit), game.group.getLayer(layer).isMirrored(unit), 0, 0, 28, getFrame(layer, unit));
                            game.group.addEffect(game.group.getLayer(layer).getX(unit) + 31, game.group.getLayer(layer).getY(unit) - 62, 12, 8, getSpeed(layer, unit), game.group.getLayer(layer).isMirrored(unit), 0, 0, 28, getFrame(layer, unit));

                        } else if (frame == 45) {
                            game.group.addEffect(game.group.getLayer(layer).getX(unit) - 31, game.group.getLayer(layer).getY(unit) - 62, 12, 8, getSpeed(layer, unit), game.group.getLayer(layer).isMirrored(unit), 0, 0, 28, getFrame(layer, unit));
                            game.group.addEffect(game.group.getLayer(layer).getX(unit) + 37, game.group.getLayer(layer).getY(unit) - 62, 12, 8, getSpeed(layer, unit), game.group.getLayer(layer).isMirrored(unit), 0, 0, 28, getFrame(layer, unit));
                        }
                    }
                }

            } else if (state == 3) {

                // Subtypes 0 and 20 in state 3 use a single beam. Frame 13 tests (x+14) - (x-13) +
                // 1 = 28 wide from y+13, the same span drawUnit paints for that frame.
                game.group.getLayer(layer).setLooping(unit, false);

                if (frame == 13) {

                    if (overlapsUnit(game.group.getLayer(layer).getX(unit) - 13, game.group.getLayer(layer).getY(unit) + 13, game.group.getLayer(layer).getX(unit) + 14 - (game.group.getLayer(layer).getX(unit) - 13) + 1, Game.height, 3, Hero.heroSlot)) {
                        game.heroes.takeDamage(getFrame(layer, unit), layer, unit, 8);

                        game.group.addEffect(game.group.getLayer(3).getX(Hero.heroSlot) + GameUtil.moveTowards(-30, 30), game.group.getLayer(3).getY(Hero.heroSlot) + GameUtil.moveTowards(-50, 0), 12, 0, 0, false, 0, 0, 20, 0);
                    }

                } else if (frame == 14 && overlapsUnit(game.group.getLayer(layer).getX(unit) - 14, game.group.getLayer(layer).getY(unit) + 11, game.group.getLayer(layer).getX(unit) + 15 - (game.group.getLayer(layer).getX(unit) - 14) + 1, Game.height, 3, Hero.heroSlot)) {
                    // Frame 14 starts 11 below y and is 30 wide.
                    game.heroes.takeDamage(getFrame(layer, unit), layer, unit, 8);

                    game.group.addEffect(game.group.getLayer(3).getX(Hero.heroSlot) + GameUtil.moveTowards(-30, 30), game.group.getLayer(3).getY(Hero.heroSlot) + GameUtil.moveTowards(-50, 0), 12, 0, 0, false, 0, 0, 20, 0);
                }
            }

        } else if (type == 9) {
            if (sub != 0 && sub != 20) {
                if (sub == 1 || sub == 30) {

                    // Subtypes 1 and 30 run a sequence. State 3 frame 29 fires three effects at
                    // the unit, state 4 zeroes the step count, state 5 counts ticks until contact
                    // or falling out of view, state 6 frame 27 shows a hit near the hero, and
                    // state 7 clears busy and counts back down to state 0. resetBehavior links 4
                    // to 5 and 6 to 7.
                    if (state == 3 && frame == 29) {

                        game.group.addEffect(game.group.getLayer(layer).getX(unit), game.group.getLayer(layer).getY(unit), 9, 9, getSpeed(layer, unit), game.group.getLayer(layer).isMirrored(unit), 0, 0, 22, getFrame(layer, unit));
                        game.group.addEffect(game.group.getLayer(layer).getX(unit), game.group.getLayer(layer).getY(unit), 9, 9, getSpeed(layer, unit), game.group.getLayer(layer).isMirrored(unit), 0, 0, 23, getFrame(layer, unit));
                        game.group.addEffect(game.group.getLayer(layer).getX(unit), game.group.getLayer(layer).getY(unit), 9, 9, getSpeed(layer, unit), game.group.getLayer(layer).isMirrored(unit), 0, 0, 24, getFrame(layer, unit));
                    } else if (state == 4) {
                        game.group.getLayer(layer).setStepCount(unit, (short) (0));

                    } else if (state == 5) {

                        if (overlapsTarget(layer, unit, 3, Hero.heroSlot)) {
                            TableLoader.setState(game.group.getLayer(layer), layer, unit, (byte) 6);

                            // Contact also adds one to the step count, so state 7 later counts
                            // down the ticks spent in state 5 plus this one. Example: 12 ticks in
                            // state 5 and then a hit give 13, and state 0 returns after 13 ticks
                            // in state 7. A count that is already 0 on entering state 7 keeps the
                            // unit in state 7.
                            game.group.getLayer(layer).setStepCount(unit, (short) ((game.group.getLayer(layer).getStepCount(unit) + 1)));

                            busy = true;
                        } else if (game.group.getLayer(layer).getY(unit) > Camera.getY() + Game.height) {
                            // Falling below the view skips the busy flag and goes straight to
                            // state 7.
                            TableLoader.setState(game.group.getLayer(layer), layer, unit, (byte) 7);

                        } else {
                            game.group.getLayer(layer).setStepCount(unit, (short) (game.group.getLayer(layer).getStepCount(unit) + 1));
                        }

                    } else if (state == 6 && frame == 27) {

                        game.group.addEffect(game.group.getLayer(3).getX(Hero.heroSlot) + GameUtil.moveTowards(-30, 30), game.group.getLayer(3).getY(Hero.heroSlot) + GameUtil.moveTowards(-50, 0), 12, 0, 0, false, 0, 0, 20, 0);

                    } else if (state == 7) {
                        busy = false;

                        if (game.group.getLayer(layer).getStepCount(unit) != 0) {
                            game.group.getLayer(layer).setStepCount(unit, (short) (game.group.getLayer(layer).getStepCount(unit) - 1));

                            if (game.group.getLayer(layer).getStepCount(unit) == 0) {
                                TableLoader.setState(game.group.getLayer(layer), layer, unit, (byte) 0);
                            }

                        }
                    }
                }

            } else if (state == 3 && frame == 6) {

                // Subtypes 0 and 20, state 3 frame 6: three effects of kinds 22 to 24, 70 pixels
                // above the unit.
                game.group.addEffect(game.group.getLayer(layer).getX(unit), game.group.getLayer(layer).getY(unit) - 70, 9, 9, getSpeed(layer, unit), game.group.getLayer(layer).isMirrored(unit), 0, 0, 22, getFrame(layer, unit));
                game.group.addEffect(game.group.getLayer(layer).getX(unit), game.group.getLayer(layer).getY(unit) - 70, 9, 9, getSpeed(layer, unit), game.group.getLayer(layer).isMirrored(unit), 0, 0, 23, getFrame(layer, unit));
                game.group.addEffect(game.group.getLayer(layer).getX(unit), game.group.getLayer(layer).getY(unit) - 70, 9, 9, getSpeed(layer, unit), game.group.getLayer(layer).isMirrored(unit), 0, 0, 24, getFrame(layer, unit));

            } else if (state == 4 && frame == 10) {

                // State 4 frame 10 spawns a type 9 subtype 2 unit 50 pixels to the left and passes
                // this slot as a byte. processCell's subtype 2 branch follows the unit named by
                // the helper's step count.
                game.group.getLayer(layer).spawn(game.group.getLayer(layer).getX(unit) - 50, game.group.getLayer(layer).getY(unit), (short) 9, (byte) 2, (byte) unit, false, "n", (byte) 0, (byte) 0, (byte) 6, (short) 0);

            } else if (state == 5) {
                // While the unit's hit box is 1 by 1, each tick spawns a subtype 4 unit 40 pixels
                // above the hero. processCell removes such units once the unit in their step-count
                // slot has a 2 by 2 hit box or state 0.
                if (game.group.getLayer(layer).getHitWidth(unit) == 1 && game.group.getLayer(layer).getHitHeight(unit) == 1) {
                    game.group.getLayer(layer).spawn(game.group.getLayer(3).getX(Hero.heroSlot), game.group.getLayer(3).getY(Hero.heroSlot) - 40, (short) 9, (byte) 4, (byte) unit, false, "n", (byte) 0, (byte) 0, (byte) 9, (short) 0);
                }

                // On frame 14 the hero takes getFrame damage directly, with no overlap test.
                if (frame == 14) {
                    game.group.addEffect(game.group.getLayer(3).getX(Hero.heroSlot) + GameUtil.moveTowards(-30, 30), game.group.getLayer(3).getY(Hero.heroSlot) + GameUtil.moveTowards(-50, 0), 12, 0, 0, false, 0, 0, 20, 0);
                    game.heroes.takeDamage(getFrame(layer, unit), layer, unit, 0);
                }
            } else if (state == 11) {
                // States 11 and 12 line up a point 40 pixels right of the unit with the hero's x.
                // Example: unit x 100 and hero x 150 give |140 - 150| = 10 < 20, so state 13. At
                // unit x 50, the point 90 is left of the hero, so state 12.
                if (GameUtil.abs(game.group.getLayer(layer).getX(unit) + 40 - game.group.getLayer(3).getX(Hero.heroSlot)) < 20) {
                    TableLoader.setState(game.group.getLayer(layer), layer, unit, (byte) 13);

                } else if (game.group.getLayer(layer).getX(unit) + 40 < game.group.getLayer(3).getX(Hero.heroSlot)) {
                    TableLoader.setState(game.group.getLayer(layer), layer, unit, (byte) 12);
                }

            } else if (state == 12) {
                // State 12 waits for the point x + 40 to come within 20 of the hero, or to pass
                // the hero to the right, which sends it back to state 11.
                if (GameUtil.abs(game.group.getLayer(layer).getX(unit) + 40 - game.group.getLayer(3).getX(Hero.heroSlot)) < 20) {
                    TableLoader.setState(game.group.getLayer(layer), layer, unit, (byte) 13);

                } else if (game.group.getLayer(layer).getX(unit) + 40 > game.group.getLayer(3).getX(Hero.heroSlot)) {
                    TableLoader.setState(game.group.getLayer(layer), layer, unit, (byte) 11);
                }

            } else if (state == 13) {
                // State 13 only records the slot. drawSelection paints this unit's beam and
                // applies its damage.
                selectedCell = (short) unit;
            }

        }
    }

    /**
     * Paints the vertical beams of type 8 units in state 3, in camera-relative coordinates. Each
     * beam is two dark edge lines around three pairs of colored layers and a bright core. The
     * spans match the strips spawnEffect tests on the same frames, so changing one without the
     * other makes the picture and the damage disagree.
     */
    public void drawUnit(final Graphics g, final byte layer, final int unit) {
        short type = game.group.getLayer(layer).getType(unit);
        short sub = (short) game.group.getLayer(layer).getSubType(unit);
        byte state = (byte) TableLoader.getStateValue(layer, unit, 0);
        byte frame = (byte) game.group.getLayer(layer).getAnimationFrame(unit);

        if (type == 8) {
            if (sub != 0 && sub != 20) {

                if ((sub == 1 || sub == 30) && state == 3) {
                    if (frame == 33) {
                        // Frame 33: edges at x-12 and x+13, and a core 16 wide from x-7 to x+8. It
                        // starts 5 below y and runs one screen height.
                        g.setColor(0x2a57a9);
                        g.drawLine(game.group.getLayer(layer).getX(unit) - 12 - Camera.getX(), game.group.getLayer(layer).getY(unit) + 5 - Camera.getY(), game.group.getLayer(layer).getX(unit) - 12 - Camera.getX(), game.group.getLayer(layer).getY(unit) + 5 + Game.height - Camera.getY());
                        g.drawLine(game.group.getLayer(layer).getX(unit) + 13 - Camera.getX(), game.group.getLayer(layer).getY(unit) + 5 - Camera.getY(), game.group.getLayer(layer).getX(unit) + 13 - Camera.getX(), game.group.getLayer(layer).getY(unit) + 5 + Game.height - Camera.getY());
                        g.setColor(0x429ad2);
                        g.fillRect(game.group.getLayer(layer).getX(unit) - 11 - Camera.getX(), game.group.getLayer(layer).getY(unit) + 5 - Camera.getY(), 2, Game.height);
                        g.fillRect(game.group.getLayer(layer).getX(unit) + 11 - Camera.getX(), game.group.getLayer(layer).getY(unit) + 5 - Camera.getY(), 2, Game.height);
                        g.setColor(0x86e3ff);
                        g.fillRect(game.group.getLayer(layer).getX(unit) - 9 - Camera.getX(), game.group.getLayer(layer).getY(unit) + 5 - Camera.getY(), 2, Game.height);
                        g.fillRect(game.group.getLayer(layer).getX(unit) + 9 - Camera.getX(), game.group.getLayer(layer).getY(unit) + 5 - Camera.getY(), 2, Game.height);
                        g.setColor(0xddf7ff);
                        g.fillRect(game.group.getLayer(layer).getX(unit) - 7 - Camera.getX(), game.group.getLayer(layer).getY(unit) + 5 - Camera.getY(), 16, Game.height);
                    } else if (frame == 34) {
                        // Frame 34 widens this to edges at x-14 and x+15 and a core 20 wide from
                        // x-9. The edge lines run 8 pixels further down than the rectangles.
                        g.setColor(0x239c78);
                        g.drawLine(game.group.getLayer(layer).getX(unit) - 14 - Camera.getX(), game.group.getLayer(layer).getY(unit) + 5 - Camera.getY(), game.group.getLayer(layer).getX(unit) - 14 - Camera.getX(), game.group.getLayer(layer).getY(unit) + 13 + Game.height - Camera.getY());
                        g.drawLine(game.group.getLayer(layer).getX(unit) + 15 - Camera.getX(), game.group.getLayer(layer).getY(unit) + 5 - Camera.getY(), game.group.getLayer(layer).getX(unit) + 15 - Camera.getX(), game.group.getLayer(layer).getY(unit) + 13 + Game.height - Camera.getY());
                        g.setColor(0x52d242);
                        g.fillRect(game.group.getLayer(layer).getX(unit) - 13 - Camera.getX(), game.group.getLayer(layer).getY(unit) + 5 - Camera.getY(), 2, Game.height);
                        g.fillRect(game.group.getLayer(layer).getX(unit) + 13 - Camera.getX(), game.group.getLayer(layer).getY(unit) + 5 - Camera.getY(), 2, Game.height);
                        g.setColor(0xa6ff86);
                        g.fillRect(game.group.getLayer(layer).getX(unit) - 11 - Camera.getX(), game.group.getLayer(layer).getY(unit) + 5 - Camera.getY(), 2, Game.height);
                        g.fillRect(game.group.getLayer(layer).getX(unit) + 11 - Camera.getX(), game.group.getLayer(layer).getY(unit) + 5 - Camera.getY(), 2, Game.height);
                        g.setColor(0xe6ffdd);
                        g.fillRect(game.group.getLayer(layer).getX(unit) - 9 - Camera.getX(), game.group.getLayer(layer).getY(unit) + 5 - Camera.getY(), 20, Game.height);
                    }
                }
            } else if (state == 3) {

                // Subtypes 0 and 20: frame 13 starts 13 below y with edges at x-13 and x+14, and
                // frame 14 starts 11 below y with edges at x-14 and x+15. These match
                // spawnEffect's strips of width 28 and 30.
                if (frame == 13) {
                    g.setColor(0x2a57a9);
                    g.drawLine(game.group.getLayer(layer).getX(unit) - 13 - Camera.getX(), game.group.getLayer(layer).getY(unit) + 13 - Camera.getY(), game.group.getLayer(layer).getX(unit) - 13 - Camera.getX(), game.group.getLayer(layer).getY(unit) + 13 + Game.height - Camera.getY());
                    g.drawLine(game.group.getLayer(layer).getX(unit) + 14 - Camera.getX(), game.group.getLayer(layer).getY(unit) + 13 - Camera.getY(), game.group.getLayer(layer).getX(unit) + 14 - Camera.getX(), game.group.getLayer(layer).getY(unit) + 13 + Game.height - Camera.getY());
                    g.setColor(0x429ad2);
                    g.fillRect(game.group.getLayer(layer).getX(unit) - 12 - Camera.getX(), game.group.getLayer(layer).getY(unit) + 13 - Camera.getY(), 2, Game.height);
                    g.fillRect(game.group.getLayer(layer).getX(unit) + 12 - Camera.getX(), game.group.getLayer(layer).getY(unit) + 13 - Camera.getY(), 2, Game.height);
                    g.setColor(0x86e3ff);
                    g.fillRect(game.group.getLayer(layer).getX(unit) - 10 - Camera.getX(), game.group.getLayer(layer).getY(unit) + 13 - Camera.getY(), 2, Game.height);
                    g.fillRect(game.group.getLayer(layer).getX(unit) + 10 - Camera.getX(), game.group.getLayer(layer).getY(unit) + 13 - Camera.getY(), 2, Game.height);
                    g.setColor(0xddf7ff);
                    g.fillRect(game.group.getLayer(layer).getX(unit) - 8 - Camera.getX(), game.group.getLayer(layer).getY(unit) + 13 - Camera.getY(), 18, Game.height);
                } else if (frame == 14) {
                    g.setColor(0x239c78);
                    g.drawLine(game.group.getLayer(layer).getX(unit) - 14 - Camera.getX(), game.group.getLayer(layer).getY(unit) + 11 - Camera.getY(), game.group.getLayer(layer).getX(unit) - 14 - Camera.getX(), game.group.getLayer(layer).getY(unit) + 13 + Game.height - Camera.getY());
                    g.drawLine(game.group.getLayer(layer).getX(unit) + 15 - Camera.getX(), game.group.getLayer(layer).getY(unit) + 11 - Camera.getY(), game.group.getLayer(layer).getX(unit) + 15 - Camera.getX(), game.group.getLayer(layer).getY(unit) + 13 + Game.height - Camera.getY());
                    g.setColor(0x52d242);
                    g.fillRect(game.group.getLayer(layer).getX(unit) - 13 - Camera.getX(), game.group.getLayer(layer).getY(unit) + 11 - Camera.getY(), 2, Game.height);
                    g.fillRect(game.group.getLayer(layer).getX(unit) + 13 - Camera.getX(), game.group.getLayer(layer).getY(unit) + 11 - Camera.getY(), 2, Game.height);
                    g.setColor(0xa6ff86);
                    g.fillRect(game.group.getLayer(layer).getX(unit) - 11 - Camera.getX(), game.group.getLayer(layer).getY(unit) + 11 - Camera.getY(), 2, Game.height);
                    g.fillRect(game.group.getLayer(layer).getX(unit) + 11 - Camera.getX(), game.group.getLayer(layer).getY(unit) + 11 - Camera.getY(), 2, Game.height);
                    g.setColor(0xe6ffdd);
                    g.fillRect(game.group.getLayer(layer).getX(unit) - 9 - Camera.getX(), game.group.getLayer(layer).getY(unit) + 11 - Camera.getY(), 20, Game.height);
                }

            }
        }

    }

    /**
     * Ends an attack when onActionEnd reports a finished action. For types 3 to 6, the attack
     * states canUseSpecial accepts go back to 0. Types 7, 8 and 9 also chain into follow-up
     * states. States not listed are left unchanged.
     */
    public void resetBehavior(final byte layer, final int unit) {
        short type = game.group.getLayer(layer).getType(unit);
        short sub = (short) game.group.getLayer(layer).getSubType(unit);
        byte state = (byte) TableLoader.getStateValue(layer, unit, 0);

        if (type == 3) {

            if (sub == 0 && (state == 2 || state == 3 || state == 4)) {
                TableLoader.setState(game.group.getLayer(layer), layer, unit, (byte) 0);
            } else if (sub == 1 && state == 2) {
                TableLoader.setState(game.group.getLayer(layer), layer, unit, (byte) 0);
            }

        } else if (type == 4) {
            if (sub == 0 && state == 2) {
                TableLoader.setState(game.group.getLayer(layer), layer, unit, (byte) 0);
            } else if (sub == 1 && (state == 2 || state == 3)) {
                TableLoader.setState(game.group.getLayer(layer), layer, unit, (byte) 0);

            }

        } else if (type == 5) {
            if (sub == 0 && state == 1) {
                TableLoader.setState(game.group.getLayer(layer), layer, unit, (byte) 0);
            } else if (sub == 1 && state == 1) {
                TableLoader.setState(game.group.getLayer(layer), layer, unit, (byte) 0);
            }

        } else if (type == 6) {
            if (sub == 0 && state == 2) {
                TableLoader.setState(game.group.getLayer(layer), layer, unit, (byte) 0);
            } else if (sub == 1 && state == 2) {
                TableLoader.setState(game.group.getLayer(layer), layer, unit, (byte) 0);

            }
        } else if (type == 7) {
            // Type 7: 1 and 4 go to 0, and 2 goes to 3, whose vertical wrap in spawnEffect
            // continues. State 3 itself is kept.
            if (state == 1) {
                TableLoader.setState(game.group.getLayer(layer), layer, unit, (byte) 0);
            } else if (state == 2) {
                TableLoader.setState(game.group.getLayer(layer), layer, unit, (byte) 3);
            } else if (state != 3 && state == 4) {
                TableLoader.setState(game.group.getLayer(layer), layer, unit, (byte) 0);
            }

        } else if (type == 8) {
            // && binds tighter than ||, so the else branch runs only when sub is 0 or 20 and the
            // state is 3. Subtypes 1 and 30 go from states 3 to 5 back to 0, and other subtypes
            // are left alone.
            if (sub != 0 && sub != 20 || state != 3) {
                if ((sub == 1 || sub == 30) && (state == 3 || state == 4 || state == 5)) {
                    TableLoader.setState(game.group.getLayer(layer), layer, unit, (byte) 0);
                }
            } else {
                TableLoader.setState(game.group.getLayer(layer), layer, unit, (byte) 0);
            }
        } else if (type == 9) {
            // Subtypes 1 and 30: 3 goes to 0, 4 to 5 and 6 to 7. States 5 and 7 end inside
            // spawnEffect instead.
            if (sub != 0 && sub != 20) {
                if (sub == 1 || sub == 30) {
                    if (state == 3) {
                        TableLoader.setState(game.group.getLayer(layer), layer, unit, (byte) 0);
                    } else if (state == 4) {
                        TableLoader.setState(game.group.getLayer(layer), layer, unit, (byte) 5);
                    } else if (state != 5 && state == 6) {
                        TableLoader.setState(game.group.getLayer(layer), layer, unit, (byte) 7);
                    }
                }
            } else if (state == 3) {
                // Subtypes 0 and 20: 3 and 5 go to 0, 10 goes to 11 (the lining-up step in
                // spawnEffect), and 13 goes to 0. States 4, 11 and 12 are kept so their sequences
                // go on.
                TableLoader.setState(game.group.getLayer(layer), layer, unit, (byte) 0);
            } else if (state != 4) {
                if (state == 5) {
                    TableLoader.setState(game.group.getLayer(layer), layer, unit, (byte) 0);
                } else if (state == 10) {
                    TableLoader.setState(game.group.getLayer(layer), layer, unit, (byte) 11);
                } else if (state != 11 && state != 12 && state == 13) {
                    TableLoader.setState(game.group.getLayer(layer), layer, unit, (byte) 0);
                }
            }
        }

    }

    /**
     * Paints the beam of the unit stored in selectedCell and applies its damage. A unit of type 9,
     * subtype 0 or 20, in state 13 shows two nested bands of four colored rectangles on frames 23
     * and 24, each one screen height tall. Damage is dealt on every call that draws such a frame,
     * so how often this is drawn sets how often the hero is hit.
     */
    public void drawSelection(final Graphics g) {

        if (selectedCell < 0) {
            return;
        }

        // selectedCell is not reset when its unit dies, so this isDead check stops a stale slot
        // from drawing.
        if (game.group.getLayer(1).isDead(selectedCell)) {
            return;
        }

        short type = game.group.getLayer(1).getType(selectedCell);
        short sub = (short) game.group.getLayer(1).getSubType(selectedCell);
        byte state = (byte) TableLoader.getStateValue(1, selectedCell, 0);
        byte frame = (byte) game.group.getLayer(1).getAnimationFrame(selectedCell);

        if (type == 9 && (sub == 0 || sub == 20) && state == 13) {

            // Frame 23: the outer band starts 7 below y at x+17, 46 wide, and the inner band
            // starts 3 above y at x+27, 26 wide. Each color sits inside the previous one, for
            // example 17 to 62, then 18 to 61, then 20 to 59, then 22 to 57.
            if (frame == 23) {

                g.setColor(0x2a57a9);
                g.fillRect(game.group.getLayer(1).getX(selectedCell) + 17 - Camera.getX(), game.group.getLayer(1).getY(selectedCell) + 7 - Camera.getY(), 46, Game.height);
                g.setColor(0x429ad2);
                g.fillRect(game.group.getLayer(1).getX(selectedCell) + 18 - Camera.getX(), game.group.getLayer(1).getY(selectedCell) + 7 - Camera.getY(), 44, Game.height);
                g.setColor(0x86e3ff);
                g.fillRect(game.group.getLayer(1).getX(selectedCell) + 20 - Camera.getX(), game.group.getLayer(1).getY(selectedCell) + 7 - Camera.getY(), 40, Game.height);
                g.setColor(0xddf7ff);
                g.fillRect(game.group.getLayer(1).getX(selectedCell) + 22 - Camera.getX(), game.group.getLayer(1).getY(selectedCell) + 7 - Camera.getY(), 36, Game.height);

                g.setColor(0x2a57a9);
                g.fillRect(game.group.getLayer(1).getX(selectedCell) + 27 - Camera.getX(), game.group.getLayer(1).getY(selectedCell) - 3 - Camera.getY(), 26, Game.height);
                g.setColor(0x429ad2);
                g.fillRect(game.group.getLayer(1).getX(selectedCell) + 28 - Camera.getX(), game.group.getLayer(1).getY(selectedCell) - 3 - Camera.getY(), 24, Game.height);
                g.setColor(0x86e3ff);
                g.fillRect(game.group.getLayer(1).getX(selectedCell) + 30 - Camera.getX(), game.group.getLayer(1).getY(selectedCell) - 3 - Camera.getY(), 20, Game.height);
                g.setColor(0xddf7ff);
                g.fillRect(game.group.getLayer(1).getX(selectedCell) + 32 - Camera.getX(), game.group.getLayer(1).getY(selectedCell) - 3 - Camera.getY(), 16, Game.height);

                // Only the outer band's rectangle (x+17, y+7, 46 wide, one screen height) is
                // tested against the hero's body box. The damage is getFrame, which for type 9 in
                // state 13 reads cell 5.
                if (overlapsUnit(game.group.getLayer(1).getX(selectedCell) + 17, game.group.getLayer(1).getY(selectedCell) + 7, 46, Game.height, 3, Hero.heroSlot)) {
                    game.heroes.takeDamage(getFrame((byte) 1, (int) selectedCell), 1, selectedCell, 9);

                    game.group.addEffect(game.heroes.getX(Hero.heroSlot) + GameUtil.moveTowards(-30, 30), game.heroes.getY(Hero.heroSlot) + GameUtil.moveTowards(-50, 0), 12, 0, 0, false, 0, 0, 20, 0);
                }

            } else if (frame == 24) {

                g.setColor(0x239c78);
                // Frame 24: the outer band starts 13 below y at x+15, 50 wide, and the inner band
                // starts 3 below y at x+24, 32 wide. The hit test uses the outer rectangle.
                g.fillRect(game.group.getLayer(1).getX(selectedCell) + 15 - Camera.getX(), game.group.getLayer(1).getY(selectedCell) + 13 - Camera.getY(), 50, Game.height);
                g.setColor(0x52d242);
                g.fillRect(game.group.getLayer(1).getX(selectedCell) + 16 - Camera.getX(), game.group.getLayer(1).getY(selectedCell) + 13 - Camera.getY(), 48, Game.height);
                g.setColor(0xa6ff86);
                g.fillRect(game.group.getLayer(1).getX(selectedCell) + 18 - Camera.getX(), game.group.getLayer(1).getY(selectedCell) + 13 - Camera.getY(), 44, Game.height);
                g.setColor(0xe6ffdd);
                g.fillRect(game.group.getLayer(1).getX(selectedCell) + 20 - Camera.getX(), game.group.getLayer(1).getY(selectedCell) + 13 - Camera.getY(), 40, Game.height);

                g.setColor(0x239c78);
                g.fillRect(game.group.getLayer(1).getX(selectedCell) + 24 - Camera.getX(), game.group.getLayer(1).getY(selectedCell) + 3 - Camera.getY(), 32, Game.height);
                g.setColor(0x52d242);
                g.fillRect(game.group.getLayer(1).getX(selectedCell) + 25 - Camera.getX(), game.group.getLayer(1).getY(selectedCell) + 3 - Camera.getY(), 30, Game.height);
                g.setColor(0xa6ff86);
                g.fillRect(game.group.getLayer(1).getX(selectedCell) + 27 - Camera.getX(), game.group.getLayer(1).getY(selectedCell) + 3 - Camera.getY(), 26, Game.height);
                g.setColor(0xe6ffdd);
                g.fillRect(game.group.getLayer(1).getX(selectedCell) + 29 - Camera.getX(), game.group.getLayer(1).getY(selectedCell) + 3 - Camera.getY(), 22, Game.height);

                if (overlapsUnit(game.group.getLayer(1).getX(selectedCell) + 15, game.group.getLayer(1).getY(selectedCell) + 13, 50, Game.height, 3, Hero.heroSlot)) {
                    game.heroes.takeDamage(getFrame((byte) 1, (int) selectedCell), 1, selectedCell, 9);

                    game.group.addEffect(game.heroes.getX(Hero.heroSlot) + GameUtil.moveTowards(-30, 30), game.heroes.getY(Hero.heroSlot) + GameUtil.moveTowards(-50, 0), 12, 0, 0, false, 0, 0, 20, 0);
                }
            }

        }

    }

    /**
     * Applies damage to a unit on any layer. Units other than type 10 lose hit points from cell 4
     * after a spread around the damage and show floating text. At 0 or below they run their type's
     * script, grant cell 7 as experience and are removed. Type 10 units lose cell 0 exactly, may
     * drop a pickup, and then change state or mode, or are removed, by subtype.
     */
    public void applyDamage(final int damage, final int layer, final int unit) {

        short type = game.group.getLayer(layer).getType(unit);
        short sub = (short) game.group.getLayer(layer).getSubType(unit);

        if (type != 10) {

            short amount = (short) damage;
            short dx;
            // When GameUtil.moveTowards(0, 100) is below the group's defense stat, the damage is
            // doubled and the text shows it negated. Both branches pass a spread of 20 percent of
            // the amount used, computed with integer division, to moveTowards. Example: damage 10
            // gives 20 + moveTowards(-4, 4) when doubled and 10 + moveTowards(-2, 2) otherwise.
            // Damage 3 gives moveTowards(0, 0) in the normal branch.
            if (GameUtil.moveTowards(0, 100) < game.group.getDefenseStat()) {
                dx = (short) (damage * 2 + GameUtil.moveTowards(-(damage * 2 * 20 / 100), damage * 2 * 20 / 100));
                // The text sits 30 pixels above the unit in camera-relative coordinates. Only its
                // sign differs between the branches; the hit points lose dx in both.
                game.group.addFloatingText(game.group.getLayer(layer).getX(unit) - Camera.getX(), game.group.getLayer(layer).getY(unit) - Camera.getY() - 30, -dx);
            } else {
                dx = (short) (damage + GameUtil.moveTowards(-(damage * 20 / 100), damage * 20 / 100));
                game.group.addFloatingText(game.group.getLayer(layer).getX(unit) - Camera.getX(), game.group.getLayer(layer).getY(unit) - Camera.getY() - 30, dx);
            }


            TableLoader.setStateCell(layer, unit, 4, TableLoader.getStateCell(layer, unit, 4) - dx);

            // The isDead check keeps a unit that is already removed from running its script and
            // granting experience a second time when it is hit again.
            if (TableLoader.getStateCell(layer, unit, 4) <= 0 && !game.group.getLayer(layer).isDead(unit)) {
                short pos = (short) FileStore.find(game.group.getLayer(layer).getType(unit));

                // A negative position from FileStore.find means no script for the type. A failed
                // load only prints its stack trace, and runBlock still runs with the block's
                // title.
                if (pos >= 0) {
                    try {
                        game.script.engine.loadFile(FileStore.getScriptFile(pos));
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }

                    game.script.engine.runBlock(FileStore.getTitle(pos));
                    game.heroes.resetAction();
                }

                // Experience comes from cell 7, which accumulateStats scaled by level. The effect
                // kind is 9 plus GameUtil.moveTowards(0, 3), and the shake timer is set to 5.
                game.group.addExperience(TableLoader.getStateCell(layer, unit, 7));
                game.group.addEffect(game.group.getLayer(layer).getX(unit), game.group.getLayer(layer).getY(unit), 12, 0, 0, false, 0, 0, 9 + GameUtil.moveTowards(0, 3), 0);
                game.group.setShakeTimer(5);
                game.group.getLayer(layer).setRemoved(unit, true);
            }

        } else {
            // Type 10 units take the damage without spread or text and use cell 0 as hit points.
            TableLoader.setStateCell(layer, unit, 0, TableLoader.getStateCell(layer, unit, 0) - damage);
            if (TableLoader.getStateCell(layer, unit, 0) <= 0) {

                if (!game.group.getLayer(layer).isDead(unit)) {
                    short pos = (short) FileStore.find(game.group.getLayer(layer).getType(unit));

                    if (pos >= 0) {
                        try {
                            game.script.engine.loadFile(FileStore.getScriptFile(pos));
                        } catch (IOException ex) {
                            ex.printStackTrace();
                        }

                        game.script.engine.runBlock(FileStore.getTitle(pos));
                        game.heroes.resetAction();
                    }

                    // tags 100..999 point to a row of the drop table
                    if (game.group.getLayer(layer).getUid(unit) >= 100 && game.group.getLayer(layer).getUid(unit) < 1000) {
                        // Example: uid 105 reads row 5. Odd columns 1, 3, 5, 7 and 9 are weights
                        // summed in order against r, and the even column before each gives the
                        // value passed to spawn and setStepCount for pickup subtype c. With
                        // weights 30, 20, 0, 0, 0 and r of 40, c 0 reaches 30 and misses, c 1
                        // reaches 50 and spawns subtype 1. If r is not below the total, no pickup
                        // spawns.
                        short bt = (short) (game.group.getLayer(layer).getUid(unit) - 100);
                        byte r = (byte) GameUtil.moveTowards(0, 100);

                        byte a = 0;
                        // The break after the first match means at most one pickup per death. Each
                        // pickup is created as type 10 at the dead unit's position, with a
                        // trailing byte that differs by subtype (4, 3, 5, 30, 3).
                        for (byte c = 0; c < 5; c++) {
                            a += game.group.getDropTable().getValue(bt, c * 2 + 1);
                            if (r < a) {

                                if (c == 0) {
                                    int id = game.pickups.spawn(game.group.getLayer(layer).getX(unit), game.group.getLayer(layer).getY(unit), (short) 10, (byte) 0, (byte) game.group.getDropTable().getValue(bt, c * 2), false, "n", (byte) 0, (byte) 0, (byte) 4, (short) 0);
                                    game.pickups.setStepCount(id, (short) game.group.getDropTable().getValue(bt, c * 2));
                                } else if (c == 1) {
                                    int id = game.pickups.spawn(game.group.getLayer(layer).getX(unit), game.group.getLayer(layer).getY(unit), (short) 10, (byte) 1, (byte) game.group.getDropTable().getValue(bt, c * 2), false, "n", (byte) 0, (byte) 0, (byte) 3, (short) 0);
                                    game.pickups.setStepCount(id, (short) game.group.getDropTable().getValue(bt, c * 2));
                                } else if (c == 2) {
                                    int id = game.pickups.spawn(game.group.getLayer(layer).getX(unit), game.group.getLayer(layer).getY(unit), (short) 10, (byte) 2, (byte) game.group.getDropTable().getValue(bt, c * 2), false, "n", (byte) 0, (byte) 0, (byte) 5, (short) 0);
                                    game.pickups.setStepCount(id, (short) game.group.getDropTable().getValue(bt, c * 2));
                                } else if (c == 3) {
                                    int id = game.pickups.spawn(game.group.getLayer(layer).getX(unit), game.group.getLayer(layer).getY(unit), (short) 10, (byte) 3, (byte) game.group.getDropTable().getValue(bt, c * 2), false, "n", (byte) 0, (byte) 0, (byte) 30, (short) 0);
                                    game.pickups.setStepCount(id, (short) game.group.getDropTable().getValue(bt, c * 2));
                                } else if (c == 4) {
                                    int id = game.pickups.spawn(game.group.getLayer(layer).getX(unit), game.group.getLayer(layer).getY(unit), (short) 10, (byte) 4, (byte) game.group.getDropTable().getValue(bt, c * 2), false, "n", (byte) 0, (byte) 0, (byte) 3, (short) 0);
                                    game.pickups.setStepCount(id, (short) game.group.getDropTable().getValue(bt, c * 2));
                                }
                                break;
                            }
                        }

                    }


                }

                // This effect is added even when the unit was already dead, unlike the script and
                // the drop above.
                game.group.addEffect(game.group.getLayer(layer).getX(unit), game.group.getLayer(layer).getY(unit), 12, 0, 0, false, 0, 0, 9 + GameUtil.moveTowards(0, 3), 0);

                // Subtypes 5 to 16 go to state 1, which processCell and onActionEnd treat as
                // destroyed: their tile cells are cleared, 5 to 13 are removed and 14 to 16
                // explode.
                if (sub == 5 || sub == 6 || sub == 7) {

                    TableLoader.setState(game.group.getLayer(layer), layer, unit, (byte) 1);

                } else if (sub == 8 || sub == 9 || sub == 10) {

                    TableLoader.setState(game.group.getLayer(layer), layer, unit, (byte) 1);

                } else if (sub == 11 || sub == 12 || sub == 13) {

                    TableLoader.setState(game.group.getLayer(layer), layer, unit, (byte) 1);

                } else if (sub == 14 || sub == 15 || sub == 16) {

                    TableLoader.setState(game.group.getLayer(layer), layer, unit, (byte) 1);

                } else if (sub == 21 || sub == 22 || sub == 23 || sub == 26 || sub == 28 || sub == 29 || sub == 25 || sub == 27) {
                    // The tile-pattern subtypes switch to mode 1 and stay in play. Every other
                    // type 10 subtype is removed.
                    game.group.getLayer(layer).setMode(unit, (byte) 1);
                } else {
                    game.group.getLayer(layer).setRemoved(unit, true);
                }
            }
        }
    }
    //*************************HELPING ROUTINES***************************************

    public boolean collidesWith(final int layer0, final int unit0, final int layer1, final int unit1) {
        // Tests the body boxes of two units, each given as layer and slot, with
        // GameUtil.boxesOverlap. A box is the origin plus getBoxX and getBoxY, sized by
        // getBoxWidth and getBoxHeight.
        return GameUtil.boxesOverlap(game.group.getLayer(layer0).getX(unit0) + game.group.getLayer(layer0).getBoxX(unit0), game.group.getLayer(layer0).getY(unit0) + game.group.getLayer(layer0).getBoxY(unit0), game.group.getLayer(layer0).getBoxWidth(unit0), game.group.getLayer(layer0).getBoxHeight(unit0), game.group.getLayer(layer1).getX(unit1) + game.group.getLayer(layer1).getBoxX(unit1), game.group.getLayer(layer1).getY(unit1) + game.group.getLayer(layer1).getBoxY(unit1), game.group.getLayer(layer1).getBoxWidth(unit1), game.group.getLayer(layer1).getBoxHeight(unit1));
    }

    public boolean overlapsTarget(final int layer0, final int unit0, final int layer1, final int unit1) {
        // Same as collidesWith, except the first unit contributes its hit box (getHitX, getHitY,
        // getHitWidth, getHitHeight). This tests an attack frame's reach against the second unit's
        // body.
        return GameUtil.boxesOverlap(game.group.getLayer(layer0).getX(unit0) + game.group.getLayer(layer0).getHitX(unit0), game.group.getLayer(layer0).getY(unit0) + game.group.getLayer(layer0).getHitY(unit0), game.group.getLayer(layer0).getHitWidth(unit0), game.group.getLayer(layer0).getHitHeight(unit0), game.group.getLayer(layer1).getX(unit1) + game.group.getLayer(layer1).getBoxX(unit1), game.group.getLayer(layer1).getY(unit1) + game.group.getLayer(layer1).getBoxY(unit1), game.group.getLayer(layer1).getBoxWidth(unit1), game.group.getLayer(layer1).getBoxHeight(unit1));
    }

    public boolean overlapsUnit(int x, int y, int w, int h, int layer, int unit) {
        // Tests a world-space rectangle against a unit's body box. Callers build beams and blast
        // areas as x, y, width and height in world pixels, not camera-relative.
        return GameUtil.boxesOverlap(x, y, w, h, game.group.getLayer(layer).getX(unit) + game.group.getLayer(layer).getBoxX(unit), game.group.getLayer(layer).getY(unit) + game.group.getLayer(layer).getBoxY(unit), game.group.getLayer(layer).getBoxWidth(unit), game.group.getLayer(layer).getBoxHeight(unit));
    }

    // Adjusts the unit's velocity so it slides around tile corners and stops at blocking tiles.
    public void placeUnit(final int layer, final int unit, boolean turnAround) {
        // Works on velocity only: the position is not changed here, and setVelocity at the end
        // writes back the trimmed dx and dy.
        int dx = game.group.getLayer(layer).getVelocityX(unit);
        int dy = game.group.getLayer(layer).getVelocityY(unit);

        // x to nextX and y to nextY span the body box in world pixels. The probes below read tile
        // value 1 just past its edges, one step of velocity ahead.
        int x = game.group.getLayer(layer).getX(unit) + game.group.getLayer(layer).getBoxX(unit);
        int nextX = x + game.group.getLayer(layer).getBoxWidth(unit);
        int y = game.group.getLayer(layer).getY(unit) + game.group.getLayer(layer).getBoxY(unit);
        int nextY = y + game.group.getLayer(layer).getBoxHeight(unit);

        // step 15 is the sampling gap along an edge. It is below the 16-pixel cell size behind the
        // & 0xf arithmetic, so no cell between the two ends is skipped. enemySize is the 4-pixel
        // sideways nudge used to slide around corners.
        int step = 15;
        int enemySize = 4;

        // With turnAround the box is kept inside the camera view. x & 0xf is the offset inside a
        // 16-pixel cell. Example: camera x 0, x 5 and dx -8 give x + dx = -3, so dx becomes -5 + 1
        // = -4 and the box stops at x 1.
        if (turnAround) {
            if (dx < 0 && x + dx < Camera.getX()) {
                dx = -(x & 0xf) + 1;
            } else if (dx > 0 && nextX + dx > Camera.getX() + Game.width) {
                // + binds tighter than &, so this is (nextX + dx) & 0xf. Example: nextX 60 and dx
                // 5 give 65 & 15 = 1, so dx = 5 - 1 - 1 = 3 and nextX ends at 63, the last pixel
                // before the cell that starts at 64.
                dx = dx - (nextX + dx & 0xf) - 1;
            }

            if (dy < 0 && y + dy < Camera.getY()) {
                dy = -(y & 0xf) + 1;
            } else if (dy > 0 && nextY + dy > Camera.getY() + Game.height) {
                dy = dy - (nextY + dy & 0xf) - 1;
            }
        }

        // Vertical motion is trimmed first, and horizontal motion afterwards with a dx that may
        // already be nudged. Swapping the two blocks would change which way corners resolve.
        if (dy < 0) {

            if (dx == 0) {
                // When moving toward smaller y with no sideways motion and only the left corner
                // would enter a blocking cell, dx becomes +4. If only the right corner would, dx
                // becomes -4. Either way the unit slides past the corner instead of sticking on
                // it.
                if (cellMatches(x, y + dy, 1) && !cellMatches(nextX, y + dy, 1)) {
                    dx = enemySize;
                } else if (!cellMatches(x, y + dy, 1) && cellMatches(nextX, y + dy, 1)) {
                    dx = -enemySize;
                }
            }
            // A blocking cell anywhere along the leading edge stops the unit one pixel inside its
            // current cell row, with the same formula as the camera clamp. Example: y 37 gives dy
            // -4 and y 33, just past the boundary at 32.
            if (hasBlockInRange(y + dy, x, nextX, step, 1)) {
                dy = -(y & 0xf) + 1;
            }
        } else if (dy > 0) {

            if (dx == 0) {
                if (cellMatches(x, nextY + dy, 1) && !cellMatches(nextX, nextY + dy, 1)) {
                    dx = enemySize;
                } else if (!cellMatches(x, nextY + dy, 1) && cellMatches(nextX, nextY + dy, 1)) {
                    dx = -enemySize;
                }
            }

            if (hasBlockInRange(nextY + dy, x, nextX, step, 1)) {
                // Same trim as the camera clamp: nextY ends on the last pixel before the blocking
                // cell.
                dy = dy - (nextY + dy & 0xf) - 1;
            }
        }

        // Horizontal moves mirror the vertical ones with x and y swapped. The corner nudge here
        // needs dy to be 0 after the vertical block.
        if (dx < 0) {
            if (dy == 0) {
                if (cellMatches(x + dx, y, 1) && !cellMatches(x + dx, nextY, 1)) {
                    dy = enemySize;
                } else if (!cellMatches(x + dx, y, 1) && cellMatches(x + dx, nextY, 1)) {
                    dy = -enemySize;
                }
            }

            if (hasBlockInColumn(x + dx, y, nextY, step, 1)) {
                dx = -(x & 0xf) + 1;
            }
        } else if (dx > 0) {

            if (dy == 0) {
                if (cellMatches(nextX + dx, y, 1) && !cellMatches(nextX + dx, nextY, 1)) {
                    dy = enemySize;
                } else if (!cellMatches(nextX + dx, y, 1) && cellMatches(nextX + dx, nextY, 1)) {
                    dy = -enemySize;
                }
            }

            if (hasBlockInColumn(nextX + dx, y, nextY, step, 1)) {
                dx = dx - (nextX + dx & 0xf) - 1;
            }
        }

        // dx and dy are narrowed to byte, so values outside -128 to 127 would wrap.
        game.group.getLayer(layer).setVelocity(unit, (byte) dx, (byte) dy);
    }

    /**
     * Samples row y at x1, x1 + inc and so on while below x2, then x2 itself, and returns at the
     * first cell equal to block. Example: x1 10, x2 40 and inc 15 sample 10, 25 and then 40. When
     * x1 is not below x2, only x2 is checked.
     */
    public boolean hasBlockInRange(int y, int x1, int x2, int inc, int block) {
        for (int x = x1; x < x2; x += inc) {
            if (cellMatches(x, y, block)) {
                return true;
            }
        }
        if (cellMatches(x2, y, block)) {
            return true;
        }

        return false;
    }

    /**
     * Column version of hasBlockInRange: samples x at j1, j1 + inc and so on while below j2, then
     * j2 itself.
     */
    public boolean hasBlockInColumn(int x, int j1, int j2, int inc, int block) {
        for (int y1 = j1; y1 < j2; y1 += inc) {
            if (cellMatches(x, y1, block)) {
                return true;
            }
        }
        if (cellMatches(x, j2, block)) {
            return true;
        }

        return false;
    }

    public boolean cellMatches(int x1, int y1, int block) {
        // Compares Camera.getTileAt at world pixel (x1, y1) with block. A negative y is replaced
        // by 16 before the lookup, so probes above the top read pixel row 16 instead.
        if (y1 < 0) {
            y1 = 16;
        }

        if (Camera.getTileAt(x1, y1) == block) {
            return true;
        }
        return false;
    }

    /**
     * Picks the axis with the larger distance to the selected target. It returns 0 or 1 when the
     * target has the smaller or larger y, and 2 or 3 when it has the smaller or larger x. A tie
     * goes to the vertical axis.
     */
    public byte directionToward(final byte layer, final int unit) {
        int i = 0, j = 0, E = 0, F = 0;
        short txH, txW;

        short ui = (short) game.group.getLayer(layer).getX(unit);
        short uj = (short) game.group.getLayer(layer).getY(unit);

        txH = (short) game.group.getLayer(selectedPlayer).getX(selectedUnit);
        txW = (short) game.group.getLayer(selectedPlayer).getY(selectedUnit);

        // Example: unit (100, 50) and target (40, 70) give |60| > |20|, and 100 > 40, so 2.
        if (GameUtil.abs(ui - txH) > GameUtil.abs(uj - txW)) {
            if (ui > txH) {
                return 2;
            } else {
                return 3;
            }
        } else {

            if (uj > txW) {
                return 0;
            } else {
                return 1;
            }
        }
    }

    /**
     * Cell 2 is the reach used by canAttackTarget's probe boxes, and it is also passed to every
     * spawned attack effect.
     */
    public int getSpeed(final byte layer, final int unit) {
        return (TableLoader.getStateCell(layer, unit, 2));
    }

    /**
     * Cell 1 is the upper argument of the GameUtil.moveTowards call that chooseBehavior adds to
     * its base attack state.
     */
    public int getAttackKinds(final byte layer, final int unit) {
        return (TableLoader.getStateCell(layer, unit, 1));
    }

    /**
     * Returns the damage value callers pass to takeDamage, applyDamage and addEffect.
     */
    public short getFrame(final byte layer, final int unit) {

        short type = game.group.getLayer(layer).getType(unit);
        short state = (short) TableLoader.getStateValue(layer, unit, 0);

        // Type 8 reads cell 6 in every state except 3, which reads cell 5. Type 9 reads cell 5
        // only in state 13. Those are exactly the beam states painted by drawUnit and
        // drawSelection, so beams use cell 5 and the other attacks of these types use cell 6.
        // Every other type reads cell 5.
        if (type == 8) {

            if (state != 3 && state != 3) {
                return (short) ((TableLoader.getStateCell(layer, unit, 6)));
            }

            return (short) ((TableLoader.getStateCell(layer, unit, 5)));

        }
        if (type == 9) {

            if (state == 13) {
                return (short) ((TableLoader.getStateCell(layer, unit, 5)));
            }

            return (short) ((TableLoader.getStateCell(layer, unit, 6)));
        }

        return (short) ((TableLoader.getStateCell(layer, unit, 5)));
    }

    //*********************************GETTER METHODS*************************************

    public boolean isBusy() {
        // Reports the busy flag set by the type 9 helper logic. Nothing in this class reads it.
        return busy;
    }

    /**
     * Resets the shared battle state and scales the stats of every live unit in slots 0 to 49 of
     * this layer and of game.enemies. accumulateStats adds to the stored cells, so calling this
     * twice on the same units adds the level bonus twice.
     */
    public void initUnits() {
        busy = false;
        selectedCell = -1;
        moveCount = 0;
        selectedPlayer = 3; // hero layer
        selectedUnit = (short) Hero.heroSlot;

        // Layer 1 is scanned through this behavior's own slots, so its units are scaled as layer
        // 1.
        for (int i = 0; i < 50; i++) {

            if (isDead(i)) {
                continue;
            }

            // A unit with a negative x or y is removed instead of scaled.
            if (getX(i) < 0 || getY(i) < 0) {
                setRemoved(i, true);
                continue;
            }

            accumulateStats(1, i);

        }

        // game.enemies is scaled as layer 2, the same number onActionEnd's blast loop uses for it.
        for (int i = 0; i < 50; i++) {

            if (game.enemies.isDead(i)) {
                continue;
            }

            if (game.enemies.getX(i) < 0 || game.enemies.getY(i) < 0) {
                game.enemies.setRemoved(i, true);
                continue;
            }

            accumulateStats(2, i);
        }

    }

    // Scales the unit's base stats by its level.
    public void accumulateStats(final int layer, final int unit) {

        // type and sub are read from the given layer, so this works for any layer passed in, not
        // only this one.
        short type = game.group.getLayer(layer).getType(unit);
        byte sub = game.group.getLayer(layer).getSubType(unit);

        // Type 1 units are left unscaled.
        if (type == 1) {
            return;
        }

        if (type != 10) {
            // Example: cell 4 of 50, level 2 and cell 8 of 10 give 70. Cells 5 and 6 both grow by
            // level times cell 9. Cell 7, the experience applyDamage grants, grows by level times
            // cell 10.
            TableLoader.setStateCell(layer, unit, 4, TableLoader.getStateCell(layer, unit, 4) + game.group.getLayer(layer).getLevel(unit) * TableLoader.getStateCell(layer, unit, 8));
            TableLoader.setStateCell(layer, unit, 5, TableLoader.getStateCell(layer, unit, 5) + game.group.getLayer(layer).getLevel(unit) * TableLoader.getStateCell(layer, unit, 9));
            TableLoader.setStateCell(layer, unit, 6, TableLoader.getStateCell(layer, unit, 6) + game.group.getLayer(layer).getLevel(unit) * TableLoader.getStateCell(layer, unit, 9));
            TableLoader.setStateCell(layer, unit, 7, TableLoader.getStateCell(layer, unit, 7) + game.group.getLayer(layer).getLevel(unit) * TableLoader.getStateCell(layer, unit, 10));
        } else if (sub == 18 || sub == 19 || sub == 20) {
            // Among type 10 units only subtypes 18 to 20 scale, and only their cell 0, which
            // applyDamage uses as their hit points.
            TableLoader.setStateCell(layer, unit, 0, TableLoader.getStateCell(layer, unit, 0) + game.group.getLayer(layer).getLevel(unit) * TableLoader.getStateCell(layer, unit, 1));
        }
    }

    // Cell 3 holds the remaining idle ticks; 9999 keeps the unit idle indefinitely.
    public boolean tickDelay(final int layer, final int unit) {

        // While hero skill 3 is active and no countdown runs, this forces state 0 and starts a
        // countdown: 160 ticks for most types, and 80 plus GameUtil.moveTowards(0, 80) for types
        // 7, 8 and 9. The call itself counts as a delayed tick.
        if (game.heroes.isSkillActive((byte) 3) && TableLoader.getStateCell(layer, unit, 3) == 0) {
            TableLoader.setState(game.group.getLayer(layer), layer, unit, (byte) 0);

            if (game.group.getLayer(layer).getType(unit) != 7 && game.group.getLayer(layer).getType(unit) != 8 && game.group.getLayer(layer).getType(unit) != 9) {
                TableLoader.setStateCell(layer, unit, 3, 160);
            } else {
                TableLoader.setStateCell(layer, unit, 3, 80 + GameUtil.moveTowards(0, 80));
            }
            return true;

        }
        // A running countdown keeps state 0 and drops by one per call. Example: cell 3 of 2 gives
        // two more true results and then false.
        if (TableLoader.getStateCell(layer, unit, 3) != 0) {
            // 9999 returns true without decrementing or touching the state, so only code outside
            // this method can end that hold.
            if (TableLoader.getStateCell(layer, unit, 3) == 9999) {
                return true;
            }

            TableLoader.setState(game.group.getLayer(layer), layer, unit, (byte) 0);
            TableLoader.setStateCell(layer, unit, 3, TableLoader.getStateCell(layer, unit, 3) - 1);
            return true;
        }

        return false;
    }

    public boolean isReady(final int layer, final int unit) {
        // Cell 11 at 0 means not yet active. The first call with the unit on screen, tested by
        // GameUtil.inScreen on its camera-relative origin, sets it to 1 but still returns false,
        // so the unit starts acting on the next tick. Any value of 1 or more, including the 2 that
        // applyTerrain checks, means ready, while negative values stay not ready.
        if (TableLoader.getStateCell(layer, unit, 11) == 0) {
            if (GameUtil.inScreen(game.group.getLayer(layer).getX(unit) - Camera.getX(), game.group.getLayer(layer).getY(unit) - Camera.getY())) {
                TableLoader.setStateCell(layer, unit, 11, 1);
            }
        } else if (TableLoader.getStateCell(layer, unit, 11) >= 1) {
            return true;
        }

        return false;
    }

    /**
     * Overwrites the shared acting-tick counter, narrowed to short.
     */
    public void setMoveCount(int count) {
        moveCount = (short) (count);
    }

    /**
     * Returns the counter processCell raises once per acting tick.
     */
    public int getMoveCount() {
        return (moveCount);
    }

    // While cell 11 is 2 the unit is carried by the tile under it.
    public boolean applyTerrain(final int layer, final int unit) {
        // Returns true whenever cell 11 is 2, even when the tile matches none of the listed
        // values, so callers skip their own AI for that tick either way.
        boolean applied = false;

        if (TableLoader.getStateCell(layer, unit, 11) == 2) {
            applied = true;

            // Tile values 6, 7, 8 and 9 set state 1 with directions 0, 1, 2 and 3. Each test reads
            // the tile at the unit's origin, not at its body box.
            if (Camera.getTileAt(game.group.getLayer(layer).getX(unit), game.group.getLayer(layer).getY(unit)) == 6) {
                TableLoader.setStateDirection(game.group.getLayer(layer), layer, unit, (byte) 1, (byte) 0);
            } else if (Camera.getTileAt(game.group.getLayer(layer).getX(unit), game.group.getLayer(layer).getY(unit)) == 7) {
                TableLoader.setStateDirection(game.group.getLayer(layer), layer, unit, (byte) 1, (byte) 1);
            } else if (Camera.getTileAt(game.group.getLayer(layer).getX(unit), game.group.getLayer(layer).getY(unit)) == 8) {
                TableLoader.setStateDirection(game.group.getLayer(layer), layer, unit, (byte) 1, (byte) 2);
            } else if (Camera.getTileAt(game.group.getLayer(layer).getX(unit), game.group.getLayer(layer).getY(unit)) == 9) {
                TableLoader.setStateDirection(game.group.getLayer(layer), layer, unit, (byte) 1, (byte) 3);
            } else if (Camera.getTileAt(game.group.getLayer(layer).getX(unit), game.group.getLayer(layer).getY(unit)) == 10) {
                // Tile 10 drops the state to 0 and cell 11 to 1, which ends this mode from the
                // next call on while keeping the unit ready.
                TableLoader.setState(game.group.getLayer(layer), layer, unit, (byte) 0);
                TableLoader.setStateCell(layer, unit, 11, 1);
            }
        }
        return applied;
    }

    /**
     * Redirects the target of every AI unit. stepTowardsEnemy, canAttackTarget, directionToward
     * and the onActionEnd blasts all read this pair, narrowed to short.
     */
    public void setSelection(final int layer, final int unit) {
        selectedPlayer = (short) layer;
        selectedUnit = (short) unit;
    }

    /**
     * A unit in play: it becomes the target when the current one is gone.
     */
    public void setSlotBusy(final int layer, final byte unit, boolean busy) {
        // Acts only when busy is true and the current target is dead, and then makes the given
        // unit the target. The parameter shadows the field, so this.busy is not changed. A false
        // flag or a living target leaves the selection as it is.
        if (busy && game.group.getLayer(selectedPlayer).isDead(selectedUnit)) {
            setSelection(layer, unit);
        }
    }
}
