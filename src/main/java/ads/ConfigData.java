/*
 * Holds the raw JSON text that AdConfigLoader last parsed.
 */
package ads;

public class ConfigData {
  public String json = "";
}
