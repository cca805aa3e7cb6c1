/*
 * Supplies the generic type JSONResult<List<ItemMember>> to Gson through getType(). The
 * constructor ignores its argument.
 */
package com.zalnera.onetimer.activity;

import com.google.gson.reflect.TypeToken;
import com.zalnera.onetimer.model.ItemMember;
import com.zalnera.onetimer.model.JSONResult;

import java.util.List;

class ItemMemberListTypeToken extends TypeToken<JSONResult<List<ItemMember>>> {
    ItemMemberListTypeToken(ItemMembersCallback itemMembersCallback) {
    }
}
