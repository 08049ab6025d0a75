/*
 * Holds a scene's game objects in three buckets (plain objects, statics and actors), along with
 * per-layer draw lists and a recycle cache, and drives them through lifecycle, tick, late-update
 * and render passes. Each object's flags decide where it goes: one flag adds it to the draw layer
 * named by its layer field, one flag set makes it an actor, another makes it a static, and
 * anything else lands in objects. Inactive actors are spawned through tickActor only while
 * hasCapacity allows, with activeCount counting spawns and active registrations against
 * activeLimit. swapCaches moves everything into the cache so the reuse methods can hand objects
 * back, and reset destroys what remains there.
 */
package unnamed;

import java.io.DataInputStream;
import java.util.Vector;

public final class SceneWorld extends GameObject {

	/**
	 * Draw lists indexed by layer number; render walks them in index order, so a higher layer is
	 * drawn after a lower one.
	 */
	private Vector layers;
	private int layerCount;
	public Vector objects;
	private int layerTotal;
	private Vector statics;
	public Vector actors;
	/**
	 * Count checked against activeLimit by hasCapacity; it rises when an active Entity is
	 * registered or an actor is spawned, falls when an active actor is removed, and onCreate sets
	 * it back to 0.
	 */
	public int activeCount;
	/**
	 * Filled by queueActor without duplicates and emptied by reset.
	 */
	public Vector addQueue;
	private int activeLimit; // max active actors (-1 = unlimited)
	private Vector removedList;
	private Vector deferredList;
	private Vector extraList;
	public Vector regions;
	private Vector cache;
	/**
	 * Holds engine.currentTime from the most recent actor spawn.
	 */
	public long lastTime;

	public static SceneWorld instance;
	/**
	 * Mirrors layers slot for slot after initLayers and after setLayerCount grows, holding the
	 * same Vector instances, so clearing a saved layer also clears the active one.
	 */
	private Vector savedLayers;

	private GameCore engine;

	public SceneWorld(final GameCore engine) {
		// Each new world replaces the static instance, so it refers to the most recently
		// constructed world.
		SceneWorld.instance = this;
		addQueue = new Vector();
		removedList = new Vector();
		deferredList = new Vector();
		extraList = new Vector();
		new Profiler();
		statics = new Vector();
		actors = new Vector();
		regions = new Vector();
		this.engine = engine;
		initLayers(1);
		// Use the engine's configured default limit
		activeLimit = engine.defaultActiveLimit;
	}


	/**
	 * Spawns an inactive actor that has no controller and whose canSpawn agrees, counting the
	 * spawn against the active limit and against the actor's own uses. A lifeTime of 0 or less
	 * means no use limit; with lifeTime 3 the actor can spawn three times before uses stops it.
	 * Callers check hasCapacity first, because this method does not.
	 */
	private void tickActor(final Entity actorEntity) {
		if ((actorEntity.lifeTime > 0) && (actorEntity.uses >= actorEntity.lifeTime)) {
			return;
		}
		if ((actorEntity.flags & 4503599627370496L) != 0L) {
			return;
		}
		if ((actorEntity.controller == null) && actorEntity.canSpawn()) {
			actorEntity.spawn();
			activeCount++;
			actorEntity.uses++; //add 1 to the life counter
			lastTime = engine.currentTime;
		}
	}

	/**
	 * The contains check keeps each actor in the queue once, however many times it is queued.
	 */
	public final void queueActor(final Entity actorEntity) {
		if (addQueue.contains(actorEntity)) {
			return;
		}
		addQueue.addElement(actorEntity);
	}

	public final void updateFrame() {
		for (int i = 0; i < actors.size(); i++) {
			// The whole pass stops at the limit, so actors further down the list wait for a later
			// frame rather than being skipped one by one.
			if (!hasCapacity()) {
				return;
			}
			final Entity actorEntity;
			if (!(actorEntity = (Entity) actors.elementAt(i)).active) {
				tickActor(actorEntity);
			}
		}
	}

