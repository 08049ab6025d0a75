/*
 * A melee weapon with unlimited ammo that runs a state machine: taking out (16), idle (2),
 * swinging (4) and putting away (8). States 4, 8 and 16 wait until actionCode is 2 before leaving.
 * Putting away hands control to the queued next weapon, and a swing damages one unit within reach.
 */
package unnamed;

import java.util.Vector;

public final class Knife extends Weapon
{
	public Knife()
	{
		this.kind = 1;
		this.flags |= 0x2000000000L;
		this.lastPosition = new float[4];
		this.defaultState = 0;
		// The hit state reuses the swing animation.
		this.hitState = this.fireAnimation;
		this.offsetA[0] -= 2;
		this.offsetA[1] += 2.3f;
		this.slot = 3;
	}

	@Override
	public void update()
	{
		GameCore mc = GameCore.instance;

		switch (this.state)
		{
		case 2:
			this.onIdle();
			break;
		case 4:
		{
			if (this.actionCode == 2) this.resetState();
		}
		break;
		case 8:
		{
			if (this.actionCode == 2)
			{
				// hand over to the next weapon
				this.world.currentWeapon = this.next;
				this.next.takeOut();
				this.next.update(mc, mc.stepMs);
				this.next.update(mc, mc.stepMs);
				this.next = null;
				this.resetState();
				this.onLand();
				Weapon.enableInput();
			}
			break;
		}
		case 16:
		{
			if (this.actionCode == 2) this.resetState();
			break;
		}
		}
	}

	@Override
	public boolean canFire()
	{
		return this.state == 2;
	}

	@Override
	public void takeOut()
	{
		super.takeOut();

		this.state = 16;
		this.pendingStateIndex = this.takeOutAnimation;
	}

	public void switchTo(Weapon next)
	{
		this.next = next;
		this.state = 8;
		this.pendingStateIndex = this.putAwayAnimation;
		// Input stays disabled until update sees state 8 finish and re-enables it.
		Weapon.disableInput();
	}

	@Override
	public boolean hasAmmo()
	{
		return true;
	}

	public void reload(){}

	@Override
	public void onFire()
	{
		super.onFire();

		this.state = 4;
		this.pendingStateIndex = this.fireAnimation;

		int i = 0, c;
		Vector v = GameCore.instance.stage.actors;
		Unit o = null;
		c = v.size();
		this.target = null;

		// every unit in range is counted; the last one found becomes the target
		while (i < c)
		{
			o = (Unit)v.elementAt(i);
			if (o.active && o.state != 1 && o.state != 32)
			{
				float d = MathUtil.distSqXZ(this.world.positionVector, o.positionVector);
				// 900 is a squared distance, so the reach is 30 on the XZ plane; an offset of (18,
				// 24) gives 324 + 576 = 900 and still hits.
				if (d <= 900.0F)
				{
					o.tickCount++;
					this.world.tickCount++;
					o.hitCount = this.teamId;
					this.target = o;
				}
			}
			i++;
		}

		if (this.target != null)
		{
			this.world.setTarget(this.target);
			this.world.cameraReset = true;
			// Only the last unit found takes the 50 damage.
			this.target.changeHealth(-50, false);
			this.target.onDamaged();
			this.target = null;
		}
	}
}
