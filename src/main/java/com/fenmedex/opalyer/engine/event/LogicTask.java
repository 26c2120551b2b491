/*
 * One runnable command; execute returning true makes LogicProcessor wait, and unskippable tasks
 * get interrupt calls.
 */
package com.fenmedex.opalyer.engine.event;

// 逻辑任务，是一个事件指令
public abstract class LogicTask {
    public abstract boolean execute();

    public void interrupt() {
    }

    public boolean canSkip() {
        return true;
    }

    public boolean isSkippable(){
        return canSkip();
    }
}
