/*
 * Draws one circle of a gesture lock grid whose look follows a Mode set from outside. onMeasure
 * derives the center, the outer radius and an upward-pointing arrow triangle from the smaller
 * measured side. onDraw then picks color and shapes for the current Mode with one shared Paint,
 * and in the finger-up and error modes rotates the triangle about the center when an arrow degree
 * is set.
 */
package com.dravilix.npc.view.gesturelock;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

public class GestureLockView extends View
{
    /**
     * Drawing states: NO_FINGER draws only the outer ring, FINGER_ON adds a filled inner disc, and
     * FINGER_UP and FINGER_ERROR add the disc plus the arrow when a degree is set.
     */
    enum Mode
    {
        STATUS_NO_FINGER, STATUS_FINGER_ON, STATUS_FINGER_UP, STATUS_FINGER_ERROR;
    }
    private static final String TAG = "GestureLockView";
    /**
     * 手势圆心位置
     */
    private int mCenterX;
    private int mCenterY;

    /**
     * 宽高，里面的圆圈是直径
     */
    private int mWidth;
    private int mHeight;
    private int mRadius;
    /**
     * Half of this width is taken off the radius in onMeasure so the ring stays inside the square
     * side.
     */
    private int mStrokeWidth = 2;
    /**
     * 箭头相对于外圆的比率
     */
    private float mArrowRate = 0.15f;
    /**
     * 尖头的角度值，初始值-1
     */
    private int mArrowDegree = -1;
    /**
     * 内圈半径 相对于 外圈半径 的比率
     */
    private float mInnerCircleRadiusRate = 0.3f;

    /**
     * One Paint is reused by every draw call, so each case in onDraw sets its own style, color and
     * stroke width first.
     */
    private Paint mPaint;
    private Path mArrowPath;
    /**
     * 当前的模式
     */
    private Mode mCurrentStatus = Mode.STATUS_NO_FINGER;

    // 各状态的颜色
    private int mColorNoFingerInner;
    private int mColorNoFingerOutter;
    private int mColorFingerOn;
    private int mColorFingerUp;
    private int mColorFingerError;

    /**
     * 
     * @param context
     * @param colorNoFingerInner
     *            未触摸的内部颜色
     * @param colorNoFingerOutter
     *            未触摸的外圈颜色
     * @param colorFingerOn
     *            手指按下时的颜色
     * @param colorFingerUp
     *            手指抬起时的颜色
     * @param colorFingerError
     *            错误状态的颜色
     */
    public GestureLockView(Context context, int colorNoFingerInner,
            int colorNoFingerOutter, int colorFingerOn, int colorFingerUp,
            int colorFingerError)
    {
        super(context);

        /** 初始化颜色 */
        mColorNoFingerInner = colorNoFingerInner;
        mColorNoFingerOutter = colorNoFingerOutter;
        mColorFingerOn = colorFingerOn;
        mColorFingerUp = colorFingerUp;
        mColorFingerError = colorFingerError;

        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mArrowPath = new Path();
    }

    // 保证手势锁是一个正方形，选取长和宽中较小的值为side
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        mWidth = MeasureSpec.getSize(widthMeasureSpec);
        mHeight = MeasureSpec.getSize(heightMeasureSpec);
        
        // The side becomes the smaller size; for example a 200 by 240 spec gives side 200, center
        // (100, 100) and, after the stroke step, radius 99.
        mWidth = mWidth < mHeight ? mWidth : mHeight;

        mCenterX = mCenterY = mRadius = mWidth / 2;

        // 考虑画笔宽度
        mRadius -= mStrokeWidth / 2;

