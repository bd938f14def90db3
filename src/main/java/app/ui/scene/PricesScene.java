/*
 * Builds the monthly-plan price block: three centered rows of labels plus a 3-unit line drawn
 * across the bottom row. Prices come from GameContext.getIapPrices() and fall back to fixed euro
 * defaults when that map is null or empty. StringUtils.splitNumberUnit splits each price string
 * into amount and currency. The weekly amount times 4 fills the bottom row. The monthly amount is
 * split into a large part and a smaller part shown after a dot. The group takes the table's
 * preferred size in the constructor, and each layout re-places the line over the bottom label.
 */
package app.ui.scene;

import app.fonts.FontWeight;
import app.game.Colors;
import app.game2.LocaleCheck;
import app.game2.Logger2;
import app.game2.NumberFormats;
import app.game2.StringUtils;
import app.game3.TextHolder;

import com.garvatia.liner.GameContext;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.Pixmap;

import com.badlogic.gdx.graphics.g2d.TextureRegion;

import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;

import java.util.HashMap;

public class PricesScene extends WidgetGroup {
  private final Table table = new Table();
  private Image pricesGroup;
  private final Label monthOption;
  private final Label weekOption;
  private final Label annualOption;
  private final Label premiumOption;
  private String currencySymbol;

  public PricesScene(GameContext game) {
    table.setFillParent(true);
    table.center();

    String perMonthStr = TextHolder.perMonthSuffix;
    HashMap<String, String> prices = GameContext.getIapPrices();

    currencySymbol = "€";
    String[] weeklyPriceParts = new String[]{"2.99", currencySymbol};
    String[] monthlyPriceParts = new String[]{"3.99", currencySymbol};
    // Null or empty prices keep the defaults, 2.99 weekly and 3.99 monthly with a euro sign.
    // Otherwise the currency symbol is taken from the split weekly price.
    if (prices != null && !prices.isEmpty()) {
      weeklyPriceParts = StringUtils.splitNumberUnit(prices.get(GameContext.weeklySubscriptionSku));
      monthlyPriceParts = StringUtils.splitNumberUnit(prices.get(GameContext.monthlySubscriptionSku));
      currencySymbol = weeklyPriceParts[1];
    }
    Logger2.logDebug("prices: month=" + monthlyPriceParts[0] + ", week=" + weeklyPriceParts[0]);

    // With the default weekly 2.99 this is 2.99 * 4 = 11.96 before formatting; monthOption shows
    // it per month.
    String perWeekPriceStr = NumberFormats.formatTwoDecimals(StringUtils.parseFirstFloat(weeklyPriceParts) * 4);
    // The monthly amount is reformatted and split in two. Part 0 goes into weekOption in the large
    // font, and part 1 into annualOption, after " .", in the smaller font.
    String[] annualPriceParts = StringUtils.formatTwoDecimalParts(
        NumberFormats.formatTwoDecimals(StringUtils.parseFirstFloat(monthlyPriceParts)));

    monthOption = new Label(currencySymbol + perWeekPriceStr + " " + perMonthStr,
        new Label.LabelStyle(game.getFont(FontWeight.BOLD).regular40, Colors.storeTextColor));
    weekOption = new Label(currencySymbol + annualPriceParts[0],
        new Label.LabelStyle(game.getFont(FontWeight.BOLD).regular52, Colors.priceColor));
    annualOption = new Label(" ." + annualPriceParts[1] + " " + perMonthStr,
        new Label.LabelStyle(game.getFont(FontWeight.BOLD).regular40, Colors.priceColor));
    premiumOption = new Label(
        TextHolder.billedMonthlyText + " " + currencySymbol + monthlyPriceParts[0] + perMonthStr,
        new Label.LabelStyle(game.getFont(FontWeight.REGULAR).regular34, Colors.storeTextColor));

    // weekOption is aligned to the bottom of its cell and annualOption to the top with a 6 pad, so
    // the two sizes sit side by side as one price.
    Table saleInfoRow = new Table();
    saleInfoRow.add(weekOption).bottom().left();
    saleInfoRow.add(annualOption).top().left().padTop(6f);

    // CJK locales get 16 units of top padding per row; other locales get none.
    int cjkPadding = LocaleCheck.isCjk() ? 16 : 0;
    table.add(premiumOption).center().padTop(cjkPadding).row();
    table.add(saleInfoRow).center().padTop(cjkPadding).row();
    table.add(monthOption).center().padTop(cjkPadding).row();

    // Must run after monthOption exists, since the line's starting width is read from it;
    // layoutLabel resets that width on every layout.
    loadBackground();
    addActor(table);

    // The size is taken before pricesGroup is added, so the line doesn't count toward it. Adding
    // the line after the table makes it draw on top of the labels.
    setSize(table.getPrefWidth(), table.getPrefHeight());
    addActor(pricesGroup);

    table.setPosition(getPrefWidth() / 2, getHeight() / 2, Align.center);
  }

  // 1x1 texture stretched into a thin line drawn across the month label
  private void loadBackground() {
    // A single white pixel, tinted through the Image color, can be stretched into a line of any
    // color. The Pixmap can be disposed once the Texture has been created from it.
    Pixmap pixmap = new Pixmap(1, 1, Pixmap.Format.RGBA8888);
    pixmap.setColor(Color.WHITE);
    pixmap.fill();
    Texture white = new Texture(pixmap);
    pixmap.dispose();
    pricesGroup = new Image(new TextureRegionDrawable(new TextureRegion(white)));
    pricesGroup.setColor(Colors.storeTextColor);
    pricesGroup.setSize(monthOption.getWidth(), 3);
  }

  private void layoutLabel() {
    float monthOptionPosY = monthOption.getY();
    float monthOptionWidth = monthOption.getWidth();
    float offsetY = LocaleCheck.isCjk() ? 12 : 0;
    pricesGroup.setWidth(monthOptionWidth);
    // Centered horizontally in the group and placed at the label's vertical middle, 12 higher for
    // CJK. E.g. a label at y=0 with height 40 gives y=20, or 32 for CJK.
    pricesGroup.setPosition(getWidth() / 2 - monthOptionWidth / 2, monthOptionPosY + monthOption.getHeight() / 2 + offsetY);
  }

  @Override
  public void layout() {
    super.layout();
    // layoutLabel reads monthOption's position and size as the table last placed it.
    table.setSize(getWidth(), getHeight());
    layoutLabel();
  }
}
