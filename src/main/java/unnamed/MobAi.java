/*
 * Runs one enemy's AI. After a start delay and a first tick that loads the nav meshes, each later
 * tick scores the behaviours enabled in the mob's behaviourFlags, switches to the top score and
 * advances that behaviour's stage machine. Behaviours that walk somewhere build a waypoint list
 * and set the 0x40000000 bit in flags. While that bit is set, followPath moves the mob one
 * waypoint per call and the behaviour itself waits. Ranged shots and melee hits run as a separate
 * sequence that updateSequence advances every tick and marks finished with sequence 3, which the
 * behaviours poll. State lives in the flags word, the per-behaviour stage bytes and the inherited
 * timers, and the scratch arrays in MathUtil are overwritten by wander, flee, path building and
 * shooting.
 */
package unnamed;

import java.util.Vector;

/**
 * Enemy AI: picks a behaviour from the mob's behaviour flags and drives pathing, shooting and melee attacks.
 */
public final class MobAi extends EntityState {
    private Mob mob;
    /**
     * 0 until the first started tick loads the meshes, then 1; reset puts it back to 0.
     */
    private byte state;

    /** Raw node path returned by the nav mesh */
    private Vector path;

    /** Timer for periodic nav mesh refresh */
    private CountdownTimer repathTimer;

    /** Initialization delay timer */
    private CountdownTimer startDelay;

    /** Scratch point for path construction */
    private Vector3 scratchPoint;

    /**
     * Player position captured when a shot sequence starts.
     */
    private float[] lastPos;

    /** Behaviour bits (as behaviourFlags) of the running behaviour, 0x40000000 while following a path */
    private long flags;
    /**
     * Priority scores recomputed each tick from behaviourFlags, 0 meaning not eligible: wander 0,
     * leap 10, chase 20, aim 30, flee 50, roam 80, attack 127; the highest is selected.
     */
    private byte wanderCode, leapCode, chaseCode, aimCode, fleeCode, attackCode, roamCode;
    /**
     * Step counters, one per behaviour; each is set to 0 when its behaviour is newly selected and
     * moved on by that behaviour's switch. phase belongs to path following: 1 just built, 2
     * walking, 3 finished.
     */
    private byte roamStage, wanderStage, aimPhase, leapStage, chaseStage, fleeStage, attackStage, phase;
    /**
     * State handed to the mob by moveTo and given back by followPath when the walk ends.
     */
    private int targetState;
    private float moveSpeed;
    /**
     * Squared distance scratch; thresholds compare squares, so 3600 is 60 units, 1600 is 40 and
     * 18225 is 135.
     */
    private float distSq;

    /** Shot sequence: 1 firing, 2 striking, 3 done */
    private byte sequence;
    /**
     * Shots left in the current volley or burst; the sequence ends once it reaches 0.
     */
    private int sequenceCount;
    /**
     * Milliseconds armed on sequenceTimer before each shot.
     */
    private long sequenceDelay;

    /**
     * scratchPoint, path and lastPos are allocated once here and reused by every later path and
     * shot.
     */
    public MobAi(Mob m) {
        this.mob = m;
        this.stateTimer = new CountdownTimer();
        this.startDelay = new CountdownTimer();
        this.flags = 0L;
        this.state = 0;
        this.lastPos = new float[3];
        this.scratchPoint = new Vector3((byte) 0);
        this.path = new Vector();
        this.repathTimer = new CountdownTimer();
        // Armed at construction, so once the AI has started, the mesh under the mob is looked up
        // again each time this timer elapses, with 1000 ms passed to startRepeating.
        this.repathTimer.startRepeating(1000L);
    }

