/*
 * Runs one level hazard or interactive prop whose behaviour, hit box, damage values and artwork
 * are all chosen by type (0 to 11) through the per-type tables at the end. After init, update is
 * called each tick: it applies contact damage to GameCanvas.player when isFinished reports the
 * harmful moment, flags activated when the player's attack area overlaps, then runs the type's
 * state machine. setState swaps in animSequences[type][state], while paint draws the current frame
 * from drawFrames and spriteDefs and advances frame, so paint drives the animation timing. State
 * -1 means inactive and -2 means gone while an effect may still play. The static fields done,
 * playerNear and promptFrameIndex are shared by every instance, which ties type 7 to types 8 and
 * 9.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Fields such as type, state, posX, posY, offsetY and frame are not declared here and come from
 * GameObject.
 */
public final class Enemy3 extends GameObject
{
    /**
     * Looks the value up in delays by type: 10 for types 0, 10 and 11, and 5 for every other type.
     */
    public final int getDelay()
    {
        return delays[type];
    }

    /**
     * Reports whether this tick is the harmful moment, which update uses to decide whether
     * touching the player deals damage.
     */
    public final boolean isFinished()
    {
        switch(type)
        {
        // Types 0 and 1 are harmful only in state 1, and only once the frame has reached the last
        // entry of that state's sequence.
        case 0:
        case 1:
            if(state == 1 && frame >= animFrames.length - 1)
                return true;
            break;

        // Type 10 is harmful while it falls in state 1 and is within 24 px of the ground (offsetY
        // of -24 or more).
        case 10:
            if(state == 1 && offsetY >= -24)
                return true;
            break;

        // Every other type compares the current frame id with targets[type]. Example: type 8
        // cycles ids 0,1,2,3,4,0,0,0,0 with target 3, so it is harmful on one frame in nine. Types
        // 2 to 7 have target -1, which no frame id equals. In demo mode before step 8 the id is
        // compared with altTargets[id] instead, which holds for ids 0 to 4.
        default:
            if(getFrame() == (GameCanvas.demoMode && DemoController.step < 8 ? altTargets[getFrame()] : targets[type]))
                return true;
            break;
        }
        return false;
    }

    /**
     * Starting at -1 makes isActive false until init runs.
     */
    public Enemy3()
    {
        state = -1;
    }

    /**
     * offsetY is the height above the ground row posY, with negative values above it, so posY +
     * offsetY is the drawn foot position. velocity is reset to 4, the first step of any fall or
     * bob. setState(0) loads the state-0 animation that getFrame and isFinished read.
     */
    public final void init(int id, int type, int no, int x, int startHeight, int groundRow, int spawnType)
    {
        this.id = id;
        this.type = type;
        state = 0;
        posX = x;
        offsetY = startHeight;
        posY = groundRow;
        frame = 0;
        timer = 0;
        charging = false;
        velocity = 4;
        setState(0);
        triggered = false;
    }

    /**
     * frame returns to 0 on every change, so each new sequence starts from its first entry.
     */
    private void setState(int s)
    {
        frame = 0;
        state = s;
        // States -1 and -2 have no row in animSequences, so the previous sequence is kept and
        // getFrame still has valid data.
        if(state != -1 && state != -2)
        {
            animFrames = Enemy3.animSequences[type][state];
        }
        switch(type)
        {
        case 2:
            // A type 2 object that goes inactive drops a pickup. Kind 0 appears twice in the
            // four-entry list, so it is drawn twice as often as kind 1 or kind 4.
            if(state == -1 && GameCanvas.items != null)
            {
                int dropKinds[] = {
                    0, 1, 0, 4
                };
                int idx;

                // When no slot is free (-1), nothing is dropped.
                if((idx = GameCanvas.findFreeSlot(GameCanvas.items)) != -1)
                {
                    GameCanvas.items[idx].init(idx, dropKinds[GameResources.randomInt(dropKinds.length)], posX, offsetY, posY);
                }
            }
            break;

        default:
            break;
        }
    }

    private void moveByVelocity()
    {
        // Only offsetY moves. It is the height, added to posY when drawing; negative is above the
        // ground and 0 is the ground.
        offsetY += velocity;
    }

