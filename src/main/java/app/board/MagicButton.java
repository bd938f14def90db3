/*
 * Slides a hint-bonus button in from off the left edge and out again, driven by timers and a
 * once-a-second tick in act. hintPending is set by the delays scheduled in onAdded and
 * resetCountdown, or by an empty hint supply; each tick then tries to show the bonus. If the ad is
 * ready, the button slides in, and showBonus starts a countdown drawn as a shrinking ring. When
 * the time runs out, startCooldown slides the button out and resetCountdown schedules the next
 * try. rewardSent and adRequested allow at most one rewarded_needed report and one ad refresh per
 * cycle.
 */
package app.board;

import app.game.GameSettings;
import app.game2.Config;
import app.game2.SupplyManager;
import com.garvatia.liner.GameContext;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;

import java.util.HashMap;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Magic hint button that offers a rewarded-ad bonus. It becomes due after a delay, or at once
 * when the player has no hints left; if an ad is ready it slides in and a countdown ring is drawn
 * while the bonus is shown. When the countdown runs out it slides away and a new delay starts.
 * Showing and clicking the button are reported as analytics events.
 */
public class MagicButton extends Button {
  private GameContext host;
  /**
   * Seconds left in the current bonus; it only decreases while bonusActive is set.
   */
  private float remainingTime;
  private Label label;
  private CurvedStroke ring;
  private float tickTimer;
  private boolean adRequested;
  private final AtomicBoolean rewardSent = new AtomicBoolean();
  /**
   * Id of the most recently shown bonus, attached to the click report; it stays empty until the
   * first showBonus.
   */
  String bannerId = "";
  private boolean hintPending;
  private boolean bonusActive;

  public MagicButton(GameContext ctx) {
    super(new Button.ButtonStyle(new TextureRegionDrawable(ctx.assets.fairyButton), null, null));
    host = ctx;
    remainingTime = GameSettings.getInstance().getBonusShowTime() / 1000;

    Label.LabelStyle style = new Label.LabelStyle();
    style.font = host.assets.fonts.regular34;
    style.fontColor = Color.WHITE;
    label = new Label(GameSettings.getInstance().getPrizeFairy() + "", style);
    label.setFontScale(0.8f);
    label.pack();
    label.setPosition(getWidth() * 0.425f, getHeight() * 0.52f, Align.center);
    addActor(label);

    ring = new CurvedStroke(host.assets.fairyButtonTimer);
    ring.setPosition(ring.getMinWidth() / 2, ring.getMinHeight() / 2);

    addListener(new ClickListener() {
      @Override
      public void clicked(InputEvent event, float x, float y) {
        HashMap<String, String> params = new HashMap<>();
        params.put("banner_shown_id", bannerId);
        params.put("banner_shown_type", "MAGIC_BUTTON");
        host.eventSender.trackEvent("AD_TIPS_BONUS_OPENED", params, false);
      }
    });
  }

  private void resetCountdown() {
    bonusActive = false;
    hintPending = false;
    // A new bonus starts with the full showing time, and hintPending is set again only after the
    // bonus interval has passed.
    remainingTime = GameSettings.getInstance().getBonusShowTime() / 1000;
    addAction(Actions.sequence(
      Actions.delay(GameSettings.getInstance().getBonusInterval() / 1000),
      Actions.run(new Runnable() {
        public void run() {
          hintPending = true;
        }
      })));
  }

  private void showBonus() {
    toFront();
    bonusActive = true;
    bannerId = UUID.randomUUID().toString();
    HashMap<String, String> params = new HashMap<>();
    params.put("banner_shown_id", bannerId);
    params.put("banner_shown_type", "MAGIC_BUTTON");
    host.eventSender.trackEvent("AD_TIPS_BONUS_SHOWN", params, false);
  }

  private void sendRewardRequest(HashMap<String, String> params) {
    // Only the first report since the last startCooldown is sent, whether or not the ad was ready.
    if (!rewardSent.get()) {
      rewardSent.set(true);
      host.adManager.trackEvent("rewarded_needed", params);
    }
  }

