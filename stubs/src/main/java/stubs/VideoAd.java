// Stand-in for the video-ad service, which can't be had here. It shows no video and reports the
// finish at once with NO_AD.
package stubs;

public class VideoAd {

	public static final int NO_AD = 1;

	public interface Listener {
		void onFinished(int errorNo);
	}

	public static void show(Listener listener) {
		listener.onFinished(NO_AD);
	}
}