    /**
     * Everything runs inside one try block, so an exception ends the tick where it happened; the
     * rest of that tick's steps are skipped, and the error is shown and logged.
     */
    public final void update()
    {
        try
        {
            // At its harmful moment (isFinished) a trap that deals damage hits the player it
            // touches, with getAttackProperty as the strike; a strike of the player that reaches the
            // trap activates it.
            FighterActor player = GameCanvas.player;
            // Damage needs all of the following: the object is on the field (state 0 or more), its
            // type has a positive first attackProps value, this is its harmful moment, the player
            // can act, and the hit box overlaps the player's body.
            if(state >= 0 && attackProps[type][0] > 0 && isFinished() && player.canAct() && Sprite.overlaps(getHitBox(), player.getBodyBox()))
            {
                player.setReceivedAttack(getAttackProperty());
                player.setHit(true);
            }
            // A null attack area means the player has no strike out this tick.
            int area[] = player.getAttackArea();
            // activated stays true until a type branch below clears it; only types 4, 5 and 7
            // clear it, and type 3 clears it when its charge ends.
            if(state >= 0 && area != null && Sprite.overlaps(area, getHitBox()))
                activated = true;
            switch(type)
            {
            case 3:
            case 7:
                // playerNear is static and shared by every instance, so the last type 3 or 7
                // object updated decides it for all of them. The player must be at or right of
                // posX with direction 0. The player must also be within 40 px (type 3) or 30 px (type
                // 7) horizontally and 5 px vertically.
                if(GameCanvas.player.posX >= posX && GameCanvas.player.direction == 0)
                {
                    int maxDistance = type != 3 ? 30 : 40;
                    if(Math.abs(GameCanvas.player.posX - posX) <= maxDistance)
                        if(Math.abs(GameCanvas.player.posY - posY) <= 5)
                            playerNear = true;
                        else
                            playerNear = false;
                    else
                        playerNear = false;
                } else
                {
                    playerNear = false;
                }
                break;
            }
            switch(type)
            {
            // Type 0 arms when the player comes within 70 px horizontally and 30 px vertically. In
            // state 1 it plays its 12-entry sequence of alternating ids 0 and 1, which paint
            // advances. On the last entry it is harmful once, then bursts with effect 6 and leaves
            // the field.
            case 0:
                if(state == 0)
                {
                    if(Math.abs(GameCanvas.player.posX - posX) <= 70 && Math.abs(GameCanvas.player.posY - posY) <= 30)
                        setState(1);
                } else
                if(state == 1 && frame >= animFrames.length - 1)
                {
                    effects.spawn(6, posX + 15, offsetY, posY + 15, 0, 0);
                    setState(-2);
                }
                break;

            case 1:
                // Type 1 drops when the player is within 50 px horizontally and 30 px vertically.
                // Effect 9 is spawned at ground height (z of 0) under the object, and triggered
                // stops it from arming again.
                if(state == 0 && !triggered && Math.abs(GameCanvas.player.posX - posX) <= 50 && Math.abs(GameCanvas.player.posY - posY) <= 30)
                {
                    effects.spawn(9, posX, 0, posY, 0, 0);
                    setState(1);
                    triggered = true;
                }
                if(state == 1 && triggered)
                {
                    // Velocity starts at 4 and gains 2 per update, so the fall covers 6, 8, 10 px
                    // and so on. Starting from offsetY -100, the object lands on the eighth update.
                    velocity += 2;
                    moveByVelocity();
                    if(offsetY >= 0)
                    {
                        offsetY = 0;
                        // Type 1's state-1 sequence has a single entry, so this holds at once and
                        // the landing ends on the update that reaches the ground.
                        if(frame >= animFrames.length - 1)
                        {
                            // The landing shakes the screen, plays effect 8 at the impact point
                            // and removes the object with state -2.
                            GameCanvas.startShake(2, 6);
                            effects.spawn(8, posX + 10, offsetY, posY + 10, 0, 0);
                            triggered = false;
                            setState(-2);
                        }
                    }
                }
                break;

            case 3:
                // A strike on type 3 in state 0 starts a charge; charging stops a second strike
                // from restarting the timer.
                if(state == 0 && activated && !charging)
                {
                    charging = true;
                    timer = 0;
                    setState(1);
                }
                if(charging)
                {
                    timer++;
                    // The timer counts updates, and the bar in paint is timer / 3 px wide, so the
                    // charge lasts 150 updates and the fill grows 1 px every 3 updates up to 49 of
                    // the 50 px frame. Ending it also clears activated.
                    if(timer / 3 >= 50)
                    {
                        timer = 50;
                        charging = false;
                        activated = false;
                    }
                }
                break;

            case 4:
            case 5:
                // activated is set on every update in which the attack area overlaps, so the
                // counter counts such updates, not separate swings.
                if(activated)
                {
                    // The post-increment compares 0, 1, 2 and then 3 with 2, so the state steps on
                    // every fourth counted update: 0 to 1, then 1 to 2, and after 12 counted
                    // updates the object breaks.
                    if(state != -2 && hitCounter++ > 2)
                    {
                        hitCounter = 0;
                        if(state == 2)
                        {
                            setState(-2);
                            effects.spawn(6, posX, offsetY, posY, 0, 0);
                            broken = true;
                        } else
                        if(state == 1)
                            setState(2);
                        else
                            setState(1);
                    }
                    // A hit spark (effect 0) plays on every counted update except the one that
                    // breaks the object.
                    if(state != -2)
                        effects.spawn(0, posX, offsetY, posY, 0, 0);
                    activated = false;
                }
                // After the break, the object waits at -2 until its effect finishes, so isActive
                // stays true while effect 6 plays.
                if(!effects.isActive() && state == -2)
                    setState(-1);
                break;

            case 7:
                // The first strike on type 7 sets the shared done flag and moves to state 1; the
                // next strike moves it to state 2, and later strikes change nothing.
                if(activated)
                {
                    if(state != 2)
                        if(state == 1)
                            setState(2);
                        else
                        {
                            done = true;
                            setState(1);
                        }
                    activated = false;
                }
                break;

            case 8:
                // Pinning frame 0 (id 0, target 3) keeps type 8 off its harmful frame. The &&
                // terms bind first, so the demo check in scene 0 from step 8 works on its own,
                // even without done.
                if(done || GameCanvas.sceneId == 0 && GameCanvas.demoMode && DemoController.step >= 8)
                    frame = 0;
                break;

            case 9:
                // Frame 5 is id 5 in type 9's sequence, which is not its target 3, so the pinned
                // object stays harmless and shows its last pose.
                if(done)
                    frame = 5;
                break;

            case 10:
                // Type 10 falls like type 1, but it arms within 30 px and finishes on the same
                // update it reaches the ground, whatever frame it is on.
                if(state == 0 && !triggered && Math.abs(GameCanvas.player.posX - posX) <= 30 && Math.abs(GameCanvas.player.posY - posY) <= 30)
                {
                    effects.spawn(9, posX, 0, posY, 0, 0);
                    setState(1);
                    triggered = true;
                }
                if(state == 1 && triggered)
                {
                    velocity += 2;
                    moveByVelocity();
                    if(offsetY >= 0)
                    {
                        offsetY = 0;
                        GameCanvas.startShake(2, 6);
                        effects.spawn(6, posX + 10, offsetY, posY + 10, 0, 0);
                        triggered = false;
                        setState(-2);
                    }
                }
                // trapsFalling drops the object regardless of player distance. Setting triggered
                // lets the fall branch run from the next update.
                if(GameCanvas.trapsFalling && state == 0)
                {
                    // This spawn point is offset 10 px on x and y, unlike the proximity trigger
                    // above.
                    effects.spawn(9, posX + 10, 0, posY + 10, 0, 0);
                    triggered = true;
                    setState(1);
                }
                break;

            case 11:
                // Reverses velocity whenever offsetY leaves the band between -120 and -28. Only offsetY
                // moves; X and Y stay fixed.
                if(offsetY >= -28)
                    velocity = -velocity;
                else
                if(offsetY < -120)
                    velocity = -velocity;
                // Moving 4 px per update from -120 with velocity 4, the object goes down to -28,
                // reverses, rises to -124, then reverses again, so it bobs between -124 and -28.
                // Type 11 has target 0 and a single-entry sequence of id 0, so isFinished is
                // always true and it is harmful whenever it overlaps.
                moveByVelocity();
                break;
            }
        }
        catch(Exception ex)
        {
            // String 31 is the alert title; the exception is also printed to the console.
            GameCanvas.showErrorAlert(GameCanvas.intToString(31), ex);
            System.out.println((new StringBuffer()).append("update error = ").append(ex).toString());
        }
    }

