package unnamed;

/* a loose object moved by its velocity (the thrown grenade, Player4) */
public class PlayerBase extends GameObject {
   public float vx;
   public float vy;
   public float vz;

   public PlayerBase(ModelTemplate model) {
      sector = model;
   }
}
