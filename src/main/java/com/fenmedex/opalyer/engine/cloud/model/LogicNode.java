/*
 * One level of a saved story position; hasSub equal to 1 means subStory holds the next level.
 */
package com.fenmedex.opalyer.engine.cloud.model;

public class LogicNode {
    public int nodeIndex = 0, depth, storyId, pos, hasSub;
    public String[] indentStack;
    public LogicNode subStory;

    public LogicNode() {
        // Field initializers run first, so this sets depth to 0.
        this.depth = nodeIndex;
    }

    public LogicNode(int depth, int storyId, int pos, int hasSub, String[] indentStack, LogicNode subStory) {
        this.depth = depth;
        this.storyId = storyId;
        this.pos = pos;
        this.hasSub = hasSub;
        this.indentStack = indentStack;
        this.subStory = subStory;
    }
}
