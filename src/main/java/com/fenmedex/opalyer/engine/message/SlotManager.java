package com.fenmedex.opalyer.engine.message;

import com.fenmedex.opalyer.engine.data.EventCondition;
import com.fenmedex.opalyer.engine.util.GameState;

public class SlotManager{

    /**
     * Every entry is created up front, so record and the apply loops never meet a null slot.
     * Positions start at -999 until record writes them.
     */
    public SlotManager(){
        for(int i=0;i<slots.length;i++){
            slots[i] = new SlotState(-999,-999);
        }
    }

    public class SlotState {
        public int left;
        public int top;
        public float offsetX;
        public float offsetY;
        public float scale;
        public boolean enabled;
        public boolean highlighted;
        public boolean dirty;
        public SlotState(int l,int t){
            this.left = l;
            this.top = t;
            this.dirty = false;
        };
    }

    public SlotState[] slots = new SlotState[50];


    public void record(Integer slot, int l, int t, float scale, float offsetX, float offsetY, boolean enabled, boolean highlighted)
    {
        // Only indices 3 to 23 are stored; any other index is ignored without error. A null slot
        // throws on unboxing.
        if((slot >= 3) && (slot <= 23)){
            this.slots[slot]. left = l;
            this.slots[slot].top = t;
            this.slots[slot].scale = scale;
            this.slots[slot].offsetX = offsetX;
            this.slots [slot].offsetY = offsetY;
            this.slots[slot].enabled = enabled;
            this.slots[slot].highlighted = highlighted;
        }
    }

    public void applyAll()
    {
        // Only sprites 3 to 22 that exist are updated; a null sprite is skipped. The slot's
        // offsetX/offsetY (the zoom) go to setScale and its scale (the opacity) goes to fadeTo.
        for(int i = 3; i <= 22; i++) {
            if (GameState.engineCore.sprites[i] != null)
            {
                if(GameState.engineCore.sprites[i] !=null) {
                    GameState.engineCore.sprites[i].moveTo(this.slots[i].left, this.slots[i].top, 20);
                    GameState.engineCore.sprites[i].setScale(this.slots[i].offsetX, this.slots[i].offsetY, 20);
                    GameState.engineCore.sprites[i].fadeTo(this.slots[i].scale, 20);
                    GameState.engineCore.sprites[i].visible = this.slots[i].enabled;
                    GameState.engineCore.sprites[i].mirror = this.slots[i].highlighted ? 2 : 0;
                }
            }
        }
    }

    public void applyWithFocus(EventCondition condition)
    {
        for(int i = 3; i <= 22; i ++) {
            if (GameState.engineCore.sprites[i] != null)
            {
                // the focused slot is enlarged by 15% and shifted to stay centred
                if (i == condition.selfSwitchId)
                {

                    GameState.engineCore.sprites[i].setScale(1.15f, 1.15f,20);

                    int w = GameState.engineCore.sprites[i].width;
                    int h = GameState.engineCore.sprites[i].height;

                    // Each side moves by half of the 15% growth. A 200×100 sprite at (100,50)
                    // moves to (85,42), with the fraction truncated by the int cast. The offset is
                    // taken from the sprite's current x/y, not from slots[i].
                    int x = (int) (0.0f - (float) (w * 0.075) + GameState.engineCore.sprites[i].x);
                    int y = (int) (0.0f - (float) (h * 0.075) + GameState.engineCore.sprites[i].y);


                    GameState.engineCore.sprites[i].moveTo(x, y,20);
                    // The focused sprite keeps its current visible and mirror.
                    GameState.engineCore.sprites[i].fadeTo(1.0f, 20);

                }
                else
                {
                    GameState.engineCore.sprites[i].moveTo(this.slots[i].left, this.slots[i].top, 20);
                    GameState.engineCore.sprites[i].setScale(this.slots[i].offsetX, this.slots[i].offsetY, 20);
                    // Every other sprite is drawn at 80% of its stored opacity.
                    GameState.engineCore.sprites[i].fadeTo(this.slots[i].scale * 0.8f, 20);
                    GameState.engineCore.sprites[i].visible = this.slots[i].enabled;
                    GameState.engineCore.sprites[i].mirror = this.slots[i].highlighted ? 2 : 0;
                }
            }
        }
    }

    /**
     * Speaker focus for a message whose condition names a picture slot: the speaker is enlarged
     * and the others dimmed; flush puts the recorded state back once the window hides.
     */
    public void enqueue(EventCondition condition) {
        this.slots[0].dirty = true;
        applyWithFocus(condition);
    }

    public void flush() {
        if (this.slots[0].dirty) {
            this.slots[0].dirty = false;
            applyAll();
        }
    }
}
