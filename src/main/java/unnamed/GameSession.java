package unnamed;

import java.io.IOException;

public final class GameSession
{
  public static GameSession instance;
  public SessionLoader loader;
  static ResourceConfig timer;
  
  public static byte mode;
  public static int bestScore = 0;
  public static int coins = 0;
  public static boolean soundOn = false;
  public static SpriteInfo store;
  public String nameFirst;
  public String nameSecond;

  
  public GameSession(String source, byte sessionMode)
  {
    store = new SpriteInfo(source);
    mode = sessionMode;
    if (sessionMode == 4)
    {
    	timer = new ResourceConfig();
    	timer.parse();
    	
    }
    
    loader = new SessionLoader(String.valueOf(store.id), this);
    if (sessionMode == 4)
    	store.textureName = timer.endpoint;
    if (instance == null)
    	instance = this;
    
    loadStats();
  }
  
  public static void loadStats() {
      try
      {
        if (SaveStore.storeExists("two"))
        {
          SaveStore saveStore = new SaveStore("two");
          RecordRef record = saveStore.getRecord("two");
          RecordInputStream input = new RecordInputStream(record);
          bestScore = RecordInputStream.readIntValue();
          coins = RecordInputStream.readIntValue();
          soundOn = RecordInputStream.readBoolean();
          input.close();
          saveStore.release();
        }
        else
        {
          SaveStore saveStore = new SaveStore("two");
          RecordRef record = saveStore.getRecord("two");
          Event output = new Event(record);
          output.writeInt(0);
          output.writeInt(0);
          output.writeByte(0);
          output.close();
          saveStore.release();
        }
      }
      catch (IOException e)
      {
        e.printStackTrace();
      }
    }
  
  public static void saveStats()
  {
    SaveStore saveStore = new SaveStore("two");
    RecordRef record = saveStore.getRecord("two");
    Event output = new Event(record);
    try
    {
      output.writeInt(bestScore);
      output.writeInt(coins);
      output.writeBoolean(soundOn);
      output.close();
    }
    catch (IOException e)
    {
      e.printStackTrace();
    }
    saveStore.release();
  }

  public final LoadException query(int idx) throws LoadException, IOException {
    try {
	    if (!Game.instance.checker.matches(String.valueOf(store.tileSize), "3")){
	    	throw new LoadException(0);
	    }
	    else if (!Game.instance.checker.matches(String.valueOf(store.widthTiles), "4")){
	    	throw new LoadException(0);
	    }
	    else if (!Game.instance.checker.matches(String.valueOf(store.heightTiles), "5")){
	    	throw new LoadException(0);
	    }
	    else{
	    	if (mode == 4)
	    		loader.loadItem(idx, nameFirst);
	    	else if (mode == 2)
	    		loader.loadItem(idx, nameSecond);
	    	else
	    		loader.loadItem(idx, store.textureName);
	    }
	    
		throw new LoadException(0);
    } catch (Throwable thrown) {
      throw rethrow(thrown);
    }
  }
  
  public final LoadException pollSession() throws LoadException, IOException {
    try {
	    if (!Game.instance.checker.matches(String.valueOf(store.tileSize), "3")){
	    	throw new LoadException(0);
	    }
	    else if (!Game.instance.checker.matches(String.valueOf(store.widthTiles), "4")){
	    	throw new LoadException(0);
	    }
	    else if (!Game.instance.checker.matches(String.valueOf(store.heightTiles), "5")){
	    	throw new LoadException(0);
	    }
	    else{
	    	if (mode == 4)
	    		loader.loadTop(store.cellY, nameFirst);
	    	else if (mode == 2)
	    		loader.loadTop(store.cellY, nameSecond);
	    	else
	    		loader.loadTop(store.cellY, store.textureName);
	    }
	    
		throw new LoadException(0);
    } catch (Throwable thrown) {
      throw rethrow(thrown);
    }
  }
  
  public final LoadException sendMessage() throws LoadException, IOException {
    try {
	    if (!Game.instance.checker.matches(String.valueOf(store.tileSize), "3")){
	    	throw new LoadException(0);
	    }
	    else if (!Game.instance.checker.matches(String.valueOf(store.widthTiles), "4")){
	    	throw new LoadException(0);
	    }
	    else if (!Game.instance.checker.matches(String.valueOf(store.heightTiles), "5")){
	    	throw new LoadException(0);
	    }
	    else{
	    	if (mode == 4)
	    		loader.loadBottom(store.cellX, nameFirst);
	    	else if (mode == 2)
	    		loader.loadBottom(store.cellX, nameSecond);
	    	else
	    		loader.loadBottom(store.cellX, store.textureName);
	    }
	    
		throw new LoadException(0);
    } catch (Throwable thrown) {
      throw rethrow(thrown);
    }
  }

  // Rethrows any throwable without declaring it.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
