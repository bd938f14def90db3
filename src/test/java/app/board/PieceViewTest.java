/*
 * Checks that PieceView.draw restores the batch transform it started with. The batch is an
 * interface proxy whose only state is one Matrix4: getTransformMatrix hands out that same object
 * and setTransformMatrix copies into it, so changes made in place and changes made by setting both
 * show up. After one draw the matrix must equal the identity exactly.
 */
package app.board;

import static org.junit.Assert.assertArrayEquals;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Files;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.scenes.scene2d.ui.Button;

import java.lang.reflect.Proxy;

import org.junit.Test;

/** A piece draws in its own transform and hands the batch back as it found it. */
public class PieceViewTest {

    @Test
    public void drawingLeavesTheBatchTransformAsItFoundIt() {
        Matrix4 transform = new Matrix4();
        Batch batch = (Batch) Proxy.newProxyInstance(Batch.class.getClassLoader(), new Class<?>[]{Batch.class}, (p, m, a) -> {
            switch (m.getName()) {
                case "getTransformMatrix": return transform;
                case "setTransformMatrix": transform.set((Matrix4) a[0]); return null;
                // A packed colour of 0f is returned so code reading the batch colour gets a number
                // instead of null; every other call returns null.
                case "getPackedColor": return 0f;
                default: return null;
            }
        });
        Gdx.files = new Lwjgl3Files(); // scene2d's table cells read their defaults once per Files
        PieceView piece = new PieceView(new TextureRegion(), Color.RED, new Button.ButtonStyle());
        // The piece is placed away from the origin, so a translation left on the batch would show
        // as non-zero entries in the matrix.
        piece.setBounds(40, 60, 100, 100);

        piece.draw(batch, 1f);

        // The tolerance is 0: any leftover scale, rotation or translation fails.
        assertArrayEquals(new Matrix4().val, transform.val, 0f);
    }
}
