/*
 * Turns a note-detail JSON response into a WorldNote and fills ItemNoteInfoActivity's views from
 * it. The callback writes activity.note and other activity fields directly, so later activity code
 * reads the note from there. After parsing it sets the owner controls, gender icon, duration,
 * content, audio row, badge, interaction group and photo views, and calls showAddress and
 * updateTitle last. The waveform download and photo taps are handed to ItemNoteWaveResponseHandler
 * and PhotoClickListener, each given this callback.
 */
package com.zalnera.onetimer.activity;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.heytap.mcssdk.f.c_2;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalnera.onetimer.R;
import com.zalnera.onetimer.model.JSONResult;
import com.zalnera.onetimer.model.NotePhoto;
import com.zalnera.onetimer.model.OKHttpClientFactory;
import com.zalnera.onetimer.model.WorldNote;
import com.zalnera.onetimer.utils.HttpResponseCallback;
import com.zalnera.onetimer.utils.ResultCallback;

import java.lang.reflect.Type;

class ItemNoteInfoCallback implements ResultCallback {
   final ItemNoteInfoActivity activity;

   ItemNoteInfoCallback(ItemNoteInfoActivity activity) {
      this.activity = activity;
   }

   /**
    * A failed request leaves every view as it was.
    */
   public void onReqFailed(Object result) {
   }

