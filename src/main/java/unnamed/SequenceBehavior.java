/*
 * Runs a scripted chain of Actions when the player enters a box. Phase 0 waits for the player's x
 * and z to fall inside the box, then optionally pauses input and executes the first action. Phase
 * 1 waits for each action to finish and follows its nextIndex, and phase 2, reached when the chain
 * ends, clears a flag bit on every tick.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

public final class SequenceBehavior extends CutsceneArea
{
	private Action currentAction;

	public SequenceBehavior()
	{
		boxMin = new float[3];
		boxMax = new float[3];
		actions = new Vector();
		phase = 0;
	}
	/**
	 * Record layout: an unused byte and boolean, six floats for the box minimum and maximum, an
	 * input-lock byte, an action count, then per action a string and five ints, the third of which
	 * is discarded.
	 */
	public final void readExtra(final DataInputStream input) throws IOException
	{
		input.readByte();
		input.readBoolean();
		boxMin[0] = input.readFloat();
		boxMin[1] = input.readFloat();
		boxMin[2] = input.readFloat();
		boxMax[0] = input.readFloat();
		boxMax[1] = input.readFloat();
		boxMax[2] = input.readFloat();
		
		locksInput = input.readByte() == 1;
		int count = input.readInt();
		
		actions.setSize(count);
		for(int i = 0; i < count; ++i)
		{
			final Action action = new Action();
			action.text = input.readUTF();
			action.actionType = input.readInt();
			action.argument = input.readInt();
			input.readInt();//dummy
			action.waitFrames = input.readInt();
			action.nextIndex = input.readInt();
			action.state = 0;
			
			actions.setElementAt(action, i);
		}
	}

	public final void onCreate()
	{
		flags &= ~1L;
	}
	
	public final void tick(final GameCore entity, final int time)
	{
		switch(phase)
		{
			case 0:
			{
				final CutsceneArea area = this;
				final TransformNode player = PlayerController.instance;
				// is the player inside the area on the x/z plane?
				boolean takeControl;
				// Bounds are inclusive and the height is ignored.
				if(player.positionVector[0] < area.boxMin[0])
					takeControl = false;
				else
					if(player.positionVector[0] > area.boxMax[0])
						takeControl = false;
					else
						if(player.positionVector[2] < area.boxMin[2])
						 	takeControl = false;
						else
							if(player.positionVector[2] > area.boxMax[2])
								takeControl = false;
							else
									takeControl = true;

				if(takeControl)
				{
					boolean found = true;
					// An empty action list keeps the area in phase 0, testing again on every tick.
					if(actions.size() <= 0)
						found = false;
					else
					{
						if(locksInput)
							PlayerController.instance.pauseInput();
						
						currentAction = (Action)actions.elementAt(0); currentAction.execute();
					}
					if(found)
					{
						phase = 1;
						break;
					}
				}
				break;
			}
			case 1:
			{
				boolean finished = false;

				final Action action = currentAction;
				switch(currentAction.state)
				{
					// An action starts its timing only once the HUD subtitle is no longer active.
					case 0:
						final ScrollingText subtitle = Hud.instance.subtitle;
						if(!subtitle.active)
						{	action.state = 1; action.startTime = GameCore.getInstance().currentTime;	}
						break;
					case 1:
						// Any waitFrames other than -1 finishes on the next tick; with -1 the
						// action waits until more than argument time units have passed since it
						// started, and with both at -1 it never finishes. Example: start 1000 and
						// argument 500 finish once currentTime reaches 1501.
						if(action.waitFrames != -1)
							finished = true;
						else
						{
							if(action.argument != -1)
							{
								if(GameCore.getInstance().currentTime - action.startTime > action.argument)
									finished = true;
							}
						}
						break;
					default: break;
				}
				
				if(finished)
				{
					boolean nextAction = true;
					// A nextIndex of -1 ends the chain and restores input; otherwise that action
					// runs at once and is then waited on.
					if(currentAction.nextIndex != -1)
					{
						currentAction = (Action)actions.elementAt(currentAction.nextIndex); currentAction.execute();
					}
					else
						nextAction = false;

					// if there's a next action, wait for it to be executed
					if(!nextAction)
					{
						phase = 2;
						if(locksInput)
							PlayerController.instance.resumeInput();
					}
				}
				
				break;
			}
			case 2:
				// Phase 2 is final, so this bit is cleared again on every later tick.
				flags &= ~0x80L;
				break;
			default: break;
		}
	}

	public final void destroy()
	{
		super.destroy();
		currentAction = null;
	}
}
