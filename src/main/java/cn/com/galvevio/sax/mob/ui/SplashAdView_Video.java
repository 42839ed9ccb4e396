/*
 * Builds a splash ad view that plays a video above a bottom logo strip and can overlay a volume
 * toggle and a skip pill with a countdown. The constructor lays out the video and logo.
 * setVideoPath then loads the video, shows its first frame as a placeholder background and starts
 * playback once the player is prepared. setCouldJumpOver adds the overlay controls, after which
 * onTimeCountDown updates the countdown and onClick toggles mute. The isMute flag and the
 * MediaPlayer captured in onPrepared are shared by the prepare callback and the mute toggle, so a
 * toggle works both before and after preparation.
 */
package cn.com.galvevio.sax.mob.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.galvevio.sax.mob.common.IShowAdView;
import cn.com.galvevio.sax.mob.common.OnVideoErrorListener;
import cn.com.galvevio.sax.mob.common.SaxMob;
import cn.com.galvevio.sax.mob.common.util.Dips;
import cn.com.galvevio.sax.mob.common.util.UIUtils;

import java.io.IOException;
import java.io.InputStream;

/**
 * 视频广告窗口
 */

public class SplashAdView_Video extends RelativeLayout implements IShowAdView, View.OnClickListener {
    public ImageView imageView;//底部logo图片
    public SplashVideoView videoView;
    private ImageView volumeImageView;
    private TextView mJumpOverView;
    private TextView countDownView;
    private LinearLayout jumpOverViewContainer;
    private OnVideoErrorListener onVideoErrorListener;
    /**
     * Set only in the prepared callback and null until then, so onClick must check it before
     * changing volume.
     */
    private MediaPlayer mediaPlayer;
    /**
     * Starts true, so playback begins muted. onClick flips this flag and the icon together.
     */
    private boolean isMute = true;//当前是否静音

    @SuppressLint("SetJavaScriptEnabled")
    public SplashAdView_Video(Context context) {
        super(context);
        init(context);
    }

