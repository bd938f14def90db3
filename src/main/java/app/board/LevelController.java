package app.board;

import app.game.BranchTree;
import app.game.Colors;
import app.game2.GfxUtil;
import com.garvatia.liner.GameScreenAssets;

public class LevelController {

    private final BranchTree level;
    private final GameScreenAssets assets;
    private final g1.h_2 stage;

    public LevelController(BranchTree level, GameScreenAssets assets, g1.h_2 stage) {
        this.level = level;
        this.assets = assets;
        this.stage = stage;
    }

    public void resetLevel(boolean play) {
        if (play) {
            // pick a random base color and derive its shades
            Colors.currentColor = Colors.primaryPalette[(int) (GfxUtil.getStartTimer().nextFloat() * Colors.primaryPalette.length)];
            // The first three components are offset by +0.156 here and -0.156 below; the fourth is
            // left at 0.
            Colors.lightShade = new p0.b_2(Colors.currentColor).for_(0.156f, 0.156f, 0.156f, 0);
            Colors.darkShade = new p0.b_2(Colors.currentColor).for_(-0.156f, -0.156f, -0.156f, 0);
            Colors.shadowColor = new p0.b_2(0xccd1d9ff);
        }
        // This reset always runs, even when play is false; only colors and animations depend on
        // play.
        level.setSelector(null);
        for (int i = 0; i < level.getBranches().if__2; i++) {
            level.getBranches().get(i).setCompleted(false);
            // Lifetime goes back to each branch's depth.
            level.getBranches().get(i).setLifetime(level.getBranches().get(i).depth);
        }
        for (int i = 0; i < level.getTiles().if__2; i++) {
            level.getTiles().get(i).resetPosition();
            level.getTiles().get(i).releaseScene();
        }
        if (play) {
            for (int i = 0; i < level.getTiles().if__2; i++) {
                level.getTiles().get(i).l(Colors.currentColor);
                // Tiles start with 0.3167 and branch hints with 0.4767, 0.16 later.
                level.getTiles().get(i).animateIn(0.3167f);
            }
            for (int i = 0; i < level.getBranches().if__2; i++) {
                level.getBranches().get(i).animateHint(0.4767f);
            }
        }
    }

    public void playIntro() {
        // The offsets 6, -12, 12, -12, 6 add up to 0, so level ends where it began. There are five
        // steps of 0.02f each.
        h1.n_2 shake = h1.a_2.package__2(
                h1.a_2.break_(6, 0, 0.02f),
                h1.a_2.break_(-12, 0, 0.02f),
                h1.a_2.break_(12, 0, 0.02f),
                h1.a_2.break_(-12, 0, 0.02f),
                h1.a_2.break_(6, 0, 0.02f)
        );
        level.goto_(shake);
    }

    public void showTutorialPopup() {
        g1.b_2 popup = new i1.e_2(assets.popupImage);
        // Half the stage value minus half the popup's, so 720 and 200 give 260.
        popup.r(
                stage.s() / 2f - popup.strictfp_() / 2,
                stage.p() / 2f - popup.static_() / 2
        );
        // Set to 0 before the action is queued, so the popup starts from 0.
        popup.public__2().new_ = 0f;
        popup.goto_(h1.a_2.finally_(
                h1.a_2.else_(0.2f),
                h1.a_2.case_(0.1f),
                h1.a_2.goto_(0.2f),
                h1.a_2.public__2()
        ));
        stage.a(popup);
    }
}
