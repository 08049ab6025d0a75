/*
 * Holds one scripted step; execute hands its text and argument to the Hud, showing the line (type
 * 0), queuing it (1) or showing it aligned (2), and doing nothing otherwise.
 */
package unnamed;

public final class Action
{
	public String text;
	public int actionType;
	public int argument;
	public int waitFrames;
	public int nextIndex;
	public long startTime;
	public int state; //stages: 0 = wait for start, 1 = wait until finished

	public final void execute()
	{
		switch(actionType)
		{			
			case 0:
				Hud.instance.showLine(text, argument);
				break;
			case 1:
				Hud.instance.queue(text, argument);
				break;
			case 2:
				Hud.instance.showLineAligned(text, (byte)0);
				break;
			default:
				break;
		}
	}
}
