/*
 * A two-option toggle built from two ActionPanels placed side by side in a packed Table, centered
 * in the group. Tapping either panel flips firstSelected, shows the background and icon only on
 * the selected panel, and runs onToggle. A half-second cooldown, counted down in act, drops taps
 * that come too soon after a toggle. Selection starts on the first option.
 */
package app.ui.scene;

import com.garvatia.liner.GameContext;

import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;

import app.game3.TextHolder;

public class ToggleOptionsScene extends WidgetGroup {
    private final Table table;
    private final ActionPanel secondOption;
    private final ActionPanel firstOption;
    private boolean firstSelected;
    private final Runnable onToggle;
    private float cooldown = 0f;

    public ToggleOptionsScene(GameContext game, Runnable runnable, int maxWidth, int maxHeight) {
        onToggle = runnable;
        firstSelected = true;
        firstOption = new ActionPanel(game, TextHolder.monthly, toggleAction());
        secondOption = new ActionPanel(game, TextHolder.weekly, toggleAction());

        table = new Table();

        // Cell widths are fixed from each panel's preferred width at construction, so later label
        // changes don't resize the cells; both heights are maxHeight.
        table.add(firstOption)
                .width(firstOption.getPrefWidth())
                .height(maxHeight)
                .left();
        table.add(secondOption)
                .width(secondOption.getPrefWidth())
                .height(maxHeight)
                .right();
        // Sizes the table to its preferred size, which layout needs in order to center it.
        table.pack();

        addActor(table);
        applySelection();
    }

    private Runnable toggleAction() {
        ToggleOptionsScene self = this;
        return () -> self.toggle();
    }

    private void toggle() {
        // ignore taps while the previous toggle is still cooling down
        if(cooldown > 0) return;
        // In seconds; act subtracts each frame's delta, e.g. about 30 frames at 60 fps.
        cooldown = 0.5f;

        firstSelected = !firstSelected;
        applySelection();
        // Runs after the panels have been updated, so the callback sees the new state in
        // isFirstSelected.
        onToggle.run();
    }

    private void applySelection() {
        if (firstSelected) {
            firstOption.enableButtons();
            secondOption.disableButtons();
        } else {
            firstOption.disableButtons();
            secondOption.enableButtons();
        }
    }

    @Override
    public void layout() {
        super.layout();
        // Centers through the bottom-left corner, e.g. a 400-wide group and a 300-wide table give
        // x = 50.
        table.setPosition((getWidth() - table.getWidth()) / 2, (getHeight() - table.getHeight()) / 2);
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        if(cooldown > 0) {
            cooldown -= delta;
            if(cooldown < 0) cooldown = 0f;
        }
    }

    public boolean isFirstSelected() {
        return firstSelected;
    }
}
