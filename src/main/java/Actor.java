/*
 * Holds one fighter's stats and animation state, plus static tables that every actor shares, read
 * from two resource streams. loadActorTables fills the frame tables through loadActorData and the
 * attack, hit area and image tables through loadOtherData. loadActorImages must run after that,
 * because it reads imageIds, extraImageMap and colorSwaps to load base images and recoloured
 * variants for the types listed in Stage.actorData. Each tick, advanceFrame moves frameIndex
 * through currentFrames, and drawBody turns the current frame number into parts of four shorts
 * (image id, box id, x, y), drawn flipped or not according to renderMode. getAttackArea and
 * getAttackProperty pick a skill from stateMap for type 0 or from skillIndices otherwise, then
 * read hitAreas, attackFrameData and attackProps for the current frame.
 */
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Adds stats, animation state and shared tables to the GameObject fields it reads here: posX,
 * posY, offsetY, velX, velY, velZ, frameIndex, type, width and height.
 */
public class Actor extends GameObject
{
    int             moveSpeed;
    int             jumpPower;
    boolean         idleWhenDone = true;
    Effect          hitEffect;
    int             ammo;
    boolean         ready;
    boolean         active;
    /**
     * Read by resetFrameIfOver: true wraps frameIndex back to 0 past the last frame, false holds
     * it on the last frame.
     */
    boolean         looping = true;
    /**
     * Frame numbers of the animation being played, indexed by frameIndex; each entry selects a row
     * of frameLayoutSets through getFrameParts.
     */
    short[]         currentFrames;
    /**
     * setVelocity treats 1 as the positive x direction and any other value as negative.
     */
    int             direction;
    /**
     * drawBody draws flipped for 0 and unflipped for 1 and skips every part for any other value;
     * getAttackArea places the hit box to the right of posX only for 1.
     */
    int             renderMode;
    /**
     * Column of stateMap (type 0) or of skillIndices (other types) that selects the current skill;
     * isActive is false only for 2.
     */
    int             stateIndex;
    int             stunTime;
    int             maxHp;
    /**
     * setHp caps this at maxHp but lets it go below zero; takeDamage floors it at 0.
     */
    int             hp;
    int             maxMp;
    int             mp;
    int             atkBonus;
    int             baseValue;
    int             armor;
    private int     gold;
    /**
     * Half-width of the shadow ellipse drawn while airborne, kept by drawShadow between 10 and
     * half the shadow width.
     */
    private int     arcWidth;
    int             level;
    /**
     * Five slots; getDamage indexes this with classId, so classId must stay below 5.
     */
    int[]           weaponLevels     = new int[5];
    int[]           weaponExp  = new int[5];
    int             exp;
    int             coins;
    int             hitCount;
    private boolean wasHit;
    private boolean stunned;
    private boolean invincible;
    int[]           receivedAttack;
    int             cooldown;
    int             castTime;
    int             comboCount;
    boolean         attacking;
    int             targetId;
    int             lastHitKey       = -1;
    /**
     * Set to true whenever setStunned(true) is called and never cleared by setStunned(false), so
     * it stays true after the stun ends.
     */
    boolean         wasStunned;
    /**
     * Written by computeJump: two per simulated step of the jump.
     */
    int             stepCount;
    /**
     * For type 0, picks the row of actionMap and stateMap, which have four rows each, so
     * getAttackArea and getAttackProperty need it between 0 and 3 there.
     */
    int             classId;
    /** Gravity added to velY each tick while airborne. */
    int             gravity;
    boolean         moving;
    /**
     * Indexed [typeOffset][boxId - 1]; entry 2 of each box is its width, which the flipped draw
     * subtracts to mirror the part about posX.
     */
    private static short[][][]   partBoxSets;
    /**
     * Indexed [typeOffset][frame]; each row is a run of four-short parts: image id and box id
     * (whose signs carry the mirror bits), then x and y offsets from the actor.
     */
    private static short[][][]   frameLayoutSets;
    /**
     * Indexed [set][action] to give a list of frame numbers; advanceRoll always uses set 0.
     */
    static short[][][]   keyFrames;
    /**
     * Indexed [type][skill][frameIndex] to give a row of attackProps; a negative value marks a
     * frame that deals no hit, for which getAttackArea returns null.
     */
    private static int[][][]     attackFrameData;
    /**
     * Indexed [type][skill]; each entry is x, y, width and height relative to the actor's
     * position.
     */
    static int[][][]     hitAreas;
    /**
     * Indexed [type][row from attackFrameData]; entry 0 is the base damage, to which atkBonus is
     * added, and entries 1 to 3 are copied unchanged into the attack property.
     */
    private static int[][][]     attackProps;
    static int[][]       anchorOffsets;
    static int[][]       skillIndices;
    /**
     * Maps an actor type to its row in partBoxSets and frameLayoutSets; while it is null, every
     * type uses row 0.
     */
    private static int[]         typeOffsets;
    /**
     * One id list per actor type: a nonnegative id is both the index into images and the number in
     * the file name, and a negative id's absolute value is a key looked up in extraImageMap.
     */
    private static int[][]       imageIds;
    private static int[][]       extraImageMap;
    /**
     * Rows come in pairs: row 2n holds the colours to replace and row 2n+1 their replacements for
     * recolour index n.
     */
    private static int[][]       colorSwaps;
    /**
     * One row per class, 33 columns; advanceRoll reads it at the columns listed in rollIndices to
     * get an action number that indexes keyFrames[0].
     */
    static final byte[][] actionMap = {
        {0,1,2,3,4,5,6,31,8,9,10,11,12,13,-1,-1,-1,34,18,-1,20,-1,-1,-1,-1,-1,-1,-1,28,29,-1,-1,37},
        {0,1,2,3,4,5,6,8,30,9,10,11,12,13,-1,-1,-1,17,18,-1,20,-1,-1,-1,-1,-1,-1,-1,28,29,-1,-1,37},
        {0,1,2,3,4,5,6,7,8,32,10,11,12,13,-1,-1,-1,35,18,-1,20,-1,-1,-1,-1,-1,-1,-1,28,29,-1,-1,37},
        {0,1,2,3,4,5,6,7,8,33,10,11,12,13,-1,-1,-1,36,18,-1,20,-1,-1,-1,-1,-1,-1,-1,28,29,-1,-1,37}
    };
    /**
     * One row per class, indexed by stateIndex; a value of -1 means that state has no attack, and
     * any other value is the skill used with hitAreas and attackFrameData.
     */
    private static byte[][] stateMap = {
        {-1,-1,-1,-1,-1,-1,0,13,2,3,-1,4,-1,5,6,7,8,16,10,-1,-1,-1,-1,-1,11,-1,-1,-1,-1,19,-1,-1,20},
        {-1,-1,-1,-1,-1,-1,0,2,12,3,-1,4,-1,5,6,7,8,9,10,-1,-1,-1,-1,-1,11,-1,-1,-1,-1,19,-1,-1,20},
        {-1,-1,-1,-1,-1,-1,0,1,2,14,-1,4,-1,5,6,7,8,17,10,-1,-1,-1,-1,-1,11,-1,-1,-1,-1,19,-1,-1,20},
        {-1,-1,-1,-1,-1,-1,0,1,2,15,-1,4,-1,5,6,7,8,18,10,-1,-1,-1,-1,-1,11,-1,-1,-1,-1,19,-1,-1,20}
    };
    /**
     * Twenty values read in pairs, so the static block below sizes actionAnims at ten rows.
     */
    static int[] bodySizes = {35,63,32,63,32,63,32,63,80,50,32,63,46,67,46,67,46,67,46,67};
    /**
     * Columns of actionMap that advanceRoll cycles through in order, wrapping after the fourth.
     */
    private short[] rollIndices = new short[] { 0, 0, 0, 17 };
    private int     rollPos;
    static int[] stateTimes = {-1,0,2,7,6,8,3,4,5,9};
    static int[][] attackActions = {{},{6,7,8},{8},{13,6},{24},{24},{6,7},{6,8},{6,8,9},{6,7,31}};
    static int[] stateTypes = {0,-1,2,-1,-1,-1,-1,7,8,-1};
    static int[] hitTypes = {-1,-1,-1,-1,-1,-1,3,4,5,6};
    static int[][] hurtReactions = {{2},{2},{1},{2},{2},{2},{2}};
    static int[][] blockReactions = {{5,2},{5,2},{5},{5,2},{5,2},{5,2},{5,2}};
    /**
     * One row per type, one column per action: the animation an action plays before the class
     * row of actionMap overrides it. Every type plays the animation with the action's own number.
     */
    static byte[][] actionAnims;
    