    /**
     * At states -1 and -2 the sprite is not drawn, but the charge bar, any running effect and the
     * type 11 shadow are still painted.
     */
    public final void paint(Graphics g)
    {
        if(state != -2 && state != -1)
        {
            if(frame >= 0)
            {
                // parts.length >> 2 is the number of sprite parts, since each part takes four
                // shorts.
                short parts[] = drawFrames[type][getFrame()];
                for(int i = 0; i < parts.length >> 2; i++)
                {
                    short part = parts[(i << 2) + 1];
                    // Region indices are 1-based with their sign marking mirroring, so the
                    // absolute value minus one selects the row in spriteDefs.
                    short region[] = spriteDefs[type][Math.abs(part) - 1];
                    // a negative region index draws the region mirrored
                    int transform = part > 0 ? 0 : part < 0 ? 1 : -1;
                    short imgId = parts[i << 2];
                    Image img;
                    // A missing image skips only that part and logs its index.
                    if((img = GameCanvas.trapImages[imgId]) != null)
                        GameResources.drawFrameFlipped(g, region, posX - GameCanvas.cameraX - parts[(i << 2) + 2] - region[2], (posY + offsetY) - GameCanvas.cameraY + parts[(i << 2) + 3], transform, img);
                    else
                        System.out.println((new StringBuffer()).append("PIC NOT EXIST ERROR = ").append(parts[i << 2]).toString());
                }
            }
            // The animation stands still while currentState is 2 or 7 or during a blackout.
            // Otherwise it loops, so any check on the last entry must see it before the next paint
            // wraps it to 0.
            if(GameCanvas.currentState != 2 && GameCanvas.currentState != 7 && !GameCanvas.blackout)
            {
                frame++;
                if(frame >= animFrames.length)
                    frame = 0;
            }
            // Types 3 and 7 show a tip while in state 0; the tip for type 3 sits 15 px further
            // left and 60 px higher.
            if((type == 7 || type == 3) && state == 0)
            {
                int xoff = 0;
                int yoff = 0;
                if(type == 3)
                {
                    xoff = 15;
                    yoff = 60;
                }
                GameResources.drawTip(g, posX - xoff, offsetY, posY - yoff, 0);
                if(playerNear)
                {
                    // promptFrameIndex is static and advances once per paint of any near object. Its
                    // 9-step cycle shows column 0 three times, then column 1 six times.
                    GameResources.drawImageRegion(g, frameSeq[promptFrameIndex] * (GameResources.imageWidth(GameCanvas.tipImages[2]) >> 1), 0, GameResources.imageWidth(GameCanvas.tipImages[2]) >> 1, GameResources.imageHeight(GameCanvas.tipImages[2]), posX - GameCanvas.cameraX - 8 - xoff, (offsetY + posY) - GameCanvas.cameraY - 60, 0, GameCanvas.tipImages[2]);
                    promptFrameIndex++;
                    if(promptFrameIndex >= frameSeq.length)
                        promptFrameIndex = 0;
                }
            }
        }
        // The bar frame is 50x10, drawn 40 px left of posX and 110 px above the foot point. The
        // red fill sits 1 px inside it. Example: timer 90 gives a 30 px fill.
        if(charging)
        {
            g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
            g.setColor(0xffffff);
            g.drawRect((posX - GameCanvas.cameraX) - 40, ((offsetY + posY) - GameCanvas.cameraY) - 110, 50, 10);
            g.setColor(0xff0000);
            g.fillRect((posX + 1) - GameCanvas.cameraX - 40, (offsetY + posY + 1) - GameCanvas.cameraY - 110, timer / 3, 9);
        }
        // The effect is painted whatever the state, which lets landing and break effects finish
        // after the object has left the field.
        if(effects.isActive())
            effects.paint(g);
        // Type 11 draws a dark ellipse 20 px high, centred on its ground point posY, as a shadow.
        if(type == 11)
        {
            g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
            g.setColor(0x131313);
            if(offsetY < 0)
            {
                // While the object moves down (velocity > 0) the half-width grows 1 px per paint,
                // up to arcMaxWidth / 2 = 25. While it rises it shrinks to no less than 10, so the
                // ellipse spans 20 to 50 px. arcWidth starts at 0 and so grows from 1.
                if(velocity > 0)
                {
                    arcWidth++;
                    if(arcWidth > arcMaxWidth >> 1)
                        arcWidth = arcMaxWidth >> 1;
                } else
                {
                    arcWidth--;
                    if(arcWidth < 10)
                        arcWidth = 10;
                }
                g.fillArc((posX - GameCanvas.cameraX) - arcWidth, (posY - arcHeight / 2) - GameCanvas.cameraY, arcWidth << 1, arcHeight, 0, 360);
            } else
            {
                // At or below ground height the shadow is drawn at the full 50 px width.
                g.fillArc((posX - arcMaxWidth / 2) - GameCanvas.cameraX, (posY - arcHeight / 2) - GameCanvas.cameraY, arcMaxWidth, arcHeight, 0, 360);
            }
        }
    }

