/*
 * Keeps the static LunchSettings.adFlag false on each tick of the countdown and sets it true when
 * the countdown finishes.
 */
package galsavio.christmas_magic_touch;

import android.os.CountDownTimer;

class SettingsCountdown extends CountDownTimer {
    final LunchSettings settings;

    SettingsCountdown(LunchSettings settings, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.settings = settings;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        LunchSettings.adFlag = false;
    }

    @Override
    public void onFinish() {
        LunchSettings.adFlag = true;
    }
}
