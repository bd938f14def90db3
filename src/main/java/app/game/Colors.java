/*
 * Gathers the game's colour constants as static fields shared by every screen. Except keywordDo,
 * none of the fields is final, and each Color is mutable, so calling set on one changes it for
 * every holder of that reference. Branch copies colours into its actor through setColor, while
 * Highlight keeps a reference to highlightColor itself. Colours built from an int use libGDX's
 * packed RGBA8888 form, and those built from another Color are independent copies.
 */
package app.game;

import com.badlogic.gdx.graphics.Color;

public class Colors {

    /**
     * Final and fully transparent, since alpha is 0.
     */
    public static final Color keywordDo = new Color(1.0F, 1.0F, 1.0F, 0.0F);
    public static Color keywordIf = new Color(0.0F, 0.6509804F, 0.69411767F, 1.0F);
    public static Color keywordFor = new Color(0.0F, 0.6509804F, 0.69411767F, 1.0F);
    public static Color keywordNew = new Color(0.15294118F, 0.68235296F, 0.38039216F, 1.0F);
    public static Color keywordTry = new Color(0.827451F, 0.5686275F, 0.08627451F, 1.0F);
    public static Color keywordCase = new Color(0.6117647F, 0.4117647F, 0.83137256F, 1.0F);
    /**
     * keywordElse, keywordWhile and keywordPublic are equal opaque white, yet separate objects
     * from each other and from Color.WHITE.
     */
    public static Color keywordElse = new Color(1.0F, 1.0F, 1.0F, 1.0F);
    public static Color keywordGoto = new Color(0.15294118F, 0.68235296F, 0.38039216F, 1.0F);
    public static Color keywordThis = new Color(0.95686275F, 0.33333334F, 0.25882354F, 1.0F);
    /**
     * Branch.setIncorrect switches between these two colours, and animateHint fades back to the
     * same pair.
     */
    public static Color branchColor = new Color(0.8117647F, 0.8352941F, 0.8392157F, 1.0F);
    public static Color branchIncorrectColor = new Color(0.65882355F, 0.27450982F, 0.627451F, 1.0F);
    /**
     * Highlight holds this object itself rather than a copy, so changing it in place recolours the
     * drag line.
     */
    public static Color highlightColor = new Color(-1280970753);
    /**
     * The flash colour that Branch.animateHint applies at once, before it fades.
     */
    public static Color hintFlashColor = new Color(-1);
    /**
     * Same components as branchIncorrectColor but a separate object, so changing one leaves the
     * other as it was.
     */
    public static Color dotColor = new Color(0.65882355F, 0.27450982F, 0.627451F, 1.0F);
    public static Color counterColor = new Color(0.9019608F, 0.7254902F, 0.15686275F, 1.0F);
    public static Color keywordThrow = new Color(-1886481153);
    public static Color keywordWhile = new Color(1.0F, 1.0F, 1.0F, 1.0F);
    public static Color keywordImport = new Color(2099118335);
    public static Color keywordNative = new Color(-1);
    public static Color keywordPublic = new Color(1.0F, 1.0F, 1.0F, 1.0F);
    public static Color keywordReturn = new Color(0.78431374F, 0.78431374F, 0.78431374F, 1.0F);
    public static Color keywordStatic = new Color(0.6666667F, 0.69803923F, 0.7411765F, 1.0F);
    public static Color keywordSwitch = new Color(0.5294118F, 0.5529412F, 0.5882353F, 1.0F);
    public static Color keywordThrows = new Color(-1111242753);
    public static Color keywordDefault = new Color(1566598911);
    public static Color keywordExtends = new Color(-858662401);
    public static Color keywordFinally = new Color(-1448035329);
    public static Color keywordPackage = new Color(1668052991);
    public static Color keywordPrivate = new Color(1112036095);
    /**
     * Holds the same object as Color.WHITE, not a new instance, so the two names always refer to
     * one object.
     */
    public static Color keywordAbstract = Color.WHITE;
    public static Color keywordContinue = new Color(-926429968);
    public static Color keywordStrictfp = new Color(0.85490197F, 0.8627451F, 0.8627451F, 1.0F);
    /**
     * keywordVolatile, keywordNative and hintFlashColor share one packed value but are three
     * distinct objects.
     */
    public static Color keywordVolatile = new Color(-1);
    public static Color keywordInterface = new Color(-1886481153);
    public static Color keywordProtected = new Color(-858662401);
    public static Color keywordTransient = new Color(-1111242753);
    public static Color keywordImplements = new Color(1499027967);
    public static Color storeTextColor = new Color(-1802201857);
    public static Color priceColor = new Color(0.0627451F, 0.5019608F, 0.24705882F, 1.0F);

    /**
     * Eleven entries; the entries at indexes 8 and 9 hold the same value.
     */
    public static Color[] primaryPalette = {
            new Color(665739519),
            new Color(448568575),
            new Color(1001380607),
            new Color(1250482943),
            new Color(1348837887),
            new Color(-2040210689),
            new Color(-1688619265),
            new Color(-648783361),
            new Color(-380157953),
            new Color(-380157953),
            new Color(-223665409)
    };

