/*
 * Reads a named event script: name, type, a command count, then each command preceded by an int
 * that is skipped. Reading stops early when GameLoadView.visibleState is 2.
 */
package com.fenmedex.opalyer.engine.data;

import com.fenmedex.opalyer.engine.oplayer.GameLoadView;
import com.fenmedex.opalyer.engine.util.DataReader;

public class EventScript {
    public int type;
    public Command[] commands;
    public String name;

    public EventScript(DataReader dataReader) {
        this.name = dataReader.readString();
        this.type = dataReader.readInt();
        this.commands = new Command[dataReader.readInt()];
        for (int i = 0; i < this.commands.length && GameLoadView.visibleState != 2; i++) {
            dataReader.readInt();
            this.commands[i] = new Command(dataReader);
        }
    }
}
