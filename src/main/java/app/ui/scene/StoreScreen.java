/*
 * Shows a store popup over whichever screen was current when it was built, offering a monthly or a
 * weekly subscription plus restore, terms and privacy actions. The constructor first builds every
 * actor (initViews), then places them (layoutViews) and runs the banner animation. Layout takes
 * one of two paths depending on whether the locale is English: a SwitchScene toggle on one path, a
 * ToggleOptionsScene toggle on the other. Only the toggle for the current path exists, so every
 * read of a toggle repeats the same LocaleCheck.isEnglish test. Each frame draws the previous
 * screen, then a dimming rectangle, then this stage. Every way out goes through isBackAllowed.
 */
package app.ui.scene;

import app.board.TitleLabel;
import app.fonts.FontWeight;
import app.game2.ImageFactory;
import app.game2.LocaleCheck;
import app.game2.Logger2;
import app.game2.SoundMaster;
import app.game2.TextureFactory;
import app.game2.Vector2;
import app.game3.TextHolder;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.graphics.Color;
import app.screen.BaseScreen;
import app.game.Colors;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Scaling;
import com.badlogic.gdx.utils.TimeUtils;
import com.garvatia.liner.GameContext;
import events.EventBus;
import events.RewardEvent;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Align;

public class StoreScreen extends BaseScreen {
   /**
    * Scale applied to the reward icon's region when sizing the carousel; a 200x150 region becomes
    * 160x120.
    */
   private static float scale2 = 0.8F;
   /**
    * Static, so the one-second buy guard carries across every StoreScreen instance, not just this
    * one.
    */
   private static long lastBuyTime;
   /**
    * Static for the same reason as lastBuyTime, but it guards only the restore button.
    */
   private static long lastRestoreTime;
   private Vector2 buttonSize;
   private TextButton termsButton;
   /**
    * Counts carousel taps. It resets to 0 only after reaching 5, so taps spread over any length of
    * time add up.
    */
   private int clickCount;
   private TextButton policyButton;
   private Image headerPanel;
   private WidgetGroup carousel;
   private WeeklyPricesScene footerBanner;
   private ToggleOptionsScene buyButton;
   private Image bottomLabel;
   private TextButton subscribeButton;
   private TextButton restoreButton;
   private Table ratingBar;
   /**
    * Starts at 0 and is eased upward in render, so the dimming fades in over the first frames.
    */
   private float fadeAlpha;
   private WidgetGroup contentGroup;
   private Image topPanel;
   private Label titleLabel;
   private SwitchScene buyButtonWide;
   private Label descriptionLabel;
   private PricesScene headerBanner;
   private Image bottomLabelAlt;
   /**
    * Half of this, 350, is the centre x that most children are placed on.
    */
   private int contentHeight = 700;
   /**
    * Evaluated once as a field initializer, before the constructor body runs, from the locale and
    * platform known at that moment.
    */
   private int topMargin = computeTopOffset();
   /**
    * A RewardEvent event closes this screen. The listener is registered in onShowScreen.
    */
   private EventBus.Subscriber<RewardEvent> lifecycleListener = new EventBus.Subscriber<RewardEvent>() {
      @Override
      public void onEvent(RewardEvent event) {
         StoreScreen.this.isBackAllowed();
      }
   };
   /**
    * Shared by the cross icon and both tinted images. It tracks an event such as
    * "SUB_SCREEN_btn_close" and then returns to the previous screen.
    */
   private ClickListener clickHandler = new ClickListener() {
      @Override
      public void clicked(InputEvent event, float x, float y) {
         SoundMaster.init();
         StoreScreen.this.game.eventSender.trackEvent(StoreScreen.this.getScreenType().name() + "_btn_close");
         StoreScreen.this.isBackAllowed();
      }
   };
   /**
    * Background for contentGroup, drawn by its draw override from the popupGeneric texture.
    */
   private Drawable stageRenderer;
   /**
    * Dims the screen behind the popup. hide disposes it and render re-creates it if it is null, so
    * the screen can be shown again.
    */
   private ShapeRenderer backdrop;

   /**
    * The order matters: initViews creates the actors that layoutViews positions, and
    * startButtonAnimation reads the toggle created during initViews.
    */
   public StoreScreen(final GameContext context) {
      super(context);
      context.trackDayStreakEvents();
      this.stageRenderer = new TextureRegionDrawable(context.assets.popupGeneric);
      this.backdrop = new ShapeRenderer();
      this.backdrop.setAutoShapeType(true);
      this.transparent = true;
      // Captured before anything is drawn. render draws this screen underneath every frame, and
      // isBackAllowed switches back to it, so it must not be null.
      this.previousScreen = context.getCurrentScreen();
      this.initViews();
      this.layoutViews();
      this.startButtonAnimation();
   }

