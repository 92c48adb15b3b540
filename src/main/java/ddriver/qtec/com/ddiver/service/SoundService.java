package ddriver.qtec.com.ddiver.service;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.SoundPool;

import ddriver.qtec.com.ddiver.R;

/**
 * The app's sounds. Each name has one short raw sound; BackgroundService owns the player and
 * every screen plays through BackgroundService.onSoundPlay.
 */
public class SoundService {

    public enum SoundName {
        Done(R.raw.done),
        GPS(R.raw.gps),
        Counting(R.raw.counting),
        Msg(R.raw.msg),
        Order1(R.raw.order1),
        Order2(R.raw.order2),
        Order3(R.raw.order3),
        Order4(R.raw.order4),
        AutoFail(R.raw.autofail);

        final int mResID;

        SoundName(int resID) {
            mResID = resID;
        }
    }

    private final SoundPool mPool;
    private final int[] mSoundID = new int[SoundName.values().length];

    /**
     * Every sound is loaded once here, so a later play starts without delay.
     */
    public SoundService(Context context) {
        mPool = new SoundPool.Builder()
                .setMaxStreams(2)
                .setAudioAttributes(new AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                        .build())
                .build();
        for (SoundName name : SoundName.values()) {
            mSoundID[name.ordinal()] = mPool.load(context, name.mResID, 1);
        }
    }

    public void play(SoundName name) {
        mPool.play(mSoundID[name.ordinal()], 1.0f, 1.0f, 1, 0, 1.0f);
    }

    public void release() {
        mPool.release();
    }
}
