package unnamed;

/**
 * Stand-in for the premium-SMS sender of the purchase module (GameSession): the original sends a
 * purchase SMS to `address` ("sms://" + number) over JSR-120 WMA, which this host lacks.
 * It sends no message and answers every request unpaid, refusing with LoadException code UNPAID.
 */
public final class SessionLoader {
   static final int UNPAID = 1;
   public String address;

   public SessionLoader(String id, GameSession session) {
   }

   public final void loadItem(int item, String destination) throws LoadException {
      send();
   }

   public final void loadTop(byte count, String destination) throws LoadException {
      send();
   }

   public final void loadBottom(byte count, String destination) throws LoadException {
      send();
   }

   private void send() throws LoadException {
      throw new LoadException(UNPAID);
   }
}
