package app.analytics;

// Constant names are used as map keys via name().
public enum ParamName {
    /**
     * Declaration order sets chunk order: text_1 holds characters 0-99 and text_5 holds 400-499.
     */
    text_1, text_2, text_3, text_4, text_5
}
