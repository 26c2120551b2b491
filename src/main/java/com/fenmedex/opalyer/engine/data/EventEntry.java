/*
 * Reads an event's name, position and trigger bounds in stream order, after skipping one leading
 * integer.
 */
package com.fenmedex.opalyer.engine.data;

import com.fenmedex.opalyer.engine.util.DataReader;

public class EventEntry
{
    public Text name;
    public Position position;
    public Bounds trigger;

    public EventEntry(final DataReader dataReader)
    {
        dataReader.u32();
        this.name = new Text(dataReader);
        this.position = new Position(dataReader);
        this.trigger = new Bounds(dataReader);
    }

}
