package app.board;

import ads.AdManager;
import app.bridge.Condition;
import com.garvatia.liner.GameContext;
import game.GameScreen;
import app.game.Colors;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Button that shows a counter label and, when the count is zero and a rewarded ad is
 * available, an ad icon instead. At zero with an ad available it reports once that a
 * rewarded ad is needed.
 */
public class AdCounterButton extends PieceEditor {
  private final MeterWidget counterLabel;
  private final i1.e_2 icon;
  private GameContext host;
  private final AdManager ads;
  private static String zeroText = "0";
  private int count;
  /**
   * One "rewarded_needed" per stretch at zero; cleared in else_ once the count is nonzero again.
   */
  private final AtomicBoolean adRequested = new AtomicBoolean();
  private Condition unlockRule;
  private GameScreen dataSource;
  private int cap;
  private float pulseTimer = 1f;

  private AdCounterButton(GameContext host, GameScreen dataSource, Condition unlockRule,
  q0.l_2 frame, p0.b_2 defaultColor, i1.a_2.b_2 config, q0.l_2 background, int cap) {
    super(host, frame, defaultColor, config, background, 0.65f);
    this.host = host;
    this.ads = host.interstitialManager;
    this.dataSource = dataSource;
    this.unlockRule = unlockRule;
    this.cap = cap;
    counterLabel = new MeterWidget(host, p0.b_2.this_, Colors.keywordSuper);
    q0.l_2 icons = new q0.l_2(host.game2.texture);
    j1.i_2 skin = new j1.i_2(icons);
    icon = new i1.e_2(skin);
    icon.z(g1.i_2.disabled);
    I(icon);
    // The ad icon starts hidden until else_ finds a zero count with an ad ready.
    hideIcon();
  }

  public static AdCounterButton create(GameContext host, GameScreen dataSource, Condition unlockRule, q0.l_2 frame, q0.l_2 background, int cap) {
    i1.a_2.b_2 config = new i1.a_2.b_2();
    return new AdCounterButton(host, dataSource, unlockRule, frame, p0.b_2.try_, config, background, cap);
  }

  private void positionIcon() {
    icon.s(base.default_() * 0.27f, base.native__2() * 0.27f, 1);
  }

  private void positionCounter() {
    counterLabel.s(base.default_() * 0.75f, base.native__2() * 0.25f, 1);
  }

  private void hideCounter() {
    counterLabel.A(false);
  }

  private void hideIcon() {
    icon.A(false);
  }

  private void requestRewardedAd() {
    if (!adRequested.get()) {
      adRequested.set(true);
      HashMap<String, String> params = new HashMap<>();
      params.put("type", "zero_to_ad");
      ads.trackEvent("rewarded_needed", params);
    }
  }

  private void showCounter() {
    counterLabel.A(true);
  }

  private void showIcon() {
    icon.A(true);
  }

  private void checkUnlock() {
    if (unlockRule.condition()) hideAll();
  }

  public void attachCounter() {
    I(counterLabel);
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
    // While paused nothing is shown and the stored count is left unchanged.
    if (host.isPaused()) {
      hideAll();
      return;
    }
    this.count = Math.max(count, 0);
    if (count > 999) {
      counterLabel.setText("∞");
    } else {
      counterLabel.setText(count + "");
    }
    counterLabel.u(0.5f);
    // Pulse: scales up to 1.1 over 0.125, then back to 1 over 0.0833.
    counterLabel.goto_(h1.a_2.default_(
      h1.a_2.static_(1.1f, 1.1f, 0.125f),
      h1.a_2.static_(1f, 1f, 0.0833f)
    ));
    hideIcon();
    checkUnlock();
  }

  @Override
  public void else_(float c) {
    super.else_(c);
    // Starts at 1, so the first frame with any elapsed time runs the check at once; after that
    // about once per unit.
    if ((pulseTimer += c) > 1) {
      pulseTimer = 0;
      if (count == 0) {
        if (ads.isAdReady("paid_btn")) {
          // Paused hides everything in each branch, so no ad icon or request is made while paused.
          if (host.isPaused()) {
            hideAll();
          } else {
            requestRewardedAd();
            hideCounter();
            showIcon();
          }
        } else {
          if (host.isPaused()) {
            hideAll();
          } else {
            counterLabel.setText(zeroText);
            showCounter();
            hideIcon();
          }
        }
      } else {
        if (host.isPaused()) {
          hideAll();
        } else {
          adRequested.set(false);
          showCounter();
          hideIcon();
        }
      }
    }
    // Runs every frame after the branch above, so once the unlock rule holds it hides whatever
    // that branch just showed.
    checkUnlock();
  }

  @Override
  protected void q(g1.e_2 ctx) {
    super.q(ctx);
    // The null checks cover layout calls made before the constructor has assigned these final
    // fields.
    if (counterLabel != null) positionCounter();
    if (icon != null) {
      positionIcon();
      icon.u(0.9f);
    }
  }
}
