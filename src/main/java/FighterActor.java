/*
 * Runs the fighter the player controls. Each game tick, update either walks a leaving fighter off
 * screen or reads keys in handleInput; tickFrame applies received hits, counts down the timers and
 * moves the body for the current state. draw paints the body and overlays, advances the animation,
 * and when a sequence ends with returnToIdle set, starts nextAction or idle. setAction is the one
 * way into a new state: it picks the animation through Actor's tables, clears hit-stop, shake and
 * hitLanded, and sets that state's flags. Combos chain through comboStep, comboTimer and
 * chainOpen, which tickFrame opens and refreshes and handleInput reads; the energy attacks (states
 * 17 and 18) pay through payAttackCost.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

/**
 * Player fighter: reads keys into actions, runs per-tick physics and timers, and draws the prompt
 * and level-up overlays. offsetY grows downward, so 0 is the ground and negative values are in the
 * air.
 */
public final class FighterActor extends Actor {

    /**
     * Energy cost of the state-17 attack, indexed by classId; the state-18 move always costs 50
     * (see payAttackCost).
     */
    private static final int[] ATTACK_COST = {100, 100, 30, 50};
    /**
     * Per-kind tables below have five rows, so classId is expected in 0..4.
     */
    static byte[] actorSpeeds = {15, 20, 10, 20, 30};
    /**
     * One row of four ascending frame numbers per kind, in the same five-row layout as
     * actorSpeeds.
     */
    static byte[][] moveFrames = {{0, 3, 12, 21}, {0, 4, 10, 25}, {0, 5, 14, 24}, {0, 6, 16, 27}, {0, 7, 19, 29}};

    /**
     * Copy of combo taken on each landed hit; when the combo display times out it turns into exp
     * at 10 per hit, so a 7-hit combo adds 70.
     */
    public int comboShown;
    /**
     * Five entries indexed by classId; spawn copies the fighter's entry into powerCost.
     */
    private static byte[] powerCosts;
    /**
     * Compared with maxCombo on each landed hit and zeroed when the combo display expires.
     */
    int hits;
    /**
     * Landed hits in the running combo; the second hit starts the combo display.
     */
    int combo;
    /**
     * While true, tickFrame counts comboTime down on each frame with no landed hit.
     */
    boolean comboActive;
    /**
     * Cleared when recoverTimer runs out.
     */
    private boolean recovering;
    /**
     * When it counts down to 0, tickFrame reopens a 10-tick comboTimer.
     */
    private int recoverTimer;
    /**
     * Set only when the opening attack (state 6) lands; states 7, 8, 14 and 15 extend the chain
     * only while it holds.
     */
    private boolean chainOpen;
    /**
     * Chooses what a fresh press of the 16 key does from idle: 0 opens with state 6, and 1, 2 and
     * 3 follow with states 7, 8 and 9.
     */
    private int comboStep;
    /**
     * Ticks left to press for the next link; when it reaches 0, tickFrame resets comboStep and
     * chainOpen.
     */
    int comboTimer;
    /**
     * Set when an attack connects and cleared by setAction, so it tells whether the current state
     * has hit anything yet.
     */
    private boolean hitLanded;
    private int waitFrames;
    /**
     * While true, update calls exitScreen instead of handleInput.
     */
    boolean leaving;
    boolean knockedOut;
    /**
     * Set by the attack states in setAction and cleared only by idle.
     */
    boolean inputLocked;
    /**
     * Remaining combo display time: set to 61 by the second hit, plus 5 per hit, capped at 61,
     * minus 1 per frame (every other frame with statBonuses[11]).
     */
    int comboTime;
    private int maxCombo;
    /**
     * Lifetime experience; resetStats zeroes it and addExperience compares it with level*200.
     */
    private int experience;
    /**
     * Animation row after mapping through actionAnims and the per-kind actionMap.
     */
    private int animIndex;

    /**
     * Alternates 0 and 1 so that with statBonuses[11] set, comboTime falls on every second frame.
     */
    static int slowTick;
    /**
     * The post-increment test ">= 5" fires on every sixth frame, then restarts from 0.
     */
    static int regenTick;
    /**
     * Same six-frame cycle as regenTick, for hp.
     */
    static int healTick;
    /**
     * Set by addExperience; draw clears it when the level-up label has finished rising.
     */
    static boolean levelUpFlash;
    /**
     * Twenty bonus slots. Shown uses: 0 and 8 armor, 3 maxHp, 5 walk speed, 6 and 14 attack, 7
     * maxMp, 10 mp regen, 11 slower combo countdown, 12 hp regen, 14 also hp drain, 16 extra stun,
     * and 19 equal to -1 empties mp on an energy attack.
     */
    static int[] statBonuses;
    /**
     * Maps DemoController.keyAction to a row of the key-tip image; filled by the constructor.
     */
    private byte[] keyPromptRows;
    /**
     * Pixels the level-up label has risen; grows 4 per draw.
     */
    private int textRise;
    private static short[][] levelThresholds;
    /**
     * Ticks left in which holding a direction dashes instead of walking; set to 5 by a tap in
     * idle.
     */
    private int dashWindow;
    /**
     * Counts to an eleven-frame cycle ("++ >= 10") for the statBonuses[14] hp drain.
     */
    static int decayTick;

    // Action control: the action queued after the current one, whether a finished animation may
    // return to idle, and actionFlag, which lets state 18 turn into its descent.
    int nextAction;
    /**
     * When true, draw starts nextAction or idle once the current animation ends; states that end
     * by code in tickFrame set it false.
     */
    boolean returnToIdle;
    boolean actionFlag;
    /**
     * Set for kinds 2 and 3 in states 9 and 17; draw clears it when any animation ends outside
     * demo mode.
     */
    boolean specialActive;
    /**
     * draw skips shadow, body and glow while false; the defeat blinking and state 2 clear it.
     */
    boolean visible;
    /**
     * Facing saved when a jump attack launches.
     */
    int launchFacing;
    int frameTick;
    // The saved weapon class; spawn copies it into classId.
    int selectedClassId;
    /**
     * Copy of powerCosts[classId] taken at spawn.
     */
    int powerCost;
    // Defeat blinking, invulnerability after landing, hit-stop ticks and stun shake.
    int blinkCount;
    /**
     * Ticks copied into invulnTicks when the fighter lands from a knockdown; spawn sets 5.
     */
    int invulnDuration;
    /**
     * canAct refuses input while this is nonzero; counted down in tickFrame.
     */
    int invulnTicks;
    /**
     * Frames to freeze the animation after a landed hit; while positive, tickFrame does nothing
     * else.
     */
    int hitStop;
    /**
     * Its parity picks the direction of the 1-pixel stun shake; it is decremented each stunned
     * frame.
     */
    int shakeCount;

