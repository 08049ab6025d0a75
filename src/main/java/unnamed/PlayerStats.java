package unnamed;

/* the player's vitals: PlayerController.stats */
public final class PlayerStats {
   /**
    * Health starts at 100; armor, lives and armor packs start at 0.
    */
   public int health = 100;
   public int armor;
   public int lives;
   public int armorPacks;
}
