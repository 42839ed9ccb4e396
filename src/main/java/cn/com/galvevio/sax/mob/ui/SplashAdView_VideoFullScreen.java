/*
 * Builds a splash ad view whose video fills the whole area, with a volume toggle and a skip pill
 * with a countdown that can be overlaid on top. setVideoPath loads the video, shows its first
 * frame as a placeholder background and starts playback once the player is prepared.
 * setCouldJumpOver adds the controls, onTimeCountDown updates the countdown text and onClick
 * toggles mute. The isMute flag and the MediaPlayer captured when preparation finishes are shared
 * by the prepare callback and the mute toggle.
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

/**
 * 视频广告窗口
 *
 * Full-screen variant where the video fills the whole view with no logo strip. Controls and
 * mute behaviour are the same as in SplashAdView_Video.
 */
public class SplashAdView_VideoFullScreen extends RelativeLayout implements IShowAdView , View.OnClickListener{
    public SplashVideoView videoView;
    private ImageView volumeImageView;
    private TextView mJumpOverView;
    private TextView countDownView;
    private LinearLayout jumpOverViewContainer;
    private OnVideoErrorListener onVideoErrorListener;
    /**
     * Null until the player reports prepared; onClick checks it before touching volume.
     */
    private MediaPlayer mediaPlayer;
    /**
     * Starts true, so playback begins muted.
     */
    private boolean isMute=true;//当前是否静音

