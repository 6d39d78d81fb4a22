/*
 * Drives the player-controlled unit at sprite slot heroSlot, from key input through movement and
 * shooting to damage on other units. keyPressed and keyReleased only set flags (moving, attacking,
 * specialMode, aimDir) and cast skills, and processCell reads those flags once per tick to move
 * the sprite, switch its animation state, spawn effects on set frames and count down skill timers.
 * render draws a beam for beam frames, clipped by traceBeam, and stores its world rectangle in
 * beamX/Y/W/H. checkHits then damages one unit using that rectangle, the rage and bomb flags, and
 * the effect ids kept in projectiles. reset must run before processCell or checkHits because it
 * allocates projectiles.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

import app.core.AbstractBehavior;
import app.core.Camera;
import app.core.Hud;
import engine.data.map.FileStore;

/**
 * 主角行为（含角色控制，战斗）
 */
public class Hero extends AbstractBehavior {
    /**
     * Shared game object; this class reaches group, allies, effects and messages through it and
     * keeps no other references.
     */
    private Game game;
    /**
     * Sprite slot of the hero, passed to every getX/getY/moveSprite call and, with table 3, to
     * every TableLoader call here.
     */
    public static byte heroSlot = 0;
    /**
     * Candidate values for moveSpeed; reset picks speedFast, and processCell slows speedFast by 2
     * in special mode (9 to 7) and any other speed by 1 (6 to 5).
     */
    public static byte speedSlow = 4;
    public static byte speedNormal = 6;
    public static byte speedFast = 9;
    /**
     * Length of the projectiles ring; checkHits scans every entry, and addProjectile wraps its
     * cursor at this count.
     */
    public static byte maxProjectiles = 30;
    /**
     * Pixels moved along one axis per processCell tick while moving is set.
     */
    byte moveSpeed;
    /**
     * Offset added to every stored state code (0, 3, 6, 9, 12); mapState takes it back off so
     * branches compare base codes only.
     */
    byte actionBase;
    /**
     * One-shot attack request from the confirm key; processCell turns it into state 9 and clears
     * it the same tick.
     */
    boolean attacking;
    /**
     * Toggled by key 49; while set, processCell holds state 6, slows movement and fires
     * level-costing shots on set frames.
     */
    boolean specialMode;
    boolean moving;
    /**
     * Maximum beam length in pixels, handed to traceBeam and to every shot effect; reset sets it
     * to 70.
     */
    int beamRange;
    /**
     * Ring of effect ids from addEffect; -1 marks a free entry, and checkHits frees an entry once
     * its effect has hit.
     */
    short[] projectiles;
    /**
     * Next write index into projectiles; it is not cleared by reset, so a new game continues from
     * where the old one stopped.
     */
    short projectileCursor;
    /**
     * beamX/beamY/beamW/beamH hold the world rectangle of the beam drawn in the last render call,
     * all 0 when none was drawn; checkHits ignores the beam if any of the four is 0.
     */
    short beamX;
    short beamY;
    short beamW;
    short beamH;
    /**
     * Consecutive render frames that drew a beam; a tip spark appears when it is a multiple of 3,
     * so the first beam frame always sparks.
     */
    int beamTicks;
    /**
     * Skill 1 state: castSkill sets 480 ticks active and a 1440-tick cooldown, both counted down
     * by processCell.
     */
    boolean freeFireActive;
    short freeFireCooldown;
    short freeFireTimer;
    /**
     * Skill 2 state; rageBonus keeps the group hp read at cast time so processCell can take back
     * the same amount at expiry.
     */
    boolean rageActive;
    short rageCooldown;
    short rageTimer;
    short rageBonus;
    /**
     * Skill 3 state: 80 ticks active, 480-tick cooldown, with bursts of effects while active.
     */
    boolean auraActive;
    short auraCooldown;
    short auraTimer;
    /**
     * Skill 4 state: 20 ticks active and a 20-tick cooldown; while active checkHits damages any
     * unit overlapping the screen.
     */
    boolean bombActive;
    short bombCooldown;
    short bombTimer;
    /**
     * Last direction key pressed: 0 up, 1 down, 2 left, 3 right, matching the signs processCell
     * gives to moveSprite.
     */
    short aimDir;

    /**
     * projectiles stays null until reset runs, so reset has to precede the first processCell or
     * checkHits call.
     */
    public Hero(Game game) {
        super(true);
        this.game = game;
        setLayer(1, (byte) 3);
    }

    public void onShow() {
    }

    public void onHide() {
    }

    /**
     * The three lifecycle hooks do nothing; all per-game setup lives in reset().
     */
    public void onReset() {
    }

