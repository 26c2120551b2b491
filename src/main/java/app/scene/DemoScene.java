/*
 * Builds a test scene: one animated sprite driven by a single Animator2 with sixty sequences, a
 * background, a card in a scroll area, moving, scaling and fading sprites, a menu button, a number
 * drawn from a digit strip, and a transition. update polls the menu, and on each click takes a
 * FrameCapture image, flips it upside down and adds it as a new sprite one depth above the last.
 * unload disposes the sprites collected in the list. load must run first, since it creates that
 * list and the menu.
 */
package app.scene;

import app.animation.Animator2;
import app.animation.DigitGlyph;
import app.animation.FrameSequence;
import app.animation.ItemRecord;
import app.animation.TextLabel;
import es7xa.graphics.texture.FontTexture;
import es7xa.graphics.texture.FrameCapture;
import app.engine.core.AnimatedSprite;
import app.engine.core.BitmapUtils;
import app.engine.core.Game;
import app.engine.core.ScrollArea;
import app.engine.core.Sprite;
import app.engine.core.SpriteFrame;
import app.engine.core.TextSprite;
import es7xa.core.Transition;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;

import android.support.v7.appcompat.R;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class DemoScene extends Scene {

	/**
	 * Depth of the next reflection sprite; starts at 20 in load and grows by one per click.
	 */
	private int mirrorCount;
	
	AnimatedSprite animated;
	SpriteFrame menu;
	
	/**
	 * Sprites that unload disposes; reflections from spawnMirror are added here too.
	 */
	List<Sprite> sprites;

	@Override
	public void load() {

		Game.sceneReady = true;

		sprites = new ArrayList<Sprite>();
		
		Bitmap bitmap = null;

		// animation test

		List<Animator2> animators = new ArrayList<Animator2>();
		
		// These three items share one image and differ only in the sixth value (0, 45, 315); each
		// is paired below with one of the second image's items.
		ItemRecord item1 = new ItemRecord("tiantiansifangmao-10.png",
				new int[] { 1, 100, 20, 100, 100, 0, 255, 0 });
		ItemRecord item2 = new ItemRecord("tiantiansifangmao-10.png",
				new int[] { 1, 100, 20, 100, 100, 45, 255, 0 });
		ItemRecord item3 = new ItemRecord("tiantiansifangmao-10.png",
				new int[] { 1, 100, 20, 100, 100, 315, 255, 0 });

		new ItemRecord("tiantiansifangmao-10.png",
				new int[] { 1, 100, 20, 100, 100, 0, 255, 1 });
		new ItemRecord("tiantiansifangmao-10.png",
				new int[] { 1, 100, 20, 100, 100, 0, 255, 2 });
		new ItemRecord("tiantiansifangmao-10.png",
				new int[] { 1, 100, 20, 100, 100, 0, 255, 3 });

		
		// item7 to item9 differ only in their second value (200, 100, 0), and item10 to item12
		// repeat those three second values with the last value set to 2.
		ItemRecord item7 = new ItemRecord("tiantiansifangmao-13.png",
				new int[] { 1, 200, 120, 100, 100, 0, 255, 0 });
		ItemRecord item8 = new ItemRecord("tiantiansifangmao-13.png",
				new int[] { 1, 100, 120, 100, 100, 0, 255, 0 });
		ItemRecord item9 = new ItemRecord("tiantiansifangmao-13.png",
				new int[] { 1, 0, 120, 100, 100, 0, 255, 0 });

		ItemRecord item10 = new ItemRecord("tiantiansifangmao-13.png",
				new int[] { 1, 0, 120, 100, 100, 0, 255, 2 });
		ItemRecord item11 = new ItemRecord("tiantiansifangmao-13.png",
				new int[] { 1, 100, 120, 100, 100, 0, 255, 2 });
		ItemRecord item12 = new ItemRecord("tiantiansifangmao-13.png",
				new int[] { 1, 200, 120, 100, 100, 0, 255, 2 });
		
		Animator2 animator = new Animator2();
		
		FrameSequence sequence1 = new FrameSequence();
		sequence1.addItem(item1);
		sequence1.addItem(item7);
		
		FrameSequence sequence2 = new FrameSequence();
		sequence2.addItem(item2);
		sequence2.addItem(item8);
		
		FrameSequence sequence3 = new FrameSequence();
		sequence3.addItem(item3);
		sequence3.addItem(item9);
		
		FrameSequence sequence4 = new FrameSequence();
		sequence4.addItem(item1);
		sequence4.addItem(item10);
		
		FrameSequence sequence5 = new FrameSequence();
		sequence5.addItem(item2);
		sequence5.addItem(item11);
		
		FrameSequence sequence6 = new FrameSequence();
		sequence6.addItem(item3);
		sequence6.addItem(item12);
		
		// Sixty entries in all, ten copies of each sequence in a row; with the default mode 1,
		// advance wraps from index 59 back to 0, so each of the six pairs holds for ten steps.
		for(int i = 0; i < 10; i++)
			animator.addSequence(sequence1);
		
		for(int i = 0; i < 10; i++)
			animator.addSequence(sequence2);
		
		for(int i = 0; i < 10; i++)
			animator.addSequence(sequence3);
		
		for(int i = 0; i < 10; i++)
			animator.addSequence(sequence4);
		
		for(int i = 0; i < 10; i++)
			animator.addSequence(sequence5);
		
		for(int i = 0; i < 10; i++)
			animator.addSequence(sequence6);

		
		animators.add(animator);

		// A 300 by 300 background filled once, matching the size given to AnimatedSprite.
		bitmap = BitmapUtils.createEmpty(300, 300);
		Canvas canvas = new Canvas(bitmap);
		Paint paint = new Paint();
		paint.setColor(-R.attr.actionBarDivider);
		canvas.drawRect(new Rect(0, 0, 300, 300), paint);

		Bitmap bitmap2 = BitmapUtils.loadAsset("tiantiansifangmao-10.png");
		Bitmap bitmap3 = BitmapUtils.loadAsset("tiantiansifangmao-13.png");
		
		animated = new AnimatedSprite(300, 300, null, false);
		animated.setDepth(10);
		animated.setBackground(bitmap, 0, 0, 255.0f);
		animated.addFrames(animators);
		animated.addTexture("tiantiansifangmao-10.png", bitmap2);
		animated.addTexture("tiantiansifangmao-13.png", bitmap3);
		animated.queueFrame(0, 1);

		Bitmap bitmapLobby = BitmapUtils.loadAsset("lobby.jpg");
		
		Sprite spcBackground = new Sprite(bitmapLobby);
		spcBackground.setZ(1);
		
		ScrollArea area = new ScrollArea(100, 100, 100, 100);
		area.setZ(2);
		
		// The red card is 540 by 960, larger than the 100 by 100 area, and is shifted by -100 on
		// both axes within it.
		bitmap = BitmapUtils.createEmpty(540, 960);
		canvas = new Canvas(bitmap);
		paint.setColor(Color.RED);
		canvas.drawRect(new Rect(0, 0, 540, 960), paint);

		Sprite spcCard = new Sprite(bitmap, area);
		spcCard.x = -100;
		spcCard.y = -100;
		

	
		Bitmap bitmapGirl = BitmapUtils.loadAsset("girl.png");
		
		Sprite spcGirl = new Sprite(bitmapGirl);
		spcGirl.x = 200;
		spcGirl.y = 100;
		spcGirl.opacity = 0.5f;
		spcGirl.setZ(3);
		spcGirl.moveTo(400, 0, 720);
		spcGirl.scaleTo(0, 2.0f, 720, 0, 0.0f, 0.0f, false);

		Bitmap bitmapBtn1 = BitmapUtils.loadAsset("menu_normal.png");
		Bitmap bitmapBtn2 = BitmapUtils.loadAsset("menu_select.png");
		menu = new SpriteFrame(bitmapBtn1, bitmapBtn2, "", null, false, false, 0, null);
		menu.setZ(4);
		
		Bitmap bitmapNumbers = BitmapUtils.loadAsset("number.png");
		
		Hashtable<String, DigitGlyph> glyphs = new Hashtable<String, DigitGlyph>();
		
		short i;

		// The strip holds ten equal cells side by side, so a 300 pixel wide image gives cells 30
		// wide; a size above 127 wraps in the byte cast, for example 1500 / 10 = 150 becomes -106.
		byte w = (byte)(bitmapNumbers.getWidth() / 10);
		byte h = (byte)bitmapNumbers.getHeight();

		// Keys are the strings "0" to "9"; each glyph gets its digit and the shared cell width and
		// height.
		for(i = 0; i < 10; i++)
			glyphs.put("" + i, new DigitGlyph(i, (byte)0, w, h));
		
		FontTexture glyphSet = new FontTexture(glyphs);
		glyphSet.setPages(new Bitmap[] { bitmapNumbers }, w, h);
		
		TextSprite number = new TextSprite();		
		number.setFont(glyphSet);
		number.x = 200;
		number.y = 400;
		number.setZ(7);
		number.drawText(new TextLabel("500", 0, 0, null));

		
		Bitmap bitmapPerson = BitmapUtils.loadAsset("person.png");
		
		Sprite spcPerson = new Sprite(bitmapPerson);
		spcPerson.opacity = 0.0f;
		spcPerson.setZ(8);
		
		Bitmap bitmapPersonSmile = BitmapUtils.loadAsset("person_smile.png");
		
		Sprite spcPersonSmile = new Sprite(bitmapPersonSmile);
		spcPersonSmile.opacity = 0.0f;
		spcPersonSmile.setZ(9);
		
		// Both portraits start fully transparent and get the same target and duration, so they
		// fade in together.
		spcPerson.fadeTo(1.0f, 240);
		spcPersonSmile.fadeTo(1.0f, 240);
		
		sprites.add(spcBackground);
		sprites.add(spcCard);
		sprites.add(spcGirl);
		sprites.add(spcPerson);
		sprites.add(spcPersonSmile);
		
		Transition stageTrans = new Transition(); 
		stageTrans.setType(1);
		stageTrans.start(15);
		
		// The capture layer is set one below the first reflection depth of 20.
		mirrorCount = 20;
		
		FrameCapture.getInstance().setCaptureLayer(mirrorCount - 1);
	}

	@Override
	public void update()
	{
		// menu is only set in load, so this guards update calls made before it.
		if(menu != null)
		{
			menu.update();
			
			if(menu.isClicked())
				spawnMirror();
		}
	}
	
	@Override
	public void unload()
	{
		// Disposes only what was added to sprites; the list is then dropped, so a second unload
		// does nothing.
		if(sprites != null)
		{
			for(int i = 0; i < sprites.size(); i++)
				sprites.get(i).dispose();
			
			sprites.clear();
			sprites = null;
		}
	}
	
	private void spawnMirror()
	{
		Bitmap refrlection = FrameCapture.getInstance().capture(0.5f);
		Matrix mat = new Matrix();
		// A y scale of -1 flips the capture upside down.
		mat.postScale(1, -1);
		
		Bitmap flipped = Bitmap.createBitmap(refrlection, 0, 0, refrlection.getWidth(), refrlection.getHeight(), mat, true);
		
		// The non-identity matrix makes createBitmap return a new bitmap, so recycling the capture
		// leaves flipped intact.
		refrlection.recycle();
		
		
		Sprite spcReflection = new Sprite(flipped);
		spcReflection.x = 200;
		spcReflection.y = 100;
		spcReflection.setZ(mirrorCount);
		sprites.add(spcReflection);
		
		// The first click draws at depth 20, the next at 21, and so on.
		mirrorCount++;
		
		
	}
}
