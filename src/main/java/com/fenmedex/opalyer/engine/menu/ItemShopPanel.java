package com.fenmedex.opalyer.engine.menu;

import android.graphics.Bitmap;
import android.graphics.Paint;

import com.fenmedex.opalyer.engine.data.ChapterFile;
import com.fenmedex.opalyer.engine.data.MallData;
import com.fenmedex.opalyer.engine.data.MallProduct;
import com.fenmedex.opalyer.engine.oplayer.OrgPlayerActivity;
import com.fenmedex.opalyer.engine.util.DataReader;
import com.fenmedex.opalyer.engine.util.GameState;
import com.fenmedex.opalyer.engine.util.ImageUtils;

import app.engine.core.AnimatedSprite;
import app.engine.core.BitmapUtils;
import app.engine.core.Color2;
import app.engine.core.Game;
import app.engine.core.Sprite;
import app.engine.core.SpriteFrame;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Mall screen listing products; picking an available one opens a detail view where a quantity
 * (quota) is chosen and the total price redrawn. Layer numbers 6000-6014 set the stacking order,
 * with higher values drawn above lower ones.
 */
public class ItemShopPanel extends SelectScene2 {

	private MallData config;
	private AnimatedSprite oafTextBlock;
	private Bitmap[] digitBitmaps;
	private Sprite oafSprite;
	private SpriteFrame nextButton;
	private SpriteFrame prevButton;
	private Sprite countSprite;
	private Sprite[] itemSprites;

	private Sprite[] itemNameSprites;

	private ConfirmDialog purchaseDialog;
	private boolean purchased;

	@Override
	public void loadResources() {
		config = GameState.gameProject.mallData;

		int itemCount = config.products.length;

		this.itemCount = itemCount;

		if (config.previewImage != null && !config.previewImage.isEmpty()) {
			this.preview = ImageUtils.loadBitmap("Graphics/UI/" + config.previewImage.path);
		}

		background = new Sprite(ImageUtils.loadBitmap("Graphics/UI/" + config.backgroundImage.path));
		background.setLayer(6000);

		if (config.useOaf) {
			refreshItems();
		} else {
			focusSprite = new Sprite(ImageUtils.loadBitmap("Graphics/UI/" + config.plainImage.path));
			focusSprite.offsetX = config.imageX;
			focusSprite.offsetY = config.imageY;
			focusSprite.setLayer(6001);
		}

		defaultButton = new SpriteFrame(
				ImageUtils.loadBitmap("Graphics/Button/" + items[config.mainButton.index].normalImage.path),
				ImageUtils.loadBitmap("Graphics/Button/" + items[config.mainButton.index].pressedImage.path), "", null,
				false, true, columnCount, resourceSet);
		defaultButton.setX(config.mainButton.x);
		defaultButton.setY(config.mainButton.y);
		defaultButton.setLayer(6009);

		if (config.titleImage != null && !config.titleImage.isEmpty()) {
			oafSprite = new Sprite(ImageUtils.resizeBitmap(
					ImageUtils.loadBitmap("Graphics/UI/" + config.titleImage.path), config.titleWidth,
					config.titleHeight, false));
			oafSprite.offsetX = config.titleX;
			oafSprite.offsetY = config.titleY;
			oafSprite.setLayer(6002);
		}

		backgrounds = new Sprite[itemCount];
		icons = new Sprite[itemCount];
		labels = new Sprite[itemCount];
		itemSprites = new Sprite[itemCount];
		itemNameSprites = new Sprite[itemCount];
		buttons = new SpriteFrame[itemCount];

		if (config.layout.useDigitSprites && config.layout.digitImage != null && !config.layout.digitImage.isEmpty()) {
			Bitmap digits = ImageUtils.loadBitmap("Graphics/UI/" + config.layout.digitImage.path);
			if (digits != null) {
				// Split the horizontal strip into ten equally wide digit glyphs
				digitBitmaps = new Bitmap[10];
				// Integer division drops leftover pixels: a 105-pixel strip gives 10-pixel glyphs,
				// and the last 5 pixels are unused.
				int w = digits.getWidth() / 10;
				int h = digits.getHeight();
				for (int i = 0; i < 10; i++) {
					digitBitmaps[i] = Bitmap.createBitmap(digits, i * w, 0, w, h);
				}
				// Each slice is a separate sub-region bitmap, so the full strip can be recycled
				// here.
				digits.recycle();
			}
		}
	}

