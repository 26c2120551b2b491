/*
 * Shows a grid of unlockable music entries inside a scroll area with a back button, and plays an
 * entry's BGM when it is chosen, but only if its id is unlocked. init builds the sprites and
 * starts a fade-in through setFade. update then ignores input until the fade's frame count runs
 * out, after which touch scrolling, item taps and key input are tried in turn. The items array
 * holds one SpriteFrame per entry with the back button in its last slot, and the boolean alpha
 * flag on each frame marks the selected item. Leaving either fades out and then disposes, or jumps
 * straight to the title scene when the scene has its own background.
 */
package com.fenmedex.opalyer.engine.menu;

import android.graphics.Bitmap;

import app.animation.TextLabel;
import app.scene.Scene;
import app.engine.core.BitmapUtils;
import app.engine.core.Color2;
import app.engine.core.Game;
import app.engine.core.Input;
import app.engine.core.ScrollArea;
import app.engine.core.Sprite;
import app.engine.core.SpriteFrame;
import com.fenmedex.opalyer.engine.data.LayerData;
import com.fenmedex.opalyer.engine.data.PictureEntry;
import com.fenmedex.opalyer.engine.data.WorldState;
import com.fenmedex.opalyer.engine.message.MessageWindow2;
import com.fenmedex.opalyer.engine.oplayer.GameTimeStats;
import com.fenmedex.opalyer.engine.util.GameState;
import com.fenmedex.opalyer.engine.util.ImageUtils;
import com.fenmedex.opalyer.engine.util.SoundPlayer;

/**
 * 页面选择场景
 */
public class PageSelectScene extends Scene {

    /**
     * Frames left in the current fade; update blocks input while this is zero or more.
     */
    int waitFrames ;
    /**
     * When set, update disposes the scene once waitFrames reaches zero.
     */
    boolean exitOnFinish ;
    /**
     * True when the scene draws its own background and returns to the title scene; false when it
     * sits over gameplay, whose message windows are hidden and later restored.
     */
    private boolean hasBackground;

    private Bitmap[] buttonImages;
    private Bitmap highlight ;
    private ScrollArea scroller;
    private Sprite background;
    private Sprite uiSprite;
    private PictureEntry[] buttonDefs;
    private SpriteFrame backButton ;
    private WorldState menuData ;
    private int selectedIndex;
    private int textColor ;
    /**
     * Largest upward scroll distance in pixels; scroll offsets are clamped to the range
     * -maxScroll..0.
     */
    private int maxScroll;

    /**
     * Entry frames indexed by entry id, with the back button stored in the final slot.
     */
    private SpriteFrame[] items;
    private Color2 layout ;
    private Sprite cursor;
    /**
     * Counts grid rows rather than screens, and is used to size maxScroll.
     */
    private int pageCount;

    public PageSelectScene(boolean hasBackground){
        super(hasBackground);
    }

    @Override
    public void setArgument(Object object) {
        // Unboxes the scene argument, so anything other than a Boolean throws ClassCastException.
        hasBackground = (boolean)object ;
    }

