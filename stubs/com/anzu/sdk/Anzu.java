/*
 * Stand-in for the Anzu SDK, which can't be had here: only the call EAAnzu makes by reflection.
 * It keeps the context it is given.
 */
package com.anzu.sdk;

import android.content.Context;

public class Anzu {
    public static Context context;

    public static void SetContext(Context newContext) {
        context = newContext;
    }
}
