package unnamed;

public final class HelpMenu extends NamedEntity{
    public HelpMenu(){
    	Engine engine = Engine.instance;
    	container = engine.getCamera();
    }

    public final void addTextItem(String s){
    	Engine engine = Engine.instance;
        RenderPrimitive sprite = engine.createSprite(true, s, 0);
    	sprite.setDepthTest(true);
        sprite.hide(false);

    	container.add(sprite);
    }
}
