/*
 * Caches the quad vertices of laid-out text so it can be drawn, moved and recoloured without
 * running layout again. Vertices are kept per texture page. Each glyph appends 20 floats (four
 * corners of x, y, color, u, v) to its page's array, and vertexCounts tracks the floats used.
 * addLayout sizes the arrays through prepareVertices and then writes through addGlyph. translate
 * shifts the positions, setColor rewrites the color slots, and draw sends each non-empty page to a
 * Batch. Layouts accumulate until reset, which setLayout calls first.
 */
package graphics;

import java.util.Arrays;

import gfx.Color;
import utils.IntArray;
import utils.NumberUtils;
import utils.ObjectArray;
import utils.Pools;

public class BitmapFontCache {

    /**
     * A scratch color shared by every instance and overwritten for each color run in setColor.
     */
    private static final Color tempColor1 = new Color(1.0f, 1.0f, 1.0f, 1.0f);
    private final BitmapFont font;
    private final Color color;
    /**
     * offsetX and offsetY sum the translations since the last reset, which lets setPosition turn
     * an absolute position into a delta.
     */
    private float offsetX;
    private float offsetY;
    /**
     * Holds the packed tint that setColor last applied. setColor returns early when asked for the
     * same bits.
     */
    private float packedColor;
    /**
     * A running glyph number that is appended to the per-page mesh lists. It is used only when
     * meshes exists.
     */
    private int meshIndex;
    private float[][] vertices;
    /**
     * The number of floats written per page, always a multiple of 20.
     */
    private int[] vertexCounts;
    /**
     * Allocated by the constructor only for more than one page, or later by resizePages. It stays
     * null for a single-page font.
     */
    private IntArray[] meshes;
    /**
     * Scratch per-page counters, reused by prepareVertices for capacity and by setColor as write
     * cursors.
     */
    private int[] glyphCounts;
    private boolean roundPositions;
    /**
     * The layouts whose glyphs are currently in the vertex arrays, walked again by setColor.
     */
    private final ObjectArray<FailToShowUseCase> layouts;
    private final ObjectArray<FailToShowUseCase> spareLayouts;

    public BitmapFontCache(BitmapFont bitmapFont, boolean roundPositions) {
        this.layouts = new ObjectArray<>();
        this.spareLayouts = new ObjectArray<>();
        this.color = new Color(1.0f, 1.0f, 1.0f, 1.0f);
        this.font = bitmapFont;
        this.roundPositions = roundPositions;
        // This count sizes every per-page array. Zero is rejected because no glyph would have a
        // page to go to.
        int i = bitmapFont.interstitialListener.interstitialListener;
        if (i == 0) {
            throw new IllegalArgumentException("The specified font must contain at least one texture page.");
        }
        this.vertices = new float[i][];
        this.vertexCounts = new int[i];
        // With a single page there is no mesh list, and addGlyph and ensureVertexCapacity both
        // skip mesh work.
        if (i > 1) {
            IntArray[] meshArray = new IntArray[i];
            this.meshes = meshArray;
            int i2 = 0;
            for (Object ignored : this.meshes) {
                this.meshes[i2] = new IntArray();
                i2++;
            }
        }
        this.glyphCounts = new int[i];
    }

    /**
     * Grows the per-page arrays to pageCount while keeping the existing vertex arrays and counts.
     * It is called only when pageCount exceeds the current length, so the copies fit.
     */
    private void resizePages(int pageCount) {
        float[][] newVertices = new float[pageCount][];
        System.arraycopy(this.vertices, 0, newVertices, 0, this.vertices.length);
        this.vertices = newVertices;
        int[] newCounts = new int[pageCount];
        System.arraycopy(this.vertexCounts, 0, newCounts, 0, this.vertexCounts.length);
        this.vertexCounts = newCounts;
        IntArray[] newMeshes = new IntArray[pageCount];
        int i2 = 0;
        IntArray[] oldMeshes = this.meshes;
        if (oldMeshes != null) {
            int length = oldMeshes.length;
            // New IntArrays fill only the slots past the old length. If meshes was null, every
            // slot from 0 gets one.
            i2 = length;
            System.arraycopy(oldMeshes, 0, newMeshes, 0, length);
        }
        while (i2 < pageCount) {
            newMeshes[i2] = new IntArray();
            i2++;
        }
        this.meshes = newMeshes;
        // glyphCounts is replaced rather than copied, since it only holds scratch values.
        this.glyphCounts = new int[pageCount];
    }