        /*
         * 初始化箭头，指向上方的三角形
         */
        float mArrowLength = mWidth / 2 * mArrowRate;
        // With side 200 the arrow half-width is 100 * 0.15 = 15, so the tip sits at (100, 22) and
        // the base corners at (85, 37) and (115, 37), near the top of the circle; reset drops the
        // triangle from any earlier measure pass.
        mArrowPath.reset();
        mArrowPath.moveTo(mWidth / 2, mStrokeWidth + 20); // 此点为三角形的尖头
        mArrowPath.lineTo(mWidth / 2 - mArrowLength, mStrokeWidth + 20
                + mArrowLength);
        mArrowPath.lineTo(mWidth / 2 + mArrowLength, mStrokeWidth + 20
                + mArrowLength);
        mArrowPath.close();// 闭合
        mArrowPath.setFillType(Path.FillType.WINDING);

    }

    @Override
    protected void onDraw(Canvas canvas)
    {

        // The shared Paint keeps whatever the previous draw left, so every case resets style and
        // stroke width, and the filled disc reuses the ring's color.
        switch (mCurrentStatus)
        {
            case STATUS_NO_FINGER:
                mPaint.setStyle(Paint.Style.STROKE);
                mPaint.setColor(mColorNoFingerOutter);
                mPaint.setStrokeWidth(3);
                canvas.drawCircle(mCenterX, mCenterY, mRadius, mPaint);
                break;
            case STATUS_FINGER_ON:
                mPaint.setStyle(Paint.Style.STROKE);
                mPaint.setColor(mColorFingerOn);
                mPaint.setStrokeWidth(3);
                canvas.drawCircle(mCenterX, mCenterY, mRadius, mPaint);

                mPaint.setStyle(Paint.Style.FILL);
                // The filled disc is the inner circle, mInnerCircleRadiusRate of the outer one.
                canvas.drawCircle(mCenterX, mCenterY, mRadius
                        * mInnerCircleRadiusRate, mPaint);
                break;
            case STATUS_FINGER_UP:
                mPaint.setColor(mColorFingerUp);
                mPaint.setStyle(Paint.Style.STROKE);
                mPaint.setStrokeWidth(3);
                canvas.drawCircle(mCenterX, mCenterY, mRadius, mPaint);

                mPaint.setStyle(Paint.Style.FILL);
                canvas.drawCircle(mCenterX, mCenterY, mRadius
                        * mInnerCircleRadiusRate, mPaint);

                drawArrow(canvas);

                break;
            case STATUS_FINGER_ERROR:
                mPaint.setColor(mColorFingerError);
                mPaint.setStyle(Paint.Style.STROKE);
                mPaint.setStrokeWidth(3);
                canvas.drawCircle(mCenterX, mCenterY, mRadius, mPaint);

                mPaint.setStyle(Paint.Style.FILL);
                canvas.drawCircle(mCenterX, mCenterY, mRadius
                        * mInnerCircleRadiusRate, mPaint);

                drawArrow(canvas);
                break;
            default:
                break;
        }

    }

    private void drawArrow(Canvas canvas)
    {
        // Saving and restoring around the rotation keeps it from carrying into later draws on this
        // canvas; the fill color is whatever the calling onDraw case set.
        if (mArrowDegree != -1)
        {// 需要绘制箭头
            mPaint.setStyle(Paint.Style.FILL);

            canvas.save();

            canvas.rotate(mArrowDegree, mCenterX, mCenterY);
            canvas.drawPath(mArrowPath, mPaint);

            canvas.restore();
        }
    }

    /**
     * 设置当前模式
     * 
     * @param mode
     */
    public void setMode(Mode mode)
    {
        this.mCurrentStatus = mode;
        // invalidate schedules onDraw, so the new mode shows on the next frame.
        invalidate();
    }

    /**
     * 绘制箭头方向的角度
     * 
     * @param arrowDegree
     */
    public void setArrowDegree(int arrowDegree)
    {
        // Stores the angle without requesting a redraw; it appears on the next onDraw, such as the
        // one setMode triggers.
        this.mArrowDegree = arrowDegree;
    }

    /**
     * 
     * @return 箭头角度 -1表示未设置
     */
    public int getArrowDegree()
    {
        return mArrowDegree;
    }
}