    /**
     * Per-tick update, run in this order: cancel input while allies are busy, move, choose the
     * animation state, spawn shots for the current frame, count down skills, update the animation,
     * then check for a map event under the hero.
     */
    public void processCell(int slot) {

        // Read once at the start of the tick, so every branch below sees the state the hero began
        // the tick in, even after setState changes it.
        byte createState = mapState((byte) TableLoader.getStateValue(3, heroSlot, 0));
        short anim = (short) getAnimationFrame(heroSlot);
        // Column 1 of the same table entry; the movement branch treats 0 to 3 as up, down, left
        // and right, the same coding as aimDir.
        byte animId = (byte) TableLoader.getStateValue(3, heroSlot, 1);

        // Clearing the flags here, before they are read, means the hero neither moves nor starts
        // an attack on a tick when allies report busy.
        if (this.game.allies.isBusy()) {
            this.moving = false;
            this.attacking = false;
            this.specialMode = false;
        }

        if (this.moving) {
            byte speed = moveSpeed;
            if (this.specialMode) {
                if (moveSpeed == speedFast) {
                    speed = (byte) (speed - 2);
                } else {
                    speed--;
                }
            }
            // During the attack state, keyPressed updates aimDir but not the stored facing, so
            // movement follows aimDir; in other states the stored facing is used.
            if (createState == 9) {
                if (this.aimDir == 0) {
                    moveSprite(heroSlot, (byte) 0, (byte) -speed);
                } else if (this.aimDir == 1) {
                    moveSprite(heroSlot, (byte) 0, speed);
                } else if (this.aimDir == 2) {
                    moveSprite(heroSlot, (byte) -speed, (byte) 0);
                } else if (this.aimDir == 3) {
                    moveSprite(heroSlot, speed, (byte) 0);
                }
            } else if (animId == 0) {
                moveSprite(heroSlot, (byte) 0, (byte) -speed);
            } else if (animId == 1) {
                moveSprite(heroSlot, (byte) 0, speed);
            } else if (animId == 2) {
                moveSprite(heroSlot, (byte) -speed, (byte) 0);
            } else if (animId == 3) {
                moveSprite(heroSlot, speed, (byte) 0);
            }
        }
        // An attack request wins over special mode for this tick; clearing it right away makes one
        // press start one state 9 transition.
        if (this.attacking) {

            TableLoader.setState(this, 3, heroSlot, (byte) (9 + actionBase));
            this.attacking = false;
        } else if (this.specialMode) {
            // Special mode keeps the hero in state 6 but does not cut short an attack already in
            // state 9.
            if (createState != 9) {
                TableLoader.setState(this, 3, heroSlot, (byte) (6 + actionBase));
            }
        } else if (createState == 6) {
            if (!this.specialMode) {
                TableLoader.setState(this, 3, heroSlot, (byte) (0 + actionBase));
            }
        }
        // In the attack state, each listed animation frame spawns shots on the tick that frame is
        // current, and every returned id goes to addProjectile, which skips -1. The fourth
        // argument is 1 for single shots and 2 for the three-shot frames, while the special-mode
        // shots below pass 0; checkHits branches on getSubType values 0, 1 and 2.
        if (createState == 9) {
            if (anim == 57) {
                addProjectile(this.game.group.addEffect(getX(heroSlot) + 6, getY(heroSlot) - 55, 0, 1, this.beamRange, isMirrored(heroSlot), 0, 0, 45, 0));
            } else if (anim == 45) {
                addProjectile(this.game.group.addEffect(getX(heroSlot) - 6, getY(heroSlot) + 10, 0, 1, this.beamRange, isMirrored(heroSlot), 0, 0, 46, 0));
            } else if (anim == 69) {
                // Side-facing shots start 25 pixels ahead of the hero, so the offset sign follows
                // the mirror flag.
                if (isMirrored(heroSlot)) {
                    addProjectile(this.game.group.addEffect(getX(heroSlot) - 25, getY(heroSlot), 0, 1, this.beamRange, isMirrored(heroSlot), 0, 0, 47, 0));
                } else {
                    addProjectile(this.game.group.addEffect(getX(heroSlot) + 25, getY(heroSlot), 0, 1, this.beamRange, isMirrored(heroSlot), 0, 0, 47, 0));
                }
            } else if (anim == 65) {
                // A three-shot frame sends one effect along the hero's mirror flag and two with
                // fixed false and true flags.
                addProjectile(this.game.group.addEffect(getX(heroSlot) + 6, getY(heroSlot) - 55, 0, 2, this.beamRange, isMirrored(heroSlot), 0, 0, 48, 0));
                addProjectile(this.game.group.addEffect(getX(heroSlot) + 6, getY(heroSlot) - 55, 0, 2, this.beamRange, false, 0, 0, 51, 0));
                addProjectile(this.game.group.addEffect(getX(heroSlot) + 6, getY(heroSlot) - 55, 0, 2, this.beamRange, true, 0, 0, 51, 0));
            } else if (anim == 53) {
                addProjectile(this.game.group.addEffect(getX(heroSlot) - 6, getY(heroSlot) + 10, 0, 2, this.beamRange, isMirrored(heroSlot), 0, 0, 49, 0));
                addProjectile(this.game.group.addEffect(getX(heroSlot) - 6, getY(heroSlot) + 10, 0, 2, this.beamRange, false, 0, 0, 52, 0));
                addProjectile(this.game.group.addEffect(getX(heroSlot) - 6, getY(heroSlot) + 10, 0, 2, this.beamRange, true, 0, 0, 52, 0));
            } else if (anim == 77) {
                if (isMirrored(heroSlot)) {
                    addProjectile(this.game.group.addEffect(getX(heroSlot) - 25, getY(heroSlot), 0, 2, this.beamRange, isMirrored(heroSlot), 0, 0, 50, 0));
                    addProjectile(this.game.group.addEffect(getX(heroSlot) - 25, getY(heroSlot), 0, 2, this.beamRange, isMirrored(heroSlot), 0, 0, 53, 0));
                    addProjectile(this.game.group.addEffect(getX(heroSlot) - 25, getY(heroSlot), 0, 2, this.beamRange, isMirrored(heroSlot), 0, 0, 54, 0));
                } else {
                    addProjectile(this.game.group.addEffect(getX(heroSlot) + 25, getY(heroSlot), 0, 2, this.beamRange, isMirrored(heroSlot), 0, 0, 50, 0));
                    addProjectile(this.game.group.addEffect(getX(heroSlot) + 25, getY(heroSlot), 0, 2, this.beamRange, isMirrored(heroSlot), 0, 0, 53, 0));
                    addProjectile(this.game.group.addEffect(getX(heroSlot) + 25, getY(heroSlot), 0, 2, this.beamRange, isMirrored(heroSlot), 0, 0, 54, 0));
                }
            }
        }
        // Special-mode shots cost one group level each unless skill 1 is active. With level 1, one
        // shot drops it to 0, and the next tick in this branch turns special mode off and shows
        // toast 101.
        if (this.specialMode && createState == 6) {
            if (this.game.group.getLevel() > 0) {
                if (anim == 34 || anim == 36 || anim == 38) {
                    addProjectile(this.game.group.addEffect(getX(heroSlot) + 6, getY(heroSlot) - 55, 0, 0, this.beamRange, isMirrored(heroSlot), 0, 0, 62, 0));
                    if (!isSkillActive((byte) 1)) {
                        this.game.group.setLevel(this.game.group.getLevel() - 1);
                    }
                } else if (anim == 28 || anim == 30 || anim == 32) {
                    addProjectile(this.game.group.addEffect(getX(heroSlot) - 6, getY(heroSlot), 0, 0, this.beamRange, isMirrored(heroSlot), 0, 0, 63, 0));
                    if (!isSkillActive((byte) 1)) {
                        this.game.group.setLevel(this.game.group.getLevel() - 1);
                    }
                } else if (anim == 40 || anim == 42 || anim == 44) {
                    if (isMirrored(heroSlot)) {
                        addProjectile(this.game.group.addEffect(getX(heroSlot) - 25, getY(heroSlot), 0, 0, this.beamRange, isMirrored(heroSlot), 0, 0, 64, 0));
                        if (!isSkillActive((byte) 1)) {
                            this.game.group.setLevel(this.game.group.getLevel() - 1);
                        }
                    } else {
                        addProjectile(this.game.group.addEffect(getX(heroSlot) + 25, getY(heroSlot), 0, 0, this.beamRange, isMirrored(heroSlot), 0, 0, 64, 0));
                        if (!isSkillActive((byte) 1)) {
                            this.game.group.setLevel(this.game.group.getLevel() - 1);
                        }
                    }
                }
            } else {
                this.specialMode = false;
                this.game.group.showToast(101);
            }
        }
        // Skill timers count down once per tick; skill 1 set to 480 ends after 480 ticks, and
        // cooldowns stop at 0 so casts can check for 0.
        if (this.freeFireActive) {
            this.freeFireTimer--;
            if (this.freeFireTimer == 0) {
                this.freeFireActive = false;
            }
        }
        if (this.freeFireCooldown > 0) {
            this.freeFireCooldown--;
        }
        // Rage expiry takes back the half bonus from both gold value and hp. With rageBonus 120,
        // both drop by 60. Gold value is then raised to 1 if it fell to 0 or below, so expiry
        // alone never leaves it at 0.
        if (this.rageActive) {
            this.rageTimer--;
            if (this.rageTimer == 0) {
                this.rageActive = false;
                this.game.group.setGoldValue(this.game.group.getGoldValue() - this.rageBonus * 50 / 100);
                this.game.group.setHp(this.game.group.getHp() - this.rageBonus * 50 / 100);
                if (this.game.group.getGoldValue() <= 0) {
                    this.game.group.setGoldValue(1);
                }
            }
        }
        if (this.rageCooldown > 0) {
            this.rageCooldown--;
        }
        // The check runs before the decrement, so a timer of 80 emits a burst at 80 and again at
        // 40, then reaches 0 and ends the aura: two bursts per cast.
        if (this.auraActive) {
            if (this.auraTimer % 40 == 0) {
                this.game.group.addEffect(getX(heroSlot), getY(heroSlot), 12, 100, this.auraTimer, false,
                        0, 0, 3, 0);
                this.game.group.addEffect(getX(heroSlot), getY(heroSlot), 12, 100, this.auraTimer, false,
                        1, 0, 1, 0);
                this.game.group.addEffect(getX(heroSlot), getY(heroSlot), 12, 100, this.auraTimer, false,
                        2, 0, 1, 0);
                this.game.group.addEffect(getX(heroSlot), getY(heroSlot), 12, 100, this.auraTimer, false,
                        3, 0, 3, 0);
            }
            this.auraTimer--;
            if (this.auraTimer == 0) {
                this.auraActive = false;
            }
        }
        if (this.auraCooldown > 0) {
            this.auraCooldown--;
        }
        if (this.bombActive) {
            this.bombTimer--;
            if (this.bombTimer == 0) {
                this.bombActive = false;
            }
        }
        if (this.bombCooldown > 0) {
            this.bombCooldown--;
        }
        // Group state 0 is also the only state in which traceBeam clips beams against cells.
        if (this.game.group.getState() == 0) {
            this.game.allies.setSlotBusy(3, heroSlot, true);
        }

        // Runs after this tick's setState calls, so a state chosen above takes effect in the same
        // tick.
        updateAnimation(slot);

        // Map event at the tile the hero stands on
        byte msg = (byte) FileStore.lookup(this.game.group.getCurrentStage(), 0, getX(heroSlot) / 16, getY(heroSlot) / 16);

        // The lookup uses 16-pixel tiles (pixel / 16) of the current stage, and the result is cast
        // to byte, so negative means no event. An event shows its image and text and stops the
        // hero through resetAction; if loading the image throws IOException, the trace is printed
        // and the text is still set.
        if (msg >= 0) {
            try {
                this.game.messages.view.setImage(FileStore.getImage(msg));
            } catch (IOException e) {
                e.printStackTrace();
            }
            this.game.messages.view.setText(FileStore.getText(msg));
            resetAction();
            return;
        }
    }