    private void addGlyph(BitmapFont.Glyph glyph, float x, float y, float colorBits) {
        BitmapFont.Data data = this.font.gameRef;
        float scaleX = data.currentScreen;
        float scaleY = data.lastCheckTime;
        // The glyph's offsets and size are scaled by the font data's two factors before being
        // placed at x, y.
        float left = x + (glyph.interstitialManager * scaleX);
        float bottom = y + (glyph.premium * scaleY);
        float width = glyph.premiumSet * scaleX;
        float height = glyph.game2 * scaleY;
        float u = glyph.importHandler;
        float u2 = glyph.eventSender;
        float v = glyph.gameEvents;
        float v2 = glyph.adManager;
        // The four values are rounded separately, so the right and top edges derived from them
        // also land on whole units.
        if (this.roundPositions) {
            left = Math.round(left);
            bottom = Math.round(bottom);
            width = Math.round(width);
            height = Math.round(height);
        }
        float right = left + width;
        float top = bottom + height;
        int page = glyph.currentScreen;
        int[] counts = this.vertexCounts;
        int i2 = counts[page];
        // The count advances by 20 before anything is written, so capacity must already exist. For
        // example, the third glyph on a page starts at offset 40 and leaves the count at 60.
        counts[page] = 20 + i2;
        IntArray[] meshArray = this.meshes;
        if (meshArray != null) {
            int i3 = this.meshIndex;
            this.meshIndex = i3 + 1;
            meshArray[page].add(i3);
        }
        // Four corners per glyph, each written as x, y, color, u, v.
        float[] pageVertices = this.vertices[page];
        // Corner order is bottom-left (u, v), top-left (u, v2), top-right (u2, v2), bottom-right
        // (u2, v). setColor relies on the color slot falling at offsets 2, 7, 12 and 17.
        int i4 = i2 + 1;
        pageVertices[i2] = left;
        int i5 = i4 + 1;
        pageVertices[i4] = bottom;
        int i6 = i5 + 1;
        pageVertices[i5] = colorBits;
        int i7 = i6 + 1;
        pageVertices[i6] = u;
        int i8 = i7 + 1;
        pageVertices[i7] = v;
        int i9 = i8 + 1;
        pageVertices[i8] = left;
        int i10 = i9 + 1;
        pageVertices[i9] = top;
        int i11 = i10 + 1;
        pageVertices[i10] = colorBits;
        int i12 = i11 + 1;
        pageVertices[i11] = u;
        int i13 = i12 + 1;
        pageVertices[i12] = v2;
        int i14 = i13 + 1;
        pageVertices[i13] = right;
        int i15 = i14 + 1;
        pageVertices[i14] = top;
        int i16 = i15 + 1;
        pageVertices[i15] = colorBits;
        int i17 = i16 + 1;
        pageVertices[i16] = u2;
        int i18 = i17 + 1;
        pageVertices[i17] = v2;
        int i19 = i18 + 1;
        pageVertices[i18] = right;
        int i20 = i19 + 1;
        pageVertices[i19] = bottom;
        int i21 = i20 + 1;
        pageVertices[i20] = colorBits;
        pageVertices[i21] = u2;
        pageVertices[i21 + 1] = v;
    }

