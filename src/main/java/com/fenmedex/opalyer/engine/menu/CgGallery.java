/*
 * A scene that shows a scrollable grid of CG thumbnails from the project's screen data and lets
 * the player open an unlocked one as a full-screen preview. enter builds the title, cursor, back
 * button and one SpriteFrame per item inside a ScrollArea, puts the back button in the last slot
 * of the thumbnails array and starts a fade-in. Once the fade counter runs out, update handles
 * back input and moves the cursor each frame, then tries drag scrolling, touch selection and key
 * navigation in turn. If none of those acts, it closes an open preview on any key. Whether an item
 * is unlocked comes from the pending id list in the save data, checked against the item's index.
 * Exiting fades out, then leave restores the message windows or switches scene and disposes the
 * sprites.
 */
package com.fenmedex.opalyer.engine.menu;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.Log;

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
import com.fenmedex.opalyer.engine.data.ScreenData;
import com.fenmedex.opalyer.engine.message.MessageWindow2;
import com.fenmedex.opalyer.engine.oplayer.GameTimeStats;
import com.fenmedex.opalyer.engine.util.GameState;
import com.fenmedex.opalyer.engine.util.ImageUtils;

public class CgGallery extends Scene {
	/**
	 * One frame per CG item plus the back button in the final slot; that slot stays null until the
	 * end of enter, which is why fadeTo skips nulls.
	 */
	private SpriteFrame[] thumbnails;
	private Sprite cursorSprite;
	private Bitmap selectBitmap;
	private Sprite previewSprite;
	private int thumbnailCount;
	private int rowCount;
	private PictureEntry[] buttonConfigs;
	private ScreenData config;
	private ScrollArea scroller;
	private Sprite backgroundSprite;
	private SpriteFrame backButton;
	private Sprite titleSprite;
	private Bitmap[] buttonBitmaps;

	private int depth;
	private Color2 renderer;

	/**
	 * How far scrollY may go below zero; drag and key scrolling keep scrollY within the range from
	 * -maxScroll to 0.
	 */
	private int maxScroll;
	/**
	 * Counted down once per update; while it is above zero, all input is ignored.
	 */
	int fadeFrames;
	boolean closeWhenFaded;
	private boolean previewShown;

	private boolean useBackground;
    /**
     * Index into thumbnails that the cursor surrounds; the last index means the back button and
     * hides the cursor.
     */
    private int selectedIndex;

	public CgGallery(boolean useBackground) {
        super(useBackground);
    }

    @Override
    public void setArgs(Object args){
        // enter, leave and exit all read this field; the cast throws if args is not a Boolean.
        this.useBackground = (Boolean) args;
    }