    /**
     * Advances the AI one step: start delay first, then the periodic mesh lookup, then either the
     * one-time setup of state 0 or the scoring and running of behaviours in state 1.
     */
    public void tick() {
        if (startDelay.isRunning()) {
            startDelay.tick();
            if (startDelay.checkElapsed()) {
                // Within this class started is set only here; in mode 0 a mob that is not yet
                // registered is added to the stage at the same moment.
                started = true;
                if (GameCore.mode == 0 && !mob.registered) {
                    GameCore.instance.stage.addEntity(mob);
                }
            }
        }
        if (!started) {
            return;
        }
        if (repathTimer.isRunning()) {
            repathTimer.tick();
            if (repathTimer.checkElapsed()) {
                refreshNavMesh();
            }
        }

        // State 0 spends a whole tick loading activeMesh from GameCore and the mesh under the mob;
        // behaviours first run on the tick after.
        switch (state) {
            case 0:
                activeMesh = GameCore.getNavMesh();
                refreshNavMesh();
                state = 1;
                return;

            case 1:
                wanderCode = 0;

                if ((mob.behaviourFlags & 1L) != 0L) {
                    leapCode = 10;
                } else {
                    leapCode = 0;
                }

                if ((mob.behaviourFlags & 2L) != 0L) {
                    chaseCode = 20;
                } else {
                    chaseCode = 0;
                }

                if ((mob.behaviourFlags & 0x10L) != 0L) {
                    // Aim scores only when neither leap (1) nor chase (2) is enabled; leap and
                    // chase strip those bits from behaviourFlags when the player comes within 135
                    // units, which makes aim eligible on a later tick.
                    if (((mob.behaviourFlags & 1L) == 0L) && ((mob.behaviourFlags & 2L) == 0L)) {
                        aimCode = 30;
                    } else {
                        aimCode = 0;
                    }
                } else {
                    aimCode = 0;
                }

                if ((mob.behaviourFlags & 4L) != 0L) {
                    // Flee scores only while the player is within 60 units; farther away it drops
                    // to 0 and another behaviour can win.
                    distSq = MathUtil.distSq3(PlayerController.instance.positionVector, mob.positionVector);
                    if (distSq < 3600.0F) {
                        fleeCode = 50;
                    } else {
                        fleeCode = 0;
                    }
                } else {
                    fleeCode = 0;
                }

                if ((mob.behaviourFlags & 8L) != 0L) {
                    // 127 is the largest byte value, so an enabled melee attack outranks every
                    // other code.
                    attackCode = 127;
                } else {
                    attackCode = 0;
                }

                if ((mob.behaviourFlags & 0x40L) != 0L) {
                    // Roam scores 80 unless the mob and the player are on the same nav mesh,
                    // compared by identity; a null mesh on either side also counts as not shared.
                    if (navMesh != null && PlayerController.instance.navMesh != null) {
                        if (navMesh == PlayerController.instance.navMesh) {
                            roamCode = 0;
                            /** Clear the roaming flag once the player shares our mesh */
                            if ((flags & 0x40L) != 0L) {
                                flags &= ~0x40L;
                            }
                        } else {
                            roamCode = 80;
                        }
                    } else {
                        roamCode = 80;
                    }
                } else {
                    roamCode = 0;
                }

                /** Select the highest priority behavior (Winner Takes All) */
                if ((mob.behaviourFlags & 0x4000001fL) != 0L) {
                    // maxId is the highest of the seven codes. Ties go to the first matching
                    // branch below, so when every code is 0, for instance a flee-only mob with the
                    // player 60 or more units away, the roam branch is taken.
                    int maxId = MathUtil.maxByte(
                            MathUtil.maxByte(leapCode, chaseCode, fleeCode, attackCode),
                            aimCode, wanderCode, roamCode);

                    // A newly selected behaviour resets the current one and starts at stage 0.
                    if (roamCode == maxId) {
                        if ((flags & 0x40L) == 0L) {
                            // clearState drops the path bit and bits 0x1f but not 0x20 or 0x40, so
                            // a roam or wander bit set earlier stays set beside the new one and,
                            // being checked first below, is the one that runs.
                            clearState();
                            flags |= 0x40L;
                            roamStage = 0;
                        }
                    } else if (wanderCode == maxId) {
                        if ((flags & 0x20L) == 0L) {
                            clearState();
                            flags |= 0x20L;
                            wanderStage = 0;
                        }
                    } else if (aimCode == maxId) {
                        if ((flags & 0x10L) == 0L) {
                            clearState();
                            flags |= 0x10L;
                            aimPhase = 0;
                        }
                    } else if (leapCode == maxId) {
                        if ((flags & 1L) == 0L) {
                            clearState();
                            flags |= 1L;
                            leapStage = 0;
                        }
                    } else if (chaseCode == maxId) {
                        if ((flags & 2L) == 0L) {
                            clearState();
                            flags |= 2L;
                            chaseStage = 0;
                        }
                    } else if (fleeCode == maxId) {
                        if ((flags & 4L) == 0L) {
                            clearState();
                            flags |= 4L;
                            fleeStage = 0;
                        }
                    } else if (attackCode == maxId && (flags & 8L) == 0L) {
                        clearState();
                        flags |= 8L;
                        attackStage = 0;
                    }
                } else {
                    flags &= ~0x4000001fL;
                }

                /** Execute the active behavior */
                if ((flags & 0x40000000L) != 0L) {
                    // Walking along the built path
                    switch (phase) {
                        // Phase 1 is set right after a path is built; this first call sends the
                        // mob to waypoint one.
                        case 1:
                            phase = 2;
                            followPath();
                            break;
                        case 2:
                            // Each followPath call uses up one waypoint, so a grounded mob moves
                            // to the next waypoint each tick; off the ground it only does so
                            // within 40 units of the player.
                            if (mob.grounded) {
                                followPath();
                                break;
                            }
                            if (MathUtil.distSq3(mob.positionVector, PlayerController.instance.positionVector) < 1600.0F) {
                                followPath();
                            }
                            break;
                        case 3:
                            // Clearing the bit hands control back to whichever behaviour left its
                            // stage waiting for the walk, such as wander or flee stage 2.
                            flags &= ~0x40000000L;
                            break;
                        default:
                            break;
                    }
                } else if ((flags & 0x40L) != 0L) {
                    switch (roamStage) {
                        case 0:
                            roamStage = 1;
                            break;
                        case 1: {
                            // Picks a random triangle of activeMesh and walks to its centre at
                            // speed 9 in mob state 3; targetState is not set here, so arrival
                            // restores the value the last moveTo stored.
                            roamStage = 2;
                            NavNode sp2 = activeMesh.m_triangles[MathUtil.random.nextInt(activeMesh.m_triangles.length)];
                            float destX = sp2.centerX;
                            float destZ = sp2.centerZ;
                            float speed2 = 9.0F;
                            int targetStateCode = 3;
                            flags |= 0x40000000L;
                            phase = 1;
                            buildPath(activeMesh, destX, destZ);
                            mob.setState(targetStateCode);
                            moveSpeed = speed2;
                            break;
                        }
                        // After a path ends, stages 2, 3 and 0 each use one tick, and the next
                        // triangle is chosen on the fourth.
                        case 2:
                            roamStage = 3;
                            break;
                        case 3:
                            roamStage = 0;
                            break;
                        default:
                            break;
                    }
                } else if ((flags & 0x20L) != 0L) {
                    switch (wanderStage) {
                        case 0:
                            wanderStage = 1;
                            break;
                        case 1: {
                            wanderStage = 2;
                            NavNode node;
                            do {
                                MathUtil.targetMatrix[1] = mob.positionVector[1];
                                // nextInt(400) minus 200 gives an offset of -200 to 199 on each
                                // axis; points are drawn again until one lies on the mob's nav
                                // mesh.
                                MathUtil.targetMatrix[0] = mob.positionVector[0] + MathUtil.random.nextInt(400) - 200.0F;
                                MathUtil.targetMatrix[2] = mob.positionVector[2] + MathUtil.random.nextInt(400) - 200.0F;
                            } while ((node = navMesh.pickTriangle((int) MathUtil.targetMatrix[0], (int) MathUtil.targetMatrix[2])) == null);
                            float targetX4 = MathUtil.targetMatrix[0];
                            float targetZ4 = MathUtil.targetMatrix[2];
                            moveTo(targetX4, targetZ4, 3, 7.5F, 0.0F);
                            mob.animator.play(1);
                            break;
                        }
                        case 2:
                            // Reached only after the path bit is cleared, that is, once the mob
                            // has walked the whole path.
                            mob.setState(0);
                            mob.animator.play(0);
                            mob.halt();
                            wanderStage = 3;
                            break;
                        case 3:
                            // With the wander bit gone, the next tick runs the next set bit in
                            // order or whatever scoring selects.
                            flags &= ~0x20L;
                            break;
                        default:
                            break;
                    }
                } else if ((flags & 0x10L) != 0L) {
                    updateAim();
                } else if ((flags & 1L) != 0L) {
                    updateLeap();
                } else if ((flags & 2L) != 0L) {
                    switch (chaseStage) {
                        case 0:
                            mob.setState(1);
                            mob.animator.play(3);
                            mob.setTarget(PlayerController.instance);
                            // nextLong can be negative, so nextLong() % 1500 lies between -1499
                            // and 1499 and the wait is 1 to 2999 ms; every randomised wait in this
                            // class follows this pattern.
                            stateTimer.start(1500L + MathUtil.random.nextLong() % 1500L);
                            chaseStage = 1;
                            break;

                        case 1:
                            if (stateTimer.isRunning()) {
                                stateTimer.tick();
                                if (stateTimer.checkElapsed()) {
                                    chaseStage = 2;
                                }
                            }
                            break;

                        case 2:
                            chaseStage = 5;
                            // Three shots 800 ms apart; stage 5 then polls sequence until
                            // updateSequence sets it to 3.
                            startBurst((byte) 3);
                            break;

                        case 3:
                            if (stateTimer.isRunning()) {
                                stateTimer.tick();
                                if (stateTimer.checkElapsed()) {
                                    chaseStage = 4;
                                }
                            }
                            break;

                        case 4:
                            chaseStage = 1;
                            stateTimer.start(1500L + MathUtil.random.nextLong() % 1500L);
                            mob.setState(1);
                            mob.animator.play(3);
                            mob.setTarget(PlayerController.instance);
                            break;

                        case 5:
                            if (sequence == 3) {
                                // A mob that can also aim drops leap and chase when the player is
                                // within 135 units, so aim becomes eligible at the next scoring;
                                // with the player farther away it stays in stage 5 and checks
                                // again each tick.
                                if ((mob.behaviourFlags & 0x10L) != 0L) {
                                    distSq = MathUtil.distSq3(PlayerController.instance.positionVector, mob.positionVector);
                                    if (distSq < 18225.0F) {
                                        System.out.println("---anti corner/squat");
                                        mob.behaviourFlags &= ~1L;
                                        mob.behaviourFlags &= ~2L;
                                    }
                                    break;
                                }
                                // Without aim, it idles 1 to 1999 ms, then stage 4 restarts the
                                // cycle at stage 1 with a new wait.
                                stateTimer.start(1000L + MathUtil.random.nextLong() % 1000L);
                                chaseStage = 3;
                                mob.setState(0);
                                mob.animator.play(0);
                            }
                            break;

                        default:
                            break;
                    }
                } else if ((flags & 4L) != 0L) {
                    updateFlee();
                } else if ((flags & 8L) != 0L) {
                    updateAttack();
                }

                updateSequence();
                break;

            default:
                break;
        }
    }

