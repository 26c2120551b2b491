/*
 * Shows a six-button system menu over the game and, once the menu has faded out, switches to the
 * scene the chosen button names. enter builds the background and the buttons from
 * systemData.areaData and the picture table, then starts a fade-in. update ignores input until the
 * fade count runs out; after that it handles the back key, taps and key navigation. Any activation
 * stores the action in selectedAction and starts a closing fade, and when that fade ends exit
 * frees the sprites and calls openScene. Each SpriteFrame's boolean alpha marks the selected
 * button, and both tap handling and key handling read and change it.
 */
package com.fenmedex.opalyer.engine.menu;

import com.fenmedex.opalyer.engine.util.GameState;
import com.fenmedex.opalyer.engine.util.ImageUtils;
import com.fenmedex.opalyer.engine.data.Area;
import com.fenmedex.opalyer.engine.data.PictureEntry;
import com.fenmedex.opalyer.engine.oplayer.GameTimeStats;
import com.fenmedex.opalyer.weijing.Root.log.Logger2;

import app.engine.core.Game;
import app.engine.core.Input;
import app.engine.core.Sprite;
import app.engine.core.SpriteFrame;
import app.scene.Scene;

public class SystemMenu extends Scene {

	/**
	 * Frames left in the current fade; while it is above zero, update returns before reading any
	 * input.
	 */
	int fadeFrames;
	boolean closing;
	private Area layout;
	private Sprite background;
	private SpriteFrame[] buttons;
	private String menuName = "XSMenu";
	/**
	 * Set by activateButton or checkCancel just before the closing fade starts, and read once by
	 * exit.
	 */
	private String selectedAction = "";

	@Override
	public void enter() {
		GameState.gameProject.systemData.clickSound.play();
		GameTimeStats.getInstance().resetCountdown(getClass().getName());
		layout = GameState.gameProject.systemData.areaData;
		background = new Sprite(ImageUtils.loadBitmap(
				"Graphics/UI/" + this.layout.bounds));
		background.setLayer(9998);
		String[] array;

		array = new String[] { "Save", "Load", "Replay", "Auto", "System",
				"Back" };

		buttons = new SpriteFrame[array.length];
		for (int i = 0; i < buttons.length; i++) {
			// positions[i].x indexes the picture table, while .y and .z give the screen x and y. A
			// button whose picture has an empty origin or target stays null, so every loop over
			// buttons skips null slots.
			PictureEntry picture = GameState.gameProject.systemData.pictures[layout.positions[i].x];
			if (picture.origin.isEmpty() || picture.target.isEmpty())
				continue;
			buttons[i] = new SpriteFrame(ImageUtils.loadBitmap("Graphics/Button/"
					+ picture.origin.fileName), ImageUtils.loadBitmap("Graphics/Button/"
					+ picture.target.fileName), "", null, false, false, GameState.baseFontSize,
					GameState.gameProject.systemData.colorA);
			buttons[i].setX(layout.positions[i].y);
			buttons[i].setY(layout.positions[i].z);
			buttons[i].setLayer(9999);
			buttons[i].setVisible(true);
			// scaleX holds the action name that openScene matches and that becomes part of the
			// countdown key.
			buttons[i].scaleX = array[i];
			// With Game.active, Save starts as the selected button, which gives arrow-key
			// navigation a starting point.
			if (Game.active) {
				if (buttons[i].scaleX.equals("Save")) {
					buttons[i].alpha = true;
				} else {
					buttons[i].alpha = false;
				}
			}
		}
		fade(0, 1, false);
	}

	public void fade(float start, float end, boolean closing) {
		// update lowers the count once per call, so a fade lasts five updates and a closing fade
		// calls exit on the fifth.
		fadeFrames = 5;
		for (int i = 0; i < buttons.length; i++) {
			if (buttons[i] != null) {
				buttons[i].setAlpha(start);
				buttons[i].fadeTo(end, fadeFrames);
			}
		}
		background.opacity = start;
		background.fadeTo(end, fadeFrames);
		this.closing = closing;
	}

	private void close() {
		GameState.gameProject.systemData.clickSound.play();
		fade(1, 0, true);
	}

	private void checkCancel() {
		if (Input.backPressed) {
			Input.backPressed = false;
			// closing with cancel goes back to the game, as the Back button does
			selectedAction = "Back";
			close();
		}
	}

