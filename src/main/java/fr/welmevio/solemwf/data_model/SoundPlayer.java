package fr.welmevio.solemwf.data_model;

import android.media.AudioManager;
import android.media.ToneGenerator;

/**
 * Plays the short tone that ends an exchange with a product.
 */
public class SoundPlayer {
    private static SoundPlayer instance = null;

    public static SoundPlayer getInstance() {
        if (instance == null)
            instance = new SoundPlayer();
        return instance;
    }

    public void playSound(boolean success) {
        try {
            ToneGenerator tone = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, 80);
            tone.startTone(success ? ToneGenerator.TONE_PROP_ACK : ToneGenerator.TONE_PROP_NACK, 200);
        } catch (RuntimeException e) {
            // No audio output: no tone.
        }
    }
}
