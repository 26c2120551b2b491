package app.scene;

/**
 * A screen of the game, or a component (dialog, menu bar) that an owner drives.
 * <p>
 * Lifecycle: the constructor hands the argument of Scene(Object) to the argument hook and then
 * runs the enter hook once, so a scene is ready as soon as it is created, whether it becomes
 * Game.scene or stays a component of another scene. The game loop calls update() once a frame on
 * Game.scene; update() runs the frame hook. A scene leaves by itself (its own leave hook) before
 * it assigns the next Game.scene; dispose() and exit() called from outside run the leave hook.
 * Subclasses override the hook under whichever name they use; every name here does nothing until
 * overridden.
 */
public class Scene {

    /** The argument given to Scene(Object). */
    protected Object argument;
    public boolean busy;
    private int selectedIndex;

    public Scene() {
        enterScene();
    }

    public Scene(Object argument) {
        this.argument = argument;
        setArgs(argument);
        setArgument(argument);
        setParameter(argument);
        setData(argument);
        loadConfig(argument);
        setParams(argument);
        init(argument);
        setSelectedIndex(argument);
        enterScene();
    }

    private void enterScene() {
        init();
        onEnter();
        enter();
        create();
        build();
        start();
        onInit();
        load();
    }

    // argument hooks
    public void setArgs(Object argument) {
    }

    public void setArgument(Object argument) {
    }

    public void setParameter(Object argument) {
    }

    public void setData(Object argument) {
    }

    public void loadConfig(Object argument) {
    }

    public void setParams(Object argument) {
    }

    public void init(Object argument) {
    }

    public void setSelectedIndex(Object index) {
        if (index instanceof Integer) {
            selectedIndex = (Integer) index;
        }
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    // enter hooks
    public void init() {
    }

    public void onEnter() {
    }

    public void enter() {
    }

    public void create() {
    }

    public void build() {
    }

    public void start() {
    }

    public void onInit() {
    }

    public void load() {
    }

    // frame hooks
    /** Called by the game loop once a frame; runs onUpdate and onStep unless overridden. */
    public void update() {
        onUpdate();
        onStep();
    }

    public void onUpdate() {
    }

    public void onStep() {
    }

    public void draw() {
    }

    // leave hooks
    /** Runs the leave hook under each of its names. */
    public void dispose() {
        release();
        onExit();
        onDispose();
        leave();
        unload();
    }

    /** Leaving from outside; a scene that closes itself by exit() overrides it. */
    public void exit() {
        dispose();
    }

    public void release() {
    }

    public void onExit() {
    }

    public void onDispose() {
    }

    public void leave() {
    }

    public void unload() {
    }
}