	private void updateButtons() {
		try {
			for (SpriteFrame spriteFrame : buttons) {
				if (spriteFrame == null)
					continue;
				spriteFrame.updateFrame();
				if (spriteFrame.checkVisible()) {
					// in this mode the first tap only selects the button, the second one activates it
					if (GameState.debugEnabled) {
						// Selecting a button clears the flag on every other non-null button, so at
						// most one button stays selected.
						if (!spriteFrame.alpha) {
							spriteFrame.alpha = true;
							for (SpriteFrame inner : buttons) {
								if (inner != null && inner != spriteFrame) {
									inner.alpha = false;
								}
							}
						} else
							activateButton(spriteFrame);
					} else {
						activateButton(spriteFrame);
					}

				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void activateButton(SpriteFrame spriteFrame) {
		// The key joins the fully qualified class name with the action, e.g.
		// com.fenmedex.opalyer.engine.menu.SystemMenuSave.
		GameTimeStats.getInstance().resetCountdown(
				getClass().getName() + spriteFrame.scaleX);
		fade(1, 0, true);
		// exit runs only after the five-frame fade, so selectedAction is already set by the time
		// exit reads it.
		selectedAction = (String) spriteFrame.scaleX;
	}

	/**
	 * An empty or unmatched command leaves Game.scene unchanged.
	 */
	private void openScene(String command) {
		if (command.equals("Save"))
			Game.scene = new SaveSlotScreen(false, true);
		else if (command.equals("Load"))
			Game.scene = new SaveSlotScreen(false, false);
		else if (command.equals("Replay"))
			Game.scene = new TextLogMenu();
		else if (command.equals("Auto")) {
			// Auto flips flagA in the save data and then goes straight back to the running game.
			GameState.saveData.flagA = !GameState.saveData.flagA;
			Game.scene = new GameRunState();
		}
		else if (command.equals("System"))
			Game.scene = new SystemMenuScene(false);
		else if (command.equals("Back"))
			Game.scene = new GameRunState();
	}

	@Override
	public void update() {
		if (fadeFrames > 0) {
			fadeFrames--;
			// The count reaches zero only once per fade, so exit runs once for each closing fade.
			if (closing && fadeFrames == 0)
				exit();
			return;
		}
		checkCancel();
		updateButtons();
		if (moveCursor()) {

		}
	}

	@Override
	public void exit() {
		Logger2.debug(menuName, "释放菜单");
		background.dispose();
		for (SpriteFrame spriteFrame : buttons) {
			if (spriteFrame != null)
				spriteFrame.release();
		}
		// Runs after the sprites are released, so the new scene takes over from a menu whose
		// sprites are already disposed.
		openScene(selectedAction);
	}

	// Key navigation: confirm activates the selected button, the arrow keys move the selection
	// to the previous or next existing button, wrapping around.
	public boolean moveCursor() {
		// Returns true when confirm or an arrow key was handled, even if no button was selected.
		boolean moved = false;
		if (Game.active) {
			if (Input.confirmPressed) {
				Input.consume();
				GameState.gameProject.systemData.clickSound.play();
				// Activates every button whose flag is set; since selection keeps one flag at
				// most, this is normally a single activation.
				for (SpriteFrame spriteFrame : buttons) {
					if (spriteFrame == null)
						continue;
					try {
						if (spriteFrame.alpha) {
							activateButton(spriteFrame);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				moved = true;
			} else {

				int j;

				if (Input.leftPressed || Input.upPressed) {
					Input.consume();
					GameState.gameProject.systemData.clickSound.play();
					for (int i = 0; i < buttons.length; i++) {
						if (buttons[i] == null)
							continue;
						try {
							if (buttons[i].alpha) {
								// Searches backward from i-1, skips null slots and wraps to the
								// last index. Example: selected 0 gives j=-1, then -2, which wraps
								// to 5. Because buttons[i] is non-null, the search ends at i at
								// worst.
								j = i - 1;
								while ((j < 0 || j >= buttons.length || buttons[j] == null)) {
									j--;
									if (j < 0) {
										j = buttons.length - 1;
									}
								}
								buttons[j].alpha = true;
								buttons[i].alpha = false;
								// Returns at once so the newly selected button is not moved again
								// later in the same loop.
								return true;
							}
						} catch (Exception e) {
							e.printStackTrace();
						}


					}
					return true;
				} else if (Input.rightPressed || Input.downPressed) {
					Input.consume();
					GameState.gameProject.systemData.clickSound.play();

					for (int i = 0; i < buttons.length; i++) {
						if (buttons[i] == null)
							continue;
						try {
							if (buttons[i].alpha) {
								// Mirrors the backward search. Example: selected 5 of 6 gives j=6,
								// then 7, which wraps to 0.
								j = i + 1;
								while ((j < 0 || j >= buttons.length || buttons[j] == null)) {
									j++;
									if (j >= buttons.length) {
										j = 0;
									}
								}
								buttons[j].alpha = true;
								buttons[i].alpha = false;
								return true;
							}
						} catch (Exception e) {
							e.printStackTrace();

						}


					}
					return true;
				}
			}
		}
		return moved;
	}
}