    public SplashAdView_VideoFullScreen(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    @SuppressLint("SetJavaScriptEnabled")
    public SplashAdView_VideoFullScreen(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        videoView = new SplashVideoView(context);
        // The video is the first child and fills the view; controls added later are drawn above
        // it.
        addView(videoView, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
    }

    public void setVideoPath(String url) {
        // A null or empty url does nothing, leaving no source or listeners set.
        if (!TextUtils.isEmpty(url)) {
            videoView.setVideoPath(url);
            // Returning true marks the error as handled, so no completion listener is triggered;
            // the video is paused and the optional listener told.
            videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    videoView.pause();
                    if(onVideoErrorListener!=null) {
                        onVideoErrorListener.onError();
                    }
                    return true;
                }
            });

            // The first frame is decoded on the calling thread and shown as the background,
            // covering the black area until real frames render.
            Bitmap thumbnail = createVideoThumbnail(url);
            if (thumbnail != null)
            {
                BitmapDrawable drawable = new BitmapDrawable(thumbnail);
                videoView.setBackgroundDrawable(drawable);

                videoView.seekTo(1);
            }

            videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener(){
                @Override
                public void onPrepared(final MediaPlayer mp) {
                    // Stored so later mute toggles can reach the running player.
                    mediaPlayer=mp;
                    // Reading isMute here lets a toggle made before preparation decide the
                    // starting volume, 0.3 if unmuted or 0 if muted.
                    mp.setVolume(isMute ? 0.0f : 0.3f, isMute ? 0.0f : 0.3f);//按当前静音状态设置音量
                    mp.start();
                    // When the first video frame renders, the thumbnail background is cleared to
                    // transparency.
                    mp.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                        @Override
                        public boolean onInfo(MediaPlayer mp, int what, int extra) {
                            if(what==MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START){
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

    /**
     * Pauses only if currently playing, and any exception is swallowed so callers need not check
     * the player's state.
     */
    public void suspend(){
        try{
            if(videoView!=null&&videoView.isPlaying()){
                videoView.pause();
            }
        }catch (Exception e){}
    }

    public void setOnVideoErrorListener(OnVideoErrorListener onVideoErrorListener) {
        this.onVideoErrorListener = onVideoErrorListener;
    }

    /**
     * The volume icon and skip pill are created on the first call only; every call, including
     * later ones, just assigns the skip click listener.
     */
    public void setCouldJumpOver(final OnClickListener listener) {
        if (jumpOverViewContainer == null) {
            Context context = getContext();
            volumeImageView = new ImageView(context);
            addView(volumeImageView);
            volumeImageView.setScaleType(ImageView.ScaleType.FIT_XY);
            // The icon starts as muted, matching isMute's initial value.
            byte[] mute = Base64.decode(SaxMob.BASE64_MUTE, Base64.DEFAULT);
            Bitmap bitmap = BitmapFactory.decodeByteArray(mute, 0, mute.length);
            volumeImageView.setImageBitmap(bitmap);
            RelativeLayout.LayoutParams imageViewParams = (RelativeLayout.LayoutParams) volumeImageView.getLayoutParams();
            volumeImageView.setOnClickListener(this);
            imageViewParams.width = Dips.asIntPixels(SaxMob.JUMP_HEIGHT, context);
            imageViewParams.height = Dips.asIntPixels(SaxMob.JUMP_HEIGHT, context);
            imageViewParams.addRule(ALIGN_PARENT_RIGHT);
            int videoMarginRight = Dips.asIntPixels(SaxMob.VIDEO_MARIGIN_RIGHT, context);
            // Here the volume icon's top margin comes from MARIGIN_TOP, while its right margin
            // comes from VIDEO_MARIGIN_RIGHT.
            int volumeMarginTop = Dips.asIntPixels(SaxMob.MARIGIN_TOP, context);
            imageViewParams.setMargins(0, volumeMarginTop, videoMarginRight, 0);
            volumeImageView.setLayoutParams(imageViewParams);
            jumpOverViewContainer = new LinearLayout(context);
            jumpOverViewContainer.setOrientation(LinearLayout.HORIZONTAL);
            jumpOverViewContainer.setGravity(Gravity.CENTER);
            addView(jumpOverViewContainer);
            RelativeLayout.LayoutParams jumpOverContainerParams = (LayoutParams) jumpOverViewContainer.getLayoutParams();

            jumpOverContainerParams.width = Dips.asIntPixels(SaxMob.JUMP_WIDTH, context);
            jumpOverContainerParams.height = Dips.asIntPixels(SaxMob.JUMP_HEIGHT, context);
            // The same value for both the top and right margins of the skip pill.
            int marginRight = Dips.asIntPixels(SaxMob.MARIGIN_RIGHT, context);
            jumpOverContainerParams.setMargins(0, marginRight, marginRight, 0);
            jumpOverContainerParams.addRule(ALIGN_PARENT_RIGHT);

            jumpOverViewContainer.setLayoutParams(jumpOverContainerParams);
            // The UIUtils helper widens the pill's touch area.
            UIUtils.expandViewTouchDelegate(jumpOverViewContainer,context);
            GradientDrawable gradientDrawable = new GradientDrawable();
            gradientDrawable.setColor(Color.parseColor("#BF000000"));
            // Half the height as corner radius gives rounded pill ends; #BF000000 is black at
            // about 75% opacity.
            gradientDrawable.setCornerRadius(Dips.asIntPixels(SaxMob.JUMP_HEIGHT/2, context));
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
            // Placeholder until onTimeCountDown reports the remaining time.
            countDownView.setText("5");
            countDownView.setTextColor(Color.WHITE);
            countDownView.setTextSize(SaxMob.JUMP_TEXT_SIZE);
            countDownView.setLayoutParams(countDownViewParams);

        }
        jumpOverViewContainer.setOnClickListener(listener);
    }

    @Override
    public void onTimeCountDown(long countTime) {
        // Ignored until setCouldJumpOver has created the countdown view.
        if (countDownView != null) {

            countDownView.setText(countTime+"");
        }
    }

    @Override
    public void onClick(View v) {
        // Only the volume icon registers this listener. Each tap flips isMute and swaps the icon;
        // if the player is already prepared, both channels go to 0.3 or 0, otherwise onPrepared
        // applies the flag when it fires.
        if(isMute){
            isMute=false;
            //设置取消静音
            byte[] mute = Base64.decode(SaxMob.BASE64_NOT_MUTE, Base64.DEFAULT);
            Bitmap bitmap = BitmapFactory.decodeByteArray(mute, 0, mute.length);
            volumeImageView.setImageBitmap(bitmap);
            if(mediaPlayer!=null){
                mediaPlayer.setVolume(0.3f, 0.3f);//恢复播放音量
            }
        }else{
            isMute=true;
            //设置更改为静音
            byte[] mute = Base64.decode(SaxMob.BASE64_MUTE, Base64.DEFAULT);
            Bitmap bitmap = BitmapFactory.decodeByteArray(mute, 0, mute.length);
            volumeImageView.setImageBitmap(bitmap);
            if(mediaPlayer!=null){
                mediaPlayer.setVolume(0.0f, 0.0f);//定义播放为静音
            }
        }

    }

    /**
     * 获取第一帧画面的图片
     */
    public static Bitmap createVideoThumbnail(String filePath) {
        // Yields a frame near time 0, or null if the source cannot be opened or decoded; both
        // catch branches just log. The retriever is released in all cases.
        Bitmap bitmap = null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();

        try {
            retriever.setDataSource(filePath);
            bitmap = retriever.getFrameAtTime(0);
        }
        catch (IllegalArgumentException ex) {
            ex.printStackTrace();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            try {
                retriever.release();
            }
            catch (IOException | RuntimeException ex) {
                ex.printStackTrace();
            }
        }

        return bitmap;
    }

}