   public void onReqSuccess(Object result) {
      String response = (String)result;
      // Parsing is skipped when c_2.isNullOrEmpty reports the response empty; nothing on screen
      // changes then.
      if (!c_2.isNullOrEmpty(response)) {
         try {
            // The type from WorldNoteToken tells Gson what to build; data is later cast to
            // WorldNote on that basis.
            Type type = (new WorldNoteToken(this)).getType();
            JSONResult jsonResult = (JSONResult)(new Gson()).fromJson(response, type);
            // Only code 0 with data counts; any other code, or a null parse result, leaves the
            // screen untouched.
            if (jsonResult != null && jsonResult.code == 0 && jsonResult.data != null) {
               this.activity.note = (WorldNote)jsonResult.data;
               // When the logged-in user wrote the note, delete is shown and edit hidden; for
               // anyone else these buttons keep their current state.
               if (this.activity.currentUser != null && this.activity.currentUser.logined() && this.activity.currentUser.getUser_id().equals(this.activity.note.uid)) {
                  this.activity.deleteButton.setVisibility(View.VISIBLE);
                  this.activity.deleteButton.setText(R.string.note_delete);
                  this.activity.editButton.setVisibility(View.GONE);
               }

               this.activity.tagButton.setText(this.activity.note.nickname);
               // The female icon is the default; it is replaced only when gender is exactly "M",
               // so empty or any other value keeps it.
               this.activity.likeIcon = this.activity.getResources().getDrawable(R.drawable.icon_note_female);
               if (!c_2.isNullOrEmpty(this.activity.note.gender) && this.activity.note.gender.equals("M")) {
                  this.activity.likeIcon = this.activity.getResources().getDrawable(R.drawable.icon_note_male);
               }

               // setCompoundDrawables draws with the drawable's own bounds, so they must be set
               // first: here a 10dp square shifted 4dp down.
               this.activity.likeIcon.setBounds(0, c_2.dpToPx(this.activity, 4.0F), c_2.dpToPx(this.activity, 10.0F), c_2.dpToPx(this.activity, 14.0F));
               this.activity.tagButton.setCompoundDrawables((Drawable)null, (Drawable)null, this.activity.likeIcon, (Drawable)null);
               // end_time and start_time must parse as longs; a NumberFormatException is not
               // caught by the JsonParseException handler below.
               this.activity.moreButton.setText(String.format(this.activity.getResources().getString(R.string.note_duration_format), c_2.hoursBetween(Long.parseLong(this.activity.note.end_time), Long.parseLong(this.activity.note.start_time))));
               this.activity.tagNameText.setText("#" + this.activity.note.tag_name);
               // Empty content hides the text and clears it, so text from an earlier note does not
               // linger.
               if (!c_2.isNullOrEmpty(this.activity.note.content)) {
                  this.activity.dateText.setVisibility(View.VISIBLE);
                  this.activity.dateText.setText(this.activity.note.content);
               } else {
                  this.activity.dateText.setVisibility(View.GONE);
                  this.activity.dateText.setText("");
               }

               // The audio row needs both an audio value and a waveform file; the waveform is
               // fetched asynchronously and the request is kept in activity.httpRequest.
               if (!c_2.isNullOrEmpty(this.activity.note.audio) && !c_2.isNullOrEmpty(this.activity.note.waveform_file)) {
                  this.activity.audioLayout.setVisibility(View.VISIBLE);
                  this.activity.httpRequest = (new okhttp3.Request.Builder()).url(this.activity.note.waveform_file).build();
                  HttpResponseCallback responseCallback = new HttpResponseCallback<>(new ItemNoteWaveResponseHandler(this));
                  OKHttpClientFactory.getAsyncHttpClient().newCall(this.activity.httpRequest).enqueue(responseCallback);
                  // Defaulting duration to "0" keeps Long.valueOf below from failing on an empty
                  // value.
                  if (c_2.isNullOrEmpty(this.activity.note.duration)) {
                     this.activity.note.duration = "0";
                  }

                  this.activity.progressText.setText(c_2.formatClock(Long.valueOf(this.activity.note.play_time), false) + "/" + c_2.formatClock(Long.valueOf(this.activity.note.duration)));
               } else {
                  this.activity.audioLayout.setVisibility(View.GONE);
               }

               this.activity.commentCountText.setText(c_2.formatPostTime(this.activity.note.post_time, true));
               ItemNoteInfoActivity.updateLikeView(this.activity);
               // Badge priority: recommended (rtime above 0) beats hot; with neither, resource 0
               // clears the image.
               if (this.activity.note.rtime > 0) {
                  this.activity.avatarImage.setImageResource(R.drawable.badge_recommend);
               } else if (this.activity.note.hot > 0) {
                  this.activity.avatarImage.setImageResource(R.drawable.badge_hot);
               } else {
                  this.activity.avatarImage.setImageResource(0);
               }

               // For the user's own note the interaction group is hidden; otherwise it is shown,
               // and can_interact 0 dims the chat button to 0.2 and removes its listener, while
               // any other value restores full opacity with the activity as listener.
               if (!c_2.isNullOrEmpty(this.activity.currentUser.getUser_id()) && this.activity.note.uid.equals(this.activity.currentUser.getUser_id())) {
                  this.activity.group.setVisibility(View.GONE);
               } else {
                  this.activity.group.setVisibility(View.VISIBLE);
                  if (this.activity.note.can_interact == 0) {
                     this.activity.chatButton.setAlpha(0.2F);
                     this.activity.chatButton.setOnClickListener((View.OnClickListener)null);
                  } else {
                     this.activity.chatButton.setAlpha(1.0F);
                     this.activity.chatButton.setOnClickListener(this.activity);
                  }
               }

               if (this.activity.note.photos != null && this.activity.note.photos.size() > 0) {
                  for(int index = 0; index < this.activity.note.photos.size(); ++index) {
                     NotePhoto photo = (NotePhoto)this.activity.note.photos.get(index);
                     ImageView imageView = new ImageView(this.activity);
                     // Each photo fills the screen width minus 40dp and keeps its aspect ratio; a
                     // 1000x500 photo at 680px width is 340px high. A zero width in the data
                     // leaves the height to wrap the image.
                     int width = OneTimerApplication.screenWidth - c_2.dpToPx(this.activity, 40.0F);
                     int height = photo.w != 0 ? photo.h * width / photo.w : LinearLayout.LayoutParams.WRAP_CONTENT;
                     LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
                     params.setMargins(0, 0, 0, c_2.dpToPx(this.activity, 6.0F));
                     imageView.setLayoutParams(params);
                     // The full photo URL is preferred; the thumbnail is used only when it is
                     // empty.
                     if (!c_2.isNullOrEmpty(photo.photo)) {
                        ImageLoader.getInstance().displayImage(photo.photo, imageView);
                     } else {
                        ImageLoader.getInstance().displayImage(photo.thumb, imageView);
                     }

                     // The listener is given the photo's index in note.photos.
                     imageView.setOnClickListener(new PhotoClickListener(this, index));
                     this.activity.commentLayout.addView(imageView);
                  }
               }

               // Address and title come last, after activity.note holds the parsed note.
               this.activity.showAddress();
               this.activity.updateTitle();
            }
         } catch (JsonParseException e) {
            e.printStackTrace();
         }
      }

   }
}
