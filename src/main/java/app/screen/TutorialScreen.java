/*
 * Builds a popup tutorial drawn over the previous screen: a dimming layer, a title, a wrapped
 * explanation, a small demo board of nodes and arrow branches, and an OK button that returns to
 * the previous screen. The constructor picks the demo from the mode bits. createButtons then
 * builds the widgets from the texts that layout chose, and layoutChildren stacks and animates
 * them, so that order is required. A PathView moving along the demo nodes feeds drag events into a
 * GameScreen wrapped around the board, and that GameScreen's state listener clears the highlight
 * and fades in the OK button.
 */
package app.screen;

import app.board.GameScreen;
import app.board.PathView;
import app.game.Branch;
import app.game.BranchTree;
import app.game.Colors;
import app.game.Highlight;
import app.game.LinerLevelActor;
import app.game.StateListener;
import app.game2.Logger2;
import app.game2.SoundMaster;
import app.game3.TextHolder;
import com.garvatia.liner.GameContext;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.VerticalGroup;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Align;

public class TutorialScreen extends BaseScreen {
    private BranchTree board;
    private Branch[] lines;
    private WidgetGroup rootGroup;

    private Label buttonOne;
    private Label buttonTwo;

    private ShapeRenderer shapeRenderer;
    private float fadeAmount;

    private String backgroundImage;
    private String buttonImage;
    private PathView pathPanel;

    private TextButton lockButton;

    private int initialPhase = 1;

    /**
     * Bit 2 is tested first, so a mode of 6 gets the two-node layout.
     */
    public TutorialScreen(GameContext ctx, int mode) {
        super(ctx);

        // mode is a bit set: 2 selects the two-node layout, 4 the three-node layout
        if ((mode & 2) != 0) {
            buildTwoNodeLayout();
        } else if ((mode & 4) != 0) {
            buildThreeNodeLayout();
        }

        shapeRenderer = new ShapeRenderer();
        shapeRenderer.setAutoShapeType(true);

        transparent = true;
        // Captured while that screen is still current, so render can draw it underneath and
        // isBackAllowed can return to it.
        previousScreen = ctx.getCurrentScreen();

        createButtons();
        layoutChildren();
    }

    private void buildTwoNodeLayout() {
        backgroundImage = TextHolder.informationTitle;
        buttonImage = TextHolder.lockDirectionText;

        // SpriteBatch and ShapeRenderer cannot draw at the same time, so the batch is ended while
        // the branches are filled as shapes, then restarted before super.draw draws the child
        // actors.
        board = new BranchTree() {

            @Override
            public void draw(Batch canvas, float delta) {
                if (isVisible()) {
                    canvas.end();
                    shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
                    board.draw(shapeRenderer);
                    shapeRenderer.end();
                    canvas.begin();
                }

                super.draw(canvas, delta);
            }
        };

        // Create nodes for touch graph
        float boardWidth = game.assets.popupGeneric.getRegionWidth() * 0.9f;
        LinerLevelActor node1 = new LinerLevelActor(game, game.assets.dotImage.getRegionWidth() / 2, 50, "0");
        LinerLevelActor node2 = new LinerLevelActor(game, boardWidth - game.assets.dotImage.getRegionWidth(), 50, "1");

        board.addTile(node1);
        board.addTile(node2);
        // Every tile is shifted by node1's starting position, so node1 ends at the board's origin
        // and the others keep their offsets from it.
        float distX = node1.getX();
        float distY = node1.getY();

        // Normalize nodes to align to bottom left
        for (int i = 0; i < board.getTiles().size; i++) {
            LinerLevelActor node = board.getTiles().get(i);
            node.moveBy(-distX, -distY);
        }

        // Create branches
        lines = new Branch[1];
        lines[0] = new Branch(node1, node2, 0, 1);
        // Only the two-node demo starts with its branch highlighted; the three-node branches keep
        // their defaults.
        lines[0].setHighlighted(true);
        lines[0].setColor(Colors.lineColor);
        lines[0].setVertex(new Sprite(game.assets.gameArrow));
        board.addBranch(lines[0]);

        // Sizes the board to its tiles before layoutChildren reads board.getHeight().
        board.pack();

        GameScreen gameScreen = createWinFlow(true);

        // Kept hidden until the popup's entrance animation ends in layoutChildren.
        board.setVisible(false);

        // Setup actor
        (pathPanel = new PathView(game) {

            @Override
            public void act(float delta) {
                super.act(delta);

                if (getNodes().size <= 0) {
                    return;
                }

                // A Highlight on the first path node is placed only while no selector exists, the
                // panel is fully opaque, and the first branch is not marked incorrect.
                if (board.getSelector() == null) {
                    if (getColor().a == 1f && !lines[0].isIncorrect()) {
                        board.setSelector(new Highlight(getNodes().first()));
                    }
                }

                // Each frame a drag is sent to the game screen at a point a quarter of the panel's
                // width from its left edge, driving the demo board as a finger following the panel
                // would.
                gameScreen.touchDragged(null, getX() + getWidth() / 4, getY(), 0);

                // Another fade-in sequence is queued on the OK button on every act call.
                lockButton.addAction(Actions.sequence(
                        Actions.fadeIn(2f),
                        Actions.fadeIn(.2f)));
            }

        }).setScale(.5f);

        Array<LinerLevelActor> nodes = new Array<>();

        nodes.add(node1);
        nodes.add(node2);

        pathPanel.setNodes(nodes);
        board.addActor(pathPanel);
    }

