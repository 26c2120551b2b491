/*
 * Parses a condition string of '|'-separated groups. Each group is a comma list whose first entry
 * "1" turns on one check: switch, variable, self switch and item, then optional actor and timer
 * groups. The first four groups are read only when at least four exist; actor needs a fifth group
 * and timer a sixth. Most disabled checks get -999 in their numeric fields. Exceptions are
 * printed, not thrown, so a bad string leaves a partly filled condition.
 */
package com.fenmedex.opalyer.engine.data;

import com.fenmedex.opalyer.engine.message.MessageWindow2;

public class EventCondition {
    public int selfSwitchId;
    public boolean hasTimer;
    public boolean hasActor;
    public boolean hasItem;
    public int variableId;
    public boolean hasSelfSwitch;
    public int selfSwitchValue;
    public boolean hasSwitch;
    public int itemId;
    public int timerMinutes;
    public int timerSeconds;
    public int itemCount;
    public boolean hasVariable;
    public int variableValue;
    public String switchName;
    public String actorName;
    public Story owner;

    public EventCondition(String condition) {
        // Example: "1,Door|0,0,0|1,2,1|1,4,3" gives switch "Door", variable off (-999), self
        // switch 2 with value 1, and item 5 with count 3. String.split drops trailing empty
        // pieces, so "0,," becomes one entry.
        String[] parts = condition.split("\\|");
        try {
            this.hasSwitch = false;
            this.hasVariable = false;
            this.hasSelfSwitch = false;
            this.hasItem = false;
            this.itemId = 0;
            if (parts.length >= 4) {
                String[] switchParts = parts[0].split(",");
                String[] variableParts = parts[1].split(",");
                String[] selfSwitchParts = parts[2].split(",");
                String[] itemParts = parts[3].split(",");
                int length = switchParts.length;
                // A group with too few entries keeps the defaults: the flag stays false and
                // switchName stays null.
                if (length >= 2) {
                    this.hasSwitch = switchParts[0].equals("1");
                    if (this.hasSwitch) {
                        this.switchName = switchParts[1];
                    } else {
                        this.switchName = "";
                    }
                }
                length = variableParts.length;
                // A short variable group leaves variableId and variableValue at 0, not -999.
                if (length >= 3) {
                    this.hasVariable = variableParts[0].equals("1");
                    if (this.hasVariable) {
                        this.variableId = MessageWindow2.parseIntSafe(variableParts[1]);
                        this.variableValue = MessageWindow2.parseIntSafe(variableParts[2]);
                    } else {
                        this.variableId = -999;
                        this.variableValue = -999;
                    }
                }
                length = selfSwitchParts.length;
                if (length >= 2) {
                    this.hasSelfSwitch = selfSwitchParts[0].equals("1");
                    if (this.hasSelfSwitch) {
                        this.selfSwitchId = MessageWindow2.parseIntSafe(selfSwitchParts[1]);
                        // A self-switch group with only two entries throws here. The inner catch
                        // prints the error, selfSwitchValue stays 0, and the item group is still
                        // parsed.
                        try {
                            this.selfSwitchValue = MessageWindow2.parseIntSafe(selfSwitchParts[2]);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        this.selfSwitchId = -999;
                        this.selfSwitchValue = -999;
                    }
                } else {
                    // Unlike the other groups, a short self-switch group also gets the -999
                    // markers.
                    this.hasSelfSwitch = false;
                    this.selfSwitchId = -999;
                    this.selfSwitchValue = -999;
                }
                length = itemParts.length;
                if (length >= 3) {
                    this.hasItem = itemParts[0].equals("1");
                    if (this.hasItem) {
                        // The stored item id is one more than the text, so "4" becomes 5.
                        this.itemId = MessageWindow2.parseIntSafe(itemParts[1]) + 1;
                        this.itemCount = MessageWindow2.parseIntSafe(itemParts[2]);
                    } else {
                        this.itemId = -999;
                        this.itemCount = -999;
                    }
                }
            }
            // Actor and timer are reset first, so a string with fewer than five or six groups
            // leaves them off.
            this.hasActor = false;
            this.actorName = "";
            if (parts.length > 4) {
                String[] actorParts = parts[4].split(",");
                this.hasActor = actorParts.length > 0 && actorParts[0].equals("1");
                if (this.hasActor && actorParts.length > 1) {
                    this.actorName = actorParts[1];
                }
            }
            this.hasTimer = false;
            if (parts.length > 5) {
                String[] timerParts = parts[5].split(",");
                this.hasTimer = timerParts.length > 0 && timerParts[0].equals("1");
                // Minutes and seconds are read only when both are present; otherwise they stay 0
                // even when hasTimer is true.
                if (this.hasTimer && timerParts.length > 2) {
                    this.timerMinutes = MessageWindow2.parseIntSafe(timerParts[1]);
                    this.timerSeconds = MessageWindow2.parseIntSafe(timerParts[2]);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
