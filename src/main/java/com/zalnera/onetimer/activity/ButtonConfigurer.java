package com.zalnera.onetimer.activity;

import com.heytap.mcssdk.f.c_2;
import com.mylhyl.circledialog.callback.ConfigButton;
import com.mylhyl.circledialog.params.ButtonParams;
import com.zalnera.onetimer.R;

/**
 * Styles the dialog buttons with the black2 color and an 18 size.
 */
class ButtonConfigurer implements ConfigButton {
	private final SharedItemNoteActivity activity;

	ButtonConfigurer(SharedItemNoteActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onConfig(ButtonParams params) {
		//noinspection deprecation
		params.textColor = activity.getResources().getColor(R.color.black2);
		// c_2.spToPx converts 18 through the activity context; its unit is not shown here.
		params.textSize = c_2.spToPx(activity, (float) 18.0);
	}
}