	public final void setLayerCount(final int newLayerCount) {
		int i;
		int i2;
		// With an unchanged count, every layer is emptied in place and the Vector objects stay the
		// same.
		if (newLayerCount == layerCount) {
			for (i = 0; i < layerCount; i++) {
				((Vector) savedLayers.elementAt(i)).removeAllElements();
			}
			return;
		}
		// Resizing first keeps the setElementAt indices valid; shrinking truncates the extra
		// slots.
		layers.setSize(newLayerCount);
		// When shrinking, savedLayers keeps its old length and the surplus vectors are only
		// emptied. A later grow reuses just the first layerCount of them.
		if (newLayerCount < layerCount) {
			for (i = 0; i < newLayerCount; i++) {
				final Vector layer;
				(layer = (Vector) savedLayers.elementAt(i)).removeAllElements();
				layers.setElementAt(layer, i);
			}
			for (i2 = i; i2 < layerCount; i2++) {
				((Vector) savedLayers.elementAt(i2)).removeAllElements();
			}
			layerCount = newLayerCount;
			return;
		}
		// Growing from 2 to 4 reuses the two saved vectors in slots 0 and 1, creates fresh ones
		// for slots 2 and 3, and then rebuilds savedLayers to mirror all four.
		for (i = 0; i < layerCount; i++) {
			final Vector layer;
			(layer = (Vector) savedLayers.elementAt(i)).removeAllElements();
			layers.setElementAt(layer, i);
		}
		for (; i < newLayerCount; i++) {
			final Vector layer = new Vector();
			layers.setElementAt(layer, i);
		}
		savedLayers.removeAllElements();
		savedLayers.setSize(newLayerCount);
		for (int i3 = 0; i3 < newLayerCount; i3++) {
			savedLayers.setElementAt(layers.elementAt(i3), i3);
		}
		layerCount = newLayerCount;
	}

	private void initLayers(final int initialCapacity) {

		// a single layer, shared by the active and the saved layer lists
		layerCount = 1;
		layers = new Vector(layerCount);
		layers.setSize(layerCount);
		savedLayers = new Vector(layerCount);
		savedLayers.setSize(layerCount);
		for (int i = 0; i < layerCount; i++) {

			final Vector layer = new Vector();
			// layerCount is 1 here, so the loop runs once and fills slot 0.
			layers.setElementAt(layer, 0);
			savedLayers.setElementAt(layer, 0);
		}
		objects = new Vector();
		cache = new Vector();
	}

	/**
	 * Attempts to reuse a previously recycled object if matching both class and identifier label.
	 */
	public final GameObject reuseByClassAndName(final String className, final String labelName) {
		final Class targetClass;
		// Returns null when the class cannot be loaded. The match needs the exact runtime class,
		// so subclasses do not match.
		if ((targetClass = GameCore.loadClass(className)) == null) {
			return null;
		}
		final int total = cache.size();
		for (int i = 0; i < total; i++) {
			final GameObject candidate = (GameObject) cache.elementAt(i);
			// A cached object with a null label never matches. The first match is taken out of the
			// cache and reset before being returned.
			if ((targetClass == candidate.getClass()) && (candidate.label != null) && candidate.label.equals(labelName)) {
				cache.removeElementAt(i);
				candidate.reset();
				return candidate;
			}
		}
		return null;
	}

	//used to retrieve the reused object
	public final GameObject reuseByClass(final String className) {
		final Class targetClass;
		if ((targetClass = GameCore.loadClass(className)) == null) {
			return null;
		}
		final int total = cache.size();
		for (int i = 0; i < total; i++) {
			final GameObject candidate = (GameObject) cache.elementAt(i);
			// Takes the first cached object of exactly this class, ignoring labels, and removes it
			// from the cache.
			if (targetClass == candidate.getClass()) {
				cache.removeElementAt(i);
				return candidate;
			}
		}
		return null;
	}