	@Override
	public void onUpdate() {
		if (itemCount > 0) {
			for (int i = 0; i < itemCount; i++) {
				// Only products that got a button in updateItem can be pressed. A press selects
				// that product and opens the detail view.
				if (buttons[i] != null) {
					buttons[i].updateFrame();
					if (buttons[i].checkVisible()) {
						selectedIndex = i;
						onItemChosen();
					}
				}
			}
		}
	}

	@Override
	public void onRelease() {
		if (oafSprite != null) {
			oafSprite.release();
			oafSprite = null;
		}

		// Digit glyphs are owned by this panel and recycled here. The animation is released
		// through checkDefaultPressed.
		if (digitBitmaps != null) {
			for (int i = 0; i < digitBitmaps.length; i++) {
				if (digitBitmaps[i] != null && !digitBitmaps[i].isRecycled()) {
					digitBitmaps[i].recycle();
					digitBitmaps[i] = null;
				}
			}
			digitBitmaps = null;
		}

		checkDefaultPressed();
	}

	@Override
	public void onItemChosen() {
		if (selectedIndex < 0 || selectedIndex >= config.products.length) {
			return;
		}
		setNavigating();

		quota = config.layout.initialQuota;
		// The quantity never starts below 1, even if the configured initial quota is 0 or
		// negative.
		if (quota < 1) {
			quota = 1;
		}

		MallProduct item = config.products[selectedIndex];

		leftButton = new SpriteFrame(
				ImageUtils.loadBitmap(
						"Graphics/Button/" + items[config.layout.leftButtonConfig.index].normalImage.path),
				ImageUtils.loadBitmap(
						"Graphics/Button/" + items[config.layout.leftButtonConfig.index].pressedImage.path),
				"", null, false, true, columnCount, resourceSet);
		leftButton.setX(config.layout.leftButtonConfig.x);
		leftButton.setY(config.layout.leftButtonConfig.y);
		leftButton.setLayer(6014);

		rightButton = new SpriteFrame(
				ImageUtils.loadBitmap(
						"Graphics/Button/" + items[config.layout.rightButtonConfig.index].normalImage.path),
				ImageUtils.loadBitmap(
						"Graphics/Button/" + items[config.layout.rightButtonConfig.index].pressedImage.path),
				"", null, false, true, columnCount, resourceSet);
		rightButton.setX(config.layout.rightButtonConfig.x);
		rightButton.setY(config.layout.rightButtonConfig.y);
		rightButton.setLayer(6014);

		if (config.layout.backgroundImage != null && !config.layout.backgroundImage.isEmpty()) {
			hint = new Sprite(ImageUtils.loadBitmap("Graphics/UI/" + config.layout.backgroundImage.path));
		} else {
			hint = new Sprite(BitmapUtils.createEmpty(Game.screenWidth, Game.screenHeight));
		}
		hint.setLayer(6010);

		if (config.layout.overlayImage != null && !config.layout.overlayImage.isEmpty()) {
			Bitmap bm = ImageUtils.resizeBitmap(
					ImageUtils.loadBitmap("Graphics/UI/" + config.layout.overlayImage.path),
					config.layout.overlayWidth, config.layout.overlayHeight, false);
			hint.drawBitmap(bm, config.layout.overlayX, config.layout.overlayY);
			bm.recycle();
		}

		if (config.layout.useSelectedImage && item.secondaryImage != null && !item.secondaryImage.isEmpty()) {
			Bitmap bm = ImageUtils.resizeBitmap(
					ImageUtils.loadBitmap("Graphics/UI/" + item.secondaryImage.path),
					config.layout.selectedWidth, config.layout.selectedHeight, false);
			hint.drawBitmap(bm, config.layout.selectedX, config.layout.selectedY);
			bm.recycle();
		}

		if (config.layout.showName) {
			hint.drawText(item.productName, config.layout.nameX, config.layout.nameY,
					new Color2(item.nameStyle.color), item.nameStyle.size, columnCount, resourceSet);
		}

		if (config.layout.showDescription) {
			int descX = config.layout.descLayout.x;
			int descY = config.layout.descLayout.y;

			Paint p = new Paint();
			p.setTextSize(item.descStyle.size);
			int h = (int) p.getFontSpacing();

			List<String> lines = wrapText(item.description, item.descStyle.size,
					config.layout.descLayout.width);

			for (int i = 0; i < lines.size(); i++) {
				hint.drawText(lines.get(i), descX, descY + h * i, new Color2(item.descStyle.color),
						item.descStyle.size, columnCount, resourceSet);
			}
		}

		if (preview != null && !preview.isRecycled()) {
			hint.drawBitmap(preview, config.layout.previewX, config.layout.previewY);
		}

		hint.drawText("总价:", config.layout.priceX, config.layout.priceY,
				new Color2(item.priceStyle.color), item.priceStyle.size, columnCount, resourceSet);

		// The overlay, selected image, name, description, preview and price label are all drawn
		// onto hint before this single commit.
		hint.commit();

		refreshScene();

		// Arrows need both button indices to fall inside items (index 0 counts as unset) and both
		// normal images to exist. They are only created for type 2 products with soldFlag set.
		boolean hasNextButton = config.layout.nextButtonConfig.index > 0
				&& config.layout.nextButtonConfig.index < items.length;
		boolean hasPrevButton = config.layout.prevButtonConfig.index > 0
				&& config.layout.prevButtonConfig.index < items.length;
		boolean hasNextImage = hasNextButton && hasPrevButton
				&& GameState.resourceLoader
						.exists("Graphics/Button/" + items[config.layout.nextButtonConfig.index].normalImage.path);
		boolean hasPrevImage = hasNextImage
				&& GameState.resourceLoader
						.exists("Graphics/Button/" + items[config.layout.prevButtonConfig.index].normalImage.path);

		if (config.layout.showArrows && item.type == 2 && item.soldFlag && hasNextImage && hasPrevImage) {
			nextButton = new SpriteFrame(
					ImageUtils.loadBitmap(
							"Graphics/Button/" + items[config.layout.nextButtonConfig.index].normalImage.path),
					ImageUtils.loadBitmap(
							"Graphics/Button/" + items[config.layout.nextButtonConfig.index].pressedImage.path),
					"", null, false, true, columnCount, resourceSet);
			nextButton.setX(config.layout.nextButtonConfig.x);
			nextButton.setY(config.layout.nextButtonConfig.y);
			nextButton.setLayer(6013);

			prevButton = new SpriteFrame(
					ImageUtils.loadBitmap(
							"Graphics/Button/" + items[config.layout.prevButtonConfig.index].normalImage.path),
					ImageUtils.loadBitmap(
							"Graphics/Button/" + items[config.layout.prevButtonConfig.index].pressedImage.path),
					"", null, false, true, columnCount, resourceSet);
			prevButton.setX(config.layout.prevButtonConfig.x);
			prevButton.setY(config.layout.prevButtonConfig.y);
			prevButton.setLayer(6013);

			// Must run after the arrows are assigned; before that it returns without drawing the
			// count.
			releaseOverlay();
		}
	}

