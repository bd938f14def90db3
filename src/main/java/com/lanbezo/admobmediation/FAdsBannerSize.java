/*
 * Mutable holder for a banner's position and size. The constructor sets only x and y, so width and
 * height stay 0 until their setters run. toString is not overridden, so it prints Object's default
 * form.
 */
package com.lanbezo.admobmediation;

/**
 * Describes a banner size.
 */
public class FAdsBannerSize {
  private int x;
  private int y;
  private int height;
  private int width;

  public FAdsBannerSize(int x, int y) {
    this.x = x;
    this.y = y;
  }

  public int getY() {
    return y;
  }

  public int getX() {
    return x;
  }

  public int getHeight() {
    return height;
  }

  public int getWidth() {
    return width;
  }

  public void setY(int y) {
    this.y = y;
  }

  public void setX(int x) {
    this.x = x;
  }

  public void setHeight(int height) {
    this.height = height;
  }

  public void setWidth(int width) {
    this.width = width;
  }
}
