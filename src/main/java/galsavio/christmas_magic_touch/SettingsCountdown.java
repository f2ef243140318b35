package galsavio.christmas_magic_touch;

import android.os.CountDownTimer;

/**
 * Holds the static LunchSettings.adFlag false while running and true once finished.
 */
class SettingsCountdown extends CountDownTimer {
    final LunchSettings settings;

    SettingsCountdown(LunchSettings settings1, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        settings = settings1;
    }

    @Override
    public void onTick(long millisUntilFinished1) {
        LunchSettings.adFlag = false;
    }

    @Override
    public void onFinish() {
        LunchSettings.adFlag = true;
    }
}
