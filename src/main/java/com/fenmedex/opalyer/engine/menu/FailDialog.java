/*
 * Shows a modal failure dialog: a half-transparent full-screen overlay, a white rounded panel with
 * an icon, the message text, an orange confirm button and a close button, all stacked on layers
 * from 7000 upward. The constructor packs the message, the exit flag and an empty hint into a
 * string array, and setData unpacks it before build lays out the sprites. Each frame, update polls
 * the back key and both buttons and calls dispose once any of them fires. When Game.active is set,
 * handleInput moves a cursor sprite between the two buttons and treats the confirm key as a
 * dismissal.
 */
package com.fenmedex.opalyer.engine.menu;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import app.scene.Scene;
import com.fenmedex.opalyer.engine.util.ImageUtils;
import com.fenmedex.opalyer.engine.util.runtime.EngineCore;
import com.fenmedex.opalyer.engine.util.GameState;
import com.fenmedex.opalyer.engine.util.runtime.TextMetrics;
import app.engine.core.BitmapUtils;
import app.engine.core.Color2;
import app.engine.core.Game;
import app.engine.core.Input;
import app.engine.core.Sprite;
import app.engine.core.SpriteFrame;

public class FailDialog extends Scene {
	private Sprite overlay;
	private Sprite panel;
	private Sprite icon;
	private Sprite titleLabel;
	private SpriteFrame okButton;
	private SpriteFrame closeButton;
	private String message;
	private String hint;
	private boolean finished;
	/**
	 * When true, dispose also sets Game.scene to a new GameRunState after the sprites are
	 * released.
	 */
	private boolean closeOnExit;

	/**
	 * Created only in build when Game.active is set and null otherwise, so moveCursorTo may only
	 * run in that mode.
	 */
	private Sprite cursor;

	/**
	 * Base layer: overlay +0, panel +1, icon and title +2, both buttons +3 and cursor +10, so the
	 * cursor draws above the buttons.
	 */
	final int layer = 7000;

	public FailDialog(String message, boolean closeExit) {
		// The third element is left empty so that setData falls back to the fixed default button
		// label.
		super(new String[] { message, closeExit ? "1" : "0", "" });
	}

	@Override
	public void setData(Object obj) {
		if (obj instanceof String[]) {
			String[] args = (String[]) obj;
			if (args != null) {
				if (args.length > 0) {
					message = args[0];
				}
				if (args.length > 1) {
					// Any value other than "1" leaves the dialog open to the current scene on
					// exit.
					closeOnExit = args[1].equals("1");
				}
				if (args.length > 2) {
					// An empty third element picks the fixed default label; an array shorter than
					// three leaves hint null.
					hint = args[2].length() > 0 ? args[2] : "好的";
				}
			}
		}

	}

	@Override
	public void build() {
		if (EngineCore.currentScene != null) {
			EngineCore.currentScene.scene.busy = false;
		}

		finished = false;

		// Sizes are given for the smaller layout and scaled by 4/3 when the screen is 1280 wide,
		// with the font going from 18 to 24; e.g. the panel 390x300 becomes (int)520.00002 x
		// (int)400.00002 = 520x400.
		int fontSize = (Game.width == 1280) ? 24 : 18;
		float factor = (Game.width == 1280) ? 1.3333334f : 1f;

		int panelWidth = (int) (390 * factor);
		int panelHeight = (int) (300 * factor);
		int iconSize = (int) (72 * factor);
		int closeButtonSize = (int) (18 * factor);
		int hintButtonWidth = (int) (186 * factor);
		int hintButtonHeight = (int) (45 * factor);

		int iconOffsetY = (int) (36 * factor);
		int titleOffsetY = (int) (36 * factor);
		int hintOffsetY = (int) (36 * factor);
		int closeButtonPadding = (int) (24 * factor);

		// 添加遮罩层效果
		overlay = new Sprite(Game.width, Game.height,
				new Color2(0, 0, 0, 128));
		overlay.setLayer(layer + 0);
		overlay.blocking = true;

		panel = new Sprite(ImageUtils.roundCorners(
				ImageUtils.createColorBitmap(panelWidth, panelHeight, 0xffffffff),
				6));
		panel.x = (Game.width - panel.width) / 2;
		panel.y = (Game.height - panel.height) / 2;
		panel.setLayer(layer + 1);

		// 从assets加载图片
		Bitmap bitmap = BitmapUtils.loadAsset("system/shop/fail_icon.png");
		// The factor is the target width over the asset width, so the icon ends up iconSize wide
		// (72 or 96) with its height scaled by the same ratio.
		icon = new Sprite(ImageUtils.scaleBitmapByFactor(bitmap, (float) iconSize
				/ (float) bitmap.getWidth(), false));
		// Both the panel and the icon are centred on the screen, which centres the icon inside the
		// panel.
		icon.x = (Game.width - icon.width) / 2;
		icon.y = panel.y + iconOffsetY;
		icon.setLayer(layer + 2);

		// 生成文本图片
		int titleWidth = TextMetrics.measureWidth(message, fontSize);
		// The bitmap gets 5 spare pixels in each direction for glyph overhang, while x is centred
		// on the measured text width.
		titleLabel = new Sprite(BitmapUtils.createEmpty(titleWidth + 5,
				fontSize + 5));
		titleLabel.x = (Game.width - titleWidth) / 2;
		titleLabel.y = icon.y + icon.height + titleOffsetY;
		titleLabel.setLayer(layer + 2);
		titleLabel.drawText(message, 0, 0, new Color2(46, 47, 49), fontSize, 0,
				null);

		// 生成背景按钮图片
		Bitmap hint1 = ImageUtils.createColorBitmap(hintButtonWidth,
				hintButtonHeight, 0xffffac28);
		Bitmap hint2 = ImageUtils.createColorBitmap(hintButtonWidth,
				hintButtonHeight, 0xffea9f29);
		// A radius of half the height gives the button round, pill-shaped ends.
		hint1 = ImageUtils.roundCorners(hint1, hintButtonHeight / 2);
		hint2 = ImageUtils.roundCorners(hint2, hintButtonHeight / 2);

		// 绘制按钮的按钮提示文字
		Paint paint = new Paint();
		paint.setTextSize(fontSize);
		paint.setColor(new Color2(255, 255, 255).toInt());
		int hintTextWidth = TextMetrics.measureWidth(hint, fontSize);
		int hintTextHeight = TextMetrics.measureHeight(fontSize);
		// 添加到生成的按钮图片
		Canvas canvas = new Canvas(hint1);
		// The x centres the measured text width; the baseline is the top of the centred text box
		// plus the font size, because drawText places text by its baseline.
		canvas.drawText(hint, (hintButtonWidth - hintTextWidth) / 2,
				(hintButtonHeight - hintTextHeight) / 2 + fontSize, paint);
		canvas = new Canvas(hint2);
		canvas.drawText(hint, (hintButtonWidth - hintTextWidth) / 2,
				(hintButtonHeight - hintTextHeight) / 2 + fontSize, paint);

		// 实例化最终的Hint按钮
		okButton = new SpriteFrame(hint1, hint2, "", null, false, true, 0, null);
		okButton.setX((Game.width - okButton.getBitmapWidth()) / 2);
		okButton.setY(titleLabel.y + titleLabel.height + hintOffsetY);
		okButton.setLayer(layer + 3);

		// 加载关闭按钮
		Bitmap close = BitmapUtils.loadAsset("system/shop/close.png");
		closeButton = new SpriteFrame(ImageUtils.scaleBitmapByFactor(close,
				(float) closeButtonSize / (float) close.getWidth(), false),
				null, "", null, false, false, 0, null);
		// Right-aligned inside the panel, keeping the same padding from the right and top edges.
		closeButton.setX(panel.x + panel.width - closeButtonPadding
				- closeButton.getBitmapWidth());
		closeButton.setY(panel.y + closeButtonPadding);
		closeButton.setLayer(layer + 3);

		if (Game.active) {
			// alpha marks the selected button; the confirm button starts selected and the cursor
			// is stretched over it.
			okButton.alpha = true;
			cursor = new Sprite(BitmapUtils.loadAsset("system/select_b.png"));
			cursor.setLayer(layer + 10);
			moveCursorTo(okButton);
		}
	}

