/*
 * Hosts a floating overlay inside a WindowManager window: it inflates a chosen layout, lets the
 * user drag the window by rewriting its LayoutParams, and turns taps into either an edge-docking
 * toggle or a "floatLayoutEvent" broadcast. setParams must come before any positioning or touch
 * handling, and setType before the image and flag setters, because they rely on the params and on
 * views found in the inflated layout. The params object handed in by the caller is changed in
 * place and pushed back with updateViewLayout. Icons set by setImages broadcast their own index,
 * while a plain tap on the layout broadcasts -1.
 */
package floatwindow.xishuang.float_lib.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import floatwindow.xishuang.float_lib.FloatWindowManager;
import floatwindow.xishuang.float_lib.R;

public class FloatLayout extends FrameLayout {
    /**
     * Finger position inside this view at ACTION_DOWN, kept so dragging preserves the grab offset.
     */
    private float mTouchStartX;
    private float mTouchStartY;
    private long startTime;
    private long endTime;
    /**
     * Set only on an ACTION_UP that followed no qualifying move; any later ACTION_DOWN clears it.
     */
    private boolean isclick;
    private boolean ismoved;
    private boolean moveable;
    private WindowManager.LayoutParams mWmParams;
    private final WindowManager mWindowManager;
    private Context mContext;
    /**
     * Subtracted from the raw Y when dragging, so window Y is measured below this offset.
     */
    private int topHeight;
    private View[] mImageViews = new View[12];
    private DraggableFlagView mDraggableFlagView;
    /**
     * Home position; defY is reused as the Y for both edge-docking states.
     */
    private int defX, defY;
    /**
     * Layout resource id last passed to setType, compared against float_gamelist to pick the tap
     * behaviour.
     */
    private int type;
    private View mFloatRoot;   // 根部局
    private ImageView mFloatView;  // 展示小悬浮的按钮
    public FloatLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        this.mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

    }

    public FloatLayout(Context context){
        this(context,null);
        this.mContext = context;
    }



    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // The current size is published to shared static fields on every touch event.
        FloatWindowManager.floatWidth = this.getWidth();
        FloatWindowManager.floatHeight = this.getHeight();
        // 获取相对屏幕的坐标，即以屏幕左上角为原点
        int x = (int) event.getRawX();
        int y = (int) event.getRawY();
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN: // 按下事件，记录按下时手指在悬浮窗的XY坐标值
            startTime = System.currentTimeMillis();
            mTouchStartX = event.getX();
            mTouchStartY = event.getY();
            isclick = false;
            break;
        case MotionEvent.ACTION_MOVE:
            float mMoveStartX = event.getX();
            float mMoveStartY = event.getY();
            // 如果移动量大于3才移动
            if (Math.abs(mTouchStartX - mMoveStartX) > 3 && Math.abs(mTouchStartY - mMoveStartY) > 3) {
                ismoved = true;
                isclick = false;
                if(this.moveable){
                    // 更新浮动窗口位置参数
                    mWmParams.x = (int) (x - mTouchStartX);
                    mWmParams.y = (int) (y - topHeight - mTouchStartY);

                    Log.v(null,"y:"+mWmParams.y);
                    mWindowManager.updateViewLayout(FloatLayout.this, mWmParams); // 刷新显示

                }

            }
            break;
        case MotionEvent.ACTION_UP:
            endTime = System.currentTimeMillis();
            // A drag that moved is not also counted as a click.
            if (ismoved) {
                ismoved = false;
                isclick = false;
            } else {
                isclick = true;
            }
            break;
        case MotionEvent.ACTION_CANCEL:
            isclick = false;
            break;
        }
        // Runs on every event, but isclick is true only after a clean ACTION_UP.
        if(isclick){
            if(type==R.layout.float_gamelist){
                // 如果图标在内侧，就放在最外边。否则就内侧
                if(mWmParams.x==0){
                    edgeLeftCenter();
                    mFloatRoot.setAlpha(0.5f);

                }
                else{
                    showLeft();
                    mFloatRoot.setAlpha(1f);
                }
            }
            else{
                    Intent i = new Intent("floatLayoutEvent");
                    Bundle b = new Bundle();
                    b.putString("key", "value");
                    b.putInt("ind", -1);//点击的是第几个
                    i.putExtras(b);
                    mContext.sendBroadcast(i);
            }
        }
        // Consuming ACTION_DOWN is what makes the later MOVE and UP events reach this view.
        return true;
    }

    public void setParams(WindowManager.LayoutParams wmParams) {
        mWmParams = wmParams;
    }

    public void setDragFlagViewVisibility(int visibility) {
        mDraggableFlagView.setVisibility(visibility);
    }

    public void setDragFlagViewText(int count) {
        mDraggableFlagView.setText(count + "");
    }

    public void setTopHeight(int height){
        this.topHeight = height;
    }
    /**
     * Needs setParams first and the view already added to the window manager.
     */
    public void setDefPosition(int x,int y){
         this.defX = x;
         this.defY = y;
        mWmParams.x = this.defX;
        mWmParams.y = this.defY;
        mWindowManager.updateViewLayout(FloatLayout.this, mWmParams); // 刷新显示
    }
    /**
     * Returns without change if params or the icon view are not set yet.
     */
    public void edgeLeftCenter(){
        if(mWmParams==null||mFloatView==null){
            return;
        }
        // 得到 mFloatView iconWidth
        int iconWidth = mFloatView.getWidth();
        int rootWidth = this.getWidth();
        // 通过width 计算
       mWmParams.x = iconWidth - rootWidth;
        mWmParams.y = defY;
        mWindowManager.updateViewLayout(FloatLayout.this, mWmParams); // 刷新显示

    }
    /**
     * Undoes edgeLeftCenter by putting the window back at x 0.
     */
    public void showLeft(){
        mWmParams.x = 0;
        mWmParams.y = defY;
        mWindowManager.updateViewLayout(FloatLayout.this, mWmParams); // 刷新显示
    }
    /**
     * Calling this again throws away the previous content before inflating the new layout.
     */
    public void setType(int type){
        this.type = type;
        if(mFloatRoot!=null){
            this.removeView(mFloatRoot);
            this.removeAllViews();
            mFloatRoot = null;
        }
        // 根据type不同 生成的view不同
        LayoutInflater inflater = LayoutInflater.from(mContext);
        // With a parent given, inflate attaches the views and returns the parent, so mFloatRoot
        // refers to this layout itself.
        mFloatRoot = inflater.inflate(type, this);

        // The inflated layout must contain main_dfv, since its listener is set without a null
        // check.
        mFloatView = this.findViewById(R.id.float_id);
        mDraggableFlagView = this.findViewById(R.id.main_dfv);
        mDraggableFlagView.setOnDraggableFlagViewListener(new DraggableFlagView.OnDraggableFlagViewListener() {
            @Override
            public void onFlagDismiss(DraggableFlagView view) {

            }
        });
    }
    public void setImage(Bitmap icon){
        mFloatView.setImageBitmap(icon);
    }
    /**
     * The icons array may hold at most 12 entries, one per image id below; ids missing from the
     * layout are skipped.
     */
    public void setImages(Bitmap[] icons){
        int[] imageids = new int[]{ R.id.imageView1,
                R.id.imageView2,
                R.id.imageView3,
                R.id.imageView4,
                R.id.imageView5,
                R.id.imageView6,
                R.id.imageView7,
                R.id.imageView8,
                R.id.imageView9,
                R.id.imageView10,
                R.id.imageView11,
                R.id.imageView12
        };
        for(int i=0;i<icons.length;i++){
            int id = imageids[i];
            ImageView mImageView = this.findViewById(id);
            if(mImageView!=null){
                mImageView.setImageBitmap(icons[i]);
                mImageView.setTag(R.id.tag_ind,i);
                mImageView.setTag(R.id.tag_touch,0);
                // Each icon tracks its own tap state in tag_touch, so one listener shape serves
                // all of them.
                mImageView.setOnTouchListener(new OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        int action = motionEvent.getAction();
                        // ACTION_DOWN arms the tap; the final else branch disarms it on any other
                        // action, such as a move.
                        if(action == MotionEvent.ACTION_DOWN){ // 点击及移动
                            view.setTag(R.id.tag_touch,1);
                        }
                        else if(action == MotionEvent.ACTION_UP){
                            // Only a press still armed at release broadcasts, sending the icon's
                            // position in the array.
                            int temp = (int)view.getTag(R.id.tag_touch);
                            if(temp==1){
                                view.setTag(R.id.tag_touch,0);
                                // 如果没有move发生，就触发点击事件
                                Intent i = new Intent("floatLayoutEvent");
                                Bundle b = new Bundle();
                                b.putString("key", "value");
                                b.putInt("ind", (int)view.getTag(R.id.tag_ind));//点击的是第几个
                                i.putExtras(b);
                                mContext.sendBroadcast(i);
                            }
                        }
                        else{
                            view.setTag(R.id.tag_touch,0);
                        }
                        return true;
                    }
                });
            }
        }

    }
    /**
     * When false, drags are still detected and suppress clicks but do not move the window.
     */
    public void setMoveable(boolean tag){
        this.moveable = tag;
    }
}