    /**
     * Arms the delay before the AI starts.
     * @param delta the delay in milliseconds.
     */
    public void wake(long delta) {
        // Until this delay elapses, tick returns before doing any AI work.
        startDelay.start(delta);
    }

    /**
     * Looks up the nav mesh under the mob.
     */
    private void refreshNavMesh() {
        // The mesh found at the mob's x and z; looked up again by the repeat timer, on the first
        // tick, by moveTo when the mob is off its mesh, and by clearState while roaming.
        navMesh = GameCore.instance.findNavMesh(mob.positionVector[0], mob.positionVector[2]);
    }

    /**
     * Builds a path to the destination and shortens it by skipping nodes that can be reached in a straight line.
     */
    private void buildPath(NavMesh startNode, float destX, float destZ) {
        // startNode is the mesh used both to search the path and to test shortcuts; when it is
        // null, cursor and pathSize keep what an earlier path left.
        if (startNode == null) {
            return;
        }

        // path receives the raw node chain from findPath; cursor.items receives the shortened
        // waypoint list that followPath walks.
        path.removeAllElements();
        startNode.findPath(path, mob.positionVector[0], mob.positionVector[2], destX, destZ);

        if (path != null && path.size() != 0) {
            cursor.clear();
            cursor.rewind();
            // segCount is the index in cursor.items of the current segment root, the waypoint from
            // which straight-line reach is tested.
            int segCount = 0;
            int numSteps = path.size();
            for (int i = 0; i < numSteps; i++) {
                NavNode cur = (NavNode) path.elementAt(i);

                if (i == 0) {
                    // With a single node the loop stops here without adding a waypoint, so
                    // pathSize becomes 0 and followPath halts the mob on its first call.
                    if (numSteps == 1) {
                        break;
                    }
                } else if (i == 1) {
                    // Node 0 is never added; node 1 becomes the first waypoint and the first
                    // segment root.
                    cursor.items.addElement(cur);
                    segCount = 0;
                } else if (i == segCount + 1) {
                    if (i == numSteps - 1) {
                        scratchPoint.coords[0] = destX;
                        scratchPoint.coords[1] = 0.0F;
                        scratchPoint.coords[2] = destZ;
                        cursor.items.addElement(scratchPoint);
                        segCount++;
                    }
                } else {
                    // Tests whether a straight walk from the segment root reaches this node; if it
                    // does, the nodes in between get no waypoint.
                    Object segRoot = cursor.items.elementAt(segCount);

                    boolean clear;
                    // In Hud mode 1 no line is marched, so each of these nodes counts as blocked.
                    if (Hud.instance.mode == 1) {
                        clear = false;
                    } else {
                        float sx = 0.0F;
                        float sy = 0.0F;
                        float sz = 0.0F;

                        if (segRoot instanceof NavNode) {
                            NavNode root = (NavNode) segRoot;
                            sx = root.centerX;
                            sy = 0.0F;
                            sz = root.centerZ;
                        } else if (segRoot instanceof Vector3) {
                            Vector3 v = (Vector3) segRoot;
                            sx = v.coords[0];
                            sy = v.coords[1];
                            sz = v.coords[2];
                        }

                        MathUtil.cameraMatrix[0] = cur.centerX - sx;
                        MathUtil.cameraMatrix[1] = 0.0F;
                        MathUtil.cameraMatrix[2] = cur.centerZ - sz;

                        // Remaining distance per axis
                        MathUtil.targetMatrix[0] = MathUtil.cameraMatrix[0];
                        MathUtil.targetMatrix[1] = MathUtil.cameraMatrix[1];
                        MathUtil.targetMatrix[2] = MathUtil.cameraMatrix[2];

                        // len is what normalize3 returns for the root-to-node delta; a zero length
                        // means the two centres coincide, which counts as reachable.
                        float len = MathUtil.normalize3(MathUtil.cameraMatrix);
                        if (len == 0.0F) {
                            System.out.println("--initTriWay finish 0");
                            clear = true;
                        } else {
                            // Per-axis steps from the unit direction, so each march step is 8
                            // units along the line. For a delta of (30, 40): length 50, direction
                            // (0.6, 0.8), steps 4.8 and 6.4; both axes finish after 7 steps, the
                            // last clamped to the 1.2 and 1.6 left over.
                            float walkStepX = Math.abs(MathUtil.cameraMatrix[0]) * 8.0F;
                            float walkStepZ = Math.abs(MathUtil.cameraMatrix[2]) * 8.0F;

                            // cameraMatrix[3..5] is the marching point, starting at the root;
                            // targetMatrix[0] and [2] hold the distance left, [4] and [6] the move
                            // for this step.
                            MathUtil.cameraMatrix[3] = sx;
                            MathUtil.cameraMatrix[4] = sy;
                            MathUtil.cameraMatrix[5] = sz;

                            boolean finX = false;
                            boolean finZ = false;
                            clear = true;

                            // March from the segment root towards the node; any step off the mesh blocks the shortcut
                            while (!finX || !finZ) {
                                if (MathUtil.targetMatrix[0] > 0.0F) {
                                    if (MathUtil.targetMatrix[0] > walkStepX) { MathUtil.targetMatrix[4] = walkStepX; MathUtil.targetMatrix[0] -= walkStepX; }
                                    else { MathUtil.targetMatrix[4] = MathUtil.targetMatrix[0]; MathUtil.targetMatrix[0] = 0.0F; finX = true; }
                                } else if (MathUtil.targetMatrix[0] < 0.0F) {
                                    if (MathUtil.targetMatrix[0] < -walkStepX) { MathUtil.targetMatrix[4] = -walkStepX; MathUtil.targetMatrix[0] += walkStepX; }
                                    else { MathUtil.targetMatrix[4] = MathUtil.targetMatrix[0]; MathUtil.targetMatrix[0] = 0.0F; finX = true; }
                                } else {
                                    MathUtil.targetMatrix[4] = 0.0F; finX = true;
                                }

                                if (MathUtil.targetMatrix[2] > 0.0F) {
                                    if (MathUtil.targetMatrix[2] > walkStepZ) { MathUtil.targetMatrix[6] = walkStepZ; MathUtil.targetMatrix[2] -= walkStepZ; }
                                    else { MathUtil.targetMatrix[6] = MathUtil.targetMatrix[2]; MathUtil.targetMatrix[2] = 0.0F; finZ = true; }
                                } else if (MathUtil.targetMatrix[2] < 0.0F) {
                                    if (MathUtil.targetMatrix[2] < -walkStepZ) { MathUtil.targetMatrix[6] = -walkStepZ; MathUtil.targetMatrix[2] += walkStepZ; }
                                    else { MathUtil.targetMatrix[6] = MathUtil.targetMatrix[2]; MathUtil.targetMatrix[2] = 0.0F; finZ = true; }
                                } else {
                                    MathUtil.targetMatrix[6] = 0.0F; finZ = true;
                                }

                                MathUtil.cameraMatrix[3] += MathUtil.targetMatrix[4];
                                MathUtil.cameraMatrix[5] += MathUtil.targetMatrix[6];

                                // Each stepped point, the node centre included, must fall on a
                                // triangle of startNode.
                                NavNode t = startNode.pickTriangle(MathUtil.cameraMatrix[3], MathUtil.cameraMatrix[5]);
                                if (t == null) {
                                    clear = false;
                                    break;
                                }
                            }
                        }
                    }

                    // Blocked: the previous node becomes a waypoint and the new segment root; if
                    // this was the last node, it is added too and the loop ends, so the path ends
                    // on that node's centre, not on destX and destZ.
                    if (!clear) {
                        NavNode rememberPos = (NavNode) path.elementAt(i - 1);
                        cursor.items.addElement(rememberPos);
                        segCount++;

                        if (i == numSteps - 1) {
                            cursor.items.addElement(cur);
                            break;
                        }
                    } else if (i == numSteps - 1) {
                        // Target is reachable
                        scratchPoint.coords[0] = destX;
                        // scratchPoint is a single reused object, so the destination waypoint of
                        // each new path is written into the same Vector3.
                        scratchPoint.coords[1] = 0.0F;
                        scratchPoint.coords[2] = destZ;
                        cursor.items.addElement(scratchPoint);
                        break;
                    }
                }
            }

            // followPath counts pathIndex up to pathSize, one waypoint per call.
            pathSize = cursor.items.size();
            pathIndex = 0;
        }
    }

