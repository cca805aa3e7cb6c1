/*
 * Supplies the AppUpdate type to Gson through getType(). The constructor's callback argument is
 * not stored.
 */
package com.zalnera.onetimer.activity;

import com.google.gson.reflect.TypeToken;
import com.zalnera.onetimer.model.AppUpdate;

class AppUpdateTypeToken extends TypeToken<AppUpdate> {
    AppUpdateTypeToken(NowDoingUpdateCallback nowDoingUpdateCallback) {
    }
}