	public final void swapCaches() {
		clearLayers(); //empty layer buffer...
		// After the swap the old objects list becomes the cache, and the old cache is cleared
		// below through the objects reference. Every actor and static is then appended, so all
		// live objects end up in the cache and the three world lists are left empty.
		final Vector temp = objects;
		objects = cache;
		cache = temp;
		int i;
		for (i = 0; i < actors.size(); i++) {
			final Entity actorEntity;
			(actorEntity = (Entity) actors.elementAt(i)).controller = null;
			actorEntity.active = false;
			actorEntity.uses = 0;
			actorEntity.spawnDelay = -1;
			cache.addElement(actorEntity);
		}
		actors.removeAllElements();
		for (i = 0; i < statics.size(); i++) {
			final GameObject staticObject;
			(staticObject = (GameObject) statics.elementAt(i)).active = false;
			cache.addElement(staticObject);
		}
		statics.removeAllElements();
		objects.removeAllElements();
	}

	public final void tick(final GameCore engine, final int tick) {
		int i;
		// The sizes are read once, so objects added during a pass are not ticked until the next
		// tick.
		final int objectCount = objects.size();
		for (i = 0; i < objectCount; i++) {
			GameObject obj;
			// An object ticks only when the first flag is set and the second is clear. The same
			// test guards statics and actors below.
			if (((obj = (GameObject) objects.elementAt(i)).flags & 1048576L) != 0L) {
				if ((obj.flags & 137438953472L) != 0L) {
					continue;
				}
				obj.tick(engine, tick);
			}
		}
		final int staticCount = statics.size();
		for (i = 0; i < staticCount; i++) {
			GameObject obj;
			if (((obj = (GameObject) statics.elementAt(i)).flags & 1048576L) != 0L) {
				if ((obj.flags & 137438953472L) != 0L) {
					continue;
				}
				obj.tick(engine, tick);
			}
		}
		// Actors are walked from last to first. An inactive actor is spawned while capacity
		// remains; once the limit is reached, an inactive actor falls through to the flag test
		// like an active one.
		for (i = actors.size() - 1; i >= 0; i--) {
			final Entity actor;
			if (!(actor = (Entity) actors.elementAt(i)).active && hasCapacity()) {
				tickActor(actor);
			} else if ((actor.flags & 1048576L) != 0L) {
				if ((actor.flags & 137438953472L) != 0L) {
					continue;
				}
				actor.tick(engine, tick);
			}

		}
	}

	public final void addEntity(final GameObject entity) {
		byte layer;
		// The layer index must be in range [0, layers.size()); outside that range the object is
		// simply not drawn. The indexOf checks throughout make a repeat call harmless.
		if (((entity.flags & 1L) != 0L) && ((layer = entity.layer) >= 0) && (layer < layers.size())) {
			final Vector targetLayer = (Vector) layers.elementAt(layer);
			if (targetLayer.indexOf(entity) == -1) {
				targetLayer.addElement(entity);
			}
		}
		if ((entity.flags & 6144L) != 0L) {
			if (actors.indexOf(entity) == -1) {
				actors.addElement(entity);
				System.out.println("---actors.addEntityCheck:" + entity);
			}
			// An actor that is not an Entity is listed in actors but is neither registered nor
			// counted.
			if ((entity instanceof Entity)) {
				final Entity actorEntity;
				(actorEntity = (Entity) entity).registered = true;
				if (actorEntity.active) {
					activeCount++;
				}

				return;
			}
		} else if ((entity.flags & 2L) != 0L) {
			if (statics.indexOf(entity) == -1) {
				statics.addElement(entity);
			}
			return;
		} else if (objects.indexOf(entity) == -1) {
			objects.addElement(entity);
		}
	}

