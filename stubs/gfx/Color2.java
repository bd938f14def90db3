// libGDX join: gfx.Color2 is libGDX's Color under another name, with the game's named text
// colours: glyphs are rendered white (GLYPH_COLOR) and tinted dark for text; the popups' body text
// (BACKGROUND) is a muted slate under their dark title, on the popup's white card.
package gfx;

import com.badlogic.gdx.graphics.Color;

public class Color2 extends Color {
	public static final Color GLYPH_COLOR = new Color(Color.WHITE);
	public static final Color TEXT_TINT = new Color(0.2f, 0.22f, 0.27f, 1f);
	public static final Color TEXT_COLOR = new Color(0.2f, 0.22f, 0.27f, 1f);
	public static final Color BACKGROUND = new Color(0.36f, 0.43f, 0.49f, 1f);

	public Color2(float r, float g, float b, float a) {
		super(r, g, b, a);
	}
}
