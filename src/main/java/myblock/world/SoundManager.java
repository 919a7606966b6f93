/*
 * Loads three sound resources into a SoundPool that plays up to four streams at once, and plays
 * them by index 0 to 2 at the music stream's current volume. GameView plays index 0 when a clear
 * flash ends and index 1 on each swap. cleanUp releases the pool and nulls the fields, so
 * playSound cannot be used after it.
 */
package myblock.world;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

public class SoundManager {
/**
 * 上下文
 */
Context context;
/**
 * 声音池
*/
  private SoundPool soundPool;
  private int[] soundIds;
   
  /**
   * 构造器
   * @param context 上下文
   */
   public SoundManager(Context context) {
    this.context = context;
      
   // 声音池 的设置
      soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
   // 4这里代表 同时播放 的声音的 最大数目，
       
    soundIds = new int[3];
    /**
     * 放入音乐 R.raw.""
     */
    soundIds[0] = soundPool.load(context, R.raw.sound, 1);
    // load returns an ID at once while decoding continues in the background; playSound takes the
    // array index, not the ID.
    soundIds[1] = soundPool.load(context, R.raw.sound0, 1);
    soundIds[2] = soundPool.load(context, R.raw.sound1, 1);
   }
    
   /**
    * 播放函数
    */
   public final void playSound(int sound) {
        AudioManager mgr = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
        // 当前音量
        float streamVolumeCurrent = mgr.getStreamVolume(AudioManager.STREAM_MUSIC);
        // 最大音量
        float streamVolumeMax = mgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Scales playback to the user's music volume; a current volume of 5 out of a maximum of 15
        // plays both channels at about 0.33.
        float volume = streamVolumeCurrent / streamVolumeMax;
        // 音量适应

        soundPool.play(soundIds[sound], volume, volume, 1, 0, 1f);
        // 第一个参数表示第几首声音，volume表示左右声道音量，priority表示优先级，loop表示是否循环，rate表示播放速率
    }
    
   /**
    * 资源清除方法
    * 
    * 参数都为null
   */
   public final void cleanUp() {
       // The pool is released before its reference is cleared.
       soundIds = null; context = null; soundPool.release(); soundPool = null;
   }

}
