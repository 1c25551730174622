// Stand-in for the ad SDK's init listener, which the game implements.
package game.qyg.sdk.listener;

public interface InitListener {
    void initChaPingSuccess();

    void initChaPintFailed(String errMsg);

    void initShiPinSuccess();

    void initShiPinFailed(String errMsg);
}
