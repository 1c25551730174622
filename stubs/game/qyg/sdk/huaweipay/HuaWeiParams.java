// Stand-in for the Huawei pay wrapper's parameters: holds what the game sets.
package game.qyg.sdk.huaweipay;

/**
 * The setters only store their values, and with no getters nothing can read them back.
 */
public class HuaWeiParams {
    private String appId;
    private String gamePrivateKey;
    private String gamePublicKey;
    private String payId;
    private String payRsaPrivate;

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setGamePrivateKey(String gamePrivateKey) {
        this.gamePrivateKey = gamePrivateKey;
    }

    public void setGamePublicKey(String gamePublicKey) {
        this.gamePublicKey = gamePublicKey;
    }

    public void setPayId(String payId) {
        this.payId = payId;
    }

    public void setPayRsaPrivate(String payRsaPrivate) {
        this.payRsaPrivate = payRsaPrivate;
    }
}