    // Screens: score, kills and hits of a stage, the HUD panel, the death state.
    private int score;
    private int totalScore;
    private int killCount;
    int bonusCount;
    /**
     * Pixel width of the filled part of the experience bar, set by addExperience.
     */
    int expWidth;
    /**
     * Last experience gain divided by 10, for the HUD.
     */
    int lastGain;
    boolean showPanel;
    // Ticks the gold and experience panel stays in after a gain.
    private int panelTicks;
    // Ticks 5 has been held standing or walking; from CHARGE_TICKS the body glows and a release
    // strikes hard (state 16).
    private int chargeTicks;
    /**
     * Hold length at which a release fires the charged strike and the glow is drawn.
     */
    static final int CHARGE_TICKS = 15;
    int areaNumber;
    boolean dying;
    boolean dead;
    int startPosition;
    /** The weapon select screen's attack values: PlayerData's base and per-level tables. */
    static int[] weaponBaseAttack = PlayerData.baseAttack;
    /**
     * Per-level attack table for the weapon select screen, taken from PlayerData.
     */
    static int[][] weaponLevelAttack = PlayerData.levelAttack;

    /**
     * Only builds the prompt row table; stats and position come from resetStats and spawn.
     */
    public FighterActor()
    {
        keyPromptRows = (new byte[] {
            -1, -1, 4, 0, 1, 2, 3, 5, 6, 7, 
            8
        });
    }

    /**
     * Resets the animation to frame 0 for the new state. It looks up the animation row for the
     * action in actionAnims by type, and if the kind's actionMap entry is not -1, the kind's own
     * row replaces it. It then loads the frames and clears the hit-stop, shake and hit flags, so
     * no state inherits them. Velocity is left alone except in states 0 and 9, so callers may set
     * it before or after this call.
     */
    public final void setAction(int action)
    {
        actionFlag = false;
        frameIndex = 0;
        stateIndex = action;
        // Without actionAnims loaded, animIndex keeps its previous value.
        if(Actor.actionAnims != null)
            animIndex = Actor.actionAnims[type][stateIndex];
        if(Actor.actionMap[classId][animIndex] != -1)
            animIndex = Actor.actionMap[classId][animIndex];
        setFrames(Actor.keyFrames[type], animIndex);
        // A landed hit's hit-stop would otherwise freeze the first frames of the next state.
        hitStop = 0;
        shakeCount = 0;
        hitLanded = false;
        switch(stateIndex)
        {
        // Idle clears stun and input lock and lets animations loop back to idle.
        case 0:
            inputLocked = false;
            stunTime = 0;
            returnToIdle = true;
            // Idle clears motion and gravity, so later states start from rest.
            setVelocity(0, 0, 0);
            gravity = 0;
            return;

        // Defeat is over: the fighter is hidden and GameCanvas places it again.
        case 2:
            visible = false;
            GameCanvas.respawnPlayer();
            return;

        // Hit reactions cancel a charge, a dash window, the combo chain and any queued action, so
        // none of them survive the hit.
        case 3:
        case 4:
        case 21:
            dashWindow = 0;
            chargeTicks = 0;
            comboStep = 0;
            comboTimer = 0;
            chainOpen = false;
            nextAction = 0;
            return;

        // Chain attacks lock input until the fighter is back in idle.
        case 6:
            inputLocked = true;
            return;

        case 7:
            inputLocked = true;
            return;

        case 8:
            inputLocked = true;
            return;

        // The finisher. Kinds 0 and 1 leap forward, with horizontal speed 4 and gravity 5, and
        // tickFrame applies the vertical part only from frame 4. Kinds 2 and 3 only mark a
        // special.
        case 9:
            inputLocked = true;
            switch(classId)
            {
            case 0:
            case 1:
                gravity = 5;
                returnToIdle = false;
                launchFacing = direction;
                // The vertical start speed comes from computeJump for gravity 5 and height 60, and
                // tickFrame ends the leap when offsetY returns to 0.
                setVelocity(4, computeJump(gravity, 60), 0);
                return;

            case 2:
            case 3:
                specialActive = true;
                return;

            default:
                return;
            }

        case 11:
            inputLocked = true;
            return;

        case 13:
            returnToIdle = false;
            inputLocked = true;
            return;

        // Pays the kind's ATTACK_COST; for kind 2 that is 30.
        case 17:
            payAttackCost(17);
            switch(classId)
            {
            case 2:
            case 3:
                specialActive = true;
                break;

            default:
                break;
            }
            return;

        // Pays 50, marks the super move on the canvas and spawns effect 7, 33 px above posY.
        case 18:
            payAttackCost(18);
            GameCanvas.superMoveActive = true;
            hitEffect.spawn(7, posX, offsetY, posY - 33, 0, 0);
            return;

        case 20:
            return;

        // Landing clears the chain and the queue, so the fall-down state returns straight to idle.
        case 26:
            comboStep = 0;
            nextAction = 0;
            return;

        case 32:
            returnToIdle = false;
            return;

        default:
            break;
        }
    }

    public final void resetStats()
    {
        // Starts a new character: 300 hp, 300 mp capacity with 0 mp, level 1. statBonuses and the
        // per-kind weapon levels are not touched.
        maxHp = 300;
        setHp(maxHp);
        maxMp = 300;
        setMp(0);
        atkBonus = 0;
        armor = 0;
        setExp(0);
        setLevel(1);
        maxCombo = 0;
        experience = 0;
    }

