package app.board;

import com.garvatia.liner.GameContext;
import app.screen.BaseScreen;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;

/**
 * Draws vertex across its whole bounds first, then lets the inherited draw over it.
 */
public class HudPanel extends WidgetGroup {
    private GameContext context;
    private TextureRegion vertex;

    public HudPanel(GameContext context) {
        this.context = context;
        vertex = context.assets.loadingPixel;
        // The first value is capped at DESIGN_WIDTH, so a view of 1200 with a design width of 720
        // still passes 720.
        setSize(Math.min(BaseScreen.DESIGN_WIDTH, GameContext.bannerWidth), GameContext.bottomBannerHeight);
        setPosition(BaseScreen.DESIGN_WIDTH / 2.0F, BaseScreen.DESIGN_HEIGHT - GameContext.topInset, Align.top);
        // the style object is built here but not kept
        new Button.ButtonStyle().up = new TextureRegionDrawable(this.context.assets.shopButton);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        // Runs before super.draw, so vertex always sits beneath whatever the parent draws.
        batch.draw(vertex,
                getX(), getY(),
                getOriginX(), getOriginY(),
                getWidth(), getHeight(),
                getScaleX(), getScaleY(),
                getRotation());
        super.draw(batch, parentAlpha);
    }
}
