// Stand-in for material-dialogs (com.afollestad.material-dialogs:core), which no registry here
// serves: a plain android.app.Dialog with only the Builder members the app calls.
package com.afollestad.materialdialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

public class MaterialDialog extends Dialog {

    public interface SingleButtonCallback {
        void onClick(MaterialDialog dialog, DialogAction which);
    }

    public interface InputCallback {
        void onInput(MaterialDialog dialog, CharSequence input);
    }

    public interface ListCallbackSingleChoice {
        boolean onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text);
    }

    private EditText input;

    protected MaterialDialog(final Builder b) {
        super(b.context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        int pad = (int) (24 * b.context.getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(b.context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad / 2);
        if (b.title != null) {
            TextView title = new TextView(b.context);
            title.setText(b.title);
            title.setTextSize(18);
            root.addView(title);
        }
        if (b.content != null) {
            TextView content = new TextView(b.context);
            content.setText(b.content);
            root.addView(content);
        }
        if (b.customView != null) {
            root.addView(b.customView);
        }
        if (b.adapter != null) {
            RecyclerView list = new RecyclerView(b.context);
            list.setLayoutManager(new LinearLayoutManager(b.context));
            list.setAdapter(b.adapter);
            root.addView(list);
        }
        if (b.items != null) {
            ListView list = new ListView(b.context);
            list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            list.setAdapter(new ArrayAdapter<>(b.context, android.R.layout.simple_list_item_single_choice, b.items));
            if (b.selectedIndex >= 0) {
                list.setItemChecked(b.selectedIndex, true);
            }
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (b.singleChoiceCallback != null) {
                        // The boolean the callback returns is ignored here. In material-dialogs,
                        // that return value decides whether the clicked item stays checked.
                        b.singleChoiceCallback.onSelection(MaterialDialog.this, view, position, b.items[position]);
                    }
                }
            });
            root.addView(list);
        }
        if (b.inputCallback != null) {
            input = new EditText(b.context);
            input.setHint(b.inputHint);
            root.addView(input);
        }
        LinearLayout buttons = new LinearLayout(b.context);
        buttons.setGravity(android.view.Gravity.END);
        addButton(buttons, b.negativeText, DialogAction.NEGATIVE, b.onNegative, b);
        addButton(buttons, b.positiveText, DialogAction.POSITIVE, b.onPositive, b);
        root.addView(buttons);
        setContentView(root, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setCancelable(b.cancelable);
        setCanceledOnTouchOutside(b.cancelable);
        setOnCancelListener(b.cancelListener);
    }

    private void addButton(LinearLayout row, CharSequence text, final DialogAction action,
                           final SingleButtonCallback callback, final Builder b) {
        if (text == null) {
            return;
        }
        Button button = new Button(getContext());
        button.setText(text);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (action == DialogAction.POSITIVE && b.inputCallback != null) {
                    b.inputCallback.onInput(MaterialDialog.this, input.getText());
                }
                if (callback != null) {
                    callback.onClick(MaterialDialog.this, action);
                }
                dismiss();
            }
        });
        row.addView(button);
    }

    public static class Builder {
        protected final Context context;
        CharSequence title;
        CharSequence content;
        CharSequence positiveText;
        CharSequence negativeText;
        CharSequence[] items;
        int selectedIndex = -1;
        View customView;
        RecyclerView.Adapter<?> adapter;
        CharSequence inputHint;
        InputCallback inputCallback;
        ListCallbackSingleChoice singleChoiceCallback;
        SingleButtonCallback onPositive;
        SingleButtonCallback onNegative;
        DialogInterface.OnCancelListener cancelListener;
        boolean cancelable = true;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder title(int titleRes) {
            return title(context.getText(titleRes));
        }

        public Builder title(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder content(int contentRes) {
            return content(context.getText(contentRes));
        }

        public Builder content(CharSequence content) {
            this.content = content;
            return this;
        }

        /** Shows the positive button with the platform's OK label. */
        public Builder positiveText() {
            positiveText = context.getText(android.R.string.ok);
            return this;
        }

        /** Shows the negative button with the platform's Cancel label. */
        public Builder negativeText() {
            negativeText = context.getText(android.R.string.cancel);
            return this;
        }

        public Builder items(int itemsRes) {
            items = context.getResources().getTextArray(itemsRes);
            return this;
        }

        public Builder itemsCallbackSingleChoice(int selectedIndex, ListCallbackSingleChoice callback) {
            this.selectedIndex = selectedIndex;
            singleChoiceCallback = callback;
            return this;
        }

        public Builder customView(View view) {
            customView = view;
            return this;
        }

        public Builder adapter(RecyclerView.Adapter<?> adapter) {
            this.adapter = adapter;
            return this;
        }

        public Builder input(CharSequence hint, InputCallback callback) {
            inputHint = hint;
            inputCallback = callback;
            return this;
        }

        public Builder onPositive(SingleButtonCallback callback) {
            onPositive = callback;
            return this;
        }

        public Builder onNegative(SingleButtonCallback callback) {
            onNegative = callback;
            return this;
        }

        public Builder cancelListener(DialogInterface.OnCancelListener listener) {
            cancelListener = listener;
            return this;
        }

        /** Back and taps outside cancel the dialog, which reaches the cancel listener. */
        public Builder cancelable() {
            // This no-argument form can only set true, which is already the default.
            // material-dialogs' cancelable takes a boolean and can also turn cancelling off.
            cancelable = true;
            return this;
        }

        public MaterialDialog show() {
            MaterialDialog dialog = new MaterialDialog(this);
            dialog.show();
            return dialog;
        }
    }
}