    /**
     * Turns the position in the current sequence into a frame id. That id picks the row of
     * drawFrames[type] in paint and is compared with targets in isFinished.
     */
    private int getFrame()
    {
        return animFrames[frame];
    }

    /**
     * A new array is built on each call, so the box follows offsetY as the object falls or bobs.
     */
    public final int[] getHitBox()
    {
        int box[] = hitBoxes[type];
        // Returns x, top y, width, height and the ground posY. For type 0 the box spans posX-32 to
        // posX+32 and rises 27 px above posY+offsetY.
        return new int[] {
            posX + box[0], posY + offsetY + box[1], box[2], box[3], posY
        };
    }

    /**
     * The first of the four attackProps values is the one update tests above zero to decide
     * whether this type deals damage.
     */
    public final int[] getAttackProperty()
    {
        // Position in x, z, y order, then a zero, then the four attackProps values for the type.
        return (new int[] {
            posX, offsetY, posY, 0, attackProps[type][0], attackProps[type][1], attackProps[type][2], attackProps[type][3]
        });
    }

    /**
     * State -2 still counts as active, so an object stays alive while its closing effect plays;
     * only -1 ends it.
     */
    public final boolean isActive()
    {
        if(state != -1)
            return true;
        return false;
    }

    private byte delays[] = {
        10, 5, 5, 5, 5, 5, 5, 5, 5, 5, 
        10, 10
    };
    static final byte stageImages[][] = {
        {
            0, 15, 27
        }, {
            1, 40
        }, {
            2, 4
        }, {
            3, 11, 39
        }, {
            6, 3, 14
        }, {
            10, 4, 11, 17, 30
        }
    };
    /**
     * Static, so one type 7 strike affects every type 8 and 9 object at once; init does not clear
     * it.
     */
    static boolean done;
    /**
     * Each object owns one Effect. paint draws it while it is active, and types 4 and 5 wait for
     * it to end before going inactive.
     */
    private Effect effects = new Effect();
    /**
     * Set when a type 4 or 5 object breaks; nothing here clears it.
     */
    boolean broken;
    /**
     * True while a type 3 charge is running; paint draws the bar only then.
     */
    private boolean charging;
    /**
     * Counts updates with a strike on types 4 and 5; every fourth one advances the break state.
     */
    private int hitCounter;
    /**
     * For types 1 and 10, true from the moment the fall starts until the landing.
     */
    private boolean triggered;
    /**
     * Set by update when the player's attack area overlaps the hit box.
     */
    boolean activated;
    /**
     * Pixels added to offsetY per move; positive moves toward the ground. Falls add 2 per update,
     * and type 11 flips its sign.
     */
    private int velocity;
    static final byte commonImages[] = {
        4, 5, 7, 8, 9
    };
    /**
     * Per type: x offset, y offset from posY+offsetY, width, height.
     */
    private static int hitBoxes[][] = {
        {
            -32, -27, 64, 27
        }, {
            -24, -32, 48, 32
        }, {
            -13, -20, 20, 20
        }, {
            -21, -70, 44, 70
        }, {
            -24, -87, 48, 87
        }, {
            -8, -68, 16, 68
        }, {
            0, 0, 0, 0
        }, {
            -5, -15, 10, 15
        }, {
            -13, -20, 25, 10
        }, {
            -14, -60, 28, 30
        }, {
            -32, -36, 64, 48
        }, {
            -32, -27, 64, 27
        }
    };
    /**
     * Per type, four values appended to getAttackProperty. A positive first value marks a damaging
     * type: types 0, 1, 5, 7, 8, 9, 10 and 11.
     */
    private static int attackProps[][] = {
        {
            60, 2, 0, 0
        }, {
            40, 1, 0, 0
        }, {
            0, 0, 0, 0
        }, {
            0, 0, 0, 0
        }, {
            0, 0, 0, 0
        }, {
            12, 1, 0, 0
        }, {
            0, 0, 0, 0
        }, {
            12, 1, 0, 0
        }, {
            30, 1, 0, 0
        }, {
            12, 1, 0, 0
        }, {
            60, 2, 0, 0
        }, {
            30, 2, 0, 0
        }
    };
    /**
     * Update counter for the type 3 charge; the bar width is timer / 3.
     */
    int timer;
    /**
     * Frame id of each type's harmful moment for the default branch of isFinished. Types 0, 1 and
     * 10 use their own branches instead.
     */
    static int targets[] = {
        3, 3, -1, -1, -1, -1, -1, -1, 3, 3, 
        0, 0
    };
    /**
     * Indexed by the current frame id in demo mode before step 8. Ids 0 to 4 map to themselves and
     * so always match, while id 5 maps to 3.
     */
    private static int altTargets[] = {
        0, 1, 2, 3, 4, 3
    };
    static int frameSeq[] = {
        0, 0, 0, 1, 1, 1, 1, 1, 1
    };
    static int promptFrameIndex;
    static boolean playerNear = false;
    /**
     * Half-width of the type 11 shadow while in the air, changed by 1 on each paint.
     */
    private int arcWidth;
    private int arcMaxWidth = 50;
    private int arcHeight = 20;
    /**
     * The frame-id sequence for the current type and state; set by setState and stepped through by
     * frame.
     */
    private short animFrames[];
    // source regions per type: x, y, width, height
    private static short spriteDefs[][][] = {
        {
            {
                0, 0, 32, 27
            }, {
                0, 27, 15, 3
            }, {
                15, 27, 15, 3
            }
        }, {
            {
                0, 0, 23, 24
            }
        }, {
            {
                0, 0, 32, 26
            }, {
                32, 0, 32, 26
            }, {
                64, 0, 32, 26
            }
        }, {
            {
                0, 0, 60, 72
            }
        }, {
            {
                0, 0, 51, 88
            }, {
                51, 25, 51, 63
            }
        }, {
            {
                0, 0, 22, 80
            }, {
                22, 0, 22, 80
            }, {
                44, 0, 22, 80
            }
        }, {
            {
                0, 0, 34, 72
            }, {
                34, 0, 34, 72
            }, {
                68, 0, 34, 72
            }, {
                102, 0, 34, 72
            }
        }, {
            {
                0, 0, 11, 16
            }, {
                11, 0, 11, 16
            }
        }, {
            {
                21, 78, 25, 9
            }, {
                46, 49, 11, 38
            }, {
                11, 78, 6, 9
            }, {
                0, 0, 29, 78
            }, {
                31, 0, 25, 48
            }, {
                29, 54, 17, 14
            }
        }, {
            {
                0, 0, 30, 30
            }, {
                34, 3, 6, 25
            }, {
                0, 31, 13, 10
            }, {
                13, 30, 16, 12
            }, {
                0, 42, 15, 11
            }, {
                15, 43, 15, 12
            }, {
                30, 37, 13, 11
            }
        }, {
            {
                0, 0, 20, 13
            }, {
                20, 0, 17, 15
            }, {
                37, 0, 15, 16
            }
        }, {
            {
                0, 0, 63, 52
            }, {
                63, 0, 39, 52
            }
        }
    };
    // per type and frame, groups of four: image index, region index (negative = mirrored), x offset, y offset
    private static short drawFrames[][][] = {
        {
            {
                7, 1, -16, -27, 7, 3, -8, -15
            }, {
                7, 1, -16, -27, 7, 2, -8, -15
            }
        }, {
            {
                8, 1, -12, -24
            }
        }, {
            {
                3, 1, -16, -26
            }, {
                3, 2, -16, -26
            }, {
                3, 3, -16, -26
            }
        }, {
            {
                0, 1, -30, -72
            }
        }, {
            {
                1, 1, -25, -88
            }, {
                1, 2, -25, -63
            }
        }, {
            {
                2, 1, -11, -80
            }, {
                2, 2, -11, -80
            }, {
                2, 3, -11, -80
            }
        }, {
            {
                3, 1, -17, -72
            }, {
                3, 2, -17, -72
            }, {
                3, 3, -17, -72
            }, {
                3, 4, -17, -72
            }
        }, {
            {
                4, 1, -6, -16
            }, {
                4, 2, -6, -16
            }
        }, {
            {
                5, 1, -12, -9
            }, {
                5, 1, -12, -9, 5, 2, -5, -45
            }, {
                5, 1, -12, -9, 5, 3, -2, -15, 5, 4, -13, -93
            }, {
                5, 1, -12, -9, 5, 5, -12, -97
            }, {
                5, 1, -12, -9, 5, 6, -8, -100
            }
        }, {
            {
                6, 1, -15, -55, 6, 2, -3, -25, 6, 6, -19, -49, 6, 3, -8, -42, 6, 4, -1, -58
            }, {
                6, 1, -15, -55, 6, 2, -3, -25, 6, 4, -14, -57, 6, 6, -13, -40, 6, 5, 7, -62
            }, {
                6, 1, -15, -55, 6, 2, -3, -25, 6, 4, -20, -37, 6, 5, -10, -61, 6, 7, 16, -65
            }, {
                6, 1, -15, -55, 6, 2, -3, -25, 6, 5, -22, -28, 6, 3, -3, -46, 6, 7, -3, -62
            }, {
                6, 1, -15, -55, 6, 2, -3, -25, 6, 7, -19, -20, 6, 3, -14, -46, 6, 6, 0, -50
            }, {
                6, 1, -15, -55, 6, 2, -3, -25
            }
        }, {
            {
                9, 1, -13, -13
            }, {
                9, 2, -10, -15
            }, {
                9, 3, -8, -16
            }
        }, {
            {
                10, 1, -31, -51, 
                10, 2, -19, -276, 
                10, 2, -19, -178, 
                10, 2, -19, -227, 
                10, 2, -19, -128, 
                10, 2, -19, -103
            }
        }
    };
    /**
     * Per type and state, the sequence of frame ids into keyPromptRows[type]. Types 6, 8, 9 and 11
     * have only state 0.
     */
    private static short animSequences[][][] = {
        {
            {
                0
            }, {
                0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 
                0, 1
            }
        }, {
            {
                0
            }, {
                0
            }
        }, {
            {
                0
            }, {
                1
            }, {
                2
            }
        }, {
            {
                0
            }, {
                0
            }, {
                0
            }
        }, {
            {
                0
            }, {
                1
            }, {
                1
            }
        }, {
            {
                2
            }, {
                1
            }, {
                0
            }
        }, {
            {
                0, 1, 2, 3
            }
        }, {
            {
                0
            }, {
                1
            }, {
                1
            }
        }, {
            {
                0, 1, 2, 3, 4, 0, 0, 0, 0
            }
        }, {
            {
                0, 1, 2, 3, 4, 5
            }
        }, {
            {
                0
            }, {
                0, 1, 2
            }
        }, {
            {
                0
            }
        }
    };
    /**
     * Each non-null row holds groups of five values, one group per object; null rows hold none.
     */
    static final short trapPlacements[][] = {
        {
            570, 0, 207, 8, 0, 595, 0, 250, 8, 0
        }, {
            434, -218, 218, 10, 0, 440, -249, 249, 10, 0, 
            448, -280, 280, 10, 0, 1108, 0, 211, 8, 10, 
            1118, 0, 232, 8, 10, 1129, 0, 255, 8, 10, 
            1142, 0, 279, 8, 10
        }, null, {
            1078, -30, 186, 7, 0, 978, 0, 197, 8, 0, 
            1004, 0, 257, 8, 0, 1130, 0, 202, 8, 0, 
            1156, 0, 253, 8, 0
        }, {
            272, 0, 233, 5, 0, 211, -120, 205, 11, 0, 
            250, -120, 253, 11, 0
        }, null, {
            262, -208, 208, 10, 0, 272, -258, 258, 10, 0, 
            475, 0, 237, 0, 1, 531, 0, 204, 0, 2, 
            768, -208, 208, 10, 0, 784, -256, 256, 10, 0
        }, {
            192, -192, 192, 10, 0, 208, -224, 224, 10, 0, 
            192, -256, 256, 10, 0, 884, -199, 199, 10, 0, 
            892, -234, 234, 10, 0, 899, -270, 270, 10, 0
        }, {
            320, 0, 204, 0, 1, 338, 0, 239, 0, 1, 
            358, 0, 278, 0, 1, 1051, -202, 202, 1, 0, 
            1062, -232, 232, 1, 0, 1073, -264, 264, 1, 0
        }, null, null, {
            470, -214, 214, 10, 0, 481, -265, 265, 10, 0, 
            870, -120, 206, 11, 0, 908, -120, 255, 11, 0, 
            436, 0, 179, 6, 0, 529, 0, 179, 6, 0, 
            579, 0, 179, 6, 0, 1167, 0, 179, 6, 0
        }, null, {
            241, 0, 210, 0, 3, 241, 0, 210, 0, 0, 
            253, 0, 269, 0, 0, 665, -222, 222, 10, 0, 
            678, -263, 263, 10, 0
        }, {
            517, -30, 186, 7, 0, 236, 0, 174, 9, 0
        }, {
            270, 0, 189, 8, 1, 640, 0, 180, 3, 0, 
            780, 0, 203, 0, 1, 787, 0, 260, 0, 1, 
            837, 0, 227, 0, 1
        }, null, {
            522, 0, 203, 8, 2, 1232, -120, 200, 11, 0, 
            1270, -120, 250, 11, 0
        }, {
            314, -208, 208, 10, 0, 324, -259, 259, 10, 0, 
            669, -211, 211, 10, 0
        }, null, {
            321, -220, 220, 1, 0, 364, -242, 242, 1, 0, 
            332, -272, 272, 1, 0
        }, null, {
            655, 0, 189, 8, 3, 1472, 0, 189, 8, 4
        }, null, null, null, null, {
            252, 0, 188, 8, 5, 1033, 0, 180, 3, 0
        }, {
            1317, 0, 238, 0, 4, 1072, -230, 230, 1, 0, 
            1072, -269, 269, 1, 0, 1130, -228, 228, 1, 0, 
            1130, -269, 269, 1, 0
        }, null, {
            246, -210, 210, 10, 0, 256, -261, 261, 10, 0, 
            576, -120, 224, 11, 0, 665, -120, 199, 11, 0, 
            693, -120, 260, 11, 0
        }, null, null, null, null, null, {
            562, 0, 200, 8, 6
        }, null, null, {
            313, 0, 180, 6, 1, 1060, 0, 192, 8, 7
        }, {
            604, 0, 189, 4, 0
        }, null, {
            404, 0, 214, 8, 9, 448, -225, 225, 10, 0, 
            459, -274, 274, 10, 0, 490, -246, 246, 10, 0
        }, {
            395, -225, 225, 10, 0, 405, -275, 275, 10, 0, 
            827, -224, 224, 1, 0, 849, -272, 272, 1, 0, 
            886, -240, 240, 1, 0, 1340, 0, 205, 8, 7
        }, null, {
            418, -223, 223, 10, 0, 417, -277, 277, 10, 0, 
            482, 0, 205, 0, 0, 1162, -249, 249, 1, 0, 
            1199, -215, 215, 1, 0, 1209, -248, 248, 1, 0, 
            1221, -280, 280, 1, 0
        }, {
            807, 0, 206, 8, 8, 969, 0, 204, 8, 8, 
            1237, -218, 218, 10, 0, 1260, -246, 246, 10, 0, 
            1248, -276, 276, 10, 0
        }
    };
    /**
     * The innermost lists hold groups of three ints, and most of them begin with a 0, 0, 0 group.
     * new int[3] is a single zero group, and entry 2 has no lists.
     */
    static final int patternOffsets[][][] = {
        {
            new int[] {
                0, 0, 0, 0, 0, 30, 0, 0, 60
            }, new int[3], new int[] {
                0, 0, 0, 3, 0, 71
            }, new int[] {
                0, 0, 0, 12, 0, 59
            }, new int[] {
                0, 0, -30, 0, 0, 30
            }
        }, {
            new int[3]
        }, {
            
        }, {
            new int[3]
        }, {
            new int[3]
        }, {
            new int[3]
        }, {
            new int[3], new int[] {
                0, 0, 0, 99, 0, 0, 223, 0, 0, 672, 
                0, 0, 783, 0, 0
            }
        }, {
            new int[3]
        }, {
            new int[] {
                0, 0, 0, 34, 0, 0, 69, 0, 0, 9, 
                0, 15, 42, 0, 15, 75, 0, 15, 18, 0, 
                30, 50, 0, 30, 85, 0, 30
            }, new int[] {
                0, 0, 0, 8, 0, 27, 18, 0, 59, 29, 
                0, 87, 86, 0, 17, 95, 0, 42, 104, 0, 
                74
            }, new int[] {
                0, 0, 0, 13, 0, 33, 29, 0, 65, 83, 
                0, 13, 97, 0, 46
            }, new int[] {
                0, 0, 0, 73, 0, 4, 15, 0, 25, 89, 
                0, 34, 30, 0, 55, 106, 0, 69, 45, 0, 
                82
            }, new int[] {
                0, 0, 0, -41, 0, 12, 55, 0, 25, -47, 
                0, 38, 29, 0, 53, -65, 0, 72, 42, 0, 
                87
            }, new int[] {
                0, 0, 0, 88, 0, 16, 9, 0, 29, 96, 
                0, 42, 105, 0, 72, 29, 0, 85
            }, new int[] {
                0, 0, 0, 84, 0, 8, 15, 0, 27, 99, 
                0, 40, 30, 0, 59, 112, 0, 71, 46, 0, 
                90
            }, new int[] {
                0, 0, 0, 15, 0, 27, 32, 0, 58, 47, 
                0, 91
            }, new int[] {
                0, 0, 0, 8, 0, 25, 16, 0, 50, 27, 
                0, 79
            }, new int[] {
                0, 0, 0, 5, 0, 18, 11, 0, 38, 17, 
                0, 56, 24, 0, 75
            }, new int[3]
        }, {
            new int[] {
                0, 0, 0, 300, 0, 0, 537, 0, 0
            }
        }, {
            new int[3]
        }, {
            new int[3], new int[] {
                0, 0, 0, 15, 0, 30, -15, 0, -30
            }
        }
    };
}
