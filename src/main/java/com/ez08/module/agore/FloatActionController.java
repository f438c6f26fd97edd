package com.ez08.module.agore;

import android.content.Context;
import android.content.Intent;

/**
 * Starts and stops AgeroService, the floating window that leads back to a video call.
 */
public class FloatActionController {

    private static FloatActionController mInstance = new FloatActionController();

    private FloatActionController() {
    }

    public static FloatActionController getInstance() {
        return mInstance;
    }

    public void startMonkServer(Context context) {
        context.startService(new Intent(context, AgeroService.class));
    }

    public void stopMonkServer(Context context) {
        context.stopService(new Intent(context, AgeroService.class));
    }
}