	private void refreshScene() {
		if (selectedIndex < 0 || selectedIndex > itemCount) {
			return;
		}

		// The price sprite is rebuilt on every quantity change; the previous one is released
		// first.
		if (tip != null) {
			tip.release();
		}

		MallProduct item = config.products[selectedIndex];

		Paint p = new Paint();
		p.setTextSize(item.priceStyle.size);
		int h = (int) p.getFontSpacing();

		String amount = " " + getCost(selectedIndex) + " 朵";

		tip = new Sprite(BitmapUtils.createEmpty((int) p.measureText(amount), h));
		tip.offsetX = config.layout.tipX;
		tip.offsetY = config.layout.tipY;
		tip.setLayer(6012);
		// Text is drawn at (size - h) / 2, which shifts it up when the font spacing exceeds the
		// text size.
		tip.drawText(amount, 0, (item.priceStyle.size - h) / 2, new Color2(item.priceStyle.color),
				item.priceStyle.size, columnCount, resourceSet);
	}

	/**
	 * Only runs while both arrow buttons exist, so the count display is shown only for products
	 * that have quantity arrows.
	 */
	private void releaseOverlay() {
		if (nextButton == null || prevButton == null) {
			return;
		}

		if (countSprite != null) {
			countSprite.release();
		}

		String count = "" + quota;

		if (config.layout.useDigitSprites && digitBitmaps != null) {
			// Width is one glyph per digit. Example: quota 12 with 10-pixel glyphs gives a
			// 20-pixel-wide sprite.
			countSprite = new Sprite(
					BitmapUtils.createEmpty(count.length() * digitBitmaps[0].getWidth(), digitBitmaps[0].getHeight()));

			for (int i = 0; i < count.length(); i++) {
				int digit = Integer.parseInt("" + count.charAt(i));
				countSprite.drawBitmap(digitBitmaps[digit], digitBitmaps[0].getWidth() * i, 0);
			}

		} else {
			Paint p = new Paint();
			MallProduct item = config.products[selectedIndex];
			p.setTextSize(item.priceStyle.size);
			countSprite = new Sprite(
					BitmapUtils.createEmpty((int) p.measureText(count), (int) p.getFontSpacing()));
			countSprite.drawText(count, 0, 0, new Color2(item.priceStyle.color), item.priceStyle.size,
					columnCount, resourceSet);
		}

		countSprite.commit();

		countSprite.offsetX = config.layout.countX;
		countSprite.offsetY = config.layout.countY;
		countSprite.setLayer(6011);
	}

