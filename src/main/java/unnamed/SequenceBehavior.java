package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

public final class SequenceBehavior extends CutsceneArea
{
	private Action currentAction;

	public SequenceBehavior()
	{
		vertices = new float[3];
		normals = new float[3];
		children2 = new Vector();
		count = 0;
	}
	public final void readExtra(final DataInputStream input) throws IOException
	{
		input.readByte();
		input.readBoolean();
		vertices[0] = input.readFloat();
		vertices[1] = input.readFloat();
		vertices[2] = input.readFloat();
		normals[0] = input.readFloat();
		normals[1] = input.readFloat();
		normals[2] = input.readFloat();
		
		visible = input.readByte() == 1;
		int count = input.readInt();
		
		children2.setSize(count);
		for(int i = 0; i < count; ++i)
		{
			final Action action = new Action();
			action.target = input.readUTF();
			action.actionType = input.readInt();
			action.argument = input.readInt();
			input.readInt();//dummy
			action.waitFrames = input.readInt();
			action.nextIndex = input.readInt();
			action.state = 0;
			
			children2.setElementAt(action, i);
		}
	}

	public final void onCreate()
	{
		flags &= ~1L;
	}
	
	public final void tick(final GameCore entity, final int time)
	{
		switch(count)
		{
			case 0:
			{
				final CutsceneArea area = this;
				final TransformNode player = PlayerController.instance;
				// is the player inside the area on the x/z plane?
				boolean takeControl;
				if(player.positionVector[0] < area.vertices[0])
					takeControl = false;
				else
					if(player.positionVector[0] > area.normals[0])
						takeControl = false;
					else
						if(player.positionVector[2] < area.vertices[2])
						 	takeControl = false;
						else
							if(player.positionVector[2] > area.normals[2])
								takeControl = false;
							else
									takeControl = true;

				if(takeControl)
				{
					boolean found = true;
					if(children2.size() <= 0)
						found = false;
					else
					{
						if(visible)
							PlayerController.instance.pauseInput();
						
						currentAction = (Action)children2.elementAt(0); currentAction.execute();
					}
					if(found)
					{
						count = 1;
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
					case 0:
						final ScrollingText subtitle = Hud.instance.subtitle;
						if(!subtitle.active)
						{	action.state = 1; action.startTime = GameCore.getInstance().currentTime;	}
						break;
					case 1:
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
					if(currentAction.nextIndex != -1)
					{
						currentAction = (Action)children2.elementAt(currentAction.nextIndex); currentAction.execute();
					}
					else
						nextAction = false;

					// if there's a next action, wait for it to be executed
					if(!nextAction)
					{
						count = 2;
						if(visible)
							PlayerController.instance.resumeInput();
					}
				}
				
				break;
			}
			case 2:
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
