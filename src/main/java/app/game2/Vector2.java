/*
 * Mutable pair of float coordinates whose toString gives text such as Vector2(1.0, 2.0).
 */
package app.game2;

public class Vector2 {
    public float x;
    public float y;

    public Vector2(float x, float y) {
        this.x = x;
        this.y = y;
    }

    @Override
    public String toString() {
        return "Vector2(" + x + ", " + y + ")";
    }
}
