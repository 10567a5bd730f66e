package my.alvinex.common;

import my.alvinex.common.settings.GlobalConfig;
import my.alvinex.common.update.UpdateController;

/**
 * The launcher's base. The app starts the update itself; the game starts only once the game is
 * entered (the agreement given, or back from the app's settings), which drives that flow on to it.
 */
public abstract class SplashActivityBase extends FirstActivityBase {
    @Override
    public void EnterGame() {
        GlobalConfig.isGameEntered = true;
        UpdateController.getInstance().advance();
    }
}
