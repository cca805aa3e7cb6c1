/*
 * Shows the submit button while the input has text and searches tags for it; when the input is
 * empty it hides the button and calls searchTags with null.
 */
package com.zalnera.onetimer.activity;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.heytap.mcssdk.f.c_2;

class ItemEditTextWatcher implements TextWatcher {

    final ItemEditActivity activity;

    ItemEditTextWatcher(ItemEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public
    void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public
    void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public
    void afterTextChanged(Editable editable) {

        if (editable != null && !c_2.isNullOrEmpty(editable.toString())) {
            this.activity.submitButton.setVisibility(View.VISIBLE);
            // visible is false right after ItemEditTagClickListener fills the input, so that one
            // change skips the search; setting it true restores searching on the next edit.
            if (this.activity.visible) {
                this.activity.searchTags(editable.toString());
            }
            this.activity.visible = true;
        } else {
            this.activity.submitButton.setVisibility(View.GONE);
            // Empty input still reaches searchTags, with null, and the adapter is then told to
            // redraw.
            this.activity.searchTags(null);
            this.activity.adapter.notifyDataSetChanged();
        }
    }
}
