/*
 * GAMEID selects the entry used from CHANNE_ID and BIAOQIAN; index 0 of each holds an empty
 * string.
 */
package com.ralrelix.lianmeng;

public class ConstantGame {

    public static int GAMEID = 1;
    public static final String GAME_NAME="雷电沙龙曼蛇";
    public static final String TDversion="1.01";
    public static String[] CHANNE_ID=new String[]{"","yhxjlm.sl_huawei"};//渠道号
    public static String[] BIAOQIAN = new String[]{
            "", "yhxjlm/yhxjlm_101_huawei_20190102",};
}