	@Override
	public void update() {
		// Recomputed every frame from the back key and the two buttons; the confirm-key path sets
		// it separately in handleInput.
		finished = Input.backPressed;

		if (closeButton != null) {
			finished = finished || closeButton.checkVisible();
		}
		if (okButton != null) {
			okButton.updateFrame();
			finished = finished || okButton.checkVisible();
		}
		if (finished) {
			// Clears the press and touch flags so the same input is not seen again by later
			// checks.
			Input.backPressed = false;
			Input.touchDown = false;
			dispose();
		}

		handleInput();
	}

	@Override
	public void dispose() {
		if (overlay != null) {
			overlay.release();
			overlay = null;
		}
		if (panel != null) {
			panel.release();
			panel = null;
		}
		if (icon != null) {
			icon.release();
			icon = null;
		}
		if (titleLabel != null) {
			titleLabel.release();
			titleLabel = null;
		}
		if (okButton != null) {
			okButton.release();
			okButton = null;
		}
		if (closeButton != null) {
			closeButton.release();
			closeButton = null;
		}
		if (cursor != null) {
			cursor.release();
			cursor = null;
		}

		if (closeOnExit) {
			Game.scene = new GameRunState();
		}
	}

	public boolean isFinished() {
		return finished;
	}

	/**
	 * Returns true only when a key was acted on; confirm plays the click sound and closes the
	 * dialog.
	 */
	public boolean handleInput() {
		boolean handled = false;

		if (Game.active) {
			// 检查确认按钮
			if (Input.confirmPressed) {
				Input.consume();
				GameState.gameProject.system.clickSound.play(1);
				finished = true;
				dispose();
				handled = true;
			} else if (Input.leftPressed || Input.rightPressed) {
				handleSelectionMove();
				handled = true;
			} else if (Input.upPressed || Input.downPressed) {
				handleSelectionMove();
				handled = true;
			}
		}

		return handled;
	}

	private void handleSelectionMove() {
		// The key is consumed first so the same press does not move the selection again.
		Input.consume();
		GameState.gameProject.system.clickSound.play(1);

		if (okButton != null && okButton.alpha) {
			okButton.alpha = false;
			closeButton.alpha = true;
			moveCursorTo(closeButton);
		} else if (closeButton != null && closeButton.alpha && okButton != null) {
			closeButton.alpha = false;
			okButton.alpha = true;
			moveCursorTo(okButton);
		}
	}

	/**
	 * Puts the cursor at the button's top-left and scales it to cover the button exactly; e.g. a
	 * 100-wide cursor over a 248-wide button gets scaleX 2.48.
	 */
	private void moveCursorTo(SpriteFrame button) {
		cursor.x = button.getX();
		cursor.y = button.getY();
		cursor.scaleX = button.getBitmapWidth() * 1.0f / cursor.width;
		cursor.scaleY = button.getBitmapHeight() * 1.0f / cursor.height;
	}
}