    private void addLayout(FailToShowUseCase layout, float x, float y) {
        int i2 = layout.gameRef.interstitialListener;
        // A layout with no glyph runs returns here without being recorded in layouts.
        if (i2 == 0) {
            return;
        }
        int length = this.vertices.length;
        int i3 = this.font.interstitialListener.interstitialListener;
        // Pages are grown when the font reports more pages than the arrays hold, before capacity
        // is reserved.
        if (length < i3) {
            resizePages(i3);
        }
        this.layouts.add(layout);
        prepareVertices(layout);
        // colors alternates glyph start indices and color values; the tint
        // changes when the glyph counter reaches the next start index.
        IntArray colors = layout.interstitialListener;
        float colorBits = 0.0f;
        int i4 = 0;
        int i5 = 0;
        int i6 = 0;
        // i4 is the next glyph index at which the color switches, i5 indexes colors, and i6 counts
        // glyphs across all runs. For example, with colors [0, red, 3, blue], glyphs 0 to 2 get
        // red and glyph 3 onward gets blue. After the last pair, i4 becomes -1 and never matches
        // again.
        for (int i7 = 0; i7 < i2; i7++) {
            FailToShowUseCase.GlyphRun glyphRun = layout.gameRef.get(i7);
            ObjectArray objectArray = glyphRun.gameRef;
            Object[] glyphs = objectArray.gameRef;
            float[] xAdvances = glyphRun.interstitialListener.gameRef;
            // The run's offsets are added to the requested position, so each run starts at its own
            // place.
            float glyphX = x + glyphRun.bannerListener;
            float glyphY = y + glyphRun.premiumSet;
            int i8 = objectArray.interstitialListener;
            for (int i9 = 0; i9 < i8; i9++) {
                int i10 = i6 + 1;
                if (i6 == i4) {
                    i5++;
                    colorBits = NumberUtils.intToFloatColor(colors.get(i5));
                    i5++;
                    i4 = i5 < colors.interstitialListener ? colors.get(i5) : -1;
                }
                // The advance is added before the glyph is placed, so xAdvances[0] already offsets
                // the first glyph of a run.
                glyphX += xAdvances[i9];
                addGlyph((BitmapFont.Glyph) glyphs[i9], glyphX, glyphY, colorBits);
                i6 = i10;
            }
        }
        // packedColor is set to a constant from Color, and the next setColor compares its tint
        // against that.
        this.packedColor = Color.interstitialManager;
    }

    private void prepareVertices(FailToShowUseCase layout) {
        int length = this.vertices.length;
        int i = 0;
        // With one page, capacity comes from the layout's count without counting glyphs per page.
        if (length == 1) {
            ensureVertexCapacity(0, layout.bannerListener);
            return;
        }
        int[] counts = this.glyphCounts;
        // The counters are zeroed because setColor leaves its cursors in the same array.
        Arrays.fill(counts, 0);
        int i2 = layout.gameRef.interstitialListener;
        for (int i3 = 0; i3 < i2; i3++) {
            ObjectArray objectArray = layout.gameRef.get(i3).gameRef;
            Object[] glyphs = objectArray.gameRef;
            int i4 = objectArray.interstitialListener;
            for (int i5 = 0; i5 < i4; i5++) {
                // Each glyph is counted on the page it belongs to, so each page reserves room only
                // for its own glyphs.
                counts[((BitmapFont.Glyph) glyphs[i5]).currentScreen]++;
            }
        }
        int length2 = counts.length;
        while (i < length2) {
            ensureVertexCapacity(i, counts[i]);
            i++;
        }
    }

    private void ensureVertexCapacity(int page, int glyphCount) {
        IntArray[] meshArray = this.meshes;
        if (meshArray != null) {
            IntArray mesh = meshArray[page];
            if (glyphCount > mesh.gameRef.length) {
                mesh.ensureCapacity(glyphCount - mesh.interstitialListener);
            }
        }
        float[] pageVertices = this.vertices[page];
        int i3 = this.vertexCounts[page];
        // The needed size is the floats already used plus 20 per new glyph. For example, 60 used
        // plus 5 glyphs needs 160.
        int i4 = i3 + (glyphCount * 20);
        if (pageVertices == null) {
            this.vertices[page] = new float[i4];
        } else if (pageVertices.length < i4) {
            float[] grown = new float[i4];
            // Only the i3 floats in use are copied; the remaining slots will be overwritten by
            // addGlyph.
            System.arraycopy(pageVertices, 0, grown, 0, i3);
            this.vertices[page] = grown;
        }
    }

    public Color getColor() {
        return this.color;
    }

    public void setPosition(float x, float y) {
        // The move is expressed as a delta from the accumulated offsets, so repeated calls with
        // the same x, y do nothing.
        translate(x - this.offsetX, y - this.offsetY);
    }

    public void setLayout(FailToShowUseCase layout, float x, float y) {
        // Clearing first makes this replace the cache's contents, whereas drawLayout appends.
        reset();
        drawLayout(layout, x, y);
    }

    public void setRoundPositions(boolean roundPositions) {
        this.roundPositions = roundPositions;
    }

    public BitmapFont getFont() {
        return this.font;
    }

