/*
 * Stand-in for android.support.wearable.activity.ConfirmationActivity (Android Wear support
 * library). This is a small replacement written for this project, not the real library.
 *
 * Shows a drawn icon for EXTRA_ANIMATION_TYPE (a check mark for SUCCESS_ANIMATION, a phone
 * outline for OPEN_ON_PHONE_ANIMATION) with the EXTRA_MESSAGE text below it, then finishes by
 * itself after DISPLAY_MILLIS. A tap finishes it at once. The activity must be declared in the
 * app manifest.
 */
package android.support.wearable.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ConfirmationActivity extends Activity {

    public static final String EXTRA_MESSAGE = "android.support.wearable.activity.extra.MESSAGE";
    public static final String EXTRA_ANIMATION_TYPE = "android.support.wearable.activity.extra.ANIMATION_TYPE";
    public static final int SUCCESS_ANIMATION = 1;
    public static final int OPEN_ON_PHONE_ANIMATION = 2;

    static final long DISPLAY_MILLIS = 1500L;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mFinisher = new Runnable() {
        @Override
        public void run() {
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int type = getIntent().getIntExtra(EXTRA_ANIMATION_TYPE, SUCCESS_ANIMATION);
        String message = getIntent().getStringExtra(EXTRA_MESSAGE);
        float density = getResources().getDisplayMetrics().density;

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        root.setBackgroundColor(Color.BLACK);
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        int iconSize = (int) (72 * density);
        root.addView(new IconView(this, type), new LinearLayout.LayoutParams(iconSize, iconSize));

        if (message != null) {
            TextView text = new TextView(this);
            text.setText(message);
            text.setTextColor(Color.WHITE);
            text.setTextSize(16);
            text.setGravity(Gravity.CENTER);
            int pad = (int) (12 * density);
            text.setPadding(pad, pad, pad, 0);
            root.addView(text, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        setContentView(root);
        mHandler.postDelayed(mFinisher, DISPLAY_MILLIS);
    }

    @Override
    protected void onDestroy() {
        mHandler.removeCallbacks(mFinisher);
        super.onDestroy();
    }

    /** Draws the confirmation icon in code. */
    private static final class IconView extends View {
        private final int mType;
        private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        IconView(Context context, int type) {
            super(context);
            mType = type;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            float w = getWidth();
            float h = getHeight();
            float r = Math.min(w, h) / 2f;
            float cx = w / 2f;
            float cy = h / 2f;
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(mType == OPEN_ON_PHONE_ANIMATION ? Color.rgb(0x42, 0x85, 0xF4) : Color.rgb(0x0F, 0x9D, 0x58));
            canvas.drawCircle(cx, cy, r, mPaint);
            mPaint.setColor(Color.WHITE);
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(r / 8f);
            mPaint.setStrokeCap(Paint.Cap.ROUND);
            // Any type other than OPEN_ON_PHONE_ANIMATION, including FAILURE_ANIMATION (3), gets
            // the green circle and check mark in this stub, unlike the wearable support library,
            // which defines that constant and shows a failure animation for it.
            if (mType == OPEN_ON_PHONE_ANIMATION) {
                // A phone outline with a home dot.
                RectF phone = new RectF(cx - r * 0.3f, cy - r * 0.5f, cx + r * 0.3f, cy + r * 0.5f);
                canvas.drawRoundRect(phone, r * 0.08f, r * 0.08f, mPaint);
                mPaint.setStyle(Paint.Style.FILL);
                canvas.drawCircle(cx, cy + r * 0.36f, r * 0.06f, mPaint);
            } else {
                // A check mark.
                canvas.drawLine(cx - r * 0.4f, cy, cx - r * 0.1f, cy + r * 0.3f, mPaint);
                canvas.drawLine(cx - r * 0.1f, cy + r * 0.3f, cx + r * 0.45f, cy - r * 0.3f, mPaint);
            }
        }
    }
}
