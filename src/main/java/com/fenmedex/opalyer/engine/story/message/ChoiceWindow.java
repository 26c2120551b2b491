/*
 * Turns an array of positions into touchable button frames and picks one on touch. setTargets
 * sorts the positions when there are more than two, looks up a picture entry by each position's x,
 * loads a normal and a highlighted button image, overlays a selection mask on the highlighted one
 * when the names match, and adds a frame per entry before setting active. update replaces the base
 * touch handling: with debugEnabled a first tap only highlights and a second confirms; otherwise a
 * tap picks at once. Key handling is left to the inherited handleInput.
 */
package com.fenmedex.opalyer.engine.story.message;

import android.graphics.Bitmap;

import app.engine.core.BitmapUtils;
import app.engine.core.Game;
import app.engine.core.Input;
import app.engine.core.SpriteFrame;
import com.fenmedex.opalyer.engine.data.PictureEntry;
import com.fenmedex.opalyer.engine.data.Position;
import com.fenmedex.opalyer.engine.util.ClipSorter;
import com.fenmedex.opalyer.engine.util.GameState;
import com.fenmedex.opalyer.engine.util.ImageUtils;

public class ChoiceWindow extends ChoiceBase {

	@Override
	public void setTargets(Position[] positions) {
		Input.clear();

		// Returning here leaves active unchanged, so no choice is shown for an empty array.
		if (positions == null || positions.length <= 0)
			return;

		int offset = 0;
		// Only arrays of three or more are sorted; one icon and scene pair uses a different sort.
		if (positions.length > 2) {
			if (GameState.iconIndex == 495223 && GameState.scriptData.getSceneId() == 3) {
				ClipSorter.sortByValue(positions);
			} else {
				ClipSorter.indexAndSort(positions);
			}
		}
		for (Position position : positions) {
			PictureEntry renderData = GameState.gameProject.systemConfig.pictures[position.x];
			// Skipped entries do not advance offset, so layers stay contiguous.
			if (renderData == null)
				continue;

			Bitmap firstBitmap = ImageUtils.loadBitmap("Graphics/Button/"
					+ renderData.origin);
			Bitmap secondBitmap = ImageUtils.loadBitmap("Graphics/Button/"
					+ renderData.target);

			// A missing normal image becomes a 20 by 20 blank so its size can still scale the
			// mask.
			if (firstBitmap == null)
				firstBitmap = BitmapUtils.createEmpty(20, 20);

			try {
				// Digits are stripped so names differing only by number compare equal.
				String originName = renderData.origin.name.replaceAll("\\d+", "");
				String targetName = renderData.target.name.replaceAll("\\d+", "");

				// For these two icon values the target name is forced to the origin name, so the
				// mask branch below is always taken.
				if (GameState.iconIndex == 51280) {
					targetName = originName;
				} else if (GameState.iconIndex == 495223) {
					targetName = originName;
				}

				// Overlay the selection mask on the highlighted button image
				if (originName.contains(targetName) || targetName.equals("")) {
					Bitmap bitmapMsk = BitmapUtils.loadAsset("system/select_b.png");
					// A null highlighted image throws here; the catch skips the mask and the
					// fallback below reuses the normal image.
					secondBitmap = secondBitmap.copy(Bitmap.Config.ARGB_8888,
							true);
					secondBitmap = ImageUtils.drawBitmaps(
							secondBitmap,
							new Bitmap[] { ImageUtils.scaleBitmapTo(bitmapMsk, firstBitmap.getWidth(),
									firstBitmap.getHeight(), false) });
				} else {
					// Hyphens are removed from the target name before checking it against the
					// origin name.
					if (targetName.replaceAll("-", "").contains(originName)) {
						Bitmap bitmapMsk = BitmapUtils
								.loadAsset("system/select_b.png");
						secondBitmap = ImageUtils
								.drawBitmaps(
										secondBitmap,
										new Bitmap[] { ImageUtils
												.scaleBitmapTo(
														bitmapMsk,
														firstBitmap.getWidth(),
														firstBitmap.getHeight(),
														false) });
					}
				}
			} catch (Exception exception) {
				exception.printStackTrace();
			}

			if (secondBitmap == null) {
				secondBitmap = firstBitmap;
			}
			SpriteFrame frame = new SpriteFrame(firstBitmap, secondBitmap, "" ,null, false,
					true, GameState.baseFontSize,
					GameState.gameProject.systemConfig.colorA);
			// The reserved value becomes the frame's angle, which update copies into
			// selectedIndex.
			frame.angle = position.reserved;
			frame.setX(position.y);
			frame.setY(position.z);
			// Example: the third kept entry gets layer 5510 + 2 * 10 = 5530.
			frame.setLayer(5510 + offset * 10);
			frame.setVisible(true);
			frame.setAlpha(1.0F);

			// Inserting at the front reverses the order, so the last kept entry is index 0.
			frames.add(0, frame);

			offset++;
		}
		active = true;

		if (Game.keyMode && frames.size() > 0) {
			// Key mode starts with index 0, the last entry added, highlighted.
			selectedIndex = 0;
			frames.get(selectedIndex).alpha = true;
		}
	}

	@Override
	public void update() {
		if (!active)
			return;

		for (SpriteFrame frame : frames) {
			if (frame == null)
				continue;

			frame.updateFrame();
			if (frame.mainTexture.isTouched()) {
				if (Input.dragging) {
					pendingPause = true;
				}
			}
			if (!frame.checkVisible())
				continue;

			if (pendingPause) {
				pendingPause = false;
				return;
			}

			// Without debug, the first frame that passes checkVisible is picked immediately.
			if (!GameState.debugEnabled) {
				GameState.gameProject.systemConfig.middleData.play();
				selectedIndex = frame.angle;
				finish();
				break;
			}

			// First tap highlights, a second tap on the highlighted frame confirms
			if (frame.alpha) {
				GameState.gameProject.systemConfig.middleData.play();
				selectedIndex = frame.angle;
				finish();
				break;
			}

			// Highlights this frame and clears every other one, so only one stays marked.
			frame.alpha = true;
			for (SpriteFrame item : frames) {
				if (item != frame)
					item.alpha = false;
			}
		}

		// Key handling from the base runs after the touch loop.
		if (handleInput())
			return;
	}
}
