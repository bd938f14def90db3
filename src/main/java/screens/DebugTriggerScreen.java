package screens;

import app.board.IconButton;
import app.board.TiledStrip;
import app.debug.DebugScreen;
import app.game2.Logger2;
import app.game2.ImageFactory;
import app.game3.TextHolder;
import app.game.Colors;
import com.garvatia.liner.GameContext;
import g1.i_2;
import i1.e_2;
import i1.h_2;
import i1.p_2;
import k1.b_2;
import k1.v0_2;
import p0.m_2;
import graphics.l_2;
import graphics.o_2;

/**
 * The top panel of the menu. It holds the back action, the title, and a tap target that opens the
 * debug screen on a timed rhythm.
 */
public class DebugTriggerScreen extends p_2 {
    private GameContext context;
    private h_2 infoLabel;

    private IconButton actionButton;
    private e_2 timingButton;
    private MenuScreen menuScreen;
    private final b_2<Float> tapTimes = new b_2<>();

    public DebugTriggerScreen(GameContext context, MenuScreen screen) {
        this.context = context;
        menuScreen = screen;
        initLayout();
    }

    private void createActionButton() {
        l_2 backIcon = context.assets.backArrow;
        actionButton = new IconButton(context.assets.buttonFrame, backIcon, 100);
        actionButton.setOnPlay(this::onActionClick);

        f0(actionButton).catch_().switch_(200);
    }

    private void createTimingButton() {
        timingButton = ImageFactory.createColorActor(p0.b_2.catch_, 200, 200);
        timingButton.z(i_2.enabled);
        timingButton.this_(new j1.c_2() {
            @Override
            public void class_(g1.f_2 event, float x, float y) {
                recordTimingTap();
            }
        });
        f0(timingButton).switch_(200).native__2();
    }

    private void createInfoLabel() {
        h_2.a_2 style = new h_2.a_2(context.assets.titleFonts.largeFont, Colors.titleColor);
        infoLabel = new h_2(TextHolder.settingsTitle, style);
        f0(infoLabel).try_();
    }

    private void recordTimingTap() {
        // Scaled by 1e9 to seconds, the unit of the thresholds in matchesTimingPattern.
        float now = v0_2.if__2() / 1_000_000_000f;
        tapTimes.do__2(now);
        Logger2.logDebug("Debug Timing click " + tapTimes.if__2);
        // Checked at the ninth tap and then cleared either way, so one stray tap spoils the
        // current attempt.
        if (tapTimes.if__2 >= 9) {
            if (matchesTimingPattern(tapTimes)) {
                Logger2.logDebug("Debug Timing Pattern matched! Opening DebugScreen.");
                menuScreen.switchTo(new DebugScreen(context));
            }
            tapTimes.clear();
        }
    }

    private void initLayout() {
        // Clears any taps left from an earlier layout before the rows are built.
        tapTimes.clear();
        addBackgroundLayer();
        e0(false);

        createActionButton();
        createInfoLabel();
        // Rows are added in order: action button, title, timing target.
        createTimingButton();
    }

    // Five quick taps, a pause, two quick taps, a pause, two quick taps
    private boolean matchesTimingPattern(b_2<Float> times) {
        // Nine taps give eight gaps. Short gaps must be at most 0.3 s, and pauses must be 0.5 s to
        // 2.0 s, ends included. For example, taps at 0, .2, .4, .6, .8, 1.8, 2.0, 3.0, 3.2 match.
        if (times.if__2 < 9) {
            return false;
        }
        for (int i = 1; i < 5; i++) {
            if (times.get(i) - times.get(i - 1) > 0.3f) {
                return false;
            }
        }
        float firstLong = times.get(5) - times.get(4);
        if (firstLong < 0.5f || firstLong > 2.0f) {
            return false;
        }
        if (times.get(6) - times.get(5) > 0.3f) {
            return false;
        }
        float secondLong = times.get(7) - times.get(6);
        if (secondLong < 0.5f || secondLong > 2.0f) {
            return false;
        }
        return times.get(8) - times.get(7) <= 0.3f;
    }

    private void onActionClick() {
        menuScreen.onBackClick();
    }

    private void addBackgroundLayer() {
        m_2 bg = context.assets.backgroundTexture;
        // Without a background texture the panel is left without a background.
        if (bg == null) {
            return;
        }
        o_2 bgTex = new o_2(bg);
        bgTex.do__2(false, true);
        G0(new TiledStrip(bgTex));
    }

}