	@Override
	public void onAnimate() {
		boolean refresh = false;

		if (prevButton != null) {
			prevButton.updateFrame();
			if (prevButton.checkVisible()) {
				// The quantity wraps within 1..99: going down from 1 gives 99 and going up from 99
				// gives 1. The count then always has one or two digits, each of which indexes
				// digitBitmaps.
				quota--;
				if (quota < 1) {
					quota = 99;
				}
				refresh = true;
			}
		}

		if (nextButton != null) {
			nextButton.updateFrame();
			if (nextButton.checkVisible()) {
				quota++;
				if (quota > 99) {
					quota = 1;
				}
				refresh = true;
			}
		}

		// The total price and the count display both depend on quota, so both are rebuilt after an
		// arrow press.
		if (refresh) {
			refreshScene();
			releaseOverlay();
		}
	}

	@Override
	public void onCleanup() {
		if (prevButton != null) {
			prevButton.release();
			prevButton = null;
		}

		if (nextButton != null) {
			nextButton.release();
			nextButton = null;
		}

		if (countSprite != null) {
			countSprite.release();
			countSprite = null;
		}
	}

	private void refreshItems() {
		DataReader reader = new DataReader(GameState.resourceLoader.loadData("Graphics/Oafs/" + config.plainImage.path));

		if (reader.data != null) {
			ChapterFile chapter = new ChapterFile(reader);
			reader.release();

			// Any failure while building the animation releases the partial object. The code below
			// then falls back to the static fallback image.
			try {
				Bitmap sprite = null;

				if (chapter.name != null && chapter.name.length() > 0) {
					sprite = BitmapUtils.transform(ImageUtils.loadBitmap("Graphics/Oafs/" + chapter.name),
							chapter.columns * 1f / 100f, chapter.rows * 1f / 100f, chapter.tileCount,
							true);
					sprite = BitmapUtils.rotate(sprite, chapter.tileWidth);
				}

				oafTextBlock = new AnimatedSprite(chapter.version, chapter.flags, null, true);
				oafTextBlock.setDepth(6001);
				if (sprite != null) {
					oafTextBlock.setBackground(sprite, chapter.width, chapter.height, chapter.tileHeight);
				}
				oafTextBlock.addFrames(chapter.sections);

				int count = config.oafConfig.frames == null ? 0 : config.oafConfig.frames.size();

				for (int i = 0; i < count; i++) {
					int layerId = config.oafConfig.frames.get(i).layerId;
					int frameId = config.oafConfig.frames.get(i).frameId;

					List<String> textureList = oafTextBlock.getFrameNames(layerId);

					if (textureList != null) {
						for (int j = 0; j < textureList.size(); j++) {
							String textureName = textureList.get(j);
							// Layers can share texture names, so each texture is loaded only once.
							if (!oafTextBlock.hasTexture(textureName)) {
								oafTextBlock.addTexture(textureName,
										ImageUtils.loadBitmap("Graphics/Oafs/" + textureName));
							}
						}
					}

					oafTextBlock.queueFrame(layerId, frameId);
				}

			} catch (Exception ex) {
				ex.printStackTrace();
				checkDefaultPressed();
			}

			// Drop the animation when less than 10 MB of heap is left
			if (((OrgPlayerActivity) Game.activity).getHeapFree() < 10 * 1024 * 1024) {
				checkDefaultPressed();
			}

			// Reached with null after an exception or after the low-heap check, and the static
			// fallback image is used instead.
			if (oafTextBlock == null) {
				focusSprite = new Sprite(ImageUtils.loadBitmap("Graphics/" + config.oafConfig.fallbackImage.path));
				focusSprite.offsetX = config.imageX;
				focusSprite.offsetY = config.imageY;
				focusSprite.setLayer(6001);

			} else {
				oafTextBlock.offsetX = config.imageX;
				oafTextBlock.offsetY = config.imageY;
			}
		}
	}