    /**
     * Places the fighter at (startX, startHeight, groundRow) facing right and re-applies the
     * carried hp, mp, exp and level through their setters. The parameter type is set to 0, so
     * width and height come from bodySizes entries 0 and 1. group and param are not read.
     * setAction runs last, after classId is set, because its animation lookup reads classId.
     */
    public final void spawn(int type, int group, int action, int startX, int startHeight, int groundRow, int param)
    {
        try
        {
            frameTick = 0;
            type = 0;
            frameIndex = 0;
            setDirection(1, true);
            posX = startX;
            offsetY = startHeight;
            posY = groundRow;
            width = Actor.bodySizes[type << 1];
            height = Actor.bodySizes[(type << 1) + 1];
            setHp(hp);
            setMp(mp);
            setExp(exp);
            setLevel(level);
            visible = true;
            // Ten blinks if it is later defeated, and five invulnerable ticks after each knockdown
            // landing.
            blinkCount = 10;
            invulnDuration = 5;
            stunTime = 0;
            returnToIdle = true;
            classId = selectedClassId;
            // classId indexes the five-entry cost table, so it must be 0..4.
            powerCost = powerCosts[classId];
            // The attack bonus is recomputed from getDamage after classId is set.
            atkBonus = getDamage();
            leaving = false;
            knockedOut = false;
            waitFrames = 0;
            nextAction = 0;
            velZ = 0;
            velY = 0;
            velX = 0;
            setAction(action);
        }
        catch(Exception exception)
        {
            // On failure the fighter stays part-initialized; only the message is printed.
            System.out.println((new StringBuffer()).append("init actor error = ").append(exception).toString());
        }
    }

    static {
        // All twenty bonus slots start at 0, which turns every bonus effect off.
        statBonuses = new int[20];
        powerCosts = new byte[] { 10, 20, 30, 10, 19 };
        // Per-kind thresholds for weaponLevels steps; three entries cap weaponLevels at 3.
        levelThresholds = new short[][] {
            {
                1500, 3000, 5000
            }, {
                2000, 3000, 5000
            }, {
                1500, 3000, 5000
            }, {
                1800, 3000, 5000
            }, {
                2200, 3000, 5000
            }
        };
        // The shared tick counters start each cycle from the beginning.
        regenTick = 0;
        healTick = 0;
        decayTick = 0;
        levelUpFlash = false;
    }

    /**
     * Vertical offset always moves. x moves only where GameCanvas allows the step, and z only
     * within the ground range. A blocked axis keeps its velocity but does not move that frame.
     */
    private void applyVelocity()
    {
        offsetY += velY;
        if (GameCanvas.canMoveBy(posX, velX))
            posX += velX;
        if (GameCanvas.isInRange(posY + velZ))
            posY += velZ;
    }

    /**
     * update then calls exitScreen on every tick until exitScreen clears the flag.
     */
    public final void setLeaving()
    {
        leaving = true;
    }

    /**
     * Called every tick while leaving: walks right until 30 px past scrollMinX, or in story mode
     * steps along z until 30 past minGroundRow and then clears storyFlag.
     */
    public final void exitScreen()
    {
        // Faces right whichever way the fighter walks out.
        setDirection(1, true);
        if(GameCanvas.storyFlag == 0)
        {
            // The velocity takes effect through state 1, which nextAction below queues; exitScreen
            // itself moves nothing in this branch.
            setVelocity(4, 0, 0);
            if(posX > GameCanvas.scrollMinX + 30)
                leaving = false;
        } else
        {
            // Story mode moves posY directly, 4 per call, with no range check.
            posY += 4;
            if(posY > GameCanvas.minGroundRow + 30)
            {
                leaving = false;
                GameCanvas.storyFlag = 0;
            }
        }
        // Queues walking, so the next animation end with returnToIdle set switches to state 1,
        // whose tickFrame case applies the velocity.
        nextAction = 1;
    }