    /**
     * Starts five shots 400 ms apart without changing the mob's state or animation; lastPos is
     * taken once, so every shot of the volley aims where the player stood at this moment.
     */
    private void startVolley(byte nextState) {
        sequence = 1;
        mob.setTarget(PlayerController.instance);
        mob.halt();
        sequenceCount = 5;
        sequenceDelay = 400L;
        lastPos[0] = PlayerController.instance.positionVector[0];
        lastPos[1] = PlayerController.instance.positionVector[1];
        lastPos[2] = PlayerController.instance.positionVector[2];
    }

    /**
     * Like startVolley, but three shots 800 ms apart, and it switches the mob to state 2 and
     * animation 2 first.
     */
    private void startBurst(byte nextState) {
        sequence = 1;
        mob.setState(2);
        mob.animator.play(2);
        mob.setTarget(PlayerController.instance);
        mob.halt();
        sequenceCount = 3;
        sequenceDelay = 800L;
        lastPos[0] = PlayerController.instance.positionVector[0];
        lastPos[1] = PlayerController.instance.positionVector[1];
        lastPos[2] = PlayerController.instance.positionVector[2];
    }

    /**
     * Commits the AI to move to a specific world coordinate within a region.
     */
    private void moveTo(float destX, float destZ, int nextState, float speed, float anchorY) {
        // If the mob's position is not on navMesh, the mesh is looked up again so that the path is
        // searched on the mesh under the mob.
        NavNode testRegion = navMesh.pickTriangle(mob.positionVector[0], mob.positionVector[2]);
        if (testRegion == null) {
            refreshNavMesh();
        }
        targetState = nextState;
        // The path bit and phase 1 make the following ticks walk the path instead of running the
        // calling behaviour.
        flags |= 0x40000000L;
        phase = 1;
        buildPath(navMesh, destX, destZ);
        mob.setState(nextState);
        moveSpeed = speed;
    }

