/*
 * Holds a named story with a type id and, optionally, a command list run by a LogicProcessor. The
 * stream form is name, type id, and a flag telling whether commands follow. Each command is stored
 * as code, indent, argument count and one '>'-joined string, and the enabled flag comes last.
 * writeTo emits the same layout, so a saved story reads back the same way.
 */
package com.fenmedex.opalyer.engine.data;

import android.util.Log;

import com.fenmedex.opalyer.engine.event.LogicProcessor;
import com.fenmedex.opalyer.engine.util.DataReader;

import java.util.List;

public class Story {
    public LogicProcessor storyManager;
    public String name;
    public int typeId;
    private Command[] commands;
    public boolean enabled;

    public boolean hasName() {
        return !(name == null || "".equals(name));
    }

    public void writeTo(List<Byte> list) {
        DataReader.writeString(name, list);
        DataReader.writeInt(typeId, list);
        // Commands are written only when a processor exists. This matches the load, which creates
        // a processor exactly when commands were read.
        if (storyManager != null) {
            DataReader.writeBoolean(true, list);
            DataReader.writeInt(commands.length, list);
            Log.d("DSDS", "Story.length size:" + list.size());
            for (Command command : this.commands) {
                DataReader.writeInt(command.code, list);
                DataReader.writeInt(command.indent, list);
                DataReader.writeInt(command.argCount, list);
                String joined = null;
                if (command.args != null) {
                    // Arguments are joined with '>' to match the split on load
                    joined = "";
                    for (String arg : command.args) {
                        joined += arg + ">";
                    }
                    // Dropping the last character removes the trailing '>', so args ["a","b"] give
                    // "a>b".
                    joined = joined.substring(0, joined.length() - 1);
                }
                DataReader.writeString(joined, list);
            }
        } else {
            DataReader.writeBoolean(false, list);
        }
        DataReader.writeBoolean(this.enabled, list);
    }

    public Story(DataReader dataReader) {
        this.name = dataReader.readString();
        this.typeId = dataReader.readInt();
        if (dataReader.readBoolean()) {
            this.commands = new Command[dataReader.readInt()];
            for (int i = 0; i < this.commands.length; i++) {
                // Java evaluates these arguments left to right, so the reads happen in the order
                // code, indent, count, then the joined text.
                this.commands[i] = new Command(dataReader.readInt(), dataReader.readInt(), dataReader.readInt(), dataReader.readString().split(">"));
            }
            this.storyManager = new LogicProcessor();
            this.storyManager.startEvents(this.commands);
        }
        this.enabled = dataReader.readBoolean();
    }
}
