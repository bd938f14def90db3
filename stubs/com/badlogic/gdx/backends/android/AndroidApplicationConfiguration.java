// Stand-in for libGDX's Android backend (com.badlogic.gdx.backends.android): the configuration.
package com.badlogic.gdx.backends.android;

public class AndroidApplicationConfiguration {
	public boolean useAccelerometer = true;
	public boolean useCompass = true;
	public int r = 8, g = 8, b = 8, a = 8;
	public String title = "Liner";
	public int width = 480, height = 854;
}