    /**
     * When the attack state ends, the hero returns to idle and then turns to aimDir, so a
     * direction pressed during the attack takes effect now. Special mode changes only the facing;
     * otherwise the state becomes walking (3) in that direction. The hit state 12 simply returns
     * to idle.
     */
    public void onActionEnd(int slot) {
        byte createState = mapState((byte) TableLoader.getStateValue(3, heroSlot, 0));

        if (createState == 9) {

            TableLoader.setState(this, 3, heroSlot, (byte) (0 + actionBase));

            if (this.aimDir == 0) {
                if (this.specialMode) {
                    TableLoader.setFacingDir(this, (byte) 3, heroSlot, (byte) 0);
                } else {
                    TableLoader.setStateDirection(this, 3, heroSlot, (byte) (3 + actionBase), (byte) 0);
                }
            } else if (this.aimDir == 1) {
                if (this.specialMode) {
                    TableLoader.setFacingDir(this, (byte) 3, heroSlot, (byte) 1);
                } else {
                    TableLoader.setStateDirection(this, 3, heroSlot, (byte) (3 + actionBase), (byte) 1);
                }
            } else if (this.aimDir == 2) {
                if (this.specialMode) {
                    TableLoader.setFacingDir(this, (byte) 3, heroSlot, (byte) 2);
                } else {
                    TableLoader.setStateDirection(this, 3, heroSlot, (byte) (3 + actionBase), (byte) 2);
                }
            } else if (this.aimDir == 3) {
                if (this.specialMode) {
                    TableLoader.setFacingDir(this, (byte) 3, heroSlot, (byte) 3);
                } else {
                    TableLoader.setStateDirection(this, 3, heroSlot, (byte) (3 + actionBase), (byte) 3);
                }
            }
        } else if (createState == 12) {
            TableLoader.setState(this, 3, heroSlot, (byte) (0 + actionBase));
        }
    }

