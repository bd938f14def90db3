// Stand-in for the DraraTix video ad SDK's VideoPlayerFragment (the SDK can't be had here): called
// members only; shows the video at its URL in Android's VideoView and starts it.
package internal.ads.sdk.core.video;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;

import androidx.fragment.app.Fragment;

public class VideoPlayerFragment extends Fragment {
	private final String videoUrl;

	public VideoPlayerFragment(String videoUrl) {
		this.videoUrl = videoUrl;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		VideoView videoView = new VideoView(inflater.getContext());
		videoView.setVideoURI(Uri.parse(videoUrl));
		videoView.start();
		return videoView;
	}
}
