/*
 * Divides two floats and truncates the quotient toward zero into an int, e.g. 34 / 1.5f gives 22.
 */
package app.fonts;

public class FloatUtil {

    public static int divideToInt(float a, float b) {
        return (int) (a / b);
    }
}