    /**
     * 初始化场景
     */
    @Override
    public void init() {
        GameState.gameProject.systemData.uiSounds.play() ;
        textColor = GameState.baseFontSize ;
        layout = GameState.gameProject.systemData.colorA ;
        // With its own background the scene draws the backdrop; otherwise it hides each message
        // window, which dispose restores.
        if(hasBackground){
            LayerData layerData = GameState.gameProject.systemData.layerData ;
            background = new Sprite(ImageUtils.loadBitmap("Graphics/Background/"+layerData.lowerBounds));
            background.setDepth(5999);
        }else{
            MessageWindow2[] windows = GameState.engineCore.windows ;
            for(MessageWindow2 window : windows){
                window.saveAndHide() ;
            }
        }

        menuData = GameState.gameProject.systemData.rawData ;
        // An empty header path yields a 1x1 blank sprite, so uiSprite is never null for setFade
        // and dispose.
        if(menuData.header.path.length() > 0){
            uiSprite  = new Sprite(ImageUtils.loadBitmap("Graphics/UI/"+menuData.header));
        }else{
            uiSprite = new Sprite(BitmapUtils.createEmpty(1,1)) ;
        }
        uiSprite.setDepth(6000);

        // The cursor image file depends on GameState.iconIndex; copy produces a mutable ARGB_8888
        // bitmap for the scaling below.
        if( GameState.iconIndex == 220105) {
            highlight = ImageUtils.loadAssetBitmap(Game.context.getResources(),"system/select.png").copy(Bitmap.Config.ARGB_8888, true);
        }else{
            highlight = ImageUtils.loadAssetBitmap(Game.context.getResources(),"system/select_b.png").copy(Bitmap.Config.ARGB_8888, true);
        }
        buttonDefs = GameState.gameProject.systemData.buttonDefs ;
        // The back button uses the button definition picked by stateB.x and is placed at
        // (stateB.y, stateB.z); its angle of -1 is what playItemBgm treats as the back command.
        backButton = new SpriteFrame(ImageUtils.loadBitmap("Graphics/Button/" + buttonDefs[menuData.stateB.x].origin.fileName),
                ImageUtils.loadBitmap("Graphics/Button/" + buttonDefs[menuData.stateB.x].target.fileName), "", null,false, true,textColor,layout);
        backButton.setLayer(6004);
        backButton.setX(menuData.stateB.y);
        backButton.setY(menuData.stateB.z);
        backButton.angle = -1;
        backButton.tag = "cmdBack";
        this.buttonImages = new Bitmap[] {
                ImageUtils.loadBitmap("Graphics/Button/" + buttonDefs[menuData.stateA.x].origin.fileName),
                ImageUtils.loadBitmap("Graphics/Button/" + buttonDefs[menuData.stateA.x].target.fileName)    };
        // The highlight is 20 px larger than a button in each dimension, and updateCursor offsets
        // it by 10 px so it frames the item evenly.
        highlight = ImageUtils.scaleBitmapTo(highlight ,buttonImages[0].getWidth() + 20 ,buttonImages[0].getHeight() + 20 ,false ) ;

        scroller = new ScrollArea(menuData.party.left ,menuData.party.top ,menuData.party.right ,menuData.party.bottom );
        scroller.setDepth(6002);

        cursor = new Sprite(highlight,scroller);
        cursor.x = 0 ;
        cursor.y  = 0;
        cursor.setDepth(6008);

        try{
            // One extra slot is reserved for the back button, and the loop leaves it null until it
            // is assigned below.
            items = new SpriteFrame[menuData.entries.length + 1] ;
            for(int i=0 ; i < items.length ; i++){
                if(i !=items.length  - 1)
                    items[i] = createItem(i);
            }
            // Ceiling division of the slot count by mapId columns: 7 entries give 8 slots, and
            // with mapId 3 that is (8 + 2) / 3 = 3 rows.
            pageCount = (items.length + menuData.mapId - 1) / menuData.mapId ;
            // The scroll range covers every row after the first plus one item height: with posX
            // 100 and a 60 px item, (3 - 1) * 100 + 60 = 260.
            maxScroll  = (pageCount - 1) * menuData.posX+ (items[0] != null ? items[0].getBitmapHeight() : 0);
            setFade(0, 1 , false);
            // The back button enters the array only after the fade starts, so handleItemTouch,
            // handleInput and updateCursor see it as the last item.
            items[items.length - 1] = backButton ;
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    public void setFade(float start, float end,boolean exitOnFinish ){

        // With five fade frames, update blocks through waitFrames values 5 down to 0, which is six
        // frames, before it reads input.
        waitFrames = 5;
        uiSprite.opacity = start ;
        uiSprite.fadeTo(end, waitFrames);
        backButton.setAlpha(start);
        backButton.fadeTo(end, waitFrames);
        // The last slot is skipped because it holds the back button, which is faded above, or is
        // still null during init.
        for (int i = 0; i < items.length; i ++) {
            if(i != items.length - 1){
                items[i].setAlpha(start);
                items[i].fadeTo(end, waitFrames);
            }
        }
        this.exitOnFinish = exitOnFinish;
    }


    /**
     * 创建列表项
     * @param index 索引
     */
    public SpriteFrame createItem(int index){
        SpriteFrame spriteFrame = new SpriteFrame(this.buttonImages[0],buttonImages[1],"",scroller,true, false,textColor,layout);
        // Items fill rows of mapId columns, posY apart horizontally and posX apart vertically:
        // with mapId 3, posY 120 and posX 100, index 4 lands at (120, 100).
        int x = index % menuData.mapId * menuData.posY ;
        int y = index / menuData.mapId * menuData.posX ;
        spriteFrame.setX(x);
        spriteFrame.setY(y);
        spriteFrame.tag = index;
        // Both tag and angle carry the entry index; handleItemTouch reads tag and handleInput
        // reads angle.
        spriteFrame.angle = index;
        String label = "" ;
        // Locked entries show the shared placeholder from menuData.name instead of their own key.
        if(GameState.saveData.unlockRecord.doneIds.indexOf(index) >= 0  ){
            label = menuData.entries[index].key;
        }else{
            label = menuData.name;
        }
        spriteFrame.layer.add(new TextLabel(label,menuData.speed,menuData.timer,GameState.gameProject.systemData.colorA));
        // In touch mode the first item starts selected, so key navigation has a starting point.
        if(Game.touchMode && index == 0){
            spriteFrame.alpha = true;
            selectedIndex = 0;
        }
        return spriteFrame;
    }


    @Override
    public void update() {
        // While a fade runs, all input is ignored; a fade-out started with exitOnFinish disposes
        // on its last blocked frame.
        if (waitFrames >= 0) {
            if (exitOnFinish && waitFrames == 0) dispose();
            waitFrames-- ;
            return;
        }
        // Handlers run in priority order and the first one that reports handling ends the frame,
        // so cursor updates and cancel checks run only on otherwise idle frames.
        if (scrollByTouch() || handleItemTouch() || handleInput()) {
            return;
        }
        updateCursor();
        handleCancel();
    }

    public boolean scrollByTouch(){
        boolean updated  = false;
        if(Input.pressed && scroller.canScroll()){
            // The drag distance since the last frame, scaled to game pixels, is added to the
            // current offset and then clamped: with maxScroll 260, an offset of -300 becomes -260
            // and +15 becomes 0.
            int newOffset = (int)(scroller.scrollY + (Input.touchY - Input.touchStartY) * Game.scale);

            if (newOffset > 0){
                newOffset = 0;
            }
            if (newOffset < maxScroll * -1) {
                newOffset = -maxScroll;
            }
            scroller.scrollY = newOffset;
            updated  = true;
            // Rebasing touchStartY makes the next frame apply only new finger movement rather than the
            // whole drag again.
            Input.touchStartY = Input.touchY;
        }
        return updated ;
    }


    public void handleCancel() {
        // The flag is cleared before leaving so that one click triggers only one return.
        if (Input.clicked == true) {
            Input.clicked = false;
            returnToPrevious();
        }
    }


    /**
     * 更新游标位置
     */
    private void updateCursor() {
        // The last index is the back button, which gets no highlight frame.
        if (selectedIndex == items.length - 1) {
            this.cursor.visible = false;
            return;
        }
        this.cursor.visible = true;
        cursor.x = items[selectedIndex].getX() - 10;
        cursor.y = items[selectedIndex].getY() - 10;
    }

    public boolean handleItemTouch()  {
        try {
            // A hit on the back button wins over any entry and returns at once.
            if (this.backButton.checkVisible()){
                GameState.gameProject.systemData.uiSounds.play() ;
                returnToPrevious();
                return true ;
            }
            for (int i = 0; i < items.length; i++) {
                // updateFrame runs for every slot, including the back button in the last slot,
                // before checkVisible is tested.
                items[i].updateFrame();
                if(items[i].checkVisible()){
                    // In debug mode the first tap only selects an item, and a second tap on the
                    // selected item plays it; otherwise a tap plays at once.
                    if(GameState.debugEnabled){
                        if (items[i].alpha) {//如果被选中了
                            GameState.gameProject.systemData.uiSounds.play() ;
                            playItemBgm((Integer)items[i].tag);
                            return true ;
                        }
                        items[i].alpha = true;
                        selectedIndex = i;
                        // Selection is exclusive: the flag on every other frame is cleared.
                        for (SpriteFrame item : items) {//其他的不被选中
                            if(item != items[i]){
                                item.alpha = false;
                            }
                        }
                    }else{
                        GameState.gameProject.systemData.uiSounds.play() ;
                        playItemBgm((Integer)items[i].tag);
                        return true ;
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return  false ;
    }

    public void returnToPrevious() {
        // The countdown in GameTimeStats is keyed by this class's name.
        GameTimeStats.getInstance().resetCountdown(getClass().getName());
         // A scene with its own background jumps straight to the title scene and disposes now; one
         // over gameplay fades out and lets update call dispose, which restores the windows and
         // picks the next scene.
         if (hasBackground) {
             if(hasBackground){
                 Game.scene = new TitleScene(false);
             }
             else{
                 if (GameState.saveSlot != -1) {Game.scene = new SelectScene(GameState.saveSlot); }
                 else{    Game.scene = new GameRunState();}
             }
             dispose();
        } else {
            setFade(1, 0, true);
        }
    }




    /**
     * 播放项目BGM
     * @param index
     */
    public void playItemBgm( int index ){
        // Index -1 is the back button's angle, so confirming the back button returns to the
        // previous scene.
        if(index == -1){
            returnToPrevious();
        }
        GameTimeStats.getInstance().resetCountdown(getClass().getName());
        // Only entries whose index is in doneIds have their BGM played; locked entries produce no
        // sound.
        if(GameState.saveData.unlockRecord.doneIds.indexOf(index) >= 0  ){ //解锁了才能播放
            // 播放BGM
            SoundPlayer.playBgm("Audio/BGM/" + menuData.entries[index].pointA, 80);
        }
    }


    @Override
    public void dispose() {
        // A scene opened over gameplay restores each hidden message window, then resumes
        // SelectScene for the current save slot, or GameRunState when saveSlot is -1.
        if ( !hasBackground) {
            for (MessageWindow2 window : GameState.engineCore.windows) {
                window.restoreVisibility();
            }
            if ( GameState.saveSlot != -1) {
                Game.scene = new SelectScene(GameState.saveSlot);
            }else{
                Game.scene = new GameRunState();
            }
        }
        if(hasBackground){
            background.dispose(); }

        uiSprite.dispose();
        backButton.dispose();
        // Stops one short of the end because the last slot is the back button, disposed just
        // above.
        for(int  i= 0 ; i< items.length - 1 ; i++ )
        {
            items[i].dispose();
        }
        items = null ;
        cursor.dispose();
    }
    public boolean handleInput( ) {
        boolean processed = false;
        // Key navigation is read only when Game.touchMode is set.
        if(Game.touchMode){
            // Confirm plays the selected entry by its angle, so confirming the back button (-1)
            // leads to returnToPrevious.
            if (Input.confirmPressed == true) {
                Input.clear();
                for (SpriteFrame item : items) {
                    if(item == null)
                        continue ;
                    try{
                        if(item.alpha){
                            playItemBgm(item.angle);
                            return true;
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                }
            }
            if (Input.upPressed == true) {
                Input.clear();
                for (int i = 0; i < items.length; i++) {
                    if(items[i] == null)
                        continue ;

                    try{
                        if(items[i].alpha){
                            // Backward search: from index 0 the candidate -1 steps to -2 and then
                            // wraps to the last slot, so pressing up on the first item selects the
                            // back button.
                            int nextSelectedIndex  = i - 1 ;
                            // 向前查找非空项，越界时回到末尾
                            while (true){
                                if(nextSelectedIndex < 0 || nextSelectedIndex >= items.length || items[nextSelectedIndex] == null){
                                    nextSelectedIndex--;
                                    if(nextSelectedIndex < 0)
                                        nextSelectedIndex = items.length - 1 ;
                                }else{
                                    break ;
                                }
                            }
                            items[nextSelectedIndex].alpha = true;
                            selectedIndex = nextSelectedIndex ;
                            items[i].alpha = false ;
                             break;
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
                return true;
            }
            if (Input.downPressed == true) {
                Input.clear();
                for (int i = 0; i < items.length; i++) {
                    if(items[i] == null)
                        continue ;
                    try{
                        if(items[i].alpha){
                            // Forward search wraps past the end: from the last slot, candidate
                            // items.length steps one further and then wraps to 0.
                            int nextSelectedIndex  = i + 1 ;
                            // 向后查找非空项，越界时回到开头
                            while (true){
                                if(nextSelectedIndex < 0 || nextSelectedIndex >= items.length || items[nextSelectedIndex] == null){
                                    nextSelectedIndex++;
                                    if(nextSelectedIndex >= items.length)
                                        nextSelectedIndex = 0 ;
                                }else{
                                    break ;
                                }
                            }
                            items[nextSelectedIndex].alpha = true;
                            selectedIndex = nextSelectedIndex ;
                            items[i].alpha = false ;
                            break ;
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }
            if (Input.pageUpPressed == true) {// Page up
                Input.clear();
                // Page keys move 50 px per press through scrollTo with 10 as its third argument,
                // clamped to 0 at the top and -maxScroll at the bottom.
                int newValue = scroller.scrollY + 50 ;
                if(newValue >= 0) newValue = 0 ;
                scroller.scrollTo(scroller.scrollX,newValue ,10);
                processed = true;
            } else if (Input.pageDownPressed == true) {// Page down
                Input.clear();
                int newValue = scroller.scrollY - 50 ;
                if(newValue <= maxScroll  * -1) newValue = maxScroll  * -1 ;
                scroller.scrollTo(scroller.scrollX,newValue ,10);
                processed = true;
            }
        }
        return processed;
    }

}
