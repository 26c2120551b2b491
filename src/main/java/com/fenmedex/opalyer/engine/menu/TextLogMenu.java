/*
 * Shows the saved message history as a scrollable log with one close button, then returns to the
 * game or to a slot scene. enter saves and hides the message windows, builds the background,
 * scroll area, button and text layer, and wraps each history message to the scroll width. It then
 * stacks one label per line, scrolls to the bottom and fades in. update ignores input during a
 * fade, and after that tries back, drag scrolling, then the button and keys; it stops at the first
 * handler that reports the input as handled. Closing fades out, and exit restores the message
 * windows, frees the sprites and sets Game.scene.
 */
package com.fenmedex.opalyer.engine.menu;

import android.graphics.Bitmap;

import com.fenmedex.opalyer.engine.util.GameState;
import com.fenmedex.opalyer.engine.util.ImageUtils;
import com.fenmedex.opalyer.engine.data.EventEntry;
import com.fenmedex.opalyer.engine.data.PictureEntry;
import com.fenmedex.opalyer.engine.message.MessageWindow2;
import com.fenmedex.opalyer.engine.oplayer.GameTimeStats;

import java.util.ArrayList;
import java.util.List;

import app.engine.core.BitmapUtils;
import app.engine.core.Color2;
import app.engine.core.Game;
import app.engine.core.Input;
import app.engine.core.ScrollArea;
import app.engine.core.Sprite;
import app.engine.core.SpriteFrame;
import app.engine.core.TextLayer;
import app.scene.Scene;
import app.animation.TextLabel;

public class TextLogMenu extends Scene {

	int fadeFrames;
	boolean closing;
	private EventEntry layout;
	private Sprite background;
	private SpriteFrame button;
	private TextLayer textBox;
	private List<String> lines;
	private Color2 textFont;
	private int textHeight;
	private ScrollArea scrollPane;
	private Sprite selectFrame;
	private int anchorX;
	/**
	 * Lowest allowed scrollY, equal to the scroll height minus textHeight; scrollY runs from this
	 * value up to 0, and 0 shows the top of the log.
	 */
	private int minScroll;

	@Override
	public void enter(){
		GameState.gameProject.systemData.clickSound.play();
		anchorX = GameState.baseFontSize;
		textFont = GameState.gameProject.systemData.colorA;
		// Each window is updated, then saved and hidden; exit calls restoreVisibility on the same
		// list.
		for (MessageWindow2 mw : GameState.engineCore.messageWindows) {
			mw.update();
			mw.saveAndHide();
		}
		layout = GameState.gameProject.systemData.pageData;
		// Placeholder bitmap; either branch below replaces it straight away.
		background = new Sprite(BitmapUtils.createEmpty(30,30));
		if (!layout.name.isEmpty())
			background.setBitmap(
					ImageUtils.loadBitmap("Graphics/UI/" + layout.name));
		else {
			background.setBitmap(
					BitmapUtils.createEmpty(10, 10));
		}
		scrollPane = new ScrollArea(layout.trigger.left,
				layout.trigger.top, layout.trigger.right,
				layout.trigger.bottom);
		scrollPane.setLayer(6002);

		background.setLayer(6000);
		PictureEntry picture = GameState.gameProject.systemData.pictures[layout.position.x];
		button = new SpriteFrame(ImageUtils.loadBitmap("Graphics/Button/"
				+ picture.origin),
						ImageUtils.loadBitmap("Graphics/Button/"
								+ picture.target),
								"", null, false, false, anchorX,
								textFont);
		// The selection mask is scaled to the button texture size and placed at the button's
		// position.
		Bitmap mask = ImageUtils.scaleBitmapTo(BitmapUtils.loadAsset("system/select_b.png"),
				button.mainTexture.width,button.mainTexture.height, false);
		selectFrame = new Sprite(mask);
		button.setLayer(6003);
		button.setX(layout.position.y);
		button.setY(layout.position.z);
		button.setVisible(true);
		button.alpha = true;
		selectFrame.x = button.getX();
		selectFrame.y = button.getY();
		selectFrame.setLayer(6006);

		textBox = new TextLayer(scrollPane);
		textBox.init(anchorX, textFont);
		textBox.setDepth(3);

		lines = wrapLines();
		// Drops a trailing line made of a single space so the log does not end with a blank line.
		if(lines.size() > 0 && lines.get(lines.size() - 1).equals(" ")){
			lines.remove(lines.size() - 1);
		}

		textHeight = 0;
		int step = 0;
		int lineHeight = 0;
		for(int i = 0; i < lines.size(); i++){
			String line = (String) lines.get(i);
			// Each line advances by 1.2 times the measured line height in integer maths; for
			// example, 20 becomes 24.
			lineHeight = Game.textMeter.getLineHeight() * 12 / 10;
			textHeight = textHeight + lineHeight;
			TextLabel label = new TextLabel(line, 0, step,
					GameState.gameProject.systemData.colorA);
			textBox.addLabel(label);
			step = step + lineHeight;
		}
		// One more line height is added as a bottom margin. An empty log leaves lineHeight at 0,
		// so textHeight is 0 and is then forced to 1.
		textHeight = textHeight + lineHeight;
		if (textHeight == 0)
			textHeight = 1;

		// start scrolled to the end of the log
		minScroll = scrollPane.height - textHeight;
		// Example: a height of 400 and a textHeight of 1000 give minScroll -600. A log shorter
		// than the area gives a positive value.
		scrollPane.scrollTo(0, minScroll, 1);
		fade(0, 1, false);
	}

