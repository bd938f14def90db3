/*
 * Exposes HexCore's static array-to-hex conversions through a final class: each public method
 * passes its nullable byte, short, int or long array unchanged to the HexCore method of the same
 * name and returns its result.
 */
package hex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class HexUtils extends HexCore{

    @NotNull
    public static String bytesToHex(@Nullable byte[] values) {
        return HexCore.bytesToHex(values);
    }

    @NotNull
    public static String shortsToHex(@Nullable short[] values) {
        return HexCore.shortsToHex(values);
    }

    @NotNull
    public static String intsToHex(@Nullable int[] values) {
        return HexCore.intsToHex(values);
    }

    @NotNull
    public static String longsToHex(@Nullable long[] values) {
        return HexCore.longsToHex(values);
    }

}
