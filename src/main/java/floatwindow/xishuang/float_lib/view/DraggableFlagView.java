/*
 * Draws the count badge and lets the user flick it away. The radius, fixed at 10 dp, sets both the
 * measured size and the dismiss distance. Touches move the view only by translation, so its layout
 * place never changes, and every up or cancel clears the translation. Only an up beyond the
 * distance hides the view and tells the listener.
 */
package floatwindow.xishuang.float_lib.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import floatwindow.xishuang.float_lib.R;

/**
 * The badge on the floating button: its text in a circle of color1. Dragging it farther than its
 * own size from its place dismisses it; a shorter drag puts it back.
 */
public class DraggableFlagView extends View {

    public interface OnDraggableFlagViewListener {
        void onFlagDismiss(DraggableFlagView view);
    }

    private final Paint mCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mRadius;
    private String mText = "";
    private float mDownX;
    private float mDownY;
    private OnDraggableFlagViewListener mListener;

    public DraggableFlagView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.DraggableFlagView);
        mCirclePaint.setColor(a.getColor(R.styleable.DraggableFlagView_color1, Color.RED));
        a.recycle();
        float density = getResources().getDisplayMetrics().density;
        // Sizes follow screen density: at mdpi, density 1, the radius is 10 px and the text 12 px.
        mRadius = 10 * density;
        mTextPaint.setColor(Color.WHITE);
        mTextPaint.setTextSize(12 * density);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setText(String text) {
        mText = text;
        invalidate();
    }

    public String getText() {
        return mText;
    }

    public void setOnDraggableFlagViewListener(OnDraggableFlagViewListener listener) {
        mListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Ignores the parent's specs and is always a square of the diameter, e.g. 20 px at density
        // 1; ceil keeps a fractional radius from clipping the circle.
        int size = (int) Math.ceil(2 * mRadius);
        setMeasuredDimension(size, size);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        canvas.drawCircle(cx, cy, mRadius, mCirclePaint);
        // Ascent is negative, so shifting the baseline by half of ascent plus descent centres the
        // glyphs vertically on cy.
        canvas.drawText(mText, cx, cy - (mTextPaint.ascent() + mTextPaint.descent()) / 2, mTextPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            // Raw screen coordinates keep the distance right while the view itself is being
            // translated.
            mDownX = event.getRawX();
            mDownY = event.getRawY();
            break;
        case MotionEvent.ACTION_MOVE:
            setTranslationX(event.getRawX() - mDownX);
            setTranslationY(event.getRawY() - mDownY);
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            // The drag must exceed the diameter. At density 1, a drag from (10, 10) to (15, 15) is
            // about 7 px and snaps back, while one to (100, 100) is about 127 px and dismisses. A
            // cancel never dismisses.
            boolean away = event.getAction() == MotionEvent.ACTION_UP
                    && Math.hypot(event.getRawX() - mDownX, event.getRawY() - mDownY) > 2 * mRadius;
            setTranslationX(0);
            setTranslationY(0);
            if (away) {
                setVisibility(GONE);
                if (mListener != null) mListener.onFlagDismiss(this);
            }
            break;
        }
        // Consumes every event, including the down, so the rest of the gesture is delivered to
        // this view.
        return true;
    }
}