	public final void addDrawable(final GameObject obj) {
		// Unlike addEntity, this path and addEntityByType append without membership checks, so
		// adding the same object twice lists it twice.
		if ((obj.flags & 1L) != 0L) {
			byte layerIndex;
			if (((layerIndex = obj.layer) >= 0) && (layerIndex < layers.size())) {
				final Vector targetLayer = (Vector) layers.elementAt(layerIndex);
				System.out.println("IUWorld.AddDrawable:" + obj);
				targetLayer.addElement(obj);
			}
			addEntityByType(obj);
		} else {
			addEntityByType(obj);
		}
	}

	public final void removeEntity(final GameObject entity) {
		// The layer is found from entity.layer, so that value must still match the layer the
		// object was added to.
		if ((entity.flags & 1L) != 0L) {
			((Vector) layers.elementAt(entity.layer)).removeElement(entity);
		}
		// Everything in actors must be an Entity, because of the cast. Removing an active one
		// frees a slot for tickActor.
		if (actors.removeElement(entity)) {
			if (((Entity) entity).active) {
				activeCount--;
			}
			((Entity) entity).registered = false;
			return;
		}
		if (statics.removeElement(entity)) {
			return;
		}
		objects.removeElement(entity);
	}

	private void addEntityByType(final GameObject added) {
		if ((added.flags & 6144L) != 0L) {
			System.out.println("---addEntityCheckType:" + added);
			actors.addElement(added);
			if ((added instanceof Entity)) {
				((Entity) added).registered = true;
				if (((Entity) added).active) {
					activeCount++;
				}
			}
		} else if ((added.flags & 2L) != 0L) {
			statics.addElement(added);
			return;
		} else {
			objects.addElement(added);
		}
	}

	public final void addObject(final GameObject entity) {
		// Appends to objects directly, bypassing flags, layers and duplicate checks.
		objects.addElement(entity);
	}

	public final void runPostUpdate() {
		int i;
		final int objectCount = objects.size();
		for (i = 0; i < objectCount; i++) {
			final GameObject obj;
			// lateUpdate runs only for Entities that carry this flag. The passes go through
			// objects, then statics, then actors.
			if (((obj = (GameObject) objects.elementAt(i)) instanceof Entity) && ((obj.flags & 8796093022208L) != 0L)) {
				((Entity) obj).lateUpdate();
			}
		}
		final int staticCount = statics.size();
		for (i = 0; i < staticCount; i++) {
			final GameObject obj;
			if (((obj = (GameObject) statics.elementAt(i)) instanceof Entity) && ((obj.flags & 8796093022208L) != 0L)) {
				((Entity) obj).lateUpdate();
			}
		}
		final int actorCount = actors.size();
		for (i = 0; i < actorCount; i++) {
			final GameObject obj;
			if (((obj = (GameObject) actors.elementAt(i)) instanceof Entity) && ((obj.flags & 8796093022208L) != 0L)) {
				((Entity) obj).lateUpdate();
			}
		}
	}

	// clears the queues, disposes the regions and destroys the cached objects
	public final void reset() {
		addQueue.removeAllElements();
		extraList.removeAllElements();
		deferredList.removeAllElements();
		for (int i = 0; i < regions.size(); i++) {
			((Region) regions.elementAt(i)).dispose();
		}
		regions.removeAllElements();
		GameCore.instance.exitZone = null;
		final int total = cache.size();
		for (int i = 0; i < total; i++) {
			final GameObject obj;
			// Cached objects without this flag are destroyed. Entities that have it survive and
			// are only unregistered before the cache is emptied.
			if (((obj = (GameObject) cache.elementAt(i)).flags & 2199023255552L) == 0L) {
				obj.destroy();
			} else if ((obj instanceof Entity)) {
				((Entity) obj).registered = false;
			}
		}
		cache.removeAllElements();
		// Requests a collection and pauses 100 ms; an interrupt during the pause only prints its
		// stack trace.
		System.gc();
		try {
			Thread.sleep(100L);
			return;
		} catch (InterruptedException ie) {
			ie.printStackTrace();
		}
	}

