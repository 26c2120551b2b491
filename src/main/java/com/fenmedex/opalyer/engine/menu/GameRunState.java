/*
 * Runs the in-game frame loop. Each update either advances a running transition or, once it is
 * done, checks the menu key and lets an open choice menu take input. It then steps the script and
 * engine and handles the back and shortcut keys. State is shared through static GameState and
 * Input fields, and Input.clear() follows each key action so one press acts once. Usage logs go
 * out on their own thread, and toasts reuse one Toast posted to the UI thread.
 */
package com.fenmedex.opalyer.engine.menu;

import android.app.Activity;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import app.scene.Scene;

import com.fenmedex.opalyer.engine.oplayer.OrgPlayerActivity;
import com.fenmedex.opalyer.engine.util.GameState;
import com.fenmedex.opalyer.engine.util.SoundPlayer;
import com.fenmedex.opalyer.engine.util.UrlTextReader;
import com.fenmedex.opalyer.weijing.util.common.NetworkUtil;

import app.engine.core.Game;
import app.engine.core.Input;

import java.net.URLEncoder;

/**
 * 游戏运行状态 - 处理游戏过程中的各种功能
 *
 * 职责：
 * - 菜单键与快捷键逻辑
 * - 退出游戏逻辑
 * - 上传游戏使用日志
 */
public class GameRunState extends Scene {


	private boolean pendingExit;   // 选择菜单处于激活状态，由其处理输入
	/**
	 * Millis of the last back press that showed the exit hint; it starts at 0, so the first press
	 * always shows the hint.
	 */
	private long lastBackPressTime;

	// ToastShow
	private Toast toast = null;

	@Override
	public void onEnter() {
		GameState.saveSlot = -1;

		GameState.engineCore.menuButton.setEnabled(GameState.gameProject.config.flagL);
		GameState.engineCore.orgMenuIcon.setVisible(false);
		// The choice menu is created only once sceneIndex reaches 104; an existing one has its
		// slot, item and cursor reset so no earlier selection carries over.
		if (GameState.engineCore.choiceMenu == null && GameState.sceneIndex >= 104) {
			GameState.engineCore.choiceMenu = new ChoiceMenuScene();
		} else if (GameState.engineCore.choiceMenu != null) {
			GameState.engineCore.choiceMenu.selectedSlot = -1;
			GameState.engineCore.choiceMenu.selectedItem = -1;
			GameState.engineCore.choiceMenu.cursorSprite.visible = false;
		}
		// Drops key states left from the previous scene so they can't fire on the first frame
		// here.
		Input.clear();
		pendingExit = false;
		GameState.engineCore.menuButton.alpha = false;
		GameState.engineCore.menuButton.updateFrame();
		Log.d("DSDS", "进入游戏准备响应菜单");
	}

	@Override
	public void onUpdate() {
		// 调用引擎运算
		if (GameState.engineCore.transition != null && !GameState.engineCore.transition.isDone()) {
			GameState.engineCore.transition.update();
		} else {
			// Checked first so the menu key can set pendingExit before the choice menu below
			// decides whether it takes over input.
			loadSceneState();
			if (GameState.engineCore.choiceMenu != null && GameState.sceneIndex >= 104) {
				GameState.engineCore.choiceMenu.update();
				// While pendingExit is set the choice menu owns input and the early return freezes
				// the script and engine; back clears its selection and gives control back.
				if (pendingExit) {
					GameState.engineCore.choiceMenu.handleInput();
					if (Input.backPressed) {
						Input.backPressed = false;
						GameState.engineCore.choiceMenu.selectedSlot = -1;
						GameState.engineCore.choiceMenu.selectedItem = -1;
						GameState.engineCore.choiceMenu.cursorSprite.visible = false;
						pendingExit = false;
					}
					return;
				}
			}

			if (GameState.scriptData != null) {
				GameState.scriptData.update();
			}
			if (GameState.engineCore != null) {
				GameState.engineCore.update();
			}
			// While needsReload is set, back is left pending instead of starting the exit hint.
			if (Input.backPressed && !GameState.needsReload) {
				Input.backPressed = false;
				Log.i("DSDS", "XSGame->XSExitGame");
				handleBackKey();
			} else {
				SoundPlayer.updateFades();
				if (Game.needsUiUpdate) {
					OrgPlayerActivity.updateUi(Game.context);
				}
				handleShortcutKeys();

			}
		}
	}

	/**
	 * 处理返回键逻辑
	 */
	private void handleBackKey() {
		long currentTime = System.currentTimeMillis();
		// Example: a press at 10000 ms shows the hint; one at 11500 ms is within 2000 ms and
		// exits, while one at 12500 ms shows the hint again.
		if (currentTime - lastBackPressTime > 2000) {
			showToast("再按一次退出键退出游戏");
			lastBackPressTime = currentTime;
		} else {
			((OrgPlayerActivity) Game.context).exitGame(1);
		}
	}

	@Override
	public void onExit() {
		Log.d("DSDS", "离开游戏准备不响应菜单");
	}

	// ================== 游戏运行逻辑 ==================

