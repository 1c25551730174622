/*
 * Lets callers drive the float button through one object without holding the service.
 * startMonkServer asks Android for FloatMonkService, whose onCreate registers itself here, and
 * every later show, hide or setter call is passed on to it. Before that registration, and after
 * the service passes null on destroy, the guarded calls are silently dropped. Settings made before
 * the service exists are therefore lost, not queued.
 */
package floatwindow.xishuang.float_lib;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

/**
 * Singleton that starts and stops the float service and forwards each call to the FloatCallBack
 * that the running service registered. With no service running the calls do nothing.
 */
public class FloatActionController {

    /**
     * Created eagerly with the class, so getInstance never returns null.
     */
    private static final FloatActionController instance = new FloatActionController();
    /**
     * The running service, or null when none is registered; there is one slot, so a second
     * registration replaces the first.
     */
    private FloatCallBack mFloatCallBack;

    private FloatActionController() {
    }

    public static FloatActionController getInstance() {
        return instance;
    }

    /**
     * Only requests the start: Android creates the service later, so no callback is registered yet
     * when this returns.
     */
    public void startMonkServer(Context context) {
        context.startService(new Intent(context, FloatMonkService.class));
    }

    public void stopMonkServer(Context context) {
        context.stopService(new Intent(context, FloatMonkService.class));
    }

    /**
     * The service registers itself on create and passes null on destroy.
     */
    public void registerCallLittleMonk(FloatCallBack callBack) {
        mFloatCallBack = callBack;
    }

    public void show() {
        if (mFloatCallBack != null) mFloatCallBack.show();
    }

    public void hide() {
        if (mFloatCallBack != null) mFloatCallBack.hide();
    }

    public void showLeft() {
        if (mFloatCallBack != null) mFloatCallBack.showLeft();
    }

    public void edgeLeftCenter() {
        if (mFloatCallBack != null) mFloatCallBack.edgeLeftCenter();
    }

    public void setType(int type) {
        if (mFloatCallBack != null) mFloatCallBack.setType(type);
    }

    public void setTopHeight(int topHeight) {
        if (mFloatCallBack != null) mFloatCallBack.setTopHeight(topHeight);
    }

    public void setObtainNumber(int number) {
        if (mFloatCallBack != null) mFloatCallBack.setObtainNumber(number);
    }

    public void setImage(Bitmap bitmap) {
        if (mFloatCallBack != null) mFloatCallBack.setImage(bitmap);
    }

    public void setImages(Bitmap[] bitmaps) {
        if (mFloatCallBack != null) mFloatCallBack.setImages(bitmaps);
    }

    public void setMoveable(boolean b) {
        if (mFloatCallBack != null) mFloatCallBack.setMoveable(b);
    }

    public void setDefPosition(int rawX, int rawY) {
        if (mFloatCallBack != null) mFloatCallBack.setDefPosition(rawX, rawY);
    }
}
