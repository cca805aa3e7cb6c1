/*
 * Gson type token that lets a MapAddress be deserialized through the TypeToken API.
 */
package com.zalnera.onetimer.adapter;

import com.google.gson.reflect.TypeToken;
import com.zalnera.onetimer.model.MapAddress;

class MapAddressTypeToken extends TypeToken<MapAddress> {
    MapAddressTypeToken(WorldNoteAdapter adapter) {}
}
