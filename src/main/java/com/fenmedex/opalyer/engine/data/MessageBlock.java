/*
 * Reads a message block: commands first, each preceded by a skipped int, then a start x/y, a face
 * name, and a count of Message2 entries appended to the list.
 */
package com.fenmedex.opalyer.engine.data;

import com.fenmedex.opalyer.engine.util.DataReader;

import java.util.ArrayList;
import java.util.List;

public class MessageBlock {
    public Command[] commands;
    public int startX;
    public int startY;
    public String faceName;
    public List<Message2> messages;

    /**
     * The blank block leaves commands null and the message list empty.
     */
    public MessageBlock() {
        messages = new ArrayList<>();
        this.startX = 0;
        this.startY = 0;
        this.faceName = "";
    }

    public MessageBlock(DataReader dataReader) {
        this.messages = new ArrayList<>();
        int commandCount = dataReader.readInt();
        this.commands = new Command[commandCount];
        for (int i = 0; i < commandCount; i++) {
            dataReader.readInt();
            Command command = new Command(dataReader);
            this.commands[i] = command;
        }
        this.startX = dataReader.readInt();
        this.startY = dataReader.readInt();
        this.faceName = dataReader.readString();
        int messageCount = dataReader.readInt();
        for (int i = 0; i < messageCount; i++) {
            Message2 message2 = new Message2(dataReader);
            this.messages.add(message2);
        }
    }
}