	public final void rebuildLists() {
		GameCore core;
		SceneLoader save;
		// A per-map actorLimit overrides the engine default unless there is no secondary resource
		// or the limit is -1, which also means unlimited in hasCapacity.
		if (((save = (core = GameCore.instance).map.secondaryResource) != null) && (save.actorLimit != -1)) {
			activeLimit = save.actorLimit;
		} else {
			activeLimit = core.defaultActiveLimit;
		}
		int i = -1;
		// Sorts objects into layers, actors and statics using the same flag tests as addEntity,
		// but with no duplicate checks. An object flagged both for a layer and as an actor ends up
		// in a layer and in actors.
		for (i = 0; i < objects.size(); i++) {
			final GameObject obj;
			if (((obj = (GameObject) objects.elementAt(i)).flags & 1L) != 0L) {
				byte z;
				if (((z = obj.layer) >= 0) && (z < layers.size())) {
					((Vector) layers.elementAt(z)).addElement(obj);
				}
			}
			if ((obj.flags & 6144L) != 0L) {
				actors.addElement(obj);
			} else {
				//check if static
				if ((obj.flags & 2L) != 0L) {
					statics.addElement(obj);
				}
			}
		}
		// Moved objects are taken out of objects afterwards rather than during the scan, so the
		// scan's indices stay valid.
		for (i = 0; i < actors.size(); i++) {
			objects.removeElement(actors.elementAt(i));
		}
		for (i = 0; i < statics.size(); i++) {
			objects.removeElement(statics.elementAt(i));
		}
		int i2;
		// The map's doors are also removed from objects.
		for (i2 = GameCore.instance.map.doors.size(), i = 0; i < i2; i++) {
			objects.removeElement(GameCore.instance.map.doors.elementAt(i));
		}
	}

	public final void render(final Engine engine) {
		// Simple layer-based draw
		final int layerTotal = layers.size();
		for (int i = 0; i < layerTotal; i++) {
			final Vector layer = (Vector) layers.elementAt(i);
			for (int j = 0; j < layer.size(); j++) {
				final GameObject candidate = (GameObject) layer.elementAt(j);
				// Both flags 1 and 8 (mask 9) must be set. When any bit of the second mask is set,
				// the object must also be active to be drawn.
				if (((candidate.flags & 9) == 9) && (((candidate.flags & 8053063680L) == 0) || candidate.active)) {
					candidate.draw(engine);
				}
			}
		}
	}

	public final void clearFlags() {
		int layerCount;
		int i;
		for (layerCount = layers.size(), i = 0; i < layerCount; i++) {
			final Vector layer;
			final int total = (layer = (Vector) layers.elementAt(i)).size();
			for (int j = 0; j < total; j++) {
				final GameObject obj;
				// Objects with this flag keep their state. The others lose flag 8, which render
				// needs, and the tick flag, which tick needs. In mode 1, Entities are left
				// untouched.
				if (((obj = (GameObject) layer.elementAt(j)).flags & 67108864L) == 0) {
					if (!((GameCore.mode == 1) && ((obj instanceof Entity)))) {
						obj.flags &= -9;
						obj.flags &= ~1048576L;
					}
				}
			}
		}
	}

	public final void markLayer(final int targetIndex) {
		int layerCount;
		int i;
		for (layerCount = layers.size(), i = 0; i < layerCount; i++) {
			final Vector layer;
			final int n = (layer = (Vector) layers.elementAt(i)).size();
			for (int j = 0; j < n; j++) {
				final GameObject obj;
				// Sets the render and tick flags on every layered object whose objectId matches,
				// undoing clearFlags for that id. A GameEntity carrying the checked flag is
				// skipped.
				if ((obj = (GameObject) layer.elementAt(j)).objectId == targetIndex) {
					if ((!(obj instanceof GameEntity)) || ((((GameEntity) obj).flags & 35184372088832L) == 0L)) {
						obj.flags |= 1048576L;
						obj.flags |= 0x8L;
					}
				}
			}

		}
	}