	/**
	 * 处理菜单键，切换到对应的菜单场景
	 */
	public void loadSceneState() {
		if ((Input.menuPressed || Input.menuTouch)
				&& GameState.gameProject.config.flagL) {
			GameState.gameProject.config.clickSound.play();
			Input.clear();

			// The background bitmap is recycled and dropped before any menu opens so its memory is
			// freed.
			if (GameState.bgBitmap != null) {
				if (!GameState.bgBitmap.isRecycled()) {
					GameState.bgBitmap.recycle();
				}
				GameState.bgBitmap = null;
			}

			if (GameState.iconIndex != 495223
					&& GameState.engineCore.choiceMenu != null && GameState.engineCore.choiceMenu.hasVisibleSlot()) {
				pendingExit = true;
				return;
			}
			// No event count and no events, or a count of 10001, opens the system menu; any other
			// count goes to SelectScene with that count.
			if (GameState.gameProject.config.eventCount == 0 && (GameState.gameProject.config.events == null || GameState.gameProject.config.events.length <= 0)) {
				Game.scene =new SystemMenu();
			} else if (GameState.gameProject.config.eventCount == 10001) {
				Game.scene =new SystemMenu();
			} else {
				Game.scene =new SelectScene(GameState.gameProject.config.eventCount);
			}
		}
	}

	/**
	 * 发送使用日志
	 * @param type 日志类型
	 */
	public static void sendUsageLog(final int type) {
		try {
			// A separate thread keeps the network request off the frame loop; failures are only
			// printed.
			Thread th = new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						if (NetworkUtil.isConnected(Game.context)) {
							// The title is URL-encoded as UTF-8 since it may hold non-ASCII text;
							// nothing is sent when offline.
							String url = "http://log.example/api/oweb_log.php?token=&op=" + type + "&mac="
									+ Build.ID + "&name="
									+ URLEncoder.encode(GameState.gameProject.title, "UTF-8")+"&guid="+ GameState.gamePath + "&version=" + GameState.gameProject.gameInfo.versionName;
							UrlTextReader.fetchText(url);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			th.start();
		} catch (Exception e) {
			e.printStackTrace();
		} catch (InternalError e) {
			e.printStackTrace();
		}
	}

	/**
	 * 处理快捷键
	 * @return 是否处理了快捷键
	 */
	public boolean handleShortcutKeys() {
		// Keys are tested in a fixed order and only the first match acts, clearing Input and
		// playing the click sound.
		if (GameState.engineCore.ready && Game.scene instanceof GameRunState && !pendingExit) {
			if (Input.titleKey&& Game.scene instanceof GameRunState) {
				Input.clear();
				GameState.gameProject.config.clickSound.play();
				Game.scene = new GameStartScene();
				return true;
			} else if (Input.speedUpKey
					&& Game.scene instanceof GameRunState) {
				Input.clear();
				GameState.gameProject.config.clickSound.play();

				// 自动播放等待时间减少
				if (GameState.saveData.flagA) {
					// Steps of 30 down, floored at 0; e.g. 90 becomes 60 and the toast shows 60/30
					// = 2.
					GameState.targetFps = GameState.targetFps - 30;
					if (GameState.targetFps <= 0) // 防止为负数
						GameState.targetFps = 0;
					showToast("自动播放速度 " + (GameState.targetFps / 30) + " 秒");
				}
				return true;
			} else if (Input.speedDownKey
					&& Game.scene instanceof GameRunState) {
				Input.clear();
				GameState.gameProject.config.clickSound.play();

				// 自动播放等待时间增加
				if (GameState.saveData.flagA) {
					// Steps of 30 up, capped at 200; e.g. 180 becomes 200 and the toast shows
					// 200/30 = 6 by integer division.
					GameState.targetFps = GameState.targetFps + 30;
					if (GameState.targetFps >= 200) // 上限为200
						GameState.targetFps = 200;
					showToast("自动播放速度 " + (GameState.targetFps / 30) + " 秒");
				}
				return true;
			} else if (Input.skipKey
					&& Game.scene instanceof GameRunState) {
				Input.clear();
				GameState.gameProject.config.clickSound.play();

				// 快进播放切换
				if (Input.skipping == false) {
					Input.skipping = true;
					showToast("快进中...");
				} else {
					Input.skipping = false;
					showToast("快进取消");
				}
				return true;
			} else if (Input.systemKey
					&& Game.scene instanceof GameRunState) {
				Input.clear();
				GameState.gameProject.config.clickSound.play();
				Game.scene = new SystemMenuScene(false);
				return true;
			} else if (Input.backPressed) {
				Input.clear();
				GameState.gameProject.config.clickSound.play();
				Game.scene = new ExitDialog(GameState.title);
				return false;
			}
		}
		return false;
	}

	/**
	 * ToastShow
	 * @param message 消息文本
	 */
	private void showToast(final String message) {
		((Activity) Game.context).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The Toast is made once and then re-texted, so quick messages replace each other
				// instead of queuing; it runs on the UI thread, as Android requires for Toast.
				if (toast == null) {
					toast = Toast.makeText(Game.context, message,
							Toast.LENGTH_SHORT);
				} else {
					toast.setText(message);
				}
				toast.show();
			}
		});
	}
}
