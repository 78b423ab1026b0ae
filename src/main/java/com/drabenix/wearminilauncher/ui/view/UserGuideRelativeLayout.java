package com.drabenix.wearminilauncher.ui.view;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * 带有引导线的圆弧
 * 
 * @see UserGuideRelativeLayout#mEndY
 */
public class UserGuideRelativeLayout extends RelativeLayout
{
	private Paint mPaint;

	private static final float LauncherWidth = 30;//相对于屏幕边缘30px

	private static final float LineWidth = 2;

	/**
	 * 绘制方式：先画大圆弧，画直线
	 */
	private float mArcSweepAngle;

	private float mArcSweepAngleMax;

	private float mStartAngle;

	private float mEndY;

	private RectF mOval;

	private float mStartX;

	private float mStartY;

	private float mEndYMax;
	
	private static float mMotoSpecialOffset = 10;
	
	private AnimatorSet mAnimatorSet;
	
	/**
	 * 在布局完成后计算绘制参数并创建动画
	 */
	private Runnable mDrawInfoInit;

	public void initDrawParameters(Context cxt)
	{
		setVisibility(VISIBLE);
		createPaint();
		// Posting defers the geometry until after layout, since getWidth() is still 0 while the
		// constructor runs.
		createDrawInfoInit(this);
		post(mDrawInfoInit);
	}

	public void createDrawInfoInit(final UserGuideRelativeLayout self)
	{
		mDrawInfoInit = new Runnable()
		{
			@Override
			public void run()
			{
				// On the special-cased model, the circle shrinks by mMotoSpecialOffset on every
				// side, and the line and its ends shift by the same amount.
				boolean isMotoWatch = Build.MODEL.toLowerCase().contains("moto 360");
				
				mStartX = LauncherWidth + LineWidth;
				if(isMotoWatch)
				{
					mStartX += mMotoSpecialOffset;
				}
				int size = self.getWidth();
				//相对于屏幕,向内偏移一个线宽
				mOval = new RectF();
				mOval.left = LineWidth;
				mOval.top = LineWidth;
				mOval.right = size - LineWidth;
				mOval.bottom = size - LineWidth;
				
				if(isMotoWatch)
				{
					mOval.left += mMotoSpecialOffset;
					mOval.top += mMotoSpecialOffset;
					mOval.right -= mMotoSpecialOffset;
					mOval.bottom -= mMotoSpecialOffset;
				}
				
				float radius = size / 2.0f;
				if(isMotoWatch)
				{
					radius -= mMotoSpecialOffset;
				}
				// The line at x = LauncherWidth meets the circle where cos(angle) = alpha/radius.
				// For width 320: radius 160, alpha 130, angle ≈ 35.66°. The arc then starts at
				// ≈144.34° and sweeps ≈71.32° across 180° (the left edge), and c ≈ 93.27 puts the
				// line ends at y ≈ 66.73 and ≈ 253.27.
				float alpha = radius - LauncherWidth;
				double beta = alpha / radius;
				double angle = Math.acos(beta) * 180 / Math.PI;
				mStartAngle = (float) (180 - angle);
				mArcSweepAngleMax = (float) (2 * angle); // 计算退让的宽度对应的弧度
				float c = (float) Math.sqrt(radius * radius - alpha * alpha);
				mStartY = radius - c;
				mEndYMax = radius + c;

				if(isMotoWatch)
				{
					mStartY += mMotoSpecialOffset;
					mEndYMax += mMotoSpecialOffset;
				}
				
				ValueAnimator.AnimatorUpdateListener listener = new ValueAnimator.AnimatorUpdateListener()
				{
					@Override
					public void onAnimationUpdate(ValueAnimator animation)
					{
						self.invalidate();
					}
				};

				// These property names resolve to setArcSweepAngle and setEndY by reflection, so
				// renaming those setters stops the animation.
				ObjectAnimator arcAnimator = ObjectAnimator.ofFloat(self, "arcSweepAngle", 0, mArcSweepAngleMax);
				arcAnimator.addUpdateListener(listener);
				ObjectAnimator lineAnimator = ObjectAnimator.ofFloat(self, "endY", mStartY, mEndYMax);
				lineAnimator.addUpdateListener(listener);
				
				mAnimatorSet = new AnimatorSet();
				// The duration applies to each child animator, so the arc and the line take one
				// second each, one after the other.
				mAnimatorSet.setDuration(1000);
				mAnimatorSet.playSequentially(arcAnimator, lineAnimator);
			}
		};
	}

	public void createPaint()
	{
		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaint.setColor(Color.CYAN);
		mPaint.setStrokeWidth(LineWidth);
		mPaint.setStyle(Paint.Style.STROKE);
	}

	public float getArcSweepAngle()
	{
		return mArcSweepAngle;
	}

	public void setArcSweepAngle(float arcSweepAngle)
	{
		this.mArcSweepAngle = arcSweepAngle;
	}

	public float getEndY()
	{
		return mEndY;
	}

	public void setEndY(float endy)
	{
		this.mEndY = endy;
	}

	public UserGuideRelativeLayout(Context context)
	{
		super(context);
	}

	/**
	 * Only this constructor initializes; with the context-only constructor the paint and oval stay
	 * null and onDraw draws nothing.
	 */
	public UserGuideRelativeLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setOnTouchListener(new OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				return true;// 消费发生在当前UI内的事件
			}
		});
		initDrawParameters(context);
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		if (mOval == null || mPaint == null)
		{
			return;
		}
		// The line is drawn only once the arc has reached its full sweep.
		if (mArcSweepAngle < mArcSweepAngleMax)
		{
			canvas.drawArc(mOval, mStartAngle, mArcSweepAngle, false, mPaint);
		}
		else
		{
			canvas.drawArc(mOval, mStartAngle, mArcSweepAngleMax, false, mPaint);
			canvas.drawLine(mStartX, mStartY, mStartX, mEndY, mPaint);
		}
	}

	/**
	 * Requires the posted initializer to have run, because mAnimatorSet is created there.
	 */
	public void startAnimation()
	{
		mAnimatorSet.start();
	}
}
