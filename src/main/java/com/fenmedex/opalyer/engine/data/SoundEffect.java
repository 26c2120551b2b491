/*
 * Reads a sound effect's file name and volume after one skipped integer. Every play variant ends
 * in play(), which passes "Audio/SE/" plus the name's string form and the volume to SoundPlayer.
 */
package com.fenmedex.opalyer.engine.data;

import com.fenmedex.opalyer.engine.util.DataReader;
import com.fenmedex.opalyer.engine.util.SoundPlayer;

public class SoundEffect
{
    public Text fileName;
    public int volume;

    public SoundEffect(final DataReader dataReader)
    {
        dataReader.u32();
        this.fileName = new Text(dataReader);
        this.volume = dataReader.u32();
    }

    public void play()
    {
        SoundPlayer.playEffect("Audio/SE/" + this.fileName, this.volume);
    }

    /**
     * The integer argument is ignored, here and in playOnce; each call plays the effect once.
     */
    public void play(final int n)
    {
        this.playOnce(n);
    }

    public void playOnce(final int n)
    {
        this.play();
    }

}
