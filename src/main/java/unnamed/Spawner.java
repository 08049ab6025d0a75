/*
 * Keeps a pool of entities and releases them one at a time. Each tick binds items to slots the
 * player steps into and queues idle items whose spawn progress reaches their delay. Once
 * nextSpawnTime passes, it activates the head of the queue. maxCount caps live items and maxTotal
 * caps the total, and a value of zero or less turns that cap off. readExtra fills items and slot
 * links with names, but the other methods cast those elements to Entity, so entities must replace
 * the names before the first tick.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Random;
import java.util.Vector;

public class Spawner extends GameObject {

	public Vector items;
	public Vector spawnQueue;
	public Vector slots;
	public int spawnedTotal;
	public long lastCheckTime;
	public int aliveCount;
	private int spawnedCount;
	public int spawnLimit;
	public long nextSpawnTime;
	private String name;

	private int fieldFlags;
	private float maxRadius;
	private float minRadius;
	private int respawnDelay;
	private int maxCount;
	private int maxTotal;

	public Spawner() {
		new Random();
		maxCount = -1;
		maxTotal = -1;
		active = true;
		spawnQueue = new Vector();
		slots = new Vector();
		items = new Vector();
	}

	public final void tick(GameCore game, int i){
		// Read before lastCheckTime can change, so elapsed below measures from the last refresh.
		long lastCheck = lastCheckTime;
		if (items == null)
			return;
		if (!game.stage.hasCapacity())
			return;
		if (maxCount > 0 && aliveCount >= maxCount)
			return;
		// Clearing flag 0x80 and returning stops all further queueing and activation once the
		// total is met.
		if (maxTotal > 0 && spawnedCount >= maxTotal) {
			flags &= ~0x80L;
			return;
		}
		if (slots != null) {
			TransformNode player = game.player;
			for (int i1 = 0; i1 < slots.size(); i1++) {
				SpawnSlot slot;
				if ((slot = (SpawnSlot) slots.elementAt(i1)) != null) {
					// a slot counts every tick the player spends inside its radius
					boolean inRange;
					// slot.color holds the slot's position and slot.alpha its radius, squared by
					// readExtra: a radius of 10 gives 100, so a player 8 units away (64) is in
					// range.
					if (MathUtil.distSqXZ(player.positionVector, slot.color) <= slot.alpha) {
						slot.mode++;
						inRange = true;
					} else {
						inRange = false;
					}
					if (inRange) {
						Entity linked;
						// An unlinked slot takes the first idle, unqueued item and is then nulled;
						// the loop moves on whether or not an item was free.
						if ((linked = (Entity) slot.userData) == null) {
							Entity free = null;
							for (int i3 = 0; i3 < items.size(); i3++) {
								Entity entity;
								if (!(entity = (Entity) items.elementAt(i3)).active && (entity.flags & 0x8000000000000L) == 0L) {
									free = entity;
									break;
								}
							}
							if (free != null) {
								free.flags |= 0x8000000000L;
								free.spawnSlot = slot;
								spawnQueue.addElement(free);
								free.flags |= 0x8000000000000L;
								slots.setElementAt(null, i1);
							}
							continue;
						}
						// A lifeTime of zero or less means no use limit; a queued entity that is
						// already bound leaves its slot in place.
						if (!linked.active && (linked.lifeTime <= 0 || linked.uses < linked.lifeTime)) {
							if ((linked.flags & 0x8000000000000L) != 0L) {
								if ((linked.flags & 0x8000000000L) != 0L)
									continue;
								linked.flags |= 0x8000000000L;
								linked.spawnSlot = slot;
							} else {
								linked.flags |= 0x8000000000L;
								linked.spawnSlot = slot;
								linked.flags |= 0x8000000000000L;
								spawnQueue.addElement(linked);
							}
							slots.setElementAt(null, i1);
						}
					}
				}
			}
		}
		if (spawnQueue.size() < items.size()) {
			int elapsed = (int) (game.currentTime - lastCheck);
			int remaining = maxTotal - spawnedCount;
			int idleSlots = 0;
			for (int i5 = 0; i5 < slots.size(); i5++) {
				SpawnSlot slot;
				if ((slot = (SpawnSlot) slots.elementAt(i5)) != null && slot.mode == 0)
					idleSlots++;
			}
			// Quota still needed by untouched slots (mode 0) is held back: with maxTotal 10 and 7
			// spawned, remaining is 3, so three idle slots block timed spawns.
			if (maxTotal <= 0 || remaining > idleSlots) {
				int queued = spawnQueue.size();
				nextItem:
				for (int i6 = 0; i6 < items.size(); i6++) {
					Entity entity;
					if (!(entity = (Entity) items.elementAt(i6)).active && (entity.flags & 0x8000000000000L) == 0L
							&& (entity.lifeTime <= 0 || entity.uses < entity.lifeTime)) {
						entity.spawnProgress += elapsed;
						if (entity.spawnProgress >= entity.spawnDelay) {
							entity.flags |= 0x8000000000000L;
							int queueSize;
							if ((queueSize = spawnQueue.size()) != 0) {
								// keep the newly queued items ordered by their progress
								for (int k = queued; k < queueSize; k++) {
									if (((Entity) spawnQueue.elementAt(k)).spawnProgress > entity.spawnProgress) {
										spawnQueue.insertElementAt(entity, k);
										continue nextItem;
									}
								}
							}
							spawnQueue.addElement(entity);
						}
					}
				}
			}
		}
		if (game.currentTime - lastCheck > respawnDelay)
		{
			lastCheckTime = game.currentTime;
		}
		// At most one entity is activated per call, and activateItem pushes nextSpawnTime forward
		// by respawnDelay.
		if (game.currentTime < nextSpawnTime)
			return;
		if (spawnQueue.size() > 0) {
			Entity entity = (Entity) spawnQueue.elementAt(0);
			// A slot-bound entity is handed to its slot's render and unbound first; any other
			// entity goes straight to activateItem.
			if ((entity.flags & 0x8000000000L) != 0L && entity.spawnSlot != null) {
				entity.spawnSlot.render(game, entity);
				spawnQueue.removeElementAt(0);
				entity.spawnSlot = null;
				activateItem(game, entity);
			} else {
				spawnQueue.removeElementAt(0);
				activateItem(game, entity);
			}
		}
		if (maxTotal > 0 && spawnedCount >= maxTotal)
			flags &= ~0x80L;
	}

	/**
	 * Tries the point at angle degrees about the up axis from the anchor's forward axis, far
	 * radius first, then near, and keeps the first point where pickOverlay finds something. A
	 * blocked bit rejects the direction untested, and MathUtil's shared scratch vectors are
	 * overwritten.
	 */
	private boolean tryPlace(GameCore game, Entity target, Entity anchor, float angle, float nearRadius, float farRadius, int bit, int blockedMask){
		if ((bit & blockedMask) != 0)
			return false;
		MathUtil.rotateAroundAxis(MathUtil.scratchVecA, anchor.forwardAxis, Entity.upAxis, angle);
		MathUtil.scaleXYZ(MathUtil.scratchVecA, farRadius, MathUtil.scratchVecB);
		MathUtil.addXZ(MathUtil.scratchVecB, anchor.positionVector, MathUtil.scratchVecB);
		if (game.stage.pickOverlay(MathUtil.scratchVecB[0], MathUtil.scratchVecB[1], MathUtil.scratchVecB[2]) != null) {
			target.setPositionArray(MathUtil.scratchVecB);
			return true;
		}
		MathUtil.scaleXYZ(MathUtil.scratchVecA, nearRadius, MathUtil.scratchVecB);
		MathUtil.addXZ(MathUtil.scratchVecB, anchor.positionVector, MathUtil.scratchVecB);
		if (game.stage.pickOverlay(MathUtil.scratchVecB[0], MathUtil.scratchVecB[1], MathUtil.scratchVecB[2]) != null) {
			target.setPositionArray(MathUtil.scratchVecB);
			return true;
		}
		return false;
	}

	/**
	 * Rings sit at least 15 and 30 units out plus both sensor radii: minRadius 0, maxRadius 40 and
	 * radii 5 and 3 give near 23 and far 48. On failure the position is left unchanged.
	 */
	public final boolean placeNewItem(GameCore game, Entity item) {
		GameEntity player = game.player;
		float minR = minRadius;
		if (minR < 15F)
			minR = 15F;
		float maxR = maxRadius;
		if (maxR < 30F)
			maxR = 30F;
		float padding = player.sensor.radius + item.sensor.radius;
		float near = minR + padding;
		float far = maxR + padding;
		// each bit marks a blocked direction around the player
		int blocked = game.stage.collideWithActive(player) | game.stage.collideWithAll(player);
		float angle;
		int bit;
		// The bit worth 2^n stands for 30·n degrees. Groups go front, both sides in random order,
		// then back. Each group picks one direction at random, so a blocked pick fails the group
		// even if a sibling is open.
		if ((blocked & 0x3803) != 14339)
		{
			switch (MathUtil.random.nextInt(3)) {
				case 0:
					angle = 30.0F;
					bit = 2;
					break;
				case 1:
					angle = 330.0F;
					bit = 2048;
					break;
				default:
					angle = 0.0F;
					bit = 1;
					break;
			}
			if (tryPlace(game, item, player, angle, near, far, bit, blocked))
				return true;
		}
		if (MathUtil.random.nextInt(2) == 0)
		{
			if ((blocked & 0x1c) != 28) {
				switch (MathUtil.random.nextInt(3)) {
					case 0:
						angle = 60.0F;
						bit = 4;
						break;
					case 1:
						angle = 90.0F;
						bit = 8;
						break;
					default:
						angle = 120.0F;
						bit = 16;
						break;
				}
				if (tryPlace(game, item, player, angle, near, far, bit, blocked))
					return true;
			}
			if ((blocked & 0x700) != 1792) {
				switch (MathUtil.random.nextInt(3)) {
					case 0:
						angle = 300.0F;
						bit = 1024;
						break;
					case 1:
						angle = 270.0F;
						bit = 512;
						break;
					default:
						angle = 240.0F;
						bit = 256;
						break;
				}
				if (tryPlace(game, item, player, angle, near, far, bit, blocked))
					return true;
			}
		} else
		{
			if ((blocked & 0x700) != 1792) {
				switch (MathUtil.random.nextInt(3)) {
					case 0:
						angle = 300.0F;
						bit = 1024;
						break;
					case 1:
						angle = 270.0F;
						bit = 512;
						break;
					default:
						angle = 240.0F;
						bit = 256;
						break;
				}
				if (tryPlace(game, item, player, angle, near, far, bit, blocked))
					return true;
			}
			if ((blocked & 0x1c) != 28) {
				switch (MathUtil.random.nextInt(3)) {
					case 0:
						angle = 60.0F;
						bit = 4;
						break;
					case 1:
						angle = 90.0F;
						bit = 8;
						break;
					default:
						angle = 120.0F;
						bit = 16;
						break;
				}
				if (tryPlace(game, item, player, angle, near, far, bit, blocked))
					return true;
			}
		}
		if ((blocked & 0xe0) != 224) {
			switch (MathUtil.random.nextInt(3)) {
				case 0:
					angle = 180.0F;
					bit = 64;
					break;
				case 1:
					angle = 150.0F;
					bit = 32;
					break;
				default:
					angle = 210.0F;
					bit = 128;
					break;
			}
			if (tryPlace(game, item, player, angle, near, far, bit, blocked))
				return true;
		}
		return false;
	}

	/**
	 * Counts each activation against both caps and restarts the spawn delay; a registered entity
	 * only bumps the stage's active count.
	 */
	private void activateItem(final GameCore game, Entity item) {
		item.controller = this;
		item.spawn();
		if (!item.registered)
			game.stage.addDrawable(item);
		else
			game.stage.activeCount++;
		aliveCount++;
		spawnedCount++;
		item.spawnProgress = 0L;
		nextSpawnTime = game.currentTime + respawnDelay;
	}

	/**
	 * Read order fixes the layout: two ints, then each optional field only if its fieldFlags bit
	 * is set (0x4000 maxCount, 0x8000 maxTotal, 0x1000 spawnLimit, 0x2000 respawnDelay, 0x400
	 * maxRadius, 0x800 minRadius), then items, slots and a name.
	 */
	public final void readExtra(DataInputStream datainputstream) throws IOException{
		SceneLoader loader = LevelLoader.currentResource;
		spawnedTotal = datainputstream.readInt();
		fieldFlags = datainputstream.readInt();
		if ((fieldFlags & 0x4000) != 0)
			maxCount = datainputstream.readInt();
		if ((fieldFlags & 0x8000) != 0)
			maxTotal = datainputstream.readInt();
		if ((fieldFlags & 0x1000) != 0)
			spawnLimit = datainputstream.readInt();
		if ((fieldFlags & 0x2000) != 0)
			respawnDelay = datainputstream.readInt();
		if ((fieldFlags & 0x400) != 0)
			maxRadius = datainputstream.readFloat();
		if ((fieldFlags & 0x800) != 0)
			minRadius = datainputstream.readFloat();
		int count;
		if ((count = datainputstream.readInt()) > 0) {
			for (int l = 0; l < count; l++) {
				byte index;
				if ((index = datainputstream.readByte()) > 0) {
					String itemName = loader.getString(index);
					items.addElement(itemName);
				}
			}
		}
		if ((count = datainputstream.readInt()) > 0) {
			for (int i1 = 0; i1 < count; i1++) {
				SpawnSlot slot = new SpawnSlot(this);
				slots.addElement(slot);
				datainputstream.readInt();
				slot.color[0] = datainputstream.readFloat();
				slot.color[1] = datainputstream.readFloat();
				slot.color[2] = datainputstream.readFloat();
				slot.scale = datainputstream.readFloat();
				slot.alpha = datainputstream.readFloat();
				slot.alpha *= slot.alpha;
				byte index;
				if ((index = datainputstream.readByte()) > 0)
					slot.userData = loader.getString(index);
			}
		}
		name = datainputstream.readUTF();
	}

	@Override
	public final void onStart(GameCore game) {

	}

	public final void onEnter(){
		super.onEnter();
		lastCheckTime = GameCore.instance.currentTime;   // the spawn clocks start with the level
		nextSpawnTime = lastCheckTime + respawnDelay;
		for (int i = 0; i < items.size(); i++) {
			Entity entity;
			// Items with flag 0x100000000 spawn at once, at their linked slot if there is one,
			// otherwise around the player. They are activated even if placeNewItem finds no spot.
			if (((entity = (Entity)items.elementAt(i)).flags & 0x100000000L) != 0L) {
				SpawnSlot linkedSlot = null;
				if (slots != null){
					for (int i1 = 0; i1 < slots.size(); i1++) {
						SpawnSlot slot;
						if ((slot = (SpawnSlot)slots.elementAt(i1)) != null && slot.userData == entity) {
							linkedSlot = slot;
							break;
						}
					}
				}
				if (linkedSlot != null)
					linkedSlot.render(GameCore.instance, entity);
				else
					placeNewItem(GameCore.instance, entity);
				activateItem(GameCore.instance, entity);
			}
		}
	}

	/**
	 * Written in the order onMessage reads it. Items still active under this spawner are left out,
	 * so 5 spawned with 2 live writes 3, and each live item's uses is written one lower.
	 */
	public final void onEvent(Event event) throws IOException {
		if (maxTotal > 0) {
			int count = spawnedCount;
			for (int k = 0; k < items.size(); k++)
			{
				GameObject item;
				if ((item = (Entity)items.elementAt(k)).active && item.controller == this)
					count--;
			}

			event.writeInt(count);
		}
		for (int i2 = 0; i2 < items.size(); i2++) {
			Entity entity;
			if ((entity = (Entity)items.elementAt(i2)).active)
				event.writeInt(entity.uses - 1);
			else
				event.writeInt(entity.uses);
		}

		// one bit per slot, set while the slot is still present
		int size = slots.size();
		// Bits go least significant first in 32-bit words, with a partial last word only if
		// needed: 40 slots write one full word and one 8-bit word.
		int words = size / 32;
		int index = 0;
		for (int k2 = 0; k2 < words; k2++) {
			int bits = 0;
			for (int bit = 0; bit < 32; bit++)
				bits |= (slots.elementAt(index++) == null ? 0 : 1) << bit;
			event.writeInt(bits);
		}

		int rest = size % 32;
		int bits = 0;
		for (int bit = 0; bit < rest; bit++)
			bits |= (slots.elementAt(index++) == null ? 0 : 1) << bit;
		if (rest > 0)
			event.writeInt(bits);
	}

	/**
	 * Needs the same maxTotal as when the record was written, since the count is read only when it
	 * is positive. A clear bit nulls its slot, and no slot is ever restored here.
	 */
	public final void onMessage(RecordInputStream input) throws IOException{
		if (maxTotal > 0)
			spawnedCount = RecordInputStream.readIntValue();
		for (int i = 0; i < items.size(); i++) {
			Entity item;
			(item = (Entity) items.elementAt(i)).uses = RecordInputStream.readIntValue();
			if (item.uses >= item.lifeTime)
				item.flags |= 0x10000000000000L;
		}

		int size = slots.size();
		int words = size / 32;
		int index = 0;
		for (int k1 = 0; k1 < words; k1++) {
			int bits = RecordInputStream.readIntValue();
			for (int bit = 0; bit < 32; bit++, index++) {
				if ((bits >> bit & 1) == 0)
					slots.setElementAt(null, index);
			}
		}

		int rest;
		if ((rest = size % 32) > 0)
		{
			int bits = RecordInputStream.readIntValue();
			for (int bit = 0; bit < rest; bit++, index++)
				if ((bits >> bit & 1) == 0)
					slots.setElementAt(null, index);
		}
	}
}
