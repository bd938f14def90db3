/*
 * Runs the tutorial level: builds the level's BranchTree from the LevelLoader, animates its tiles
 * and branches, fades in a title and instruction text, and overlays a PathView holding the tiles
 * from graph.getAllTiles. Touches on the graph go to a GameScreen listener that reports state
 * changes back here; a DragEndedEvent, subscribed on show and unsubscribed on hide, stops the
 * LevelController, removes the path view, vibrates and reports IDLE. On WIN the screen redraws
 * once, copies the graph's area of the framebuffer into a scaled image cached in a local .cim
 * file, and switches to a WinScreen.
 */
package app.screen;

import app.board.GameScreen;
import app.board.LevelController;
import app.board.PathView;

import app.game.Branch;
import app.game.BranchTree;
import app.game.Colors;
import app.game.LevelLoader;
import app.game.LinerLevelActor;
import app.game.StateListener;

import app.game2.Config;
import app.game2.GfxUtil;
import app.game2.Logger2;

import app.game3.TextHolder;

import events.EventBus;
import events.DragEndedEvent;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.PixmapIO;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;

import com.garvatia.liner.GameContext;

public class TutorialScreen2 extends BaseScreen implements StateListener, EventBus.Subscriber<DragEndedEvent> {
    private Label topFader;
    private Label bottomFader;
    private BranchTree graph;
    private LevelController pathAnimator;
    private GameScreen touchController;
    private LevelLoader levelData;
    private ShapeRenderer shapeRenderer;
    private PathView pathSolver;

    /**
     * Order matters: labels are created before they are positioned, and setupGraph must run before
     * graph.getAllTiles is read.
     */
    public TutorialScreen2(GameContext game, LevelLoader levelLoader) {
        super(game);

        levelData = levelLoader;
        shapeRenderer = new ShapeRenderer();
        shapeRenderer.setAutoShapeType(true);

        createIntroFaders();
        setupFaderPositions();
        setupGraph();

        // Find a valid Euler path: a path that visits each connection exactly once

        pathSolver = new PathView(game);
        Array<LinerLevelActor> euler = graph.getAllTiles();
        // previousScreen is taken from the game's current screen only when tiles exist; with none,
        // no path view is added and previousScreen stays unset.
        if (euler != null && euler.size > 0) {
            pathSolver.setPath(euler, true);
            graph.addActor(pathSolver);
            previousScreen = game.getCurrentScreen();
        } else {
            Logger2.logError(getClass().getSimpleName(), "No Euler Path exists in the graph.");
        }
    }

    /**
     * Tiles are sorted by BranchTree.Y_COMPARATOR before their animation starts; the graph is then
     * centred in design space, at (375, 668) for the default 750 by 1336.
     */
    private void setupGraph() {
        graph = levelData.getLevelData();
        graph.getTiles().sort(BranchTree.Y_COMPARATOR);
        for (int i = 0; i < graph.getTiles().size; i++) {
            LinerLevelActor node = graph.getTiles().get(i);
            node.playHit(1f);
        }

        for (int j = 0; j < graph.getBranches().size; j++) {
            Branch conn = graph.getBranches().get(j);
            conn.animateHint(1.5f);
        }


        // The GameScreen is both the graph's input listener and the source of onStateChanged calls
        // on this screen.
        touchController = new GameScreen(game, graph);
        graph.addListener(touchController);
        graph.setPosition(DESIGN_WIDTH / 2, DESIGN_HEIGHT / 2, Align.center);
        stage.addActor(graph);

        touchController.setStateListener(this);
        // The LevelController is built last, after the graph is on the stage.
        pathAnimator = new LevelController(graph, game.assets, stage);
    }

    @Override
    public void hide() {
        super.hide();
        // Pairs with the registration in onShowScreen, so a hidden tutorial stops receiving
        // drag-end events.
        EventBus.unregister(DragEndedEvent.class, this);
    }

    /**
     * Both labels start fully transparent; setupFaderPositions adds them to the stage and fades
     * them in.
     */
    public void createIntroFaders() {
        // Top panel: Title
        Label.LabelStyle style2 = new Label.LabelStyle();
        style2.font = game.assets.fonts.semiBold54;
        style2.fontColor = Colors.text;
        topFader = new Label(TextHolder.tutorialTitle, style2);
        topFader.setAlignment(Align.center);
        topFader.setColor(1, 1, 1, 0);

        // Bottom panel: Instructions
        Label.LabelStyle style = new Label.LabelStyle();
        style.font = game.assets.fonts.regular34;
        style.fontColor = Colors.text;

        // A fixed preferred width of 80% of the design width, 600 for 750, sets the line length
        // the wrapped text breaks at.
        bottomFader = new Label(TextHolder.tutorialText, style) {
            @Override
            public float getPrefWidth() {
                return DESIGN_WIDTH * 0.8f;
            }
        };
        bottomFader.setAlignment(Align.center);
        bottomFader.setWrap(true);
        bottomFader.setColor(1, 1, 1, 0);

    }

