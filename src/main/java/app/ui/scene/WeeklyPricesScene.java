package app.ui.scene;

import app.fonts.FontWeight;
import app.game.Colors;
import app.game2.LocaleCheck;
import app.game2.StringUtils;
import app.game3.TextHolder;

import com.garvatia.liner.MainGame;

import widgets.LayoutTable;
import widgets.NodeGroup;
import widgets.TextLabel;

import java.util.HashMap;

public class WeeklyPricesScene extends NodeGroup {
  private final LayoutTable table = new LayoutTable();
  private final TextLabel monthOption;
  private final TextLabel weekOption;
  private String currencySymbol;

  public WeeklyPricesScene(MainGame game) {
    table.setFillParent(true);
    table.center();

    String perWeekStr = TextHolder.perWeekSuffix;
    HashMap<String, String> prices = MainGame.showPending();

    // Fallback currency and price used when no price map is available.
    currencySymbol = "€";
    String[] weeklyPriceParts = new String[]{"2.99", currencySymbol};
    if (prices != null && !prices.isEmpty()) {
      // Index 0 is used as the amount and index 1 as the currency symbol.
      weeklyPriceParts = StringUtils.splitNumberUnit(prices.get(MainGame.switchKey));
      currencySymbol = weeklyPriceParts[1];
    }

    monthOption = new TextLabel(currencySymbol + weeklyPriceParts[0] + " " + perWeekStr,
        new TextLabel.LabelStyle(game.getFont(FontWeight.BOLD).adManager, Colors.keywordSynchronized));
    weekOption = new TextLabel(
        TextHolder.billedWeeklyText + " " + currencySymbol + weeklyPriceParts[0] + perWeekStr,
        new TextLabel.LabelStyle(game.getFont(FontWeight.REGULAR).game2, Colors.keywordInstanceof));

    // Unlike PricesScene, non-CJK locales still get 4 top padding.
    int cjkPadding = LocaleCheck.isCjk() ? 16 : 4;
    table.add(weekOption).center().padTop(cjkPadding).row();
    table.add(monthOption).center().padTop(cjkPadding).row();

    addActor(table);
    // The size is fixed from the table's preferred size at construction.
    setSize(table.getPrefWidth(), table.getPrefHeight());
    layoutTable();
  }

  private void layoutTable() {
    table.setPosition(getPrefWidth() / 2, getHeight() / 2, 1);
  }

  @Override
  public void layout() {
    super.layout();
    table.setSize(getWidth(), getHeight());
  }
}