	public final boolean hasCapacity() {
		// With limit 5 and activeCount 5 this returns false; a limit of -1 never blocks.
		if (activeLimit == -1) {
			return true;
		}
		if (activeCount >= activeLimit) {
			return false;
		}
		return true;
	}

	private void clearLayers() {
		// The layer count is kept in the layerTotal field as well.
		layerTotal = layers.size();
		Vector layer;
		for (int i = 0; i < layerTotal; i++) {
			layer = (Vector) layers.elementAt(i);
			layer.removeAllElements();
		}
	}

	public final void readExtra(final DataInputStream ds) {
	}

	public final GameObject findById(final int id) {
		// Search order is actors, then statics, then objects, and the first typeId match wins.
		int totalA = actors.size();
		for (int i = 0; i < totalA; i++) {
			final GameObject obj;
			if ((obj = (GameObject) actors.elementAt(i)).typeId == id) {
				return obj;
			}
		}
		int totalS = statics.size();
		for (int i = 0; i < totalS; i++) {
			GameObject obj;
			if ((obj = (GameObject) statics.elementAt(i)).typeId == id) {
				return obj;
			}
		}
		int totalO = objects.size();
		for (int i = 0; i < totalO; i++) {
			GameObject obj;
			if ((obj = (GameObject) objects.elementAt(i)).typeId == id) {
				return obj;
			}
		}
		return null;
	}

	public final GameObject findByName(final String name) {
		int totalA = actors.size();
		for (int i = 0; i < totalA; i++) {
			GameObject obj;
			// The name must be non-null; objects with a null objectName never match.
			if (name.equals((obj = (GameObject) actors.elementAt(i)).objectName)) {
				return obj;
			}
		}
		int totalS = statics.size();
		for (int i = 0; i < totalS; i++) {
			GameObject obj;
			if (name.equals((obj = (GameObject) statics.elementAt(i)).objectName)) {
				return obj;
			}
		}
		int totalO = objects.size();
		for (int i = 0; i < totalO; i++) {
			GameObject obj;
			if (name.equals((obj = (GameObject) objects.elementAt(i)).objectName)) {
				return obj;
			}
		}
		return null;
	}

	public final void clearAllEntities() {
		// Going backwards keeps indices valid while removeEntity shrinks the list being walked.
		// Objects that are not removed are dropped by the removeAllElements that follows.
		for (int i = objects.size() - 1; i >= 0; i--) {
			disposeEntity((GameObject) objects.elementAt(i));
		}
		objects.removeAllElements();
		for (int i = actors.size() - 1; i >= 0; i--) {
			disposeEntity((GameObject) actors.elementAt(i));
		}
		actors.removeAllElements();
		for (int i = statics.size() - 1; i >= 0; i--) {
			disposeEntity((GameObject) statics.elementAt(i));
		}
		statics.removeAllElements();
		cache.removeAllElements();
		extraList.removeAllElements();
		deferredList.removeAllElements();
		clearLayers();
	}

	private void disposeEntity(GameObject obj) {
		int count;
		// An object with children only has those children detached; only a childless object goes
		// through removeEntity.
		if ((count = obj.getChildCount()) != 0) {
			for (int i = 0; i < count; i++) {
				obj.removeChild(obj.getChild(i));
			}
		} else {
			removeEntity(obj);
		}
	}

	public final int countWithFlag(final long mask) {
		int count = 0;
		int i = 0;
		int j = 0;
		while (i < objects.size()) {
			// An object counts once if any bit of the mask is set, so a mask of 6144 counts every
			// object carrying either of its bits.
			if ((((GameObject) objects.elementAt(i)).flags & mask) != 0L) {
				count++;
			}

			i++;
		}
		while (j < actors.size()) {

			if ((((GameObject) actors.elementAt(j)).flags & mask) != 0L) {
				count++;
			}
			j++;
		}
		int k = 0;
		for (k = 0; k < statics.size(); k++) {
			if ((((GameObject) statics.elementAt(k)).flags & mask) != 0L) {
				count++;
			}
		}
		return count;
	}

