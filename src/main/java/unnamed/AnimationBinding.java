/*
 * Drives M3G keyframe animation for a model. readState reads id, cost and looping, then either
 * loads keyframe sequences from a file or records a range index. bindTracks pairs each sequence's
 * AnimationTrack with its target node, and reset attaches those pairs once. evaluate advances the
 * play time, copyFrom switches the attached tracks between bindings, and draw animates the scene.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.m3g.AnimationController;
import javax.microedition.m3g.AnimationTrack;
import javax.microedition.m3g.KeyframeSequence;
import javax.microedition.m3g.Loader;
import javax.microedition.m3g.Object3D;

public final class AnimationBinding extends AnimationState
{
	public Vector tracks; //array of pairs (Object3D, AnimationTrack)

	public Vector keyframes;//Vector of KeyframeSequence
	public AnimationSet owner;
	public int rangeIndex;
	public int position;
	public int endPosition;

	private boolean applied; //whether the tracks are attached to their targets

	public AnimationBinding()
	{
		keyframes = new Vector();
		animationLength = -1;
		rangeIndex = -1;
		tracks = new Vector();
		applied = false;
	}
	
	/**
	 * Shares the set's vectors rather than building new ones, so tracks bound or attached through
	 * either object are seen by both.
	 */
	public AnimationBinding(final AnimationSet source)
	{
		owner = source;
		keyframes = source.keyframes;
		tracks = source.frames;
	}

	public final void reset()
	{
		// Guards against adding the same tracks to their targets twice; copyFrom clears the flag
		// after detaching them.
		if(applied)
			return;

		for(int i = 0, size = tracks.size(); i < size; i += 2)
		{
			((Object3D)tracks.elementAt(i)).addAnimationTrack((AnimationTrack)tracks.elementAt(i + 1));
		}
		applied = true;
	}

	//packs the time, the new status and the previous status into one value
	public final int evaluate(final ModelTemplate model, int animationTime, int ticks, final int timeStep)
	{
		final int previousStatus = ticks;
		// Example: time 90, step 20, length 100, looping, status 0 gives 110, clamped to 100 with
		// status 1, packed as 100<<4 | 1<<2 | 0 = 1604. A positive status restarts a looping
		// animation at time 0.
		if(ticks <= 0)
		{
			animationTime += timeStep;
			if(animationTime > animationLength)
			{
				animationTime = animationLength;
				if(looping)
					ticks = 1;
				else
					ticks = 2;
			}
		}
		else
		{
			if(looping)
			{
				ticks = 0;
				animationTime = 0;
			}
		}
		return animationTime << 4 | ticks << 2 | previousStatus;
	}

	public final void readState(final DataInputStream input) throws IOException
	{
		id = input.readInt();
		cost = input.readInt();

		looping = input.readByte() == 1;
		// Source 0 is followed by a keyframe file path whose whole length is the playable range;
		// any other value is followed by a range index instead.
		switch(input.readByte())
		{		
			case 0:
				final String path = input.readUTF();
				animationLength = loadKeyframes(keyframes, path);

				position = 0;
				endPosition = animationLength;
				break;
			default:
				rangeIndex = input.readInt();
				break;
		}
	}

	//Returns the duration of the 1st keyframe sequence
	public static int loadKeyframes(final Vector keyframes, final String path) throws IOException
	{
		Object3D[] objects;
		// Loaded arrays are cached by path and reused. Every element must be a KeyframeSequence or
		// a cast throws, and an empty array returns 0 and leaves the vector as it was.
		Object resource = ModelCache.cache.get(path);
		if(resource == null)
		{
			objects = Loader.load(path);
			ModelCache.getInstance().put(path, objects);
		}
		else
		{
			objects = (Object3D[])resource;
		}

		final int seqCount = objects.length;
		if(seqCount <= 0)
		{
			return 0;
		}
		keyframes.setSize(objects.length);

		final int duration = ((KeyframeSequence)objects[0]).getDuration();
		for(int i = 0; i < seqCount; ++i)
			keyframes.setElementAt((KeyframeSequence)objects[i], i);

		return duration;
	}

	public static void bindTracks(final Vector tracks, final Vector keyframes, final Object3D scene, final AnimationController control)
	{
		final int seqCount = keyframes.size();
		// Two slots per sequence, target node then track, matching the step of 2 used by reset and
		// copyFrom.
		tracks.setSize(seqCount << 1);

		for(int i = 0, j = 0; i < seqCount; ++i)
		{
			final KeyframeSequence keys = (KeyframeSequence)keyframes.elementAt(i);

			//the low 9 bits of the user ID hold the animated property, the rest the target's ID
			final int ownerID = keys.getUserID();
			// Example: user ID 0x1205 gives property 0x005 and target ID 0x1200, which is also
			// used to find the node and becomes the track's own user ID.
			final int refID = ownerID & ~0x1ff;
			final int targID = keys.getUserID();
			final int property = targID & 0x1ff;
			final int trackUserID = targID & ~0x1ff;

			final AnimationTrack track = new AnimationTrack(keys, property);
			track.setUserID(refID);

			track.setController(control);

			tracks.setElementAt(scene.find(refID), j++);
			tracks.setElementAt(track, j++);
		}
	}

	public final void copyFrom(final AnimationState snapshot)
	{
		final AnimationBinding other = (AnimationBinding)snapshot;
		// With different tracks, this binding's tracks are removed from their targets and the
		// other binding's are attached in their place.
		if(other.tracks != tracks)
		{
			for(int i = 0, size = tracks.size(); i < size; i += 2)
			{
				((Object3D)tracks.elementAt(i)).removeAnimationTrack((AnimationTrack)tracks.elementAt(i + 1));
			}
			applied = false;
			other.reset();
		}
	}

	public final void draw(final ModelTemplate model, final int time)
	{
		// The model must be a SceneGroup, or the cast throws.
		final Object3D root = ((SceneGroup)model).group;
		if(owner != null)
			owner.controller.setPosition(position, 0);
		root.animate(time);
	}
}
