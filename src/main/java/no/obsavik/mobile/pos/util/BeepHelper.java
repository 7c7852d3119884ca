/*
 * Plays one short tone on the alarm stream, then frees the tone generator once the tone has ended.
 */
package no.obsavik.mobile.pos.util;

import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Handler;
import android.os.Looper;

public class BeepHelper {


    /**
     * 100 is the top of ToneGenerator's 0 to 100 volume scale.
     */
    ToneGenerator generator = new ToneGenerator(AudioManager.STREAM_ALARM,100);

    public void beep(int duration){
        generator.startTone(ToneGenerator.TONE_DTMF_S,duration);
        // The release runs on the main thread 50 ms after the tone length, so a 150 ms beep is
        // released at 200 ms.
        new Handler(Looper.getMainLooper()).postDelayed(
            () -> generator.release(),
            duration + 50);


    }



}
