/*
 * Contract for driving a floating window: show, hide, edge placement, movability, a default
 * position, one or several bitmaps, and an obtain counter that can be set or incremented.
 */
package floatwindow.xishuang.float_lib;

import android.graphics.Bitmap;

public interface FloatCallBack {

    /**
     * 指引用户
     */
    void guideUser(int type);

    void showLeft();

    void setTopHeight(int topHeight);

    void edgeLeftCenter();

    void addObtainNumer();

    void setObtainNumber(int obtainus);

    void setType(int type);

    void setImage(Bitmap bitmap);

    void setImages(Bitmap[] bitmaps);

    void show();

    void hide();

    void setMoveable(boolean b);

    void setDefPosition(int rawX, int rawY);
}
