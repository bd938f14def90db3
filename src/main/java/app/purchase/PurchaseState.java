package app.purchase;

/**
 * Класс для хранения состояния покупки
 */
public class PurchaseState {
    /**
     * This is false whenever the purchase still has to be handled.
     */
    public boolean processed; // true, если токен обработан
    public boolean renewed;

    public PurchaseState(boolean processed, boolean renewed) {
        this.processed = processed;
        this.renewed = renewed;
    }
}
