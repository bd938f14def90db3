/*
 * Shows the weekly plan's price as two centered label rows: a billed-weekly line above and the
 * price per week below. The price is the weekly SKU's entry from GameContext.getIapPrices(), or a
 * 2.99 euro default. The group takes the table's preferred size in the constructor, and layout
 * stretches the table to the group's size.
 */
package app.ui.scene;

import app.fonts.FontWeight;
import app.game.Colors;
import app.game2.LocaleCheck;
import app.game2.StringUtils;
import app.game3.TextHolder;

import com.garvatia.liner.GameContext;

import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;

import java.util.HashMap;

public class WeeklyPricesScene extends WidgetGroup {
  private final Table table = new Table();
  private final Label monthOption;
  private final Label weekOption;
  private String currencySymbol;

  public WeeklyPricesScene(GameContext game) {
    table.setFillParent(true);
    table.center();

    String perWeekStr = TextHolder.perWeekSuffix;
    HashMap<String, String> prices = GameContext.getIapPrices();

    currencySymbol = "€";
    String[] weeklyPriceParts = new String[]{"2.99", currencySymbol};
    // Null or empty prices keep the default; otherwise the currency symbol comes from the split
    // weekly price string.
    if (prices != null && !prices.isEmpty()) {
      weeklyPriceParts = StringUtils.splitNumberUnit(prices.get(GameContext.weeklySubscriptionSku));
      currencySymbol = weeklyPriceParts[1];
    }

    monthOption = new Label(currencySymbol + weeklyPriceParts[0] + " " + perWeekStr,
        new Label.LabelStyle(game.getFont(FontWeight.BOLD).regular40, Colors.priceColor));
    weekOption = new Label(
        TextHolder.billedWeeklyText + " " + currencySymbol + weeklyPriceParts[0] + perWeekStr,
        new Label.LabelStyle(game.getFont(FontWeight.REGULAR).regular34, Colors.storeTextColor));

    // CJK locales pad each row by 16, others by 4.
    int cjkPadding = LocaleCheck.isCjk() ? 16 : 4;
    table.add(weekOption).center().padTop(cjkPadding).row();
    table.add(monthOption).center().padTop(cjkPadding).row();

    addActor(table);
    // The size is fixed here from the labels' preferred sizes; the group doesn't resize itself if
    // the text changes later.
    setSize(table.getPrefWidth(), table.getPrefHeight());
    layoutTable();
  }

  private void layoutTable() {
    table.setPosition(getPrefWidth() / 2, getHeight() / 2, Align.center);
  }

  @Override
  public void layout() {
    super.layout();
    // Keeps the table matching the group's size on every layout.
    table.setSize(getWidth(), getHeight());
  }
}
