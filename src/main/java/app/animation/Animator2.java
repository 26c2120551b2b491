/*
 * Steps an index through an ordered list of frame sequences, usually one per call of advance, and
 * gathers the texture names of all sequences without repeats. mode decides whether the index wraps
 * or stops on the last sequence, and the two ping-pong flags gate and extend that behaviour in
 * mode 2. rewind restarts a run that has stopped.
 */
package app.animation;

import java.util.ArrayList;
import java.util.List;

public class Animator2
{
	private List<FrameSequence> sequences;
	private int index;
	private int mode;
	private boolean stopAtEnd;

	private boolean finished;
	
	
	private boolean pingPongEnd;
	private boolean pingPongStart;
	
	public Animator2()
	{
		this.sequences = new ArrayList<FrameSequence>();
		this.index = 0;
		this.mode = 1;	
		this.stopAtEnd = true;
		this.finished = false;
	}
	
	public void addSequence(FrameSequence sequence)
	{
		this.sequences.add(sequence);
	}
	
	public FrameSequence getCurrent()
	{
		return this.sequences == null || this.sequences.size() <= index ? null : this.sequences.get(index);	
	}
	
	public void advance()
	{
		// In mode 2 the index stays put until pingPongStart is set.
		if(mode != 2 || pingPongStart)
			index++;
		
		// mode 1 always wraps; mode 2 wraps unless pingPongEnd is set; other modes hold the last sequence
		if(index >= sequences.size())
			if(mode == 1 || (mode == 2 && !pingPongEnd))
				index = 0;
			else
			{
				// This is the only place finished is set, and rewind clears it along with the
				// index.
				index = sequences.size() - 1;
				finished = true;
			}
		
	}
	
	/**
	 * Keeps first-seen order and skips repeats, so a sequence added ten times, or a name shared by
	 * two sequences, appears once.
	 */
	public List<String> getTextureNames()
	{
		List<String> names = new ArrayList<String>();
		
		if(sequences != null)
			for(int i = 0; i < sequences.size(); i++)
			{
				List<String> seqNames = sequences.get(i).getTextureNames();
				for(int j = 0; j < seqNames.size(); j++)
				{
					String name = seqNames.get(j);
					if(!names.contains(name))
						names.add(name);
				}	
			}
		
		return names;
	}
	
	public void setMode(int mode)
	{
		this.mode = mode;
	}
	
	public void setLoop(boolean loop)
	{
		this.stopAtEnd = !loop;
	}

	public boolean isStopAtEnd() {
		return stopAtEnd;
	}
	
	public void setPingPongEnd(boolean pingPongEnd)
	{
		this.pingPongEnd = pingPongEnd;
	}
	
	public void setPingPongStart(boolean pingPongStart)
	{
		this.pingPongStart = pingPongStart;
	}
	
	public void rewind()
	{
		this.index = 0;
		this.finished = false;
	}
	
	/**
	 * The copy shares the same sequence list, so adding to one adds to both; mode, the ping-pong
	 * flags and the position start from the constructor defaults.
	 */
	public Animator2 copy()
	{
		Animator2 copy = new Animator2();
		copy.sequences = this.sequences;
		copy.stopAtEnd = this.stopAtEnd;
		return copy;
	}
	
	public boolean isFinished()
	{
		return finished;
	}
}
