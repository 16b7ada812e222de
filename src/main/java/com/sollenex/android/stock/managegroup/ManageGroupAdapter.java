/*
 * Backs an editable list of groups: each row has an EditText and a delete icon, and rename and
 * delete actions are reported to OnInteractionListener by position. Only groups with mIsDelete set
 * can be edited or deleted; the others show read-only with a transparent icon. It implements
 * Insertable and Swappable from listviewanimations so that library can insert and reorder items,
 * and it supplies undo row views. The list is the caller's own, and remove changes it without
 * calling notifyDataSetChanged.
 */
package com.sollenex.android.stock.managegroup;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.nhaarman.listviewanimations.util.Insertable;
import com.nhaarman.listviewanimations.util.Swappable;
import com.sollenex.android.R;
import com.sollenex.android.base.error.ErrorHandler;
import com.sollenex.android.common.json.CjkLengthUtils;
import com.sollenex.android.stock.BaseGroupInfo;

import java.util.List;

public class ManageGroupAdapter extends BaseAdapter implements Insertable<BaseGroupInfo>, Swappable {

    private List<BaseGroupInfo> mGroupInfos;

    private Context mContext;

    private LayoutInflater mInflater;

    private OnInteractionListener mOnInteractionListener;

    public void setGroupInfos(List<BaseGroupInfo> groupInfos) {
        mGroupInfos = groupInfos;
    }

    public void setOnInteractionListener(OnInteractionListener onInteractionListener) {
        mOnInteractionListener = onInteractionListener;
    }

    public ManageGroupAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
        mContext = context;
    }

    @Override
    public int getCount() {
        return mGroupInfos != null ? mGroupInfos.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns null for a null or empty list; an out-of-range position on a non-empty list
        // makes List.get throw.
        return mGroupInfos != null && mGroupInfos.size() > 0 ? mGroupInfos.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // Valid positions use the group's hashCode. With 3 groups, position 5 gives 0 and position
        // -1 gives -1.
        return (mGroupInfos != null && mGroupInfos.size() > position) ? (position >= 0 && position < mGroupInfos.size()) ? mGroupInfos.get(position).hashCode() : position : 0;
    }

    @Override
    public boolean hasStableIds() {
        // Stable ids come from the hashCode values above.
        return true;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.common_manage_group_item, parent, false);
            holder = new ViewHolder();
            holder.delete = (ImageView) convertView.findViewById(R.id.group_opt);
            holder.name = (EditText) convertView.findViewById(R.id.group_edit_text);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The tag holds the last committed name, which the focus listener compares against to
        // detect an edit.
        final BaseGroupInfo groupInfo = mGroupInfos.get(position);
        holder.name.setText(groupInfo.mName);
        holder.name.setTag(groupInfo.mName);
        if (groupInfo.mIsDelete) {
            holder.name.setFocusableInTouchMode(true);
            holder.name.setFocusable(true);
            // A rename is checked only when focus leaves and the text differs from the tag. A name
            // longer than 16 by cjkAwareLength shows a message and leaves the tag as it was, so
            // the next focus loss checks it again.
            holder.name.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (mOnInteractionListener != null) {
                        String newName = ((TextView) v).getText().toString();
                        if (!newName.equals(v.getTag().toString()) && !hasFocus) {
                            if ((CjkLengthUtils.cjkAwareLength(newName) > 16)) {
                                ErrorHandler.showMessage(mContext.getString(R.string.new_group_placeholder));
                            } else {
                                mOnInteractionListener.update(position, newName);
                                v.setTag(newName);
                            }
                        }
                    }
                }
            });

            // The filter caps the raw character count at 16 while the focus check uses
            // cjkAwareLength, so text must pass both limits.
            InputFilter.LengthFilter filter = new InputFilter.LengthFilter(16);
            holder.name.setFilters(new InputFilter[]{filter});
            holder.delete.setImageResource(R.drawable.ic_portfolio_delete);
            holder.delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnInteractionListener != null) {
                        // Clearing focus first fires the focus listener, so a pending rename is
                        // committed before the row is removed, and the keyboard is hidden.
                        holder.name.setFocusableInTouchMode(false);
                        holder.name.clearFocus();
                        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                        // The position is the one captured when this row was bound.
                        mOnInteractionListener.remove(position);
                    }
                }
            });
        } else {
            // Read-only rows drop the click listener, so a recycled view cannot keep the delete
            // action of a previous group.
            holder.delete.setImageResource(R.drawable.transparent);
            holder.delete.setOnClickListener(null);
            holder.name.setFocusableInTouchMode(false);
            holder.name.setFocusable(false);
        }
        return convertView;
    }

    @NonNull
    public View getUndoView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        // Reuses any given convertView as is and inflates the undo row only when none is given.
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.stock_undo_row, parent, false);
        }
        return view;
    }

    @NonNull
    public View getUndoClickView(@NonNull View view) {
        return view.findViewById(R.id.undo_row_undobutton);
    }

    @Override
    public void add(int position, @NonNull BaseGroupInfo item) {
        mGroupInfos.add(position, item);
        notifyDataSetChanged();
    }

    @Override
    public void swapItems(int positionOne, int positionTwo) {
        // set returns the old item at positionOne, which then goes to positionTwo; for [A, B, C],
        // swapping 0 and 2 gives [C, B, A].
        BaseGroupInfo item = mGroupInfos.set(positionOne, mGroupInfos.get(positionTwo));
        notifyDataSetChanged();
        mGroupInfos.set(positionTwo, item);
    }

    /**
     * Returns null for a null list or a position at or past the end; otherwise removes and returns
     * the group without refreshing the view.
     */
    public BaseGroupInfo remove(int position) {
        return mGroupInfos != null && mGroupInfos.size() > position ? mGroupInfos.remove(position) : null;
    }

    private class ViewHolder {
        ImageView delete;
        EditText name;
    }

    public interface OnInteractionListener {
        void remove(int position);
        void update(int position, String newName);
    }
}
