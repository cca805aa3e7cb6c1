/*
 * Gson type token for MapAddress itself, not wrapped in JSONResult.
 */
package com.zalnera.onetimer.activity;

import com.google.gson.reflect.TypeToken;
import com.zalnera.onetimer.model.MapAddress;

class MapAddressType extends TypeToken<MapAddress> {
   MapAddressType(NoteTraceActivity activity) {
   }
}
