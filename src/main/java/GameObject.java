import javax.microedition.lcdui.Graphics;

/**
 * Common base of every object the canvas keeps in its pools: actors (the player, enemy fighters,
 * drop-in actors), doors, projectiles, traps and pickups. posX is the world x, posY the ground row
 * (also the draw depth) and offsetY the height above it, 0 on the ground and negative in the air.
 * A pool marks a free slot with state -1.
 */
public class GameObject
{
    /** Loads recolored actor images; set once by the canvas. */
    static GameResources imageLoader;

    int id;
    int state;
    int type;
    int kind;
    int posX;
    int posY;
    int offsetY;
    int frame;
    int frameIndex;
    int width;
    int height;
    int velX;
    int velY;
    int velZ;
    int speedX;
    int speedY;
    int speedOffset;
    int speedZ;

    public void draw(final Graphics graphics) {
    }

    public void update() {
    }

    public boolean isActive() {
        return this.state != -1;
    }
}