   /**
    * Places children from the top down. Each one hangs from the Y of the one above it: title, then
    * restore (not on Android), then description, subscribe and the ToggleOptionsScene toggle, with
    * the price banners set relative to the toggle. After pack, width and layoutWidth are both 700.
    */
   private void layoutCompact(float scale) {
      float width = this.contentGroup.getWidth();
      float layoutWidth = this.contentGroup.getPrefWidth();
      float layoutHeight = this.contentGroup.getPrefHeight();
      this.ratingBar.setPosition(layoutWidth / 2.0F, 100.0F, Align.top);
      float titleY = layoutHeight - this.titleLabel.getHeight() / 2.0F + 20.0F;
      this.titleLabel.setPosition(width / 2.0F, titleY, Align.top);
      // Each link button is 700 / 3 ≈ 233.3 wide. Their centres land at 350 - 116.7 + 10 = 243.3
      // and 350 + 116.7 + 10 = 476.7, so the two buttons meet at x = 360.
      this.termsButton.setSize(width / 3.0F, 60.0F);
      this.policyButton.setSize(width / 3.0F, 60.0F);
      TextButton button = this.termsButton;
      button.setPosition(layoutWidth / 2.0F - button.getWidth() / 2.0F + 10.0F, layoutHeight - this.titleLabel.getHeight() / 2.0F + 30.0F, Align.top);
      button = this.policyButton;
      button.setPosition(button.getWidth() / 2.0F + layoutWidth / 2.0F + 10.0F, layoutHeight - this.titleLabel.getHeight() / 2.0F + 30.0F, Align.top);
      // restoreButton is only created off Android, so every use of it sits behind this same check.
      if (!this.isAndroid()) {
         this.restoreButton.setPosition(layoutWidth / 2.0F, this.titleLabel.getY() - 20.0F, Align.top);
      }

      // The description hangs 20 below the restore button when that button exists, and otherwise
      // below the title.
      Actor anchor;
      if (this.isAndroid()) {
         anchor = this.titleLabel;
      } else {
         anchor = this.restoreButton;
      }

      float anchorY = anchor.getY();
      this.descriptionLabel.setPosition(width / 2.0F, anchorY - 20.0F, Align.top);
      TextButton subscribe = this.subscribeButton;
      // 700 - 160 gives 540 wide, and the height shrinks to 80% of the packed height.
      subscribe.setSize(width - 160.0F, subscribe.getHeight() * 0.8F);
      this.subscribeButton.setPosition(layoutWidth / 2.0F, this.descriptionLabel.getY() - 20.0F, Align.top);
      // With top alignment, the toggle's top edge sits on the subscribe button's bottom edge,
      // which getY returns.
      this.buyButton.setPosition(width / 2.0F, this.subscribeButton.getY(), Align.top);
      // Raises both banners by 30 for CJK locales.
      int cjkOffset = 0;
      if (LocaleCheck.isCjk()) {
         cjkOffset = 30;
      }

      // With bottom alignment, this banner's bottom sits 170 below the toggle's bottom and the
      // footer's sits 115 below it, each raised 30 for CJK.
      this.headerBanner.setPosition(layoutWidth / 2.0F, this.buyButton.getY() - 170.0F + (float)cjkOffset, Align.bottom);
      this.footerBanner.setPosition(layoutWidth / 2.0F, this.buyButton.getY() - 115.0F + (float)cjkOffset, Align.bottom);
      // The cross icon and the two tinted images go on the stage itself, not in contentGroup, so
      // the group's scale and intro move leave them unaffected.
      this.topPanel.setPosition(80.0F, 130.0F, Align.top);
      // Top at its own height puts this image's bottom edge at y = 0. The other image's top sits
      // at the top of the design area.
      this.bottomLabelAlt.setPosition(DESIGN_WIDTH / 2.0F, this.bottomLabelAlt.getHeight(), Align.top);
      this.bottomLabel.setPosition(DESIGN_WIDTH / 2.0F, DESIGN_HEIGHT, Align.top);
      this.contentGroup.addActor(this.titleLabel);
      this.contentGroup.addActor(this.termsButton);
      this.contentGroup.addActor(this.policyButton);
      if (!this.isAndroid()) {
         this.contentGroup.addActor(this.restoreButton);
      }

      this.contentGroup.addActor(this.descriptionLabel);
      this.contentGroup.addActor(this.subscribeButton);
      this.contentGroup.addActor(this.ratingBar);
      this.contentGroup.addActor(this.headerBanner);
      this.contentGroup.addActor(this.footerBanner);
      this.contentGroup.addActor(this.buyButton);
      this.stage.addActor(this.topPanel);
      this.stage.addActor(this.bottomLabelAlt);
      this.stage.addActor(this.bottomLabel);
      // The group scales from its origin at (0, 0), so subtracting the scaled size centres it. The
      // extra 30 is taken back by the 30-unit downward move in runIntroAnimation, so the group
      // comes to rest centred.
      float scaledHeight = this.contentGroup.getHeight() * scale;
      this.contentGroup.setPosition((DESIGN_WIDTH - width * scale) / 2.0F, (DESIGN_HEIGHT - scaledHeight) / 2.0F + 30.0F);
   }

