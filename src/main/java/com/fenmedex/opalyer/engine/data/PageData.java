/*
 * Reads a page: one skipped int, then two command lists (pre, then post), each a count followed by
 * commands that are each preceded by a skipped int. Next come a count of GraphicData records and
 * finally the priority, visibility and enabled flags.
 */
package com.fenmedex.opalyer.engine.data;

import com.fenmedex.opalyer.engine.util.DataReader;

public class PageData {
    public Command[] preCommands;
    public GraphicData[] graphics;
    public int priority;
    public Command[] postCommands;
    public boolean visible;
    public boolean enabled;

    public PageData(DataReader dataReader) {
        dataReader.readInt();
        this.preCommands = new Command[dataReader.readInt()];
        for (int i = 0; i < this.preCommands.length; i++) {
            dataReader.readInt();
            this.preCommands[i] = new Command(dataReader);
        }
        this.postCommands = new Command[dataReader.readInt()];
        for (int i = 0; i < this.postCommands.length; i++) {
            dataReader.readInt();
            this.postCommands[i] = new Command(dataReader);
        }
        // GraphicData reads its own nested command list, so a page's bytes include those lists
        // too.
        this.graphics = new GraphicData[dataReader.readInt()];
        for (int i = 0; i < this.graphics.length; i++) {
            this.graphics[i] = new GraphicData(dataReader);
        }
        this.priority = dataReader.readInt();
        this.visible = dataReader.readBoolean();
        this.enabled = dataReader.readBoolean();
    }
}
