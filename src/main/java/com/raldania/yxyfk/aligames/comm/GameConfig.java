/*
 * Holds the fixed game ID passed to the SDK at initialization.
 */
package com.raldania.yxyfk.aligames.comm;

public class GameConfig {
    // 游戏ID
    public static final int GAME_ID = 1131810;

}