   /**
    * Same top-down chain as layoutCompact, but the price banners sit on top of the rating bar
    * rather than under the toggle, and the SwitchScene toggle hangs 15 below the subscribe button.
    */
   private void layoutWide(float scale) {
      float width = this.contentGroup.getWidth();
      float layoutHeight = this.contentGroup.getPrefHeight();
      this.titleLabel.setPosition(width / 2.0F, layoutHeight - this.titleLabel.getHeight() / 2.0F + 20.0F, Align.top);
      this.ratingBar.setPosition(this.contentGroup.getPrefWidth() / 2.0F, 100.0F, Align.top);
      // Both banners are placed from the rating bar's Y plus its preferred height: this one's
      // bottom is 20 above that point and the footer's is 50 above it.
      this.headerBanner.setPosition(this.contentGroup.getPrefWidth() / 2.0F, this.ratingBar.getY() + this.ratingBar.getPrefHeight() + 20.0F, Align.bottom);
      this.footerBanner.setPosition(this.contentGroup.getPrefWidth() / 2.0F, this.ratingBar.getY() + this.ratingBar.getPrefHeight() + 50.0F, Align.bottom);
      this.termsButton.setSize(this.contentGroup.getWidth() / 3.0F, 60.0F);
      this.policyButton.setSize(this.contentGroup.getWidth() / 3.0F, 60.0F);
      TextButton button = this.termsButton;
      button.setPosition(this.contentGroup.getPrefWidth() / 2.0F - this.termsButton.getWidth() / 2.0F + 10.0F, this.contentGroup.getPrefHeight() - this.titleLabel.getHeight() / 2.0F + 30.0F, Align.top);
      button = this.policyButton;
      button.setPosition(this.contentGroup.getPrefWidth() / 2.0F + this.policyButton.getWidth() / 2.0F + 10.0F, this.contentGroup.getPrefHeight() - this.titleLabel.getHeight() / 2.0F + 30.0F, Align.top);
      if (!this.isAndroid()) {
         float centerX = this.contentGroup.getPrefWidth() / 2.0F;
         this.restoreButton.setPosition(centerX, this.titleLabel.getY() - 20.0F, Align.top);
      }

      Actor anchor;
      if (this.isAndroid()) {
         anchor = this.titleLabel;
      } else {
         anchor = this.restoreButton;
      }

      float anchorY = anchor.getY();
      this.descriptionLabel.setPosition(this.contentGroup.getWidth() / 2.0F, anchorY - 20.0F, Align.top);
      this.subscribeButton.setSize(this.contentGroup.getWidth() - 160.0F, this.subscribeButton.getHeight() * 0.8F);
      this.subscribeButton.setPosition(this.contentGroup.getPrefWidth() / 2.0F, this.descriptionLabel.getY() - 20.0F, Align.top);
      this.buyButtonWide.setPosition(this.contentGroup.getWidth() / 2.0F, this.subscribeButton.getY() - 15.0F, Align.top);
      this.topPanel.setPosition(80.0F, 130.0F, Align.top);
      this.bottomLabelAlt.setPosition(DESIGN_WIDTH / 2.0F, this.bottomLabelAlt.getHeight(), Align.top);
      this.bottomLabel.setPosition(DESIGN_WIDTH / 2.0F, DESIGN_HEIGHT, Align.top);
      this.contentGroup.addActor(this.titleLabel);
      this.contentGroup.addActor(this.termsButton);
      this.contentGroup.addActor(this.policyButton);
      if (!this.isAndroid()) {
         this.contentGroup.addActor(this.restoreButton);
      }

      this.contentGroup.addActor(this.descriptionLabel);
      this.contentGroup.addActor(this.subscribeButton);
      this.contentGroup.addActor(this.ratingBar);
      this.contentGroup.addActor(this.headerBanner);
      this.contentGroup.addActor(this.footerBanner);
      this.contentGroup.addActor(this.buyButtonWide);
      this.stage.addActor(this.topPanel);
      this.stage.addActor(this.bottomLabelAlt);
      this.stage.addActor(this.bottomLabel);
      // Centres the scaled group and adds the 30 that the intro move removes, as in layoutCompact.
      float scaledWidth = this.contentGroup.getWidth() * scale;
      float scaledHeight = this.contentGroup.getHeight() * scale;
      this.contentGroup.setPosition((DESIGN_WIDTH - scaledWidth) / 2.0F, (DESIGN_HEIGHT - scaledHeight) / 2.0F + 30.0F);
   }

   private boolean isAndroid() {
      boolean android;
      if (GameContext.platform == GameContext.Platform.ANDROID) {
         android = true;
      } else {
         android = false;
      }

      return android;
   }

