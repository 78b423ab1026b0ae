/*
 * Stand-in for com.haibison.android.lockpattern.LockPatternActivity (android-lockpattern
 * library). This is a small replacement written for this project, not the real library.
 * The screen is built in code; it needs no resources.
 *
 * A 3x3 dot grid the user draws a pattern on, plus a message line and a Cancel button.
 * A pattern is a char[] with one char per connected dot, in drawing order: '0'..'8' for the dots
 * numbered left to right, top to bottom.
 *
 * ACTION_CREATE_PATTERN: draw a pattern of at least Settings.Display.getMinWiredDots dots, then
 *   draw it again to confirm. A match finishes with RESULT_OK and the pattern in EXTRA_PATTERN;
 *   a mismatch starts over.
 * ACTION_COMPARE_PATTERN: the expected pattern comes in EXTRA_PATTERN (char[]). A match
 *   finishes with RESULT_OK; after Settings.Display.getMaxRetries wrong attempts it finishes with
 *   RESULT_FAILED. Both results carry EXTRA_RETRY_COUNT (wrong attempts so far). Without an
 *   expected pattern it finishes with RESULT_CANCELED.
 * Cancel or Back finishes with RESULT_CANCELED. Subclasses (e.g. a wear variant) inherit all of
 * this and the constants.
 */
