package evvorix;

import scaling.ScaleType;

import viewport.Viewport;

/**
 * EvvoRix fixed to ScaleType.FIT. All layout behaviour comes from EvvoRix.
 */
public class FitEvvoRix extends EvvoRix {
    public FitEvvoRix(float scaledWidth, float scaledHeight, Viewport viewport) {
        super(ScaleType.FIT, scaledWidth, scaledHeight, viewport);
    }
}