    /**
     * Rebuilds the beam rectangle every frame from the current frame, draws it in screen space
     * (world minus camera), and leaves beamX/Y/W/H for checkHits.
     */
    public void render(Graphics g) {
        byte createState = mapState((byte) TableLoader.getStateValue(3, heroSlot, 0));
        short anim = (short) getAnimationFrame(heroSlot);
        byte animId = (byte) TableLoader.getStateValue(3, heroSlot, 1);

        short rx = 0;
        short ry = 0;
        // Clearing these first means checkHits sees no beam unless one of the beam frames below
        // ran during this render.
        beamX = 0;
        beamY = 0;
        beamW = 0;
        beamH = 0;

        if (createState == 9) {
            short maxLen = (short) this.beamRange;

            // Up beams start above the hero, and the rectangle's top is the tip. With startY 200
            // and a traced length of 70, ry is 130 and the rectangle spans y 130 to 200.
            if (anim == 61) {
                rx = (short) (getX(heroSlot) + 4);
                short startY = (short) (getY(heroSlot) - 70);
                maxLen = traceBeam(rx, startY, 0, -15, this.beamRange);
                ry = (short) (startY - maxLen);
                g.setColor(224, 252, 0);
                g.fillRect((rx - Camera.getX()),
                        (ry - Camera.getY()), (4), (maxLen));
                beamX = rx;
                beamY = ry;
                beamW = (4);
                beamH = (maxLen);
            } else if (anim == 63) {
                rx = (short) (getX(heroSlot) + 4);
                short startY = (short) (getY(heroSlot) - 74);
                maxLen = traceBeam(rx, startY, 0, -15, this.beamRange);
                ry = (short) (startY - maxLen);
                g.setColor(224, 252, 0);
                g.fillRect((rx - Camera.getX()),
                        (ry - Camera.getY()), (4), (maxLen));
                beamX = rx;
                beamY = ry;
                beamW = (4);
                beamH = (maxLen);
            } else if (anim == 62) {
                rx = (short) (getX(heroSlot) + 5);
                short startY = (short) (getY(heroSlot) - 70);
                maxLen = traceBeam(rx, startY, 0, -15, this.beamRange);
                ry = (short) (startY - maxLen);
                g.setColor(0, 237, 252);
                g.fillRect((rx - Camera.getX()),
                        (ry - Camera.getY()), (2), (maxLen));
                beamX = rx;
                beamY = ry;
                beamW = (2);
                beamH = (maxLen);
            } else if (anim == 64) {
                rx = (short) (getX(heroSlot) + 5);
                short startY = (short) (getY(heroSlot) - 71);
                maxLen = traceBeam(rx, startY, 0, -15, this.beamRange);
                ry = (short) (startY - maxLen);
                g.setColor(0, 237, 252);
                g.fillRect((rx - Camera.getX()),
                        (ry - Camera.getY()), (2), (maxLen));
                beamX = rx;
                beamY = ry;
                // Down beams start at ry and extend downward by the traced length, so no
                // adjustment is needed.
                beamW = (2);
                beamH = (maxLen);
            } else if (anim == 49) {
                rx = (short) (getX(heroSlot) - 7);
                ry = (short) (getY(heroSlot) + 10);
                maxLen = traceBeam(rx, ry, 0, 15, this.beamRange);

                g.setColor(224, 252, 0);
                g.fillRect((rx - Camera.getX()),
                        (ry - Camera.getY()), (4), (maxLen));
                beamX = rx;
                beamY = ry;
                beamW = (4);
                beamH = (maxLen);
            } else if (anim == 51) {
                rx = (short) (getX(heroSlot) - 7);
                ry = (short) (getY(heroSlot) + 13);
                maxLen = traceBeam(rx, ry, 0, 15, this.beamRange);

                g.setColor(224, 252, 0);
                g.fillRect((rx - Camera.getX()),
                        (ry - Camera.getY()), (4), (maxLen));
                beamX = rx;
                beamY = ry;
                beamW = (4);
                beamH = (maxLen);
            } else if (anim == 50) {
                g.setColor(0, 237, 252);
                rx = (short) (getX(heroSlot) - 6);
                ry = (short) (getY(heroSlot) + 9);
                maxLen = traceBeam(rx, ry, 0, 15, this.beamRange);

                g.fillRect((rx - Camera.getX()),
                        (ry - Camera.getY()), (2), (maxLen));
                beamX = rx;
                beamY = ry;
                beamW = (2);
                beamH = (maxLen);
            } else if (anim == 52) {
                g.setColor(0, 237, 252);
                rx = (short) (getX(heroSlot) - 6);
                ry = (short) (getY(heroSlot) + 12);
                maxLen = traceBeam(rx, ry, 0, 15, this.beamRange);

                g.fillRect((rx - Camera.getX()),
                        (ry - Camera.getY()), (2), (maxLen));
                beamX = rx;
                beamY = ry;
                beamW = (2);
                beamH = (maxLen);
            } else if (anim == 73) {
                g.setColor(224, 252, 0);
                // Mirrored side beams go left, so the rectangle starts traced-length pixels left
                // of startX; unmirrored ones start at rx and grow right.
                if (isMirrored(heroSlot)) {
                    short startX = (short) (getX(heroSlot) - 34);
                    ry = (short) (getY(heroSlot) - 19);
                    maxLen = traceBeam(startX, ry, -15, 0, this.beamRange);
                    rx = (short) (startX - maxLen);
                    g.fillRect((rx - Camera.getX()),
                            (ry - Camera.getY()), (maxLen), (4));
                    beamX = rx;
                    beamY = ry;
                    beamW = (maxLen);
                    beamH = (4);
                } else {
                    rx = (short) (getX(heroSlot) + 34);
                    ry = (short) (getY(heroSlot) - 19);
                    maxLen = traceBeam(rx, ry, 15, 0, this.beamRange);

                    g.fillRect((rx - Camera.getX()),
                            (ry - Camera.getY()), (maxLen), (4));
                    beamX = rx;
                    beamY = ry;
                    beamW = (maxLen);
                    beamH = (4);
                }
            } else if (anim == 75) {
                g.setColor(224, 252, 0);
                if (isMirrored(heroSlot)) {
                    short startX = (short) (getX(heroSlot) - 43);
                    ry = (short) (getY(heroSlot) - 19);
                    maxLen = traceBeam(startX, ry, -15, 0, this.beamRange);
                    rx = (short) (startX - maxLen);
                    g.fillRect((rx - Camera.getX()),
                            (ry - Camera.getY()), (maxLen), (4));
                    beamX = rx;
                    beamY = ry;
                    beamW = (maxLen);
                    beamH = (4);
                } else {
                    rx = (short) (getX(heroSlot) + 43);
                    ry = (short) (getY(heroSlot) - 19);
                    maxLen = traceBeam(rx, ry, 15, 0, this.beamRange);

                    g.fillRect((rx - Camera.getX()),
                            (ry - Camera.getY()), (maxLen), (4));
                    beamX = rx;
                    beamY = ry;
                    beamW = (maxLen);
                    beamH = (4);
                }
            } else if (anim == 74) {
                g.setColor(0, 237, 252);
                if (isMirrored(heroSlot)) {
                    short startX = (short) (getX(heroSlot) - 38);
                    ry = (short) (getY(heroSlot) - 18);
                    maxLen = traceBeam(startX, ry, -15, 0, this.beamRange);
                    rx = (short) (startX - maxLen);
                    g.fillRect((rx - Camera.getX()),
                            (ry - Camera.getY()), (maxLen), (2));
                    beamX = rx;
                    beamY = ry;
                    beamW = (maxLen);
                    beamH = (2);
                } else {
                    rx = (short) (getX(heroSlot) + 38);
                    ry = (short) (getY(heroSlot) - 18);
                    maxLen = traceBeam(rx, ry, 15, 0, this.beamRange);

                    g.fillRect((rx - Camera.getX()),
                            (ry - Camera.getY()), (maxLen), (2));
                    beamX = rx;
                    beamY = ry;
                    beamW = (maxLen);
                    beamH = (2);
                }
            } else if (anim == 76) {
                g.setColor(0, 237, 252);
                if (isMirrored(heroSlot)) {
                    short startX = (short) (getX(heroSlot) - 42);
                    ry = (short) (getY(heroSlot) - 18);
                    maxLen = traceBeam(startX, ry, -15, 0, this.beamRange);
                    rx = (short) (startX - maxLen);
                    g.fillRect((rx - Camera.getX()),
                            (ry - Camera.getY()), (maxLen), (2));
                    beamX = rx;
                    beamY = ry;
                    beamW = (maxLen);
                    beamH = (2);
                } else {
                    rx = (short) (getX(heroSlot) + 42);
                    ry = (short) (getY(heroSlot) - 18);
                    maxLen = traceBeam(rx, ry, 15, 0, this.beamRange);

                    g.fillRect((rx - Camera.getX()),
                            (ry - Camera.getY()), (maxLen), (2));
                    beamX = rx;
                    beamY = ry;
                    beamW = (maxLen);
                    beamH = (2);
                }
            }
            // Spark at the beam tip every third frame
            if (this.beamTicks % 3 == 0) {
                // rx and ry stay 0 unless a beam frame ran above, so this serves as the "beam
                // drawn this frame" test.
                if (rx != 0 && ry != 0) {
                    // The spark goes at the far end of the beam for each facing: ry for up,
                    // ry+maxLen for down, rx for left, rx+maxLen for right.
                    if (animId == 0) {
                        this.game.group.addEffect(((rx + 1))
                                , ry, 12, 0, 0, false, 0,
                                0, 12, 1000);

                    } else if (animId == 1) {
                        this.game.group.addEffect(((rx + 1))
                                , ((ry + maxLen)), 12, 0, 0, false, 0,
                                0, 12, 1000);

                    } else if (animId == 2) {
                        this.game.group.addEffect(rx, ry, 12, 0, 0, false, 0,
                                0, 12, 1000);
                    } else if (animId == 3) {
                        this.game.group.addEffect(((rx + maxLen)), ry, 12, 0, 0, false, 0,
                                0, 12, 1000);
                    }
                }
            }
            // Resetting to 0 when no beam is drawn makes the next beam spark on its first frame,
            // since 0 % 3 == 0.
            if (rx != 0 && ry != 0) {
                this.beamTicks++;
            } else {
                this.beamTicks = 0;
            }
        }
        // A marker is drawn 70 pixels above the hero whenever the group reports a focused object.
        if (this.game.group.getFocusedObject() != -1) {
            this.game.group.drawArrowMarker(
                    g,
                    5,
                    (getX(heroSlot) - Camera.getX()),
                    (getY(heroSlot) - Camera.getY() - 70));
        }
    }

