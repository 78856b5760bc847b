/*
 * Keeps one process-wide SoundPool of fifteen game sounds that can be played by raw resource id
 * from anywhere. InitSound must run first: it builds the pool and fills soundIds in the same slot
 * order that playSound's switch uses. After cleanUpIfEnd, playSound returns silently until
 * InitSound runs again.
 */
package com.garbevan.guesswordfr;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;

public class CustomSoundPool {

    static SoundPool soundPool;
    static int[] soundIds;

    public static void InitSound(Context context){
        // API 21 and up use the Builder; older devices use the constructor with the music stream
        // and quality 0. Both allow five sounds to play at once.
        if  (Build.VERSION.SDK_INT >= 21 ) {
            soundPool = new SoundPool.Builder().setMaxStreams(5).build();
        } else {
            soundPool = new SoundPool(5,AudioManager.STREAM_MUSIC,0);
        }

        // Slot i holds the sample id that load returned for the sound playSound maps to index i.
        // Adding a sound means growing the array and adding a matching case.
        soundIds = new int[15];
        soundIds[0] = soundPool.load(context, R.raw.button_click, 1);
        soundIds[1] = soundPool.load(context, R.raw.letter1, 1);
        soundIds[2] = soundPool.load(context, R.raw.letter2, 1);
        soundIds[3] = soundPool.load(context, R.raw.letter3, 1);
        soundIds[4] = soundPool.load(context, R.raw.letter4, 1);
        soundIds[5] = soundPool.load(context, R.raw.letter5, 1);
        soundIds[6] = soundPool.load(context, R.raw.letter6, 1);
        soundIds[7] = soundPool.load(context, R.raw.letter7, 1);
        soundIds[8] = soundPool.load(context, R.raw.letter8, 1);
        soundIds[9] = soundPool.load(context, R.raw.coin, 1);
        soundIds[10] = soundPool.load(context, R.raw.correct, 1);
        soundIds[11] = soundPool.load(context, R.raw.error, 1);
        soundIds[12] = soundPool.load(context, R.raw.dialog, 1);
        soundIds[13] = soundPool.load(context, R.raw.tip_sound, 1);
        soundIds[14] = soundPool.load(context, R.raw.letter_back, 1);
    }

    /**
     * Plays at full volume on both channels, with priority 1, no loop and normal rate. A resource
     * id with no case keeps index 0 and plays the button click.
     */
    static void playSound(int i){
        if(soundPool==null)return;
        int index = 0;
        switch (i){
            case R.raw.button_click: index = 0; break;
            case R.raw.letter1: index = 1; break;
            case R.raw.letter2: index = 2; break;
            case R.raw.letter3: index = 3; break;
            case R.raw.letter4: index = 4; break;
            case R.raw.letter5: index = 5; break;
            case R.raw.letter6: index = 6; break;
            case R.raw.letter7: index = 7; break;
            case R.raw.letter8: index = 8; break;
            case R.raw.coin: index = 9; break;
            case R.raw.correct: index = 10; break;
            case R.raw.error: index = 11; break;
            case R.raw.dialog: index = 12; break;
            case R.raw.tip_sound: index = 13; break;
            case R.raw.letter_back: index = 14; break;
        }
        soundPool.play(soundIds[index], 1f, 1f, 1, 0, 1f);
    }

    /**
     * Calls release on the pool directly, so a pool from InitSound must exist when this runs.
     */
    public final void cleanUpIfEnd(){
        soundIds = null;
        soundPool.release();
        soundPool = null;
    }

}