    @Override
    public void render(float delta) {
        // the following code clears the screen with the given background color
        if (!transparent) {
            Gdx.gl.glClearColor(Colors.background.r, Colors.background.g, Colors.background.b, 1);
            Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        }

        camera.update();
        batch.setProjectionMatrix(camera.combined);
        stage.act(delta);

        // Draw the graph with the shape renderer
        shapeRenderer.setProjectionMatrix(camera.combined);
        shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
        graph.draw(shapeRenderer);
        shapeRenderer.end();

        stage.draw();
    }

    @Override
    public void onReset() {
    }

    @Override
    public void onEvent(DragEndedEvent event) {
        // Ends the attempt: input off, timer stopped, state reset, path view removed and a fail
        // vibration; the IDLE state reported afterwards matches no case in onStateChanged.
        pathAnimator.setInputEnabled(false);
        pathAnimator.stopTimer();
        pathAnimator.resetState();
        if (pathSolver != null) {
            pathSolver.clearActions();
            pathSolver.remove();
        }
        game.eventSender.getVibrationController().vibratePattern(Config.VibrationPatterns.failPattern, 100);

        onStateChanged(GameState.IDLE);
    }

    @Override
    public void onStateChanged(GameState status) {

        switch (status) {
            case READY_FOR_END: {
                // Locks stage touches so no further drag input arrives, and removes the path view.
                setInputLocked(true);
                pathSolver.clearActions();
                pathSolver.remove();
            }
            break;
            case WIN: {
                pathSolver.clearActions();
                pathSolver.remove();

                for (int i = 0; i < graph.getTiles().size; i++) {
                    LinerLevelActor node = graph.getTiles().get(i);
                    node.releaseScene();
                }

                // Renders one frame synchronously so the framebuffer holds the released tiles
                // before it is read back.
                render(Gdx.graphics.getDeltaTime());

                // Cache an image of the solved level
                float ws = Gdx.graphics.getWidth() / DESIGN_WIDTH;
                float hs = Gdx.graphics.getHeight() / DESIGN_HEIGHT;
                // ws and hs convert design units to window pixels; the y origin is flipped by
                // subtracting the scaled top-aligned y from the window height.
                int w = (int) (graph.getWidth() * ws);
                int h = (int) (graph.getHeight() * hs);
                Pixmap source = GfxUtil.createFlippedPixmap(
                        (int) (graph.getX() * ws),
                        (int) (Gdx.graphics.getHeight() - graph.getY(Align.top) * hs),
                        w, h, false);

                try {
                    // Scales the longer side to 75% of the matching window side. Example: a
                    // 1500x2672 window (ws = hs = 2) and a 600x600 graph give w = h = 1200; w > h
                    // is false, so wRatio = 2672 * 0.75 / 1200, about 1.67, and the cached image
                    // is about 2004x2004.
                    float wRatio = (w > h) ? (Gdx.graphics.getWidth()
                            * 0.75f) / (float) w
                            : (Gdx.graphics.getHeight()
                            * 0.75f) / (float) h;
                    int w2 = (int) (w * wRatio);
                    int h2 = (int) (h * wRatio);
                    source = GfxUtil.scalePixmap(w2, h2, source);
                    // The file name carries the level count from LevelLoader, l0_5.cim when it is
                    // 5.
                    PixmapIO.writeCIM(
                            Gdx.files.local("l0_" + levelData.getLevelCount() + ".cim"),
                            source);
                } catch (Exception e) {
                    GfxUtil.logMessage("cache image error " + e.getMessage());
                }
                // Disposed whether or not writing failed; the switch to WinScreen follows in both
                // cases.
                if (source != null) {
                    source.dispose();
                }
                switchTo(new WinScreen(game, levelData));
            }
            break;
        }
    }

    @Override
    public void onShowScreen() {
        super.onShowScreen();

        EventBus.register(DragEndedEvent.class, this);

    }

    @Override
    public ScreenType getScreenType() {
        return ScreenType.TUTORIAL_SCREEN;
    }

    public void setupFaderPositions() {
        // Center the text
        topFader.setPosition(DESIGN_WIDTH / 2, DESIGN_HEIGHT * 0.1f, Align.top);
        bottomFader.setPosition(DESIGN_WIDTH / 2, DESIGN_HEIGHT * 0.9f, Align.bottom);

        stage.addActor(topFader);
        stage.addActor(bottomFader);
        // The title fades in after about 0.16 s and the instructions after 1.5 s, each over half a
        // second.
        topFader.addAction(Actions.sequence(Actions.delay(0.15835f), Actions.fadeIn(0.5f)));
        bottomFader.addAction(Actions.sequence(Actions.delay(1.5f), Actions.fadeIn(0.5f)));
    }

    @Override
    public void onBranchChanged(Branch b) {
    }

    @Override
    public boolean isBackAllowed() {
        // The back key never exits the tutorial.
        return false;
    }

    @Override
    public void dispose() {
        super.dispose();
        // The ShapeRenderer belongs to this screen; the base dispose handles stage and batch.
        shapeRenderer.dispose();
    }
}