	public final void onCreate() {
		GameObject obj;

		// activeCount starts again from 0 and is not recounted from the actors here.
		activeCount = 0;
		int total = objects.size();
		for (int i = 0; i < total; i++) {
			// onStart is skipped for removed objects, but every object still gets onUpdate.
			if ((((obj = (GameObject) objects.elementAt(i)).removed
					? 0 : 1) != 0)) {
				(obj).onStart(engine);
			}
			(obj).onUpdate();
		}
		total = actors.size();
		for (int i = 0; i < total; i++) {
			Entity actor;
			final GameObject obj2 = (actor = (Entity) actors.elementAt(i));
			(actor).registered = true;
			if (((obj2.removed ? 0 : 1) != 0)) {
				(obj2).onStart(engine);
			}
			(obj2).onUpdate();
		}
		total = statics.size();
		for (int i = 0; i < total; i++) {
			if ((((obj = (GameObject) statics.elementAt(i)).removed
					? 0 : 1) != 0)) {
				(obj).onStart(engine);
			}
			(obj).onUpdate();
		}
		//remove the markers
		LevelLoader data = GameCore.instance.map;
		int i;
		// The map's exit and enemy markers are taken out of the world after setup. Any marker
		// sitting in actors must be an Entity for removeEntity's cast.
		for (i = 0; i < data.exits.size(); i++) {
			removeEntity((GameObject) data.exits.elementAt(i));
		}
		for (i = 0; i < data.enemies.size(); i++) {
			removeEntity((GameObject) data.enemies.elementAt(i));
		}
		data = null;
	}

	public final void onEnter() {
		// Calls onEnter in the order objects, statics, actors, using sizes read before each pass.
		int total = objects.size();
		for (int i = 0; i < total; i++) {
			(((GameObject) objects.elementAt(i)))
					.onEnter();
		}
		total = statics.size();
		for (int i = 0; i < total; i++) {
			(((GameObject) statics.elementAt(i)))
					.onEnter();
		}
		total = actors.size();
		for (int i = 0; i < total; i++) {
			(((GameObject) actors.elementAt(i)))
					.onEnter();
		}
	}

	public final void onExit() {
		// Calls onExit in the same order as onEnter.
		int total = objects.size();
		for (int i = 0; i < total; i++) {
			(((GameObject) objects.elementAt(i)))
					.onExit();
		}
		total = statics.size();
		for (int i = 0; i < total; i++) {
			(((GameObject) statics.elementAt(i)))
					.onExit();
		}
		total = actors.size();
		for (int i = 0; i < total; i++) {
			(((GameObject) actors.elementAt(i)))
					.onExit();
		}
	}

	public final void run() { //WorldUpdate
		// Calls run on objects, statics and actors, in that order.
		int total = objects.size();
		for (int i = 0; i < total; i++) {
			(((GameObject) objects.elementAt(i)))
					.run();
		}
		total = statics.size();
		for (int i = 0; i < total; i++) {
			(((GameObject) statics.elementAt(i)))
					.run();
		}
		total = actors.size();
		for (int i = 0; i < total; i++) {
			(((GameObject) actors.elementAt(i)))
					.run();
		}
	}

	// lets the sensors of the other statics and active actors detect the source entity
	public final boolean notifyNeighbors(final Entity sourceEntity) {
		int n;
		for (int i = 0; i < statics.size(); i++) {
			if (((((GameObject) statics.elementAt(i)))
					.flags & 2L) != 0L
					&& ((((GameObject) statics.elementAt(i))
					!= sourceEntity))) {
				((GameObject) statics.elementAt(i)).sensor
						.detect(sourceEntity);
			}
		}
		// Only active actors that carry flag 2 are notified, and never the source itself.
		for (n = 0; n < actors.size(); n++) {
			final Entity activeActor;
			if (!(activeActor = (Entity) actors.elementAt(n)).active) {
				continue;
			}
			if ((activeActor.flags & 0x2) == 0) {
				continue;
			}
			if (activeActor == sourceEntity) {
				continue;
			}
			activeActor.sensor.detect(sourceEntity);
		}
		return false;
	}