   /**
    * Cross-fades the two price banners to match the toggle. When the first option is selected
    * (monthly, in the subscribe listener), PricesScene fades in over 0.2 s from alpha 0. The other
    * banner is hidden only after a 0.2 s delay, so the two briefly overlap. Also called through
    * createAnimationCallback by the toggle.
    */
   private void startButtonAnimation() {
      boolean firstSelected;
      if (LocaleCheck.isEnglish()) {
         firstSelected = this.buyButtonWide.isFirstSelected();
      } else {
         firstSelected = this.buyButton.isFirstSelected();
      }

      if (firstSelected) {
         this.headerBanner.addAction(Actions.sequence(Actions.alpha(0.0F), Actions.visible(true), Actions.fadeIn(0.2F)));
         this.footerBanner.addAction(Actions.sequence(Actions.delay(0.2F), Actions.visible(false)));
      } else {
         this.footerBanner.addAction(Actions.sequence(Actions.alpha(0.0F), Actions.visible(true), Actions.fadeIn(0.2F)));
         this.headerBanner.addAction(Actions.sequence(Actions.delay(0.2F), Actions.visible(false)));
      }

   }

   /**
    * Builds the main purchase button. It uses a smaller medium-weight font for CJK text and a
    * larger bold one otherwise.
    */
   private void createSubButton() {
      BitmapFont font;
      if (LocaleCheck.isCjk()) {
         font = this.game.getFont(FontWeight.MEDIUM).regular30;
      } else {
         font = this.game.getFont(FontWeight.BOLD).regular46;
      }

      this.subscribeButton = ImageFactory.createLayeredImage(this.game, TextHolder.activate, this.game.assets.buttonGreenNine, null, font, 40, 40);
      this.subscribeButton.pack();
      Logger2.logDebug("init SubBtnActivate. Text: '" + TextHolder.activate + "', LOCALE: " + TextHolder.langInfo);
      this.subscribeButton.setDisabled(false);
      TextButton button = this.subscribeButton;
      button.setOrigin(button.getWidth() / 2.0F, this.subscribeButton.getHeight() / 2.0F);
      // lastBuyTime is updated before the disabled and premium checks, so any tap starts a new
      // one-second window. Taps at 5000 ms and 5600 ms run only the first; a tap at 6000 ms
      // passes, since the difference is no longer under 1000.
      this.subscribeButton.addListener(new ClickListener() {
         @Override
         public void clicked(InputEvent event, float x, float y) {
            long now = TimeUtils.millis();
            // Ignore repeated taps within one second
            if (now - StoreScreen.lastBuyTime < 1000L) {
               return;
            }

            StoreScreen.lastBuyTime = now;
            // A disabled button still acts when GameContext.desktopMode is set.
            if (StoreScreen.this.subscribeButton.isDisabled() && !GameContext.desktopMode) {
               return;
            }

            // Premium users are sent back instead of buying again.
            if (StoreScreen.this.game.isPremium()) {
               StoreScreen.this.isBackAllowed();
               return;
            }

            SoundMaster.init();
            StoreScreen.this.game.eventSender.trackEvent(StoreScreen.this.getScreenType().name() + "_btn_buy");
            // The selected option decides the product: the first option buys monthly, the other
            // weekly, read from whichever toggle this locale created.
            if (LocaleCheck.isEnglish()) {
               if (StoreScreen.this.buyButtonWide.isFirstSelected()) {
                  StoreScreen.this.game.purchaseControl.buyMonthlySubscription(true);
               } else {
                  StoreScreen.this.game.purchaseControl.buyWeeklySubscription(true);
               }
            } else if (StoreScreen.this.buyButton.isFirstSelected()) {
               StoreScreen.this.game.purchaseControl.buyMonthlySubscription(true);
            } else {
               StoreScreen.this.game.purchaseControl.buyWeeklySubscription(true);
            }
         }
      });
   }

   /**
    * Tinted full-width tap area sized 1200x500; tapping it runs clickHandler and leaves the
    * screen.
    */
   private void createBottomLabel() {
      Image image = new Image(this.game.assets.popupGeneric);
      this.bottomLabel = image;
      image.setColor(Colors.buttonTint);
      this.bottomLabel.setScaling(Scaling.fit);
      this.bottomLabel.setSize(1200.0F, 500.0F);
      this.bottomLabel.addListener(this.clickHandler);
   }

   /**
    * Twin of bottomLabel. layoutWide and layoutCompact place it at the bottom edge instead of the
    * top.
    */
   private void createBottomLabelAlt() {
      Image image = new Image(this.game.assets.popupGeneric);
      this.bottomLabelAlt = image;
      image.setColor(Colors.buttonTint);
      this.bottomLabelAlt.setScaling(Scaling.fit);
      this.bottomLabelAlt.setSize(1200.0F, 500.0F);
      this.bottomLabelAlt.addListener(this.clickHandler);
   }