	private List<String> wrapLines() {
		List<String> lines = GameState.saveData.messageHistory.messages;
		if (lines.size() <= 0)
			return new ArrayList<>();
		List<String> results = new ArrayList<>();
		for (int idx = 0; idx < lines.size(); idx++){
			// Removes any existing line-break markers, meaning a backslash or a pipe followed by N
			// or n, before the text is rewrapped.
			StringBuilder sb = new StringBuilder(lines.get(idx).replaceAll(
					"\\\\[Nn]", "").replaceAll("\\|[Nn]", ""));
			int lastIdx = 0;
			// insert a line break wherever the text gets wider than the scroll area
			for(int offset = 0; offset < sb.length(); offset++){
				// Measures from the last break up to and including the current character. When
				// that width exceeds the scroll width, a two-character marker is inserted before
				// this character, the loop moves past it and measuring restarts there.
				int w = Game.textMeter.measureWidth(sb.substring(lastIdx,
						offset + 1));
				if (scrollPane.width < w) {
					sb.insert(offset, "\\n");
					offset = offset + "\\n".length();
					lastIdx = offset;
				}
			}
			// Splits on the markers and keeps only the non-empty pieces as display lines.
			String[] strs = sb.toString().split("\\\\[Nn]");
			for(int i = 0; i < strs.length; i++){
				if(strs[i].equals("") || ((strs[i].length() == 0)
						&& (i > 0) && (strs[i - 1].length() == 0)))
					continue;
				results.add(strs[i]);
			}
		}
		return results;
	}


	public void fade(float start, float end, boolean closing){
		fadeFrames = 5;
		background.opacity = start;
		background.fadeTo(end, fadeFrames);
		textBox.opacity = start;
		textBox.fadeTo(end, fadeFrames);
		button.setAlpha(start);
		button.fadeTo(end, fadeFrames);
		scrollPane.opacity = start;
		scrollPane.fadeTo(end, fadeFrames);
		this.closing = closing;
	}

	@Override
	public void update(){
		if(fadeFrames > 0){
			fadeFrames--;
			if(closing && (fadeFrames == 0))
				exit();
			return;
		}
		// The else-if chain lets only one handler act per frame, and a drag blocks both the button
		// and the keys.
		if (consumeCancel()){

		} else if (handleScroll()){

		} else {
			updateButton();
			if (handleCursor()){

			}
		}
	}

	private boolean consumeCancel(){
		boolean res = false;
		if (Input.backPressed){
			Input.backPressed = false;
			closeMenu();
			res = true;
		}
		return res;
	}

	private void closeMenu(){
		GameTimeStats.getInstance().resetCountdown(
				getClass().getName() + "CmdBack");
		fade(1, 0, true);
	}

	private void updateButton(){
		button.updateFrame();
		if(button.checkVisible()){
			GameState.gameProject.systemData.clickSound.play();
			closeMenu();
		}

	}

	private boolean handleScroll() {
		boolean res = false;
		if(Input.dragging && scrollPane.isScrollable()){
			// Finger movement is scaled by Game.scrollScale, and lastTouchY is updated so the next
			// frame measures only the new movement.
			int diff = (int)((Input.touchY - Input.lastTouchY)
					* Game.scrollScale);
			Input.lastTouchY = Input.touchY;
			int idx = scrollPane.scrollY + diff;
			// Clamps to the range from height minus textHeight up to 0. Example: scrollY -100 with
			// a drag of +150 gives 50, which is clamped to 0.
			if(idx > 0)
				idx = 0;
			if(idx < scrollPane.height - textHeight)
				idx = scrollPane.height - textHeight;
			scrollPane.scrollTo(0, idx, 1);
			res = true;
		}
		return res;
	}

	@Override
	public void exit(){
		for (MessageWindow2 mw : GameState.engineCore.messageWindows) {
			mw.restoreVisibility();
		}
		background.dispose();
		button.release();
		textBox.dispose();
		scrollPane.dispose();
		selectFrame.dispose();

		// A saveSlot other than -1 sends the player to the SelectScene for that slot instead of
		// the running game.
		if (GameState.saveSlot != -1)
			Game.scene = new SelectScene(GameState.saveSlot);
		else
			Game.scene = new GameRunState();

	}

	public boolean handleCursor(){
		boolean res = false;
		if(Game.active){
			if(Input.confirmPressed){
				Input.consume();
				GameState.gameProject.systemData.clickSound.play();
				closeMenu();
			}
			// Confirm only starts the fade, so an up or down key in the same call is still
			// processed.
			if(Input.upPressed){
				Input.consume();
				int idx = 0;
				// Up scrolls 100 toward the top, stopping at 0. Example: -60 plus 100 is 40, which
				// is not below 0, so the result is 0.
				if (scrollPane.scrollY + 100 < 0)
					idx = scrollPane.scrollY + 100;
				scrollPane.scrollTo(scrollPane.x, idx, 10);
				res = true;
			}else if(Input.downPressed){
				Input.consume();
				int idx = scrollPane.scrollY - 100;
				// Down scrolls 100 toward the end, stopping at minScroll. Example: minScroll -600
				// and scrollY -550 give -650, which is clamped to -600.
				if (idx > minScroll)
					idx = scrollPane.scrollY - 100;
				else
					idx = minScroll;
				scrollPane.scrollTo(scrollPane.x, idx, 10);
				res = true;
			}
		}
		return res;
	}
}
