/*
 * Owns the floating button for as long as the service lives. onCreate registers with
 * FloatActionController, has FloatWindowManager add a new FloatLayout, then broadcasts the ready
 * event. onDestroy reverses the first two steps, so controller calls reach mFloatLayout only while
 * it is on the window. Each FloatCallBack method passes straight to the layout, except the badge
 * count, which is also kept here.
 */
package floatwindow.xishuang.float_lib;

import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.IBinder;
import android.view.View;

import floatwindow.xishuang.float_lib.view.FloatLayout;

/**
 * The float service: puts a FloatLayout on the window, registers with FloatActionController and
 * drives the layout from its calls. Once the view is on the window it sends "floatLayoutEvent"
 * with ind -2.
 */
public class FloatMonkService extends Service implements FloatCallBack {

    private FloatLayout mFloatLayout;
    private int obtainNumber;

    @Override
    public void onCreate() {
        super.onCreate();
        FloatActionController.getInstance().registerCallLittleMonk(this);
        mFloatLayout = FloatWindowManager.createFloatWindow(this);
        // The broadcast goes out only after addView, so a receiver can act on a button that is
        // already on the window.
        Intent i = new Intent("floatLayoutEvent");
        i.putExtra("key", "value");
        i.putExtra("ind", -2);
        sendBroadcast(i);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        // Unregistering before the removal keeps controller calls from reaching a layout that is
        // off the window.
        FloatActionController.getInstance().registerCallLittleMonk(null);
        FloatWindowManager.removeFloatWindow(this, mFloatLayout);
        super.onDestroy();
    }

    /**
     * Nothing in the library asks for a guide, so there is none to show.
     */
    @Override
    public void guideUser(int type) {
    }

    @Override
    public void showLeft() {
        mFloatLayout.showLeft();
    }

    @Override
    public void setTopHeight(int topHeight) {
        mFloatLayout.setTopHeight(topHeight);
    }

    @Override
    public void edgeLeftCenter() {
        mFloatLayout.edgeLeftCenter();
    }

    @Override
    public void addObtainNumer() {
        // Counts up from the last value set: 2 becomes 3, and the badge stays visible.
        setObtainNumber(obtainNumber + 1);
    }

    @Override
    public void setObtainNumber(int obtainus) {
        obtainNumber = obtainus;
        mFloatLayout.setDragFlagViewText(obtainus);
        // The badge shows only for a positive count: 2 shows "2", while 0 or a negative number
        // hides it.
        mFloatLayout.setDragFlagViewVisibility(obtainus > 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setType(int type) {
        mFloatLayout.setType(type);
    }

    @Override
    public void setImage(Bitmap bitmap) {
        mFloatLayout.setImage(bitmap);
    }

    @Override
    public void setImages(Bitmap[] bitmaps) {
        mFloatLayout.setImages(bitmaps);
    }

    @Override
    public void show() {
        mFloatLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void hide() {
        mFloatLayout.setVisibility(View.GONE);
    }

    @Override
    public void setMoveable(boolean b) {
        mFloatLayout.setMoveable(b);
    }

    @Override
    public void setDefPosition(int rawX, int rawY) {
        mFloatLayout.setDefPosition(rawX, rawY);
    }
}
