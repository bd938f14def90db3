/*
 * A two-option switch made of DismissableCard cells, with a selector image that slides behind the
 * chosen cell. Clicking either card calls select. select flips firstSelected whichever card was
 * tapped, runs onSelect, moves the selector over 0.2 seconds, and fades the icons so only the
 * selected card shows its check. The animating flag drops further taps until the move finishes,
 * and keeps layout from snapping the selector while it moves. Selection starts on the first
 * option.
 */
package app.ui.scene;

import com.badlogic.gdx.scenes.scene2d.actions.Actions;

import app.screen.BaseScreen;
import app.game2.Vector2;
import app.game3.TextHolder;

import com.garvatia.liner.GameContext;

import com.badlogic.gdx.scenes.scene2d.Actor;

import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.badlogic.gdx.utils.Align;

public class SwitchScene extends WidgetGroup {
  private final Image group;
  private final Table table;
  private final DismissableCard firstOption;
  private final DismissableCard secondOption;
  private final Vector2 cellSize;
  private boolean animating;
  private final Runnable onSelect;
  private boolean firstSelected;

  public SwitchScene(GameContext game, Runnable runnable, int cellWidth, int cellHeight) {
    onSelect = runnable;
    animating = false;
    firstSelected = true;

    cellSize = new Vector2(cellWidth, cellHeight);
    firstOption = new DismissableCard(game, TextHolder.monthly, createSelectAction());
    secondOption = new DismissableCard(game, TextHolder.weekly, createSelectAction());

    table = new Table();

    // Added before the table so the selector draws beneath the cards.
    group = new Image(game.assets.selector);
    addActor(group);

    int padding = 4;
    table.add(firstOption)
        .size(cellSize.x, cellSize.y)
        .pad(padding);
    table.add(secondOption)
        .size(cellSize.x, cellSize.y)
        .pad(padding);

    addActor(table);

    // Width is the design width and height a fixed 100, whatever cell size was passed in.
    setSize(BaseScreen.DESIGN_WIDTH, 100);
    table.setSize(getWidth(), getHeight());
  }

  private Runnable createSelectAction() {
    SwitchScene self = this;
    return () -> {
      self.select();
    };
  }

  private void select() {
    // Taps during a move are dropped, so a double tap can't flip the choice twice.
    if (animating) return;
    animating = true;

    // Both cards share this action, so even a tap on the already-selected card flips the choice.
    firstSelected = !firstSelected; // toggle
    onSelect.run();
    animateToSelection();
  }

  private void resetAnimating() {
    animating = false;
  }

  private void layoutSelected() {
    Actor selected = firstSelected ? firstOption : secondOption;
    group.setSize(cellSize.x, cellSize.y);
    // The 5-unit left offset matches animateToSelection, so the snapped position and the animated
    // one agree.
    group.setPosition(selected.getX(Align.center) - 5, selected.getY(Align.center), Align.center);
  }

  private void animateToSelection() {
    Actor selected = firstSelected ? firstOption : secondOption;

    float posX = selected.getX(Align.center) - 5;
    float posY = selected.getY(Align.center);
    // When the selector's x and y already equal the target, no action will clear the flag, so the
    // else branch resets it; without that, select would stay blocked.
    if (group.getX() != posX || group.getY() != posY) {
      SwitchScene self = this;
      group.addAction(
          Actions.sequence(Actions.moveToAligned(posX, posY, Align.center, 0.2f),
              Actions.run(() -> self.resetAnimating())));
    } else {
      animating = false;
    }

    updateOptionsState();
  }

  private void updateOptionsState() {
    if (firstSelected) {
      secondOption.dismiss();
      firstOption.reveal();
    } else {
      secondOption.reveal();
      firstOption.dismiss();
    }
  }

  @Override
  public void layout() {
    super.layout();
    table.setPosition(getWidth() / 2, getHeight() / 2, Align.center);
    // Skipped during a move so layoutSelected doesn't jump the selector to its end position.
    // validate runs first so the cards have their cell positions before the selector is placed.
    if (!animating) {
      table.validate();
      layoutSelected();
      // Re-issued on every layout outside a move. The fades start from the current alpha, so an
      // icon already at its target stays put.
      updateOptionsState();
    }
  }

  public boolean isFirstSelected() {
    return firstSelected;
  }
}
