/*
 * Shows either a count label or an ad icon on a button, and reports once when a rewarded ad is
 * needed. setCount stores the count and animates it. Roughly once a second, act decides which view
 * is visible from the count, whether an ad is ready and whether a consent dialog is pending; a
 * pending dialog hides both. checkUnlock runs after every update and hides both whenever the
 * unlock rule holds, so it overrides the rest. The label only appears once attachCounter adds it
 * as a child.
 */
package app.board;

import ads.AdManager;
import app.bridge.Condition;
import com.garvatia.liner.GameContext;
import game.GameScreen;
import app.game.Colors;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Button that shows a counter label and, when the count is zero and a rewarded ad is
 * available, an ad icon instead. At zero with an ad available it reports once that a
 * rewarded ad is needed.
 */
public class AdCounterButton extends PieceEditor {
  private final MeterWidget counterLabel;
  private final Image icon;
  private GameContext host;
  private final AdManager ads;
  private static String zeroText = "0";
  private int count;
  /**
   * One "rewarded_needed" per stretch at zero; cleared in act once the count is nonzero again.
   */
  private final AtomicBoolean adRequested = new AtomicBoolean();
  private Condition unlockRule;
  private GameScreen dataSource;
  private int cap;
  /**
   * Starts above the one-second threshold, so the first act with a positive delta runs the
   * visibility check at once rather than a second later.
   */
  private float pulseTimer = 1f;

  private AdCounterButton(GameContext host, GameScreen dataSource, Condition unlockRule,
  TextureRegion frame, Color defaultColor, Button.ButtonStyle config, TextureRegion background, int cap) {
    super(host, frame, defaultColor, config, background, 0.65f);
    this.host = host;
    this.ads = host.adManager;
    this.dataSource = dataSource;
    this.unlockRule = unlockRule;
    this.cap = cap;
    counterLabel = new MeterWidget(host, Color.WHITE, Colors.counterColor);
    Sprite icons = new Sprite(host.assets.adIcon);
    TextureRegionDrawable skin = new TextureRegionDrawable(icons);
    icon = new Image(skin);
    icon.setTouchable(Touchable.disabled);
    addActor(icon);
    // The ad icon starts hidden until act finds a zero count with an ad ready.
    hideIcon();
  }

  public static AdCounterButton create(GameContext host, GameScreen dataSource, Condition unlockRule, TextureRegion frame, TextureRegion background, int cap) {
    Button.ButtonStyle config = new Button.ButtonStyle();
    return new AdCounterButton(host, dataSource, unlockRule, frame, Color.WHITE, config, background, cap);
  }

  private void positionIcon() {
    // Centred at 27% of the board model region's width and height; positionCounter uses 75% and
    // 25% in the same way.
    icon.setPosition(boardModel.getRegionWidth() * 0.27f, boardModel.getRegionHeight() * 0.27f, Align.center);
  }

  private void positionCounter() {
    counterLabel.setPosition(boardModel.getRegionWidth() * 0.75f, boardModel.getRegionHeight() * 0.25f, Align.center);
  }

  public void hideCounter() {
    counterLabel.setVisible(false);
  }

  private void hideIcon() {
    icon.setVisible(false);
  }

  private void requestRewardedAd() {
    // Only the first call in a stretch at zero sends the event. act clears the flag once the count
    // is nonzero, so the next drop to zero reports again.
    if (!adRequested.get()) {
      adRequested.set(true);
      HashMap<String, String> params = new HashMap<>();
      params.put("type", "zero_to_ad");
      ads.trackEvent("rewarded_needed", params);
    }
  }

  public void showCounter() {
    counterLabel.setVisible(true);
  }

  private void showIcon() {
    icon.setVisible(true);
  }

  private void checkUnlock() {
    if (unlockRule.condition()) hideAll();
  }

  /**
   * The constructor never adds the label, so showCounter and setCount only change a label with no
   * parent until this runs. checkUnlock then applies the unlock rule straight away.
   */
  public void attachCounter() {
    addActor(counterLabel);
    positionCounter();
    checkUnlock();
  }

  public void hideAll() {
    hideCounter();
    hideIcon();
  }

  /**
   * Stores the count (clamped to zero or more) and shows it with a short pulse;
   * values over 999 are shown as infinity.
   */
  public void setCount(int count) {
    // While a consent dialog is needed, both views are hidden and the stored count is left
    // unchanged.
    if (host.eventSender.isConsentDialogNeeded()) {
      hideAll();
      return;
    }
    this.count = Math.max(count, 0);
    // Tests the raw argument, so -3 stores 0 and shows "0", while 1500 stores 1500 and shows the
    // infinity sign.
    if (count > 999) {
      counterLabel.setText("∞");
    } else {
      counterLabel.setText(this.count + "");
    }
    // Pulse: the label drops to half size, grows to 1.1 over 0.125 s, then settles at 1 over about
    // 0.083 s.
    counterLabel.setScale(0.5f);
    counterLabel.addAction(Actions.sequence(
      Actions.scaleTo(1.1f, 1.1f, 0.125f),
      Actions.scaleTo(1f, 1f, 0.0833f)
    ));
    // The icon stays hidden only until the next act tick, which shows it again if the count is
    // zero and an ad is ready.
    hideIcon();
    checkUnlock();
  }

  @Override
  public void act(float c) {
    super.act(c);
    if ((pulseTimer += c) > 1) {
      // Reset to zero rather than reduced by one, so each period is one second plus whatever the
      // crossing frame overshot.
      pulseTimer = 0;
      if (count == 0) {
        if (ads.isAdReady("paid_btn")) {
          if (host.eventSender.isConsentDialogNeeded()) {
            hideAll();
          } else {
            requestRewardedAd();
            hideCounter();
            showIcon();
          }
        } else {
          if (host.eventSender.isConsentDialogNeeded()) {
            hideAll();
          } else {
            counterLabel.setText(zeroText);
            showCounter();
            hideIcon();
          }
        }
      } else {
        if (host.eventSender.isConsentDialogNeeded()) {
          hideAll();
        } else {
          adRequested.set(false);
          showCounter();
          hideIcon();
        }
      }
    }
    // Runs every frame, not only on ticks, so a met unlock rule hides everything even between
    // ticks.
    checkUnlock();
  }

  @Override
  protected void setParent(Group ctx) {
    super.setParent(ctx);
    // The null checks cover calls that arrive before the constructor has assigned these final
    // fields.
    if (counterLabel != null) positionCounter();
    if (icon != null) {
      positionIcon();
      icon.setScale(0.9f);
    }
  }
}