    /**
     * Called on every state-1 tick after the behaviour. Sequence 1 fires ranged shots, 2 waits for
     * a melee action, and 3 is the finished value the behaviours poll.
     */
    private void updateSequence() {
        switch (sequence) {
            case 1:
                // While shots remain, an idle sequenceTimer is armed with sequenceDelay, and each
                // elapse fires one shot and counts down; when the count is 0, this call sets
                // sequence to 3.
                if (sequenceCount > 0) {
                    if (sequenceTimer.isRunning()) {
                        sequenceTimer.tick();
                        if (sequenceTimer.checkElapsed()) {

                            // Fire a shot towards the stored player position
                            Mob m = mob;
                            float x2 = lastPos[0];
                            float y2 = lastPos[1];
                            float z2 = lastPos[2];
                            // Direction from the mob to lastPos, normalised; the shot starts 24
                            // units above the mob's position.
                            MathUtil.scratchVecB[0] = x2 - m.positionVector[0];
                            MathUtil.scratchVecB[1] = y2 - m.positionVector[1];
                            MathUtil.scratchVecB[2] = z2 - m.positionVector[2];
                            MathUtil.normalize3(MathUtil.scratchVecB);
                            Effects.instance.spawn(false, m.positionVector[0],
                                    m.positionVector[1] + 24.0F,
                                    m.positionVector[2],
                                    MathUtil.scratchVecB[0], MathUtil.scratchVecB[1], MathUtil.scratchVecB[2], m.shotRadius, -12);

                            sequenceCount--;
                            // Each shot sets state 2 and animation 2 again; followPath checks this
                            // state through stateId when a walk ends.
                            mob.setState(2);
                            mob.animator.play(2);
                            return;
                        }
                        break;
                    }
                    sequenceTimer.start(sequenceDelay);
                    return;
                }
                sequence = 3;
                return;

            case 2:
                // Set by the melee hit in updateAttack; finishes once the mob reports actionCode
                // 2.
                if (mob.actionCode == 2) {
                    sequence = 3;
                }
                break;

            default:
                break;
        }
    }

