/*
 * Plays one of three alarm sounds on request through a lazily created singleton. The constructor
 * loads the sounds into a SoundPool, and onPlay posts the alarm id to a Handler that maps it to a
 * sound and plays it once. onPause and onResume pause and resume active streams. onDestroy
 * releases the pool, after which every method returns at once.
 */
package com.welvivel.fishfinder.ndk;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Handler;
import android.os.Message;

import com.welvivel.fishfinder.godio.R;
import com.welvivel.fishfinder.godio.tools.ContextUtil;

public class AlarmService {
    private static AlarmService instance;
    private SoundPool m_soundPool;
    private static final int MSG_PLAY = 1;
    /**
     * Index 0 is voltage, 1 is fish and 2 is depth; the handler maps the power, fish and water ids
     * to these in that order.
     */
    private int[] soundIDs = new int[3];
    private static final int XM_PWMID_POWER = 512;
    private static final int XM_PWMID_FISH = 768;
    private static final int XM_PWMID_WATER = 1536;
    /**
     * The no-argument Handler binds to the constructing thread's Looper, so the first getOb call
     * needs a thread that has one.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what != MSG_PLAY) {
                return;
            }
            // An arg1 outside the three ids falls back to the voltage sound.
            int soundID = AlarmService.this.soundIDs[0];
            switch (msg.arg1) {
                case AlarmService.XM_PWMID_POWER:
                    soundID = AlarmService.this.soundIDs[0];
                    break;
                case AlarmService.XM_PWMID_FISH:
                    soundID = AlarmService.this.soundIDs[1];
                    break;
                case AlarmService.XM_PWMID_WATER:
                    soundID = AlarmService.this.soundIDs[2];
                    break;
            }
            AlarmService.this.m_soundPool.play(soundID, 1.0f, 1.0f, 0, 0, 1.0f);
        }
    };

    public static AlarmService getOb() {
        if (instance == null) {
            instance = new AlarmService();
        }
        return instance;
    }

    public AlarmService() {
        if (this.m_soundPool != null) {
            this.m_soundPool.release();
        }
        Context ctx = ContextUtil.getContext();
        // Up to three streams play at once.
        this.m_soundPool = new SoundPool(3, AudioManager.STREAM_ALARM, 0);
        // Loading is asynchronous; a play before a sample finishes loading may stay silent.
        this.soundIDs[0] = this.m_soundPool.load(ctx, R.raw.voltage_alarm, 0);
        this.soundIDs[1] = this.m_soundPool.load(ctx, R.raw.fish_alarm, 0);
        this.soundIDs[2] = this.m_soundPool.load(ctx, R.raw.depth_alarm, 0);
    }

    public void onPlay(int pwmid) {
        if (this.m_soundPool == null) {
            return;
        }
        // Dropping a queued play means only the latest of several rapid requests sounds.
        this.mHandler.removeMessages(MSG_PLAY);
        this.mHandler.obtainMessage(MSG_PLAY, pwmid, 0).sendToTarget();
    }

    public void onPause() {
        if (this.m_soundPool == null) {
            return;
        }
        this.m_soundPool.autoPause();
    }

    public void onResume() {
        if (this.m_soundPool == null) {
            return;
        }
        this.m_soundPool.autoResume();
    }

    public void onDestroy() {
        if (this.m_soundPool == null) {
            return;
        }
        // A play still queued would reach the released pool.
        this.mHandler.removeMessages(MSG_PLAY);
        this.m_soundPool.release();
        this.m_soundPool = null;
    }
}