    /**
     * Turns key state into actions for the current stateIndex. Walking keys set velocity and then
     * state 1 or 10; attack keys either queue nextAction (inside a chain) or call setAction at
     * once. Key bits as used: 1 and 2 move along z, 4 and 8 move left and right, 16 attacks, 64
     * and 128 jump back left or right, 256 starts state 17, 512 starts state 18.
     */
    public final void handleInput()
    {
        // Charging works only in idle or walking. Holding the 16 key counts ticks; releasing after
        // 15 or more fires state 16 and skips the rest of this call, and releasing earlier just
        // resets the count.
        if(stateIndex <= 1)
            if(GameCanvas.isKeyHeld(16))
                chargeTicks++;
            else
            if(chargeTicks >= CHARGE_TICKS)
            {
                chargeTicks = 0;
                setAction(16);
                return;
            } else
            {
                chargeTicks = 0;
            }
        stateSwitch:
        switch(stateIndex)
        {
        default:
            break;

        // Stunned and knocked-down states read no keys.
        case 3:
            return;

        case 4:
            return;

        // A press while the window is open only queues state 7, which draw starts when the current
        // animation ends.
        case 6:
            if(GameCanvas.consumeKey(16) && comboTimer > 0)
            {
                comboTimer = 0;
                nextAction = 7;
            }
            break;

        // State 14 follows the same path to the third link as state 7.
        case 7:
        case 14:
            if(GameCanvas.consumeKey(16) && comboTimer > 0)
            {
                comboTimer = 0;
                nextAction = 8;
            }
            break;

        // The third link (8 or 15) can queue the finisher, or cancel at once into an energy
        // attack.
        case 8:
        case 15:
            if(GameCanvas.consumeKey(16))
            {
                if(comboTimer > 0)
                {
                    comboTimer = 0;
                    nextAction = 9;
                }
            } else
            if(GameCanvas.consumeKey(256))
            {
                // The gate keeps hp above zero even with no energy, since payAttackCost takes half the
                // shortfall from hp. Example: kind 2, cost 30, mp 0 and hp 16 gives 16 - 15 > 0,
                // allowed, leaving hp 1.
                if(hp - ATTACK_COST[classId] / 2 > 0 || mp - ATTACK_COST[classId] > 0)
                {
                    comboStep = 0;
                    comboTimer = 0;
                    chainOpen = false;
                    nextAction = 0;
                    setAction(17);
                }
            } else
            if(GameCanvas.consumeKey(512) && (hp - 25 > 0 || mp - 50 > 0))
            {
                comboStep = 0;
                comboTimer = 0;
                chainOpen = false;
                // The queued landing state is set directly by tickFrame when the arc ends, since
                // returnToIdle is false here.
                nextAction = 26;
                setAction(18);
                returnToIdle = false;
                gravity = 2;
                launchFacing = direction;
                // Horizontal 2 with a height of 80; tickFrame's check at offsetY -80 works against
                // this arc.
                setVelocity(2, computeJump(gravity, 80), 0);
            }
            break;

        // Walking. Each check replaces all three velocity components, so there is no diagonal
        // movement and z wins over x. Speed is 6 plus statBonuses[5]; with a bonus of 2, walking
        // left gives velX -8. With no direction held, the fighter goes back to idle.
        case 1:
            if(GameCanvas.isKeyHeld(1))
                setVelocity(0, 0, -6 - statBonuses[5]);
            else
            if(GameCanvas.isKeyHeld(2))
                setVelocity(0, 0, 6 + statBonuses[5]);
            else
            if(GameCanvas.isKeyHeld(4))
            {
                setVelocity(-6 - statBonuses[5], 0, 0);
                setDirection(0, true);
            } else
            if(GameCanvas.isKeyHeld(8))
            {
                setVelocity(6 + statBonuses[5], 0, 0);
                setDirection(1, true);
            } else
            {
                setAction(0);
            }
            // This check runs after a possible switch to idle, so a press still starts the opening
            // attack.
            if(GameCanvas.consumeKey(16))
                setAction(6);
            break;

        case 0:
            if(GameCanvas.isKeyHeld(1))
            {
                // setAction(1) keeps the velocity set just before it, while setAction(0) would
                // zero it.
                setVelocity(0, 0, -7);
                setAction(1);
            } else
            if(GameCanvas.isKeyHeld(2))
            {
                setVelocity(0, 0, 7);
                setAction(1);
            } else
            if(GameCanvas.isKeyHeld(4))
            {
                // A live dashWindow means this direction was tapped within the last 5 ticks, so
                // holding it now dashes.
                if(dashWindow > 0)
                {
                    setVelocity(10, 0, 0);
                    setAction(10);
                } else
                {
                    setVelocity(-6, 0, 0);
                    setAction(1);
                }
                setDirection(0, true);
            } else
            if(GameCanvas.isKeyHeld(8))
            {
                if(dashWindow > 0)
                {
                    setVelocity(10, 0, 0);
                    setAction(10);
                } else
                {
                    setVelocity(6, 0, 0);
                    setAction(1);
                }
                setDirection(1, true);
            }
            // The press is read by comboStep. Steps 1 to 3 act only while comboTimer is live;
            // otherwise the press is used up with no effect. Every branch leaves the whole switch,
            // so one call never also reads the energy or jump keys.
            if(GameCanvas.consumeKey(16))
            {
                switch(comboStep)
                {
                default:
                    break stateSwitch;

                case 0:
                    setAction(6);
                    break stateSwitch;

                case 1:
                    if(comboTimer > 0)
                    {
                        comboTimer = 0;
                        setAction(7);
                    }
                    break stateSwitch;

                case 2:
                    if(comboTimer > 0)
                    {
                        comboTimer = 0;
                        setAction(8);
                    }
                    break stateSwitch;

                case 3:
                    if(comboTimer > 0)
                    {
                        comboTimer = 0;
                        setAction(9);
                    }
                    break stateSwitch;
                }
            }
            // Reached only when the 16 key was not pressed this tick.
            if(GameCanvas.consumeKey(256))
            {
                if(hp - ATTACK_COST[classId] / 2 > 0 || mp - ATTACK_COST[classId] > 0)
                {
                    comboStep = 0;
                    comboTimer = 0;
                    chainOpen = false;
                    nextAction = 0;
                    setAction(17);
                }
                break;
            }
            if(GameCanvas.consumeKey(512))
            {
                if(hp - 25 > 0 || mp - 50 > 0)
                {
                    comboStep = 0;
                    comboTimer = 0;
                    chainOpen = false;
                    nextAction = 26;
                    setAction(18);
                    returnToIdle = false;
                    gravity = 2;
                    launchFacing = direction;
                    setVelocity(2, computeJump(gravity, 80), 0);
                }
                break;
            }
            // Back jump: state 12, gravity 4, height 60 and 5 px a tick left; updateJump flies it
            // and lands it.
            if(GameCanvas.consumeKey(64))
            {
                setAction(12);
                setDirection(0, true);
                returnToIdle = false;
                gravity = 4;
                setVelocity(-5, computeJump(gravity, 60), 0);
                break;
            }
            if(GameCanvas.consumeKey(128))
            {
                setAction(12);
                setDirection(1, true);
                returnToIdle = false;
                gravity = 4;
                setVelocity(5, computeJump(gravity, 60), 0);
                break;
            }
            // A tap opens the dash window when the fighter faces the tapped way (0 for key 4, 1
            // for key 8) and clears it otherwise. A held key has already turned the fighter
            // earlier in this call.
            if(GameCanvas.consumeKey(4))
            {
                if(direction != 1)
                    dashWindow = 5;
                else
                    dashWindow = 0;
            } else
            if(GameCanvas.consumeKey(8))
                if(direction != 0)
                    dashWindow = 5;
                else
                    dashWindow = 0;
            break;

        // The 16 key in mid-jump turns the jump into the air attack, state 13, which keeps the
        // same arc.
        case 12:
            if(GameCanvas.consumeKey(16))
                setAction(13);
            break;

        // Running. Up or down steers along z while keeping velX, and re-queues running. The 16 key
        // dash-attacks, the jump keys leap with speed 7, and the 512 key launches state 18 with
        // horizontal 4. Any other key stops the run, and no key keeps it straight.
        case 10:
            if(GameCanvas.isKeyHeld(1))
            {
                setVelocity(velX, 0, -5 - statBonuses[5]);
                nextAction = 10;
            } else
            if(GameCanvas.isKeyHeld(2))
            {
                setVelocity(velX, 0, 5 + statBonuses[5]);
                nextAction = 10;
            } else
            if(GameCanvas.consumeKey(16))
            {
                setVelocity(6, 0, 0);
                setAction(11);
                nextAction = 0;
            } else
            if(GameCanvas.consumeKey(64))
            {
                setAction(12);
                nextAction = 0;
                setDirection(0, true);
                returnToIdle = false;
                gravity = 4;
                setVelocity(-7, computeJump(gravity, 60), 0);
            } else
            if(GameCanvas.consumeKey(128))
            {
                setAction(12);
                nextAction = 0;
                setDirection(1, true);
                returnToIdle = false;
                gravity = 4;
                setVelocity(7, computeJump(gravity, 60), 0);
            } else
            if(GameCanvas.consumeKey(512))
            {
                if(hp - 25 > 0 || mp - 50 > 0)
                {
                    comboStep = 0;
                    comboTimer = 0;
                    chainOpen = false;
                    nextAction = 26;
                    setAction(18);
                    returnToIdle = false;
                    gravity = 2;
                    launchFacing = direction;
                    setVelocity(4, computeJump(gravity, 80), 0);
                }
            } else
            if(GameCanvas.hasKeyPressed())
            {
                nextAction = 0;
                setAction(0);
            } else
            {
                // Clears any z drift left from steering.
                setVelocity(velX, 0, 0);
                nextAction = 10;
            }
            break;
        }
    }

