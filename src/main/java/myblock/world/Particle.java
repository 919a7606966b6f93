/*
 * A square particle for the clear effect. update applies acceleration to velocity and then
 * velocity to position, and draw paints an 8-pixel square centred on the position. Once the
 * particle leaves fixed pixel bounds it is marked destroyed and then neither moves nor draws.
 */
package myblock.world;

import android.graphics.Canvas;
import android.graphics.Paint;

public class Particle {

    private float xPos;
    private float yPos;
    private float xVel;
    private float yVel;
    private float xAcc;
    private float yAcc;
    private Paint paint;
    private boolean destroy;

    public Particle(float xPos, float yPos, float xVel, float yVel, float xAcc, float yAcc, int color) {
        this.xPos = xPos;
        this.yPos = yPos;
        this.xVel = xVel;
        this.yVel = yVel;
        this.xAcc = xAcc;
        this.yAcc = yAcc;
        paint = new Paint();
        paint.setColor(color);
        destroy = false;
    }

    public void draw(Canvas canvas) {
        if (!destroy) {
            canvas.drawRect(xPos - 4, yPos - 4, xPos + 4, yPos + 4, paint);
        }
    }

    public void update() {
        if (!destroy) {
            // Velocity changes before position, so with yVel 0 and yAcc 1 the particle moves 1,
            // then 2, then 3 px.
            xVel += xAcc;
            yVel += yAcc;
            xPos += xVel;
            yPos += yVel;
            // The bounds are fixed pixel values, independent of the screen size passed to
            // GameView.
            if (xPos < 0 || xPos > 480 || yPos < 0 || yPos > 854) {
                destroy = true;
            }
        }
    }

    /**
     * Lets the caller remove particles that will no longer draw.
     */
    public boolean isDestroyed() {
        return destroy;
    }
}
