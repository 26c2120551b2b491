package com.fenmedex.opalyer.engine.event;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.fenmedex.opalyer.engine.data.Command;
import com.fenmedex.opalyer.engine.util.GameState;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LogicFactoryTest {
    @After
    public void tearDown() {
        GameState.gamePaused = false;
        GameState.maxSaves = 999;
    }

    private static Command command(int code, int indent) {
        return new Command(code, indent, 1, new String[]{"30"});
    }

    @Test
    public void anUnknownCodeSkipsItsBlockUpToTheNextCommandOfItsIndent() {
        LogicFactory factory = new LogicFactory();
        LogicProcessor processor = new LogicProcessor();
        assertNull(factory.createTask(command(103, 1), processor));
        assertNull("inside the unknown block", factory.createTask(command(100, 2), processor));
        assertNull("the block's else", factory.createTask(command(211, 1), processor));
        assertTrue(GameState.gamePaused);
        assertTrue(factory.createTask(command(307, 1), processor) instanceof EventCommandRunner.WaitFrames);
        assertFalse(GameState.gamePaused);
    }
}