   /**
    * Close icon sized to 80% of the crossIcon region, also wired to clickHandler.
    */
   private void createTopPanel() {
      TextureRegion region = this.game.assets.crossIcon;
      Image image = new Image(region);
      this.topPanel = image;
      image.setOrigin(image.getWidth() / 2.0F, this.topPanel.getHeight() / 2.0F);
      this.topPanel.setSize(region.getRegionWidth() * 0.8F, region.getRegionHeight() * 0.8F);
      this.topPanel.addListener(this.clickHandler);
   }

   /**
    * On Android nothing is built and the field stays null.
    */
   private void createRestoreButton() {
      if (!this.isAndroid()) {
         TextButton.TextButtonStyle config = new TextButton.TextButtonStyle();
         // up and down share one drawable, so the only feedback on press is the font colour
         // changing to light grey.
         config.up = config.down = TextureFactory.createPairFilter(this.game.assets.buttonOutlineNine, 20, 20);
         config.fontColor = Color.WHITE;
         config.downFontColor = new Color(0.7F, 0.7F, 0.7F, 1.0F);
         config.overFontColor = Color.BLACK;
         config.font = this.game.getFont(FontWeight.MEDIUM).regular34;
         this.restoreButton = new TextButton(TextHolder.restorePurchases, config);
         this.restoreButton.getLabel().setColor(Colors.labelText);
         this.restoreButton.pack();
         float textWidth = this.restoreButton.getLabel().getPrefWidth();
         // Width is the label's preferred text width plus 20 of padding on each side; height is
         // fixed at 60.
         this.restoreButton.setSize(textWidth + 40.0F, 60.0F);
         this.restoreButton.setDisabled(false);
         TextButton button = this.restoreButton;
         button.setOrigin(button.getWidth() / 2.0F, this.restoreButton.getHeight() / 2.0F);
         this.restoreButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
               if (!StoreScreen.this.isAndroid()) {
                  long now = TimeUtils.millis();
                  // Ignore repeated taps within one second
                  if (now - StoreScreen.lastRestoreTime >= 1000L) {
                     StoreScreen.lastRestoreTime = now;
                     if (StoreScreen.this.game.isPremium()) {
                        StoreScreen.this.isBackAllowed();
                     } else {
                        StoreScreen.this.game.eventSender.trackEvent(StoreScreen.this.getScreenType().name() + "_btn_restore");
                        StoreScreen.this.game.purchaseControl.restorePurchases();
                     }
                  }
               }
            }
         });
      }
   }

   /**
    * Wraps the reward icon in a touchable group whose origin is at bottom centre, so scaling grows
    * it upward. It is not added to contentGroup here; runIntroAnimation adds it partway through
    * the intro.
    */
   private void createCarousel() {
      TextureRegion region = this.game.assets.rewardIcon;
      this.buttonSize = new Vector2(region.getRegionWidth() * scale2, region.getRegionHeight() * scale2);
      this.headerPanel = new Image(region);
      this.headerPanel.setAlign(Align.bottom);
      this.headerPanel.setSize(this.buttonSize.x, this.buttonSize.y);
      this.headerPanel.setOrigin(this.headerPanel.getWidth() / 2.0F, 0.0F);
      this.carousel = new WidgetGroup();
      this.carousel.setSize(this.buttonSize.x, this.buttonSize.y);
      this.carousel.setOrigin(this.carousel.getWidth() / 2.0F, 0.0F);
      this.carousel.addActor(this.headerPanel);
      this.carousel.setScale(1.0F);
      this.carousel.setTouchable(Touchable.enabled);
      this.carousel.addListener(new ClickListener() {
         @Override
         public void clicked(InputEvent event, float x, float y) {
            super.clicked(event, x, y);
            // Five taps on the header close the screen
            ++StoreScreen.this.clickCount;
            if (StoreScreen.this.clickCount >= 5) {
               StoreScreen.this.isBackAllowed();
               StoreScreen.this.clickCount = 0;
            }

         }
      });
   }

   /**
    * Stacks three TitleLabel rows, left-aligned, in the order level skip, hints, remove ads, which
    * differs from the order they are created in. TitleLabel is a Table here, since it is assigned
    * to a Table variable.
    */
   private void createRatingBar() {
      GameContext context = this.game;
      TitleLabel removeAds = new TitleLabel(context, context.assets.noAdsIcon, TextHolder.removeAdsLabel, 25);
      context = this.game;
      TitleLabel levelSkip = new TitleLabel(context, context.assets.shopSkipIcon, TextHolder.unlimitedLevelSkip, 25);
      context = this.game;
      TitleLabel hints = new TitleLabel(context, context.assets.hintIcon, TextHolder.unlimitedHints, 25);
      this.ratingBar = new Table();
      this.ratingBar.defaults().left();
      Table cell = levelSkip;
      this.ratingBar.add(levelSkip).row();
      float spacing = 0;
      cell.pad(spacing).pack();
      this.ratingBar.add(hints).row();
      hints.pad(spacing).pack();
      this.ratingBar.add(removeAds).row();
      removeAds.pack();
   }

   private void createTitleLabel() {
      String text = TextHolder.screenTitle;
      BitmapFont font = this.game.getFont(FontWeight.MEDIUM).regular52;
      // Linear filtering applies to the whole font texture, which keeps the text smooth when
      // contentGroup is scaled.
      font.getRegion().getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
      this.titleLabel = new Label(text, new Label.LabelStyle(font, Colors.labelText));
      this.layoutLabel(this.titleLabel);
   }

   private void createDescriptionLabel() {
      BitmapFont font = this.game.getFont(FontWeight.MEDIUM).regular34;
      font.getRegion().getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
      Label label = new Label(TextHolder.autoRenewNote, new Label.LabelStyle(font, Colors.labelText));
      this.layoutLabel(label);
      this.descriptionLabel = label;
   }

   private void createTermsButtons() {
      Texture background = this.game.assets.buttonGreenNine;
      BitmapFont font = this.game.getFont(FontWeight.BOLD).regular46;
      // Built with empty text, so the label is not what identifies this button. Both link buttons
      // share the same tint, texture and font.
      this.termsButton = ImageFactory.createLayeredImage(this.game, "", background, null, font, 40, 40);
      Color tint = Colors.buttonTint;
      this.termsButton.setColor(tint);
      this.termsButton.setDisabled(false);
      TextButton button = this.termsButton;
      button.setOrigin(button.getWidth() / 2.0F, this.termsButton.getHeight() / 2.0F);
      this.termsButton.addListener(new ClickListener() {
         @Override
         public void clicked(InputEvent event, float x, float y) {
            StoreScreen.this.game.eventSender.trackEvent(StoreScreen.this.getScreenType().name() + "_btn_terms");
            // Tracks the tap first and then opens the terms link through eventSender. The policy
            // button does the same with the privacy link.
            StoreScreen.this.game.eventSender.openUri(GameContext.termsOfUseUrl);
         }
      });
      GameContext context = this.game;
      BitmapFont policyFont = context.getFont(FontWeight.BOLD).regular46;
      this.policyButton = ImageFactory.createLayeredImage(context, "", context.assets.buttonGreenNine, null, policyFont, 40, 40);
      this.policyButton.setColor(tint);
      this.policyButton.setDisabled(false);
      button = this.policyButton;
      button.setOrigin(this.termsButton.getWidth() / 2.0F, this.termsButton.getHeight() / 2.0F);
      this.policyButton.addListener(new ClickListener() {
         @Override
         public void clicked(InputEvent event, float x, float y) {
            StoreScreen.this.game.eventSender.trackEvent(StoreScreen.this.getScreenType().name() + "_btn_policy");
            StoreScreen.this.game.eventSender.openUri(GameContext.privacyPolicyUrl);
         }
      });
   }

   /**
    * Creates exactly one toggle. English gets SwitchScene at full design width; other locales get
    * ToggleOptionsScene at 80% of it, with a third argument of 300, or 200 for CJK. Either toggle
    * is given the callback that re-runs startButtonAnimation.
    */
   private void createBuyButton() {
      if (LocaleCheck.isEnglish()) {
         this.buyButtonWide = new SwitchScene(this.game, this.createAnimationCallback(), 190, 70);
         this.buyButtonWide.setSize(DESIGN_WIDTH, 100.0F);
      } else {
         int width = (int)(DESIGN_WIDTH * 0.8F);
         int optionWidth = 300;
         if (LocaleCheck.isCjk()) {
            optionWidth = 200;
         }

         this.buyButton = new ToggleOptionsScene(this.game, this.createAnimationCallback(), optionWidth, 70);
         this.buyButton.setSize((float)width, 100.0F);
      }
   }

   /**
    * Full design width with its own preferred height. This is the banner paired with the first
    * option.
    */
   private void createHeaderBanner() {
      PricesScene banner = new PricesScene(this.game);
      this.headerBanner = banner;
      banner.setSize(DESIGN_WIDTH, this.headerBanner.getPrefHeight());
   }

   /**
    * Paired with the second option; sized like the header banner.
    */
   private void createFooterBanner() {
      WeeklyPricesScene banner = new WeeklyPricesScene(this.game);
      this.footerBanner = banner;
      banner.setSize(DESIGN_WIDTH, this.footerBanner.getPrefHeight());
   }

   /**
    * Fades contentGroup in while it drops 30 over 0.5 s. After a further 0.13 s, the carousel is
    * placed with its bottom 0.55 of its height below the group and added to it. Actors act only
    * through their parent, so the carousel's own sequence starts only once it is added, at about
    * 0.63 s.
    */
   private void runIntroAnimation() {
      this.contentGroup.setColor(1.0F, 1.0F, 1.0F, 0.0F);
      this.contentGroup.addAction(Actions.sequence(Actions.parallel(Actions.moveBy(0.0F, -30.0F, 0.5F, Interpolation.pow2Out), Actions.fadeIn(0.5F)), Actions.delay(0.13F), Actions.run(new Runnable() {
         @Override
         public void run() {
            StoreScreen.this.carousel.setPosition(StoreScreen.this.contentGroup.getPrefWidth() / 2.0F, -StoreScreen.this.carousel.getHeight() * 0.55F, Align.bottom);
            StoreScreen.this.contentGroup.addActor(StoreScreen.this.carousel);
         }
      })));
      // Carousel sequence: drop 0.8 of its height while fading in and growing to 0.62, then grow
      // to 1.2 and move its top to 0.55 of its height, then settle at 0.95. The move target is
      // computed now, from the preferred width.
      this.carousel.setScale(0.5F);
      this.carousel.setColor(1.0F, 1.0F, 1.0F, 0.0F);
      WidgetGroup group = this.carousel;
      group.addAction(Actions.sequence(Actions.parallel(Actions.moveBy(0.0F, -group.getHeight() * 0.8F, 0.13F), Actions.fadeIn(0.13F), Actions.scaleTo(0.62F, 0.62F, 0.13F)), Actions.parallel(Actions.scaleTo(1.2F, 1.2F, 0.24F), Actions.moveToAligned(this.contentGroup.getPrefWidth() / 2.0F, this.carousel.getHeight() * 0.55F, Align.top, 0.24F), Actions.delay(0.24F)), Actions.parallel(Actions.fadeIn(0.1F), Actions.scaleTo(0.95F, 0.95F, 0.1F)), Actions.run(new Runnable() {
         @Override
         public void run() {
            // Once the sequence ends, the group's size matches the icon, its origin moves to the
            // centre, and scale and alpha return to 1.
            StoreScreen.this.carousel.setSize(StoreScreen.this.headerPanel.getWidth(), StoreScreen.this.headerPanel.getHeight());
            StoreScreen.this.carousel.setOrigin(StoreScreen.this.carousel.getWidth() / 2.0F, StoreScreen.this.carousel.getHeight() / 2.0F);
            StoreScreen.this.carousel.setColor(1.0F, 1.0F, 1.0F, 1.0F);
            StoreScreen.this.carousel.setScale(1.0F);
         }
      })));
      this.subscribeButton.setScale(0.9F);
      this.subscribeButton.setColor(new Color(1.0F, 1.0F, 1.0F, 0.0F));
      // The delays count from the first stage act, since contentGroup is already on the stage.
      // Restore appears 0.1 s after subscribe.
      this.subscribeButton.addAction(Actions.sequence(Actions.delay(1.166F), Actions.parallel(Actions.fadeIn(0.3F), Actions.scaleTo(1.0F, 1.0F, 0.3F))));
      if (!this.isAndroid()) {
         this.restoreButton.setScale(0.9F);
         this.restoreButton.setColor(new Color(1.0F, 1.0F, 1.0F, 0.0F));
         this.restoreButton.addAction(Actions.sequence(Actions.delay(1.266F), Actions.parallel(Actions.fadeIn(0.3F), Actions.scaleTo(1.0F, 1.0F, 0.3F))));
      }

   }

   /**
    * English gives 1050 and Japanese gives 1100. Japanese is tested before CJK, so it never gets
    * the CJK value. Other locales give 1150, or 1000 for CJK, minus 50 on Android; a CJK locale on
    * Android gives 950.
    */
   private static int computeTopOffset() {
      int offset;
      if (LocaleCheck.isEnglish()) {
         offset = 1050;
      } else if (LocaleCheck.isJapanese()) {
         offset = 1100;
      } else {
         int platformShift = 0;
         if (GameContext.platform == GameContext.Platform.ANDROID) {
            platformShift = -50;
         }

         offset = 1150;
         if (LocaleCheck.isCjk()) {
            offset = 1000;
         }

         offset += platformShift;
      }

      return offset;
   }

   /**
    * The origin comes from the label's current size, so labels scale and rotate around their
    * centre.
    */
   private void layoutLabel(Label label) {
      label.setOrigin(label.getWidth() / 2.0F, label.getHeight() / 2.0F);
      label.setAlignment(Align.center);
   }

   private Runnable createAnimationCallback() {
      return new Runnable() {
         @Override
         public void run() {
            StoreScreen.this.startButtonAnimation();
         }
      };
   }

   public void initViews() {
      // Child positions come from getPrefHeight and getPrefWidth, which return topMargin and
      // contentHeight, not the group's real size. With English, getPrefHeight is 1050 and
      // getPrefWidth is 700.
      this.contentGroup = new WidgetGroup() {
         @Override
         public float getPrefHeight() {
            return (float)StoreScreen.this.topMargin;
         }

         @Override
         public float getPrefWidth() {
            return (float)StoreScreen.this.contentHeight;
         }

         // The background is drawn in parent coordinates before super.draw applies the group
         // transform, so position and scale are applied by hand. It is drawn 5% taller than the
         // scaled height, and the batch colour is restored afterwards.
         @Override
         public void draw(Batch batch, float parentAlpha) {
            float packedColor = batch.getPackedColor();
            batch.setColor(1.0F, 1.0F, 1.0F, this.getColor().a * parentAlpha);
            StoreScreen.this.stageRenderer.draw(batch, this.getX(), this.getY(), this.getWidth() * this.getScaleX(), this.getHeight() * this.getScaleY() * 1.05F);
            batch.setPackedColor(packedColor);
            super.draw(batch, parentAlpha);
         }
      };
      // WidgetGroup does not apply a transform by default; without this, setScale would not shrink
      // the children when they are drawn.
      this.contentGroup.setTransform(true);
      this.createCarousel();
      this.createTitleLabel();
      this.createTermsButtons();
      this.createRestoreButton();
      this.createDescriptionLabel();
      this.createHeaderBanner();
      this.createFooterBanner();
      this.createBuyButton();
      this.createRatingBar();
      this.createSubButton();
      this.createTopPanel();
      this.createBottomLabelAlt();
      this.createBottomLabel();
      // Hidden for premium users, in addition to the premium check inside its listener.
      this.subscribeButton.setVisible(!this.game.isPremium());
   }

   public void layoutViews() {
      // pack sets the size to the preferred size, 700 by topMargin, which both layout methods then
      // read through getWidth.
      this.contentGroup.pack();
      float scale = this.getScale();
      this.contentGroup.setScale(scale);
      if (LocaleCheck.isEnglish()) {
         this.layoutWide(scale);
      } else {
         this.layoutCompact(scale);
      }

      this.stage.addActor(this.contentGroup);
      this.runIntroAnimation();
   }

   /**
    * Pairs with onShowScreen, so each show and hide leaves exactly one registration.
    */
   @Override
   public void hide() {
      super.hide();
      // Removes the RewardEvent listener.
      EventBus.unregister(RewardEvent.class, this.lifecycleListener);
      if (this.backdrop != null) {
         this.backdrop.dispose();
         this.backdrop = null;
      }
   }

   @Override
   public void render(float delta) {
      this.previousScreen.render(delta);
      // The previous screen is drawn first because this popup is transparent and dims it rather
      // than replacing it.
      this.tickPremiumCheck(delta);
      this.camera.update();
      this.batch.setProjectionMatrix(this.camera.combined);
      if (this.backdrop == null) {
         this.backdrop = new ShapeRenderer();
         this.backdrop.setAutoShapeType(true);
      }
      this.backdrop.setProjectionMatrix(this.camera.combined);
      // Ease the dimming backdrop toward 0.9 alpha
      float alpha = this.fadeAlpha;
      if (alpha < 0.89F) {
         // smooth at 0.1 is 0.028, so each frame closes 2.8% of the gap to 0.9: 0 becomes 0.0252,
         // then 0.0497. The step is per frame, so the fade's duration depends on frame rate. It
         // takes roughly 158 frames to pass 0.89 and snap to 0.9.
         alpha = Interpolation.smooth.apply(alpha, 0.9F, 0.1F);
      } else {
         alpha = 0.9F;
      }

      this.fadeAlpha = alpha;
      Gdx.gl.glEnable(3042);
      this.backdrop.setProjectionMatrix(this.batch.getProjectionMatrix());
      this.backdrop.begin(ShapeRenderer.ShapeType.Filled);
      // Dark grey fill over the whole design area, at the eased alpha.
      this.backdrop.setColor(0.23137255F, 0.23137255F, 0.23137255F, this.fadeAlpha);
      this.backdrop.rect(0.0F, 0.0F, DESIGN_WIDTH, DESIGN_HEIGHT);
      this.backdrop.end();
      Gdx.gl.glDisable(3042);
      // The stage is drawn last, on top of the dimming.
      this.stage.act(delta);
      this.stage.draw();
   }

   /**
    * Registers the RewardEvent listener only while shown; hide removes it.
    */
   @Override
   public void onShowScreen() {
      super.onShowScreen();
      EventBus.register(RewardEvent.class, this.lifecycleListener);
   }

   /**
    * Closes this screen by switching to previousScreen and always returns false. Every close path
    * here uses it: the close taps, the five-tap header, premium users pressing buy or restore, a
    * RewardEvent event and premium start.
    */
   @Override
   public boolean isBackAllowed() {
      this.switchTo(this.previousScreen);
      return false;
   }

   @Override
   protected void onPremiumStarted() {
      super.onPremiumStarted();
      this.isBackAllowed();
   }

   /**
    * Its name prefixes every tracked event here, for example "SUB_SCREEN_btn_buy".
    */
   @Override
   public ScreenType getScreenType() {
      return ScreenType.SUB_SCREEN;
   }

   @Override
   protected boolean usesPopupScale() {
      return true;
   }
}