	@Override
	public void enter() {
        int i;

		GameState.gameProject.system.clickSound.play();
		depth = GameState.baseFontSize;
		renderer = GameState.gameProject.system.colorA;

		// With a background, the image sits at z 5999 below the other sprites; without one, the
		// message windows are hidden here and restored in leave.
		if (useBackground) {
			LayerData title = GameState.gameProject.system.layerData;
			backgroundSprite = new Sprite(ImageUtils.loadBitmap("Graphics/Background/"
                    + title.lowerBounds));
			backgroundSprite.setZ(5999);
		} else // No background
		{
			MessageWindow2[] messageWindows = GameState.engineCore.messageWindows;
			MessageWindow2[] windows = messageWindows;
			int count = windows.length;
			for (i = 0; i < count; ++i) {
				MessageWindow2 win = windows[i];
				win.saveAndHide();
			}
		}

		config = GameState.gameProject.system.screenData;
		PictureEntry[] buttonConfigsArray = GameState.gameProject.system.buttons;
		this.buttonConfigs = buttonConfigsArray;

		// An empty origin name gives a blank 1x1 title sprite, so the later fadeTo and dispose
		// calls still have a sprite.
		if (config.origin.name.length() > 0) {
			titleSprite = new Sprite(ImageUtils.loadBitmap(
                    "Graphics/UI/" + config.origin));
		} else {
			titleSprite = new Sprite(BitmapUtils.createEmpty(1, 1));
		}
		// cursor image
		if (GameState.iconIndex == 220105) {
			selectBitmap =ImageUtils.loadAssetBitmap(Game.activity.getResources(),
                    "system/select.png")
					.copy(Bitmap.Config.ARGB_8888, true);
		} else {
			selectBitmap = ImageUtils.loadAssetBitmap(Game.activity.getResources(),"system/select_b.png").copy(Bitmap.Config.ARGB_8888, true);
		}

		titleSprite.setZ(6000);

		// startPosition is reused: x indexes the button entry for the images, while y and z give
		// the button's screen position.
		Bitmap back = ImageUtils.loadBitmap("Graphics/Button/"
                + buttonConfigs[config.startPosition.x].normalImage.name);
		Bitmap backPush = ImageUtils.loadBitmap("Graphics/Button/"
                + buttonConfigs[config.startPosition.x].pressedImage.name);
		backButton = new SpriteFrame(back, backPush, "", null, false, true, depth, renderer);
		backButton.setZ(6004);
		backButton.setX(config.startPosition.y);
		backButton.setY(config.startPosition.z);
		backButton.tag = "cmdBack";
		// An angle of -1 marks the back button; each thumbnail carries its own index in angle,
		// which handleKeyNavigation passes to showPreview.
		backButton.angle = -1;
		scroller = new ScrollArea(config.bounds.left, config.bounds.top, config.bounds.right, config.bounds.bottom);
		scroller.setZ(6002);

		thumbnailCount = config.items.length;

		buttonBitmaps = new Bitmap[] { ImageUtils.loadBitmap("Graphics/Button/"
                + buttonConfigs[config.endPosition.x].normalImage.name), ImageUtils.loadBitmap("Graphics/Button/"
                + buttonConfigs[config.endPosition.x].pressedImage.name) };
		// The cursor is the button size plus 20 pixels each way, and updateCursor offsets it by
		// -10, leaving a 10 pixel border around the frame; a 100x60 button gives a 120x80 cursor.
		selectBitmap = ImageUtils.scaleBitmapTo(selectBitmap,
                buttonBitmaps[0].getWidth() + 20,buttonBitmaps[0].getHeight() + 20, false);
		cursorSprite = new Sprite(selectBitmap, scroller);
		cursorSprite.x = 0;
		cursorSprite.y = 0;
		cursorSprite.setZ(6008);

		// Only logs the unlocked ids; no state changes.
		for (i = 0; i < GameState.saveData.unlockRecord.pendingIds.size(); ++i) {
			Log.d("CGindex", String.valueOf(GameState.saveData.unlockRecord.pendingIds.get(i)));
		}

		thumbnails = new SpriteFrame[thumbnailCount + 1]; // last one is back button
		for (i = 0; i < thumbnails.length; ++i) {
			if (i == (thumbnails.length - 1)) {
				// SKIP LAST THUMBNAIL (BACK BUTTON)
			} else {
				thumbnails[i] = createThumbnail(i);
			}
		}

		// Ceiling division, so a partial last row still counts: 10 CGs in 4 columns give 3 rows.
		// config.zoom (the column count) must be above zero.
		rowCount = (thumbnailCount + config.zoom - 1) / config.zoom;
		// Example: 10 items in 4 columns give 3 rows; with speed 150, thumbnail height 140 and
		// scroller height 300 this is 2*150+140-300 = 140. It needs at least one item, since
		// thumbnails[0] must exist.
		maxScroll = (rowCount - 1) * config.speed + thumbnails[0].getHeight()
                - scroller.height;

		previewSprite = new Sprite(BitmapUtils.createEmpty(1, 1));
		previewSprite.setZ(8002);
		previewSprite.visible = false;
		previewShown = false;

		// The fade starts while the last slot is still null, so the back button fades through its
		// own call in fadeTo, not through the loop.
		fadeTo(0.0f, 1.0f, false);
		// With the back button in the last slot, the touch and key loops treat it as one more
		// entry.
		thumbnails[thumbnails.length - 1] = backButton;
	}

