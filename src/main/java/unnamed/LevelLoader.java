/*
 * Holds the current level's spawners, exit zones and doors, and rebuilds them in loadLevel.
 * loadLevel tears down the previous scene resources, then reuses a cached main scene or reads a
 * new one, adds an optional overlay and nav mesh, and applies overlay properties to exits. It then
 * resolves spawner item and slot names to actors and adds the player to the stage. The statics
 * loading and currentResource are shared with scene readers: loading is true while the main stream
 * is read and false for the overlay, and currentResource points at the resource being parsed.
 * tick, draw, the lifecycle methods and the message and event handlers forward to the list
 * members, and the door methods track which region the player occupies.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

public final class LevelLoader extends GameObject implements Runnable {

	private GameCore game;
	/**
	 * Holds Spawner objects; every method that walks it casts each element to Spawner.
	 */
	public Vector enemies;
	/**
	 * Holds ExitZone objects, matched by findExitAt and by name against overlay properties.
	 */
	public Vector exits;
	/**
	 * Holds Door objects used for region tracking.
	 */
	public Vector doors;
	/**
	 * The door whose doorwayRegion the player last entered; loadLevel clears it.
	 */
	public Door currentDoor;
	private SceneLoader mainResource;
	public SceneLoader secondaryResource;
	/**
	 * Tells readers whether the main stream (true) or the overlay stream (false) is being loaded.
	 */
	public static boolean loading = false;
	public static int loadStep = 0;
	/**
	 * The SceneLoader whose stream is being parsed; ExitZone.readExtra reads its strings from
	 * here.
	 */
	public static SceneLoader currentResource;
	
	public LevelLoader(GameCore game) {

		this.game = game;
		enemies = new Vector();
		exits = new Vector();
		doors = new Vector();
	}
	
	/**
	 * Calls tryOpen on every door. Then, for each door whose behavior is not 1 and whose first
	 * region, second region or objectId equals the player's typeId, it calls setCurrentState with
	 * the first region and then the second.
	 */
	public final void updateDoors(Entity actor) {

		// The player's typeId is its current region index, as stored by enterRegion.
		int _index = Game.instance.player.typeId;
		for (int i = 0; i < doors.size(); i++) {
			Door trigger = (Door) doors.elementAt(i);
			trigger.tryOpen(actor);
			if (trigger.behavior != 1) {
			    if (trigger.firstRegion == _index || trigger.secondRegion == _index || trigger.objectId == _index) {
			        trigger.setCurrentState(trigger.firstRegion);
			        trigger.setCurrentState(trigger.secondRegion);
			    }
			}
		}
	}

	/**
	 * Clears the stage flags and marks both region layers of each door whose objectId equals
	 * state. Every door is then given state, whether or not it matched.
	 */
	public final void showRegion(int state) {

		Game.instance.stage.clearFlags();
		for (int i = 0; i < doors.size(); i++) {
			Door trigger = (Door) doors.elementAt(i);
			if (trigger.objectId == state) {
				Game.instance.stage.markLayer(trigger.firstRegion);
				Game.instance.stage.markLayer(trigger.secondRegion);
			}
			trigger.setCurrentState(state);
		}
	}

	/**
	 * Stores the region on the entity first. If the current door's doorwayRegion already equals
	 * index, it stays current; otherwise the first door with that doorwayRegion becomes current.
	 * If no door matches, currentDoor keeps its old value.
	 */
	public final void enterRegion(GameEntity tile, int index) {

		tile.typeId = index;
		if (currentDoor != null && currentDoor.doorwayRegion == index) {
			return;
		}
		for (int i = 0; i < doors.size(); i++) {
			Door trigger = (Door) doors.elementAt(i);
			if (trigger.doorwayRegion == index) {
				currentDoor = trigger;
				return;
			}
		}
	}

	public final void load(String levelName, String overlayName, String navMeshName) {

		loadLevel(levelName, overlayName, navMeshName);
	}

	// Returns the first enabled exit zone whose box contains the actor's position.
	public final ExitZone findExitAt(Entity actor) {

		int size = exits.size();
		for (int i = 0; i < size; i++) {
			ExitZone player = (ExitZone) exits.elementAt(i);
			float dx = Math.abs(player.positionVector[0] - actor.positionVector[0]);
			float dy = Math.abs(player.positionVector[1] - actor.positionVector[1]);
			float dz = Math.abs(player.positionVector[2] - actor.positionVector[2]);
			// Bit 0x80 is set or cleared by the overlay's enabled property. For example, with x =
			// 2 an actor 1.5 away in X passes that axis, but one 2.0 away does not.
			if (dx < player.x && dz < player.y && dy < player.z && (player.flags & 0x80L) != 0L) {
				player.state++;
				player.state = 0;
				return player;
			}
			player.state = 0;
		}
		return null;
	}

	public final void loadLevel(String levelName, String overlayName, String navMeshName) {

		// Each setSegment call moves the progress range forward, from 0-10 through to 95-100 at
		// the end.
		Game.instance.progress.setSegment(0, 10);
		
		SceneWorld stage;
		(stage = GameCore.getInstance().stage).swapCaches();

		Game.instance.progress.setSegment(10, 15);
		
		// A main resource with bit 0x20000000000 set is not destroyed here; the field is
		// reassigned below in both cases.
		if (mainResource != null && (mainResource.flags & 0x20000000000L) == 0L) {
			mainResource.destroy();
			mainResource = null;
		}

		if (secondaryResource != null) {
			secondaryResource.destroy();
			secondaryResource = null;
		}

		currentDoor = null;
		
		// The old nav mesh is released but the field is not nulled; it is replaced only when a
		// nav-mesh name is given.
		if (Game.instance.navMesh != null) {
			Game.instance.navMesh.release();
		}

		Game.instance.progress.setSegment(15, 20);

		// Emptied so this load starts with none of the previous level's spawners, exits or doors.
		enemies.removeAllElements();
		exits.removeAllElements();
		doors.removeAllElements();

		try {
		    Game.instance.progress.setSegment(20, 25);
	
		    // SceneLoader.loading stays true through both streams and is cleared after
		    // rebuildLists, or in the catch if reading fails.
		    SceneLoader.loading = true;
		    loadStep = 0;
		    loading = true;
	        Game.instance.progress.setSegment(25, 40);
	        DataInputStream mainStream = null;

	        // reuse a resource that is already loaded under this name
	        Level levelData = game.currentLevel;
	        SceneLoader found = null;
	        // A resource already held by the level under the same name is reused instead of being
	        // loaded again.
	        if (levelName != null && levelData.resources != null) {
	            for (int i = 0; i < levelData.resources.size(); i++) {
	                SceneLoader resource = (SceneLoader) levelData.resources.elementAt(i);
	                if (levelName.equals(resource.name)) {
	                    found = resource;
	                    break;
	                }
	            }
	        }
		    mainResource = found;
		    boolean reused = false;
		    // Only a fresh resource opens a stream; a reused one leaves mainStream null and is
		    // never re-read below.
		    if (mainResource == null) {
		        mainResource = new SceneLoader(game, this);
		        currentResource = mainResource;
		        mainStream = mainResource.load(levelName);
		    } else {
		        reused = true;
		    }
		    DataInputStream overlayStream = null;
	
	        Game.instance.progress.setSegment(40, 55);
	        
		    // A null or empty name skips the nav mesh.
		    if (navMeshName != null && navMeshName.length() != 0) {
			    Game.instance.navMesh = new NavMesh();
		        Game.instance.navMesh.loadFromResource(navMeshName);
		    }
	
		    // The overlay is opened with loading false and becomes currentResource for the
		    // duration of its load call.
		    if (overlayName != null && overlayName.length() != 0) {
	            secondaryResource = new SceneLoader(game, this);
	            loading = false;
	            currentResource = secondaryResource;
	            overlayStream = secondaryResource.load(overlayName);
	        }
	
	        Game.instance.progress.setSegment(55, 65);

	        // The stage is reset after both streams are opened but before either is read.
	        game.stage.reset();
	        loading = true;
	        
		    if (mainStream != null) {
		        // currentResource is pointed back at the main resource, since opening the overlay
		        // changed it.
		        currentResource = mainResource;
		        mainResource.readUpdate(mainStream);
		        mainStream.close();
		    }
	
		    loading = false;
		    Game.instance.progress.setSegment(65, 85);

		    if (secondaryResource != null && overlayStream != null) {
		        currentResource = secondaryResource;
		        secondaryResource.readUpdate(overlayStream);
		        overlayStream.close();
		    }

		    // a reused resource hands its children back to their lists
		    if (reused && mainResource != null) {
		        SceneLoader resource = mainResource;
		        SceneWorld world = game.stage;
		        // The layer count is restored only when the cached index is positive.
		        if (resource.levelIndex > 0) {
		            world.setLayerCount(resource.levelIndex);
		        }
		        if (resource.sceneObjects != null) {
		            for (int i = 0; i < resource.sceneObjects.size(); i++) {
		                GameObject child;
		                // Children with bit 0x1 set take their group as their layer.
		                if (((child = (GameObject) resource.sceneObjects.elementAt(i)).flags & 0x1L) != 0L) {
		                    child.layer = child.group;
		                }
		                // Spawners go to enemies and exits to exits. GameEntity objects with
		                // neither 0x1000 nor 0x800 set go to the stage on the main entity layer,
		                // and anything else goes to the stage as it is.
		                LevelLoader owner = resource.owner;
		                if (child instanceof Spawner) {
		                    owner.enemies.addElement(child);
		                } else if (child instanceof ExitZone) {
		                    owner.exits.addElement(child);
		                } else if (child instanceof GameEntity && (child.flags & 0x1800L) == 0L) {
		                    GameEntity tile = (GameEntity) child;
		                    tile.layer = (byte) owner.mainResource.entityLayer;
		                    owner.game.stage.objects.addElement(tile);
		                } else {
		                    owner.game.stage.objects.addElement(child);
		                }
		            }
		        }
		    }

		    SceneLoader overlay;
		    // Each overlay property names an exit; the first exit with that objectName receives
		    // it. enabled drives bit 0x80, which findExitAt tests, and hidden drives bit 0x8, one
		    // of the two bits draw requires.
		    if (secondaryResource != null && (overlay = secondaryResource).propertyList != null) {
		        Level library = Game.instance.currentLevel;
		        for (int i = 0; i < overlay.propertyList.length; i++) {

		            Property property = overlay.propertyList[i];
		            LevelLoader owner = overlay.owner;
		            int count = owner.exits.size();
		            ExitZone player = null;
		            for (int k = 0; k < count; k++) {
		                ExitZone candidate = (ExitZone) owner.exits.elementAt(k);
		                if (property.name.equals(candidate.objectName)) {
		                    player = candidate;
		                    break;
		                }
		            }

		            // Properties that name no loaded exit are skipped.
		            if (player == null)
		                continue;

		            if (!property.enabled) {
		                player.flags &= ~0x80L;
		            } else {
		                player.flags |= 0x80L;
		            }
		            if (!property.hidden) {
		                player.flags &= ~8L;
		            } else {
		                player.flags |= 8L;
		            }

		            // The destination is the first library entry whose alias equals the property
		            // value, or null when none matches.
		            ResourceEntry texture = null;
		            if (library.entries != null) {
		                for (int k = 0; k < library.entries.size(); k++) {
		                    ResourceEntry entry = (ResourceEntry) library.entries.elementAt(k);
		                    if (property.value.equals(entry.alias)) {
		                        texture = entry;
		                        break;
		                    }
		                }
		            }
		            player.destination = texture;
		        }
		    }

            // On an IOException this call is skipped, but loading continues with spawner
            // resolution and the player.
            game.stage.rebuildLists();
			SceneLoader.loading = false;
			
		} catch (IOException e) {
		    e.printStackTrace();
		    SceneLoader.loading = false;
		}
		
		Game.instance.progress.setSegment(85, 95);
		if (enemies != null) {
			for (int i = 0; i < enemies.size(); i++) {
				Spawner group = (Spawner) enemies.elementAt(i);
				SceneWorld world = Game.instance.stage;
				int count = group.items.size();
				Level levelData = Game.instance.currentLevel;
				// resolve item names to actors, dropping unknown ones
				for (int k = count - 1; k >= 0; k--) {
					String name = (String) group.items.elementAt(k);
					Entity actor;
					// A name is looked up among stage objects first and then among the level's
					// actors.
					if ((actor = (Entity) world.findByName(name)) == null) {
					    actor = (Entity) levelData.findActor(name);
					}
					if (actor != null) {
						// The item's String is replaced in place by the actor, and the spawner
						// becomes its controller. Walking backwards keeps removals from shifting
						// entries not yet visited. For example, with [a, b, c] and b unknown: c is
						// replaced, b is removed, then a is replaced.
						actor.controller = group;
						group.items.setElementAt(actor, k);
					} else {
						group.items.removeElementAt(k);
					}
				}
				int slotCount = group.slots.size();
				for (int k = 0; k < slotCount; k++) {
					SpawnSlot node;
					if ((node = (SpawnSlot) group.slots.elementAt(k)) != null) {
						// Slots without userData are skipped. Otherwise the name becomes the stage
						// object, or failing that whatever findActor returns, which may be null.
						if (node.userData == null)
							continue;

						GameObject target;
    					if ((target = world.findByName((String) node.userData)) == null) {
    						node.userData = levelData.findActor((String) node.userData);
    					} else {
    						node.userData = target;
    					}
					}
				}
				if (group.items.size() > 0)
					group.items.elementAt(0);
				System.out.println("---IUSpawner 10");
			}
		}

            // The request flag is cleared whether or not a checkpoint is loaded.
            if (GameCore.instance.restoreNeeded) {
                GameCore.instance.restoreNeeded = false;
                if (GameCore.instance.resumed) {   // only this game's checkpoint, not an older game's record
                    Game.instance.currentLevel.loadCheckpoint();
                }
            }
		GameEntity level;
		(level = Game.instance.player).layer = (byte) mainResource.entityLayer;
		// mainResource is assigned before any stream is read, so it is set here even after an
		// IOException.
		game.stage.addEntity(level);
		level.enterLevel();
		// onCreate runs on the stage captured at the start of this method.
		stage.onCreate();
		level.removed = true;
		
		ModelCache.clear();
		ModelCache.entries.clear();
		
		Game.instance.progress.setSegment(95, 100);
		
		// finish is called only while the progress display is active.
		if (Game.instance.progress.active) {
		    Game.instance.progress.finish();
		}
		
		try {
            Thread.sleep(100L);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
	}
	
	public final void clear() {

		enemies.removeAllElements();
		exits.removeAllElements();
		doors.removeAllElements();
	}

	/**
	 * After this every list-walking method would dereference null, so the loader must not be used
	 * again.
	 */
	public final void destroy() {

		super.destroy();
		clear();
		game = null;
		enemies = null;
		exits = null;
		doors = null;
		currentDoor = null;
	}

	/**
	 * An inactive spawner activates once spawnLimit is -1 or the game time reaches it, and both
	 * check times are stamped with the current time. It is not ticked in the same call because of
	 * the else. For example, with spawnLimit 5000 it waits at gameTime 4999 and activates at 5000.
	 * Active spawners tick only while bit 0x80 is set.
	 */
	public final void tick(GameCore current, int delta) {

		for (int i = 0; i < enemies.size(); i++) {
			Spawner group;
			if (!(group = (Spawner) enemies.elementAt(i)).active) {
				if (group.spawnLimit == -1 || group.spawnLimit <= Game.instance.gameTime) {

					group.active = true;
					group.lastCheckTime = Game.instance.gameTime;
					group.nextSpawnTime = group.lastCheckTime;
				}
			} else if ((group.flags & 0x80L) != 0L) {
				group.tick(current, delta);
			}
		}

		// Exits tick every frame, but doors tick only when both bits 0x1 and 0x8 are set.
		for (int playerCount = exits.size(), i = 0; i < playerCount; i++) {
			ExitZone player;
			(player = (ExitZone) exits.elementAt(i)).tick(current, delta);
		}

		int triggerCount = doors.size();
		for (int i = 0; i < triggerCount; i++) {
			Door trigger;
			if (((trigger = (Door) doors.elementAt(i)).flags & 0x9L) == 9L) {
				trigger.tick(current, delta);
			}
		}
	}

	/**
	 * Turns each relative spawnLimit into an absolute game time, skipping -1. For example, 3000 at
	 * gameTime 10000 becomes 13000. The sum is cast to int.
	 */
	public final void advanceTime() {

		for (int i = 0; i < enemies.size(); i++) {
			Spawner group;
			if ((group = (Spawner) enemies.elementAt(i)).spawnLimit == -1) {
				continue;
			}

			group.spawnLimit = (int) (group.spawnLimit + Game.instance.gameTime);
		}
	}

	public final void onExit() {

		for (int i = 0; i < enemies.size(); i++) {
			Spawner group;
			(group = (Spawner) enemies.elementAt(i)).onExit();
		}
	}

	public final void run() {

		for (int i = 0; i < enemies.size(); i++) {
			Spawner group;
			(group = (Spawner) enemies.elementAt(i)).run();
		}
	}

	/**
	 * Only exits with both bits 0x1 and 0x8 set are drawn.
	 */
	public final void draw(Engine engine) {

		for (int playerCount = exits.size(), i = 0; i < playerCount; i++) {
			ExitZone player;
			if (((player = (ExitZone) exits.elementAt(i)).flags & 0x9L) == 9L) {

				player.draw(engine);
			}
		}
	}

	/**
	 * The inherited handler runs first, then the overlay resource, then each spawner in list
	 * order.
	 */
	public final void onEnter() {

	    super.onEnter();
		if (secondaryResource != null) {
			secondaryResource.onEnter();
		}

		for (int i = 0; i < enemies.size(); i++) {
			Spawner group;
			(group = (Spawner) enemies.elementAt(i)).onEnter();
		}
	}

	/**
	 * Every spawnQueue element is cast to Unit and restarted.
	 */
	public final void restartUnits() {

		int count = enemies.size();
		for (int i = 0; i < count; i++) {
			Spawner group = (Spawner) enemies.elementAt(i);
			int activeCount = group.spawnQueue.size();
			for (int k = 0; k < activeCount; k++) {
				Unit actor;
				(actor = (Unit) group.spawnQueue.elementAt(k)).restart();
			}
		}
	}

	/**
	 * All spawners read from the same stream, one after another in list order.
	 */
	public final void onMessage(RecordInputStream input) throws IOException {

		for (int i = 0; i < enemies.size(); i++) {
			Spawner group;
			(group = (Spawner) enemies.elementAt(i)).onMessage(input);
		}
	}

	public final void onEvent(Event event) throws IOException {

		for (int i = 0; i < enemies.size(); i++) {
			Spawner group;
			(group = (Spawner) enemies.elementAt(i)).onEvent(event);
		}
	}
}
