package app.ui.scene;

import app.fonts.FontWeight;
import app.game.Colors;
import app.game2.LocaleCheck;
import app.game2.Logger2;
import app.game2.NumberFormats;
import app.game2.StringUtils;
import app.game3.TextHolder;

import com.garvatia.liner.MainGame;

import gfx.Color2;
import gfx.GpuTexture;
import gfx.PixelMap;

import graphics.TexturePart;

import sceneutils.RegionDrawable;

import widgets.ImageActor;
import widgets.LayoutTable;
import widgets.NodeGroup;
import widgets.TextLabel;

import java.util.HashMap;

public class PricesScene extends NodeGroup {
  private final LayoutTable table = new LayoutTable();
  private ImageActor pricesGroup;
  private final TextLabel monthOption;
  private final TextLabel weekOption;
  private final TextLabel annualOption;
  private final TextLabel premiumOption;
  private String currencySymbol;

  public PricesScene(MainGame game) {
    table.setFillParent(true);
    table.center();

    String perMonthStr = TextHolder.perMonthSuffix;
    HashMap<String, String> prices = MainGame.showPending();

    // Fallback currency and prices used when no price map is available.
    currencySymbol = "€";
    String[] weeklyPriceParts = new String[]{"2.99", currencySymbol};
    String[] monthlyPriceParts = new String[]{"3.99", currencySymbol};
    if (prices != null && !prices.isEmpty()) {
      // Index 0 of each split is used as the amount and index 1 as the currency symbol.
      weeklyPriceParts = StringUtils.splitNumberUnit(prices.get(MainGame.switchKey));
      monthlyPriceParts = StringUtils.splitNumberUnit(prices.get(MainGame.staticKey));
      // The currency comes from the weekly price only; the monthly unit is not used.
      currencySymbol = weeklyPriceParts[1];
    }
    Logger2.logDebug("prices: month=" + monthlyPriceParts[0] + ", week=" + weeklyPriceParts[0]);

    // Weekly price times four, shown with the per-month suffix, e.g. 2.99 gives 11.96.
    String perWeekPriceStr = NumberFormats.formatTwoDecimals(StringUtils.parseFirstFloat(weeklyPriceParts) * 4);
    // The monthly price is split in two. Index 0 goes into weekOption after the currency, and
    // index 1 into annualOption after a dot.
    String[] annualPriceParts = StringUtils.formatTwoDecimalParts(
        NumberFormats.formatTwoDecimals(StringUtils.parseFirstFloat(monthlyPriceParts)));

    monthOption = new TextLabel(currencySymbol + perWeekPriceStr + " " + perMonthStr,
        new TextLabel.LabelStyle(game.getFont(FontWeight.BOLD).adManager, Colors.keywordInstanceof));
    weekOption = new TextLabel(currencySymbol + annualPriceParts[0],
        new TextLabel.LabelStyle(game.getFont(FontWeight.BOLD).today, Colors.keywordSynchronized));
    annualOption = new TextLabel(" ." + annualPriceParts[1] + " " + perMonthStr,
        new TextLabel.LabelStyle(game.getFont(FontWeight.BOLD).adManager, Colors.keywordSynchronized));
    premiumOption = new TextLabel(
        TextHolder.billedMonthlyText + " " + currencySymbol + monthlyPriceParts[0] + perMonthStr,
        new TextLabel.LabelStyle(game.getFont(FontWeight.REGULAR).game2, Colors.keywordInstanceof));

    LayoutTable saleInfoRow = new LayoutTable();
    saleInfoRow.add(weekOption).bottom().left();
    saleInfoRow.add(annualOption).top().left().padTop(6f);

    // CJK locales get 16 extra top padding on each row.
    int cjkPadding = LocaleCheck.isCjk() ? 16 : 0;
    table.add(premiumOption).center().padTop(cjkPadding).row();
    table.add(saleInfoRow).center().padTop(cjkPadding).row();
    table.add(monthOption).center().padTop(cjkPadding).row();

    // Must run after monthOption is created, because the line takes its width.
    loadBackground();
    addActor(table);

    setSize(table.getPrefWidth(), table.getPrefHeight());
    // Added after the table, so the line is drawn over the labels.
    addActor(pricesGroup);

    table.setPosition(getPrefWidth() / 2, getHeight() / 2, 1);
  }

  // 1x1 texture stretched into a thin line drawn across the month label
  private void loadBackground() {
    PixelMap pixmap = new PixelMap(1, 1, PixelMap.Format.RGBA8888);
    pixmap.setColor(Color2.WHITE);
    pixmap.fill();
    GpuTexture white = new GpuTexture(pixmap);
    pricesGroup = new ImageActor(new RegionDrawable(new TexturePart(white)));
    pricesGroup.setColor(Colors.keywordInstanceof);
    // Height is fixed at 3; the width is set again in layoutLabel.
    pricesGroup.setSize(monthOption.getWidth(), 3);
  }

  private void layoutLabel() {
    float monthOptionPosY = monthOption.getY();
    float monthOptionWidth = monthOption.getWidth();
    float offsetY = LocaleCheck.isCjk() ? 12 : 0;
    pricesGroup.setWidth(monthOptionWidth);
    // Centered horizontally, at the vertical middle of the month label, raised by 12 for CJK.
    pricesGroup.setPosition(getWidth() / 2 - monthOptionWidth / 2, monthOptionPosY + monthOption.getHeight() / 2 + offsetY);
  }

  @Override
  public void layout() {
    super.layout();
    table.setSize(getWidth(), getHeight());
    // Runs after the table is resized so the month label's position and width are current.
    layoutLabel();
  }
}
