/*
 * Builds a shop screen on top of SelectScene2 from the project's mall configuration. loadResources
 * loads the banner, the default button and either an animation or a static image, allocates the
 * per-product sprite arrays and slices a digit strip; prepareButtons then builds every product
 * card through moveSelection, bindItem and updateItem. onUpdate polls the product buttons and
 * hands a hit to onItemChosen, which draws the detail overlay, the price tip and, for some
 * products, stepper buttons whose onAnimate changes quota and redraws the price and count.
 * onPurchase applies the chosen product quota times to the project counters, and onSuccess opens a
 * dialog whose choice sets the flag that isAutoClose reports. quota, selectedIndex and the preview
 * bitmap are shared across these steps.
 */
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
 * Per-product sprites sit in parallel arrays indexed by position in config.products. Layers stack
 * from 6000 (banner) through 6003–6007 (card parts), 6008 (coin overlay) and 6009 (default button)
 * up to 6010–6014 (detail overlay, count, price tip, steppers, left/right buttons).
 */
public class ItemShopPanel extends SelectScene2 {

	/**
	 * Assigned only in loadResources, and read by every other method, so loadResources has to run
	 * before any of them.
	 */
	private MallData config;
	/**
	 * Animation built by refreshItems and released by checkDefaultPressed; when it is null after
	 * refreshItems, a static focus image is shown instead.
	 */
	private AnimatedSprite oafTextBlock;
	/**
	 * Ten glyphs indexed by digit value 0–9; null when the strip is disabled or failed to load, in
	 * which case the count is drawn as text.
	 */
	private Bitmap[] digitBitmaps;
	private Sprite oafSprite;
	/**
	 * Created only together with prevButton in onItemChosen; releaseOverlay draws nothing unless
	 * both exist.
	 */
	private SpriteFrame nextButton;
	private SpriteFrame prevButton;
	/**
	 * Shows the current quota next to the stepper buttons; rebuilt on every quota change.
	 */
	private Sprite countSprite;
	/**
	 * Holds each product's name text when config.locked is set.
	 */
	private Sprite[] itemSprites;

	/**
	 * Holds each product's wrapped description when config.visible is set, despite the field name.
	 */
	private Sprite[] itemNameSprites;

	private ConfirmDialog purchaseDialog;
	/**
	 * Set to true by the dialog listener and reported by isAutoClose.
	 */
	private boolean purchased;

	public ItemShopPanel() {
	}

	/**
	 * The flag is not stored; all setup happens in loadResources.
	 */
	public ItemShopPanel(boolean fromTitle) {
	}

	@Override
	public void loadResources() {
		config = GameState.gameProject.newMall;

		int itemCount = config.products.length;

		// The field is inherited and bounds every per-product loop; the local variable only
		// shadows it here.
		this.itemCount = itemCount;

		// The footer image becomes preview, which bindItem, onItemChosen and buildLayout all draw
		// beside amounts.
		if (config.footer != null && !config.footer.isEmpty()) {
			this.preview = ImageUtils.loadBitmap("Graphics/UI/" + config.footer.path);
		}

		background = new Sprite(ImageUtils.loadBitmap("Graphics/UI/" + config.banner.path));
		background.setLayer(6000);

		// With refreshable set, refreshItems tries to build an animation and may itself fall back
		// to a static image from a different path.
		if (config.refreshable) {
			refreshItems();
		} else {
			focusSprite = new Sprite(ImageUtils.loadBitmap("Graphics/UI/" + config.icon.path));
			focusSprite.offsetX = config.discount;
			focusSprite.offsetY = config.minLevel;
			focusSprite.setLayer(6001);
		}

		// anchor.x indexes the inherited items button-image table, and y and z give the screen
		// position; positionA–D and item.position follow the same triple layout.
		defaultButton = new SpriteFrame(
				ImageUtils.loadBitmap("Graphics/Button/" + items[config.anchor.x].normalImage.path),
				ImageUtils.loadBitmap("Graphics/Button/" + items[config.anchor.x].pressedImage.path), "", null,
				false, true, columnCount, resourceSet);
		defaultButton.setX(config.anchor.y);
		defaultButton.setY(config.anchor.z);
		defaultButton.setLayer(6009);

		// The headline image is resized to rowCount by colCount before placement.
		if (config.headline != null && !config.headline.isEmpty()) {
			oafSprite = new Sprite(ImageUtils.resizeBitmap(
					ImageUtils.loadBitmap("Graphics/UI/" + config.headline.path), config.rowCount,
					config.colCount, false));
			oafSprite.offsetX = config.maxStock;
			oafSprite.offsetY = config.maxCarry;
			oafSprite.setLayer(6002);
		}

		// Sized by the product count and filled later by prepareButtons, so each index matches
		// config.products.
		backgrounds = new Sprite[itemCount];
		icons = new Sprite[itemCount];
		labels = new Sprite[itemCount];
		itemSprites = new Sprite[itemCount];
		itemNameSprites = new Sprite[itemCount];
		buttons = new SpriteFrame[itemCount];

		if (config.gameMap.enabled && config.gameMap.titleText != null && !config.gameMap.titleText.isEmpty()) {
			Bitmap digits = ImageUtils.loadBitmap("Graphics/UI/" + config.gameMap.titleText.path);
			if (digits != null) {
				// Split the horizontal strip into ten equally wide digit glyphs
				digitBitmaps = new Bitmap[10];
				// Integer division: a 205-pixel strip gives 20-pixel glyphs, and the last 5
				// columns are never used.
				int w = digits.getWidth() / 10;
				int h = digits.getHeight();
				for (int i = 0; i < 10; i++) {
					digitBitmaps[i] = Bitmap.createBitmap(digits, i * w, 0, w, h);
				}
				digits.recycle();
			}
		}
	}

