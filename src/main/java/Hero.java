/*
 * Hero is an Actor driven by a small state machine in which state -1 marks it inactive. reset
 * places it and calls setState, which picks a frame sequence through actionIndex and sets
 * velocities for the idle (0), rising (12) and falling (20) states. Each update advances the
 * frame, applies the velocities, then moves the rising or falling state toward its end. All
 * instances share the static tables, indexed by the actor type, which supply frame sequences, part
 * layouts and part boxes.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Hero extends Actor {
    /**
     * Eight rows of five shorts, one row for each scene that sceneMobRow maps to a non-negative
     * value.
     */
    static short[][] mobSpawns;

    static byte[] sceneMobRow;
    /**
     * Maps a state (0 to 32) to an index into animations[type]; only states 0, 12 and 20 map to a
     * sequence.
     */
    private static byte[] actionIndex;

    /**
     * Indexed [type][sequence]; each value is a frame number into frameLayouts[type], so type 4's
     * first sequence shows layout 0 twice, then layout 1 twice.
     */
    private static short[][][] animations;
    /**
     * Indexed [type][frame]; each layout is made of groups of four shorts, and the second value of
     * each group lies between 1 and the number of boxes that partBoxes holds for that type.
     */
    private static short[][][] frameLayouts;
    /**
     * Indexed [type][box]; each box is four shorts, and type 4 has 23 of them.
     */
    private static short[][][] partBoxes;

    /**
     * Starts at -1 so that isActive and render ignore the hero until reset is called.
     */
    public Hero() {
        this.state = -1;
    }

    /**
     * The third parameter is ignored; the position fields are set before setState so that the new
     * state starts from them.
     */
    public final void reset(int actorId, int actorType, int unused, int x, int height, int groundRow, int initialState) {
        this.id = actorId;
        this.type = actorType;
        this.state = 0;
        this.posX = x;
        this.offsetY = height;
        this.posY = groundRow;
        // idleWhenDone starts false so a non-zero initial state is not cut short when its frames finish.
        this.idleWhenDone = false;
        this.setState(initialState);
    }

    public final boolean isActive() {
        return this.state != -1;
    }

    /**
     * advanceFrame runs before the movement, so a sequence that ends and returns to state 0 zeroes
     * the velocities in time for this tick.
     */
    public final void update() {
        this.advanceFrame();
        this.offsetY = this.offsetY + this.velY;
        this.posX += this.velX;
        // posY moves only when the new value is in range; an out-of-range step is dropped, not
        // clamped.
        if (GameCanvas.isInRange(this.posY + this.velZ)) {
            this.posY += this.velZ;
        }

        switch (this.state) {
            // Gravity is added to velY after the move, so it takes effect on the next tick; the
            // hero is deactivated once offsetY reaches -240, the same height that setState passes
            // to computeJump.
            case 12:
                this.setVelocity(this.velX, this.gravity + this.velY, this.velZ);
                if (this.offsetY <= -240) {
                    this.state = -1;
                }
                break;
            // velY starts at 4 and grows by 2 each tick: from offsetY -30 the hero passes -26,
            // -20, -12 and -2, then overshoots to 10, is snapped to 0 and goes idle.
            case 20:
                this.setVelocity(this.velX, this.gravity + this.velY, this.velZ);
                if (this.offsetY >= 0) {
                    this.offsetY = 0;
                    this.velY = 0;
                    this.setState(0);
                    this.idleWhenDone = true;
                }
        }

        // clear the pending request flag tied to this actor type
        switch (this.type) {
            // Type 0 clears blinkOn and type 1 clears alertOn on every update; types 2 to 4 clear
            // nothing.
            case 0:
                GameCanvas.blinkOn = false;
                break;
            case 1:
                GameCanvas.alertOn = false;
            case 2:
            case 3:
        }

    }

    public final void advanceFrame() {
        ++this.frameIndex;
        // Only with idleWhenDone set does a hero return to state 0 at the end of its frames; state 12 clears it,
        // so it runs until it is deactivated.
        if (this.isFrameOver() && this.idleWhenDone) {
            this.setState(0);
        }

    }

    /**
     * frameIndex is reset so that the new sequence starts at its first frame.
     */
    public final void setState(int newState) {
        // state doubles as the active marker, so any state but -1 keeps the hero active; the 0
        // written by reset is replaced here.
        this.state = newState;
        this.frameIndex = 0;
        this.setFrames(animations[this.type], actionIndex[this.state]);
        switch (this.state) {
            case 0:
                this.setVelocity(0, 0, 0);
                this.idleWhenDone = true;
                break;
            case 12:
                this.gravity = 2;
                this.setVelocity(0, computeJump(this.gravity, 240), 0);
                this.idleWhenDone = false;
                break;
            // State 20 leaves idleWhenDone untouched, so after reset it stays false and the fall
            // lasts until update lands the hero.
            case 20:
                this.gravity = 2;
                this.setVelocity(0, 4, 0);
        }

    }

    public final void render(Graphics g) {
        if (this.state != -1) {
            this.drawBody(g);
            // The shadow is drawn after the body.
            this.drawShadow(g, 16);
        }

    }

    /**
     * Returns the layout for a frame number taken from the current sequence.
     */
    public final short[] getFrameParts(int frame) {
        return frameLayouts[this.type][frame];
    }

    /**
     * Box ids are 1-based and their sign is dropped, so both 3 and -3 select partBoxes[type][2].
     */
    public final short[] getFrameBoxes(int boxId) {
        return partBoxes[this.type][Math.abs(boxId) - 1];
    }

    /**
     * The image comes from GameCanvas.npcImages no matter which type the hero has.
     */
    public final Image getImage(int index) {
        return GameCanvas.npcImages[index];
    }


    static {
        // All eight rows share the same values apart from the second one.
        mobSpawns = new short[][]{new short[]{4, 140, 0, 200, 2}, new short[]{4, 150, 0, 200, 2}, new short[]{4, 150, 0, 200, 2}, new short[]{4, 163, 0, 200, 2}, new short[]{4, 163, 0, 200, 2}, new short[]{4, 141, 0, 200, 2}, new short[]{4, 146, 0, 200, 2}, new short[]{4, 146, 0, 200, 2}};

        // Eight scenes map to values 0 to 7, one for each of the eight rows of mobSpawns; every
        // other scene is -1.
        byte[] mobRowByScene = new byte[47];

        mobRowByScene[0] = -1;
        mobRowByScene[1] = -1;
        mobRowByScene[2] = -1;
        mobRowByScene[3] = -1;
        mobRowByScene[4] = 0;
        mobRowByScene[5] = -1;
        mobRowByScene[6] = -1;
        mobRowByScene[7] = 1;
        mobRowByScene[8] = -1;
        mobRowByScene[9] = -1;
        mobRowByScene[10] = -1;
        mobRowByScene[11] = -1;
        mobRowByScene[12] = -1;
        mobRowByScene[13] = 2;
        mobRowByScene[14] = -1;
        mobRowByScene[15] = -1;
        mobRowByScene[16] = -1;
        mobRowByScene[17] = -1;
        mobRowByScene[18] = -1;
        mobRowByScene[19] = -1;
        mobRowByScene[20] = 3;
        mobRowByScene[21] = -1;
        mobRowByScene[22] = 4;
        mobRowByScene[23] = -1;
        mobRowByScene[24] = 5;
        mobRowByScene[25] = 6;
        mobRowByScene[26] = -1;
        mobRowByScene[27] = -1;
        mobRowByScene[28] = 7;
        mobRowByScene[29] = -1;
        mobRowByScene[30] = -1;
        mobRowByScene[31] = -1;
        mobRowByScene[32] = -1;
        mobRowByScene[33] = -1;
        mobRowByScene[34] = -1;
        mobRowByScene[35] = -1;
        mobRowByScene[36] = -1;
        mobRowByScene[37] = -1;
        mobRowByScene[38] = -1;
        mobRowByScene[39] = -1;
        mobRowByScene[40] = -1;
        mobRowByScene[41] = -1;
        mobRowByScene[42] = -1;
        mobRowByScene[43] = -1;
        mobRowByScene[44] = -1;
        mobRowByScene[45] = -1;
        mobRowByScene[46] = -1;

        Hero.sceneMobRow = mobRowByScene;

        // For type 4, state 20 maps to index 2, the sequence {3}, which shows only
        // frameLayouts[4][3].
        byte[] actionIndex = new byte[33];

        actionIndex[0] = 0;
        actionIndex[1] = -1;
        actionIndex[2] = -1;
        actionIndex[3] = -1;
        actionIndex[4] = -1;
        actionIndex[5] = -1;
        actionIndex[6] = -1;
        actionIndex[7] = -1;
        actionIndex[8] = -1;
        actionIndex[9] = -1;
        actionIndex[10] = -1;
        actionIndex[11] = -1;
        actionIndex[12] = 1;
        actionIndex[13] = -1;
        actionIndex[14] = -1;
        actionIndex[15] = -1;
        actionIndex[16] = -1;
        actionIndex[17] = -1;
        actionIndex[18] = -1;
        actionIndex[19] = -1;
        actionIndex[20] = 2;
        actionIndex[21] = -1;
        actionIndex[22] = -1;
        actionIndex[23] = -1;
        actionIndex[24] = -1;
        actionIndex[25] = -1;
        actionIndex[26] = -1;
        actionIndex[27] = -1;
        actionIndex[28] = -1;
        actionIndex[29] = -1;
        actionIndex[30] = -1;
        actionIndex[31] = -1;
        actionIndex[32] = -1;

        Hero.actionIndex = actionIndex;

        // Types 0 to 3 have a single one-frame sequence, and type 4 has the three sequences that
        // actionIndex refers to.
        Hero.animations = new short[][][]{
                new short[][]{new short[1]},
                new short[][]{new short[1]},
                new short[][]{new short[1]},
                new short[][]{new short[1]},
                new short[][]{new short[]{0, 0, 1, 1}, new short[]{2}, new short[]{3}}
        };

        // Types 0 to 3 use one group each, and its first value matches the type.
        Hero.frameLayouts = new short[][][]{
                new short[][]{new short[]{0, 1, -15, -40}},
                new short[][]{new short[]{1, 1, -17, -47}},
                new short[][]{new short[]{2, 1, -17, -33}},
                new short[][]{new short[]{3, 1, -17, -47}},
                new short[][]{
                        new short[]{0, 8, -7, -61, 0, 23, -12, -47, 0, 6, -7, -34, 0, 10, -6, -24, 0, 19, -11, -14, 0, 5, 1, -16},
                        new short[]{0, 8, -7, -60, 0, 23, -12, -46, 0, 16, -7, -33, 0, 13, -11, -16, 0, 5, 1, -16},
                        new short[]{0, 2, -7, -43, 0, 1, 3, -43, 0, 20, -23, -45, 0, 14, -8, -25, 0, 3, -6, -18},
                        new short[]{0, 22, -7, -71, 0, 17, -8, -57, 0, 9, -17, -56, 0, 15, 5, -42, 0, 11, -11, -42, 0, 21, -10, -31, 0, 4, -11, -17}
                }
        };

        // Types 0 to 3 have a single box at the origin, which is the id 1 that their layouts use.
        Hero.partBoxes = new short[][][]{
                new short[][]{new short[]{0, 0, 24, 42}},
                new short[][]{new short[]{0, 0, 79, 49}},
                new short[][]{new short[]{0, 0, 29, 33}},
                new short[][]{new short[]{0, 0, 39, 47}},
                new short[][]{new short[]{0, 0, 9, 16}, new short[]{9, 0, 10, 18}, new short[]{19, 0, 12, 18}, new short[]{31, 0, 7, 17}, new short[]{38, 0, 7, 16}, new short[]{45, 0, 15, 10}, new short[]{60, 0, 5, 54}, new short[]{45, 10, 13, 14}, new short[]{0, 16, 9, 14}, new short[]{32, 17, 12, 10}, new short[]{9, 18, 16, 11}, new short[]{25, 18, 7, 14}, new short[]{44, 24, 11, 16}, new short[]{0, 30, 14, 7}, new short[]{17, 30, 6, 5}, new short[]{29, 32, 15, 17}, new short[]{0, 37, 16, 15}, new short[]{16, 37, 13, 14}, new short[]{44, 40, 9, 14}, new short[]{0, 52, 16, 16}, new short[]{35, 54, 17, 14}, new short[]{52, 54, 13, 14}, new short[]{16, 55, 19, 13}}
        };

    }
}
