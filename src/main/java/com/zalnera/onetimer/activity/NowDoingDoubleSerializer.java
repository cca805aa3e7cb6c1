/*
 * A Gson serializer for Double values in NowDoingActivity. The constructor ignores its argument,
 * and any object other than a Double fails at the cast.
 */
package com.zalnera.onetimer.activity;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.math.BigDecimal;

class NowDoingDoubleSerializer implements JsonSerializer {
    NowDoingDoubleSerializer(NowDoingActivity nowDoingActivity) {
    }

    // NaN is written as 0; finite values from 0.01 up are rounded to six decimals
    @Override
    public JsonElement serialize(Object obj, Type type, JsonSerializationContext context) {
        Double value = (Double)obj;
        // Infinite values and anything below 0.01, negatives included, are written unchanged.
        // Other values are rounded half up from their exact binary value; for example, 1.23456789
        // becomes 1.234568.
        return value.isNaN() ? (new JsonPrimitive(Integer.valueOf(0))) : ((value.isInfinite() || value.doubleValue() < 0.01D) ? new JsonPrimitive(value) : new JsonPrimitive((new BigDecimal(value.doubleValue())).setScale(6, BigDecimal.ROUND_HALF_UP)));
    }
}