    /**
     * Input is ignored while allies are busy or while the hero is in the hit state 12. Keys only
     * set flags or cast skills; processCell acts on the flags next tick.
     */
    public void keyPressed(int key) {
        byte createState = mapState((byte) TableLoader.getStateValue(3, heroSlot, 0));

        if (this.game.allies.isBusy()) {
            return;
        }

        if (createState == 12) {

            return;
        }

        if (GameUtil.isConfirm(key)) {

            // A new attack can start only outside state 9. It is free while skill 1 is active,
            // otherwise it costs carry from maxHp: maxHp 30 and carry 10 allow it and leave 20.
            // maxHp below carry shows toast 106.
            if (createState != 9 && isSkillActive((byte) 1)) {
                this.attacking = true;
            } else if (createState != 9
                    && this.game.group.getMaxHp() >= this.game.group.getCarry()) {
                this.attacking = true;
                this.game.group.setMaxHp(this.game.group.getMaxHp()
                        - this.game.group.getCarry());
            } else if (createState != 9) {
                this.game.group.showToast(106);
            }
        } else if (GameUtil.isLeft(key)) {

            // Facing changes only outside the attack state, but aimDir and moving are always set,
            // so the move direction updates mid-attack and onActionEnd applies the facing later.
            if (createState != 9) {
                if (this.specialMode) {
                    TableLoader.setFacingDir(this, (byte) 3, heroSlot, (byte) 2);
                } else {
                    TableLoader.setStateDirection(this, 3, heroSlot, (byte) (3 + actionBase), (byte) 2);
                }
            }
            this.aimDir = 2;
            this.moving = true;
        } else if (GameUtil.isRight(key)) {

            if (createState != 9) {
                if (this.specialMode) {
                    TableLoader.setFacingDir(this, (byte) 3, heroSlot, (byte) 3);
                } else {
                    TableLoader.setStateDirection(this, 3, heroSlot, (byte) (3 + actionBase), (byte) 3);
                }
            }
            this.aimDir = 3;
            this.moving = true;
        } else if (GameUtil.isUp(key)) {

            if (createState != 9) {
                if (this.specialMode) {
                    TableLoader.setFacingDir(this, (byte) 3, heroSlot, (byte) 0);
                } else {
                    TableLoader.setStateDirection(this, 3, heroSlot, (byte) (3 + actionBase), (byte) 0);
                }
            }
            this.aimDir = 0;
            this.moving = true;
        } else if (GameUtil.isDown(key)) {

            if (createState != 9) {
                if (this.specialMode) {
                    TableLoader.setFacingDir(this, (byte) 3, heroSlot, (byte) 1);
                } else {
                    TableLoader.setStateDirection(this, 3, heroSlot, (byte) (3 + actionBase), (byte) 1);
                }
            }
            this.aimDir = 1;
            this.moving = true;
        } else if (key == 51) {
            // Key code 51 casts skill 0, which has four checks in order. Gold value must be below
            // hp, or toast 17 shows. getSlotIndexF must not be -1, or toast 107 shows. Durability
            // must be positive and maxHp must cover fame, or toast 18 shows. On success, fame is
            // taken from maxHp.
            if (this.game.group.getGoldValue() < this.game.group.getHp()) {
                if (this.game.group.getSlotIndexF() != -1) {
                    if (this.game.group.getDurability() > 0) {
                        if (this.game.group.getMaxHp() >= this.game.group
                                .getFame()) {
                            this.castSkill((byte) 0);
                            this.game.group.setMaxHp(this.game.group.getMaxHp()
                                    - this.game.group.getFame());
                        } else {
                            this.game.group.showToast(18);
                        }
                    } else {
                        this.game.group.showToast(18);
                    }
                } else {
                    this.game.group.showToast(107);
                }
            } else {
                this.game.group.showToast(17);
            }
        } else if (key == 55) {
            // Skill 1 costs nothing but needs to be inactive, off cooldown and unlocked
            // (getUnlock(2, 0) == 1). A locked skill shows toast 107, and any other failure shows
            // toast 18.
            if (!this.freeFireActive && this.freeFireCooldown == 0
                    && this.game.group.getUnlock(2, 0) == 1) {
                this.castSkill((byte) 1);
            } else if (this.game.group.getUnlock(2, 0) == 0) {
                this.game.group.showToast(107);
            } else {
                this.game.group.showToast(18);
            }
        } else if (key == 57) {
            // Skills 2, 3 and 4 follow the same pattern with maxHp costs of 50, 100 and 10. The
            // cost is taken only after castSkill succeeds; a locked skill shows toast 107 or 108,
            // and cooldown, an active skill or low maxHp shows toast 18.
            if (!this.rageActive && this.rageCooldown == 0 && this.game.group.getMaxHp() >= 50
                    && this.game.group.getUnlock(0, 0) == 1) {
                this.castSkill((byte) 2);
                this.game.group.setMaxHp(this.game.group.getMaxHp() - 50);
            } else if (this.game.group.getUnlock(0, 0) == 0) {
                this.game.group.showToast(107);
            } else {
                this.game.group.showToast(18);
            }
        } else if (key == 42) {
            if (!this.auraActive && this.auraCooldown == 0
                    && this.game.group.getMaxHp() >= 100
                    && this.game.group.getUnlock(1, 0) == 1) {
                this.castSkill((byte) 3);
                this.game.group.setMaxHp(this.game.group.getMaxHp() - 100);
            } else if (this.game.group.getUnlock(1, 0) == 0) {
                this.game.group.showToast(108);
            } else {
                this.game.group.showToast(18);
            }
        } else if (key == 35) {
            if (!this.bombActive && this.bombCooldown == 0
                    && this.game.group.getMaxHp() >= 10
                    && this.game.group.getUnlock(3, 0) == 1) {
                this.castSkill((byte) 4);
                this.game.group.setMaxHp(this.game.group.getMaxHp() - 10);
            } else if (this.game.group.getUnlock(3, 0) == 0) {
                this.game.group.showToast(108);
            } else {
                this.game.group.showToast(18);
            }
        } else if (key == 49) {
            // Only the flag flips here; processCell moves the hero into state 6, or back to idle,
            // on its next tick.
            this.specialMode = !this.specialMode;
        }
    }