  private void tryShowHint() {
    HashMap<String, String> params = new HashMap<>();
    if (host.adManager.isAdReady("magic_hint_btn")) {
      params.put("type", "magic_hint_showed");
      sendRewardRequest(params);
      hintPending = false;
      remainingTime = GameSettings.getInstance().getBonusShowTime() / 1000;
      // Slides the button's left edge to x = 5, on screen, over 0.2 s; the countdown starts only
      // once the slide ends.
      addAction(Actions.sequence(
        Actions.moveToAligned(5f, getY(Align.center), Align.left, 0.2f, Interpolation.pow2Out),
        Actions.run(new Runnable() {
          public void run() {
            showBonus();
          }
        })));
    } else {
      params.put("type", "magic_hint_notcached");
      sendRewardRequest(params);
    }
  }

  public void refreshHint() {
    // Cancels pending delays and slides, including a scheduled resetCountdown delay, then tries at
    // once.
    clearActions();
    hintPending = true;
    tryShowHint();
  }

  public void startCooldown() {
    rewardSent.set(false);
    clearActions();
    // Slides the right edge back to x = 0, off the left side, before the next delay is scheduled.
    addAction(Actions.sequence(
      Actions.moveToAligned(0, getY(Align.center), Align.right, 0.2f, Interpolation.pow2In),
      Actions.run(new Runnable() {
        public void run() {
          resetCountdown();
        }
      })));
  }

  public void onAdded( final Stage parent ) {
    float shift = GameContext.largeScreen ? 50 : 0;
    // With its right edge at x = 0 the button stays out of view until tryShowHint slides it in; on
    // large screens it sits 50 units higher.
    setPosition(0, shift + Config.tileSize + getHeight() * 0.60f, Align.right);
    parent.addActor(this);
    // Starting at -1 makes the first tick come after two seconds instead of one.
    tickTimer = -1;
    addAction(Actions.sequence(
      Actions.delay(GameSettings.getInstance().getFairyShowTime() / 1000f),
      Actions.run(new Runnable() {
        public void run() {
          hintPending = true;
        }
      })));
    addAction(Actions.sequence(
      Actions.delay(GameSettings.getInstance().getBonusRequestTime() / 1000f),
      Actions.run(new Runnable() {
        public void run() {
          try {
            host.adManager.refreshAd();
          } catch ( Exception e ) {
          }
        }
      })));
  }

  @Override
  public void act(float c) {
    super.act(c);
    float t = (tickTimer += c);
    // Counted every frame but checked only on ticks, so it can run up to about one tick below zero
    // before the check.
    if (bonusActive) remainingTime -= c;

    if (t >= 1) {
      tickTimer = 0;
      if (hintPending) tryShowHint();

      if (bonusActive) {
        if (remainingTime <= 0) {
          // Clamped so the ring check in draw fails at once.
          remainingTime = 0;
          startCooldown();
        }
      } else {
        if (SupplyManager.getHintCount() <= 0) {
          // The refresh and the immediate try happen once per stretch with no hints left. If
          // refreshAd throws, refreshHint is skipped and the flag stays set until the hint count
          // rises above zero.
          if (!adRequested) {
            adRequested = true;
            try {
              host.adManager.refreshAd();
              refreshHint();
            } catch ( Exception e ) {
            }
          }
        } else {
          adRequested = false;
        }
      }
    }
  }

  @Override
  public void draw(Batch batch, float parentAlpha) {
    super.draw(batch, parentAlpha);
    if (bonusActive && remainingTime > 0) {
      // Example: with a 10 s showing time and 2.5 s left, progress is 0.75 and the angle is 270,
      // so three quarters of the ring is gone.
      float progress = 1 - remainingTime / (GameSettings.getInstance().getBonusShowTime() / 1000f);
      float angle = MathUtils.clamp(360 * progress, 0, 360);
      ring.drawRotated(batch, getX(), getY(), angle);
    }
  }
}
