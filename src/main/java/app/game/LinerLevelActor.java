/*
 * A scene2d widget that draws one dot sprite, tinted with the actor's colour and scaled about its
 * centre, and can carry one pooled particle effect. buildScene takes an effect from the pool,
 * centres it on the actor, tints every emitter and starts it. draw then advances that effect with
 * the frame delta and returns it to the pool once it completes. releaseScene returns it early and
 * must be called before the actor is dropped while an effect is still running. playIdleAnimation
 * and playHit queue scale and fade actions, and resetPosition cancels them.
 */
package app.game;

import com.garvatia.liner.GameContext;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.ParticleEffectPool;
import com.badlogic.gdx.graphics.g2d.ParticleEmitter;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Widget;
import com.badlogic.gdx.utils.Align;

public class LinerLevelActor extends Widget {
	
	/**
	 * Supplies the assets whose dotImage becomes the border sprite.
	 */
	private final GameContext level;
	private final String label;
	private float radius;
	private final Sprite border;
	
	/**
	 * The effect this actor currently holds, or null; it goes back to its pool through free() in
	 * releaseScene or in draw.
	 */
	private ParticleEffectPool.PooledEffect scene;
	
	public LinerLevelActor(GameContext level, float x, float y, String text) {
		this.level = level;
		
		this.label = text;
		this.border = new Sprite(level.assets.dotImage);
		// Radius is half of border.getWidth(), read once here and never updated afterwards in this
		// class.
		this.radius = border.getWidth() / 2f;
		
		setColor(Colors.dotColor);
		
		// With radius 50, size is 90, so j gets x-90, y-90, 180 and 180, a box centred on (x, y).
		float size = radius * 1.8f;		
		setBounds(x - size, y - size, size * 2, size * 2);
		setOrigin(Align.center);
	}
	
	public void playIdleAnimation() {
		
		// One cycle takes 0.9 s: a 0.3 s wait, growth to 1.2 over 0.3 s, then a return to 1 over
		// 0.3 s. Because it repeats forever, only clearActions (resetPosition) stops it.
		addAction(Actions.forever(Actions.sequence(Actions.delay(0.3f), 
				Actions.scaleTo(1.2f, 1.2f, 0.3f), 
				Actions.scaleTo(1, 1, 0.3f)
				)));
	}
	
	public ParticleEffectPool.PooledEffect buildScene(ParticleEffectPool cache, boolean big) {
		
		// Releases any earlier scene first; assigning over it would drop it without its free() call.
		releaseScene();
		
		scene = cache.obtain();
		// Pooled effects can come back already used, so their state is reset before reuse.
		scene.reset();
		
		scene.setPosition(getX(Align.center), getY(Align.center));
		
		for (int i = 0; i < scene.getEmitters().size; i++) {
			ParticleEmitter r = scene.getEmitters().get(i);
			
			// Three floats make a single colour stop, so each emitter is tinted with the actor's
			// current RGB; alpha is not passed.
			r.getTint().setColors(new float[] {getColor().r, getColor().g, getColor().b});
		}
		
		scene.start();
		
		return scene;
	}
	
	public GameContext getLevel() {
		return level;
	}
	
	public String getLabel() {
		return label;
	}
	
	public float getRadius() {
		return radius;
	}
	
	public void releaseScene() {
		if (scene != null) {
			scene.free();
			scene = null;
		}
	}
	
	/**
	 * Alpha 0 and scale 1.4 take effect at once, so the actor stays hidden during the delay. It
	 * then shrinks to 1 while fading in over 0.375 s, overshoots to 1.1 in 0.167 s and settles at
	 * 1 in 0.125 s, for delay + 0.667 s in all.
	 */
	public void playHit(float delay) {
		setColor(getColor().r, getColor().g,
				getColor().b, 0);
		
		setScale(1.4f);
		
		addAction(Actions.sequence(
				Actions.delay(delay), 
				Actions.parallel(Actions.scaleTo(1, 1, 0.375f), Actions.fadeIn(0.375f)), 
				Actions.scaleTo(1.1f, 1.1f, 0.167f),
				Actions.scaleTo(1, 1, 0.125f)
				));
	}
	
	/**
	 * Tests the widget bounds, not the radius or the current scale, and uses strict comparisons.
	 * With bounds from x-90 to x+90, a point exactly at x+90 misses.
	 */
	public boolean hitTest(float x, float y) {
		return getX() < x && x < getX(Align.right)
			&& getY() < y && y < getY(Align.top);
	}
	
	/**
	 * Clearing the actions stops both the endless idle loop and any unfinished hit sequence; alpha
	 * is left as it is.
	 */
	public void resetPosition() {
		clearActions();
		
		setScale(1, 1);
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		
		// The batch colour is saved so it can be restored afterwards and later actors are not
		// drawn with this tint.
		float prev = batch.getPackedColor();
		batch.setColor(getColor().r, getColor().g, getColor().b, getColor().a * parentAlpha);
		
		// The sprite is centred on the actor's centre. For example, with a border width of 100 and
		// scaleX 1.2, it starts at centreX - 60.
		batch.draw(border,
				getX(Align.center) - border.getWidth() / 2f * getScaleX(), getY(Align.center) - border.getHeight() / 2f * getScaleY(),
				getOriginX(), getOriginY(), border.getWidth() * getScaleX(), border.getHeight() * getScaleY(),
				getScaleX(), getScaleY(), getRotation());
		
		// The effect only advances while the actor is drawn. Once it is complete it is freed and
		// cleared here, so no separate release is needed.
		if (scene != null && !scene.isComplete()) {
			scene.draw(batch, Gdx.graphics.getDeltaTime());
			
			if (scene.isComplete()) {
				scene.free();
				scene = null;
			}
		}
		
		batch.setPackedColor(prev);
	}

	@Override
	public String toString() {
		return label;
	}
}
