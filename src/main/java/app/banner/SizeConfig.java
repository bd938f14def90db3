/*
 * Holds a banner's width, height, left and top as plain mutable values. Width and height start at
 * 320 by 50, and left and top come from the constructor; every setter overwrites its value without
 * any check.
 */
package app.banner;

public class SizeConfig {
    private int width = 320;
    private int height = 50;
    private int left;
    private int top;
    private int depth = 728;
    private int margin = 90;

    /**
     * Only the position is taken here, so a new config keeps the 320 by 50 size until setWidth or
     * setHeight is called.
     */
    public SizeConfig(int left, int top) {
        this.left = left;
        this.top = top;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public int getLeft() {
        return left;
    }

    public int getTop() {
        return top;
    }

    public void setLeft(int left) {
        this.left = left;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setTop(int top) {
        this.top = top;
    }

    public int getWidth() {
        return width;
    }
}
