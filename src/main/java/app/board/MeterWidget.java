package app.board;

import com.garvatia.liner.GameContext;

public class MeterWidget extends i1.h_2 {
    private final q0.l_2 vertex;
    private final p0.b_2 color;

    public MeterWidget(GameContext context, p0.b_2 style, p0.b_2 color2) {
        // The text is empty; the size comes from vertex through the overrides below.
        super("", new i1.h_2.a_2(context.game.screenLoader.gameRef, style));
        this.vertex = context.game.boardVertex;
        this.color = color2;
        P(1);
    }

    @Override
    public float for_() {
        return vertex.native__2();
    }

    @Override
    public float new_() {
        return vertex.default_();
    }

    @Override
    public void super_(q0.a_2 batch, float parentAlpha) {
        // Saved so both tints are undone before the inherited drawing runs.
        float oldColor = batch.continue_();
        // outer frame, scaled up by 15%
        batch.transient_(p0.b_2.try_);
        // Half the scaled size is subtracted from the same center point as the inner pass, so both
        // stay centered. A default_ of 100 gives 115 across, shifted back 57.5.
        batch.goto_(vertex, interface_(1) - vertex.default_() * 1.15f * package__2() / 2, transient_(1) - vertex.native__2() * 1.15f * private__2() / 2, vertex.default_() * 1.15f * package__2(), vertex.native__2() * 1.15f * private__2());
        batch.transient_(color);
        batch.goto_(vertex, interface_(1) - vertex.default_() * package__2() / 2, transient_(1) - vertex.native__2() * private__2() / 2, vertex.default_() * package__2(), vertex.native__2() * private__2());

        batch.else_(oldColor);
        super.super_(batch, parentAlpha);
    }
}
