// Stand-in for the united payment platform's result callback; the game calls none of its members.
package com.lemuellabs.payment;

public interface ResultCallback {
}
