/*
 * A clickable row of a check icon and a label that runs the given Runnable on click. reveal fades
 * the icon in; dismiss fades it out and then hides it. The icon starts at alpha 0, so it stays
 * unseen until reveal runs. Both animations clear the icon's pending actions first, so a reveal
 * that interrupts a dismiss also cancels the queued hide.
 */
package app.ui.scene;

import com.badlogic.gdx.scenes.scene2d.actions.Actions;

import app.fonts.FontWeight;
import app.game.Colors;

import com.garvatia.liner.GameContext;

import com.badlogic.gdx.graphics.g2d.TextureRegion;

import com.badlogic.gdx.scenes.scene2d.InputEvent;

import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Label;

public class DismissableCard extends WidgetGroup {

  private final Image cardGroup;

  public DismissableCard(GameContext game, String name, Runnable runnable) {

    Table table = new Table();
    table.setFillParent(true);
    addActor(table);

    TextureRegion checkmark = game.assets.checkIcon;
    cardGroup = new Image(checkmark);
    // starts fully transparent until revealed
    cardGroup.getColor().a = 0;
    table.add(cardGroup)
        .size(checkmark.getRegionWidth(), checkmark.getRegionHeight())
        .center().padLeft(6f).padRight(20f);

    Label optionLabel = new Label(name,
        new Label.LabelStyle(game.getFont(FontWeight.MEDIUM).regular34, Colors.storeTextColor));
    table.add(optionLabel).center().expandX().fillX();

    addListener(new ClickListener() {
      @Override
      public void clicked(InputEvent event, float x, float y) {
        runnable.run();
      }
    });
  }

  private void hideCard() {
    // Runs only at the end of the fade-out queued by dismiss.
    cardGroup.setVisible(false);
  }

  public void dismiss() {
    DismissableCard self = this;
    // Stops a running fade-in so it doesn't compete with the fade-out.
    cardGroup.clearActions();
    cardGroup.addAction(Actions.sequence(
        Actions.fadeOut(0.2f),
        Actions.run(() -> self.hideCard()))
    );
  }

  public void reveal() {
    // Visibility must be restored before fading in, since a dismissed icon was hidden and would
    // otherwise stay invisible at full alpha.
    cardGroup.setVisible(true);
    cardGroup.clearActions();
    cardGroup.addAction(Actions.fadeIn(0.2f));
  }
}
