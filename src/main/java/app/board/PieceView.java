package app.board;

public class PieceView extends i1.a_2 {
    protected q0.l_2 boardModel;
    private p0.b_2 baseStyle;
    private p0.b_2 highlightStyle;

    public PieceView(q0.l_2 model, p0.b_2 color, i1.a_2.b_2 options) {
        super(options);
        boardModel = model;
        baseStyle = color.try_();
        // case_(0.6f) and the forced new_ of 1.0f always hold for highlightStyle, whatever color's
        // own new_ was.
        highlightStyle = new p0.b_2(color).case_(0.6f);
        highlightStyle.new_ = 1.0f;
        Z(true);
        o(strictfp_() / 2.0F, static_() / 2.0F);
    }

    @Override
    public void super_(q0.a_2 batch, float parentAlpha) {
        K(batch, O());
        // Saved here and restored at the end so this tint does not carry over into the parent's
        // and later draws.
        float baseColor = batch.continue_();
        // pressed state draws with the highlight tint
        if (M0()) {
            batch.transient_(highlightStyle);
        } else {
            batch.transient_(baseStyle);
        }
        batch.goto_(boardModel, -throws_(), -default_(), strictfp_(), static_());

        batch.else_(baseColor);
        // Inherited drawing runs after the restore, with the original value in place.
        super.super_(batch, parentAlpha);
        X(batch);
    }
}
