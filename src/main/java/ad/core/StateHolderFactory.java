package ad.core;

/**
 * Each createState call returns a new RatioCalculator.
 */
public class StateHolderFactory {


    public RatioCalculator createState(){
        RatioCalculator calculator = new RatioCalculator();
        return calculator;
    }
}
