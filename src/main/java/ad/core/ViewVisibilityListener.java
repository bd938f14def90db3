/*
 * Callback contract for being told when a view becomes hidden or visible.
 */
package ad.core;

public interface ViewVisibilityListener {
    void onViewHidden();

    void onViewVisible();
}