    private void buildThreeNodeLayout() {
        backgroundImage = TextHolder.informationTitle;
        buttonImage = TextHolder.repeatText;

        board = new BranchTree() {

            @Override
            public void draw(Batch canvas, float delta) {
                if (isVisible()) {
                    canvas.end();
                    shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
                    board.draw(shapeRenderer);
                    shapeRenderer.end();
                    canvas.begin();
                }

                super.draw(canvas, delta);
            }
        };

        // Create nodes for touch graph
        float boardWidth = game.assets.popupGeneric.getRegionWidth() * 0.9f;
        LinerLevelActor node1 = new LinerLevelActor(game, game.assets.dotImage.getRegionWidth() / 2, 50, "0");
        LinerLevelActor node2 = new LinerLevelActor(game, boardWidth / 2 - game.assets.dotImage.getRegionWidth() / 2, 50, "1");
        LinerLevelActor node3 = new LinerLevelActor(game, boardWidth - game.assets.dotImage.getRegionWidth(), 50, "2");

        board.addTile(node1);
        board.addTile(node2);
        board.addTile(node3);
        float distX = node1.getX();
        float distY = node1.getY();

        // Normalize nodes to align to bottom left
        for (int i = 0; i < board.getTiles().size; i++) {
            LinerLevelActor node = board.getTiles().get(i);
            node.moveBy(-distX, -distY);
        }

        // Create branches
        lines = new Branch[2];
        lines[0] = new Branch(node1, node2, 0, 1);
        lines[0].setColor(Colors.lineColor);
        lines[0].setVertex(new Sprite(game.assets.gameArrow));
        board.addBranch(lines[0]);

        lines[1] = new Branch(node2, node3, 0, 2);
        lines[1].setColor(Colors.lineColor);
        lines[1].setVertex(new Sprite(game.assets.gameArrow));
        board.addBranch(lines[1]);

        board.pack();

        GameScreen gameScreen = createWinFlow(false);

        board.setVisible(false);

        // Setup actor
        (pathPanel = new PathView(game) {

            @Override
            public void act(float delta) {
                super.act(delta);

                if (getNodes().size <= 0) {
                    return;
                }

                if (board.getSelector() == null) {
                    if (getColor().a == 1f && !lines[0].isIncorrect()) {
                        board.setSelector(new Highlight(getNodes().first()));
                    }
                }


                gameScreen.touchDragged(null, getX() + getWidth() / 4, getY(), 0);

                lockButton.addAction(Actions.sequence(
                        Actions.fadeIn(2f),
                        Actions.fadeIn(.2f)));
            }

        }).setScale(.5f);

        Array<LinerLevelActor> nodes = new Array<>();

        nodes.add(node1);
        nodes.add(node2);
        nodes.add(node3);
        // The path goes from node1 to node2 to node3 and back to node2, so the demo crosses both
        // branches and returns.
        nodes.add(node2);

        pathPanel.setNodes(nodes);
        board.addActor(pathPanel);
    }

    /**
     * Wraps the demo board in the GameScreen that receives the simulated drags. On WIN the
     * highlight is removed and each branch's lifetime is set to its depth. On READY_FOR_END the OK
     * button fades in over 0.2 s. The board field must already be assigned, because it is passed
     * to the GameScreen.
     */
    private GameScreen createWinFlow(boolean complete) {
        GameScreen gameScreen = new GameScreen(game, board);

        gameScreen.setStateListener(new StateListener() {

            @Override
            public void onStateChanged(StateListener.GameState state) {
                switch (state) {
                    case WIN:
                        board.setSelector(null);

                        for (Branch b : lines) {
                            b.setLifetime(b.getDepth());
                        }

                        break;
                    case READY_FOR_END:
                        Logger2.logDebug("show btn yes animated");
                        lockButton.addAction(Actions.fadeIn(.2f));
                        break;
                }
            }

            @Override
            public void onBranchChanged(Branch branch) {

            }

            @Override
            public void onReset() {

            }
        });

        return gameScreen;
    }

