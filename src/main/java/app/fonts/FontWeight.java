/*
 * Lists nine Noto Sans weights, each tied to the file name that FontSet appends to fonts/notosans/
 * to open a generator for that weight.
 */
package app.fonts;

public enum FontWeight {
    BLACK("NotoSans-Black.ttf"),
    BOLD("NotoSans-Bold.ttf"),
    EXTRA_BOLD("NotoSans-ExtraBold.ttf"),
    EXTRA_LIGHT("NotoSans-ExtraLight.ttf"),
    LIGHT("NotoSans-Light.ttf"),
    MEDIUM("NotoSans-Medium.ttf"),
    REGULAR("NotoSans-Regular.ttf"),
    SEMI_BOLD("NotoSans-SemiBold.ttf"),
    THIN("NotoSans-Thin.ttf");

    private final String fileName;

    FontWeight(String fileName) {
        this.fileName = fileName;
    }

    public String getFileName() {
        return fileName;
    }
}
