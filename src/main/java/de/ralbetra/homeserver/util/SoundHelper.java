package de.ralbetra.homeserver.util;

import android.content.Context;
import android.media.AudioManager;

import de.ralbetra.homeserver.manager.ManagerFactory;

public final class SoundHelper {

    /**
     * Plays a default system sound for buttons.
     * 
     * @see #playClickSoundIfEnabled() for checking the settings.
     */
    public static void playClickSound() {
        ((AudioManager) HomeServerContext.getInstance()
                .getSystemService(Context.AUDIO_SERVICE))
                .playSoundEffect(
                        AudioManager.FX_KEY_CLICK, 0.5f);
    }

    /**
     * Plays a default system sound for buttons if the application is configured to.
     * 
     * @see #playClickSound() for unconditionally playing a system button sound.
     */
    public static void playClickSoundIfEnabled() {
        // Reading the setting on every call means a change takes effect at the next click without
        // restart.
        if (ManagerFactory.getSettingsManager().clickSoundsEnabled()) {
            SoundHelper.playClickSound();
        }
    }

}
