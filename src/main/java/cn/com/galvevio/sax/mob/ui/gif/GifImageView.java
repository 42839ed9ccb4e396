package cn.com.galvevio.sax.mob.ui.gif;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

/** ImageView that plays an animated GIF frame by frame. */
public class GifImageView extends ImageView {

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private GifDecoder mDecoder;
	private int mFrame;

	// Shows the current frame, then schedules the next one after this frame's delay.
	private final Runnable mNextFrame = new Runnable() {
		public void run() {
			setImageBitmap(mDecoder.getFrame(mFrame));
			mHandler.postDelayed(this, mDecoder.getDelay(mFrame));
			mFrame = (mFrame + 1) % mDecoder.getFrameCount();
		}
	};

	public GifImageView(Context context) {
		super(context);
	}

	/** Decodes all frames; the decoder is null when the bytes are not a valid GIF. */
	public void setBytes(byte[] bytes) {
		clear();
		try {
			mDecoder = new GifDecoder(bytes);
		} catch (IllegalArgumentException e) {
			mDecoder = null;
		}
	}

	public GifDecoder getGifDecoder() {
		return mDecoder;
	}

	/** Plays from the first frame, looping; must be called on the main thread. */
	public void startAnimation() {
		if (mDecoder == null) {
			return;
		}
		clear();
		mFrame = 0;
		mNextFrame.run();
	}

	/** Stops the animation. */
	public void clear() {
		mHandler.removeCallbacks(mNextFrame);
	}
}