    /**
     * One simulation frame. A positive hitStop uses up the frame and steps frameIndex back one, so
     * the pose holds. Otherwise, in order: a received hit is applied, a landed hit feeds the combo
     * and mp, the timers count down, regeneration runs, and then the current state moves the body.
     */
    public final void tickFrame()
    {
        try
        {
            int frozen;
            if(hitStop <= 0)
            {
                hitStop = 0;
                frozen = 0;
            } else
            {
                hitStop--;
                frameIndex--;
                frozen = 1;
            }
            if(frozen == 0)
            {
                // Only the listed receivedAttack slots are read; setHit(false) at the end makes
                // each hit count once.
                if(isHit())
                {
                    // receivedAttack slots used: 0 attacker x, 4 damage, 5 reaction, 6 effect, 7 knock
                    // type.
                    int hitX = receivedAttack[0];
                    int damage = receivedAttack[4];
                    int reaction = receivedAttack[5];
                    int effect = receivedAttack[6];
                    int knockType = receivedAttack[7];
                    // Turns to face the attacker; at equal x the facing stays.
                    if(posX < hitX)
                        setDirection(0, false);
                    else
                    if(posX > hitX)
                        setDirection(1, false);
                    hitEffect.spawn(effect, posX, offsetY, posY, direction, 0);
                    shakeCount = 2;
                    // Damage of 20 or more starts the gradient and a 50 ms vibration, but only if
                    // the gradient is not already running.
                    if(!GameResources.gradientActive && damage >= 20)
                    {
                        GameResources.gradientActive = true;
                        if(GameCanvas.vibrationEnabled)
                            Display.getDisplay(FightMIDlet.instance).vibrate(50);
                    }
                    takeDamage(damage);
                    // Knock type 0 falls as state 4 and any other type as state 21; both go
                    // through updateKnockdown.
                    int fallAction = knockType == 0 ? 4 : 21;
                    switch(reaction)
                    {
                    default:
                        break;

                    // Reaction 0 staggers for 5 plus statBonuses[16] ticks, or falls if hp is
                    // gone. If the fighter is in the air, the fall with speed 10 replaces either
                    // choice.
                    case 0:
                        if(hp <= 0)
                        {
                            setAction(fallAction);
                            gravity = 1;
                            setVelocity(2, computeJump(gravity, 5), 0);
                            returnToIdle = false;
                        } else
                        {
                            setAction(3);
                            stunTime = 5 + statBonuses[16];
                            returnToIdle = false;
                        }
                        if(offsetY < 0)
                        {
                            setAction(fallAction);
                            gravity = 2;
                            setVelocity(10, computeJump(gravity, 5), 0);
                            returnToIdle = false;
                        }
                        break;

                    case 1:
                        setAction(fallAction);
                        gravity = 1;
                        setVelocity(3, computeJump(gravity, 5), 0);
                        returnToIdle = false;
                        break;

                    case 2:
                        setAction(fallAction);
                        gravity = 2;
                        setVelocity(4, computeJump(gravity, 10), 0);
                        returnToIdle = false;
                        break;

                    // Reaction 4 is a long launch (speed 30, height 20), but only while the
                    // fighter is on screen.
                    case 4:
                        if(isOnScreen())
                        {
                            gravity = 2;
                            setAction(fallAction);
                            setVelocity(30, computeJump(gravity, 20), 0);
                            returnToIdle = false;
                            break;
                        }
                        // Without recovery the reaction is rewritten to 1, which updateKnockdown then
                        // reads.
                        receivedAttack[5] = 1;
                        break;
                    }
                    setHit(false);
                }
                // An attack connected this frame. Energy attacks flash the screen (2 for state 17,
                // 1 for 18). Each hit adds 5 mp up to maxMp. Kinds 2 and 3 freeze for 2 frames
                // except in states 9 and 17; all other cases freeze for 1.
                if(isAttacking())
                {
                    if(stateIndex == 17)
                        GameCanvas.startFlash(2);
                    if(stateIndex == 18)
                        GameCanvas.startFlash(1);
                    combo++;
                    // The display starts at the second hit: comboTime 61, then +5 is capped back
                    // to 61.
                    if(combo == 2)
                    {
                        GameCanvas.comboFlashTick = 0;
                        comboTime = 61;
                        comboActive = true;
                    }
                    comboTime += 5;
                    if(comboTime >= 61)
                        comboTime = 61;
                    comboShown = combo;
                    if(hits > maxCombo)
                        maxCombo = hits;
                    mp += 5;
                    if(mp >= maxMp)
                        mp = maxMp;
                    hitLanded = true;
                    setAttacking(false);
                    if(classId != 2 && classId != 3)
                        hitStop = 1;
                    else
                    if(stateIndex != 9 && stateIndex != 17)
                        hitStop = 2;
                    else
                        hitStop = 1;
                } else
                if(comboActive)
                {
                    if(statBonuses[11] != 0)
                    {
                        if(slowTick++ > 0)
                        {
                            comboTime--;
                            slowTick = 0;
                        }
                    } else
                    if(!DemoController.waitingKey)
                    {
                        comboTime--;
                    }
                    if(comboTime <= 0)
                    {
                        comboTime = 0;
                        comboActive = false;
                        exp += comboShown * 10;
                        hits = 0;
                        combo = 0;
                    }
                }
                // A window that runs out closes the chain, so the next press starts again from
                // state 6.
                if(comboTimer > 0)
                {
                    comboTimer--;
                    if(comboTimer <= 0)
                    {
                        comboTimer = 0;
                        comboStep = 0;
                        chainOpen = false;
                    }
                }
                if(dashWindow > 0)
                {
                    dashWindow--;
                    if(dashWindow <= 0)
                        dashWindow = 0;
                }
                if(invulnTicks > 0)
                {
                    invulnTicks--;
                    if(invulnTicks <= 0)
                        invulnTicks = 0;
                }
                // Regeneration and drain run unless hp is exactly 0. mp and hp regen act on every
                // sixth frame; the slot 14 drain takes 2 hp on every eleventh frame, and only
                // while hp is at least 4.
                if(hp != 0)
                {
                    if(statBonuses[10] != 0)
                    {
                        if(regenTick++ >= 5)
                        {
                            mp += statBonuses[10];
                            setMp(mp);
                            regenTick = 0;
                        }
                    }
                    if(statBonuses[12] != 0)
                    {
                        if(healTick++ >= 5)
                        {
                            hp += statBonuses[12];
                            setHp(hp);
                            healTick = 0;
                        }
                    }
                    if(statBonuses[14] != 0)
                    {
                        if(decayTick++ >= 10)
                        {
                            if(hp >= 4)
                            {
                                hp -= 2;
                                setHp(hp);
                            }
                            decayTick = 0;
                        }
                    }
                }
                // When recovery ends, a fresh 10-tick chain window opens.
                if(recoverTimer > 0)
                {
                    recoverTimer--;
                    if(recoverTimer <= 0)
                    {
                        recoverTimer = 0;
                        comboTimer = 10;
                        recovering = false;
                    }
                }
                switch(stateIndex)
                {
                default:
                    break;

                case 1:
                    applyVelocity();
                    break;

                // Stun counts down. At 0, returnToIdle lets draw end the state when its animation
                // finishes. Meanwhile posX moves ±1 by shakeCount's parity, which flips each
                // frame, so the moves cancel in pairs.
                case 3:
                    stunTime--;
                    if(stunTime <= 0)
                    {
                        stunTime = 0;
                        returnToIdle = true;
                    }
                    // shake back and forth while stunned
                    int shake = 0;
                    switch(direction)
                    {
                    case 0:
                        if(shakeCount % 2 != 0)
                            shake = -1;
                        else
                            shake = 1;
                        break;

                    case 1:
                        if(shakeCount % 2 == 0)
                            shake = -1;
                        else
                            shake = 1;
                        break;

                    default:
                        break;
                    }
                    posX += shake;
                    shakeCount--;
                    break;

                case 4:
                    updateKnockdown();
                    break;

                case 5:
                    // Ground contact: a defeated fighter blinks, visible on odd blinkCount, until
                    // the count reaches 0, then enters state 2; otherwise invulnTicks gives
                    // invulnerability ticks.
                    offsetY++;
                    if(offsetY >= 0)
                    {
                        if(hp <= 0)
                        {
                            blinkCount--;
                            visible = true;
                            if(blinkCount % 2 == 0)
                                visible = false;
                            if(blinkCount <= 0)
                            {
                                blinkCount = 0;
                                setAction(2);
                            }
                        } else
                        {
                            invulnTicks = invulnDuration;
                            returnToIdle = true;
                        }
                        offsetY = 0;
                    }
                    break;

                case 6:
                    // The chain opens only if the opening hit connected; later stages need
                    // chainOpen, which is set only here.
                    if(hitLanded)
                    {
                        chainOpen = true;
                        comboStep = 1;
                        comboTimer = 10;
                        hitLanded = false;
                    }
                    break;

                // Refreshed on every frame of the state, so the 10-tick window starts counting
                // only after the state ends.
                case 7:
                    if(chainOpen)
                    {
                        comboStep = 2;
                        comboTimer = 10;
                    }
                    break;

                case 8:
                    if(chainOpen)
                    {
                        comboStep = 3;
                        comboTimer = 10;
                    }
                    break;

                // Kinds 0 and 1 fly the finisher leap and land into state 26 with the chain
                // closed. Kinds 2 and 3 close the chain on the first frame with chainOpen set.
                case 9:
                    switch(classId)
                    {
                    default:
                        break;

                    case 0:
                    case 1:
                        if(GameCanvas.canMoveBy(posX, velX))
                            posX += velX;
                        // Horizontal motion runs from the start; vertical motion and gravity
                        // (gravity per tick) only from animation frame 4.
                        if(frameIndex >= 4)
                        {
                            offsetY += velY;
                            setVelocity(velX, velY + gravity, velZ);
                            if(offsetY >= 0)
                            {
                                offsetY = 0;
                                velY = 0;
                                comboStep = 0;
                                comboTimer = 0;
                                chainOpen = false;
                                setAction(26);
                                returnToIdle = true;
                            }
                        }
                        break;

                    case 2:
                    case 3:
                        if(chainOpen)
                        {
                            comboStep = 0;
                            comboTimer = 0;
                            chainOpen = false;
                            returnToIdle = true;
                        }
                        break;
                    }
                    break;

                // Running and the dash attack move with their set velocity and no gravity.
                case 10:
                    applyVelocity();
                    break;

                case 11:
                    applyVelocity();
                    break;

                case 12:
                    updateJump();
                    break;

                // The air attack keeps the jump's arc and lands into state 26.
                case 13:
                    applyVelocity();
                    setVelocity(velX, velY + gravity, velZ);
                    if(offsetY >= 0)
                    {
                        offsetY = 0;
                        velY = 0;
                        setAction(26);
                        returnToIdle = true;
                    }
                    break;

                case 14:
                    if(chainOpen)
                    {
                        comboStep = 2;
                        comboTimer = 10;
                    }
                    break;

                case 15:
                    if(chainOpen)
                    {
                        comboStep = 3;
                        comboTimer = 10;
                    }
                    break;

                // The charged strike ends any chain.
                case 16:
                    comboStep = 0;
                    comboTimer = 0;
                    chainOpen = false;
                    break;

                // Same arc as the jumping finisher. With actionFlag set, reaching 80 px up
                // switches to the descent, state 32, before the landing check.
                case 18:
                    if(GameCanvas.canMoveBy(posX, velX))
                        posX += velX;
                    if(frameIndex >= 4)
                    {
                        offsetY += velY;
                        setVelocity(velX, velY + gravity, velZ);
                        if(offsetY <= -80 && actionFlag)
                        {
                            setAction(32);
                            returnToIdle = false;
                            break;
                        }
                        if(offsetY >= 0)
                        {
                            offsetY = 0;
                            velY = 0;
                            setAction(26);
                            returnToIdle = true;
                        }
                    }
                    break;

                case 21:
                    updateKnockdown();
                    break;

                // Fall-down keeps moving with gravity; it ends through its animation, since the
                // landings that set it also set returnToIdle.
                case 26:
                    applyVelocity();
                    setVelocity(velX, velY + gravity, velZ);
                    break;

                // The descent from state 18 lands into state 26.
                case 32:
                    applyVelocity();
                    setVelocity(velX, velY + gravity, velZ);
                    if(offsetY >= 0)
                    {
                        offsetY = 0;
                        velY = 0;
                        setAction(26);
                        returnToIdle = true;
                    }
                    break;
                }
            }
        }
        catch(Exception exception)
        {
            System.out.println((new StringBuffer()).append("  actor update  err == ").append(exception).toString());
        }
    }

