package com.zalnera.onetimer.activity;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

/**
 * Shows the save button while there is any text or any photo.
 */
class ItemNoteEditTextWatcher implements TextWatcher {
    final ItemNoteEditActivity activity;

    ItemNoteEditTextWatcher(ItemNoteEditActivity itemNoteEditActivity) {
        activity = itemNoteEditActivity;
    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Text is checked first; images keep the button visible even when the text is empty.
        if (editable != null && editable.length() > 0) {
            activity.saveButton.setVisibility(View.VISIBLE);
        } else if (activity.photos.size() > 0) {
            activity.saveButton.setVisibility(View.VISIBLE);
        } else {
            activity.saveButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int j, int k) {
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int j, int k) {
    }
}