package com.haibison.android.lockpattern;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.haibison.android.lockpattern.util.Settings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LockPatternActivity extends Activity {

    private static final String PREFIX = LockPatternActivity.class.getName();

    public static final String ACTION_CREATE_PATTERN = PREFIX + ".CREATE_PATTERN";
    public static final String ACTION_COMPARE_PATTERN = PREFIX + ".COMPARE_PATTERN";
    /** char[]: the pattern to compare with, or the created pattern in the result. */
    public static final String EXTRA_PATTERN = PREFIX + ".PATTERN";
    /** int: wrong attempts made, in the result of a compare. */
    public static final String EXTRA_RETRY_COUNT = PREFIX + ".RETRY_COUNT";
    /** Result code: too many wrong attempts. */
    public static final int RESULT_FAILED = RESULT_FIRST_USER + 1;
    /** Result code: the user said they forgot the pattern. */
    public static final int RESULT_FORGOT_PATTERN = RESULT_FIRST_USER + 2;

    private static final long CLEAR_DELAY_MS = 1000L;

    private PatternView mPatternView;
    private TextView mMessage;
    private boolean mCreating;
    private char[] mExpected;
    private char[] mFirstDrawing;
    private int mRetryCount;
    private int mMinDots;
    private int mMaxRetries;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        mCreating = ACTION_CREATE_PATTERN.equals(intent.getAction());
        mMinDots = Settings.Display.getMinWiredDots(this);
        mMaxRetries = Settings.Display.getMaxRetries(this);
        if (!mCreating) {
            mExpected = intent.getCharArrayExtra(EXTRA_PATTERN);
            if (mExpected == null || mExpected.length == 0) {
                setResult(RESULT_CANCELED);
                finish();
                return;
            }
        }
        setContentView(buildLayout());
        showMessage(mCreating ? "Draw an unlock pattern" : "Draw pattern to unlock", false);
    }

    private View buildLayout() {
        float density = getResources().getDisplayMetrics().density;
        int pad = (int) (8 * density);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        root.setBackgroundColor(Color.BLACK);
        root.setPadding(pad, pad, pad, pad);

        mMessage = new TextView(this);
        mMessage.setGravity(Gravity.CENTER);
        mMessage.setTextSize(14);
        root.addView(mMessage, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        mPatternView = new PatternView(this);
        mPatternView.setListener(new PatternView.Listener() {
            @Override
            public void onPatternStart() {
                showMessage("Release finger when done", false);
            }

            @Override
            public void onPatternDetected(char[] pattern) {
                if (mCreating) {
                    onCreateDrawn(pattern);
                } else {
                    onCompareDrawn(pattern);
                }
            }
        });
        root.addView(mPatternView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

        Button cancel = new Button(this);
        cancel.setText(android.R.string.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        root.addView(cancel, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return root;
    }

    private void showMessage(String text, boolean error) {
        mMessage.setText(text);
        mMessage.setTextColor(error ? Color.rgb(0xF4, 0x43, 0x36) : Color.WHITE);
    }

    private void onCreateDrawn(char[] pattern) {
        if (mFirstDrawing == null) {
            if (pattern.length < mMinDots) {
                showMessage("Connect at least " + mMinDots + " dots. Try again", true);
                mPatternView.showWrongThenClear(CLEAR_DELAY_MS);
                return;
            }
            mFirstDrawing = pattern;
            showMessage("Pattern recorded. Draw pattern again to confirm", false);
            mPatternView.clearPattern();
            return;
        }
        if (Arrays.equals(mFirstDrawing, pattern)) {
            Intent data = new Intent();
            data.putExtra(EXTRA_PATTERN, pattern);
            // A matching second drawing finishes at once in this stub, whereas the library's
            // create flow waits for the user to press its Confirm button before returning
            // RESULT_OK.
            setResult(RESULT_OK, data);
            finish();
        } else {
            mFirstDrawing = null;
            showMessage("Patterns did not match. Draw an unlock pattern", true);
            mPatternView.showWrongThenClear(CLEAR_DELAY_MS);
        }
    }

    private void onCompareDrawn(char[] pattern) {
        Intent data = new Intent();
        if (Arrays.equals(mExpected, pattern)) {
            data.putExtra(EXTRA_RETRY_COUNT, mRetryCount);
            setResult(RESULT_OK, data);
            finish();
            return;
        }
        mRetryCount++;
        if (mRetryCount >= mMaxRetries) {
            data.putExtra(EXTRA_RETRY_COUNT, mRetryCount);
            setResult(RESULT_FAILED, data);
            finish();
            return;
        }
        showMessage("Wrong pattern. Try again (" + (mMaxRetries - mRetryCount) + " left)", true);
        mPatternView.showWrongThenClear(CLEAR_DELAY_MS);
    }

    /** The 3x3 dot grid; reports the connected dots when the finger is lifted. */
    static final class PatternView extends View {

        interface Listener {
            void onPatternStart();

            void onPatternDetected(char[] pattern);
        }

        private final Paint mDotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final List<Integer> mCells = new ArrayList<>();
        private final boolean[] mUsed = new boolean[9];
        private final float mDensity;
        private Listener mListener;
        private boolean mWrong;
        private boolean mInputEnabled = true;
        private float mFingerX;
        private float mFingerY;
        private boolean mTracking;
        private final Runnable mClear = new Runnable() {
            @Override
            public void run() {
                clearPattern();
            }
        };

        PatternView(Context context) {
            super(context);
            mDensity = context.getResources().getDisplayMetrics().density;
            mDotPaint.setStyle(Paint.Style.FILL);
            mLinePaint.setStyle(Paint.Style.STROKE);
            mLinePaint.setStrokeCap(Paint.Cap.ROUND);
            mLinePaint.setStrokeJoin(Paint.Join.ROUND);
            mLinePaint.setStrokeWidth(4 * mDensity);
        }

        void setListener(Listener listener) {
            mListener = listener;
        }

        void clearPattern() {
            removeCallbacks(mClear);
            mCells.clear();
            Arrays.fill(mUsed, false);
            mWrong = false;
            mInputEnabled = true;
            mTracking = false;
            invalidate();
        }

        void showWrongThenClear(long delayMs) {
            mWrong = true;
            mInputEnabled = false;
            invalidate();
            removeCallbacks(mClear);
            postDelayed(mClear, delayMs);
        }

        @Override
        protected void onDetachedFromWindow() {
            removeCallbacks(mClear);
            super.onDetachedFromWindow();
        }

        private float side() {
            return Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                    getHeight() - getPaddingTop() - getPaddingBottom());
        }

        private float cellCenterX(int column) {
            float side = side();
            float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - side) / 2f;
            return left + side * (column * 2 + 1) / 6f;
        }

        private float cellCenterY(int row) {
            float side = side();
            float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - side) / 2f;
            return top + side * (row * 2 + 1) / 6f;
        }

        /** The dot under (x, y) within a hit radius, or -1. */
        private int hitCell(float x, float y) {
            float hit = side() / 6f * 0.7f;
            for (int i = 0; i < 9; i++) {
                float dx = x - cellCenterX(i % 3);
                float dy = y - cellCenterY(i / 3);
                if (dx * dx + dy * dy <= hit * hit) {
                    return i;
                }
            }
            return -1;
        }

        private void addCell(int cell) {
            if (cell < 0 || mUsed[cell]) {
                return;
            }
            if (!mCells.isEmpty()) {
                // A dot passed straight over (e.g. the middle of a row) joins the pattern first.
                int last = mCells.get(mCells.size() - 1);
                int r = (last / 3 + cell / 3);
                int c = (last % 3 + cell % 3);
                if (r % 2 == 0 && c % 2 == 0) {
                    int middle = (r / 2) * 3 + c / 2;
                    if (middle != last && middle != cell && !mUsed[middle]) {
                        mUsed[middle] = true;
                        mCells.add(middle);
                    }
                }
            }
            mUsed[cell] = true;
            mCells.add(cell);
            performHapticFeedback(android.view.HapticFeedbackConstants.VIRTUAL_KEY);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (!mInputEnabled || !isEnabled()) {
                return false;
            }
            mFingerX = event.getX();
            mFingerY = event.getY();
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    mCells.clear();
                    Arrays.fill(mUsed, false);
                    mWrong = false;
                    mTracking = true;
                    addCell(hitCell(mFingerX, mFingerY));
                    if (mListener != null) {
                        mListener.onPatternStart();
                    }
                    invalidate();
                    return true;
                case MotionEvent.ACTION_MOVE:
                    for (int h = 0; h < event.getHistorySize(); h++) {
                        addCell(hitCell(event.getHistoricalX(h), event.getHistoricalY(h)));
                    }
                    addCell(hitCell(mFingerX, mFingerY));
                    invalidate();
                    return true;
                case MotionEvent.ACTION_UP:
                    addCell(hitCell(mFingerX, mFingerY));
                    mTracking = false;
                    invalidate();
                    if (!mCells.isEmpty() && mListener != null) {
                        char[] pattern = new char[mCells.size()];
                        for (int i = 0; i < pattern.length; i++) {
                            pattern[i] = (char) ('0' + mCells.get(i));
                        }
                        mListener.onPatternDetected(pattern);
                    }
                    return true;
                case MotionEvent.ACTION_CANCEL:
                    clearPattern();
                    return true;
                default:
                    return true;
            }
        }

        @Override
        protected void onDraw(Canvas canvas) {
            float side = side();
            if (side <= 0) {
                return;
            }
            int accent = mWrong ? Color.rgb(0xF4, 0x43, 0x36) : Color.rgb(0x4C, 0xAF, 0x50);
            mLinePaint.setColor(accent);
            mLinePaint.setAlpha(180);
            for (int i = 1; i < mCells.size(); i++) {
                int a = mCells.get(i - 1);
                int b = mCells.get(i);
                canvas.drawLine(cellCenterX(a % 3), cellCenterY(a / 3), cellCenterX(b % 3), cellCenterY(b / 3), mLinePaint);
            }
            if (mTracking && !mCells.isEmpty()) {
                int last = mCells.get(mCells.size() - 1);
                canvas.drawLine(cellCenterX(last % 3), cellCenterY(last / 3), mFingerX, mFingerY, mLinePaint);
            }
            float dot = Math.max(3 * mDensity, side / 40f);
            for (int i = 0; i < 9; i++) {
                float cx = cellCenterX(i % 3);
                float cy = cellCenterY(i / 3);
                if (mUsed[i]) {
                    mDotPaint.setColor(accent);
                    canvas.drawCircle(cx, cy, dot * 2f, mDotPaint);
                } else {
                    mDotPaint.setColor(Color.LTGRAY);
                    canvas.drawCircle(cx, cy, dot, mDotPaint);
                }
            }
        }
    }
}