	/**
	 * Places item i at column i % zoom and row i / zoom, spaced by frame and speed pixels; with
	 * zoom 4, frame 120 and speed 150, i = 6 lands at x 240, y 150.
	 */
	public SpriteFrame createThumbnail(int i) {
		// Null button bitmaps are swapped for 1x1 blanks so the SpriteFrame always gets two
		// bitmaps.
		if (buttonBitmaps[0] == null) {
			buttonBitmaps[0] = BitmapUtils.createEmpty(1, 1);
		}

		if (buttonBitmaps[1] == null) {
			buttonBitmaps[1] = BitmapUtils.createEmpty(1, 1);
		}

		SpriteFrame frame = new SpriteFrame(buttonBitmaps[0],
                buttonBitmaps[1], "", scroller, true, false, depth, renderer);

		int x = (i % config.zoom) * config.frame;
		int y = (i / config.zoom) * config.speed;

		frame.setX(x);
		frame.setY(y);
		frame.setEnabled(true);

		// Both hold i: the touch handler reads tag and the key handler reads angle.
		frame.tag = i;
		frame.angle = i;

		// Compose final bitmap
		Bitmap overlay = null;

		// Add thumbnail
		if (GameState.saveData.unlockRecord.pendingIds.indexOf(i) >= 0) {
			overlay = ImageUtils.loadBitmap("Graphics/System/" +	toSelectedName("" + config.items[i].offset));
		} else if (config.sourceName.name.length() > 0) {
			overlay = ImageUtils.loadBitmap("Graphics/System/" +
                    config.sourceName.name);
		}

		Canvas canvas = new Canvas(frame.getSprite().getBitmap());

		if (overlay != null) {
			// The overlay is drawn at the scrollX/scrollY offset inside the frame's own bitmap and
			// then recycled, since only the composed bitmap is kept; refresh makes the sprite show
			// the change.
			canvas.drawBitmap(overlay, config.scrollX, config.scrollY, new Paint());
			overlay.recycle();

			frame.getSprite().refresh();
		}

		// In key mode the first item starts selected.
		if (Game.keyMode)
		{
			if (i == 0) {
				frame.alpha = true;
				selectedIndex = 0;
			}
		}

		return frame;
	}

	/**
	 * Inserts _S before the last dot, so "cg01.png" becomes "cg01_S.png"; an empty name gives "",
	 * and a name with no dot makes substring throw.
	 */
	public String toSelectedName(String name) {
		if (name.length() <= 0) {
			return "";
		}

		String extension = name.substring(name.lastIndexOf("."));
		name = name.substring(0, name.lastIndexOf("."))  + "_S" + extension;
		return name;
	}

	/**
	 * Starts a five-frame fade on the title, the back button and every non-null thumbnail; update
	 * counts the same five frames and calls leave at the end when leaveWhenDone is set. The
	 * cursor, preview and background are not faded.
	 */
	public void fadeTo(float fromAlpha, float toAlpha, boolean leaveWhenDone) {
		fadeFrames = 5;
		titleSprite.opacity = fromAlpha;
		titleSprite.fadeTo(toAlpha, fadeFrames);
		backButton.setOpacity(fromAlpha);
		backButton.fadeTo(toAlpha, fadeFrames);

        for (int i = 0; i < thumbnails.length; ++i) {
            if (thumbnails[i]!=null) {
                thumbnails[i].setOpacity(fromAlpha);
                thumbnails[i].fadeTo(toAlpha, fadeFrames);
            }
        }
		closeWhenFaded = leaveWhenDone;
	}

	@Override
	public void update() {
		if (fadeFrames > 0) {
            --fadeFrames;
			if (closeWhenFaded && fadeFrames == 0) {
				leave();
			}
		} else {
			handleBack();
			updateCursor();
			// Short-circuit order: once one handler reports it acted, the later ones are skipped
			// and an open preview is not closed that frame.
			if (dragScroll() || handleThumbnailTouch() || handleKeyNavigation()) {
				// Do nothing
			} else {
				if (previewShown) {
					if (Input.menuPressed || Input.confirmPressed ||	Input.downPressed ||
                            Input.upPressed ||Input.leftPressed || Input.rightPressed ||
							Input.backPressed) {
						// Clears the input so the key that closed the preview does not act again.
						Input.clear();
						previewSprite.visible = false;
						previewShown = false;
					}
				} else {
					// Do nothing
				}
			}
		}
	}

