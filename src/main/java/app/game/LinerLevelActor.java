package app.game;

import com.garvatia.liner.GameContext;
import i1.x_2;
import graphics.l_2;

public class LinerLevelActor extends x_2 {
	
	private final GameContext level;
	private final String label;
	private float radius;
	private final l_2 border;
	
	private q0.g.a_2 scene;
	
	public LinerLevelActor(GameContext level, float x, float y, String text) {
		this.level = level;
		
		this.label = text;
		this.border = level.game2.b;
		// Radius is half of border.default_(), read once here and never updated afterwards in this
		// class.
		this.radius = border.default_() / 2f;
		
		l(Colors.keywordFinal);
		
		// With radius 50, size is 90, so j gets x-90, y-90, 180 and 162, a box centred on (x, y).
		float size = radius * 1.8f;		
		j(x - size, y - size, size * 2, size * 1.8f);
		p(1);
	}
	
	public void playIdleAnimation() {
		
		goto_(h1.a_2.this_(h1.a_2.extends_(h1.a_2.case_(0.3f), 
				h1.a_2.static_(1.2f, 1.2f, 0.3f), 
				h1.a_2.static_(1, 1, 0.3f)
				)));
	}
	
	public q0.g.a_2 buildScene(q0.g cache, boolean big) {
		
		// Releases any earlier scene first; assigning over it would drop it without its g() call.
		releaseScene();
		
		scene = cache.try_();
		scene.this_();
		
		scene.e(interface_(1), transient_(1));
		
		for (int i = 0; i < scene.throw_().if__2; i++) {
			// Every element must be a q0.h_2, or the cast throws ClassCastException.
			q0.h_2 r = (q0.h_2) scene.throw_().get(i);
			
			r.const_().else_(new float[] {public__2().do__2, public__2().if__2, public__2().for_});
		}
		
		scene.f();
		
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
			scene.g();
			scene = null;
		}
	}
	
	public void playHit(float delay) {
		k(public__2().do__2, public__2().if__2,
				public__2().for_, 0);
		
		u(1.4f);
		
		goto_(h1.a_2.finally_(
				h1.a_2.case_(delay), 
				h1.a_2.while_(h1.a_2.static_(1, 1, 0.375f), h1.a_2.else_(0.375f)), 
				h1.a_2.static_(1.1f, 1.1f, 0.167f),
				h1.a_2.static_(1, 1, 0.125f)
				));
	}
	
	public boolean hitTest(float x, float y) {
		// Strict comparisons, so a point exactly on an edge is not a hit.
		return volatile_() < x && x < interface_(16)
			&& protected_() < y && y < transient_(2);
	}
	
	public void resetPosition() {
		catch_();
		
		v(1, 1);
	}

	@Override
	public void super_(q0.a_2 batch, float parentAlpha) {
		
		// The batch value is saved here and restored at the end so drawing this actor leaves it
		// unchanged.
		float prev = batch.continue_();
		batch.class_(public__2().do__2, public__2().if__2, public__2().for_, public__2().new_ * parentAlpha);
		
		batch.default_(border,
				interface_(1) - border.default_() / 2f * package__2(), transient_(1) - border.native__2() / 2f * private__2(),
				throws_(), default_(), border.default_() * package__2(), border.native__2() * private__2(),
				package__2(), private__2(), finally_());
		
		if (scene != null && !scene.while_()) {
			scene.const_(batch, i0.h_2.if__2.else_());
			
			// Once the scene reports done after a draw, it is released so later frames skip it.
			if (scene.while_()) {
				scene.g();
				scene = null;
			}
		}
		
		batch.else_(prev);
	}

	@Override
	public String toString() {
		return label;
	}
}
