/*
 * Moves a lift up once it is woken: one unit per tick for 165 ticks, after which it hides and
 * deactivates itself. onStart disables the object with the fixed id and wake enables it again.
 * wake is refused while the lift is moving, when it is inactive, or when more than one object
 * carries the tested flag.
 */
package unnamed;

public final class Lift extends Unit {
   private int frameCount;
   
   public Lift() {
      needsRefresh = false;
   }
   
   public final void onStart(GameCore myWorld) {
      active = true;

      // Clears bits 0x1e0000000 on the lift itself and sets them on the spawner; wake does the
      // reverse for the spawner.
      flags &= ~0x1e0000000L;
      
      // disable spawner
      GameObject spawner = SceneWorld.instance.findById(2009000101);
      if (spawner != null) {
         spawner.active = false;
         
         spawner.flags |= 0x1e0000000L;
      }

      updateTransform();
   }
   
   /**
    * Replaces GameObject.tick completely: there is no state update and no child ticking, and the
    * transform is refreshed only while the lift is moving.
    */
   public final void tick(GameCore g, int dt) {
      Lift unit = this;
      if (unit.needsRefresh) {
         unit.moveBy(0, 1, 0);
         unit.frameCount++;
         // At one unit per tick, the lift has risen 165 units by the time it stops.
         if (unit.frameCount >= 165) {
            unit.needsRefresh = false;
            unit.frameCount = 0;
            
            // disable self also
            unit.active = false;
            
            unit.flags |= 0x1e0000000L;
            
            // Clearing both bits of mask 9 stops GameObject.draw from drawing this object as a
            // child.
            unit.flags &= ~9L;

            Hud.instance.showLine(null, 0);
         }

         unit.updateTransform();
      }
   }
   
   public final void wake(long filter) {
      int countEvtEnabled = SceneWorld.instance.countWithFlag(18014398509481984L);
      
      if (needsRefresh || !active || countEvtEnabled > 1) return;   // one run: the lift disables itself at its top

      needsRefresh = true;
      
      // enable spawner
      GameObject spawner = SceneWorld.instance.findById(2009000101);
      if (spawner != null) {
         spawner.flags |= 9L;
         spawner.active = true;
         
         spawner.flags &= ~0x1e0000000L;
      }
   }
   
   /**
    * Renders the model directly, without applyState and without children.
    */
   public final void draw(Engine engine) {
      engine.render(modelTemplate, orientation);
   }
   
   public final void destroy() {
      super.destroy();
   }
   
}