	private void updateCursor() {
		//this is for the back button selection when highlighted
		if (selectedIndex==thumbnails.length-1){
			cursorSprite.visible = false;
		} else {
			cursorSprite.visible = true;
			cursorSprite.x = thumbnails[selectedIndex].getX() - 10;
			cursorSprite.y = thumbnails[selectedIndex].getY() - 10;
		}
	}

	@Override
	public void leave() {

		// Without a background, the next scene depends on saveSlot: a SelectScene for that slot
		// when it is not -1, else GameRunState. With a background, exit has already set TitleScene
		// before calling leave.
		if (useBackground) {

		} else {
			for (MessageWindow2 win : GameState.engineCore.messageWindows) {
				win.restoreVisibility();
			}
			if (GameState.saveSlot != -1) {
				Game.scene = new SelectScene(GameState.saveSlot);
			} else {
				Game.scene = new GameRunState();
			}
		}

		if(backgroundSprite != null){
			backgroundSprite.dispose();
		}

		titleSprite.dispose();
		previewSprite.dispose();
		backButton.dispose();
		// The loop includes the final slot, which holds the back button.
		for (int i = 0; i < thumbnails.length; ++i) {
			thumbnails[i].dispose();
		}
		if (scroller != null) {
			scroller.dispose();
		}
		cursorSprite.dispose();
	}

	public void exit() {
		// Resets the countdown keyed by this class name. With a background the scene leaves at
		// once with no fade; otherwise it fades out and leave runs after five frames.
		GameTimeStats.getInstance().resetCountdown(this.getClass()
				.getName());
		if (useBackground) {
			Game.scene = new TitleScene(false);
			leave();
		} else {
			fadeTo(1.0f, 0.0f, true);
		}
	}

	public void handleBack() {
		if (Input.backPressed) {
			// Resetting the flag makes one press act once: an open preview is closed first, and
			// only a later press exits.
			Input.backPressed = false;
			if (previewShown) {
				previewSprite.visible = false;
				previewShown = false;
			} else {
				exit();
			}
		}
	}

	public boolean dragScroll() {
		boolean result = false;
		// Drag scroll
		if (!previewShown) {
			if ((Input.pressed == true) && scroller.isTouched()) {
				result = true;
				// The new offset is scrollY minus the finger's movement since the last accepted
				// frame: scrollY -40, lastTouchY 300 and touchY 280 give -60. lastTouchY moves
				// only when the result is in range, so an out-of-range drag keeps measuring from
				// the old anchor.
				int scroll = (int) (scroller.scrollY - (Input.lastTouchY - Input.touchY));
				if ((scroll <= 0) && (scroll >= (maxScroll * -1))) {
					scroller.scrollY = scroll;
					Input.lastTouchY = Input.touchY;
				}
			}
		}

		return result;
	}

	public boolean handleThumbnailTouch() {
		boolean result = false;
		if (previewShown) {
			// Do nothing
		} else {
			int i;
			// The back button is checked first; a click plays the sound and exits.
			if (backButton.isClicked()) {
				GameState.gameProject.system.clickSound.play();
				exit();
				result = true;
			} else {
				int size = thumbnails.length;
				for (i = 0; i < size; ++i) {
					thumbnails[i].update();
					if (thumbnails[i].isClicked()) {
                        // Without debugEnabled, one tap opens the preview directly, using the
                        // frame's tag as the item index.
                        if(!GameState.debugEnabled) {
                            GameState.gameProject.system.clickSound.play();
                            showPreview((int) thumbnails[i].tag);
                            return true;
                        } else {
                            // in focus mode the first tap selects, the second opens
                            if (thumbnails[i].alpha) {
                                GameState.gameProject.system.clickSound.play();
                                showPreview((int) thumbnails[i].tag);
                                return true;
                            } else {
                                thumbnails[i].alpha = true;
                                selectedIndex = i;
                                for (SpriteFrame thumb : thumbnails) {
                                    if (thumb != thumbnails[i]) {
                                        thumb.alpha = false;
                                    }
                                }
                            }
                        }
					}
				}
			}

		}

		return result;
	}

