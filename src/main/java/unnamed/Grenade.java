/*
 * Grenade weapon driven by a state machine: actions set state and pendingStateIndex, and update()
 * moves on when actionCode equals 2. The states are fire (4) followed by 64, switch (8), take out
 * (16) and reload (32, with its own fired sub-steps). Loaded ammo and the reserve held in shots
 * are both mirrored to the HUD.
 */
package unnamed;

public final class Grenade extends Weapon
{
  public float [] throwOffset;

  public Grenade()
  {
    throwOffset = new float[]
    {
      10.0F, 15.F, -10.0F
    };
    
    kind = 1;
    
    flags |= 0x2000000000L;
    
    lastPosition = new float[4];
    
    defaultState = 0;

    hitState = fireAnimation;
    
    offsetA[1] += 1.0F;
    offsetC[1] += 2.0F;
    offsetC[2] = -46.0F;
    
    maxAmmo = 100;
    
    rightDelay = 500L;
    
    slot = 4;
    
  }

  /**
   * Steps this class's state machine first, then the frame, the animation state and the transform,
   * in that order.
   */
  public final void update( GameCore game, int delta )
  {
    update();
    updateFrame();
    updateState( game, delta);
    updateTransform();
  }

  public final void reset()
  {
    disableCollision();
    
    setPositionArray( lastPosition);
  }

  public final void update()
  {
    GameLevelScreen levelScreen = game;
    
    switch ( state)
    {
      case 2:
        onIdle();          

        break;
      case 4:
        
        if ( actionCode == 2)
        {
          state = 64;
        }
        
        break;
      case 8:
        Weapon npc;
        
        if ( actionCode == 2)
        {
          // When actionCode reaches 2, the replacement becomes the world's weapon, is taken out
          // and stepped twice at GameCore's step; then this grenade goes idle and input is
          // re-enabled.
          world.currentWeapon = next;
          
          npc = next;
          
          npc.takeOut();
          
          npc.update( levelScreen,  GameCore.instance.stepMs);
          npc.update( levelScreen,  GameCore.instance.stepMs);
          
          next = null;
          state = 2;
          
          enableInput();
        }
        
        break;
      case 16:
        
        if ( actionCode == 2)
        {
          resetState();
        }
        
        break;
      
      case 32:
        // Reload runs fired through 8, 2 and 16 on successive updates, so the refill happens on
        // the third update after reload() at the earliest.
        switch ( fired)
        {
          case 16:
            
            if ( actionCode == 2)
            {
              // With shots 250 and maxAmmo 100, ammo becomes 100 and shots 150; with shots 40,
              // ammo becomes 40 and shots 0. The HUD shows the sum.
              if ( shots > maxAmmo)
              {
                ammo =  maxAmmo;
                shots = shots -  maxAmmo;
              }
              else
              {
                ammo =  shots;
                shots = 0;
              }
              
              Hud.instance.shots = ammo +  shots;
              Hud.instance.framesSinceChange = 0;
              
              fired = 8;
              
              resetState();
            }
            
            break;
          
          case 2:
            fired = 16;
            break;
          
          case 8:
            fired = 2;
            break;
            
        }
        
        break;
        
      case 64:
        break;
        
    }
  }
  
  public final void reload()
  {
    // Ignored during a reload so that its sub-steps are not restarted.
    if ( state == 32)
      return;
    
    state = 32;
    fired = 8;
    pendingStateIndex = putAwayAnimation;
  }

  public final void syncAmmo()
  {
    if(Hud.instance != null)
    {
      Hud.instance.shots =  shots;
      Hud.instance.framesSinceChange = 0;
    }
  }

  public final void setTotalAmmo( int update)
  {
    shots = update;
    
    Hud.instance.shots =  shots;
  }

  public final void consumeAmmo()
  {
     // There is no lower bound here; hasAmmo turns false once shots reaches 0.
     shots--;
     
     Hud.instance.shots =  shots;
  }

  public final boolean hasAmmo()
  {
    if ( shots > 0)
    {
      return true;
    }
    
    return false;
  }

  public final void onLand()
  {
    state = 64;
  }

  public final void takeOut()
  {
    super.takeOut();
    
    state = 16;
    pendingStateIndex = takeOutAnimation;
  }

  public final void switchTo( final Weapon replacement)
  {
    next = replacement;
    
    state = 8;
    
    pendingStateIndex = putAwayAnimation;
    
    disableInput();
  }

  public final void onFire()
  {
    // Fire is accepted only from idle (2); requests in any other state are dropped.
    if ( state == 2)
    {
      state = 4;
      pendingStateIndex = fireAnimation;
      
      super.onFire();
    }
  }

  public final void destroy()
  {
    super.destroy();
    
    
    throwOffset = null;
  }
}
