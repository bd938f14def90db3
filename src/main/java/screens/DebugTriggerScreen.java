/*
 * Strip of the menu holding a back button on the left, a title label in the middle and an
 * invisible 200-unit square on the right that opens the debug screen when tapped in a timed
 * rhythm. Each tap on the square is stored as seconds since the first tap of the current attempt.
 * On the ninth tap, matchesTimingPattern checks the gaps and the list is cleared, so every attempt
 * starts over with nine new taps.
 */
package screens;

import app.board.MenuPanel;
import app.board.TiledStrip;
import app.debug.DebugScreen;
import app.game2.Logger2;
import app.game2.ImageFactory;
import app.game3.TextHolder;
import app.game.Colors;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.TimeUtils;
import com.garvatia.liner.GameContext;

public class DebugTriggerScreen extends Table {
    private GameContext context;
    private Label infoLabel;

    private MenuPanel actionButton;
    private Image timingButton;
    private MenuScreen menuScreen;
    /**
     * Tap times in seconds relative to tapOrigin; it holds at most nine entries before being
     * cleared.
     */
    private final Array<Float> tapTimes = new Array<>();
    private long tapOrigin;

    public DebugTriggerScreen(GameContext context, MenuScreen screen) {
        this.context = context;
        menuScreen = screen;
        initLayout();
    }

    private void createActionButton() {
        TextureRegion backIcon = context.assets.backButton;
        actionButton = new MenuPanel(context.assets.circleButton, backIcon, 100);
        actionButton.setOnPlay(this::onActionClick);

        add(actionButton).left().size(200);
    }

    private void createTimingButton() {
        // A clear-colored image keeps the area invisible while it still receives touches once made
        // touchable.
        timingButton = ImageFactory.createColorActor(Color.CLEAR, 200, 200);
        timingButton.setTouchable(Touchable.enabled);
        timingButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                recordTimingTap();
            }
        });
        add(timingButton).size(200).right();
    }

    private void createInfoLabel() {
        Label.LabelStyle style = new Label.LabelStyle(context.assets.fonts.semiBold54, Colors.titleColor);
        infoLabel = new Label(TextHolder.settingsTitle, style);
        add(infoLabel).expand();
    }

    private void recordTimingTap() {
        if (tapTimes.size == 0) {
            // The origin is reset at the start of each attempt, so the first stored time is always
            // 0.
            tapOrigin = TimeUtils.nanoTime();
        }
        // Nanoseconds are converted to seconds; for example, a tap 1.5e9 ns after the origin is
        // stored as 1.5.
        float now = (TimeUtils.nanoTime() - tapOrigin) / 1_000_000_000f;
        tapTimes.add(now);
        Logger2.logDebug("Debug Timing click " + tapTimes.size);
        // A failed attempt still clears the list, so the rhythm must be restarted from the first
        // tap.
        if (tapTimes.size >= 9) {
            if (matchesTimingPattern(tapTimes)) {
                Logger2.logDebug("Debug Timing Pattern matched! Opening DebugScreen.");
                menuScreen.switchTo(new DebugScreen(context));
            }
            tapTimes.clear();
        }
    }

    private void initLayout() {
        tapTimes.clear();
        addBackgroundLayer();
        // With transform off, the table draws its children without the batch flush that a
        // transformed group needs.
        setTransform(false);

        createActionButton();
        createInfoLabel();
        createTimingButton();
    }

    // Five quick taps, a pause, two quick taps, a pause, two quick taps
    private boolean matchesTimingPattern(Array<Float> times) {
        if (times.size < 9) {
            return false;
        }
        // Only the gaps between consecutive taps are checked, and the long-gap bounds 0.5 and 2.0
        // are inclusive. For example, the times 0, 0.2, 0.4, 0.6, 0.8, 1.8, 2.0, 3.0, 3.2 pass,
        // with short gaps of 0.2 and long gaps of 1.0.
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
        Texture bg = context.assets.actionBarTile;
        // Without the tile texture the strip has no background.
        if (bg == null) {
            return;
        }
        TextureRegion bgTex = new TextureRegion(bg);
        // The region is flipped vertically before being tiled along the strip.
        bgTex.flip(false, true);
        setBackground(new TiledStrip(bgTex));
    }

}
