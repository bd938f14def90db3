package com.dravavo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import ad.core.g;
import ad.core.o5_2;

/**
 * An abstract FrameLayout base whose three constructors all call initialize, which builds an o5_2
 * and passes this view to it twice. Window attach, window detach and visibility changes are each
 * forwarded to that controller after the FrameLayout's own handling. isAdReady reports the
 * controller's answer, or false when there is none.
 */
public abstract class AlxBaseAdView extends FrameLayout implements g {

    private o5_2 adController;
    private Context context;

    public AlxBaseAdView(Context context) {
        super(context);
        initialize(context);
    }

    public AlxBaseAdView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initialize(context);

    }

    public AlxBaseAdView(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
        initialize(context);
    }

    private void initialize(Context context) {
        this.context = context;
        adController = new o5_2(this, this);
    }

    /**
     * Returns false instead of throwing when no controller is present.
     */
    protected boolean isAdReady() {
        if (adController != null)
            return adController.if__2();
        else
            return false;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (adController != null) {
            adController.try_();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // The superclass runs first, then the controller is told the view has left the window.
        super.onDetachedFromWindow();

        if (adController != null) {
            adController.case_();
        }
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (adController != null) {
            adController.else_();
        }
    }
}
