/*
 * Stand-in for the background-task hook of the es7xa engine library's frame loop (not
 * available): the game view calls Game.taskUpdater.update() once a frame before the scene.
 */
package es7xa.activity.run;

public abstract class Updater {

    public abstract void update();
}
