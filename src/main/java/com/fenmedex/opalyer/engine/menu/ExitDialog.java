/*
 * Shows a full-screen exit prompt with OK and Cancel frames; create draws a prompt containing
 * GameState.title and starts with Cancel highlighted through its alpha flag. update refreshes both
 * frames and hands keys to handleBackKey. The back key acts on whichever button has alpha set,
 * either exiting through OrgPlayerActivity or switching to a GameRunState scene; the confirm key
 * moves the highlight to the other button.
 */
package com.fenmedex.opalyer.engine.menu;

import android.graphics.Bitmap;

import app.engine.core.BitmapUtils;
import app.engine.core.Color2;
import app.engine.core.Game;
import app.engine.core.Input;
import app.engine.core.Sprite;
import app.engine.core.SpriteFrame;
import app.scene.Scene;
import com.fenmedex.opalyer.engine.oplayer.OrgPlayerActivity;
import com.fenmedex.opalyer.engine.util.GameState;
import com.fenmedex.opalyer.engine.util.ImageUtils;

public class ExitDialog extends Scene {
	public Sprite background;
	public Sprite textSprite;
	public SpriteFrame okButton;
	public SpriteFrame cancelButton;
	public int layer;
	public String gameName;

	public ExitDialog(String gameName) {
		this.gameName = gameName;
	}

	@Override
	public void create() {
		// Layers above this base: text at +1, buttons at +3.
		layer = 10000;
		try {
			Bitmap bgBitmap = ImageUtils.loadAssetBitmap(Game.activity.getResources(), "system/main_bg.png");
			// The bitmap is copied into a mutable ARGB_4444 bitmap. If loading fails, a
			// tenth-screen-size empty bitmap is used, and finally positions whichever background
			// was built.
			bgBitmap = bgBitmap.copy(Bitmap.Config.ARGB_4444, true);
			// 背景
			background = new Sprite(bgBitmap);
		} catch (OutOfMemoryError e) {
			background = new Sprite(BitmapUtils.createEmpty(
					Game.screenWidth/10, Game.screenHeight/10));
			background.setScale(1f, 10f, 1);
			e.printStackTrace();
		} catch (Exception e) {
			background = new Sprite(BitmapUtils.createEmpty(
					Game.screenWidth/10, Game.screenHeight/10));
			background.setScale(1f, 10f, 1);
			e.printStackTrace();
		} finally {
			background.x = 0;
			background.y = 0;
			background.setLayer(layer);
		}

		String text = "\u662f\u5426\u9000\u51fa\u300a" + GameState.title + "\u300b?";
		textSprite = new Sprite(
				BitmapUtils.createEmpty(text.length() * 20 + 10, 30));
		textSprite.x = (Game.screenWidth - textSprite.width) / 2;
		textSprite.y = 150;
		textSprite.setLayer(layer + 1);

		Color2 color = new Color2(255, 255, 255);
		textSprite.drawText(text, 0, 0, color, 20, 0, new Color2(255, 255, 255));

		float x = Game.screenWidth;
		// x is the left edge of a 450 px-wide pair centred on screen, and Cancel sits 300 px
		// further right; on a 1280 px screen, OK is at 415 and Cancel at 715.
		float cx = (float) ((x - 450) * 0.5);
		okButton = new SpriteFrame(ImageUtils.loadAssetBitmap(
				Game.activity.getResources(),
				"system/exit_b_normal.png").copy(Bitmap.Config.ARGB_4444, true),
				ImageUtils.loadAssetBitmap(Game.activity.getResources(),
						"system/exit_b_select.png").copy(Bitmap.Config.ARGB_4444, true),
				"", null, false, false,
				GameState.baseFontSize,
				GameState.gameProject.systemData.colorA);
		okButton.setX((int) cx);
		okButton.setY(350);
		okButton.setLayer(layer + 3);

		cx = (float) ((x - 450) * 0.5 + 300);
		cancelButton = new SpriteFrame(ImageUtils.loadAssetBitmap(
				Game.activity.getResources(), "system/cancel_b_normal.png")
				.copy(Bitmap.Config.ARGB_4444, true), ImageUtils.loadAssetBitmap(
				Game.activity.getResources(), "system/cancel_b_select.png")
				.copy(Bitmap.Config.ARGB_4444, true), "", null, false, false,
				GameState.baseFontSize,
				GameState.gameProject.systemData.colorA);
		cancelButton.setX((int) cx);
		cancelButton.setY(350);
		cancelButton.setLayer(layer + 3);
		// Cancel starts as the highlighted choice, so a back press right away returns to the game.
		cancelButton.alpha = true;
		
		// Clearing keys stops the press that opened this scene from being handled here.
		Input.clearKeys();
	}

	@Override
	public void update() {
		okButton.updateFrame();
		cancelButton.updateFrame();

		if (handleBackKey()) {
		}
	}

	@Override
	public void release() {
		if (background != null) {
			background.dispose();
			background = null;
		}
		if (textSprite != null) {
			textSprite.dispose();
			textSprite = null;
		}
		if (okButton != null) {
			okButton.release();
			okButton = null;
		}
		if (cancelButton != null) {
			cancelButton.release();
			cancelButton = null;
		}
	}
	
	public boolean handleBackKey() {
		
		if (!Game.active) {
			// 非激活状态不处理事件
			return false;
		}
		
		if (okButton == null || cancelButton == null) {
			// 确认|取消按钮未创建, 不处理事件
			return false;
		}
		
		if (Input.backPressed) {
			// 返回键按当前选中的按钮处理
			Input.backPressed = false;
			// With OK highlighted, back exits the game; with Cancel highlighted, back releases
			// this scene and replaces Game.scene.
			if (okButton.alpha) {
				((OrgPlayerActivity) Game.context).exitGame(1);
				return true;
			} else if (cancelButton.alpha) {
				// 返回游戏
				release();
				Game.scene = new GameRunState();
				return true;
			}
		}
		
		// Any remaining back or confirm press plays a click and swaps the highlight between the
		// two buttons.
		if (Input.backPressed || Input.confirmPressed) {
			// 切换选中按钮
			Input.clearKeys();
			GameState.gameProject.systemData.clickSound.play();
			if (okButton.alpha) {
				okButton.alpha = false;
				cancelButton.alpha = true;
				return true;
			} else if (cancelButton.alpha) {
				cancelButton.alpha = false;
				okButton.alpha = true;
				return true;
			}
		}
		
		return false;
	}
}
