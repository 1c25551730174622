// Stand-in for the united payment platform's listener, which the game implements.
package com.lemuellabs.payment;

public interface UnitedListener {
    void cancel(int code);

    void complete(int code, boolean success);

    void pay(int code, int amount, int type, ResultCallback callback);
}