	/**
	 * Releases the animation and clears the field. Calling it again does nothing, which is why
	 * several paths can call it.
	 */
	private void checkDefaultPressed() {
		if (oafTextBlock != null) {
			oafTextBlock.release();
			oafTextBlock = null;
		}
	}

	@Override
	public void prepareButtons() {
		for (int i = 0; i < itemCount; i++) {
			moveSelection(i);
		}
	}

	@Override
	public void releaseResources() {
		// Each array is null-checked because release can run before loading has filled every slot.
		for (int i = 0; i < itemCount; i++) {
			if (backgrounds != null && backgrounds[i] != null) {
				backgrounds[i].release();
				backgrounds[i] = null;
			}
			if (icons != null && icons[i] != null) {
				icons[i].release();
				icons[i] = null;
			}
			if (itemSprites != null && itemSprites[i] != null) {
				itemSprites[i].release();
				itemSprites[i] = null;
			}
			if (itemNameSprites != null && itemNameSprites[i] != null) {
				itemNameSprites[i].release();
				itemNameSprites[i] = null;
			}
			if (labels != null && labels[i] != null) {
				labels[i].release();
				labels[i] = null;
			}
			if (buttons != null && buttons[i] != null) {
				buttons[i].release();
				buttons[i] = null;
			}
		}
		backgrounds = null;
		icons = null;
		itemSprites = null;
		itemNameSprites = null;
		labels = null;

		buttons = null;
	}

