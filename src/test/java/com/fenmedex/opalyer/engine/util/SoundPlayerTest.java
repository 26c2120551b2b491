/*
 * Checks SoundPlayer's static volume helpers against Robolectric's MediaPlayer shadows.
 * scaleVolume takes a setting's percent of a script volume as a whole number, and each setter
 * hands its player that number divided by 100. A voice started under a saved voice setting plays
 * at the scaled level, and one fade update lowers it by one frame's share.
 */
package com.fenmedex.opalyer.engine.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.fenmedex.opalyer.engine.data.GameSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

/** The volume scaling that the settings' sliders rest on: a setting's percent of the script's volume, on the player. */
@RunWith(RobolectricTestRunner.class)
public class SoundPlayerTest {
    @Test
    public void aSettingScalesTheScriptsVolumeAndThePlayersTakeItAsAFraction() {
        assertEquals(40, SoundPlayer.scaleVolume(80, 50));
        // 33 percent of 50 is 16.5 and comes out as 16, so the result is truncated, not rounded.
        assertEquals(16, SoundPlayer.scaleVolume(33, 50));
        assertEquals(0, SoundPlayer.scaleVolume(0, 80));

        SoundPlayer.setBgmVolume(SoundPlayer.scaleVolume(94, 80));
        // 94 percent of 80 is 75.2, truncated to 75, which the player receives as 0.75.
        assertEquals(0.75f, shadowOf(SoundPlayer.musicPlayer).getLeftVolume(), 0.001f);
        SoundPlayer.setEffectVolume(40);
        assertEquals(0.4f, shadowOf(SoundPlayer.effectPlayer).getRightVolume(), 0.001f);
        SoundPlayer.setClickVolume(100);
        assertEquals(1f, shadowOf(SoundPlayer.clickPlayer).getLeftVolume(), 0.001f);
    }

    @Test
    public void aVoiceFadesOutFromTheVolumeItPlaysAt() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600_000, 0));
        GameState.saveData = new GameSettings();
        GameState.saveData.voiceVolume = 80;
        GameState.autoSave = false;  // the voice file is read from basePath
        SoundPlayer.playVoice("Audio/Voice/v1.mp3", 50);
        // The saved 80 scales the requested 50 to 40, so the player gets 0.4.
        assertEquals(0.4f, shadowOf(SoundPlayer.voicePlayer).getLeftVolume(), 0.001f);
        SoundPlayer.startVoiceFade(1);  // 30 frames
        SoundPlayer.updateFades();
        // A single update removes one frame: 0.4 × 29/30 ≈ 0.387, so the fade starts from the
        // voice's playing volume, not from full.
        assertEquals(0.4f * 29 / 30, shadowOf(SoundPlayer.voicePlayer).getLeftVolume(), 0.001f);
    }
}
