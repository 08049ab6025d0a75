/*
 * Tests in the XZ plane whether a moving Entity comes near the owner. isInRange is true only when
 * the element's next position is within the sum of both radii and closer than its current
 * position, meaning the element is approaching. With radii 3 and 3 the limit is 36 squared; next
 * at 25 and current at 49 gives true, while moving away gives false.
 */
package unnamed;

public final class Sensor {
   private GameObject owner;
   
   public float radius;
   public float range;
   private float rangeSquared;
   private float distanceSquared;
   /**
    * Scratch arrays reused on every call; the squared distances are kept in fields the same way.
    */
   private float[] offset;
   private float[] toOwner;
   
   public Sensor(GameObject owner) {
      this.owner = owner;
      
      radius = 3.0f;
      range = 15.0f;
      
      offset = new float[3];
      toOwner = new float[3];
   }
   
   // registers the owner as a contact of the moving element
   public final void detect(Entity element) {
      if (isInRange(element)) {
         element.contacts.addElement(owner);
      }
   }
   
   public final boolean isInRange(Entity element) {
      // horizontal distance
      MathUtil.subtractXZ(element.nextPosition, owner.positionVector, offset);
      distanceSquared = MathUtil.lengthSqXZ(offset);
      
      // min range from owner to other element
      float minRange = (radius + element.sensor.radius);
      rangeSquared = minRange * minRange;
      
      if (distanceSquared <= rangeSquared) {
         // vector to owner
         MathUtil.subtractXZ(element.positionVector, owner.positionVector, toOwner);
         
         // length to owner
         float distanceSq = MathUtil.lengthSqXZ(toOwner);
         
         // The equality case counts as not approaching, so an element moving sideways at a
         // constant distance is not registered.
         if (distanceSquared < distanceSq) {
            return true;
         }
      }
      
      return false;
   }
}
