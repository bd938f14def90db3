/*
 * Compile-time switch: when false, OmidLogger drops every debug message.
 */
package ad.core;

public final class OmidConfig
{
    public static final Boolean DEBUG = false;
}