	private void moveSelection(int index) {
		MallProduct item = config.products[index];

		if (item.baseImage.path != null && !item.baseImage.isEmpty()) {
			Bitmap sprite = ImageUtils.loadBitmap("Graphics/UI/" + item.baseImage.path);
			backgrounds[index] = new Sprite(
					ImageUtils.resizeBitmap(sprite, item.baseWidth, item.baseHeight, false));
		} else {
			backgrounds[index] = new Sprite(
					BitmapUtils.createEmpty(item.baseWidth, item.baseHeight));
		}

		backgrounds[index].offsetX = item.posX;
		backgrounds[index].offsetY = item.posY;
		backgrounds[index].setLayer(6003);

		if (item.overlayImage != null && !item.overlayImage.isEmpty()) {
			Bitmap sprite = ImageUtils.resizeBitmap(
					ImageUtils.loadBitmap("Graphics/UI/" + item.overlayImage.path), item.overlayWidth,
					item.overlayHeight, false);
			backgrounds[index].drawBitmap(sprite, item.overlayX, item.overlayY);
			sprite.recycle();
		}

		if (config.useSecondaryImages && item.secondaryImage != null && !item.secondaryImage.isEmpty()) {
			Bitmap sprite = ImageUtils.resizeBitmap(
					ImageUtils.loadBitmap("Graphics/UI/" + item.secondaryImage.path), item.secondaryWidth,
					item.secondaryHeight, false);
			backgrounds[index].drawBitmap(sprite, item.secondaryOffsetX, item.secondaryOffsetY);
			sprite.recycle();
		}

		backgrounds[index].commit();

		Paint p = new Paint();

		if (config.showNames) {
			p.setTextSize(item.nameStyle.size);
			int h = (int) p.getFontSpacing();

			itemSprites[index] = new Sprite(
					BitmapUtils.createEmpty((int) p.measureText(item.productName), h));
			itemSprites[index].offsetX = item.nameOffsetX + item.posX;
			itemSprites[index].offsetY = item.nameOffsetY + item.posY;
			itemSprites[index].setLayer(6007);
			itemSprites[index].drawText(item.productName, 0, 0, new Color2(item.nameStyle.color),
					item.nameStyle.size, columnCount, resourceSet);
		}

		if (config.showDescriptions) {
			p.setTextSize(item.descStyle.size);
			int h = (int) p.getFontSpacing();

			itemNameSprites[index] = new Sprite(
					BitmapUtils.createEmpty(item.descBox.width, item.descBox.height));
			itemNameSprites[index].offsetX = item.descBox.x + item.posX;
			itemNameSprites[index].offsetY = item.descBox.y + item.posY;
			itemNameSprites[index].setLayer(6006);

			List<String> lines = wrapText(item.description, item.descStyle.size, item.descBox.width);

			for (int i = 0; i < lines.size(); i++) {
				itemNameSprites[index].drawText(lines.get(i), 0, h * i, new Color2(item.descStyle.color),
						item.descStyle.size, columnCount, resourceSet);
			}
		}

		bindItem(index);
		updateItem(index);
	}

	@Override
	public int getCost(int index) {
		return computeAmount(index, quota);
	}

	/**
	 * Price for selectedIndex at the given count. A negative index gives -1. Type 2 charges only
	 * for units beyond those already available: with unitValue 5, getItemCount 3 and 1 stored in
	 * variables, 2 are available, so count 4 costs (4 - 2) * 5 = 10, and any count up to 2 costs
	 * 0. Every other type costs unitValue whatever the count.
	 */
	private int computeAmount(int selectedIndex, int count) {
		int amount = 0;

		if (selectedIndex < 0) {
			amount = -1;
		} else {
			final int costPerUnit = config.products[selectedIndex].unitValue;

			if (config.products[selectedIndex].type == 2) {
				int availableCount = GameState.gameProject.getItemCount("" + config.products[selectedIndex].productId)
						- GameState.gameProject.variables.optInt("" + config.products[selectedIndex].productId, 0);

				if (availableCount < count) {
					amount = (count - availableCount) * costPerUnit;
				}
			} else {
				amount = costPerUnit;
			}
		}

		return amount;
	}

	@Override
	public int getQuota(int selectedIndex) {
		// Returns the product id of the selection, or -1 when nothing is selected.
		return selectedIndex < 0 ? -1 : config.products[selectedIndex].productId;
	}

	private List<String> wrapText(String text, int fontSize, int maxWidth) {
		Paint p = new Paint();
		p.setTextSize(fontSize);

		List<String> result = new ArrayList<String>();

		String line = "";

		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			// Breaks lines greedily character by character rather than at word boundaries. An
			// empty text still yields one empty line.
			if (p.measureText(line + c) > maxWidth) {
				result.add(line);
				line = "" + c;
			} else {
				line += c;
			}
		}

