// Stand-in for the ad SDK's interstitial listener, which the game implements.
package game.qyg.sdk.listener;

public interface ChaPingListener {
    void onAdClick(String msg);

    void onAdFailed(String msg);

    void onAdPresent(String msg);

    void onAdClosed(String msg);

    void onAdNoAd(String msg);

    void onShowQuDao(String msg);
}