	public final int collideWithActive(final Entity sourceEntity) {
		int collisions = 0;
		for (int i = 0; i < actors.size(); i++) {
			final Entity candidate;
			if ((candidate = (Entity) actors.elementAt(i)) == sourceEntity) {
				continue;
			}
			if (!candidate.active) {
				continue;
			}
			// Collision results are ORed, so 1 from one actor and 4 from another give 5.
			collisions |= sourceEntity.collide(candidate);
		}
		return collisions;
	}

	public final int collideWithAll(final Entity sourceEntity) {
		int collisions = 0;
		//StaticObject
		for (int i = 0; i < statics.size(); i++) {
			final GameObject staticObj;
			if ((staticObj = (GameObject) statics.elementAt(i)) == sourceEntity) {
				continue;
			}
			// ORs the collide results against every static except the source.
			collisions |= sourceEntity.collide(staticObj);
		}
		return collisions;
	}

	// returns the first region containing the object's position
	public final Area pickRegion(final GameObject sourceObj) {

		final int total = regions.size();
		for (int i = 0; i < total; i++) {
			final Area rc;
			// Regions are tested in list order, so when regions overlap, the earlier one wins.
			// Every element must be an Area.
			if ((rc = (Area) regions.elementAt(i)).containsPoint3D(sourceObj.positionVector[0], sourceObj.positionVector[1],
					sourceObj.positionVector[2])) {
				return rc;
			}
		}
		return null;
	}

	public final Area findUnused(final GameObject sourceObj) {
		return null;
	}

	public final Area pick2d(final float x, final float y) { //check 2d point
		final int total = regions.size();
		for (int i = 0; i < total; i++) {
			final Area rc;
			// A 2D test on x and y against each region, in list order.
			if ((rc = (Area) regions.elementAt(i)).containsPoint(x, y)) {
				return rc;
			}
		}
		return null;
	}

	// returns the first region containing the point
	public final Region findRegion(final float x, final float y, final float z) {
		final int total = regions.size();
		for (int i = 0; i < total; i++) {
			final Area rc;
			if ((rc = (Area) regions.elementAt(i)).containsPoint3D(x, y, z)) {
				// A hit is cast to Region, so any region this returns must be a Region.
				return (Region) rc;
			}
		}
		return null;
	}

	//check 2d for overlay
	public final Area pickOverlay(final float x, final float y, final float y2) {
		final int total = extraList.size();
		for (int i = 0; i < total; i++) {
			final Area rc;
			// Looks through extraList instead of regions, testing the point (x, y2).
			if ((rc = (Area) extraList.elementAt(i)).containsPoint(x, y2)) {
				{
					return rc;
				}
			}
		}
		return null;
	}

	public static Vector collectHits(final Vector sourceList, final float x, final float y, final Vector resultList) {
		final int total = sourceList.size();
		for (int i = 0; i < total; i++) {
			final Area rc;
			// Matches are appended to the caller's resultList, which is where the results come
			// back.
			if ((rc = (Area) sourceList.elementAt(i)).containsPoint(x, y)) {
				resultList.addElement(rc);
			}
		}
		return null;
	}

	/**
	 * Clear all data structures to help garbage collector.
	 */
	public final void destroy() {
		int layerCount;
		int i;

		for (layerCount = layers.size(), i = 0; i < layerCount; i++) {
			((Vector) layers.elementAt(i)).removeAllElements();
		}

		// After this the list fields are null, and any later call that uses them throws
		// NullPointerException.
		layers.removeAllElements();
		layers = null;

		objects.removeAllElements();
		objects = null;

		cache.removeAllElements();
		cache = null;

		removedList.removeAllElements();
		removedList = null;

		extraList.removeAllElements();
		extraList = null;

		deferredList.removeAllElements();
		deferredList = null;
	}

}
