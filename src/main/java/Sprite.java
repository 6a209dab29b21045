import javax.microedition.lcdui.Graphics;

/**
 * Enemy fighter, one per row of the stage table (Stage.actorData). It walks at the player and
 * attacks him with the attack actions its type lists in Actor.attackActions. It takes his hits with
 * their effects, and when its hp is gone it falls, drops coins and counts in killCount. Actions
 * (stateIndex): 0 idle, 1 walk, 3 hurt, 4 knocked down, 5 lying, 20 entering (dropping to the
 * ground), and the type's attacks; each plays its animation from keyFrames[type] as the player's
 * do.
 */
public final class Sprite extends Actor
{
    static int killCount;
    /**
     * Mode-0 rows of the stage table spawn this far left of the screen.
     */
    int spawnOffset = 60;

    /**
     * hp and attack are the row's columns 7 and 8; mode, its placement column, only matters to
     * the canvas. height and groundRow go to offsetY and posY; direction 1 faces right.
     */
    public final void spawn(final int id, final int type, final int action, final int x, final int height, final int groundRow, final int direction, final int hp, final int attack, final int mode) {
        this.id = id;
        this.type = type;
        this.posX = x;
        this.offsetY = height;
        this.posY = groundRow;
        this.width = Actor.bodySizes[type << 1];
        this.height = Actor.bodySizes[(type << 1) + 1];
        this.moveSpeed = 3;
        this.gravity = 2;
        this.setDirection(direction, true);
        this.setMaxHp(hp);
        this.setHp(hp);
        this.setAtkBonus(attack);
        this.setHit(false);
        this.velX = 0;
        this.velY = 0;
        this.velZ = 0;
        this.active = true;
        // The type may differ from the last spawn, so the action starts afresh.
        this.stateIndex = -1;
        this.setAction(action);
    }

    /**
     * Starts an action from its first frame; the action already playing goes on.
     */
    public final void setAction(final int action) {
        if (action == this.stateIndex) {
            return;
        }
        this.stateIndex = action;
        this.frameIndex = 0;
        this.looping = action == 0 || action == 1 || action == 20;
        this.setAttacking(false);
        this.setFrames(Actor.keyFrames[this.type], Actor.actionAnims[this.type][action]);
    }

    public boolean isActive() {
        return this.active;
    }

    /**
     * True once it has entered: a sprite still in action 20 is not yet spawned.
     */
    public final boolean isSpawned() {
        return this.active && this.stateIndex != 20;
    }

    public void update() {
        this.advanceFrame();
        final boolean over = this.resetFrameIfOver();
        if (this.takeHits()) {
            return;
        }
        if (this.stateIndex == 0 || this.stateIndex == 1) {
            this.approach();
        }
        else {
            this.act(over);
        }
    }

    /**
     * The tick of a sprite that DemoController's script drives in the tutorial, where the canvas
     * does not update it: the script gives an idle sprite (state 0) its next action and velocity,
     * and this plays the action and returns the sprite to idle when it is over.
     */
    public final void updateScripted() {
        this.advanceFrame();
        final boolean over = this.resetFrameIfOver();
        if (!this.takeHits()) {
            this.act(over);
        }
    }

    /**
     * Takes the player's attack when it reaches the body box, once per attack frame (lastHitKey
     * keeps the player's action and frame that hit, until a frame without a strike), and reacts
     * to a hit, the player's or the one the canvas sets with setReceivedAttack and setHit. Returns true
     * when it reacted.
     */
    private boolean takeHits() {
        final FighterActor player = GameCanvas.player;
        final int[] area = player.getAttackArea();
        final int attackKey = (player.stateIndex << 8) + player.frameIndex;
        if (area == null) {
            this.lastHitKey = -1;
        }
        if (area != null && this.stateIndex != 5 && this.lastHitKey != attackKey && Sprite.overlaps(area, this.getBodyBox())) {
            this.lastHitKey = attackKey;
            this.setReceivedAttack(player.getAttackProperty());
            this.setHit(true);
            player.setAttacking(true);
        }
        if (!this.isHit()) {
            return false;
        }
        // receivedAttack: 0 attacker x, 4 damage, 5 reaction, 6 effect.
        this.setHit(false);
        this.setDirection(this.posX < this.receivedAttack[0] ? 1 : 0, true);
        this.hitEffect.spawn(this.receivedAttack[6], this.posX, this.offsetY, this.posY, this.renderMode == 0 ? 1 : 0, 0);
        this.takeDamage(this.receivedAttack[4]);
        if (this.hp <= 0 || this.receivedAttack[5] != 0 || this.offsetY < 0) {
            this.setAction(4);
            this.gravity = 2;
            this.velX = (this.direction == 1) ? -4 : 4;
            this.velY = this.computeJump(this.gravity, 20);
            this.velZ = 0;
        }
        else {
            this.setAction(3);
            this.setStunTime(5);
        }
        return true;
    }

