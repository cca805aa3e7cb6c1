/*
 * Shows a hint screen whose title depends on the integer "type" extra, with three BezierView
 * animations running behind it. The animations are configured and started each time the window
 * gains focus, which happens after layout, and are stopped in onDestroy. ImmersionBar hides the
 * navigation bar.
 */
package com.zalnera.onetimer.activity;

import android.os.Bundle;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.gyf.immersionbar.BarHide;
import com.gyf.immersionbar.ImmersionBar;
import com.zalnera.onetimer.R;
import com.zalnera.onetimer.views.BezierView;

public class HintCountActivity extends BaseActivity {
	private TextView titleView;
	private TextView confirmButton;
	private int type = 0;
	private BezierView bezierOne;
	private BezierView bezierTwo;
	private BezierView bezierThree;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hint_count);

		// A missing extra defaults to 0. Only 1 selects the second title; every other value
		// selects the first.
		type = this.getIntent().getIntExtra("type",0);

		bezierOne = findViewById(R.id.bezier_one);
		bezierTwo = findViewById(R.id.bezier_two);
		bezierThree = findViewById(R.id.bezier_three);

		titleView = findViewById(R.id.hintTitle);
		if(type == 1){
			titleView.setText(R.string.hint_count_tittle_two);
		}else{
			titleView.setText(R.string.hint_count_tittle_one);
		}
		confirmButton = findViewById(R.id.countConfirmBtn);
		confirmButton.setOnClickListener(new HintCountCloseListener(this));

		ImmersionBar.with(this)
				.hideBar(BarHide.FLAG_HIDE_NAVIGATION_BAR)
				.init();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the animations started in onWindowFocusChanged so they do not run past the
		// activity's life.
		bezierOne.stopAnimation();
		bezierTwo.stopAnimation();
		bezierThree.stopAnimation();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Runs on every focus gain, so coming back to the screen reconfigures and restarts all
		// three animations. Each view gets its own set of parameters.
		if(hasFocus){
			bezierOne.setPHeight(160,100,10,false,6000);
			bezierOne.startAnimation();

			bezierTwo.setPHeight(180,100,10,true, 8000);
			bezierTwo.startAnimation();

			bezierThree.setPHeight(200,140,70,false, 10000);
			bezierThree.startAnimation();
		}
	}

}
