// libGDX join: j0.GameCallback is libGDX's AssetManager under another name (see j0.e_2).
package j0;

public class GameCallback extends e_2 {
}