    /**
     * Advances the mob along the current path.
     */
    private void followPath() {
        // An empty waypoint list ends the walk at once, the same way as running past the last
        // waypoint.
        if (cursor.items.size() > 0) {
            pathIndex++;
            // pathIndex goes up before the check, so with pathSize 3 the calls at index 1, 2 and 3
            // move the mob and the fourth ends the walk.
            if (pathIndex <= pathSize) {
                Object seg = cursor.next();

                float destX = 0.0F;
                float destY = 0.0F;
                float destZ = 0.0F;

                // A NavNode waypoint gives its centre at height 0; the destination Vector3 gives
                // its stored coordinates.
                if (seg instanceof NavNode) {
                    NavNode node = (NavNode) seg;
                    destX = node.centerX;
                    destY = 0.0F;
                    destZ = node.centerZ;
                } else if (seg instanceof Vector3) {
                    Vector3 wp = (Vector3) seg;
                    destX = wp.coords[0];
                    destY = wp.coords[1];
                    destZ = wp.coords[2];
                }

                // The first waypoint of a roaming path is reached by setting the position
                // directly, at 3 above the minY of the region found under that point, if there is
                // one.
                if (pathIndex == 1 && (flags & 0x40L) != 0L) {
                    // Roaming starts by placing the mob on the first waypoint
                    Region r = (Region) GameCore.instance.stage.pick2d(destX, destZ);
                    if (r != null) {
                        destY = r.minY + 3.0F;
                    }
                    mob.setPosition(destX, destY, destZ);
                }

                // moveSpeed was set by moveTo or by the roam stage that built this path.
                mob.moveTo(destX, destY, destZ, moveSpeed);
                return;
            }
            mob.halt();
            // A mob still in state 2 plays animation 4 on arrival, and any other plays 0; both
            // take targetState, and phase 3 lets tick clear the path bit.
            if (mob.stateId == 2) {
                mob.setState(targetState);
                mob.animator.play(4);
            } else {
                mob.setState(targetState);
                mob.animator.play(0);
            }
            phase = 3;
            return;
        }
        mob.halt();
        if (mob.stateId == 2) {
            mob.setState(targetState);
            mob.animator.play(4);
        } else {
            mob.setState(targetState);
            mob.animator.play(0);
        }
        phase = 3;
    }