    /**
     * Paints the shadow, body and charge glow only while visible; hit effects paint either way.
     * After advancing the frame, the end of an animation outside demo mode starts nextAction (or
     * idle) if returnToIdle is set, and otherwise the state goes on until tickFrame ends it. In
     * demo mode the animation just starts over.
     */
    public final void draw(Graphics g)
    {
        try
        {
            if(visible)
            {
                drawShadow(g, width);
                drawBody(g);
                // The glow is centred half the body height above the feet.
                if(chargeTicks >= CHARGE_TICKS)
                    g.drawImage(GameCanvas.glowImage, posX - GameCanvas.cameraX, (offsetY + posY) - GameCanvas.cameraY - height / 2, Graphics.HCENTER | Graphics.VCENTER);
            }
            hitEffect.paint(g);
            advanceFrame();
            if(!GameCanvas.demoMode)
            {
                if(isFrameOver())
                {
                    specialActive = false;
                    if(returnToIdle)
                        if(nextAction != 0)
                        {
                            setAction(nextAction);
                            nextAction = 0;
                        } else
                        {
                            setAction(0);
                        }
                }
            } else
            {
                resetFrameIfOver();
            }
            // The label is drawn with the full-screen clip, to the left of and above the body.
            if(levelUpFlash)
            {
                // Red and white alternate by frame; the label rises 4 px per frame and stops after
                // reaching 48, 13 frames in all.
                if(GameCanvas.flickerCounter++ % 2 == 0)
                    g.setColor(0xff0000);
                else
                    g.setColor(0xffffff);
                g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                g.setFont(GameCanvas.font);
                g.drawString(GameCanvas.getText(46), posX - GameCanvas.cameraX - width, (offsetY + posY) - GameCanvas.cameraY - textRise - height, Graphics.TOP | Graphics.LEFT);
                if(textRise >= 45)
                {
                    levelUpFlash = false;
                    textRise = 0;
                    GameCanvas.flickerCounter = 0;
                } else
                {
                    textRise += 4;
                }
            }
            if(GameCanvas.demoMode)
            {
                // The tip image has two columns and nine rows. The column comes from
                // Enemy3.frameSeq at the current prompt frame, and the row from keyPromptRows. The
                // tip is drawn 10 px left of posX and 14 px above the head, and the frame steps
                // once per draw and wraps to 0.
                if(DemoController.waitingKey)
                {
                    // A new prompt restarts the animation; the image is split into 2 columns and 9
                    // rows, the row chosen through keyPromptRows.
                    if(DemoController.keyTimeout == 10)
                        Enemy3.promptFrameIndex = 0;
                    GameResources.drawImageRegion(g, Enemy3.frameSeq[Enemy3.promptFrameIndex] * (GameResources.imageWidth(GameCanvas.tipKeyImage) >> 1),
                         keyPromptRows[DemoController.keyAction] * (GameResources.imageHeight(GameCanvas.tipKeyImage) / 9),
                         GameResources.imageWidth(GameCanvas.tipKeyImage) >> 1, GameResources.imageHeight(GameCanvas.tipKeyImage) / 9, posX - 10 - GameCanvas.cameraX,
                         offsetY + posY - GameCanvas.cameraY - height - 14, 0, GameCanvas.tipKeyImage);
                    if(++Enemy3.promptFrameIndex < Enemy3.frameSeq.length)
                        return;
                    Enemy3.promptFrameIndex = 0;
                }
            }
        }
        catch(Exception exception)
        {
            System.out.println((new StringBuffer()).append(" playerDraw error  ==  ").append(exception).toString());
        }
    }

