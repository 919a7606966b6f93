/*
 * Runs a full-screen GameView sized to the display, with an ad banner laid over its bottom edge,
 * and keeps the sound flag and high score in shared preferences. onResume loads those preferences,
 * passes the sound flag to the view and starts its loop by calling run. onPause saves them and
 * removes the view's pending callbacks, which stops the loop. The options menu switches sound on
 * or off, updating the static flag, the saved preferences and the view together.
 */
package myblock.world;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

public class GameActivity extends Activity {
	private GameView gameView;
	/**
	 * Static, so every instance shares one flag, read and written through the synchronized
	 * accessors below; loadPreferences overwrites it on each resume.
	 */
	private static boolean soundOn = true;
	public static final String MYPREFS = "blockworld";
	public static final int MENU_SOUND_ON = Menu.FIRST;
	public static final int MENU_SOUND_OFF = Menu.FIRST + 1;
	AdView adview; 
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
    	getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    	getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    	WindowManager windowManager = getWindowManager();
        Display display = windowManager.getDefaultDisplay(); 
        adview = new AdView(this, AdSize.BANNER, "YOUR_AD_UNIT_ID");
        // The view is given the display's full width and height in pixels, not the size left over
        // after the banner.
        gameView = new GameView(this, display.getWidth(), display.getHeight());
        RelativeLayout.LayoutParams fillParams = new RelativeLayout.LayoutParams( LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT );
        RelativeLayout viewLayout = new RelativeLayout(this);
        viewLayout.addView(gameView,0,fillParams);
        // banner sits at the bottom, on top of the game view
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        // Index 1 draws the banner after the game view, so it covers the view's bottom strip.
        viewLayout.addView(adview,1,params);
        setContentView(viewLayout);
        adview.loadAd(new AdRequest());
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

		menu.add(0, MENU_SOUND_ON, 0, R.string.menu_sound_on);
		menu.add(0, MENU_SOUND_OFF, 0, R.string.menu_sound_off);
        return true;
    }
    
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);

		MenuItem soundOnItem = menu.findItem(MENU_SOUND_ON);
		MenuItem soundOffItem = menu.findItem(MENU_SOUND_OFF);
		// Only the item that would change the current state is shown: with sound on, only the
		// sound-off item is visible.
		soundOnItem.setVisible(!GameActivity.getSoundOn());
		soundOffItem.setVisible(GameActivity.getSoundOn());
		return true;
	}
  
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;

		switch (item.getItemId()) {
			case MENU_SOUND_ON:
				GameActivity.setSoundOn(true);
				// The choice is written at once, together with the current high score, not only
				// when onPause runs.
				savePreferences();
				gameView.setSoundOn(true);
				break;
			case MENU_SOUND_OFF:
				GameActivity.setSoundOn(false);
				savePreferences();
				gameView.setSoundOn(false);
				break;
			default:
				result = false;
		}
		return result;
	} 
    
	
	public static synchronized boolean getSoundOn(){
		return soundOn;
	}
	 
	public static synchronized void setSoundOn(boolean flag){
		soundOn = flag;
	}
		
    @Override
	protected void onPause() {
		super.onPause();
		savePreferences();
		// gameView is passed as the Runnable to remove, so its queued run is dropped and the loop
		// stays stopped until onResume.
		gameView.removeCallbacks(gameView);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Preferences must load before the next line, or the view would get the flag's old value
		// instead of the stored one.
		loadPreferences();
        gameView.setSoundOn(soundOn);
		gameView.run();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The loop stopped in onPause, so no sound is played after the pool is released.
		gameView.mSoundManager.cleanUp();
	}

	protected void savePreferences() {
        SharedPreferences settings = getSharedPreferences(MYPREFS, MODE_PRIVATE);
    	SharedPreferences.Editor editor = settings.edit();
    	
    	editor.putInt("score", gameView.hScore);
    	editor.putBoolean("sound", soundOn);
    	editor.commit();
	}  
	
	public void loadPreferences() {
        SharedPreferences settings = getSharedPreferences(MYPREFS, MODE_PRIVATE);
        // Reads back the value savePreferences stores under "score"; it is 0 before anything has
        // been saved.
        gameView.hScore = settings.getInt("score", 0);
        // Sound is on when nothing has been saved yet.
        soundOn = settings.getBoolean("sound", true);
	}
	
}