    /**
     * Aim behaviour: faces the player, waits, fires a volley, waits, then walks to a point nearby (once in story mode).
     */
    private void updateAim() {
        switch (aimPhase) {
            case 0:
                mob.setState(0);
                mob.animator.play(0);
                mob.setTarget(PlayerController.instance);
                // The 900 ms base with ±899 gives a wait of 1 to 1799 ms before each volley.
                stateTimer.start(900L + (MathUtil.random.nextLong() % 900L));
                aimPhase = 1;
                return;

            case 1:
                if (stateTimer.isRunning()) {
                    stateTimer.tick();
                    if (stateTimer.checkElapsed()) {
                        aimPhase = 4;
                        startVolley((byte) 5);
                        return;
                    }
                }
                break;

            case 2:
                aimPhase = 4;
                startVolley((byte) 5);
                return;

            case 3:
                // Wander idle timer
                if (stateTimer.isRunning()) {
                    stateTimer.tick();
                    if (stateTimer.checkElapsed()) {
                        // canRelocate is cleared before walking, so the next time this timer
                        // elapses in mode 0 the mob goes back to aiming in place.
                        if (GameCore.mode == 0) {
                            if (mob.canRelocate) {
                                mob.canRelocate = false;
                                aimPhase = 5;
                                mob.setState(3);
                                mob.animator.play(1);
                                // Offsets of -100 to 99 units per axis, walked at speed 5 in state
                                // 3; unlike wander and flee, the point is not checked against the
                                // mesh before moveTo.
                                float destX = mob.positionVector[0] + MathUtil.random.nextInt(200) - 100.0F;
                                float destZ = mob.positionVector[2] + MathUtil.random.nextInt(200) - 100.0F;
                                moveTo(destX, destZ, 3, 5.0F, 0.0F);
                                return;
                            }
                            mob.setState(0);
                            mob.animator.play(0);
                            mob.setTarget(PlayerController.instance);
                            mob.halt();
                            aimPhase = 1;
                            stateTimer.start(900L + (MathUtil.random.nextLong() % 900L));
                            return;
                        }
                        if (GameCore.mode == 1) {
                            // Mode 1: always walk
                            aimPhase = 5;
                            mob.setState(3);
                            mob.animator.play(1);
                            float destX = mob.positionVector[0] + MathUtil.random.nextInt(200) - 100.0F;
                            float destZ = mob.positionVector[2] + MathUtil.random.nextInt(200) - 100.0F;
                            moveTo(destX, destZ, 3, 5.0F, 0.0F);
                            return;
                        }
                    }
                }
                break;

            case 4:
                // Waits for updateSequence to finish the volley started from stage 1.
                if (sequence == 3) {
                    stateTimer.start(900L + (MathUtil.random.nextLong() % 900L));
                    aimPhase = 3;
                    mob.setState(0);
                    mob.animator.play(0);
                    return;
                }
                break;

            case 5:
                // Runs once the relocation walk is done, as the path bit holds this method back
                // until then.
                mob.setState(0);
                mob.animator.play(0);
                mob.setTarget(PlayerController.instance);
                mob.halt();
                aimPhase = 1;
                stateTimer.start(900L + (MathUtil.random.nextLong() % 900L));
                break;

            default:
                break;
        }
    }

    /**
     * Leap behaviour: idles facing the player, moves by the inherited offsetX, offsetY and
     * offsetZ, fires a volley on landing, then after a pause moves back by the same offset and
     * waits again, so the mob goes back and forth between two spots.
     */
    private void updateLeap() {
        switch (leapStage) {
            case 0:
                mob.setState(0);
                mob.animator.play(0);
                mob.setTarget(PlayerController.instance);
                stateTimer.start(1500L + (MathUtil.random.nextLong() % 1500L));
                leapStage = 1;
                return;

            case 1:
                if (stateTimer.isRunning()) {
                    stateTimer.tick();
                    if (stateTimer.checkElapsed()) {
                        leapStage = 2;
                        mob.setState(3);
                        mob.animator.play(1);
                        float destX = mob.positionVector[0] + offsetX;
                        float destY = mob.positionVector[1] + offsetY;
                        float destZ = mob.positionVector[2] + offsetZ;
                        mob.moveTo(destX, destY, destZ, 5.0F);
                        return;
                    }
                }
                break;

            case 2:
                // The volley waits until the mob reports grounded.
                if (mob.grounded) {
                    leapStage = 5;
                    startVolley((byte) 5);
                    return;
                }
                break;

            case 3:
                if (stateTimer.isRunning()) {
                    stateTimer.tick();
                    if (stateTimer.checkElapsed()) {
                        leapStage = 4;
                        mob.setState(3);
                        mob.animator.play(1);
                        float destX = mob.positionVector[0] - offsetX;
                        float destY = mob.positionVector[1] - offsetY;
                        float destZ = mob.positionVector[2] - offsetZ;
                        mob.moveTo(destX, destY, destZ, 5.0F);
                        return;
                    }
                }
                break;

            case 4:
                if (mob.grounded) {
                    mob.setState(0);
                    mob.animator.play(0);
                    mob.setTarget(PlayerController.instance);
                    mob.halt();
                    leapStage = 1;
                    stateTimer.start(1500L + (MathUtil.random.nextLong() % 1500L));
                }
                break;

            case 5:
                if (sequence == 3) {
                    // Same rule as chase stage 5: with aim enabled and the player within 135
                    // units, leap and chase are dropped from behaviourFlags.
                    if ((mob.behaviourFlags & 0x10L) != 0L) {
                        distSq = MathUtil.distSq3(PlayerController.instance.positionVector, mob.positionVector);
                        if (distSq < 18225.0F) {
                            mob.behaviourFlags &= ~1L;
                            mob.behaviourFlags &= ~2L;
                            return;
                        }
                        break;
                    }
                    stateTimer.start(1000L + (MathUtil.random.nextLong() % 1000L));
                    leapStage = 3;
                    mob.setState(0);
                    mob.animator.play(0);
                    return;
                }
                break;

            default:
                break;
        }
    }

