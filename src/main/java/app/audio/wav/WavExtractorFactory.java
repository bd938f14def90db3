/*
 * Implements ExtractorsFactory purely by forwarding, with no state of its own. The no-argument
 * createExtractors returns the array from WavExtractor.do__2(), and each of the other three
 * methods passes this factory and its arguments to a static method on f_2 and returns that result.
 */
package app.audio.wav;

import android.net.Uri;

import io.bidmachine.media3.extractor.Extractor;
import io.bidmachine.media3.extractor.ExtractorsFactory;
import io.bidmachine.media3.extractor.f_2;
import io.bidmachine.media3.extractor.text.SubtitleParser;
import io.bidmachine.media3.extractor.wav.WavExtractor;

import java.util.Map;

public final class WavExtractorFactory implements ExtractorsFactory {
  @Override
  public final Extractor[] createExtractors() {
    return WavExtractor.do__2();
  }

  @Override
  public Extractor[] createExtractors(Uri uri, Map map) {
    // The Uri and the raw Map are handed on unchanged, with no checks at this level.
    return f_2.do__2(this, uri, map);
  }

  @Override
  public ExtractorsFactory experimentalSetTextTrackTranscodingEnabled(boolean enabled) {
    return f_2.if__2(this, enabled);
  }

  @Override
  public ExtractorsFactory setSubtitleParserFactory(SubtitleParser.Factory factory) {
    return f_2.for_(this, factory);
  }
}
