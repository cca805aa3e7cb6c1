/*
 * Lists the items returned by Constants.getItemArr() by their "name" value, under a navigation bar
 * whose right button is hidden and whose no-hint text is forced visible. Row taps go to
 * ItemAddItemClickListener and the left button to ItemAddCloseListener; both are given this
 * activity.
 */
package com.zalnera.onetimer.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.zalnera.onetimer.R;
import com.zalnera.onetimer.common.Constants;

import java.util.List;
import java.util.Map;

public class ItemAddActivity extends BaseActivity {
	private Button addButton;
	private TextView titleView;
	private Button secondButton;
	private ListView listView;
	private TextView hintView;
	private ItemAdapter adapter;

	/**
	 * Read once in onCreate. The adapter reads this field directly, so it must be set before the
	 * list is bound.
	 */
	List<Map<String, String>> items;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_item_add);
		items = Constants.getItemArr();
		addButton = findViewById(R.id.leftButton);
		addButton.setOnClickListener(new ItemAddCloseListener(this));
		secondButton = findViewById(R.id.rightButton);
		titleView = findViewById(R.id.title);
		titleView.setText(R.string.nav_activity_item_add);
		secondButton.setVisibility(View.GONE);
		hintView = findViewById(R.id.nohintText);
		hintView.setVisibility(View.VISIBLE);
		listView = findViewById(R.id.listview);
		adapter = new ItemAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new ItemAddItemClickListener(this));

	}

	private class ItemAdapter extends BaseAdapter {
		private Context context;

		ItemAdapter() {
			this.context = ItemAddActivity.this;
		}

		@Override
		public int getCount() {
			// A null list shows as empty rather than throwing.
			return items == null ? 0 : items.size();
		}

		@Override
		public Object getItem(int i) {
			// Rows are not exposed as objects. Only the position, echoed back as the id,
			// identifies a row.
			return null;
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public View getView(int i, View view, ViewGroup viewGroup) {
			NameHolder nameHolder;
			// Recycled rows keep their NameHolder in the view tag. Inflation, the lookup of tvName
			// and the bold setup therefore happen once per row view, not on every bind.
			if (view == null) {
				LayoutInflater inflater = LayoutInflater.from(context);
				view = inflater.inflate(R.layout.list_item_sugg_item, viewGroup, false);
				nameHolder = new NameHolder(view);
				view.setTag(nameHolder);
			} else {
				nameHolder = (NameHolder) view.getTag();
			}
			nameHolder.nameView.setText(items.get(i).get("name"));

			return view;
		}

		private class NameHolder {
			private TextView nameView;

			public NameHolder(View view) {
				nameView = view.findViewById(R.id.tvName);
				nameView.getPaint().setFakeBoldText(true);
			}
		}
	}
}