	public void showPreview(int cgId) {
		if(cgId == -1) {
			exit();
		}
		GameTimeStats.getInstance().resetCountdown(this.getClass()
				.getName());
		// A preview appears only for an unlocked id whose label is not empty; the old bitmap is
		// freed before the image is loaded from the Background folder.
		if (GameState.saveData.unlockRecord.pendingIds.indexOf(cgId) > -1) {
			if (config.items[cgId].label.length() > 0) {
				previewSprite.disposeBitmap();

				Bitmap preview = ImageUtils.loadBitmap(
                        "Graphics/Background/"+ config.items[cgId].offset.name);

				previewSprite.setBitmap(preview);
				previewSprite.visible = true;
				previewShown = true;
			}
		}
	}

	public boolean handleKeyNavigation() {
		boolean selected = false;
		// Active only in key mode with no preview open.
		if(Game.keyMode && !previewShown)
		{
			// open the selected thumbnail
			if (Input.confirmPressed){
				Input.clear();
				GameState.gameProject.system.clickSound.play();
				// Opens the entry whose alpha flag is set; the back button's angle of -1 makes
				// showPreview call exit.
				for (SpriteFrame thumb : thumbnails){
					if (thumb!=null) {
						try {
							if (thumb.alpha) {
								showPreview(thumb.angle);
								return true;
							}
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}
                }
			}
			// move the selection to the previous entry, wrapping around
			if(Input.leftPressed) {
				Input.clear();
				GameState.gameProject.system.clickSound.play();
				for (int c=0;c<thumbnails.length;c++){
					if (thumbnails[c]!=null){
						try {
							if (thumbnails[c].alpha) {
								// Steps back and wraps past zero: with 5 slots and slot 0
								// selected, -1 becomes -2 and then wraps to 4, the back button.
								int newIndex = c-1;
								while (newIndex<0 || newIndex>=thumbnails.length || thumbnails[newIndex] == null) {
									--newIndex;
									if (newIndex < 0) {
										newIndex = thumbnails.length-1;
									}
								}
								thumbnails[newIndex].alpha = true;
								selectedIndex = newIndex;
								thumbnails[c].alpha = false;
								break;
							}
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}
				}
				return true;
			}
			// move the selection to the next entry, wrapping around
			if (Input.rightPressed) {
				Input.clear();
				GameState.gameProject.system.clickSound.play();
				for (int c=0;c<thumbnails.length;c++){
					if (thumbnails[c]!=null){
						try {
							if (thumbnails[c].alpha) {
								// Steps forward and wraps: with 5 slots and slot 4 selected, 5
								// becomes 6 and then wraps to 0.
								int newIndex = c+1;
								while (newIndex<0 || newIndex>=thumbnails.length || thumbnails[newIndex] == null) {
									++newIndex;
									if (newIndex >= thumbnails.length) {
										newIndex = 0;
									}
								}
								thumbnails[newIndex].alpha = true;
								selectedIndex = newIndex;
								thumbnails[c].alpha = false;
								break;
							}
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}
				}
			}

			if (Input.upPressed) {
				Input.clear();
				GameState.gameProject.system.clickSound.play();

				selected = true;
				// Scrolls the content back by 50 pixels, but never past 0.
				int scroll = scroller.scrollY+50;
				if (scroll>0){
					scroll=0;
				}
				scroller.scrollTo(scroller.scrollX, scroll, 10);

			} else if (Input.downPressed) {
				Input.clear();
				GameState.gameProject.system.clickSound.play();
				selected = true;
				int scroll = scroller.scrollY-50;
				// Clamps to -maxScroll, then to 0, so when the content fits the view (maxScroll of
				// zero or less) the scroll stays at 0.
				if (scroll<=maxScroll*-1) {
					scroll = maxScroll * -1;
				}
				if (scroll>0){
					scroll=0;
				}
				scroller.scrollTo(scroller.scrollX, scroll, 10);

			}
		}
		return selected;
	}

}
