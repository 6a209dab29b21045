import javax.microedition.lcdui.Graphics;

/**
 * Hit, dust and break animations. Each actor (Actor.hitEffect), trap (Enemy3) and pickup
 * (GoodsItem) owns one. spawn starts an effect and paint draws it one frame per call until its
 * sequence has played; then it is inactive again (state -1).
 * The tables come from /res/data/effect (GameResources.loadEffects) and are laid out like Actor's:
 * animationSets[0][kind] lists the frames of an effect kind, frameLayoutSets[0][frame] holds four shorts
 * per part (image id, box id, x offset, y offset), and partBoxSets[0][box id - 1] is the {x, y,
 * width, height} region of GameCanvas.hitImages[image id]. The signs of the two ids mirror the
 * part as in Actor.
 */
public class Effect extends GameObject
{
    static short[][][] partBoxSets;
    static short[][][] frameLayoutSets;
    static short[][][] animationSets;
    /**
     * The state an effect rests in while it still plays (spawn's last argument); spawn sets state
     * 1.
     */
    int idleState;
    /**
     * The height the effect was spawned at.
     */
    int startY;
    private int flip;

    public Effect() {
        this.state = -1;
    }

    /**
     * posX is the x, posY the ground row and offsetY the height, as in every GameObject. A non-zero
     * flip mirrors the frames about x.
     */
    public final void spawn(final int kind, final int x, final int height, final int groundRow, final int flip, final int idleState) {
        this.kind = kind;
        this.posX = x;
        this.offsetY = height;
        this.startY = height;
        this.posY = groundRow;
        this.flip = flip;
        this.idleState = idleState;
        this.frameIndex = 0;
        this.state = 1;
    }

    /**
     * Draws the current frame and steps to the next. After the last frame the effect is inactive.
     */
    public final void paint(final Graphics graphics) {
        if (this.state == -1) {
            return;
        }
        final short[] sequence = Effect.animationSets[0][this.kind];
        final short[] frameParts = Effect.frameLayoutSets[0][sequence[this.frameIndex]];
        for (int i = 0; i < frameParts.length >> 2; ++i) {
            final short[] frameBoxes = Effect.partBoxSets[0][Math.abs(frameParts[(i << 2) + 1]) - 1];
            final byte mirrorFlag = Actor.getMirrorFlag(frameParts[i << 2], frameParts[(i << 2) + 1]);
            final int drawY = this.posY + this.offsetY - GameCanvas.cameraY + frameParts[(i << 2) + 3];
            if (this.flip == 0) {
                GameResources.drawFrame(graphics, frameBoxes, this.posX - GameCanvas.cameraX + frameParts[(i << 2) + 2], drawY, mirrorFlag, GameCanvas.hitImages[Math.abs(frameParts[i << 2])]);
            }
            else {
                GameResources.drawFrameFlipped(graphics, frameBoxes, this.posX - GameCanvas.cameraX - frameParts[(i << 2) + 2] - frameBoxes[2], drawY, mirrorFlag, GameCanvas.hitImages[Math.abs(frameParts[i << 2])]);
            }
        }
        if (++this.frameIndex >= sequence.length) {
            this.state = -1;
        }
    }
}
