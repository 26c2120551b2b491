/*
 * Provides a Scene base for menu windows: subclasses inherit a listener slot, a payload and a
 * cursor index, while the lifecycle hooks do nothing and the lock and exit checks report false
 * until they are overridden.
 */
package com.fenmedex.opalyer.engine.menu;

import app.scene.Scene;

public class BaseWindow extends Scene {

    protected Listener listener ;
    protected Payload data ;
    protected int cursorIndex ;
    public boolean canExit(){
        return false ;
    }

    @Override
    public void init() {

    }

    @Override
    public void update() {


    }
    @Override
    public void dispose() {

    }

    public BaseWindow(Object data) {
        super(data);
    }

    public boolean isLocked(){
        return false ;
    }


    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setParams(Listener listener) {
        setListener(listener);
    }

    /**
     * Mirrors isLocked, so a subclass that overrides isLocked changes both answers.
     */
    public boolean isFinished() {
        return isLocked();
    }

    public void close() {
        release();
    }

    public  interface Listener{
        public void onSelected(int selectedIndex);
    }
    public  interface Payload{}
}
