/*
 * Runs the wallpaper's frame loop: each message with code 0 makes the engine draw one frame, which
 * itself queues the next message 0, and then advances the tick count that timed background
 * rotation reads.
 */
package galsavio.christmas_magic_touch;

import android.os.Handler;
import android.os.Message;

class EngineHandler extends Handler {
    final MagicTouchEngine engine;

    EngineHandler(MagicTouchEngine engine) {
        this.engine = engine;
    }

    @Override
    public void handleMessage(Message message) {
        super.handleMessage(message);
        switch (message.what) {
            default:
                break;
            case 0:
                try {
                    engine.drawFrame();
                    engine.incrementTickCount();
                    break;
                } catch (NullPointerException e) {
                    engine.drawFrame();
                }
                break;
        }
    }
}
