package unnamed;

public final class HelpMenu extends NamedEntity{
    public HelpMenu(){
    	Engine engine = Engine.instance;
    	sector = engine.getCamera();
    }

    public final void addTextItem(String s){
    	Engine engine = Engine.instance;
        DepthSprite sprite = engine.createSprite(true, s, 0);
    	sprite.setDepthTest(true);
        sprite.hide(false);

    	sector.addPart(sprite);
    }
}
