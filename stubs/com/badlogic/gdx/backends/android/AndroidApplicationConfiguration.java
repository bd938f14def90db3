// Stand-in for libGDX's Android backend (com.badlogic.gdx.backends.android): the configuration.
// The launcher sets its fields under their shrunk names: goto_ = useAccelerometer, break_ = useCompass,
// do__2/if__2/for_/new_ = r, g, b, a bits.
package com.badlogic.gdx.backends.android;

public class AndroidApplicationConfiguration {
	public boolean goto_ = true;
	public boolean break_ = true;
	public int do__2 = 8, if__2 = 8, for_ = 8, new_ = 8;
	public String title = "Liner";
	public int width = 480, height = 854;
}
