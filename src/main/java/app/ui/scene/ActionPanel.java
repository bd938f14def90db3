/*
 * A tappable pill with a check icon and a label over a background image; it runs the given
 * Runnable on click. The icon and label sit in a Table that fills the group. layout sizes the
 * group itself to the icon width plus the label's preferred width plus 70 of padding, at a fixed
 * height of 70. Because act invalidates every frame, this size is recomputed each frame.
 * enableButtons and disableButtons toggle only the background and the icon; the label and the
 * click listener stay active.
 */
package app.ui.scene;

import app.fonts.FontWeight;
import app.game.Colors;
import app.game2.TextureFactory;

import com.garvatia.liner.GameContext;

import com.badlogic.gdx.graphics.g2d.TextureRegion;

import com.badlogic.gdx.scenes.scene2d.InputEvent;

import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Label;

public class ActionPanel extends WidgetGroup {
  private final Label label;
  private final Image buttonGroup;
  private final Image contentGroup;
  private final Table table;

  public ActionPanel(GameContext game, String name, Runnable runnable) {
    contentGroup = new Image(TextureFactory.createPairFilter(game.assets.sectionCleanNine, 20, 20));
    addActor(contentGroup);

    table = new Table();
    table.setFillParent(true);
    addActor(table);

    TextureRegion checkmark = game.assets.checkIcon;
    buttonGroup = new Image(checkmark);
    // The pads of 10 and 30 here, plus the label's 30 left pad, add up to the 70 that layout and
    // getPrefWidth add on.
    table.add(buttonGroup)
        .size(checkmark.getRegionWidth(), checkmark.getRegionHeight())
        .center().padLeft(10f).padRight(30f);

    label = new Label(name,
        new Label.LabelStyle(game.getFont(FontWeight.MEDIUM).regular34, Colors.storeTextColor));
    table.add(label).center()
        .expandX().fillX()
        .padLeft(30f);

    addListener(new ClickListener() {
      @Override
      public void clicked(InputEvent event, float x, float y) {
        runnable.run();
      }
    });
  }

  @Override
  public void layout() {
    super.layout();
    // E.g. a 40-wide icon and a 120-wide label give 40 + 120 + 70 = 230 wide by 70 high.
    float width = buttonGroup.getWidth() + label.getPrefWidth() + 60f + 10f;
    float height = 70f;

    setSize(width, height);
    contentGroup.setSize(width, height);
    // After setSize both heights are 70, so the y offset works out to 0.
    contentGroup.setPosition(0, (getHeight() - contentGroup.getHeight()) / 2);
    table.setBounds(0, 0, getWidth(), getHeight());
  }

  @Override
  public void act(float delta) {
    super.act(delta);
    // Forces a layout pass each frame, so the panel's size follows the label's current preferred
    // width.
    invalidate();
  }

  public void disableButtons() {
    contentGroup.setVisible(false);
    buttonGroup.setVisible(false);
  }

  public void enableButtons() {
    contentGroup.setVisible(true);
    buttonGroup.setVisible(true);
  }

  // icon and label widths plus the horizontal cell paddings
  @Override
  public float getPrefWidth() {
    // Kept equal to the width that layout sets, so a parent Table reserves exactly the width the
    // panel gives itself.
    return buttonGroup.getWidth() + label.getPrefWidth() + 60f + 10f;
  }
}
