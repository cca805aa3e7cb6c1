/*
 * Stand-in for the CircleDialog library (com.mylhyl.circledialog), which no registry serves here.
 * Written from the app's callers: a dialog at the bottom of the screen that shows a title, a sub
 * title (used as a thin divider), a list of items and a negative button, styled through the
 * config callbacks. A tap on an item closes it and calls the item listener with the position as
 * both position and id; the negative button cancels it, which calls the cancel listener.
 */
package com.mylhyl.circledialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.mylhyl.circledialog.callback.CircleItemViewBinder;
import com.mylhyl.circledialog.callback.ConfigButton;
import com.mylhyl.circledialog.callback.ConfigItems;
import com.mylhyl.circledialog.callback.ConfigSubTitle;
import com.mylhyl.circledialog.callback.ConfigTitle;
import com.mylhyl.circledialog.params.ButtonParams;
import com.mylhyl.circledialog.params.ItemsParams;
import com.mylhyl.circledialog.params.SubTitleParams;
import com.mylhyl.circledialog.params.TitleParams;

public class CircleDialog extends DialogFragment {
    private Builder builder;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (builder == null) {
            // Recreated by the system without its builder: nothing to show.
            builder = new Builder();
            dismissAllowingStateLoss();
        }
        Context context = requireContext();
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        final Builder b = builder;
        if (b.title != null) {
            TextView title = text(context, b.title, b.titleParams.textColor, b.titleParams.textSize);
            if (b.titleParams.height > 0) title.setPadding(0, 0, 0, 0);
            root.addView(title, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    b.titleParams.height > 0 ? b.titleParams.height : ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        if (b.subTitle != null) {
            TextView sub = text(context, b.subTitle, 0xFF999999, 0);
            if (b.subTitleParams.backgroundColor != 0) sub.setBackgroundColor(b.subTitleParams.backgroundColor);
            if (b.subTitleParams.height > 0) sub.setPadding(0, 0, 0, 0);
            root.addView(sub, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    b.subTitleParams.height > 0 ? b.subTitleParams.height : ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        for (int i = 0; b.items != null && i < b.items.length; i++) {
            TextView item = text(context, String.valueOf(b.items[i]), b.itemsParams.textColor, b.itemsParams.textSize);
            if (b.itemsViewBinder != null) b.itemsViewBinder.onBinder(item, b.items[i], i, i);
            final int position = i;
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissAllowingStateLoss();
                    // The parent argument is always null in this stub, whereas an Android list
                    // calls OnItemClickListener with its own AdapterView, so item listeners here
                    // can rely only on the view, position and id.
                    if (b.itemListener != null) b.itemListener.onItemClick(null, v, position, position);
                }
            });
            root.addView(item);
        }
        if (b.negative != null) {
            TextView button = text(context, b.negative, b.negativeParams.textColor, b.negativeParams.textSize);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.cancel();
                    if (b.negativeListener != null) b.negativeListener.onClick(v);
                }
            });
            root.addView(button);
        }
        dialog.setContentView(root);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        return dialog;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (builder != null && builder.cancelListener != null) builder.cancelListener.onCancel(dialog);
    }

    private static TextView text(Context context, String text, int color, float size) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextColor(color);
        if (size > 0) view.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        view.setGravity(Gravity.CENTER);
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        view.setPadding(pad, pad, pad, pad);
        return view;
    }

    public static class Builder {
        private String title, subTitle, negative;
        private Object[] items;
        private AdapterView.OnItemClickListener itemListener;
        private CircleItemViewBinder itemsViewBinder;
        private View.OnClickListener negativeListener;
        private DialogInterface.OnCancelListener cancelListener;
        private final TitleParams titleParams = new TitleParams();
        private final SubTitleParams subTitleParams = new SubTitleParams();
        private final ItemsParams itemsParams = new ItemsParams();
        private final ButtonParams negativeParams = new ButtonParams();

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder configTitle(ConfigTitle config) {
            config.onConfig(titleParams);
            return this;
        }

        public Builder setSubTitle(String subTitle) {
            this.subTitle = subTitle;
            return this;
        }

        public Builder configSubTitle(ConfigSubTitle config) {
            config.onConfig(subTitleParams);
            return this;
        }

        public Builder setItems(Object[] items, AdapterView.OnItemClickListener listener) {
            this.items = items;
            this.itemListener = listener;
            return this;
        }

        public Builder setItemsViewBinder(CircleItemViewBinder binder) {
            this.itemsViewBinder = binder;
            return this;
        }

        public Builder configItems(ConfigItems config) {
            config.onConfig(itemsParams);
            return this;
        }

        public Builder setNegative(String text, View.OnClickListener listener) {
            this.negative = text;
            this.negativeListener = listener;
            return this;
        }

        public Builder configNegative(ConfigButton config) {
            config.onConfig(negativeParams);
            return this;
        }

        public Builder setOnCancelListener(DialogInterface.OnCancelListener listener) {
            this.cancelListener = listener;
            return this;
        }

        public CircleDialog show(FragmentManager manager) {
            CircleDialog dialog = new CircleDialog();
            dialog.builder = this;
            dialog.show(manager, "circleDialog");
            return dialog;
        }
    }
}