    /**
     * Thirteen entries: primaryPalette's values from its third entry on, in order, with two
     * further values inserted, followed by primaryPalette's first two.
     */
    public static Color[] secondaryPalette = {
            new Color(1001380607),
            new Color(1250482943),
            new Color(1348837887),
            new Color(1952368127),
            new Color(-2040210689),
            new Color(-1688619265),
            new Color(-733971969),
            new Color(-648783361),
            new Color(-380157953),
            new Color(-380157953),
            new Color(-223665409),
            new Color(665739519),
            new Color(448568575)
    };

    /**
     * Shared colours of the screens: backgrounds, buttons, text and the level's line colours (the
     * level colours are replaced from the palettes when a level starts).
     */
    public static Color background = new Color(0.93F, 0.94F, 0.96F, 1.0F);
    /**
     * Equal to background but its own instance.
     */
    public static Color backgroundColor = new Color(0.93F, 0.94F, 0.96F, 1.0F);
    public static Color buttonColor = new Color(0.15294118F, 0.68235296F, 0.38039216F, 1.0F);
    public static Color buttonPressedColor = new Color(0.1F, 0.5F, 0.28F, 1.0F);
    /**
     * Copies of Color.WHITE, so changing these in place leaves the shared white constant
     * unchanged.
     */
    public static Color buttonFontColor = new Color(Color.WHITE);
    public static Color buttonPressedFontColor = new Color(0.85F, 0.85F, 0.85F, 1.0F);
    public static Color buttonTextColor = new Color(0.2F, 0.22F, 0.27F, 1.0F);
    // The store's tap areas (terms and policy over its title, the close bands around its card) are invisible.
    public static Color buttonTint = new Color(1.0F, 1.0F, 1.0F, 0.0F);
    public static Color starFontColor = new Color(Color.WHITE);
    public static Color starPressedFontColor = new Color(0.85F, 0.85F, 0.85F, 1.0F);
    // The menu's hidden debug tap target (a back icon beside the title) is invisible.
    public static Color iconTint = new Color(1.0F, 1.0F, 1.0F, 0.0F);
    /**
     * Another independent copy of white, whereas keywordAbstract is Color.WHITE itself.
     */
    public static Color white = new Color(Color.WHITE);
    public static Color text = new Color(0.2F, 0.22F, 0.27F, 1.0F);
    /**
     * text, labelText, titleColor and secondaryColor share these components but are separate
     * objects.
     */
    public static Color labelText = new Color(0.2F, 0.22F, 0.27F, 1.0F);
    public static Color titleColor = new Color(0.2F, 0.22F, 0.27F, 1.0F);
    public static Color lineColor = new Color(0.53F, 0.55F, 0.59F, 1.0F);
    public static Color dividerColor = new Color(0.8F, 0.82F, 0.85F, 1.0F);
    public static Color shadowColor = new Color(0.8F, 0.82F, 0.85F, 1.0F);
    /**
     * These copies read primaryPalette while the class initialises, and static fields initialise
     * in textual order, so the array must stay declared above them.
     */
    public static Color mainColor = new Color(primaryPalette[0]);
    public static Color currentColor = new Color(primaryPalette[0]);
    public static Color current = new Color(primaryPalette[0]);
    /**
     * Each of these is a separate copy of the first palette entry, so changing one in place leaves
     * the others unchanged.
     */
    public static Color base = new Color(primaryPalette[0]);
    public static Color source = new Color(primaryPalette[0]);
    public static Color selected = new Color(primaryPalette[0]);
    public static Color highlight = new Color(primaryPalette[0]);
    public static Color lighter = new Color(primaryPalette[0]);
    public static Color darker = new Color(primaryPalette[0]);
    public static Color lightShade = new Color(primaryPalette[0]);
    public static Color darkShade = new Color(primaryPalette[0]);
    public static Color testPalette2 = new Color(primaryPalette[0]);
    public static Color testPalette3 = new Color(primaryPalette[0]);
    /**
     * Built from the same packed value as keywordExtends and keywordProtected, yet a distinct
     * object.
     */
    public static Color testPalette4 = new Color(-858662401);
    // The tutorial's OK button: text colour and pressed colour, and the second style's pair.
    public static Color LOCKED = new Color(Color.WHITE);
    public static Color pressedColor = new Color(0.85F, 0.85F, 0.85F, 1.0F);
    public static Color secondaryColor = new Color(0.2F, 0.22F, 0.27F, 1.0F);
    public static Color secondaryPressedColor = new Color(0.53F, 0.55F, 0.59F, 1.0F);
    // The popups' body text is a muted slate under their dark title, on the popup's white card.
    public static Color popupBodyText = new Color(0.36F, 0.43F, 0.49F, 1.0F);
}
