package myblock.world;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

/**
 * The start: does the host's part of a phone. Launches GameActivity, lets the game run for
 * -Dseconds, sends each tap of -Dtaps="x,y x,y" to the game view half a second apart, then draws
 * the window into target/screen.png and prints the shown score and the high score.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Play {

    @Test
    public void play() throws Exception {
        GameActivity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        GameView gameView = GameActivityTest.view(activity);
        ShadowLooper.idleMainLooper(Integer.getInteger("seconds", 3) * 1000L, TimeUnit.MILLISECONDS);
        for (String tap : System.getProperty("taps", "").trim().split("\\s+")) {
            if (tap.isEmpty()) {
                continue;
            }
            String[] xy = tap.split(",");
            GameActivityTest.tap(gameView, Float.parseFloat(xy[0]), Float.parseFloat(xy[1]));
            ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        }
        View window = activity.getWindow().getDecorView();
        Bitmap screen = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(screen));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("score " + gameView.iDisScore + ", high score " + gameView.hScore
                + "; screen in target/screen.png");
    }
}
