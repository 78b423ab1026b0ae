/*
 * Runs a self-playing guide: a GIF held paused until setPaused(false), a guide string typed out at
 * one character per 100 ms, and then an endless caption-and-image slideshow. Four
 * TranslateAnimation instances are chained through their end callbacks. The caption slides in,
 * then its images slide in one after another, then the caption and all images slide out together,
 * and the caption index advances before the caption slides in again. Every callback reads the
 * shared mCurrentCaptionIndex and mCurrentImageIndex to pick the next step. Each time the third
 * caption set finishes, the view posts AnimateFinishEvent on the default EventBus and sets
 * mIsAnimateFinish.
 */
package com.drabenix.wearminilauncher.ui.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drabenix.wearminilauncher.GifMovieView;
import com.drabenix.wearminilauncher.R;
import com.drabenix.wearminilauncher.core.bus.AnimateFinishEvent;

import de.greenrobot.event.EventBus;

public class UserGuideAnimationView extends RelativeLayout {

    private static final String TAG = UserGuideAnimationView.class.getSimpleName();

    private GifMovieView mConnection;
    private TextView mCaptionAnimateView;
    /**
     * Image whose slide-in was started last; null after the images of a caption slide out. Read in
     * setPaused.
     */
    private ImageView mCurrentImageView;

    /**
     * Which of the four images is sliding in, 0 to 3; reset to 0 whenever a caption starts or
     * finishes sliding out.
     */
    private int mCurrentImageIndex;
    /**
     * Which caption set is shown: 0 is watch faces with four images, 1 is assistive touch with
     * two, 2 is themes with three; it cycles 0, 1, 2, 0.
     */
    private int mCurrentCaptionIndex;

    private ValueAnimator mTextAnimator;
    private TranslateAnimation mTranslate;

    /**
     * Becomes true when the theme set starts its first slide-out; nothing shown resets it, and the
     * loop keeps cycling afterwards.
     */
    public boolean mIsAnimateFinish;

    public UserGuideAnimationView(Context context) {
        super(context);

        init();
    }

