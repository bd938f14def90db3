// libGDX join: k1.s0_2 is a libGDX utils class under its shrunk name; its one use (an unread
// field of ads.SharedRandom, built with no arguments) does not tell which, so it stands here as
// libGDX's StringBuilder, which needs nothing to build.
package k1;

public class s0_2 extends com.badlogic.gdx.utils.StringBuilder {
}
