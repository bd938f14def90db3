package app.ui.scene;

import actions.ActionBuilder;

import app.fonts.FontWeight;
import app.game.Colors;

import com.garvatia.liner.MainGame;

import graphics.Vertex;

import scene.TouchEvent;

import sceneutils.TapListener;

import widgets.ImageActor;
import widgets.LayoutTable;
import widgets.NodeGroup;
import widgets.TextLabel;

public class DismissableCard extends NodeGroup {

  private final ImageActor cardGroup;

  public DismissableCard(MainGame game, String name, Runnable runnable) {

    LayoutTable table = new LayoutTable();
    table.setFillParent(true);
    addActor(table);

    Vertex checkmark = game.game2.isHidden;
    cardGroup = new ImageActor(checkmark);
    // starts fully transparent until revealed
    cardGroup.getColor().alpha = 0;
    table.add(cardGroup)
        .size(checkmark.getRegionWidth(), checkmark.getRegionHeight())
        .center().padLeft(6f).padRight(20f);

    TextLabel optionLabel = new TextLabel(name,
        new TextLabel.LabelStyle(game.getFont(FontWeight.MEDIUM).game2, Colors.keywordInstanceof));
    table.add(optionLabel).center().expandX().fillX();

    addListener(new TapListener() {
      @Override
      public void clicked(TouchEvent event, float x, float y) {
        runnable.run();
      }
    });
  }

  private void hideCard() {
    cardGroup.setVisible(false);
  }

  /**
   * Clearing first cancels a running fade-in. After the 0.2 s fade-out the card is also made
   * invisible.
   */
  public void dismiss() {
    DismissableCard self = this;
    cardGroup.clearActions();
    cardGroup.addAction(ActionBuilder.sequence(
        ActionBuilder.fadeOut(0.2f),
        ActionBuilder.run(() -> self.hideCard()))
    );
  }

  public void reveal() {
    // Visibility is restored first so a card hidden by dismiss can fade back in from its current
    // alpha.
    cardGroup.setVisible(true);
    cardGroup.clearActions();
    cardGroup.addAction(ActionBuilder.fadeIn(0.2f));
  }
}