    private void updateFlee() {
        switch (fleeStage) {
            case 0:
                fleeStage = 1;
                return;

            case 1: {
                fleeStage = 2;
                NavNode reg;
                // Pick a random walkable point away from the player
                do {
                    MathUtil.targetMatrix[1] = mob.positionVector[1];
                    // Offsets span -120 to 119 per axis; a point is kept only if it lies on
                    // navMesh and is more than 60 units from the player, measured at the mob's own
                    // height.
                    MathUtil.targetMatrix[0] = mob.positionVector[0] + MathUtil.random.nextInt(240) - 120.0F;
                    MathUtil.targetMatrix[2] = mob.positionVector[2] + MathUtil.random.nextInt(240) - 120.0F;
                    reg = navMesh.pickTriangle(MathUtil.targetMatrix[0], MathUtil.targetMatrix[2]);
                    distSq = MathUtil.distSq3(PlayerController.instance.positionVector, MathUtil.targetMatrix);
                } while (reg == null || !(distSq > 3600.0F));
                float destX = MathUtil.targetMatrix[0];
                float destZ = MathUtil.targetMatrix[2];
                // moveTo sets the path bit, so stage 2 runs only once the mob has arrived.
                moveTo(destX, destZ, 3, 7.5F, 0.0F);
                mob.animator.play(1);
                return;
            }

            case 2:
                mob.setState(0);
                mob.animator.play(0);
                mob.halt();
                fleeStage = 3;
                return;

            case 3:
                // Escape behavior finished
                flags &= ~4L;
                break;

            default:
                break;
        }
    }

    /**
     * Melee behaviour: walks a path toward the player, then jumps at the player's position.
     * Landing within 40 units starts a melee action whose end deals 10 damage if the player is
     * still within 40 units; otherwise it tries again after 500 ms.
     */
    private void updateAttack() {
        switch (attackStage) {
            case 0:
                mob.setState(5);
                mob.animator.play(4);
                mob.setTarget(PlayerController.instance);
                attackStage = 1;
                // A zero-length wait, so stage 1 moves on as soon as the timer reports elapsed.
                stateTimer.start(0L);
                return;

            case 1:
                if (stateTimer.isRunning()) {
                    stateTimer.tick();
                    if (stateTimer.checkElapsed()) {
                        attackStage = 5;
                        float destX = PlayerController.instance.positionVector[0];
                        float destZ = PlayerController.instance.positionVector[2];
                        // Walks in mob state 6 to the player's position as taken now; stage 5 runs
                        // when the path ends.
                        moveTo(destX, destZ, 6, 7.5F, 30.0F);
                        mob.animator.play(5);
                        return;
                    }
                }
                break;

            case 2:
                if (mob.grounded) {
                    distSq = MathUtil.distSq3(PlayerController.instance.positionVector, mob.positionVector);
                    if (distSq < 1600.0F) {
                        attackStage = 4;
                        // Sequence 2 makes updateSequence wait for the mob's actionCode 2 before
                        // setting 3.
                        sequence = 2;
                        mob.setTarget(PlayerController.instance);
                        mob.setState(4);
                        mob.animator.play(6);
                        mob.halt();
                        return;
                    }
                    attackStage = 1;
                    stateTimer.start(500L);
                    return;
                }
                break;

            case 3:
                attackStage = 1;
                stateTimer.start(500L);
                break;

            case 4:
                // Landed: damage the player if still close
                if (sequence == 3) {
                    attackStage = 3;
                    mob.setState(5);
                    mob.animator.play(4);
                    // Damage is applied only if the player is still within 40 units when the melee
                    // action ends.
                    float distSq = MathUtil.distSq3(PlayerController.instance.positionVector, mob.positionVector);
                    if (distSq < 1600.0F) {
                        Hud.instance.showHurt(true);
                        PlayerController.instance.changeHealth(-10, true);
                        PlayerController.instance.registerHit();
                    }
                    return;
                }
                break;

            case 5: {
                // Leaping from current position to target player location
                attackStage = 2;
                float destX = PlayerController.instance.positionVector[0];
                float destY = PlayerController.instance.positionVector[1];
                float destZ = PlayerController.instance.positionVector[2];
                // Jumps at the player's position as of this tick; stage 2 then waits for landing.
                mob.moveWithArc(destX, destY, destZ, 7.5F, 30.0F);
                mob.animator.play(4);
                return;
            }

            default:
                break;
        }
    }

    /**
     * Called when a new behaviour is selected: stops the mob, empties the waypoints, looks the
     * mesh up again if roaming was set, and clears the path bit and bits 0x1f.
     */
    private void clearState() {
        mob.halt();
        cursor.clear();
        if ((flags & 0x40L) != 0L) {
            refreshNavMesh();
        }
        flags &= ~0x4000001fL;
    }

    public void reset() {
        float leapX = offsetX;   // the leap offset is read from the level data; EntityState.reset clears it
        super.reset();
        offsetX = leapX;
        // State 0 makes the next started tick reload the meshes, and clearing flags ends every
        // running behaviour and path.
        state = 0;
        flags = 0L;
        sequence = 0;   // a respawned enemy has no shots left of its last life
        sequenceCount = 0;
    }
}
