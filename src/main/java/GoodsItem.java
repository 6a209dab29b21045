/*
 * A pooled pickup that pops out of a point in an arc, lands, and is picked up when it touches the
 * player's body box; some types pay gold, others hp. init readies a slot, and spawnCoins fills up
 * to eight free slots of GameCanvas.items that way. Each tick, update moves the item, tests the
 * player and counts down its lifetime, while draw paints a ground shadow, the animated sprite and,
 * after pickup, a rising blinking amount label. The methods share the state field: -1 means free
 * or finished, 0 alive, and -2 (collectedState) picked up but still showing its label. The static
 * tables are all indexed by type.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GoodsItem extends GameObject {
    /**
     * Amount paid on pickup, copied from prices by init; collect shows no label when it is not
     * positive.
     */
    private int value;
    private int collectedState = -2;
    /**
     * Lifetime in update ticks, set to 50 by init; when it runs out the slot returns to state -1.
     */
    private int timer;
    private int gravity;
    /**
     * Only kind 5 is stepped, in update, and nothing here draws it.
     */
    private Effect effect = new Effect();
    private int offset;
    /**
     * Pixels the label has risen. update adds 4 per tick and ends the item once it reaches 50,
     * which takes 13 ticks (12 ticks give only 48).
     */
    private int labelRise;
    /**
     * Its parity picks the label colour, red on even counts and white on odd.
     */
    private int blinkCounter;
    private boolean labelShown;
    /**
     * Text placed before prices[type] in the label, one entry per type.
     */
    private String[] labels = new String[] { "",
            "",
            "",
            "",
            "金币+",
            "",
            "金币+",
            "生命值+",
            "生命值+"
    };
    /**
     * Layout rows for the current state, taken from frameSets; draw's frameIndex walks through
     * them.
     */
    private short[] frames;
    /**
     * Per type, source rectangles {x, y, width, height} on the image; the x values of type 4 (0,
     * 7, 18, 31) each advance by the widths before them. Layouts refer to them by a signed number
     * counting from 1.
     */
    private static short[][][] sprites = new short[][][] {
            {
                    { 0, 0, 16, 16 }
            },
            {
                    { 0, 0, 15, 13 }
            },
            {
                    { 0, 0, 14, 14 }
            },
            {
                    { 0, 0, 16, 16 }
            },
            {
                    { 0, 0, 7, 12 },
                    { 7, 0, 11, 12 },
                    { 18, 0, 13, 12 },
                    { 31, 0, 11, 12 }
            },
            {
                    { 0, 0, 25, 24 }
            },
            {
                    { 0, 0, 23, 12 },
                    { 23, 0, 23, 12 }
            },
            {
                    { 0, 0, 15, 12 },
                    { 15, 0, 15, 12 }
            },
            {
                    { 0, 0, 16, 12 },
                    { 16, 0, 16, 12 }
            }
    };
    /**
     * Per type, one row per animation step, made of groups of four: index into
     * GameCanvas.goodsImages, signed sprite number (negative mirrors), x offset and y offset.
     * Several types share an image, for example types 1 and 6 both use image 1.
     */
    private static short[][][] prizeLayouts = new short[][][] {
            {
                    { 0, 1, -9, -17 }
            },
            {
                    { 1, 1, -9, -15 }
            },
            {
                    { 2, 1, -9, -15 }
            },
            {
                    { 3, 1, -9, -17 }
            },
            {
                    { 0, 1, -3, -12 },
                    { 0, 2, -5, -12 },
                    { 0, 3, -6, -12 },
                    { 0, 4, -5, -12 }
            },
            {
                    { 5, 1, -13, -24 }
            },
            {
                    { 1, 1, -12, -12 },
                    { 1, 2, -12, -12 }
            },
            {
                    { 2, 1, -8, -12 },
                    { 2, 2, -8, -12 }
            },
            {
                    { 3, 1, -8, -12 },
                    { 3, 2, -8, -12 }
            }
    };
    /**
     * Per type and state, the order of layout rows to play; only state 0 is listed. Type 4 cycles
     * rows 0 to 3, types 6 to 8 alternate rows 0 and 1, and the rest hold row 0.
     */
    private static short[][][] frameSets = new short[][][] {
            { new short[1] },
            { new short[1] },
            { new short[1] },
            { new short[1] },
            { { 0, 1, 2, 3 } },
            { new short[1] },
            { { 0, 1 } },
            { { 0, 1 } },
            { { 0, 1 } }
    };
    /**
     * Per type, {dx, dy, width, height} relative to posX and the lifted height posY + offsetY,
     * read by getBounds.
     */
    private static int[][] hitBoxes = new int[][] {
            { -9, -17, 18, 17 },
            { -9, -15, 18, 15 },
            { -9, -15, 18, 15 },
            { -9, -17, 18, 17 },
            { -7, -16, 14, 16 },
            { -13, -24, 20, 24 },
            { -13, -24, 20, 24 },
            { -13, -24, 20, 24 },
            { -13, -24, 20, 24 }
    };
    /**
     * Per type, the amount added to gold (types 4 and 6) or hp (types 7 and 8), also printed in
     * the label.
     */
    static final int[] prices = new int[] { 45, 30, 1, 1, 50, 60, 100, 50, 100 };

    public GoodsItem() {
        // New slots start at -1, so isActive reports false until init runs.
        state = -1;
    }

    /**
     * offsetY is the height above ground, negative meaning up, and baseY becomes the ground depth
     * posY.
     */
    public final void init(int id, int type, int posX, int offsetY, int baseY) {
        this.id = id;
        this.type = type;
        state = 0;
        this.posX = posX;
        // Keeps the spawn inside the visible width: with cameraX 0, screenWidth 240 and posX 300,
        // posX becomes 240.
        if (this.posX > GameCanvas.cameraX + GameCanvas.screenWidth) {
            this.posX = GameCanvas.cameraX + GameCanvas.screenWidth;
        } else if (this.posX < GameCanvas.cameraX) {
            this.posX = GameCanvas.cameraX;
        }
        this.offsetY = offsetY;
        this.posY = baseY;
        this.value = prices[this.type];
        this.timer = 50; // 定时器

        this.gravity = 4; // 下降加速度
        this.labelShown = false;
        this.blinkCounter = 0;
        this.labelRise = 0;

        int speedX = GameResources.randomInt(3);
        int jumpHeight = 50 + GameResources.randomInt(11); // 随机跳起高度

        int currentHeight = 0; // 当前高度
        this.offset = 0; // 偏移量

        int currentSpeed = 0; // 当前速度
        // Finds the launch speed by letting speed grow by gravity until the summed height reaches
        // jumpHeight. With a jump height of 50 the speeds go 4, 8, 12, 16, 20 and the heights 4,
        // 12, 24, 40, 60, so speedY is -20. update then adds 4 per tick, so the item rises
        // 20+16+12+8+4 = 60 before falling back.
        while (currentHeight < jumpHeight) {
            currentSpeed += this.gravity; // 速度逐渐增加
            currentHeight += currentSpeed; // 高度逐渐增加
            this.offset += 2; // 偏移量逐渐增加
        }

        int speedY = -currentSpeed; // 跳起速度
        // Drift along posY, the depth axis, applied in update while airborne.
        int depthSpeed = GameResources.randomInt(2);
        setMotion(speedX, speedY, depthSpeed);
        // State 0 selects the first frame set of the type.
        setFrames(frameSets[this.type], this.state);

        System.out.println("create goods");
    }

    /**
     * Every itemTypes entry is 4, so any pick gives a type 4 coin. Eight spawns are tried; an
     * attempt that finds no free slot is dropped.
     */
    public static void spawnCoins(int posX, int offsetY, int baseY) {
        int[] itemTypes = new int[] {
                4,
                4,
                4,
                4,
                4,
                4,
                4,
                4,
                4,
                4,
                4,
                4,
                4,
                4,
                4,
                4
        };
        if (GameCanvas.items == null) {

            return;
        }
        int count = 8;
        for (int i = 0; i < count; i++) {
            int idx = GameCanvas.findFreeSlot(GameCanvas.items);
            if (idx != -1) {
                GameCanvas.items[idx].init(
                        idx,
                        itemTypes[GameResources.randomInt(itemTypes.length)],
                        posX,
                        offsetY,
                        baseY);
            }
        }
    }

    /**
     * The mission event with the item's type fires for every pickup; the label only starts when
     * value is positive.
     */
    public final void collect(int id) {
        try {
            this.frameIndex = 0;
            // -2 equals collectedState, so this marks the item as collected: update stops moving it,
            // draw stops drawing the sprite, and the check below always passes. setFrames ignores
            // the negative state, so frames keeps its previous array.
            this.state = -2;
            setFrames(frameSets[this.type], this.state);
            if (this.state == this.collectedState) {
                GameCanvas.missionManager.onMissionEvent(1, this.type);
                if (this.value <= 0) {

                    return;
                }
                this.labelShown = true;
            }
        } catch (Exception exc) {
            System.out.println(new StringBuffer("changeAction  goods").append(exc).toString());
        }
    }

    private void setMotion(int speedX, int speedY, int speedZ) {
        this.speedX = speedX;
        this.speedY = speedY;
        this.speedZ = speedZ;
    }

    private void setFrames(short[][] frameData, int state) {
        if (state < 0) {
            return;
        }
        this.frames = frameData[state];
    }

    public final void draw(Graphics g) {
        int debug = 0;
        try {
            debug = 1;
            // Collected items lose their sprite and shadow but may still draw their label below.
            if (this.state != this.collectedState) {
                if (this.offsetY >= 0) {
                    debug = 2;
                    drawShadow(g);
                    debug = 3;
                    drawPrizes(g);
                } else {
                    debug = 4;
                    drawShadow(g);
                    debug = 5;
                    drawPrizes(g);
                }
                debug = 6;
                // Animation halts while GameCanvas.blackout is set. The index wraps so the frame set
                // loops.
                if (!GameCanvas.blackout) {
                    this.frameIndex++;
                    if (this.frameIndex >= this.frames.length) {
                        this.frameIndex = 0;
                    }
                }
            }
            // A finished item draws nothing more.
            if (this.state == -1) {

                return;
            }
            if (this.labelShown) {
                debug = 7;
                g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                if (this.blinkCounter % 2 == 0) {
                    g.setColor(0xff0000);
                } else {
                    g.setColor(0xffffff);
                }
                // Label y example: posY 200, offsetY 0, labelRise 8 and cameraY 0 give 200 - 30 -
                // 8 = 162.
                g.setFont(GameCanvas.font);
                // Anchor 17 is TOP | HCENTER, so the text is centred on posX and drifts up with
                // labelRise. The colour alternates between red and white every tick.
                g.drawString(
                        new StringBuffer(String.valueOf(this.labels[this.type])).append(prices[this.type])
                                .toString(),
                        this.posX - GameCanvas.cameraX,
                        ((this.offsetY + this.posY) - 30
                                - this.labelRise)
                                - GameCanvas.cameraY,
                        Graphics.TOP | Graphics.HCENTER);
            }
        } catch (Exception exc) {
            GameCanvas.showErrorAlert(GameCanvas.intToString(33), exc);
            System.out.println(new StringBuffer(" goods draw").append(exc).append("debug = ").append(debug)
                    .toString());
        }
    }

    /**
     * Moves an uncollected item and checks pickup, then steps the effect and label, and finally
     * the lifetime.
     */
    public final void update() {
        int debug = 0;
        try {
            if (this.state == this.collectedState) {

            } else {

                // speedY starts negative, so offsetY first grows more negative (higher) and then
                // returns toward 0.
                this.offsetY += this.speedY; // 更新偏移量
                // Horizontal and depth moves are dropped when GameCanvas refuses them, but the vertical
                // arc always proceeds.
                if (GameCanvas.canMoveBy(this.posX, this.speedX)) {
                    this.posX = this.posX + this.speedX;
                }
                if (GameCanvas.isInRange((this.posY + this.speedZ))) {
                    this.posY = this.posY + this.speedZ;
                }

                // Gravity keeps adding after landing; the clamp below pins offsetY back to 0 each
                // tick.
                this.setMotion(this.speedX, this.speedY + this.gravity, this.speedZ);

                // Landing: the item sits on the ground and stops sliding in x and depth.
                if (this.offsetY >= 0) {
                    this.offsetY = 0;
                    this.speedX = 0;
                    this.speedZ = 0;
                }
                // A landed pickup that the player's body touches is collected: coins (types 4 and
                // 6) add their price to his gold, types 7 and 8 to his hp.
                FighterActor player = GameCanvas.player;
                // Only grounded items can be picked up, and getBounds includes the lift in its y.
                if (this.offsetY >= 0 && Sprite.overlaps(getBounds(), player.getBodyBox())) {
                    if (this.type == 4 || this.type == 6) {
                        player.setGold(player.getGold() + this.value);
                    } else if (this.type >= 7) {
                        player.setHp(player.hp + this.value);
                    }
                    // After this the state is -2, so later ticks skip movement and pickup.
                    collect(this.id);
                }
            }
            if (this.state != -1) {
                // Kind 5 rises 2 pixels per tick until it is 20 above startY, then resets and goes
                // idle.
                if (this.effect.state != -1) {
                    debug = 2;
                    if (this.effect.state != this.effect.idleState) {
                        switch (this.effect.kind) {
                            case 5:

                                this.effect.offsetY -= 2;

                                if (this.effect.offsetY <= this.effect.startY - 20) {
                                    this.effect.offsetY = 0;
                                    this.effect.startY = 0;
                                    this.effect.state = this.effect.idleState;
                                }
                                break;
                            default:
                                break;
                        }
                    }

                }
                // Counts the label's blink and rise; finishing sets state -1 so draw stops.
                if (this.labelShown) {
                    this.blinkCounter++;
                    this.labelRise += 4;
                    if (this.labelRise >= 50) {
                        this.state = -1;
                        this.labelRise = 0;
                        this.labelShown = false;
                    }
                }
            }
            if (FighterActor.statBonuses[2] == -1) {

                return;
            }
            // The lifetime countdown runs in every state, so after 50 ticks the item is cleared
            // even while a collected label is still rising. While FighterActor.statBonuses[2] is -1 the
            // countdown is paused.
            this.timer--;
            if (this.timer > 0) {

                return;
            }
            this.timer = 0;
            this.state = -1;

        } catch (Exception e) {
            System.out.println(new StringBuffer("goods ").append(e).append(" debug = ").append(debug).toString());
        }
    }

    /**
     * Draws the pieces of the current layout row. Example, type 4 at frameIndex 2: frames row 2 is
     * {0, 3, -6, -12}, sprite 3 is {18, 0, 13, 12}, so image 0 is drawn at x = posX - cameraX + 6
     * - 13 and y = posY + offsetY - cameraY - 12.
     */
    private void drawPrizes(Graphics g) {
        int debug = 0;
        try {
            if (this.frameIndex < 0) {

                return;
            }
            debug = 1;
            int layoutRow = this.frames[this.frameIndex];
            debug = 2;
            short[] prizes = prizeLayouts[this.type][layoutRow];
            debug = 3;
            // Each piece takes four values, so the count is length >> 2; every listed row holds
            // one piece.
            for (int j = 0; j < prizes.length >> 2; j++) {
                debug = 3;
                int frameId = Math.abs(prizes[(j << 2) + 1]) - 1;
                short[] frame = sprites[this.type][frameId];
                debug = 4;
                short signedFrame = prizes[(j << 2) + 1];
                // A positive number draws normally (0), a negative one mirrored (1), and zero
                // gives -1.
                int mirrorFlag = signedFrame > 0 ? 0 : signedFrame < 0 ? 1 : -1;
                debug = 5;
                short picId = prizes[j << 2];
                Image pic = GameCanvas.goodsImages[picId];
                debug = 6;
                if (pic != null) {
                    debug = 8;
                    GameResources.drawFrameFlipped(
                            g,
                            frame,
                            ((this.posX - GameCanvas.cameraX
                                    - prizes[(j << 2) + 2])
                                    - frame[2]),
                            ((this.posY
                                    + this.offsetY)
                                    - GameCanvas.cameraY)
                                    + prizes[(j << 2) + 3],
                            mirrorFlag,
                            pic);
                } else {
                    System.out.println(new StringBuffer("PIC NOT EXIST ERROR = ").append(prizes[j << 2])
                            .append(" type = ").append(this.type).toString());
                }
            }
        } catch (Exception e) {
            System.out.println(new StringBuffer("drawprize error =  ").append(e).append(" debug = ")
                    .append(debug).append(" type = ").append(this.type).toString());
        }
    }

    private void drawShadow(Graphics g) {
        g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        g.setColor(0);
        // The shadow uses posY only, so it stays on the ground while the item is in the air.
        g.fillArc((this.posX - 10) - GameCanvas.cameraX, (this.posY - 6) - GameCanvas.cameraY, 20, 6, 0, 360);
    }

    public final int[] getBounds() {
        int[] b = hitBoxes[this.type];
        // The fifth element carries posY for depth. Type 0 at posX 100, posY 200, offsetY 0
        // gives {91, 183, 18, 17, 200}.
        return new int[] { this.posX + b[0], (this.posY + this.offsetY) + b[1], b[2], b[3], this.posY };
    }

    public final boolean isActive() {
        // Both a freed slot and a finished item report -1; collected items (-2) still count as
        // active.
        return this.state != -1;
    }

}
