// Stand-in for the DraraTix video ad SDK's VideoPlayerFragmentFactory (the SDK can't be had here):
// called members only; builds VideoPlayerFragment with the video URL.
package internal.ads.sdk.core.video;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentFactory;

public class VideoPlayerFragmentFactory extends FragmentFactory {
	private final String videoUrl;

	public VideoPlayerFragmentFactory(String videoUrl) {
		this.videoUrl = videoUrl;
	}

	@Override
	public Fragment instantiate(ClassLoader classLoader, String className) {
		if (VideoPlayerFragment.class.getName().equals(className)) return new VideoPlayerFragment(videoUrl);
		return super.instantiate(classLoader, className);
	}
}
