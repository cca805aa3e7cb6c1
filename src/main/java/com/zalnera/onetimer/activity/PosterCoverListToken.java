/*
 * Captures JSONResult<List<PosterCover>> as a runtime Type so Gson can parse the list of poster
 * covers.
 */
package com.zalnera.onetimer.activity;

import com.google.gson.reflect.TypeToken;
import com.zalnera.onetimer.model.JSONResult;
import com.zalnera.onetimer.model.PosterCover;

import java.util.List;

class PosterCoverListToken extends TypeToken<JSONResult<List<PosterCover>>> {
	PosterCoverListToken(ShareCardResponseHandler handler) {
	}
}