    public void createButtons() {
        rootGroup = new WidgetGroup() {

            @Override
            public float getPrefHeight() {
                return game.assets.popupGeneric.getRegionHeight();
            }

            @Override
            public float getPrefWidth() {
                // Checked because the popup can be sized before buttonOne exists. Afterwards it
                // widens to the title when the title is wider than the popup texture.
                if (buttonOne == null) {
                    return game.assets.popupGeneric.getRegionWidth();
                }

                return Math.max(buttonOne.getWidth(), game.assets.popupGeneric.getRegionWidth());
            }

            @Override
            public void draw(Batch canvas, float delta) {
                // Draws the popup texture behind the children, with alpha taken from the group's
                // alpha times the second draw argument. The batch colour is then restored so the
                // children are not tinted.
                float oldColor = canvas.getPackedColor();
                canvas.setColor(1, 1, 1, getColor().a * delta);
                canvas.draw(game.assets.popupGeneric, getX(), getY(), getOriginX(), getOriginY(), getWidth(), getHeight(), getScaleX(), getScaleY(), getRotation());
                canvas.setPackedColor(oldColor);
                super.draw(canvas, delta);
            }
        };

        Label.LabelStyle labelStyle = new Label.LabelStyle(game.assets.fonts.semiBold42, Colors.text);
        buttonOne = new Label(backgroundImage, labelStyle);
        buttonOne.setOrigin(buttonOne.getWidth() / 2, buttonOne.getHeight() / 2);
        buttonOne.setAlignment(Align.center);

        labelStyle = new Label.LabelStyle(game.assets.fonts.regular34, Colors.popupBodyText);
        (buttonTwo = new Label(buttonImage, labelStyle) {

            @Override
            public float getPrefWidth() {
                // Wraps the body text to 90% of the popup width, for example 540 for a popup 600
                // wide.
                return rootGroup.getPrefWidth() * 0.9f;
            }
        }).setWrap(true);
        buttonTwo.setOrigin(buttonOne.getWidth() / 2, buttonOne.getHeight() / 2);
        buttonTwo.setAlignment(Align.center);

        TextButton.TextButtonStyle buttonStyle = new TextButton.TextButtonStyle();

        buttonStyle.up = new TextureRegionDrawable(game.assets.greenButton);
        buttonStyle.font = game.assets.fonts.semiBold42;
        buttonStyle.fontColor = Colors.LOCKED;
        buttonStyle.downFontColor = Colors.pressedColor;

        lockButton = new TextButton(TextHolder.okButton, buttonStyle);
        lockButton.setTransform(true);
        lockButton.setOrigin(lockButton.getWidth() / 2, lockButton.getHeight() / 2);
        // Pressing tints the button with pressedColor, and releasing sets it back to LOCKED. A
        // full click closes the tutorial and records an analytics event.
        lockButton.addListener(new ClickListener() {

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                super.touchUp(event, x, y, pointer, button);
                lockButton.setColor(Colors.LOCKED);
            }

            @Override
            public void clicked(InputEvent event, float x, float y) {
                isBackAllowed();
                game.eventSender.trackEvent("show_lock_direction_btn_ok", null, false);
            }

            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                lockButton.setColor(Colors.pressedColor);
                return super.touchDown(event, x, y, pointer, button);
            }
        });

        // Starts fully transparent; the path panel and the READY_FOR_END state fade it in.
        lockButton.setColor(1, 1, 1, 0);

        TextButton.TextButtonStyle imageStyle = new TextButton.TextButtonStyle();

        imageStyle.font = game.assets.fonts.regular34;
        imageStyle.fontColor = Colors.secondaryColor;
        imageStyle.downFontColor = Colors.secondaryPressedColor;
    }

    public void layoutChildren() {
        rootGroup.pack();

        // Packed before and after scaling so preferred sizes are settled before the padding is
        // computed.
        float scale = getScale();
        rootGroup.setScale(scale);
        rootGroup.pack();

        // Splits what is left of 76% of the popup height into four gaps. For a height of 1000, a
        // board of 200, a button of 100 and a body of 160, padding is (760 - 460) / 4 = 75.
        float padding = (rootGroup.getPrefHeight() * 0.76f - board.getHeight() - lockButton.getHeight() - buttonTwo.getHeight()) / 4;

        // Add actors to container
        VerticalGroup buttonTray = new VerticalGroup();
        buttonTray.clear();

        buttonTray.addActor(buttonTwo);
        buttonTray.addActor(board);
        buttonTray.addActor(lockButton);

        buttonTray.setWidth(padding);
        buttonTray.setHeight(padding / 2);
        // The body text, board and OK button are stacked top to bottom with padding between them.
        buttonTray.space(padding);
        buttonTray.pack();
        buttonTray.setTransform(true);

        // Position actors on container
        buttonOne.setPosition(rootGroup.getPrefWidth() / 2, rootGroup.getPrefHeight() * 0.13f, Align.center);

        buttonTray.setPosition(rootGroup.getPrefWidth() / 2,
                rootGroup.getPrefHeight() * 0.62f, Align.center);

        // Add actors to root group
        rootGroup.addActor(buttonOne);
        rootGroup.addActor(buttonTray);

        // The scaled size is used to centre the popup. For a design width of 1000 and a popup 800
        // wide at scale 0.9, x = (1000 - 720) / 2 = 140.
        float width = rootGroup.getWidth() * scale;
        float height = rootGroup.getHeight() * scale;

        // Placed 30 units above centre because the entrance action moves it down 30 while fading
        // it in over 0.3 s, so it ends centred.
        rootGroup.setPosition((DESIGN_WIDTH - width) / 2, (DESIGN_HEIGHT - height) / 2 + 30);

        stage.addActor(rootGroup);

        board.updateTotals(0, 0, 1);
        rootGroup.setColor(1, 1, 1, 0);
        rootGroup.addAction(Actions.sequence(
                Actions.parallel(
                        Actions.moveBy(0, -30, .3f, Interpolation.smooth),
                        Actions.fadeIn(.3f)),

                Actions.run(new Runnable() {

                    @Override
                    public void run() {
                        // The demo board appears only after the slide and fade finish, and its
                        // totals are set again at that point.
                        board.setVisible(true);

                        board.updateTotals(0, 0, 1);
                    }
                })));

        // The title and body start transparent and fade in alongside the popup.
        buttonOne.setColor(1, 1, 1, 0);
        buttonOne.addAction(Actions.sequence(
                Actions.fadeIn(0.1333f),
                Actions.after(Actions.fadeIn(0.4f))
        ));

        buttonTwo.setColor(1, 1, 1, 0);

        buttonTwo.addAction(Actions.sequence(
                Actions.fadeIn(0.1333f),
                Actions.after(Actions.fadeIn(0.4f))
        ));
    }

    @Override
    public void render(float delta) {
        // The previous screen is drawn first, so this transparent screen overlays it.
        previousScreen.render(delta);

        shapeRenderer.setProjectionMatrix(camera.combined);
        // fadeAmount eases toward 0.5 by a fixed fraction each frame, not each second. pow2 at 0.1
        // gives 0.02, so from 0 it goes to 0.01, then about 0.0198, and it snaps to 0.5 once it
        // reaches 0.49.
        if (fadeAmount < 0.49f) {
            fadeAmount = Interpolation.pow2.apply(fadeAmount, 0.5f, .1f);
        } else {
            fadeAmount = 0.5f;
        }

        Gdx.gl.glEnable(3042); // GL_BLEND
        shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
        shapeRenderer.setColor(0, 0, 0, fadeAmount);
        // Covers the whole design area with black at alpha fadeAmount to dim the screen below;
        // blending is on so the alpha takes effect.
        shapeRenderer.rect(0, 0, DESIGN_WIDTH, DESIGN_HEIGHT);
        shapeRenderer.end();
        Gdx.gl.glDisable(3042); // GL_BLEND
        // Draws the popup stage on top of the dimming layer.
        super.render(delta);
    }

    @Override
    public boolean isBackAllowed() {
        SoundMaster.init();

        // Removing the path panel stops it from sending drags to the demo game screen.
        if (pathPanel != null) {
            pathPanel.remove();
            pathPanel.clear();
        }

        switchTo(previousScreen);
        // Disposed after switching away. render and the board's draw both use this ShapeRenderer,
        // so the screen must not be rendered again after it closes.
        shapeRenderer.dispose();
        return false;
    }

    @Override
    public ScreenType getScreenType() {
        return ScreenType.GAME_SCREEN;
    }

    @Override
    protected boolean usesPopupScale() {
        return true;
    }
}
