package unnamed;

/* a loose object moved by its velocity (the thrown grenade) */
public class Projectile extends GameObject {
   /**
    * Velocity per axis; nothing in this class applies it.
    */
   public float vx;
   public float vy;
   public float vz;

   public Projectile(ModelTemplate model) {
      modelTemplate = model;
   }
}
