/*
 * Holds the frames of one animation, each with its own texture and tick duration, and steps
 * through them one call of advance at a time. The value of textureId also chooses what happens
 * after the last frame. setLoop and setStopAtEnd always keep the two end flags opposite. release
 * deletes every frame texture and leaves the object empty, so later calls return null or do
 * nothing.
 */
package app.animation;

import android.opengl.GLES20;

import java.util.ArrayList;
import java.util.List;

public class AnimatedTexture
{
	public int textureId;
	/** The pack entry whose parts are the frames; a save stores it to load the same frames. */
	public int entryIndex;
	public List<AnimationFrame> frames;
	
	private boolean loop;
	private boolean stopAtEnd;
	
	private int frameIndex;
	private int frameTicks;
	
	public AnimatedTexture(int textureId)
	{
		super();
		
		this.textureId = textureId;
		this.frameIndex = 0;
		this.frameTicks = 0;
		frames = new ArrayList<>();
		loop = false; 
		stopAtEnd = false;
	}
	
	public void release()
	{
		if(frames == null)
			return;
		
		int[] textures = new int[frames.size()];
		for(int i = 0; i < textures.length; i++)
			textures[i] = frames.get(i).texture.id;
		
		// Needs a GL context current on the calling thread; afterwards frames is null, which
		// getCurrentFrame and advance both check for.
		GLES20.glDeleteTextures(textures.length, textures, 0);
		frames.clear();
		frames = null;
	}
	
	public AnimationFrame getCurrentFrame()
	{
		return frames == null || frames.size() <= frameIndex ? null : frames.get(frameIndex);
	}

	public void advance()
	{
		if(frames == null || frames.size() <= frameIndex)
			return;
		
		AnimationFrame frameData = frames.get(frameIndex);

		// For mode 2 the tick count only runs while looping; with a duration of 3, ticks go 1, 2,
		// 3 and the third call moves to the next frame.
		if(textureId != 2 || loop)
		{
			frameTicks++;
			if(frameTicks >= frameData.duration)
			{
				frameTicks = 0;
				frameIndex++;
			}
		}

		// mode 1 always wraps; mode 2 wraps unless stopped at end; other modes hold the last frame
		if(frameIndex >= frames.size())
			if(textureId == 1 || (textureId == 2 && !stopAtEnd))
				frameIndex = 0;
			else
				frameIndex = frames.size() - 1;
	}
	
	public void setStopAtEnd(boolean stopAtEnd)
	{
		this.stopAtEnd = stopAtEnd;
		this.loop = !stopAtEnd;
	}
	
	public void setLoop(boolean loop)
	{
		this.loop = loop;
		this.stopAtEnd = !loop;
	}


}