    public void setColor(Color tint) {
        float bits = tint.toFloatBits();
        if (this.packedColor == bits) {
            return;
        }
        this.packedColor = bits;
        float[][] vertexArrays = this.vertices;
        Color tempColor = tempColor1;
        // glyphCounts serves here as a per-page glyph cursor. Glyph n on a page is found at float
        // n * 20 only because layouts, runs and glyphs are walked in the same order addLayout
        // wrote them.
        Arrays.fill(this.glyphCounts, 0);
        int i = this.layouts.interstitialListener;
        for (int i5 = 0; i5 < i; i5++) {
            FailToShowUseCase layout = this.layouts.get(i5);
            IntArray colors = layout.interstitialListener;
            float glyphColor = 0.0f;
            int i7 = layout.gameRef.interstitialListener;
            int i2 = 0;
            int i3 = 0;
            int i4 = 0;
            for (int i8 = 0; i8 < i7; i8++) {
                ObjectArray objectArray = layout.gameRef.get(i8).gameRef;
                Object[] glyphs = objectArray.gameRef;
                int i9 = objectArray.interstitialListener;
                for (int i10 = 0; i10 < i9; i10++) {
                    int i11 = i2 + 1;
                    if (i2 == i3) {
                        i4++;
                        Color.intBitsToColor(tempColor, colors.get(i4));
                        // Each glyph's own layout color is multiplied by the tint, so tints don't
                        // compound across calls.
                        glyphColor = tempColor.mul(tint).toFloatBits();
                        i4++;
                        i3 = i4 < colors.interstitialListener ? colors.get(i4) : -1;
                    }
                    int i13 = ((BitmapFont.Glyph) glyphs[i10]).currentScreen;
                    int i14 = this.glyphCounts[i13];
                    // Offset 2 is the color slot of the glyph's first vertex.
                    int i15 = (i14 * 20) + 2;
                    int[] counts = this.glyphCounts;
                    counts[i13] = counts[i13] + 1;
                    float[] pageVertices = vertexArrays[i13];
                    pageVertices[i15] = glyphColor;
                    // A step of 5 moves to the same slot in the next corner. For example, the
                    // second glyph on a page writes floats 22, 27, 32 and 37.
                    pageVertices[i15 + 5] = glyphColor;
                    pageVertices[i15 + 10] = glyphColor;
                    pageVertices[i15 + 15] = glyphColor;
                    i2 = i11;
                }
            }
        }
    }

    public void drawLayout(FailToShowUseCase layout, float x, float y) {
        // The y position is shifted by a value from the font data before the glyphs are appended.
        addLayout(layout, x, y + this.font.gameRef.premium);
    }

    public void reset() {
        this.offsetY = 0.0f;
        this.offsetX = 0.0f;
        // Spare layouts are returned to their pool, while entries in layouts are only dropped from
        // the list.
        Pools.freeAll(this.spareLayouts, true);
        this.spareLayouts.clear();
        this.layouts.clear();
        int length = this.vertexCounts.length;
        for (int i = 0; i < length; i++) {
            IntArray[] meshArray = this.meshes;
            if (meshArray != null) {
                meshArray[i].clear();
            }
            // The counts are zeroed but the arrays are kept, so later layouts reuse their
            // capacity.
            this.vertexCounts[i] = 0;
        }
    }

    public void translate(float x, float y) {
        // A zero move returns early without touching any vertices.
        if (x == 0.0f && y == 0.0f) {
            return;
        }
        // The delta is rounded before it is accumulated, so offsets stay whole while rounding is
        // on.
        if (this.roundPositions) {
            x = Math.round(x);
            y = Math.round(y);
        }
        this.offsetX += x;
        this.offsetY += y;
        float[][] vertexArrays = this.vertices;
        int length = vertexArrays.length;
        for (int i = 0; i < length; i++) {
            float[] pageVertices = vertexArrays[i];
            int i2 = this.vertexCounts[i];
            // The loop steps by one vertex of 5 floats and changes only x and y.
            for (int i3 = 0; i3 < i2; i3 += 5) {
                int i4 = i3 + 0;
                pageVertices[i4] = pageVertices[i4] + x;
                int i5 = i3 + 1;
                pageVertices[i5] = pageVertices[i5] + y;
            }
        }
    }

    public void draw(Batch batch) {
        ObjectArray<Callback> regions = this.font.getRegions();
        int length = this.vertices.length;
        for (int i2 = 0; i2 < length; i2++) {
            // Empty pages are skipped. Each non-empty page is drawn with the texture of the region
            // at the same index, and count is a number of floats.
            if (this.vertexCounts[i2] > 0) {
                float[] pageVertices = this.vertices[i2];
                batch.draw(regions.get(i2).getTexture(), pageVertices, 0, this.vertexCounts[i2]);
            }
        }
    }
}