    /**
     * Idle or walking: faces the player, and attacks when one of its attacks reaches him on his
     * ground row; otherwise walks at him.
     */
    private void approach() {
        final FighterActor player = GameCanvas.player;
        final int dx = player.posX - this.posX;
        final int dz = player.posY - this.posY;
        this.setDirection(dx > 0 ? 1 : 0, true);
        if (this.cooldown > 0) {
            --this.cooldown;
        }
        final int attack = this.pickAttack(Math.abs(dx));
        if (attack >= 0 && Math.abs(dz) <= 4 && this.cooldown == 0 && player.isActive()) {
            this.setVelocity(0, 0, 0);
            this.setAction(attack);
            this.cooldown = 20;
            return;
        }
        this.setVelocity((attack >= 0) ? 0 : this.moveSpeed, 0, (dz > 0) ? 1 : ((dz < 0) ? -1 : 0));
        this.move();
        if (this.stateIndex != ((this.velX != 0 || this.velZ != 0) ? 1 : 0)) {
            this.setAction((this.velX != 0 || this.velZ != 0) ? 1 : 0);
        }
    }

    /**
     * Every action but the walking at the player: hurt (3), knocked down (4), lying (5), entering
     * (20, dropping to the ground), and attacks or scripted actions, which return to idle when over.
     */
    private void act(final boolean over) {
        switch (this.stateIndex) {
            case 3: {
                this.setStunTime(this.stunTime - 1);
                if (this.stunTime <= 0) {
                    this.setAction(0);
                }
                break;
            }
            case 4: {
                this.move();
                if (this.offsetY == 0) {
                    this.setAction(5);
                }
                break;
            }
            case 5: {
                if (over) {
                    if (this.hp > 0) {
                        this.setAction(0);
                    }
                    else {
                        this.die();
                    }
                }
                break;
            }
            case 20: {
                this.move();
                if (this.offsetY == 0) {
                    this.setAction(0);
                }
                break;
            }
            default: {
                this.move();
                final FighterActor player = GameCanvas.player;
                final int[] area = this.getAttackArea();
                if (area != null && !this.isAttacking() && player.canAct() && Sprite.overlaps(area, player.getBodyBox())) {
                    player.setReceivedAttack(this.getAttackProperty());
                    player.setHit(true);
                    this.setAttacking(true);
                }
                if (over) {
                    this.setAction(0);
                }
                break;
            }
        }
    }

    /**
     * Moves by the velocity where the scene allows it. In the air gravity is the gravity; on
     * reaching the ground the height speed stops.
     */
    private void move() {
        if (GameCanvas.canMoveBy(this.posX, this.velX)) {
            this.posX += this.velX;
        }
        if (GameCanvas.isInRange(this.posY + this.velZ)) {
            this.posY += this.velZ;
        }
        this.offsetY += this.velY;
        if (this.offsetY < 0) {
            this.velY += this.gravity;
        }
        else {
            this.offsetY = 0;
            this.velY = 0;
        }
    }

    public void draw(final Graphics graphics) {
        this.drawShadow(graphics, this.width);
        this.drawBody(graphics);
        this.hitEffect.paint(graphics);
    }

    /**
     * A random one of the type's attack actions (Actor.attackActions[type]; type 0, the player, has
     * none) when the player is within its width, or -1.
     */
    private int pickAttack(final int distance) {
        final int[] attacks = Actor.attackActions[this.type];
        if (attacks.length == 0 || distance > this.width) {
            return -1;
        }
        return attacks[GameResources.randomInt(attacks.length)];
    }

    private void die() {
        final FighterActor player = GameCanvas.player;
        this.active = false;
        ++Sprite.killCount;
        player.setKillCount(player.getKillCount() + 1);
        player.addExperience(this.maxHp);
        GameCanvas.missionManager.onMissionEvent(2, this.type);
        GoodsItem.spawnCoins(this.posX, this.offsetY, this.posY);
    }

    /**
     * Boxes are {x, top, width, height, ground row}; they meet when the rectangles overlap and the
     * ground rows are at most 10 apart.
     */
    static boolean overlaps(final int[] a, final int[] b) {
        return a[0] < b[0] + b[2] && b[0] < a[0] + a[2] && a[1] < b[1] + b[3] && b[1] < a[1] + a[3] && Math.abs(a[4] - b[4]) <= 10;
    }
}