	@Override
	public void onUpdate() {
		// If several buttons report true in one pass, each runs onItemChosen in index order, so
		// the last one stays as selectedIndex.
		if (itemCount > 0) {
			for (int i = 0; i < itemCount; i++) {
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

		// Glyphs that are already recycled are skipped, and the array is dropped so releaseOverlay
		// falls back to text.
		if (digitBitmaps != null) {
			for (int i = 0; i < digitBitmaps.length; i++) {
				if (digitBitmaps[i] != null && !digitBitmaps[i].isRecycled()) {
					digitBitmaps[i].recycle();
					digitBitmaps[i] = null;
				}
			}
			digitBitmaps = null;
		}

		// Releases the animation built by refreshItems.
		checkDefaultPressed();
	}

	@Override
	public void onItemChosen() {
		if (selectedIndex < 0 || selectedIndex >= config.products.length) {
			return;
		}
		setNavigating();

		// The starting quota comes from the config and is raised to at least 1, so a configured 0
		// becomes 1.
		quota = config.gameMap.timeLimit;
		if (quota < 1) {
			quota = 1;
		}

		MallProduct item = config.products[selectedIndex];

		// Left and right buttons take their images and positions from positionA and positionB.
		leftButton = new SpriteFrame(
				ImageUtils.loadBitmap(
						"Graphics/Button/" + items[config.gameMap.positionA.x].normalImage.path),
				ImageUtils.loadBitmap(
						"Graphics/Button/" + items[config.gameMap.positionA.x].pressedImage.path),
				"", null, false, true, columnCount, resourceSet);
		leftButton.setX(config.gameMap.positionA.y);
		leftButton.setY(config.gameMap.positionA.z);
		leftButton.setLayer(6014);

		rightButton = new SpriteFrame(
				ImageUtils.loadBitmap(
						"Graphics/Button/" + items[config.gameMap.positionB.x].normalImage.path),
				ImageUtils.loadBitmap(
						"Graphics/Button/" + items[config.gameMap.positionB.x].pressedImage.path),
				"", null, false, true, columnCount, resourceSet);
		rightButton.setX(config.gameMap.positionB.y);
		rightButton.setY(config.gameMap.positionB.z);
		rightButton.setLayer(6014);

		// hint is the full detail overlay: either the configured image or a blank screen-sized
		// canvas that the later steps draw onto.
		if (config.gameMap.nameText != null && !config.gameMap.nameText.isEmpty()) {
			hint = new Sprite(ImageUtils.loadBitmap("Graphics/UI/" + config.gameMap.nameText.path));
		} else {
			hint = new Sprite(BitmapUtils.createEmpty(Game.screenWidth, Game.screenHeight));
		}
		hint.setLayer(6010);

		if (config.gameMap.descText != null && !config.gameMap.descText.isEmpty()) {
			Bitmap bm = ImageUtils.resizeBitmap(
					ImageUtils.loadBitmap("Graphics/UI/" + config.gameMap.descText.path),
					config.gameMap.width, config.gameMap.height, false);
			hint.drawBitmap(bm, config.gameMap.startX, config.gameMap.startY);
			bm.recycle();
		}

		// The product's label image is added only when flagC is set.
		if (config.gameMap.flagC && item.labelRef != null && !item.labelRef.isEmpty()) {
			Bitmap bm = ImageUtils.resizeBitmap(
					ImageUtils.loadBitmap("Graphics/UI/" + item.labelRef.path),
					config.gameMap.endX, config.gameMap.endY, false);
			hint.drawBitmap(bm, config.gameMap.layerCount, config.gameMap.tileCount);
			bm.recycle();
		}

		if (config.gameMap.flagD) {
			hint.drawText(item.productName, config.gameMap.eventCount, config.gameMap.spawnCount,
					new Color2(item.tagInfo.tagValue), item.tagInfo.kind, columnCount, resourceSet);
		}

		// Description lines are wrapped to layout.right and stacked by font spacing; with a
		// spacing of 26, the third line lands at descY + 52.
		if (config.gameMap.flagE) {
			int descX = config.gameMap.layout.left;
			int descY = config.gameMap.layout.top;

			Paint p = new Paint();
			p.setTextSize(item.nameTag.kind);
			int h = (int) p.getFontSpacing();

			List<String> lines = wrapText(item.description, item.nameTag.kind,
					config.gameMap.layout.right);

			for (int i = 0; i < lines.size(); i++) {
				hint.drawText(lines.get(i), descX, descY + h * i, new Color2(item.nameTag.tagValue),
						item.nameTag.kind, columnCount, resourceSet);
			}
		}

		if (preview != null && !preview.isRecycled()) {
			hint.drawBitmap(preview, config.gameMap.pageCount, config.gameMap.bgmId);
		}

		// Only the fixed label is drawn here; the amount lives in the separate tip sprite, so
		// refreshScene can redraw it when quota changes without rebuilding hint.
		hint.drawText("总价:", config.gameMap.soundId, config.gameMap.flagId,
				new Color2(item.subTag.tagValue), item.subTag.kind, columnCount, resourceSet);

		// Commit only after all drawing on hint is done.
		hint.commit();

		refreshScene();

		// A stepper image index must be a valid entry in items, and index 0 counts as absent.
		boolean hasNextButton = config.gameMap.positionC.x > 0
				&& config.gameMap.positionC.x < items.length;
		boolean hasPrevButton = config.gameMap.positionD.x > 0
				&& config.gameMap.positionD.x < items.length;
		// The checks are chained, so hasPrevImage is true only when both indexes are valid and
		// both normal images exist.
		boolean hasNextImage = hasNextButton && hasPrevButton
				&& GameState.resourceLoader
						.hasEntry("Graphics/Button/" + items[config.gameMap.positionC.x].normalImage.path);
		boolean hasPrevImage = hasNextImage
				&& GameState.resourceLoader
						.hasEntry("Graphics/Button/" + items[config.gameMap.positionD.x].normalImage.path);

		// Steppers exist only for kind-2 products with soldFlag under flagF; releaseOverlay then
		// draws the count, which it would skip if the buttons were missing.
		if (config.gameMap.flagF && item.kind == 2 && item.soldFlag && hasNextImage && hasPrevImage) {
			nextButton = new SpriteFrame(
					ImageUtils.loadBitmap(
							"Graphics/Button/" + items[config.gameMap.positionC.x].normalImage.path),
					ImageUtils.loadBitmap(
							"Graphics/Button/" + items[config.gameMap.positionC.x].pressedImage.path),
					"", null, false, true, columnCount, resourceSet);
			nextButton.setX(config.gameMap.positionC.y);
			nextButton.setY(config.gameMap.positionC.z);
			nextButton.setLayer(6013);

			prevButton = new SpriteFrame(
					ImageUtils.loadBitmap(
							"Graphics/Button/" + items[config.gameMap.positionD.x].normalImage.path),
					ImageUtils.loadBitmap(
							"Graphics/Button/" + items[config.gameMap.positionD.x].pressedImage.path),
					"", null, false, true, columnCount, resourceSet);
			prevButton.setX(config.gameMap.positionD.y);
			prevButton.setY(config.gameMap.positionD.z);
			prevButton.setLayer(6013);

			releaseOverlay();
		}
	}

	/**
	 * Rebuilds the price tip sized to its text, using getCost, which prices the current quota of
	 * the selected product.
	 */
	private void refreshScene() {
		if (selectedIndex < 0 || selectedIndex > itemCount) {
			return;
		}

		if (tip != null) {
			tip.release();
		}

		MallProduct item = config.products[selectedIndex];

		Paint p = new Paint();
		p.setTextSize(item.subTag.kind);
		int h = (int) p.getFontSpacing();

		String amount = " " + getCost(selectedIndex) + " 朵";

		tip = new Sprite(BitmapUtils.createEmpty((int) p.measureText(amount), h));
		tip.offsetX = config.gameMap.startWeatherId;
		tip.offsetY = config.gameMap.colorId;
		tip.setLayer(6012);
		// The vertical offset is (font size − spacing) / 2; a size of 24 with a spacing of 28
		// gives −2, lifting the text slightly.
		tip.drawText(amount, 0, (item.subTag.kind - h) / 2, new Color2(item.subTag.tagValue),
				item.subTag.kind, columnCount, resourceSet);
	}

	/**
	 * Draws quota into countSprite, using the digit glyphs when they are available and plain text
	 * otherwise.
	 */
	private void releaseOverlay() {
		if (nextButton == null || prevButton == null) {
			return;
		}

		if (countSprite != null) {
			countSprite.release();
		}

		// quota is kept at 1 or more by onItemChosen and onAnimate, so no minus sign reaches
		// parseInt below.
		String count = "" + quota;

		if (config.gameMap.enabled && digitBitmaps != null) {
			countSprite = new Sprite(
					BitmapUtils.createEmpty(count.length() * digitBitmaps[0].getWidth(), digitBitmaps[0].getHeight()));

			for (int i = 0; i < count.length(); i++) {
				// Glyphs are placed side by side: for quota 12, glyph 1 goes at x = 0 and glyph 2
				// at one glyph width.
				int digit = Integer.parseInt("" + count.charAt(i));
				countSprite.drawBitmap(digitBitmaps[digit], digitBitmaps[0].getWidth() * i, 0);
			}

		} else {
			Paint p = new Paint();
			MallProduct item = config.products[selectedIndex];
			p.setTextSize(item.subTag.kind);
			countSprite = new Sprite(
					BitmapUtils.createEmpty((int) p.measureText(count), (int) p.getFontSpacing()));
			countSprite.drawText(count, 0, 0, new Color2(item.subTag.tagValue), item.subTag.kind,
					columnCount, resourceSet);
		}

		// Commit before the sprite is positioned and layered.
		countSprite.commit();

		countSprite.offsetX = config.gameMap.extraA;
		countSprite.offsetY = config.gameMap.extraB;
		countSprite.setLayer(6011);
	}

	@Override
	public void onAnimate() {
		// The steppers wrap quota inside 1–99: prev at 1 goes to 99, and next at 99 goes to 1. If
		// both fire in one frame, the value nets out but the price and count are still rebuilt.
		boolean refresh = false;

		if (prevButton != null) {
			prevButton.updateFrame();
			if (prevButton.checkVisible()) {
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

		if (refresh) {
			refreshScene();
			releaseOverlay();
		}
	}

	@Override
	public void onCleanup() {
		// Frees only the stepper buttons and the count sprite made during item selection.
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

	/**
	 * Reads a binary descriptor from Graphics/Oafs/ named by config.icon, parses it as a
	 * ChapterFile and builds the animated sprite from it. When the descriptor cannot be read,
	 * neither the animation nor the fallback image is created.
	 */
	private void refreshItems() {
		DataReader reader = new DataReader(GameState.resourceLoader.readEntry("Graphics/Oafs/" + config.icon.path));

		if (reader.data != null) {
			ChapterFile chapter = new ChapterFile(reader);
			// The reader is released right after parsing; only the ChapterFile is used from here
			// on.
			reader.release();

			try {
				Bitmap sprite = null;

				if (chapter.name != null && chapter.name.length() > 0) {
					// The scale factors are divided by 100, so a columns value of 150 becomes
					// 1.5f; the result is then rotated by tileWidth.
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

				// Each category tag gives a layer id (tagId) and a frame id (tagValue). The
				// textures for that layer's frames are loaded once each, then the frame is queued.
				int count = config.category.tags == null ? 0 : config.category.tags.size();

				for (int i = 0; i < count; i++) {
					int layerId = config.category.tags.get(i).tagId;
					int frameId = config.category.tags.get(i).tagValue;

					List<String> textureList = oafTextBlock.getFrameNames(layerId);

					if (textureList != null) {
						for (int j = 0; j < textureList.size(); j++) {
							String textureName = textureList.get(j);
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
				// Releasing nulls oafTextBlock, so the static image below is used instead.
				checkDefaultPressed();
			}

			if (oafTextBlock == null) {
				// The fallback image path uses Graphics/ plus category.icon, not the UI folder.
				focusSprite = new Sprite(ImageUtils.loadBitmap("Graphics/" + config.category.icon.path));
				focusSprite.offsetX = config.discount;
				focusSprite.offsetY = config.minLevel;
				focusSprite.setLayer(6001);

			} else {
				oafTextBlock.offsetX = config.discount;
				oafTextBlock.offsetY = config.minLevel;
			}
		}
	}

	/**
	 * Releases the animation and nulls the field, so calling it again does nothing.
	 */
	private void checkDefaultPressed() {
		if (oafTextBlock != null) {
			oafTextBlock.release();
			oafTextBlock = null;
		}
	}

	/**
	 * Builds every product card in order; the arrays allocated in loadResources must exist first.
	 */
	@Override
	public void prepareButtons() {
		for (int i = 0; i < itemCount; i++) {
			moveSelection(i);
		}
	}

	@Override
	public void releaseItemResources() {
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

	/**
	 * Builds one product card. The background is resized to cooldown by duration, or is a blank
	 * canvas of that size, and its price and stock fields act as the card origin for every other
	 * sprite of the product.
	 */
	private void moveSelection(int index) {
		MallProduct item = config.products[index];

		if (item.imageRef.path != null && !item.imageRef.isEmpty()) {
			Bitmap sprite = ImageUtils.loadBitmap("Graphics/UI/" + item.imageRef.path);
			backgrounds[index] = new Sprite(
					ImageUtils.resizeBitmap(sprite, item.cooldown, item.duration, false));
		} else {
			backgrounds[index] = new Sprite(
					BitmapUtils.createEmpty(item.cooldown, item.duration));
		}

		backgrounds[index].offsetX = item.price;
		backgrounds[index].offsetY = item.stock;
		backgrounds[index].setLayer(6003);

		// Optional overlay images are scaled and drawn into the background, then recycled, since
		// only the drawn pixels are kept.
		if (item.priceRef != null && !item.priceRef.isEmpty()) {
			Bitmap sprite = ImageUtils.resizeBitmap(
					ImageUtils.loadBitmap("Graphics/UI/" + item.priceRef.path), item.radius,
					item.range, false);
			backgrounds[index].drawBitmap(sprite, item.value, item.power);
			sprite.recycle();
		}

		if (config.enabled && item.labelRef != null && !item.labelRef.isEmpty()) {
			Bitmap sprite = ImageUtils.resizeBitmap(
					ImageUtils.loadBitmap("Graphics/UI/" + item.labelRef.path), item.weight,
					item.durability, false);
			backgrounds[index].drawBitmap(sprite, item.rarity, item.slot);
			sprite.recycle();
		}

		// The background must be committed after its overlays are drawn.
		backgrounds[index].commit();

		Paint p = new Paint();

		if (config.locked) {
			p.setTextSize(item.tagInfo.kind);
			int h = (int) p.getFontSpacing();

			itemSprites[index] = new Sprite(
					BitmapUtils.createEmpty((int) p.measureText(item.productName), h));
			// The position is relative to the card origin: a card at (100, 40) with level 10 and
			// minRank 5 puts the name at (110, 45).
			itemSprites[index].offsetX = item.level + item.price;
			itemSprites[index].offsetY = item.minRank + item.stock;
			itemSprites[index].setLayer(6007);
			itemSprites[index].drawText(item.productName, 0, 0, new Color2(item.tagInfo.tagValue),
					item.tagInfo.kind, columnCount, resourceSet);
		}

		if (config.visible) {
			p.setTextSize(item.nameTag.kind);
			int h = (int) p.getFontSpacing();

			// The description box is bounds.right wide and bounds.bottom tall, and its text is
			// wrapped to the same width.
			itemNameSprites[index] = new Sprite(
					BitmapUtils.createEmpty(item.bounds.right, item.bounds.bottom));
			itemNameSprites[index].offsetX = item.bounds.left + item.price;
			itemNameSprites[index].offsetY = item.bounds.top + item.stock;
			itemNameSprites[index].setLayer(6006);

			List<String> lines = wrapText(item.description, item.nameTag.kind, item.bounds.right);

			for (int i = 0; i < lines.size(); i++) {
				itemNameSprites[index].drawText(lines.get(i), 0, h * i, new Color2(item.nameTag.tagValue),
						item.nameTag.kind, columnCount, resourceSet);
			}
		}

		// Both calls return early when backgrounds[index] is null, so the card background has to
		// be built first.
		bindItem(index);
		updateItem(index);
	}

	@Override
	public int getCost(int index) {
		return computeAmount(index, quota);
	}

	/**
	 * Returns −1 for a negative index. A kind-2 product charges sortOrder per unit only for the
	 * units beyond limit − counter: with sortOrder 5, limit 3 and counter 1, 2 are available, so
	 * count 4 costs 10 and count 2 costs 0. Other kinds cost sortOrder whatever the count.
	 */
	private int computeAmount(int selectedIndex, int count) {
		int amount = 0;

		if (selectedIndex < 0) {
			amount = -1;
		} else {
			final int costPerUnit = config.products[selectedIndex].sortOrder;

			if (config.products[selectedIndex].kind == 2) {
				int availableCount = GameState.gameProject.getItemLimit("" + config.products[selectedIndex].productId)
						- GameState.gameProject.counters.optInt("" + config.products[selectedIndex].productId, 0);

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
		return selectedIndex < 0 ? -1 : config.products[selectedIndex].productId;
	}

	/**
	 * Wraps greedily one character at a time: each character is appended until the measured width
	 * would pass maxWidth, and then a new line starts with that character. Empty text yields one
	 * empty line. If the first character alone is too wide, an empty line comes first.
	 */
	private List<String> wrapText(String text, int fontSize, int maxWidth) {
		Paint p = new Paint();
		p.setTextSize(fontSize);

		List<String> result = new ArrayList<String>();

		String line = "";

		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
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
		p.setTextSize(item.subTag.kind);
		int h = (int) p.getFontSpacing();

		String amount = computeAmount(index, 1) + " 朵";

		int x1 = item.limit;
		int y1 = h + item.limit;
		int x2 = item.quantity;
		int y2 = item.quantity + (int) p.measureText(amount);

		if (preview != null) {
			if (item.tier < x1) {
				x1 = item.tier;
			}
			if (y1 < item.tier + preview.getHeight()) {
				y1 = item.tier + preview.getHeight();
			}
			if (item.category < x2) {
				x2 = item.category;
			}
			if (y2 < item.category + preview.getWidth()) {
				y2 = item.category + preview.getWidth();
			}
		}

		icons[index] = new Sprite(BitmapUtils.createEmpty(y2 - x2, y1 - x1));
		icons[index].offsetX = item.price + x2;
		icons[index].offsetY = item.stock + x1;
		icons[index].setLayer(6005);

		if (preview != null) {
			icons[index].drawBitmap(preview, item.category - x2, item.tier - x1);
		}

		icons[index].drawText(amount, item.quantity - x2, item.limit - x1, new Color2(item.subTag.tagValue),
				item.subTag.kind, columnCount, resourceSet);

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

		int buttonX = item.position.y + item.price;
		int buttonY = item.position.z + item.stock;

		// Kind-2 products with soldFlag keep disabled true and always get a button.
		boolean disabled = item.soldFlag && item.kind == 2;

		if (!disabled) {
			int itemCount = GameState.gameProject.getItemLimit("" + item.productId);

			if (item.kind == 2) {
				int pendingCount;
				// Missing or empty counters count as 0.
				if (GameState.gameProject.counters != null && GameState.gameProject.counters.length() > 0) {
					pendingCount = GameState.gameProject.counters.optInt("" + item.productId, 0);
				} else {
					pendingCount = 0;
				}

				// A kind-2 product counts as disabled when its counter is 0 or its limit exceeds
				// the counter; other kinds do so when the limit is 0 or less. For example, a
				// kind-1 product with limit 3 gets the effectRef label.
				disabled = pendingCount == 0 || itemCount > pendingCount;
			} else {
				disabled = itemCount <= 0;
			}
		}

		if (item.selectedState == 2) {
			if (item.iconRef != null && !item.iconRef.isEmpty()) {
				labels[index] = new Sprite(ImageUtils.loadBitmap("Graphics/UI/" + item.iconRef.path));
			} else {
				labels[index] = new Sprite(BitmapUtils.createEmpty(1, 1));
			}

			labels[index].offsetX = buttonX;
			labels[index].offsetY = buttonY;
			labels[index].setLayer(6004);

		} else if (!disabled) {
			if (item.effectRef != null && !item.effectRef.isEmpty()) {
				labels[index] = new Sprite(ImageUtils.loadBitmap("Graphics/UI/" + item.effectRef.path));
			} else {
				labels[index] = new Sprite(BitmapUtils.createEmpty(1, 1));
			}

			labels[index].offsetX = buttonX;
			labels[index].offsetY = buttonY;
			labels[index].setLayer(6004);

		} else {
			buttons[index] = new SpriteFrame(
					ImageUtils
							.loadBitmap("Graphics/Button/" + items[item.position.x].normalImage.path),
					ImageUtils.loadBitmap(
							"Graphics/Button/" + items[item.position.x].pressedImage.path),
					"", null, true, false, columnCount, resourceSet);

			buttons[index].setX(buttonX);
			buttons[index].setY(buttonY);
			buttons[index].setLayer(6004);
		}
	}

	@Override
	public void buildLayout() {
		Paint p = new Paint();
		p.setTextSize(config.mainTag.kind);
		int h = (int) p.getFontSpacing();

		int h2 = preview == null ? 0 : preview.getHeight();
		String text = GameState.gameProject.availableCoins + " 朵";
		int width = (int) p.measureText(text) + config.duration - config.sortMode;
		int height = h > h2 ? h : h2;

		overlay = new Sprite(BitmapUtils.createEmpty(width, height));
		overlay.offsetX = config.sortMode;
		overlay.offsetY = config.refreshRate;
		overlay.setLayer(6008);
		overlay.drawText("剩余鲜花:", 0, (height - h) / 2, new Color2(config.mainTag.tagValue), config.mainTag.kind,
				columnCount, resourceSet);
		if (preview != null) {
			overlay.drawBitmap(preview, config.cooldown - config.sortMode, (height - h2) / 2);
		}
		overlay.drawText(text, config.duration - config.sortMode, (height - h) / 2,
				new Color2(config.mainTag.tagValue), config.mainTag.kind, columnCount, resourceSet);

		overlay.commit();
	}

	@Override
	public void onPurchase() {
		if (selectedIndex < 0 || selectedIndex > itemCount) {
			return;
		}

		try {
			// 处理选择的商品
			applyItem(config.products[selectedIndex], quota);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		selectedIndex = -1;
	}

	/**
	 * Adds count to the product's counter, then runs the options of a kind-2 product count times
	 * through applyEffects. For a kind-3 bundle, each comma-separated id in productNote is looked
	 * up and applied once, whatever the count, and a null lookup is skipped by the guard.
	 */
	private void applyItem(MallProduct product, int count) {
		if (product != null) {
			GameState.gameProject.addCounter("" + product.productId, count);

			if (product.kind == 2) {
				applyEffects(product.options, count);

			} else if (product.kind == 3) {
				String[] parts = product.productNote.split(",");
				for (int i = 0; i < parts.length; i++) {
					applyItem(config.findProduct(parts[i]), 1);
				}
			}
		}
	}

	@Override
	public void onSuccess() {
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
