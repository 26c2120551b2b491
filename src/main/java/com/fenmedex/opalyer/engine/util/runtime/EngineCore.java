package com.fenmedex.opalyer.engine.util.runtime;

import app.scene.Scene;

/**
 * The running engine as the dialogs see it: currentScene.scene is the scene of the current frame
 * (kept by Game.update).
 */
public class EngineCore {

    public static final EngineCore currentScene = new EngineCore();

    public Scene scene;
}
