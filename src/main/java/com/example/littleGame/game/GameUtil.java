/*
 * Immutable description of a shown page; the show/hide log helpers in HttpBase read its app id and
 * H5 flag.
 */
package com.example.littleGame.game;

/**
 * What a shown page is: a plain page, a native game or an H5 game, with its app id.
 */
public class GameUtil {
    private final String appId;
    private final boolean game;
    private final boolean h5Game;

    public GameUtil(String appId, boolean game, boolean h5Game) {
        this.appId = appId;
        this.game = game;
        this.h5Game = h5Game;
    }

    public String getAppId() {
        return appId;
    }

    public boolean isGame() {
        return game;
    }

    public boolean isH5Game() {
        return h5Game;
    }
}
