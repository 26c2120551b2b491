/*
 * Runs short command lists through LogicProcessor and checks the resulting switch table. c builds
 * a Command from a code, an indent and string arguments; set and when build codes 202 and 200 with
 * a constant source. run steps the processor at most 200 times and asserts it stopped, so a loop
 * that never breaks fails the test instead of hanging. A fresh GameSettings before each test makes
 * every switch start at 0.
 */
package com.fenmedex.opalyer.engine.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fenmedex.opalyer.engine.data.Command;
import com.fenmedex.opalyer.engine.data.GameSettings;
import com.fenmedex.opalyer.engine.util.GameState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The script's blocks, variable operations and conditions, as LogicFactory's tasks run them. */
@RunWith(RobolectricTestRunner.class)
public class LogicProcessorTest {
    @Before
    public void newSettings() {
        GameState.saveData = new GameSettings();
        GameState.gamePaused = false;
        GameState.maxSaves = 999;
    }

    private static Command c(int code, int indent, String... args) {
        return new Command(code, indent, args.length, args);
    }

    /** switch[var] op= constant (202: op 0 set, 1 add, 2 subtract, 3 multiply, 4 divide, 5 remainder). */
    private static Command set(int indent, int var, int op, int value) {
        // The third argument selects the source: "0" uses the constant that follows; "1" reads the
        // switch it names.
        return c(202, indent, "" + var, "" + op, "0", "" + value);
    }

    /** if switch[var] (compare) constant (200: compare 0 =, 1 >=, 2 <=, 3 >, 4 <, 5 !=). */
    private static Command when(int indent, int var, int compare, int value, boolean hasElse) {
        // The last argument says an else block (code 211) follows the then block; code 201 closes
        // the if.
        return c(200, indent, "" + var, "" + compare, "0", "" + value, hasElse ? "1" : "0");
    }

    private static LogicProcessor run(Command... events) {
        LogicProcessor processor = new LogicProcessor();
        processor.startEvents(events);
        // The 200-step cap keeps a runaway loop from hanging the test.
        for (int i = 0; i < 200 && !processor.isStopped(); i++) processor.step();
        assertTrue(processor.isStopped());
        return processor;
    }

    private static int sw(int var) {
        return GameState.saveData.switchTable.get(var);
    }

    @Test
    public void ifTakesTheThenOrTheElseBlockAndGoesOnAfterTheEnd() {
        for (int value = 1; value <= 2; value++) {
            // With value 1 the then block sets switch 2 to 10; with 2 the else block sets it to
            // 20. Either way, the command after the end sets switch 3, and no nodes are left open.
            LogicProcessor processor = run(set(0, 1, 0, value),
                    when(0, 1, 0, 1, true), set(1, 2, 0, 10),
                    c(211, 0), set(1, 2, 0, 20),
                    c(201, 0), set(0, 3, 0, value));
            assertEquals(value == 1 ? 10 : 20, sw(2));
            assertEquals(value, sw(3));
            assertTrue(processor.nodes.isEmpty());
        }
        // Without an else, a false condition skips the indented block: switch 2 stays 0, and the
        // command after the end sets switch 4 to 1.
        run(set(0, 2, 0, 0), when(0, 1, 0, 1, false), set(1, 2, 0, 10), c(201, 0), set(0, 4, 0, 1));
        assertEquals(0, sw(2));
        assertEquals(1, sw(4));
    }

    @Test
    public void loopRepeatsItsBodyUntilItsBreak() {
        // Code 252 opens a loop that 203 closes. Its body adds 1 to switch 5 and breaks with 253
        // once switch 5 >= 3, so the body runs 3 times before the command after the loop sets
        // switch 6.
        LogicProcessor processor = run(c(252, 0),
                set(1, 5, 1, 1),
                when(1, 5, 1, 3, false), c(253, 2, "1"), c(201, 1),
                c(203, 0),
                set(0, 6, 0, 9));
        assertEquals(3, sw(5));
        assertEquals(9, sw(6));
        assertTrue(processor.nodes.isEmpty());
    }

    @Test
    public void unknownCodeSkipsItsIndentedBlock() {
        // Code 999 is unknown: the indent-1 and indent-2 commands after it are skipped, and only
        // the indent-0 one runs.
        run(c(999, 0, "?"), set(1, 1, 0, 5), set(2, 1, 0, 6), set(0, 2, 0, 7));
        assertEquals(0, sw(1));
        assertEquals(7, sw(2));
    }

    @Test
    public void variableOperationsAndSources() {
        // Each {op, value, expected} is applied in turn to switch 1: set 17, +5 = 22, −2 = 20, ×3
        // = 60, ÷7 = 8 (integer division), remainder 5 = 3, and dividing by 0 gives 0.
        int[][] steps = {{0, 17, 17}, {1, 5, 22}, {2, 2, 20}, {3, 3, 60}, {4, 7, 8}, {5, 5, 3}, {4, 0, 0}};
        for (int[] step : steps) {
            run(set(0, 1, step[0], step[1]));
            assertEquals("op " + step[0], step[2], sw(1));
        }
        // Switch 1 = 4, then switch 2 = switch 1 (4), then switch 2 += switch 1, giving 8.
        run(set(0, 1, 0, 4), c(202, 0, "2", "0", "1", "1"), c(202, 0, "2", "1", "1", "1"));
        assertEquals(8, sw(2));
    }

    @Test
    public void conditionsCompareAVariableWithAConstantOrAVariable() {
        // 5 compared with 3 under each compare code in turn (=, >=, <=, >, <, !=).
        boolean[] fiveAgainstThree = {false, true, false, true, false, true};
        for (int op = 0; op < fiveAgainstThree.length; op++) {
            run(set(0, 1, 0, 5), set(0, 9, 0, 0), when(0, 1, op, 3, false), set(1, 9, 0, 1), c(201, 0));
            assertEquals("compare " + op, fiveAgainstThree[op] ? 1 : 0, sw(9));
        }
        // Source "1" compares switch 1 with switch 2; both are 5, so equality holds.
        run(set(0, 2, 0, 5), set(0, 9, 0, 0), c(200, 0, "1", "0", "1", "2", "0"), set(1, 9, 0, 1), c(201, 0));
        assertEquals(1, sw(9));
    }

    @Test
    public void aSwitchOutsideTheTableReadsAsZero() {
        // Switch 9999 reads as 0, so "= 1" is false and switch 9 stays 0.
        run(when(0, 9999, 0, 1, false), set(1, 9, 0, 1), c(201, 0));
        assertEquals(0, sw(9));
    }
}