    public UserGuideAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    public UserGuideAnimationView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init();
    }

    /**
     * Each constructor calls this. It inflates the layout into this view and wires every animation
     * but starts none of them: typing begins only when setPaused(false) is called.
     */
    private void init() {
        inflate(getContext(), R.layout.user_guide_4_layout, this);

        mConnection = (GifMovieView) findViewById(R.id.connect);
        mConnection.setMovieResource(R.drawable.connection);
        mConnection.setPaused(true);

        final TextView textView = (TextView) findViewById(R.id.user_guide_4_text);
        final String guideText = getResources().getString(R.string.user_guide_4_text);
        // Animates the count of visible characters from 0 to the full length; at 100 ms per
        // character a 30-character string types out over 3000 ms, and an empty string gives a zero
        // duration.
        mTextAnimator = ValueAnimator.ofInt(0, guideText.length());
        int duration = guideText.length() * 100;
        mTextAnimator.setDuration(duration);
        mTextAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                Integer i = (Integer) valueAnimator.getAnimatedValue();
                // The substring end is exclusive, so value i shows the first i characters; for
                // example, 5 shows characters 0 to 4.
                textView.setText(guideText.substring(0, i));
            }
        });

        mCaptionAnimateView = (TextView) findViewById(R.id.caption);
        final ImageView imageView1 = (ImageView) findViewById(R.id.image_animate1);
        final ImageView imageView2 = (ImageView) findViewById(R.id.image_animate2);
        final ImageView imageView3 = (ImageView) findViewById(R.id.image_animate3);
        final ImageView imageView4 = (ImageView) findViewById(R.id.image_animate4);

        mCurrentImageIndex = 0;
        mCurrentCaptionIndex = 0;
        mCurrentImageView = null;

        // RELATIVE_TO_SELF -2.0 starts the caption two of its own widths left of its place and
        // ends at its place; the move-out mirrors this, ending two widths to the right. Every
        // slide lasts 2000 ms.
        final TranslateAnimation captionMoveIn = new TranslateAnimation(Animation.RELATIVE_TO_SELF, -2.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f);
        captionMoveIn.setDuration(2000);

        final TranslateAnimation captionMoveOut = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 2.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f);
        captionMoveOut.setDuration(2000);

        // The images use the same offsets and duration, so each image arrives from the left and
        // leaves to the right like the caption.
        final TranslateAnimation imageMoveIn = new TranslateAnimation(Animation.RELATIVE_TO_SELF, -2.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f);
        imageMoveIn.setDuration(2000);

        final TranslateAnimation imageMoveOut = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 2.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f);
        imageMoveOut.setDuration(2000);

        captionMoveIn.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                mCaptionAnimateView.setVisibility(View.VISIBLE);

                // Loads the set for the current caption as the caption starts to slide in; slots a
                // set does not use get a null drawable so no picture from a larger set remains.
                if (mCurrentCaptionIndex == 0) {
                    imageView1.setImageResource(R.drawable.watchface1);
                    imageView2.setImageResource(R.drawable.watchface2);
                    imageView3.setImageResource(R.drawable.watchface3);
                    imageView4.setImageResource(R.drawable.watchface4);
                    mCaptionAnimateView.setText(R.string.watch_face);
                } else if (mCurrentCaptionIndex == 1) {
                    imageView1.setImageResource(R.drawable.assistive1);
                    imageView2.setImageResource(R.drawable.assistive2);
                    imageView3.setImageDrawable(null);
                    imageView4.setImageDrawable(null);
                    mCaptionAnimateView.setText(R.string.assistive_touch);
                } else if (mCurrentCaptionIndex == 2) {
                    imageView1.setImageResource(R.drawable.theme1);
                    imageView2.setImageResource(R.drawable.theme2);
                    imageView3.setImageResource(R.drawable.theme3);
                    imageView4.setImageDrawable(null);
                    mCaptionAnimateView.setText(R.string.theme);
                }

                // All images start hidden, and each is shown only when its own slide-in begins, so
                // the set appears one image at a time.
                imageView1.setVisibility(View.INVISIBLE);
                imageView2.setVisibility(View.INVISIBLE);
                imageView3.setVisibility(View.INVISIBLE);
                imageView4.setVisibility(View.INVISIBLE);
                mCurrentImageIndex = 0;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mCaptionAnimateView.setAnimation(null);
                // Image 1 starts only after the caption has fully arrived, 2000 ms after the
                // caption slide began.
                imageView1.startAnimation(imageMoveIn);
                mCurrentImageView = imageView1;

                if (mCurrentCaptionIndex == 2) {
                    mCaptionAnimateView.setAnimation(null);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        // One instance serves every image. Its callbacks tell the images apart by
        // mCurrentImageIndex, not by the view.
        imageMoveIn.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Shows the image whose slide is beginning; onAnimationEnd advanced the index
                // right after calling startAnimation on the new view, so the index already names
                // that view here.
                if (mCurrentImageIndex == 0) {
                    imageView1.setVisibility(View.VISIBLE);
                } else if (mCurrentImageIndex == 1) {
                    imageView2.setVisibility(View.VISIBLE);
                } else if (mCurrentImageIndex == 2) {
                    imageView3.setVisibility(View.VISIBLE);
                } else if (mCurrentImageIndex == 3) {
                    imageView4.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Each caption branch chains up to its last filled slot: index 3 for watch faces,
                // 1 for assistive touch, 2 for themes. Example with caption 1: image 1 ends at
                // index 0, so image 2 starts and the index becomes 1; when image 2 ends, index 1
                // triggers the slide-out.
                if (mCurrentCaptionIndex == 0) {
                    if (mCurrentImageIndex == 0) {
                        imageView1.setAnimation(null);
                        imageView2.startAnimation(imageMoveIn);
                        mCurrentImageView = imageView2;
                        mCurrentImageIndex = 1;
                    } else if (mCurrentImageIndex == 1) {
                        imageView2.setAnimation(null);
                        imageView3.startAnimation(imageMoveIn);
                        mCurrentImageView = imageView3;
                        mCurrentImageIndex = 2;
                    } else if (mCurrentImageIndex == 2) {
                        imageView3.setAnimation(null);
                        imageView4.startAnimation(imageMoveIn);
                        mCurrentImageView = imageView4;
                        mCurrentImageIndex = 3;
                    } else if (mCurrentImageIndex == 3) {
                        // The caption and all four images slide out together; unused slots hold no
                        // drawable, so they show nothing. The next set is started from
                        // captionMoveOut's end callback.
                        mCaptionAnimateView.startAnimation(captionMoveOut);
                        imageView1.startAnimation(imageMoveOut);
                        imageView2.startAnimation(imageMoveOut);
                        imageView3.startAnimation(imageMoveOut);
                        imageView4.startAnimation(imageMoveOut);
                        mCurrentImageView = null;
                    }
                } else if (mCurrentCaptionIndex == 1) {
                    if (mCurrentImageIndex == 0) {
                        imageView1.setAnimation(null);
                        imageView2.startAnimation(imageMoveIn);
                        mCurrentImageView = imageView2;
                        mCurrentImageIndex = 1;
                    } else if (mCurrentImageIndex == 1) {
                        mCaptionAnimateView.startAnimation(captionMoveOut);
                        imageView1.startAnimation(imageMoveOut);
                        imageView2.startAnimation(imageMoveOut);
                        imageView3.startAnimation(imageMoveOut);
                        imageView4.startAnimation(imageMoveOut);
                        mCurrentImageView = null;
                    }
                } else if (mCurrentCaptionIndex == 2) {
                    if (mCurrentImageIndex == 0) {
                        imageView1.setAnimation(null);
                        imageView2.startAnimation(imageMoveIn);
                        mCurrentImageView = imageView2;
                        mCurrentImageIndex = 1;
                    } else if (mCurrentImageIndex == 1) {
                        imageView2.setAnimation(null);
                        imageView3.startAnimation(imageMoveIn);
                        mCurrentImageView = imageView3;
                        mCurrentImageIndex = 2;
                    } else if (mCurrentImageIndex == 2) {
                        mCaptionAnimateView.startAnimation(captionMoveOut);
                        imageView1.startAnimation(imageMoveOut);
                        imageView2.startAnimation(imageMoveOut);
                        imageView3.startAnimation(imageMoveOut);
                        imageView4.startAnimation(imageMoveOut);
                        // Posted every time the theme set finishes, not only on the first pass,
                        // because captionMoveOut wraps the caption index back to 0.
                        EventBus.getDefault().post(new AnimateFinishEvent());
                        mIsAnimateFinish = true;
                    }
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        captionMoveOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The index is changed before startAnimation, so captionMoveIn's start callback
                // loads the images and text of the new set.
                if (mCurrentCaptionIndex == 0) {
                    mCurrentCaptionIndex = 1;
                    mCaptionAnimateView.startAnimation(captionMoveIn);
                } else if (mCurrentCaptionIndex == 1) {
                    mCurrentCaptionIndex = 2;
                    mCaptionAnimateView.startAnimation(captionMoveIn);
                } else if (mCurrentCaptionIndex == 2) {
                    mCurrentCaptionIndex = 0;
                    mCaptionAnimateView.startAnimation(captionMoveIn);
                }

                // Hides the images that just slid out and resets the image index so the next set
                // starts at its first image.
                imageView1.setVisibility(View.INVISIBLE);
                imageView2.setVisibility(View.INVISIBLE);
                imageView3.setVisibility(View.INVISIBLE);
                imageView4.setVisibility(View.INVISIBLE);

                mCurrentImageIndex = 0;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        imageMoveOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Clears the finished slide-out from all four images and drops the current image
                // reference.
                imageView1.setAnimation(null);
                imageView2.setAnimation(null);
                imageView3.setAnimation(null);
                imageView4.setAnimation(null);
                mCurrentImageView = null;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        mTextAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // The caption loop starts only after the text is fully typed. If the animator was
                // running, cancel() from setPaused also delivers this callback, with the text
                // unfinished, and then nothing starts.
                if (mTextAnimator.getAnimatedFraction() == 1f) {
                    mCaptionAnimateView.startAnimation(captionMoveIn);
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
    }

    /**
     * Pauses or resumes the GIF and the typing. Resuming restarts unfinished typing from an empty
     * string; once the text is typed, the slide loop runs on.
     */
    public void setPaused(boolean isPause) {
        mConnection.setPaused(isPause);
        mCaptionAnimateView.getAnimation();
        if (mCurrentImageView != null) {
            mCurrentImageView.getAnimation();
        }
        if (isPause) {
            mTextAnimator.cancel();
        } else if (mTextAnimator.getAnimatedFraction() < 1f) {
            mTextAnimator.start();
        }
    }
}
