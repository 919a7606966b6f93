package myblock.world;

import android.graphics.Canvas;

import java.util.Iterator;
import java.util.Random;
import java.util.Vector;

/**
 * Keeps the particles of cleared blocks: each bursts out of its block and falls until it leaves
 * the area.
 */
public class ParticleManager {
    Vector<Particle> particles = new Vector<Particle>();
    private Random random = new Random();

    /**
     * A particle at (x, y) with a random velocity of up to 5 px per frame on each axis and a
     * downward acceleration that adds 0.5 px per frame each frame.
     */
    public void addParticle(int x, int y, int color) {
        particles.add(new Particle(x, y, random.nextFloat() * 10 - 5, random.nextFloat() * 10 - 5,
                0, 0.5f, color));
    }

    public void draw(Canvas canvas) {
        Iterator<Particle> it = particles.iterator();
        while (it.hasNext()) {
            Particle particle = it.next();
            particle.update();
            particle.draw(canvas);
            if (particle.isDestroyed()) {
                it.remove();
            }
        }
    }
}