    /**
     * Any key release stops movement and drops a pending attack request. Only idle and walking
     * states go back to idle, so the special, attack and hit states keep running.
     */
    public void keyReleased(int key) {
        byte createState = mapState((byte) TableLoader.getStateValue(3, heroSlot, 0));

        if (this.game.allies.isBusy()) {
            return;
        }
        if (createState == 0 || createState == 3) {

            TableLoader.setState(this, 3, heroSlot, (byte) (0 + actionBase));
        }

        this.attacking = false;
        this.moving = false;
    }

    /**
     * Zeroes every skill timer, cooldown and flag at once. The rage bonus added at cast time is
     * not taken back here, unlike the expiry path in processCell.
     */
    public void clearSkills() {

        this.freeFireActive = false;
        this.freeFireCooldown = 0;
        this.freeFireTimer = 0;

        this.rageActive = false;
        this.rageCooldown = 0;
        this.rageTimer = 0;
        this.rageBonus = 0;

        this.auraActive = false;
        this.auraCooldown = 0;
        this.auraTimer = 0;

        this.bombActive = false;
        this.bombCooldown = 0;
        this.bombTimer = 0;
    }

    /**
     * Starts a new game and spawns the hero at (150, 150). It allocates projectiles with every
     * entry -1 and restores speed, range, flags and the beam rectangle. Skill state and
     * projectileCursor are left as they were; clearSkills handles the skills.
     */
    public void reset() {
        Hud.load((short) 0, "hero", 0);
        this.game.newGame();
        spawn(0, 150, 150, (short) 0, (byte) 0, (byte) 0, false,
                "", (byte) 0, (byte) 0, (byte) 0, (short) 999);
        this.game.newGame();
        TableLoader.refreshStates(this, 3);

        this.projectiles = new short[maxProjectiles];

        for (byte z = 0; z < maxProjectiles; z++) {
            this.projectiles[z] = -1;

        }
        this.actionBase = 0;
        this.moveSpeed = speedFast;
        this.attacking = false;
        this.specialMode = false;
        this.moving = false;

        this.beamRange = 70;
        this.beamTicks = 0;

        this.beamX = 0;
        this.beamY = 0;
        this.beamW = 0;
        this.beamH = 0;
    }

    /**
     * After this, addProjectile and checkHits need reset to allocate projectiles again.
     */
    public void dispose() {
        this.projectiles = null;
    }

    /**
     * Strips actionBase from a stored state value and returns the base code, or -1 for anything
     * else. With actionBase 1, a stored 10 gives 9 and a stored 2 gives -1.
     */
    byte mapState(byte animId) {
        if (animId == 0 + actionBase) {
            return 0;
        } else if (animId == 3 + actionBase) {
            return 3;
        } else if (animId == 6 + actionBase) {
            return 6;
        } else if (animId == 6 + actionBase) {
            return 6;
        } else if (animId == 9 + actionBase) {
            return 9;
        } else if (animId == 12 + actionBase) {
            return 12;
        }
        return -1;
    }

    /**
     * Forces idle and clears the input-driven flags; map events and the death path use it to stop
     * the hero.
     */
    public void resetAction() {
        TableLoader.setState(this, 3, heroSlot, (byte) (0 + actionBase));

        this.attacking = false;
        this.moving = false;
        this.specialMode = false;
    }

    /**
     * Damage is applied only while the group timer is 0. The amount is damage plus
     * GameUtil.moveTowards called with minus and plus 20% of damage (for damage 50 the bounds are
     * -10 and 10). It is taken from gold value and shown 50 pixels above the hero. The hit state
     * is not set during an attack, so attacks are not interrupted.
     */
    public void takeDamage(int damage, int sourceType, int sourceId, int targetId) {
        byte createState = mapState((byte) TableLoader.getStateValue(3, heroSlot, 0));
        short delta = (short) (damage + GameUtil.moveTowards(
                -(damage * 20 / 100), damage * 20 / 100));
        if (this.game.group.getTimer() == 0) {
            this.game.group.setGoldValue(this.game.group.getGoldValue() - delta);
            this.game.group.addFloatingText(
                    getX(heroSlot) - Camera.getX(), getY(heroSlot) - Camera.getY() - 50, delta);
            if (createState != 9) {
                TableLoader.setState(this, 3, heroSlot,
                        (byte) (12 + actionBase));
            }

            // Death is handled only once: not when group state is already 100 and not while a
            // message is active. It ends with exitCombat(4) and group state 11.
            if (this.game.group.getGoldValue() <= 0
                    && this.game.group.getState() != 100
                    && !this.game.messages.isActive()) {

                // When targetId is 100, the allies unit whose index is found for id 1000 is
                // un-removed, re-initialised and selected before combat exits.
                if (targetId == 100) {
                    this.game.allies.setRemoved(this.game.allies.indexOf((short) 1000),
                            false);
                    TableLoader.initUnit(this.game.allies, 1,
                            this.game.allies.indexOf((short) 1000));
                    this.game.allies.setSelection(1,
                            this.game.allies.indexOf((short) 1000));
                }

                resetAction();

                this.game.group.exitCombat(4);
                this.game.group.setState(11);
            }
        }
    }

