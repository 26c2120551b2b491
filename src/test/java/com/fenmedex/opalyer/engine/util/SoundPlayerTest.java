package com.fenmedex.opalyer.engine.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The volume scaling that the settings' sliders rest on: a setting's percent of the script's volume, on the player. */
@RunWith(RobolectricTestRunner.class)
public class SoundPlayerTest {
    @Test
    public void aSettingScalesTheScriptsVolumeAndThePlayersTakeItAsAFraction() {
        assertEquals(40, SoundPlayer.scaleVolume(80, 50));
        assertEquals(16, SoundPlayer.scaleVolume(33, 50));
        assertEquals(0, SoundPlayer.scaleVolume(0, 80));

        SoundPlayer.setBgmVolume(SoundPlayer.scaleVolume(94, 80));
        assertEquals(0.75f, shadowOf(SoundPlayer.musicPlayer).getLeftVolume(), 0.001f);
        SoundPlayer.setEffectVolume(40);
        assertEquals(0.4f, shadowOf(SoundPlayer.effectPlayer).getRightVolume(), 0.001f);
        SoundPlayer.setClickVolume(100);
        assertEquals(1f, shadowOf(SoundPlayer.clickPlayer).getLeftVolume(), 0.001f);
    }
}
