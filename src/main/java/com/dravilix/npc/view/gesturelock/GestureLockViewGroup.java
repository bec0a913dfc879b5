/*
 * Lays out a square grid of GestureLockView cells and turns a finger stroke into an ordered list
 * of cell ids. Touch events add each cell the finger enters to mChoose. dispatchDraw joins their
 * centres and, while the finger is down, draws a line on to the finger. On finger up, onFingerUp
 * checks the stroke against mAnswer, counting down mTryTimes and reporting through the listener,
 * or hands it to onGestureSet when no answer is set. Cell id i is always child index i-1, which
 * the drawing and lookup code relies on.
 */
package com.dravilix.npc.view.gesturelock;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.dravilix.npc.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 手势密码的九宫格：count x count个GestureLockView，编号1到count*count，按行从左到右排列。
 * 设置了答案时，抬起手指后比对答案并倒数剩余次数；没有答案时把画出的图案交给onGestureSet。
 */
public class GestureLockViewGroup extends RelativeLayout
{
    /**
     * 每行格子数，格子的id为1到mCount*mCount
     */
    private int mCount;
    /**
     * 剩余尝试次数，用完后不再接受输入
     */
    private int mTryTimes;
    /**
     * Expected ids in order; null or empty switches the view to setting a new gesture instead of
     * checking one.
     */
    private int[] mAnswer;
    /**
     * 已选中的格子id，按选中顺序
     */
    private List<Integer> mChoose = new ArrayList<Integer>();

    /**
     * Colours read from XML attributes, passed to each cell and used for the connecting line.
     */
    private int mColorNoFingerInner;
    private int mColorNoFingerOutter;
    private int mColorFingerOn;
    private int mColorFingerUp;
    private int mColorFingerError;

    /**
     * Line paint; onMeasure sets its stroke width to a tenth of the cell size.
     */
    private Paint mPaint;
    private Path mPath = new Path();
    /**
     * 手指当前位置，手指按下时从最后选中的格子画线到这里
     */
    private boolean mFingerDown;
    private int mFingerX;
    private int mFingerY;

    private OnGestureLockViewListener mOnGestureLockViewListener;

    public interface OnGestureLockViewListener
    {
        /**
         * 选中一个格子
         */
        void onBlockSelected(int cId);

        /**
         * 设置了答案时，抬起手指后是否与答案一致
         */
        void onGestureEvent(boolean matched);

        /**
         * 尝试次数用完
         */
        void onUnmatchedExceedBoundary();

        /**
         * 没有答案时，抬起手指后画出的图案
         */
        void onGestureSet(int[] gesture);
    }

    public GestureLockViewGroup(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        // Without attributes the grid is 3 by 3 with 5 tries.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.GestureLockViewGroup);
        mColorNoFingerInner = a.getColor(R.styleable.GestureLockViewGroup_color_no_finger_inner_circle, 0xFF939090);
        mColorNoFingerOutter = a.getColor(R.styleable.GestureLockViewGroup_color_no_finger_outer_circle, 0xFFE0DBDB);
        mColorFingerOn = a.getColor(R.styleable.GestureLockViewGroup_color_finger_on, 0xFF378FC9);
        mColorFingerUp = a.getColor(R.styleable.GestureLockViewGroup_color_finger_up, 0xFF8EC8EE);
        mColorFingerError = a.getColor(R.styleable.GestureLockViewGroup_color_finger_error, 0xFFFF0000);
        mCount = a.getInt(R.styleable.GestureLockViewGroup_count, 3);
        mTryTimes = a.getInt(R.styleable.GestureLockViewGroup_tryTimes, 5);
        a.recycle();

        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeJoin(Paint.Join.ROUND);

        // 格子按行排列：每个格子在左边格子的右侧、上方格子的下方
        for (int i = 0; i < mCount * mCount; i++)
        {
            GestureLockView view = new GestureLockView(context, mColorNoFingerInner, mColorNoFingerOutter,
                    mColorFingerOn, mColorFingerUp, mColorFingerError);
            // Ids start at 1, so child index i has id i+1. Example with count 3: i=4 gets id 5 and
            // is placed right of id 4 and below id 2.
            view.setId(i + 1);
            // Size 0 for now; onMeasure sets the real size and margins.
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(0, 0);
            if (i % mCount != 0)
            {
                lp.addRule(RelativeLayout.RIGHT_OF, i);
            }
            if (i >= mCount)
            {
                lp.addRule(RelativeLayout.BELOW, i + 1 - mCount);
            }
            addView(view, lp);
        }
    }