    /**
     * Moves a knocked-down fighter, adding gravity only while it is in the air, and keeps it
     * between viewLeft and viewRight. Reaction 4 bounces off a view edge with a small hop at speed
     * 6 back inward; reactions 0 to 3 just clamp. Landing goes to state 5, where tickFrame blinks
     * a defeated fighter or grants invulnerability.
     */
    private void updateKnockdown()
    {
        applyVelocity();
        if(offsetY < 0)
            velY += gravity;
        setVelocity(velX, velY, velZ);
        switch(receivedAttack[5])
        {
        case 4:
            if(posX > Actor.viewRight)
            {
                gravity = 1;
                setDirection(0, false);
                setVelocity(-6, computeJump(gravity, 5), velZ);
                posX = Actor.viewRight;
            } else
            if(posX < Actor.viewLeft)
            {
                gravity = 1;
                setDirection(1, false);
                setVelocity(6, computeJump(gravity, 5), velZ);
                posX = Actor.viewLeft;
            }
            if(offsetY >= 0)
            {
                offsetY = 0;
                setAction(5);
            }
            break;

        case 0:
            if(posX > Actor.viewRight)
                posX = Actor.viewRight;
            else
            if(posX < Actor.viewLeft)
                posX = Actor.viewLeft;
            if(offsetY >= 0)
            {
                offsetY = 0;
                setAction(5);
                return;
            }
            break;

        case 1:
            if(posX > Actor.viewRight)
                posX = Actor.viewRight;
            else
            if(posX < Actor.viewLeft)
                posX = Actor.viewLeft;
            if(offsetY >= 0)
            {
                offsetY = 0;
                setAction(5);
                return;
            }
            break;

        case 2:
            if(posX > Actor.viewRight)
                posX = Actor.viewRight;
            else
            if(posX < Actor.viewLeft)
                posX = Actor.viewLeft;
            if(offsetY >= 0)
            {
                offsetY = 0;
                setAction(5);
                return;
            }
            break;

        case 3:
            if(posX > Actor.viewRight)
                posX = Actor.viewRight;
            else
            if(posX < Actor.viewLeft)
                posX = Actor.viewLeft;
            if(offsetY >= 0)
            {
                offsetY = 0;
                setAction(5);
                return;
            }
            break;

        default:
            break;
        }
    }