    /**
     * Steps a beam from (px, py) by (dx, dy) and returns its length up to the
     * first blocked tile, or maxLen if nothing blocks it.
     */
    public short traceBeam(int px, int py, int dx, int dy, int maxLen) {
        short curX = (short) px;
        short curY = (short) py;

        short dist = 0;
        // Outside group state 0, no clipping happens and the full length comes back. Callers step
        // by 15 pixels. With maxLen 70 the loop runs dist 0 to 4, so the last cell checked is 75
        // pixels out.
        if (this.game.group.getState() != 0) {

            return (short) maxLen;
        }
        // Cells are treated as 16 pixels wide: & 0xf gives the offset of a point inside its cell,
        // and the returned length ends relative to the blocked cell's edge.
        if (dx != 0) {

            while (GameUtil.abs(dist * dx) < maxLen) {
                if (dx < 0) {

                    if (this.game.allies.cellMatches(curX, curY, 1)
                            || this.game.allies.cellMatches(curX + dx, curY,
                                    1)) {

                        // Leftward example: px 100, dx -15. Point 85 is blocked at dist 0, so the
                        // result is 0 + (100 & 15) + 1 = 5, and the caller's rectangle starts at x
                        // 95.
                        return (short) (dist * GameUtil.abs(dx) + (curX & 0xf) + 1);
                    } else {
                        curX += dx;
                    }
                } else {

                    if (this.game.allies.cellMatches(curX, curY, 1)
                            || this.game.allies.cellMatches(curX + dx, curY,
                                    1)) {

                        // Rightward example: px 100, dx 15. At dist 1 the next point is 130, which
                        // is blocked, so the result is 15 + 15 - (130 & 15) - 1 = 27, and the beam
                        // covers x 100 to 127, ending just before the cell that starts at 128.
                        return (short) (dist * dx + dx - ((curX + dx) & 0xf) - 1);
                    } else {
                        curX += dx;
                    }
                }
                dist++;
            }

            return (short) maxLen;
        } else if (dy != 0) {

            while (GameUtil.abs(dist * dy) < maxLen) {
                if (dy < 0) {
                    if (this.game.allies.cellMatches(curX, curY, 1)
                            || this.game.allies.cellMatches(curX, curY + dy,
                                    1)) {

                        return (short) (dist * GameUtil.abs(dy) + (curY & 0xf) + 1);
                    } else {
                        curY += dy;
                    }
                } else {

                    if (this.game.allies.cellMatches(curX, curY, 1)
                            || this.game.allies.cellMatches(curX, curY + dy,
                                    1)) {
                        return (short) (dist * dy + dy - ((curY + dy) & 0xf) - 1);
                    } else {
                        curY += dy;
                    }
                }
                dist++;
            }

            return (short) maxLen;
        }

        // A call with both steps 0 has no direction and returns length 0.
        return 0;
    }

    /**
     * Writes an effect id into the ring and advances the cursor, wrapping at maxProjectiles. After
     * 30 ids the oldest entry is overwritten, and the effect it named is not removed. A -1
     * argument leaves the ring untouched.
     */
    public void addProjectile(short score) {
        if (score != -1) {
            this.projectiles[this.projectileCursor] = score;
            this.projectileCursor++;
            if (this.projectileCursor >= maxProjectiles) {
                this.projectileCursor = 0;
            }
        }
    }

    /**
     * Checks one unit (group, slot) against four damage sources independently, so one call can
     * damage the same unit several times. The beam rectangle comes from the latest render call.
     */
    public void checkHits(byte group, byte slot) {
        if (this.beamX != 0 && this.beamY != 0 && this.beamW != 0
                && this.beamH != 0) {
            if (this.game.allies
                    .overlapsUnit(
                               this.beamX, this.beamY, this.beamW, this.beamH,
                               group, slot)) {

                this.game.allies.applyDamage(this.game.group.getAttackStat(),
                        group, slot);
            }
        }

        // While rage is active, the hero's own body deals attack-stat damage to any unit it
        // collides with.
        if (this.rageActive) {
            if (this.game.allies.collidesWith(3, heroSlot, group,
                    slot)) {

                this.game.allies.applyDamage(this.game.group.getAttackStat(),
                        group, slot);
            }
        }

        // While the bomb is active, any unit overlapping the visible screen rectangle is damaged
        // on every call.
        if (this.bombActive) {
            if (this.game.allies
                    .overlapsUnit(
                               Camera.getX(), Camera.getY(),
                               Game.width, Game.height,
                               group, slot)) {

                this.game.allies.applyDamage(this.game.group.getAttackStat(),
                        group, slot);
            }
        }

        // A stored projectile counts only while its effect is alive and in phase 0. Subtype 0
        // deals a fixed 15, and subtypes 1 and 2 deal the group attack stat. A hit spark is
        // spawned, raised 20 pixels for animations 64 and 47. The effect is then removed and its
        // entry freed, so each projectile hits once.
        for (byte z = 0; z < maxProjectiles; z++) {
            if (this.projectiles[z] != -1
                    && !this.game.effects.isDead(this.projectiles[z])
                    && this.game.effects.getPhase(this.projectiles[z]) == 0
                    && this.game.allies.overlapsTarget(4,
                                          this.projectiles[z], group, slot)) {

                if (this.game.effects.getSubType(this.projectiles[z]) == 0) {
                    if (this.game.effects.getAnimation(this.projectiles[z]) == 64) {

                        this.game.group.addEffect(this.game.effects
                                .getX(this.projectiles[z]),
                                this.game.effects
                                        .getY(this.projectiles[z]) - 20, 12,
                                0, 0, false, 0,
                                0, 13, 0);
                    } else {

                        this.game.group.addEffect(this.game.effects
                                .getX(this.projectiles[z]),
                                this.game.effects.getY(this.projectiles[z]),
                                12, 0, 0, false, 0,
                                0, 13, 0);
                    }

                    this.game.allies.applyDamage(15, group, slot);
                } else if (this.game.effects.getSubType(this.projectiles[z]) == 1) {
                    if (this.game.effects.getAnimation(this.projectiles[z]) == 47) {

                        this.game.group.addEffect(this.game.effects
                                .getX(this.projectiles[z]),
                                this.game.effects
                                        .getY(this.projectiles[z]) - 20, 12,
                                0, 0, false, 0,
                                0, 20, 0);
                    } else {

                        this.game.group.addEffect(this.game.effects
                                .getX(this.projectiles[z]),
                                this.game.effects.getY(this.projectiles[z]),
                                12, 0, 0, false, 0,
                                0, 20, 0);
                    }

                    this.game.allies.applyDamage(
                            this.game
                                    .group.getAttackStat(), group, slot);
                } else if (this.game.effects.getSubType(this.projectiles[z]) == 2) {

                    this.game.group.addEffect(this.game.effects.getX(this.projectiles[z]),
                            this.game.effects.getY(this.projectiles[z]), 12, 0,
                            0, false, 0, 0, 21, 0);

                    this.game.allies.applyDamage(
                            this.game
                                    .group.getAttackStat(), group, slot);
                }

                this.game.effects.setRemoved(this.projectiles[z],
                        true);
                this.projectiles[z] = -1;
            }
        }
    }