    // 取宽高中较小的值为边长，格子之间及四周的间距为格子宽度的1/4
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int side;
        // An unspecified dimension gives no usable size, so the other one decides the side.
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED)
        {
            side = width;
        } else if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED)
        {
            side = height;
        } else
        {
            side = Math.min(width, height);
        }

        // side = count * cell + (count + 1) * cell / 4
        int cell = side * 4 / (5 * mCount + 1);
        int margin = cell / 4;
        for (int i = 0; i < getChildCount(); i++)
        {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) getChildAt(i).getLayoutParams();
            lp.width = cell;
            lp.height = cell;
            // Only left and top margins are set. Chained by RIGHT_OF and BELOW, they space the
            // cells, and the gap on the right and bottom comes from the width that is left over.
            lp.leftMargin = margin;
            lp.topMargin = margin;
        }
        mPaint.setStrokeWidth(cell * 0.1f);

        int spec = MeasureSpec.makeMeasureSpec(side, MeasureSpec.EXACTLY);
        super.onMeasure(spec, spec);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // 次数用完后不再接受输入
        if (mTryTimes <= 0)
        {
            return true;
        }

        // Event coordinates are relative to this group, the same space as the child bounds that
        // getChildByPos tests.
        int x = (int) event.getX();
        int y = (int) event.getY();

        switch (event.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                // A new press clears the last stroke, including error colours from a failed try.
                reset();
                // 按下的位置也可以选中格子
            case MotionEvent.ACTION_MOVE:
                mFingerDown = true;
                mFingerX = x;
                mFingerY = y;
                mPaint.setColor(mColorFingerOn);
                // setColor also replaces the alpha, so the alpha must be set after it.
                mPaint.setAlpha(80);
                GestureLockView child = getChildByPos(x, y);
                // A cell is added only once; passing over it again, or over a gap between cells,
                // adds nothing.
                if (child != null && !mChoose.contains(child.getId()))
                {
                    mChoose.add(child.getId());
                    child.setMode(GestureLockView.Mode.STATUS_FINGER_ON);
                    if (mOnGestureLockViewListener != null)
                    {
                        mOnGestureLockViewListener.onBlockSelected(child.getId());
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                mFingerDown = false;
                onFingerUp();
                break;
        }
        invalidate();
        return true;
    }

    private void onFingerUp()
    {
        // 没有选中格子时不算一次输入
        if (mChoose.isEmpty())
        {
            return;
        }

        int[] gesture = new int[mChoose.size()];
        for (int i = 0; i < gesture.length; i++)
        {
            gesture[i] = mChoose.get(i);
        }

        boolean hasAnswer = mAnswer != null && mAnswer.length > 0;
        // Arrays.equals needs the same length and order: answer [1,2,3,6] against stroke [1,2,3]
        // fails and drops mTryTimes from 5 to 4.
        boolean matched = hasAnswer && Arrays.equals(gesture, mAnswer);
        if (hasAnswer && !matched)
        {
            mTryTimes--;
        }

        // 先改变格子状态，监听者可能在回调里直接reset
        GestureLockView.Mode mode = hasAnswer && !matched ? GestureLockView.Mode.STATUS_FINGER_ERROR
                : GestureLockView.Mode.STATUS_FINGER_UP;
        mPaint.setColor(mode == GestureLockView.Mode.STATUS_FINGER_ERROR ? mColorFingerError : mColorFingerUp);
        mPaint.setAlpha(80);
        for (int i = 0; i < gesture.length; i++)
        {
            GestureLockView view = (GestureLockView) getChildAt(gesture[i] - 1);
            // 箭头指向下一个格子
            if (i + 1 < gesture.length)
            {
                View next = getChildAt(gesture[i + 1] - 1);
                // Every cell but the last gets the direction to the next one.
                view.setArrowDegree(getDegree(view, next));
            }
            view.setMode(mode);
        }

        if (mOnGestureLockViewListener == null)
        {
            return;
        }
        if (hasAnswer)
        {
            mOnGestureLockViewListener.onGestureEvent(matched);
            // The try that brings mTryTimes to 0 reports both the mismatch and the limit; after
            // that, onTouchEvent ignores all input.
            if (mTryTimes <= 0)
            {
                mOnGestureLockViewListener.onUnmatchedExceedBoundary();
            }
        } else
        {
            // In set mode no tries are counted, and the listener gets a newly built array.
            mOnGestureLockViewListener.onGestureSet(gesture);
        }
    }

    private int getDegree(View from, View to)
    {
        int dx = (to.getLeft() + to.getRight()) / 2 - (from.getLeft() + from.getRight()) / 2;
        int dy = (to.getTop() + to.getBottom()) / 2 - (from.getTop() + from.getBottom()) / 2;
        // atan2(dx, -dy) measures clockwise from straight up because screen y grows downward:
        // right is 90, down is 180 and left is -90, which the next line turns into 270.
        int degree = (int) Math.round(Math.toDegrees(Math.atan2(dx, -dy)));
        return (degree + 360) % 360;
    }

    /**
     * 手指所在的格子，不在任何格子上时返回null
     */
    private GestureLockView getChildByPos(int x, int y)
    {
        for (int i = 0; i < getChildCount(); i++)
        {
            View child = getChildAt(i);
            // Right and bottom edges are excluded, and points in the margins between cells match
            // no cell.
            if (x >= child.getLeft() && x < child.getRight() && y >= child.getTop() && y < child.getBottom())
            {
                return (GestureLockView) child;
            }
        }
        return null;
    }

    @Override
    protected void dispatchDraw(Canvas canvas)
    {
        // Children are drawn first so that the line lies on top of the cells.
        super.dispatchDraw(canvas);
        if (mChoose.isEmpty())
        {
            return;
        }

        // 按选中顺序连接各格子中心
        mPath.reset();
        int lastX = 0;
        int lastY = 0;
        for (int i = 0; i < mChoose.size(); i++)
        {
            View child = getChildAt(mChoose.get(i) - 1);
            // After the loop, lastX and lastY hold the centre of the last chosen cell, where the
            // line to the finger starts.
            lastX = (child.getLeft() + child.getRight()) / 2;
            lastY = (child.getTop() + child.getBottom()) / 2;
            if (i == 0)
            {
                mPath.moveTo(lastX, lastY);
            } else
            {
                mPath.lineTo(lastX, lastY);
            }
        }
        canvas.drawPath(mPath, mPaint);

        if (mFingerDown)
        {
            canvas.drawLine(lastX, lastY, mFingerX, mFingerY, mPaint);
        }
    }

    /**
     * 设置答案，null或空数组表示设置新图案
     */
    public void setAnswer(int[] answer)
    {
        // Does not reset mTryTimes or the cells, and the array is kept by reference.
        this.mAnswer = answer;
    }

    /**
     * 清除已选的格子和各格子的状态
     */
    public void reset()
    {
        mChoose.clear();
        mPath.reset();
        for (int i = 0; i < getChildCount(); i++)
        {
            GestureLockView child = (GestureLockView) getChildAt(i);
            child.setMode(GestureLockView.Mode.STATUS_NO_FINGER);
            // mTryTimes is left as it is, so a grid that is out of tries stays locked after reset.
            child.setArrowDegree(-1);
        }
        invalidate();
    }

    public void setOnGestureLockViewListener(OnGestureLockViewListener listener)
    {
        this.mOnGestureLockViewListener = listener;
    }
}
