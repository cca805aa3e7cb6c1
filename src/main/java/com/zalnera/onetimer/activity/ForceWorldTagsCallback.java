/*
 * Fills ForceWorldActivity from one JSON answer holding two lists of string maps. "tags" become
 * WorldTag objects shown as clickable "#name" links in the header text, and "stickies" become
 * StickyNote objects whose adapter is then refreshed. The callback writes straight into the
 * activity's fields and reuses selectedTag, selectedNote and clickSpan as scratch slots, so
 * afterwards they hold the last tag, note and span handled. Parse errors are printed and otherwise
 * ignored; failed requests do nothing.
 */
package com.zalnera.onetimer.activity;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.heytap.mcssdk.f.c_2;
import com.zalnera.onetimer.R;
import com.zalnera.onetimer.model.JSONResult;
import com.zalnera.onetimer.model.StickyNote;
import com.zalnera.onetimer.model.WorldTag;
import com.zalnera.onetimer.utils.ResultCallback;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

class ForceWorldTagsCallback implements ResultCallback {
	final ForceWorldActivity activity;

	ForceWorldTagsCallback(ForceWorldActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReqFailed(Object responseObj) {
	}

	@Override
	public void onReqSuccess(Object responseObj) {
		String responseStr = (String) responseObj;
		if (!c_2.isNullOrEmpty(responseStr)) {
			try {
				Type mapType = new WorldTagMapListTypeToken(this).getType();
				Gson gson = new Gson();
				JSONResult<Map<String, List<Map<String, String>>>> mapResult = gson.fromJson(responseStr, mapType);
				// Any nonzero code, or an answer without data, leaves the screen unchanged.
				if (mapResult != null && mapResult.code == 0 && mapResult.data != null) {
					// A missing or empty "tags" list keeps the old tags and header text, and the
					// header visibility is not touched.
					List<Map<String, String>> tags = mapResult.data.get("tags");
					if (tags != null && tags.size() > 0) {
						activity.headerEmptyText.setVisibility(View.VISIBLE);
						// Clearing first makes a repeated answer replace the tag list rather than
						// append to it.
						activity.worldTags.clear();
						for (int i = 0; i < tags.size(); i++) {
							activity.selectedTag = new WorldTag();
							activity.selectedTag.tag_id = tags.get(i).get("tag_id");
							activity.selectedTag.name = tags.get(i).get("name");
							activity.worldTags.add(activity.selectedTag);
						}
						SpannableStringBuilder tagBuilder = new SpannableStringBuilder();
						int tagOffset = 0;
						for (int i = 0; i < activity.worldTags.size(); i++) {
							activity.selectedTag = activity.worldTags.get(i);
							tagBuilder.append("#" + activity.selectedTag.name + "      ");
							// The span receives the tag's position i in worldTags.
							activity.clickSpan = new ForceWorldTagSpan(this, R.color.black2, false, activity, i);
							// The span covers "#" plus the name but not the trailing spaces:
							// "trip" at offset 0 spans 0 to 5.
							tagBuilder.setSpan(activity.clickSpan, tagOffset, tagOffset + activity.selectedTag.name.length() + 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
							// Each entry adds "#", the name and six spaces, that is name length +
							// 7 characters; after "trip" the next span starts at 11.
							tagOffset += activity.selectedTag.name.length() + 7;
						}
						// LinkMovementMethod is what routes taps on the text to the clickable
						// spans.
						activity.headerEmptyText.setMovementMethod(LinkMovementMethod.getInstance());
						// A transparent highlight keeps tapped links from being tinted.
						activity.headerEmptyText.setHighlightColor(ContextCompat.getColor(activity, R.color.transparent));
						activity.headerEmptyText.setText(tagBuilder);
						activity.headerEmptyText.getPaint().setFakeBoldText(true);
					}
					// Stickies are handled even when tags are missing: an absent list keeps the
					// old notes, while an empty list clears them.
					List<Map<String, String>> stickyList = mapResult.data.get("stickies");
					if (stickyList != null) {
						activity.stickyNotes.clear();
						for (int i = 0; i < stickyList.size(); i++) {
							activity.selectedNote = new StickyNote();
							activity.selectedNote.nid = stickyList.get(i).get("nid");
							activity.selectedNote.brief = stickyList.get(i).get("brief");
							activity.stickyNotes.add(activity.selectedNote);
						}
						activity.stickyAdapter.notifyDataSetChanged();
					}
				}
			} catch (JsonParseException jp) {
				jp.printStackTrace();
			}
		}
	}
}
