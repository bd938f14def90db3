/*
 * Picks an EGL configuration for a GLSurfaceView. chooseConfig asks EGL for every config that
 * meets a small minimum spec, and chooseBestConfig ranks them against the requested color, depth,
 * stencil and sample sizes. The preference order is a multisampled or coverage-sampled exact color
 * match, then an exact color match, then a 5-6-5 config with no alpha.
 */
package glconfig;

import android.opengl.EGL14;
import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

public class GlConfigChooser implements GLSurfaceView.EGLConfigChooser {
    /**
     * A single-slot output buffer that getAttribute reuses for every query, so its value only
     * holds right after that call.
     */
    private int[] attributeValue = new int[1];
    protected int blueSize;
    protected int alphaSize;
    protected final int[] configSpec;
    protected int depthSize;
    protected int greenSize;
    protected int redSize;
    protected int sampleCount;
    protected int stencilSize;

    public GlConfigChooser(int redSize, int greenSize, int blueSize, int alphaSize, int depthSize, int stencilSize, int sampleCount) {
        this.redSize = redSize;
        this.greenSize = greenSize;
        this.blueSize = blueSize;
        this.alphaSize = alphaSize;
        this.depthSize = depthSize;
        this.stencilSize = stencilSize;
        this.sampleCount = sampleCount;
        // 4 for the renderable type is EGL_OPENGL_ES2_BIT
        this.configSpec = new int[]{EGL10.EGL_RED_SIZE, 4, EGL10.EGL_GREEN_SIZE, 4, EGL10.EGL_BLUE_SIZE, 4, EGL14.EGL_RENDERABLE_TYPE, 4, EGL10.EGL_NONE};
    }

    /**
     * Returns the queried attribute, or defaultValue when eglGetConfigAttrib fails. Every caller
     * passes 0, so a failed query counts as a zero size.
     */
    private int getAttribute(EGL10 egl, EGLDisplay display, EGLConfig config, int attribute, int defaultValue) {
        if (egl.eglGetConfigAttrib(display, config, attribute, this.attributeValue)) {
            return this.attributeValue[0];
        }
        return defaultValue;
    }

    @Override
    public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {
        int[] numConfig = new int[1];
        // The first call passes a null array only to learn how many configs match; the second call
        // fills an array of exactly that size.
        egl.eglChooseConfig(display, this.configSpec, null, 0, numConfig);
        int numConfigs = numConfig[0];
        // Throws instead of returning null when no config meets the minimum spec.
        if (numConfigs <= 0) {
            throw new IllegalArgumentException("No configs match configSpec");
        }
        EGLConfig[] configs = new EGLConfig[numConfigs];
        egl.eglChooseConfig(display, this.configSpec, configs, numConfigs, numConfig);
        return chooseBestConfig(egl, display, configs);
    }

    public EGLConfig chooseBestConfig(EGL10 egl, EGLDisplay display, EGLConfig[] configs) {
        EGLConfig bestOldConfig = null;
        EGLConfig exactConfig = null;
        EGLConfig bestConfig = null;
        for (EGLConfig c : configs) {
            int d = getAttribute(egl, display, c, EGL10.EGL_DEPTH_SIZE, 0);
            int s = getAttribute(egl, display, c, EGL10.EGL_STENCIL_SIZE, 0);
            // A config whose depth or stencil falls short of the request is skipped entirely, even
            // for the 5-6-5 fallback.
            if (d >= this.depthSize && s >= this.stencilSize) {
                int r = getAttribute(egl, display, c, EGL10.EGL_RED_SIZE, 0);
                int g = getAttribute(egl, display, c, EGL10.EGL_GREEN_SIZE, 0);
                int b = getAttribute(egl, display, c, EGL10.EGL_BLUE_SIZE, 0);
                int a = getAttribute(egl, display, c, EGL10.EGL_ALPHA_SIZE, 0);
                // Remembers the first 16-bit 5-6-5 config with no alpha as the last-resort result.
                if (bestOldConfig == null && r == 5 && g == 6 && b == 5 && a == 0) {
                    bestOldConfig = c;
                }
                if (exactConfig == null && r == this.redSize && g == this.greenSize && b == this.blueSize && a == this.alphaSize) {
                    exactConfig = c;
                    // With sampleCount 0, the first exact color match ends the loop and is
                    // returned, because bestConfig cannot have been set before it.
                    if (this.sampleCount == 0) {
                        break;
                    }
                }
                int sampleBuffers = getAttribute(egl, display, c, EGL10.EGL_SAMPLE_BUFFERS, 0);
                int samples = getAttribute(egl, display, c, EGL10.EGL_SAMPLES, 0);
                // Accepts a config that has exactly one sample buffer, at least sampleCount
                // samples and an exact color match; if that test fails, the coverage attributes
                // are tried with the same limits. For example, with sampleCount 4, a config with 2
                // samples fails both tests. Because bestConfig != null short-circuits both tests,
                // only the first config that qualifies is kept.
                if (bestConfig != null || sampleBuffers != 1 || samples < this.sampleCount || r != this.redSize || g != this.greenSize || b != this.blueSize || a != this.alphaSize) {
                    // EGL_COVERAGE_BUFFERS_NV and EGL_COVERAGE_SAMPLES_NV
                    int coverageBuffers = getAttribute(egl, display, c, 12512, 0);
                    int coverageSamples = getAttribute(egl, display, c, 12513, 0);
                    if (bestConfig != null || coverageBuffers != 1 || coverageSamples < this.sampleCount || r != this.redSize || g != this.greenSize || b != this.blueSize || a != this.alphaSize) {
                        continue;
                    }
                }
                bestConfig = c;
            }
        }
        // The result is the sampled match first, then the exact match, then the 5-6-5 config,
        // which may be null if nothing qualified.
        if (bestConfig != null) {
            return bestConfig;
        }
        if (exactConfig != null) {
            return exactConfig;
        }
        return bestOldConfig;
    }
}