    public SplashAdView_Video(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {

        // The screen resolution is used only to size the logo strip.
        Dips.Resolution resolution = Dips.getResolution(context);

        LinearLayout mainContainer = new LinearLayout(context);
        addView(mainContainer);
        // addView has already given the child default RelativeLayout params; they are fetched and
        // widened so the vertical container fills this view.
        LayoutParams mainParams = (LayoutParams) mainContainer.getLayoutParams();
        mainParams.width = LayoutParams.FILL_PARENT;
        mainParams.height = LayoutParams.FILL_PARENT;
        mainContainer.setOrientation(LinearLayout.VERTICAL);
        mainContainer.setLayoutParams(mainParams);

        videoView = new SplashVideoView(context);
        mainContainer.addView(videoView);
        LinearLayout.LayoutParams videoParams = (LinearLayout.LayoutParams) videoView.getLayoutParams();
        videoParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        // Zero height with weight 1 lets the video take all vertical space left after the logo
        // strip below it.
        videoParams.height = 0;
        videoParams.weight = 1;
        videoView.setLayoutParams(videoParams);

        imageView = new ImageView(context);
        mainContainer.addView(imageView);
        // Logo height scales with screen width at 91:360, so a 1080-pixel-wide screen gives
        // (int)(1080 * 91 / 360) = 273 pixels.
        double logoHeightRatio = 91 / 360.0;
        int imageHeight = (int) (resolution.getWidth() * logoHeightRatio);

        InputStream inStream = null;
        try {
            // Reads the logo from the app's assets; if opening fails, the IOException branch below
            // runs and no logo size is applied.
            inStream = context.getAssets().open("ic_splash_ad_bottom_logo.png");
            Bitmap bitmap = BitmapFactory.decodeStream(inStream);
            imageView.setImageBitmap(bitmap);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            LinearLayout.LayoutParams imageViewParams = (LinearLayout.LayoutParams) imageView.getLayoutParams();
            imageViewParams.height = imageHeight;
            imageViewParams.width = LayoutParams.FILL_PARENT;
            imageView.setLayoutParams(imageViewParams);
        } catch (IOException e) {
            e.printStackTrace();
            // Without a logo the video params are switched to match the parent with a 96dp bottom
            // margin, leaving that band at the bottom free; the empty image view stays in the
            // container.
            videoParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            videoParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            videoParams.setMargins(0, 0, 0, Dips.asIntPixels(96, context));

            videoView.setLayoutParams(videoParams);


        } finally {
            // Closes the asset stream whether decoding succeeded or not; a failure to close is
            // only logged.
            if (inStream != null) {
                try {
                    inStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    public void setVideoPath(String url) {
        // A null or empty url leaves the view untouched: no source, listeners or thumbnail are
        // set.
        if (!TextUtils.isEmpty(url)) {
            videoView.setVideoPath(url);
            // Returning true marks the error as handled, so MediaPlayer does not go on to call a
            // completion listener; playback is paused and the optional error listener is told.
            videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    videoView.pause();
                    if (onVideoErrorListener != null) {
                        onVideoErrorListener.onError();
                    }
                    return true;
                }
            });

            // The first frame is decoded synchronously on the calling thread and used as the
            // background, so a still image shows instead of black while the player prepares.
            Bitmap thumbnail = createVideoThumbnail(url);
            if (thumbnail != null) {
                BitmapDrawable drawable = new BitmapDrawable(thumbnail);
                videoView.setBackgroundDrawable(drawable);

                videoView.seekTo(1);
            }

            videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(final MediaPlayer mp) {
                    // Kept so the mute toggle can change volume after playback has started.
                    mediaPlayer = mp;
                    // Because isMute is read here, a tap on the volume icon before preparation
                    // still takes effect: one tap before prepare starts playback at 0.3 instead of
                    // 0.
                    mp.setVolume(isMute ? 0.0f : 0.3f, isMute ? 0.0f : 0.3f);//按当前静音状态设置音量
                    mp.start();
                    // The info listener is attached only after start; the first rendered frame
                    // replaces the thumbnail background with transparency.
                    mp.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                        @Override
                        public boolean onInfo(MediaPlayer mp, int what, int extra) {
                            if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                                //开始渲染后设置透明背景，隐藏因为设置背景造成的黑屏
                                videoView.setBackgroundColor(Color.TRANSPARENT);
                            }
                            return true;
                        }
                    });
                }
            });
        }
    }


    public void setOnVideoErrorListener(OnVideoErrorListener onVideoErrorListener) {
        this.onVideoErrorListener = onVideoErrorListener;
    }

    /**
     * Pauses only a playing video and swallows any exception, so it can be called at any time,
     * including before a path is set.
     */
    public void suspend() {
        try {
            if (videoView != null && videoView.isPlaying()) {
                videoView.pause();
            }
        } catch (Exception e) {
        }
    }

    /**
     * The controls are built only on the first call, detected by jumpOverViewContainer still being
     * null; every call, first or later, just assigns the skip click listener.
     */
    public void setCouldJumpOver(final OnClickListener listener) {
        if (jumpOverViewContainer == null) {
            Context context = getContext();
            volumeImageView = new ImageView(context);
            // Added after the video container, so RelativeLayout draws it above the video.
            addView(volumeImageView);
            volumeImageView.setScaleType(ImageView.ScaleType.FIT_XY);
            byte[] mute = Base64.decode(SaxMob.BASE64_MUTE, Base64.DEFAULT);
            Bitmap bitmap = BitmapFactory.decodeByteArray(mute, 0, mute.length);
            // Starts with the mute icon, matching the initial isMute value of true.
            volumeImageView.setImageBitmap(bitmap);
            RelativeLayout.LayoutParams imageViewParams = (RelativeLayout.LayoutParams) volumeImageView.getLayoutParams();
            imageViewParams.width = Dips.asIntPixels(SaxMob.JUMP_HEIGHT, context);
            imageViewParams.height = Dips.asIntPixels(SaxMob.JUMP_HEIGHT, context);
            imageViewParams.addRule(ALIGN_PARENT_RIGHT);
            // Top-right anchoring: right margin from VIDEO_MARIGIN_RIGHT, top margin from
            // MARIGIN_RIGHT.
            int videoMarginRight = Dips.asIntPixels(SaxMob.VIDEO_MARIGIN_RIGHT, context);
            int volumeMarginTop = Dips.asIntPixels(SaxMob.MARIGIN_RIGHT, context);
            imageViewParams.setMargins(0, volumeMarginTop, videoMarginRight, 0);
            volumeImageView.setLayoutParams(imageViewParams);
            volumeImageView.setOnClickListener(this);
            jumpOverViewContainer = new LinearLayout(context);
            jumpOverViewContainer.setOrientation(LinearLayout.HORIZONTAL);
            jumpOverViewContainer.setGravity(Gravity.CENTER);
            addView(jumpOverViewContainer);
            RelativeLayout.LayoutParams jumpOverContainerParams = (LayoutParams) jumpOverViewContainer.getLayoutParams();
            jumpOverContainerParams.width = Dips.asIntPixels(SaxMob.JUMP_WIDTH, context);
            jumpOverContainerParams.height = Dips.asIntPixels(SaxMob.JUMP_HEIGHT, context);
            int marginRight = Dips.asIntPixels(SaxMob.MARIGIN_RIGHT, context);
            jumpOverContainerParams.setMargins(0, marginRight, marginRight, 0);
            jumpOverContainerParams.addRule(ALIGN_PARENT_RIGHT);

            jumpOverViewContainer.setLayoutParams(jumpOverContainerParams);
            // Widens the pill's touch area through the UIUtils helper.
            UIUtils.expandViewTouchDelegate(jumpOverViewContainer, context);
            GradientDrawable gradientDrawable = new GradientDrawable();
            gradientDrawable.setColor(Color.parseColor("#BF000000"));
            // A radius of half the height rounds both ends into a pill; #BF000000 is black at
            // about 75% opacity.
            gradientDrawable.setCornerRadius(Dips.asIntPixels(SaxMob.JUMP_HEIGHT / 2, context));
            jumpOverViewContainer.setBackgroundDrawable(gradientDrawable);

            mJumpOverView = new TextView(context);
            jumpOverViewContainer.addView(mJumpOverView);
            LinearLayout.LayoutParams jumpOverViewParams = (LinearLayout.LayoutParams) mJumpOverView.getLayoutParams();
            jumpOverViewParams.gravity = Gravity.CENTER_VERTICAL;

            mJumpOverView.setText("跳过广告");
            mJumpOverView.setTextColor(Color.WHITE);
            mJumpOverView.setTextSize(SaxMob.JUMP_TEXT_SIZE);
            mJumpOverView.setLayoutParams(jumpOverViewParams);

            countDownView = new TextView(context);
            jumpOverViewContainer.addView(countDownView);
            LinearLayout.LayoutParams countDownViewParams = (LinearLayout.LayoutParams) countDownView.getLayoutParams();
            int marginLeft = Dips.asIntPixels(8, context);
            countDownViewParams.setMargins(marginLeft, 0, 0, 0);
            countDownViewParams.gravity = Gravity.CENTER_VERTICAL;
            // Placeholder text until onTimeCountDown supplies the remaining time.
            countDownView.setText("5");
            countDownView.setTextColor(Color.WHITE);
            countDownView.setTextSize(SaxMob.JUMP_TEXT_SIZE);
            countDownView.setLayoutParams(countDownViewParams);

        }
        jumpOverViewContainer.setOnClickListener(listener);
    }

    @Override
    public void onTimeCountDown(long countTime) {
        // Before setCouldJumpOver has run there is no countdown view, so the update is dropped.
        if (countDownView != null) {

            countDownView.setText(countTime + "");
        }
    }

    @Override
    public void onClick(View v) {
        // Only the volume icon registers this listener, so the clicked view is not checked. Each
        // tap flips isMute and swaps the icon; once prepared, both channels go to 0.3 or 0, while
        // before preparation onPrepared applies the flag later.
        if (isMute) {
            isMute = false;
            //设置取消静音
            byte[] mute = Base64.decode(SaxMob.BASE64_NOT_MUTE, Base64.DEFAULT);
            Bitmap bitmap = BitmapFactory.decodeByteArray(mute, 0, mute.length);
            volumeImageView.setImageBitmap(bitmap);
            if (mediaPlayer != null) {
                mediaPlayer.setVolume(0.3f, 0.3f);//恢复播放音量
            }
        } else {
            isMute = true;
            //设置更改为静音
            byte[] mute = Base64.decode(SaxMob.BASE64_MUTE, Base64.DEFAULT);
            Bitmap bitmap = BitmapFactory.decodeByteArray(mute, 0, mute.length);
            volumeImageView.setImageBitmap(bitmap);
            if (mediaPlayer != null) {
                mediaPlayer.setVolume(0.0f, 0.0f);//定义播放为静音
            }
        }

    }

    /**
     * 获取第一帧画面的图片
     */
    public static Bitmap createVideoThumbnail(String filePath) {
        // Returns a frame near time 0, or null when the source cannot be opened or decoded;
        // callers treat null as no thumbnail. The retriever is released in every case.
        Bitmap bitmap = null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();

        try {
            retriever.setDataSource(filePath);
            bitmap = retriever.getFrameAtTime(0);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                retriever.release();
            } catch (IOException | RuntimeException ex) {
                ex.printStackTrace();
            }
        }

        return bitmap;
    }

}
