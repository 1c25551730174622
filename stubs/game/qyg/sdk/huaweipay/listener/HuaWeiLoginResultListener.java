// Stand-in for a listener of the Huawei pay wrapper, which the game implements.
package game.qyg.sdk.huaweipay.listener;

public interface HuaWeiLoginResultListener {
    void onSuccess();

    void onFailed();

    void onChange();
}
