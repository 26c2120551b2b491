/*
 * Advances the engine core's pending resource loader on each update and drops the reference once
 * it reports done, so later updates skip it.
 */
package com.fenmedex.opalyer.engine.scene.task;

import com.fenmedex.opalyer.engine.util.GameState;

import es7xa.activity.run.Updater;

public class SceneTaskUpdater extends Updater{
    @Override
    public void update() {
        if(GameState.engineCore.pendingLoader != null){
            //更新资源加载器，完成后释放引用
            GameState.engineCore.pendingLoader.tick();
            if(GameState.engineCore.pendingLoader.isDone()){
                GameState.engineCore.pendingLoader = null;
            }
        }
    }
}
