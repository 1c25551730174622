// Stand-in for TalkingData's game account: keeps and logs what the game sets.
package com.tendcloud.tenddata;

import android.util.Log;

/**
 * Each setAccount call replaces the single current account that getCurrent returns; the setters
 * only record and log, reporting nothing to TalkingData.
 */
public class TDGAAccount {

    public enum AccountType { ANONYMOUS }

    private static TDGAAccount current;
    private final String accountId;
    private AccountType accountType;
    private String gameServer;

    private TDGAAccount(String accountId) {
        this.accountId = accountId;
    }

    public static TDGAAccount setAccount(String accountId) {
        current = new TDGAAccount(accountId);
        Log.d("TalkingDataGA", "account " + accountId);
        return current;
    }

    public static TDGAAccount getCurrent() {
        return current;
    }

    public void setAccountType(AccountType type) {
        accountType = type;
        Log.d("TalkingDataGA", "account type " + type);
    }

    public void setGameServer(String server) {
        gameServer = server;
        Log.d("TalkingDataGA", "game server " + server);
    }

    public String getAccountId() {
        return accountId;
    }

    public AccountType getAccountType() {
        return accountType;
    }

    public String getGameServer() {
        return gameServer;
    }
}