    /**
     * Changing the base changes how already stored values read. With base 0 changed to 3, a stored
     * 9 maps to 6.
     */
    public void setActionBase(byte actionBase) {
        this.actionBase = actionBase;
    }

    public byte getActionBase() {
        return this.actionBase;
    }

    public void setRange(short range) {
        this.beamRange = range;
    }

    /**
     * Sets the move speed, which processCell uses as pixels per tick.
     */
    public void setMoveSpeed(byte p) {
        this.moveSpeed = p;
    }

    /**
     * Applies a skill's effects without any cost or cooldown checks; keyPressed does those before
     * calling.
     */
    public void castSkill(byte skill) {

        // Skill 0 acts at once and has no timer. It adds hp * tickets / 100 to gold value: hp 200
        // and tickets 25 add 50.
        if (skill == 0) {

            this.game.group.addEffect(getX(heroSlot), getY(heroSlot), 12,
                    100, 20, false, 0, 0, 0,
                    0);

            this.game.group.setGoldValue(this.game.group.getGoldValue()
                    + this.game.group.getHp()
                    * this.game.group.getTickets() / 100);
        } else if (skill == 1) {

            this.freeFireActive = true;
            this.freeFireCooldown = 1440;
            this.freeFireTimer = 480;

            // The buff effect's step count is set to the same 480 ticks as freeFireTimer.
            int buff = this.game.effects.spawn(
                    getX(heroSlot), getY(heroSlot),
                    (short) 12, (byte) 100, (byte) this.freeFireTimer,
                    false, "", (byte) 0, (byte) 0,
                    (byte) 19, (short) 0);
            this.game.effects.setStepCount(buff, this.freeFireTimer);
        } else if (skill == 2) {

            this.rageActive = true;
            this.rageCooldown = 960;
            this.rageTimer = 480;

            this.game.group.addEffect(getX(heroSlot), getY(heroSlot), 12,
                    100, this.rageTimer, false, 0, 0,
                    18, 0);
            // Rage keeps the current hp and adds half of it to both gold value and hp. With hp
            // 120, both rise by 60, and expiry in processCell takes 60 back from each.
            this.rageBonus = (short) this.game.group.getHp();
            this.game.group.setGoldValue(this.game.group.getGoldValue() + this.rageBonus
                    * 50 / 100);
            this.game.group.setHp(this.game.group.getHp() + this.rageBonus * 50 / 100);

        } else if (skill == 3) {

            // No effect is spawned at cast; processCell emits the aura bursts while the timer
            // runs.
            this.auraActive = true;
            this.auraCooldown = 480;
            this.auraTimer = 80;
        } else if (skill == 4) {

            // Six effects are placed at camera x plus moveTowards(0, Game.width) and below the
            // screen bottom by moveTowards(0, spread). Each uses 15 plus moveTowards(0, 3) where
            // the other calls pass an animation value.
            this.bombActive = true;
            this.bombCooldown = 20;
            this.bombTimer = 20;

            this.game.group.addEffect(
                    Camera.getX()
                            + GameUtil.moveTowards(0, Game.width),
                    Camera.getY() + Game.height
                            + GameUtil.moveTowards(0, GameUtil.spread),
                    12, 100, this.bombTimer, false, 0, 0, 15
                            + GameUtil.moveTowards(0, 3), 0);
            this.game.group.addEffect(
                    Camera.getX()
                            + GameUtil.moveTowards(0, Game.width),
                    Camera.getY() + Game.height
                            + GameUtil.moveTowards(0, GameUtil.spread),
                    12, 100, this.bombTimer, false, 0, 0, 15
                            + GameUtil.moveTowards(0, 3), 0);
            this.game.group.addEffect(
                    Camera.getX()
                            + GameUtil.moveTowards(0, Game.width),
                    Camera.getY() + Game.height
                            + GameUtil.moveTowards(0, GameUtil.spread),
                    12, 100, this.bombTimer, false, 0, 0, 15
                            + GameUtil.moveTowards(0, 3), 0);
            this.game.group.addEffect(
                    Camera.getX()
                            + GameUtil.moveTowards(0, Game.width),
                    Camera.getY() + Game.height
                            + GameUtil.moveTowards(0, GameUtil.spread),
                    12, 100, this.bombTimer, false, 0, 0, 15
                            + GameUtil.moveTowards(0, 3), 0);
            this.game.group.addEffect(
                    Camera.getX()
                            + GameUtil.moveTowards(0, Game.width),
                    Camera.getY() + Game.height
                            + GameUtil.moveTowards(0, GameUtil.spread),
                    12, 100, this.bombTimer, false, 0, 0, 15
                            + GameUtil.moveTowards(0, 3), 0);
            this.game.group.addEffect(
                    Camera.getX()
                            + GameUtil.moveTowards(0, Game.width),
                    Camera.getY() + Game.height
                            + GameUtil.moveTowards(0, GameUtil.spread),
                    12, 100, this.bombTimer, false, 0, 0, 15
                            + GameUtil.moveTowards(0, 3), 0);

        }
    }

    /**
     * Only skills 1 to 4 have durations; skill 0 and any other id report false.
     */
    public boolean isSkillActive(byte skillId) {
        if (skillId == 1) {
            return this.freeFireActive;
        } else if (skillId == 2) {
            return this.rageActive;
        } else if (skillId == 3) {
            return this.auraActive;
        } else if (skillId == 4) {
            return this.bombActive;
        }
        return false;
    }

    /**
     * Ids outside 1 to 4 report a cooldown of 0.
     */
    public short getSkillCooldown(byte skillId) {
        if (skillId == 1) {
            return this.freeFireCooldown;
        } else if (skillId == 2) {
            return this.rageCooldown;
        } else if (skillId == 3) {
            return this.auraCooldown;
        } else if (skillId == 4) {
            return this.bombCooldown;
        }
        return 0;
    }

    public void setMoving(boolean moving) {
        this.moving = moving;
    }

}
