package com.fenmedex.opalyer.engine.message;

import static org.junit.Assert.assertEquals;

import com.fenmedex.opalyer.engine.data.GameSettings;
import com.fenmedex.opalyer.engine.util.GameState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The text escape codes of the message window: references, line breaks, pauses and colours. */
@RunWith(RobolectricTestRunner.class)
public class MessageWindow2Test {
    @Test
    public void referencesExpandAndCodesConvert() {
        GameState.saveData = new GameSettings();
        GameState.saveData.variableTable.set(2, 7);
        GameState.saveData.strings.setString(0, "狐");
        GameState.saveData.strings.setString(1, "\\x[1]妖");
        GameState.saveData.strings.setString(2, "\\t[3]");

        // the window first expands \v (variable), \x (text) and \t (text with its own codes), keeping the other codes
        assertEquals("有7只狐\\n", MessageWindow2.parseEscapes("有\\v[3]只\\x[1]\\n", 0, 215));
        assertEquals("狐妖", MessageWindow2.parseEscapes("\\t[2]", 0, 215));
        assertEquals("", MessageWindow2.parseEscapes("\\t[3]", 0, 215));
        // the log's form: a line break becomes |n, a colour is dropped
        assertEquals("红字|n下一行", MessageWindow2.parseEscapes("红\\c[255,0,0]字\\n下一行", 0, 0));
        assertEquals("等一下。", MessageWindow2.stripCodes("等\\w[30]一下\\|。\\="));
    }
}