    static {
        // Built here but never kept.
        final int[] spareTable = {-1,1,0,-1,-1,-1,-1,-1,-1,-1};
        // 20 >> 1 gives 10 rows, and 33 columns matches the row length of actionMap.
        actionAnims = new byte[bodySizes.length >> 1][33];
        for (int i = 0; i < actionAnims.length; ++i) {
            for (int j = 0; j < actionAnims[i].length; ++j) {
                actionAnims[i][j] = (byte) j;
            }
        }
    }
    
    /**
     * Visible rectangle in world coordinates, refreshed by updateViewport and tested by
     * isOnScreen.
     */
    protected static int viewLeft, viewRight;
    private static int viewTop, viewBottom;
    /**
     * Indexed by nonnegative image id; entries stay null until a load fills them, and getImage
     * falls back here.
     */
    private static Image[] images;
    private static Image[] extraImages;
    /**
     * Two ints per extraImages slot: the actor type, then the key; a slot still holding type 0 is
     * never matched by getImage.
     */
    private static int[] extraImageKeys;
    
    /**
     * Needs loadOtherData to have run, since it reads imageIds, extraImageMap and colorSwaps. Any
     * exception stops the remaining loads and only logs the last step reached; images already
     * loaded are kept.
     */
    public static void loadActorImages() {
        int step = 0;
        try {
            step = 1;
            // The first pass sizes the tables. For imageIds {{0,2},{3,-5}}, maxId becomes 3 and
            // extraCount 1, giving four base slots, one recoloured slot and two key ints.
            int maxId = 0;
            int extraCount = 0;
            for (int i = 0; i < Actor.imageIds.length; ++i) {
                for (int j = 0; j < Actor.imageIds[i].length; ++j) {
                    final int id = Actor.imageIds[i][j];
                    if (id > maxId) {
                        maxId = id;
                    }
                    if (id < 0) {
                        ++extraCount;
                    }
                }
            }
            step = 2;
            Actor.images = new Image[maxId + 1];
            Actor.extraImages = new Image[extraCount];
            // Slot numbers in extraImageMap must stay below the count of negative ids, or the
            // store throws and ends the load.
            Actor.extraImageKeys = new int[Actor.extraImages.length << 1];
            step = 3;
            // Row 0 loads whatever the stage lists, and each id in it must be nonnegative, since a
            // negative index throws and stops every load after it.
            for (int i = 0; i < Actor.imageIds[0].length; ++i) {
                final int id = Actor.imageIds[0][i];
                Actor.images[id] = GameResources.loadImage("/actor/A" + id + ".png");
            }
            if (Stage.actorData != null) {
                // Each stage record is actorRecordSize shorts whose first short is the actor type;
                // integer division ignores a trailing partial record.
                for (int i = 0; i < Stage.actorData.length / Stage.actorRecordSize; ++i) {
                    step = 11;
                    final short actorType = Stage.actorData[i * Stage.actorRecordSize];
                    step = 10;
                    for (int j = 0; j < Actor.imageIds[actorType].length; ++j) {
                        step = 12;
                        final int id = Actor.imageIds[actorType][j];
                        step = 13;
                        if (id >= 0) {
                            step = 5;
                            // Skipping ids already loaded means types that share an image, or a
                            // type listed twice, load that file only once.
                            if (Actor.images[id] != null) {
                                continue;
                            }
                            Actor.images[id] = GameResources.loadImage("/actor/A" + id + ".png");
                        }
                        else {
                            step = 6;
                            final int key = Math.abs(id);
                            // Each row of extraImageMap holds (key, slot) pairs, and its last
                            // element indexes a from and to colour list pair in colorSwaps. With an odd row
                            // length, that last element is never read as a key.
                            for (int k = 0; k < Actor.extraImageMap[actorType].length >> 1; ++k) {
                                if (key == Actor.extraImageMap[actorType][k << 1]) {
                                    // Example: a row {7,0,9,1,2} holds pairs (7 to slot 0) and (9
                                    // to slot 1), and its last element 2 selects colorSwaps rows 4
                                    // and 5.
                                    final int index = Actor.extraImageMap[actorType][(k << 1) + 1];
                                    // A filled slot is never reloaded, so if two types send a key
                                    // to the same slot, the first in stage order keeps it along
                                    // with its type and key.
                                    if (Actor.extraImages[index] == null) {
                                        // Every recolored image for a type takes the colour lists
                                        // named by that row's last element.
                                        final int recolorIndex = Actor.extraImageMap[actorType][Actor.extraImageMap[actorType].length - 1];
                                        Actor.extraImages[index] = GameObject.imageLoader.loadColoredImage("/res/actor/A" + key + ".png", Actor.colorSwaps[recolorIndex << 1], Actor.colorSwaps[(recolorIndex << 1) + 1]);
                                        // getImage finds a recoloured image by matching these two
                                        // values against the actor's type and the part's image id.
                                        Actor.extraImageKeys[index << 1] = actorType;
                                        Actor.extraImageKeys[(index << 1) + 1] = key;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        catch (Exception ex) {
            System.out.println("load actor ex  =  " + ex + " debug = " + step);
        }
    }
    
    public static void loadDefaultImages() {
        int step = 0;
        try {
            // Always 21 slots, which covers the highest default id of 20; extraImages and
            // extraImageKeys are left as they were.
            Actor.images = new Image[21];
            step = 3;
            // Only these four ids are loaded, so drawing any other base id finds null and prints
            // the missing picture message instead.
            final byte[] defaultIds = { 0, 2, 3, 20 };
            for (int i = 0; i < defaultIds.length; ++i) {
                final int id = defaultIds[i];
                if (Actor.images[id] == null) {
                    Actor.images[id] = GameResources.loadImage("/actor/A" + id + ".png");
                }
            }
        }
        catch (Exception ex) {
            System.out.println("load actor ex  =  " + ex + " debug = " + step);
        }
    }
    
    /**
     * Drops every loaded actor image, so the next load starts from empty tables.
     */
    public static void resetAll() {
        // While images is null, getImage throws a NullPointerException, so one of the load methods
        // must run again before anything is drawn.
        Actor.images = null;
        Actor.extraImages = null;
        Actor.extraImageKeys = null;
    }
    
    /**
     * Reads the actor frame and attack tables that every fighter, the player included, draws and
     * hits with.
     */
    public static void loadActorTables() {
        try {
            Actor.loadActorData();
            Actor.loadOtherData();
        }
        catch (Exception ex) {
            System.out.println("load actor data ex  =  " + ex);
        }
    }
    
    /**
     * Images for the selection screen: only the fighters' own images.
     */
    public static void loadSelectImages() {
        Actor.loadDefaultImages();
    }
    
    public static void resetActors() {
        Actor.resetAll();
    }
    
    /**
     * Forgets the previous stage's actor records before the new table is set.
     */
    public static void clearActors() {
        Stage.actorData = null;
    }
    
    /**
     * Loads the images of every actor type the current stage table lists.
     */
    public static void initActors() {
        Actor.loadActorImages();
    }
    
    /**
     * The action is actionMap[mapIndex][rollIndices[rollPos]]. Once frameIndex reaches the last
     * frame, it restarts at 0 on the next roll position. For row 0 the positions give actions 0,
     * 0, 0, 34, so animation 0 plays three times and then action 34 plays once. A -1 action or an
     * out-of-range row throws and is only logged.
     */
    final void advanceRoll(final int mapIndex) {
        try {
            final byte action = Actor.actionMap[mapIndex][this.rollIndices[this.rollPos]];
            this.currentFrames = Actor.keyFrames[0][action];
            if (this.frameIndex >= this.currentFrames.length - 1) {
                this.frameIndex = 0;
                ++this.rollPos;
                if (this.rollPos > this.rollIndices.length - 1) {
                    this.rollPos = 0;
                }
                final byte nextAction = Actor.actionMap[mapIndex][this.rollIndices[this.rollPos]];
                this.currentFrames = Actor.keyFrames[0][nextAction];
                return;
            }
            ++this.frameIndex;
        }
        catch (Exception ex) {
            System.out.println("actorRoll " + ex);
        }
    }
    
    /**
     * Draws the current frame with each part clipped by clip, always unflipped; x comes from drawX
     * plus the part offset.
     */
    final void drawClipped(final Graphics graphics, final int drawX, final int drawY, final short[] clip) {
        if (this.frameIndex < 0) {
            return;
        }
        final short[] frameParts = this.getFrameParts(this.getCurrentFrame());
        for (int i = 0; i < frameParts.length >> 2; ++i) {
            final short[] frameBoxes = this.getFrameBoxes(frameParts[(i << 2) + 1]);
            final byte mirrorFlag = getMirrorFlag(frameParts[i << 2], frameParts[(i << 2) + 1]);
            final Image image = this.getImage(Math.abs(frameParts[i << 2]));
            // Forcing renderMode to 1 also changes it for later drawBody and getAttackArea calls
            // until setDirection runs again.
            this.renderMode = 1;
            if (image == null) {
                System.out.println("PIC NOT EXIST ERROR = " + frameParts[i << 2]);
            }
            else {
                switch (this.renderMode) {
                    case 1: {
                        // The vertical position is taken from posY plus a fixed offset; drawY is not used.
                        GameResources.drawFrameClipped(graphics, frameBoxes, drawX + frameParts[(i << 2) + 2], this.posY + 155 + frameParts[(i << 2) + 3], mirrorFlag, image, clip);
                        break;
                    }
                }
            }
        }
    }
    
    public Actor() {
        // Each actor gets its own Effect and starts ready.
        this.hitEffect = new Effect();
        this.ready = true;
    }
    
    /**
     * Must run after the camera moves and before isOnScreen, which reads only these cached bounds.
     */
    public static void updateViewport() {
        Actor.viewLeft = GameCanvas.cameraX;
        Actor.viewRight = GameCanvas.cameraX + GameCanvas.screenWidth;
        Actor.viewTop = GameCanvas.cameraY;
        Actor.viewBottom = GameCanvas.cameraY + GameCanvas.screenHeight;
    }
    
    public final void setFrames(final short[][] frames, final int animIndex) {
        if (animIndex >= 0) {
            this.currentFrames = frames[animIndex];
        }
    }
    
    /**
     * renderMode starts equal to direction; when unflipped is false, 1 becomes 0 and every other
     * value becomes 1, so direction 0 with unflipped false draws unflipped.
     */
    public final void setDirection(final int direction, final boolean unflipped) {
        this.direction = direction;
        this.renderMode = this.direction;
        if (!unflipped) {
            if (this.renderMode == 1) {
                this.renderMode = 0;
            }
            else {
                this.renderMode = 1;
            }
        }
    }
    
    /**
     * Only the magnitude of velX is used: with direction 1, a velX of -4 is stored as 4, and with
     * any other direction it is stored as -4.
     */
    public final void setVelocity(final int velX, final int velY, final int velZ) {
        if (this.direction == 1) {
            this.velX = Math.abs(velX);
        }
        else {
            this.velX = -Math.abs(velX);
        }
        this.velY = velY;
        this.velZ = velZ;
    }
    
    public final int getGravity() {
        return this.gravity;
    }
    
    public final void setGravity(final int gravity) {
        this.gravity = gravity;
    }
    
    public final void setStunTime(final int stunTime) {
        this.stunTime = stunTime;
    }
    
    /**
     * Caps at 99999, so setGold(120000) stores 99999; negative values are kept as given.
     */
    public final void setGold(final int gold) {
        this.gold = gold;
        if (this.gold >= 99999) {
            this.gold = 99999;
        }
    }
    
    public final int getGold() {
        return this.gold;
    }
    
    public final void setMaxHp(final int maxHp) {
        this.maxHp = maxHp;
    }
    
    public final int getMaxHp() {
        return this.maxHp;
    }
    
    /**
     * Clamps only from above against the current maxHp, so setMaxHp must come first; with maxHp 0,
     * any positive hp is stored as 0.
     */
    public final void setHp(final int hp) {
        this.hp = hp;
        if (this.hp >= this.maxHp) {
            this.hp = this.maxHp;
        }
    }
    
    public final int getHp() {
        return this.hp;
    }
    
    public final void setMaxMp(final int maxMp) {
        this.maxMp = maxMp;
    }
    
    public final int getMaxMp() {
        return this.maxMp;
    }
    
    public final void setMp(final int mp) {
        this.mp = mp;
        if (this.mp >= this.maxMp) {
            this.mp = this.maxMp;
        }
    }
    
    public final int getMp() {
        return this.mp;
    }
    
    /**
     * Sum of the actor's own base value, the class base attack and the class attack at its current
     * weapon level; atkBonus is not included here and is added only in getAttackProperty.
     */
    public final int getDamage() {
        // classId indexes weaponLevels, which has five entries, so it must stay below 5.
        return this.baseValue + PlayerData.baseAttack[this.classId] + PlayerData.levelAttack[this.classId][this.weaponLevels[this.classId]];
    }
    
    public final void setAtkBonus(final int atkBonus) {
        this.atkBonus = atkBonus;
    }
    
    public final int getArmor() {
        return this.armor;
    }
    
    public final void setArmor(final int armor) {
        this.armor = armor;
    }
    
    public final int getExp() {
        return this.exp;
    }
    
    public final void setExp(final int exp) {
        this.exp = exp;
    }
    
    public final int getLevel() {
        return this.level;
    }
    
    public final void setLevel(final int level) {
        this.level = level;
        if (this.level >= 99) {
            this.level = 99;
        }
    }
    
    public final void setWeaponLevel(final int weaponLevel, final int index) {
        this.weaponLevels[index] = weaponLevel;
    }
    
    public final void setWeaponExp(final int weaponExp, final int index) {
        this.weaponExp[index] = weaponExp;
    }
    
    public final void markHit() {
        this.wasHit = true;
    }
    
    public final void setHit(final boolean wasHit) {
        this.wasHit = wasHit;
    }
    
    /**
     * True once an attack of this actor has landed, until setAttacking(false).
     */
    public final boolean isAttacking() {
        return this.attacking;
    }
    
    public final void setAttacking(final boolean attacking) {
        this.attacking = attacking;
    }
    
    /**
     * Only a true argument updates wasStunned.
     */
    public final void setStunned(final boolean stunned) {
        this.stunned = stunned;
        if (this.stunned) {
            this.wasStunned = this.stunned;
        }
    }
    
    public final void setInvincible(final boolean invincible) {
        this.invincible = invincible;
    }
    
    public final void setTargetId(final int targetId) {
        this.targetId = targetId;
    }
    
    public final int getTargetId() {
        return this.targetId;
    }
    
    /**
     * Loss is damage minus armor but never less than 1: damage 10 against armor 4 loses 6, and
     * damage 3 against armor 4 still loses 1. hp is then kept between 0 and maxHp.
     */
    public final void takeDamage(final int damage) {
        int loss = 1;
        if (damage > this.armor) {
            loss = damage - this.armor;
        }
        this.setHp(this.hp - loss);
        if (this.hp >= this.maxHp) {
            this.setHp(this.maxHp);
        }
        else if (this.hp <= 0) {
            this.setHp(0);
        }
    }
    
    protected void advanceFrame() {
        // Animation freezes while the canvas is in state 2 or 7, during a blackout, while dialogActive is
        // set, or while a popup is shown.
        if (GameCanvas.currentState != 2 && GameCanvas.currentState != 7 && !GameCanvas.blackout && !GameCanvas.dialogActive && !Popup.shown) {
            // frameIndex grows without a bound here; isFrameOver or resetFrameIfOver must bring it
            // back before getCurrentFrame indexes currentFrames.
            ++this.frameIndex;
        }
    }
    
    /**
     * Returns without drawing while frameIndex is negative. Each part's four shorts pick a box, an
     * image and its offsets from the actor's position minus the camera, moved down by offsetY.
     */
    protected final void drawBody(final Graphics graphics) {
        if (this.frameIndex < 0) {
            return;
        }
        final short[] frameParts = this.getFrameParts(this.getCurrentFrame());
        for (int i = 0; i < frameParts.length >> 2; ++i) {
            final short[] frameBoxes = this.getFrameBoxes(frameParts[(i << 2) + 1]);
            final byte mirrorFlag = getMirrorFlag(frameParts[i << 2], frameParts[(i << 2) + 1]);
            final Image image;
            if ((image = this.getImage(Math.abs(frameParts[i << 2]))) == null) {
                System.out.println("PIC NOT EXIST ERROR = " + frameParts[i << 2]);
            }
            else {
                switch (this.renderMode) {
                    case 0: {
                        // Flipped parts are mirrored about posX: with posX 100, camera 0, part x
                        // 10 and box width 20, the part spans 70 to 90, where unflipped it would
                        // start at 110.
                        GameResources.drawFrameFlipped(graphics, frameBoxes, this.posX - GameCanvas.cameraX - frameParts[(i << 2) + 2] - frameBoxes[2], this.posY + this.offsetY - GameCanvas.cameraY + frameParts[(i << 2) + 3], mirrorFlag, image);
                        break;
                    }
                    case 1: {
                        GameResources.drawFrame(graphics, frameBoxes, this.posX - GameCanvas.cameraX + frameParts[(i << 2) + 2], this.posY + this.offsetY - GameCanvas.cameraY + frameParts[(i << 2) + 3], mirrorFlag, image);
                        break;
                    }
                }
            }
        }
    }
    
    /**
     * The clip is reset to the whole screen first, so any earlier clip does not cut the shadow.
     */
    protected final void drawShadow(final Graphics graphics, final int shadowWidth) {
        graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        graphics.setColor(0);
        // While airborne (offsetY below zero), the shadow widens by one each call while velY is
        // positive and narrows while it is not. With shadowWidth 40 it stays between 10 and 20
        // half-width, drawn 4 pixels tall.
        if (this.offsetY < 0) {
            if (this.velY > 0) {
                ++this.arcWidth;
                if (this.arcWidth > shadowWidth >> 1) {
                    this.arcWidth = shadowWidth >> 1;
                }
            }
            else {
                --this.arcWidth;
                if (this.arcWidth < 10) {
                    this.arcWidth = 10;
                }
            }
            graphics.fillArc(this.posX - GameCanvas.cameraX - this.arcWidth, this.posY - 3 - GameCanvas.cameraY, this.arcWidth << 1, 4, 0, 360);
        }
        else {
            // On the ground the shadow is the full shadowWidth and 6 pixels tall, centred on posX.
            graphics.fillArc(this.posX - shadowWidth / 2 - GameCanvas.cameraX, this.posY - 3 - GameCanvas.cameraY, shadowWidth, 6, 0, 360);
        }
    }
    
    public final boolean isFrameOver() {
        // Clamps frameIndex to the last frame; with an empty currentFrames it becomes -1, which
        // makes drawBody and drawClipped skip drawing.
        if (this.frameIndex >= this.currentFrames.length) {
            this.frameIndex = this.currentFrames.length - 1;
            return true;
        }
        return false;
    }
    
    /**
     * Reports the end of the animation just as isFrameOver does, but a looping animation restarts
     * at frame 0 instead of holding.
     */
    public final boolean resetFrameIfOver() {
        if (this.frameIndex >= this.currentFrames.length) {
            if (this.looping) {
                this.frameIndex = 0;
            }
            else {
                this.frameIndex = this.currentFrames.length - 1;
            }
            return true;
        }
        return false;
    }
    
    private int getAttackFrameIndex(final int skill) {
        try {
            // Any failure, including a negative skill or a frameIndex past the table row, logs and
            // returns 0, so callers then read row 0 of attackProps.
            return Actor.attackFrameData[this.type][skill][this.frameIndex];
        }
        catch (Exception ex) {
            System.out.println("==============>?getAttackFrameIndex error = " + ex + "type = " + this.type + " skill = " + skill + "frame = " + this.frameIndex);
            return 0;
        }
    }
    
    public final boolean isStill() {
        return this.velX == 0;
    }
    
    public final boolean isHit() {
        return this.wasHit;
    }
    
    public final boolean isStunned() {
        return this.stunned;
    }
    
    public final boolean isInvincible() {
        return this.invincible;
    }
    
    /**
     * Horizontally the actor counts as half its width on each side of posX; vertically it counts
     * as its full height both above and below posY plus offsetY.
     */
    public final boolean isOnScreen() {
        return this.posX + (this.width >> 1) >= Actor.viewLeft && this.posX - (this.width >> 1) <= Actor.viewRight && this.posY + this.offsetY + this.height >= Actor.viewTop && this.posY + this.offsetY - this.height <= Actor.viewBottom;
    }
    
    public boolean isActive() {
        return this.stateIndex != 2;
    }
    
    public final void setReceivedAttack(final int[] attackProperty) {
        this.receivedAttack = attackProperty;
    }
    
    /**
     * Returns x, y, width, height and the ground posY, or null when the state has no skill, the
     * current frame deals no hit, or a lookup throws.
     */
    public final int[] getAttackArea() {
        int step = 0;
        try {
            step = 1;
            // Type 0 looks up the skill by class in stateMap, and other types by type in
            // skillIndices; both are indexed by stateIndex.
            final int skill = (this.type == 0) ? Actor.stateMap[this.classId][this.stateIndex] : Actor.skillIndices[this.type][this.stateIndex];
            step = 2;
            if (skill < 0) {
                return null;
            }
            step = 6;
            if (this.getAttackFrameIndex(skill) < 0) {
                return null;
            }
            step = 7;
            final int[] area = Actor.hitAreas[this.type][skill];
            if (this.renderMode == 1) {
                step = 8;
                return new int[] { this.posX + area[0], this.posY + this.offsetY + area[1], area[2], area[3], this.posY };
            }
            step = 4;
            // Mirrors the box about posX: for area {10,-50,30,20} at posX 100, facing 1 gives x
            // 110 and otherwise x 60, so both span 30 pixels, 10 away from posX.
            return new int[] { this.posX - area[2] - area[0], this.posY + this.offsetY + area[1], area[2], area[3], this.posY };
        }
        catch (Exception ex) {
            System.out.println("getAttackArea  = " + ex + " debug =  " + step);
            return null;
        }
    }
    
    /**
     * Same five-value layout as getAttackArea: centred on posX and rising height pixels from posY
     * plus offsetY, so the two can be compared directly.
     */
    public final int[] getBodyBox() {
        return new int[] { this.posX - (this.width >> 1), this.posY + this.offsetY - this.height, this.width, this.height, this.posY };
    }
    
    /**
     * Packs x, offsetY, posY, renderMode, damage and three attackProps values into eight ints, or
     * returns null if a lookup throws.
     */
    public final int[] getAttackProperty() {
        int step = 0;
        try {
            final int[] props = new int[8];
            final int skill = (this.type == 0) ? Actor.stateMap[this.classId][this.stateIndex] : Actor.skillIndices[this.type][this.stateIndex];
            props[0] = this.posX;
            props[1] = this.offsetY;
            props[2] = this.posY;
            props[3] = this.renderMode;
            step = 1;
            // With a negative skill this comes back as 0, so the damage is set to 0 but entries 5
            // to 7 still come from attackProps row 0; a negative row from attackFrameData throws
            // and yields null.
            final int attackFrameIndex = this.getAttackFrameIndex(skill);
            step = 2;
            if (skill < 0) {
                props[4] = 0;
            }
            else {
                step = 10;
                props[4] = Actor.attackProps[this.type][attackFrameIndex][0] + this.atkBonus;
            }
            step = 3;
            props[5] = Actor.attackProps[this.type][attackFrameIndex][1];
            props[6] = Actor.attackProps[this.type][attackFrameIndex][2];
            step = 4;
            props[7] = Actor.attackProps[this.type][attackFrameIndex][3];
            return props;
        }
        catch (Exception ex) {
            System.out.println("getAttackProperty error =  " + ex + " debug = " + step);
            return null;
        }
    }
    
    /**
     * Adds gravity to speed and speed to distance until the distance reaches jumpHeight, then
     * returns the last speed negated as the launch velocity. With gravity 2 and height 10, the
     * speeds 2, 4 and 6 cover 12, so it returns -6 and stepCount is 6. gravity must be positive
     * when jumpHeight is above 0, or the loop never ends.
     */
    protected final int computeJump(final int gravity, final int jumpHeight) {
        int travelled = 0;
        int speed = 0;
        this.stepCount = 0;
        while (travelled < jumpHeight) {
            speed += gravity;
            travelled += speed;
            this.stepCount += 2;
        }
        return -speed;
    }
    
    /**
     * Needs frameIndex within currentFrames; drawBody and drawClipped only check it is not
     * negative.
     */
    private int getCurrentFrame() {
        return this.currentFrames[this.frameIndex];
    }
    
    public short[] getFrameParts(final int frame) {
        int offset = 0;
        if (Actor.typeOffsets != null) {
            offset = Actor.typeOffsets[this.type];
        }
        return Actor.frameLayoutSets[offset][frame];
    }
    
    public short[] getFrameBoxes(final int boxId) {
        int offset = 0;
        if (Actor.typeOffsets != null) {
            offset = Actor.typeOffsets[this.type];
        }
        // Box ids start at 1 and their sign is only the mirror bit, so ids 3 and -3 both select
        // box entry 2.
        return Actor.partBoxSets[offset][Math.abs(boxId) - 1];
    }
    
    /**
     * A recoloured image wins when a filled slot matches both this actor's type and the id; since
     * slots with type 0 are skipped, type 0 always draws base images.
     */
    public Image getImage(final int id) {
        if (Actor.extraImageKeys != null) {
            for (int i = 0; i < Actor.extraImageKeys.length >> 1; ++i) {
                if (Actor.extraImageKeys[i << 1] == this.type && Actor.extraImageKeys[(i << 1) + 1] == id && Actor.extraImageKeys[i << 1] != 0) {
                    return Actor.extraImages[i];
                }
            }
        }
        return Actor.images[id];
    }
    
    /**
     * Sign bits combined: a negative box id adds 1 and a negative image id adds 2, so image -4
     * with box 7 gives 2 and both negative gives 3.
     */
    static byte getMirrorFlag(final int imageId, final int boxId) {
        if (imageId >= 0 && boxId >= 0) {
            return 0;
        }
        if (imageId >= 0 && boxId < 0) {
            return 1;
        }
        if (imageId < 0 && boxId >= 0) {
            return 2;
        }
        return 3;
    }
    
    public static void loadActorData() throws IOException {
        // The stream is looked up by absolute path; a missing resource makes the first read throw,
        // which loadActorTables catches and logs.
        final DataInputStream dataInputStream = new DataInputStream(Runtime.getRuntime().getClass().getResourceAsStream("/res/data/actor"));
        // Three tables are read in this fixed order: partBoxSets, frameLayoutSets, keyFrames. Each is a
        // count, then for every row a length, then that many entries, each with its own length and
        // shorts. The read order must match the file.
        Actor.partBoxSets = new short[dataInputStream.readInt()][][];
        for (int i = 0; i < Actor.partBoxSets.length; ++i) {
            Actor.partBoxSets[i] = new short[dataInputStream.readInt()][];
            for (int j = 0; j < Actor.partBoxSets[i].length; ++j) {
                Actor.partBoxSets[i][j] = new short[dataInputStream.readInt()];
                for (int k = 0; k < Actor.partBoxSets[i][j].length; ++k) {
                    Actor.partBoxSets[i][j][k] = dataInputStream.readShort();
                }
            }
        }
        Actor.frameLayoutSets = new short[dataInputStream.readInt()][][];
        for (int i = 0; i < Actor.frameLayoutSets.length; ++i) {
            Actor.frameLayoutSets[i] = new short[dataInputStream.readInt()][];
            for (int j = 0; j < Actor.frameLayoutSets[i].length; ++j) {
                Actor.frameLayoutSets[i][j] = new short[dataInputStream.readInt()];
                for (int k = 0; k < Actor.frameLayoutSets[i][j].length; ++k) {
                    Actor.frameLayoutSets[i][j][k] = dataInputStream.readShort();
                }
            }
        }
        Actor.keyFrames = new short[dataInputStream.readInt()][][];
        for (int i = 0; i < Actor.keyFrames.length; ++i) {
            Actor.keyFrames[i] = new short[dataInputStream.readInt()][];
            for (int j = 0; j < Actor.keyFrames[i].length; ++j) {
                Actor.keyFrames[i][j] = new short[dataInputStream.readInt()];
                for (int k = 0; k < Actor.keyFrames[i][j].length; ++k) {
                    Actor.keyFrames[i][j][k] = dataInputStream.readShort();
                }
            }
        }
        dataInputStream.close();
    }
    
    public static void loadOtherData() throws IOException {
        // typeOffsets is read here, so frames drawn before this runs use row 0 of partBoxSets and
        // frameLayoutSets for every type.
        final DataInputStream dataInputStream = new DataInputStream(Runtime.getRuntime().getClass().getResourceAsStream("/res/data/otherData"));
        // Tables are read in this exact order, all as ints: attackFrameData, hitAreas,
        // attackProps, anchorOffsets, skillIndices, typeOffsets, imageIds, extraImageMap,
        // colorSwaps. Each count comes before its entries.
        Actor.attackFrameData = new int[dataInputStream.readInt()][][];
        for (int i = 0; i < Actor.attackFrameData.length; ++i) {
            Actor.attackFrameData[i] = new int[dataInputStream.readInt()][];
            for (int j = 0; j < Actor.attackFrameData[i].length; ++j) {
                Actor.attackFrameData[i][j] = new int[dataInputStream.readInt()];
                for (int k = 0; k < Actor.attackFrameData[i][j].length; ++k) {
                    Actor.attackFrameData[i][j][k] = dataInputStream.readInt();
                }
            }
        }
        Actor.hitAreas = new int[dataInputStream.readInt()][][];
        for (int i = 0; i < Actor.hitAreas.length; ++i) {
            Actor.hitAreas[i] = new int[dataInputStream.readInt()][];
            for (int j = 0; j < Actor.hitAreas[i].length; ++j) {
                Actor.hitAreas[i][j] = new int[dataInputStream.readInt()];
                for (int k = 0; k < Actor.hitAreas[i][j].length; ++k) {
                    Actor.hitAreas[i][j][k] = dataInputStream.readInt();
                }
            }
        }
        Actor.attackProps = new int[dataInputStream.readInt()][][];
        for (int i = 0; i < Actor.attackProps.length; ++i) {
            Actor.attackProps[i] = new int[dataInputStream.readInt()][];
            for (int j = 0; j < Actor.attackProps[i].length; ++j) {
                Actor.attackProps[i][j] = new int[dataInputStream.readInt()];
                for (int k = 0; k < Actor.attackProps[i][j].length; ++k) {
                    Actor.attackProps[i][j][k] = dataInputStream.readInt();
                }
            }
        }
        Actor.anchorOffsets = new int[dataInputStream.readInt()][];
        for (int i = 0; i < Actor.anchorOffsets.length; ++i) {
            Actor.anchorOffsets[i] = new int[dataInputStream.readInt()];
            for (int j = 0; j < Actor.anchorOffsets[i].length; ++j) {
                Actor.anchorOffsets[i][j] = dataInputStream.readInt();
            }
        }
        Actor.skillIndices = new int[dataInputStream.readInt()][];
        for (int i = 0; i < Actor.skillIndices.length; ++i) {
            Actor.skillIndices[i] = new int[dataInputStream.readInt()];
            for (int j = 0; j < Actor.skillIndices[i].length; ++j) {
                Actor.skillIndices[i][j] = dataInputStream.readInt();
            }
        }
        Actor.typeOffsets = new int[dataInputStream.readInt()];
        for (int i = 0; i < Actor.typeOffsets.length; ++i) {
            Actor.typeOffsets[i] = dataInputStream.readInt();
        }
        Actor.imageIds = new int[dataInputStream.readInt()][];
        for (int i = 0; i < Actor.imageIds.length; ++i) {
            Actor.imageIds[i] = new int[dataInputStream.readInt()];
            for (int j = 0; j < Actor.imageIds[i].length; ++j) {
                Actor.imageIds[i][j] = dataInputStream.readInt();
            }
        }
        Actor.extraImageMap = new int[dataInputStream.readInt()][];
        for (int i = 0; i < Actor.extraImageMap.length; ++i) {
            Actor.extraImageMap[i] = new int[dataInputStream.readInt()];
            for (int j = 0; j < Actor.extraImageMap[i].length; ++j) {
                Actor.extraImageMap[i][j] = dataInputStream.readInt();
            }
        }
        Actor.colorSwaps = new int[dataInputStream.readInt()][];
        for (int i = 0; i < Actor.colorSwaps.length; ++i) {
            Actor.colorSwaps[i] = new int[dataInputStream.readInt()];
            for (int j = 0; j < Actor.colorSwaps[i].length; ++j) {
                Actor.colorSwaps[i][j] = dataInputStream.readInt();
            }
        }
        dataInputStream.close();
    }
}
