package my.alvinex.common;

import my.alvinex.common.update.UpdateController;

/**
 * The launcher's base. The app starts the update itself; entering the game (the agreement given,
 * or back from the app's settings) drives that flow on to the game.
 */
public abstract class SplashActivityBase extends FirstActivityBase {
    @Override
    public void EnterGame() {
        UpdateController.getInstance().advance();
    }
}