    /**
     * The jump pauses while the canvas is knocked out or a demo prompt waits. Otherwise it moves,
     * adds gravity, and lands into state 26 with returnToIdle set.
     */
    private void updateJump()
    {
        try
        {
            if(GameCanvas.knockedOut || DemoController.waitingKey)
                return;
            applyVelocity();
            setVelocity(velX, velY + gravity, velZ);
            if(offsetY < 0)
                return;
            offsetY = 0;
            velY = 0;
            System.out.println(" changeAction = FALL_DOWN");
            setAction(26);
            returnToIdle = true;
            return;
        }
        catch(Exception exception)
        {
            System.out.println((new StringBuffer()).append("  update jump error == ").append(exception).toString());
            return;
        }
    }

    /**
     * Takes the cost from mp (50 for state 18), or empties mp when statBonuses[19] is -1. If mp
     * does not cover the cost, half the shortfall comes from hp. Example: kind 2 (cost 30) with mp
     * 10 leaves remaining -20, so hp loses 10 and mp becomes 0. With mp 100, mp becomes 70 and hp
     * is untouched.
     */
    private void payAttackCost(int action)
    {
        int cost = action != 17 ? 50 : ATTACK_COST[classId];
        int remaining = mp - cost;
        setMp(statBonuses[19] == -1 ? 0 : remaining);
        // not enough energy: the shortfall is taken from hp
        if(remaining <= 0)
        {
            setHp(hp - (Math.abs(remaining) >> 1));
            setMp(0);
        }
    }

    /**
     * The input of a game tick: a leaving fighter walks off by itself, otherwise keys are read
     * whenever the current action allows it. Motion and timers run in tickFrame, once a frame.
     */
    public final void update()
    {
        // Input and panel time advance even while the fighter is leaving, and the death flags are
        // refreshed each tick.
        if(leaving)
            exitScreen();
        else
        if(canAct())
            handleInput();
        // The panel addExperience shows stays for 40 ticks.
        if(panelTicks > 0 && --panelTicks == 0)
            showPanel = false;
        updateDeath();
    }

    /**
     * All a dying fighter gets instead of input: refreshes dying (hp is gone) and dead (the fall
     * has ended in the down state).
     */
    public final void updateDeath()
    {
        dying = hp <= 0;
        dead = dying && !isActive();
    }

    public final boolean isRunning()
    {
        return stateIndex == 10;
    }

    public final boolean isOnGround()
    {
        return offsetY >= 0;
    }

    /**
     * Stores moveSpeed; the walking code in handleInput uses its own speeds.
     */
    public final void setSpeed(int speed)
    {
        moveSpeed = speed;
    }

    /**
     * Puts a freshly placed fighter on the ground.
     */
    public final void settle()
    {
        // Also stops vertical motion, so gravity starts from rest.
        offsetY = 0;
        velY = 0;
    }

    public final void moveTo(int x)
    {
        posX = x;
    }

    public final void setScore(int score)
    {
        this.score = score;
    }

    public final int getScore()
    {
        return score;
    }

    /**
     * A new stage starts from the total of the last score screen.
     */
    public final int getTotalScore()
    {
        return totalScore;
    }

    public final void setTotalScore(int totalScore)
    {
        this.totalScore = totalScore;
    }

    public final void setKillCount(int killCount)
    {
        this.killCount = killCount;
    }

    public final int getKillCount()
    {
        return killCount;
    }

    public final int getHitCount()
    {
        return hitCount;
    }

    public final void setHitCount(int hitCount)
    {
        this.hitCount = hitCount;
    }

    public final int getMaxCombo()
    {
        return maxCombo;
    }

    /**
     * The argument is not read; the best combo just goes back to 0.
     */
    public final void resetMaxCombo(int ignored)
    {
        maxCombo = 0;
    }

    /**
     * Per-kind progress advances weaponLevels at most one step per call, up to 3. Leveling needs
     * level*200 total experience (600 at level 3), which is never reset, so each call gains at
     * most one level and 5 maxHp.
     */
    public final void addExperience(int amount)
    {
        // Example: at level 1 with 150 experience, a gain of 80 gives 230. That reaches 200, so
        // the fighter goes to level 2 with 5 more maxHp. expWidth then shows (230 - 200) / 200 of
        // the two HUD bar pieces' total width: 15 px of 100.
        experience += amount;
        // Levels 0 to 2 index the three thresholds, so at 3 the kind stops collecting.
        if(weaponLevels[classId] < 3)
        {
            weaponExp[classId] += amount;
            if(weaponExp[classId] >= levelThresholds[classId][weaponLevels[classId]])
                weaponLevels[classId]++;
        }
        if(experience >= level * 200)
        {
            setLevel(level + 1);
            maxHp += 5;
            levelUpFlash = true;
        }
        // The HUD shows the gain in tens and the experience made in the current level.
        lastGain = amount / 10;
        expWidth = ((experience - (level - 1) * 200) * (GameCanvas.hudImages[9].getWidth() + GameCanvas.hudImages[10].getWidth())) / 200;
        showPanel = true;
        panelTicks = 40;
    }

    /**
     * Input is refused while invulnerable, in respawn (2), in the knockdown states (4, 21, 5), in
     * the energy attacks (17, 18, 32) and in state 20. Kinds 0 and 1 are also refused during their
     * leaping finisher. The stun state 3 passes here, but handleInput ignores keys there.
     */
    public final boolean canAct()
    {
        if(invulnTicks == 0 && stateIndex != 20 && stateIndex != 2 && stateIndex != 4 && stateIndex != 21 && stateIndex != 5 && stateIndex != 17 && stateIndex != 18 && stateIndex != 32 && (classId != 0 && classId != 1 || stateIndex != 9))
            return true;
        return false;
    }

    /**
     * Slots 0 and 8 overwrite armor; 3, 6, 7 and 14 add to a stat on every call, so repeating a
     * call adds again.
     */
    final void setStatBonus(int index, int value)
    {
        // The value is stored first, so the slots with no case below act only where tickFrame and
        // handleInput read statBonuses.
        statBonuses[index] = value;
        switch(index)
        {
        case 0:
            armor = statBonuses[index];
            break;

        case 6:
            atkBonus += statBonuses[index];
            break;

        case 14:
            atkBonus += statBonuses[index];
            break;

        case 3:
            maxHp += statBonuses[index];
            break;

        case 7:
            maxMp += statBonuses[index];
            break;

        case 8:
            armor = statBonuses[index];
            break;
        }
    }
}