		result.add(line);
		return result;
	}

	@Override
	public void bindItem(int index) {
		if (backgrounds[index] == null || index < 0 || index > itemCount) {
			return;
		}

		if (icons[index] != null) {
			icons[index].release();
		}

		MallProduct item = config.products[index];

		Paint p = new Paint();
		p.setTextSize(item.priceStyle.size);
		int h = (int) p.getFontSpacing();

		String amount = computeAmount(index, 1) + " 朵";

		// The names do not follow the axes: x1 and y1 hold the top and bottom edges, x2 and y2 the
		// left and right edges. The box is the union of the price text and the preview image.
		// Example: label at (10, 40), text 30 wide, h 20, preview 16x16 at (0, 45) gives top 40,
		// bottom 61, left 0, right 40, so a 40x21 sprite.
		int x1 = item.labelY;
		int y1 = h + item.labelY;
		int x2 = item.labelX;
		int y2 = item.labelX + (int) p.measureText(amount);

		if (preview != null) {
			if (item.previewY < x1) {
				x1 = item.previewY;
			}
			if (y1 < item.previewY + preview.getHeight()) {
				y1 = item.previewY + preview.getHeight();
			}
			if (item.previewX < x2) {
				x2 = item.previewX;
			}
			if (y2 < item.previewX + preview.getWidth()) {
				y2 = item.previewX + preview.getWidth();
			}
		}

		icons[index] = new Sprite(BitmapUtils.createEmpty(y2 - x2, y1 - x1));
		icons[index].offsetX = item.posX + x2;
		icons[index].offsetY = item.posY + x1;
		icons[index].setLayer(6005);

		if (preview != null) {
			// Drawing positions are relative to the box corner, so subtract the left and top
			// edges.
			icons[index].drawBitmap(preview, item.previewX - x2, item.previewY - x1);
		}

		icons[index].drawText(amount, item.labelX - x2, item.labelY - x1, new Color2(item.priceStyle.color),
				item.priceStyle.size, columnCount, resourceSet);

		icons[index].commit();
	}

	@Override
	public void updateItem(int index) {
		if (backgrounds[index] == null || index < 0 || index > itemCount) {
			return;
		}

		if (labels[index] != null) {
			labels[index].release();
		}

		if (buttons[index] != null) {
			buttons[index].release();
		}

		MallProduct item = config.products[index];

		int buttonX = item.buttonLayout.x + item.posX;
		int buttonY = item.buttonLayout.y + item.posY;

		// When this ends up true and selectedState is not 2, a pressable button is built below;
		// otherwise only a static label is shown. For type 2 it is true when soldFlag is set, when
		// no pending count is stored, or when more are owned than pending; for other types it is
		// true when none are owned.
		boolean disabled = item.soldFlag && item.type == 2;

		if (!disabled) {
			int itemCount = GameState.gameProject.getItemCount("" + item.productId);

			if (item.type == 2) {
				int pendingCount;
				if (GameState.gameProject.variables != null && GameState.gameProject.variables.length() > 0) {
					pendingCount = GameState.gameProject.variables.optInt("" + item.productId, 0);
				} else {
					pendingCount = 0;
				}

				disabled = pendingCount == 0 || itemCount > pendingCount;
			} else {
				disabled = itemCount <= 0;
			}
		}

		if (item.selectedState == 2) {
			if (item.selectedImage != null && !item.selectedImage.isEmpty()) {
				labels[index] = new Sprite(ImageUtils.loadBitmap("Graphics/UI/" + item.selectedImage.path));
			} else {
				labels[index] = new Sprite(BitmapUtils.createEmpty(1, 1));
			}

			labels[index].offsetX = buttonX;
			labels[index].offsetY = buttonY;
			labels[index].setLayer(6004);

		} else if (!disabled) {
			if (item.availableImage != null && !item.availableImage.isEmpty()) {
				labels[index] = new Sprite(ImageUtils.loadBitmap("Graphics/UI/" + item.availableImage.path));
			} else {
				labels[index] = new Sprite(BitmapUtils.createEmpty(1, 1));
			}

			labels[index].offsetX = buttonX;
			labels[index].offsetY = buttonY;
			labels[index].setLayer(6004);

		} else {
			buttons[index] = new SpriteFrame(
					ImageUtils
							.loadBitmap("Graphics/Button/" + items[item.buttonLayout.index].normalImage.path),
					ImageUtils.loadBitmap(
							"Graphics/Button/" + items[item.buttonLayout.index].pressedImage.path),
					"", null, true, false, columnCount, resourceSet);

			buttons[index].setX(buttonX);
			buttons[index].setY(buttonY);
			buttons[index].setLayer(6004);
		}
	}

	@Override
	public void buildLayout() {
		Paint p = new Paint();
		p.setTextSize(config.flowerStyle.size);
		int h = (int) p.getFontSpacing();

		int h2 = preview == null ? 0 : preview.getHeight();
		String text = GameState.gameProject.flowerCount + " 朵";
		// Width runs from overlayX to labelEndX plus the width of the count text. Height is the
		// larger of the text spacing and the preview height, and both are centred vertically in
		// it.
		int width = (int) p.measureText(text) + config.labelEndX - config.overlayX;
		int height = h > h2 ? h : h2;

		overlay = new Sprite(BitmapUtils.createEmpty(width, height));
		overlay.offsetX = config.overlayX;
		overlay.offsetY = config.overlayY;
		overlay.setLayer(6008);
		overlay.drawText("剩余鲜花:", 0, (height - h) / 2, new Color2(config.flowerStyle.color), config.flowerStyle.size,
				columnCount, resourceSet);
		if (preview != null) {
			overlay.drawBitmap(preview, config.previewX - config.overlayX, (height - h2) / 2);
		}
		overlay.drawText(text, config.labelEndX - config.overlayX, (height - h) / 2,
				new Color2(config.flowerStyle.color), config.flowerStyle.size, columnCount, resourceSet);

		overlay.commit();
	}

	@Override
	public void onPurchase() {
		if (selectedIndex < 0 || selectedIndex > itemCount) {
			return;
		}

		// Exceptions from applying the purchase are only logged. The selection is cleared
		// regardless.
		try {
			// 处理选择的商品
			applyItem(config.products[selectedIndex], quota);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		selectedIndex = -1;
	}

	/**
	 * Sets the owned count for the product. Type 2 applies the same count to its options. Type 3
	 * reads productNote as comma-separated ids and sets each matching product to 1. A null
	 * product, including an id findProduct does not resolve, is skipped.
	 */
	private void applyItem(MallProduct product, int count) {
		if (product != null) {
			GameState.gameProject.setItemCount("" + product.productId, count);

			if (product.type == 2) {
				applyItem(product.options, count);

			} else if (product.type == 3) {
				String[] parts = product.productNote.split(",");
				for (int i = 0; i < parts.length; i++) {
					applyItem(config.findProduct(parts[i]), 1);
				}
			}
		}
	}

	@Override
	public void onSuccess() {
		// Stays false until the dialog reports a selection. isAutoClose polls the dialog and
		// returns this flag.
		purchased = false;

		JSONObject config = new JSONObject();
		try {
			config.put(ConfirmDialog.KEY_CONFIRM_WIDTH, 321);
			config.put(ConfirmDialog.KEY_CONFIRM_HEIGHT, 146);
			config.put(ConfirmDialog.KEY_TITLE_HEIGHT, 50);
			config.put(ConfirmDialog.KEY_TEXT_TOP_SPACE, 38);
			config.put(ConfirmDialog.KEY_RADIUS, 8);
			config.put(ConfirmDialog.KEY_TITLE_FONT_SIZE, 24);
			config.put(ConfirmDialog.KEY_TEXT_FONT_SIZE, 20);
			config.put(ConfirmDialog.KEY_TITLE, "购买提示");
			config.put(ConfirmDialog.KEY_CONTENT, "购买成功");
			config.put(ConfirmDialog.KEY_SHOW_CLOSE, true);
			config.put(ConfirmDialog.KEY_SHOW_SHADOW, true);
		}
		catch(Exception e) {
			e.printStackTrace();
		}
		purchaseDialog = new ConfirmDialog(config);
		purchaseDialog.setListener(new ConfirmDialog.SelectListener() {

			@Override
			public void onSelect(int index) {
				purchased = true;
			}

		});
	}

	@Override
	public boolean isAutoClose() {
		if (purchaseDialog != null) {
			purchaseDialog.update();
		}
		return purchased;
	}

	@Override
	public void onDialogClosed() {
		if (purchaseDialog != null) {
			purchaseDialog.release();
			purchaseDialog = null;
		}
	}

}
