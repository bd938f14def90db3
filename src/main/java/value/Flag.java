/*
 * An immutable pairing of an enabled switch with its text.
 */
package value;

public final class Flag {
   public final String text;
   public final boolean enabled;

   public Flag(boolean enabled, String text) {
      this.text = text;
      this.enabled = enabled;
   }
}
