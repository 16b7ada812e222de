/*
 * Flattens groups into one list in which each group gives a header row followed by its children,
 * and maps every flat position back to a group and child index for views, view types and enabled
 * state. Headers are disabled and use view type 1, children type 0. A text filter collects
 * matching children from all groups into a single group that replaces the data while it has
 * matches. Subclasses draw rows through getGroupView and getChildView.
 */
package com.sollenex.android.common.adapter;

import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import java.util.ArrayList;
import java.util.List;

/**
 * 类似Android通讯录之类的列表支持
 *
 * <pre>
 * 提供支持过滤的SectionList接口
 * </pre>
 *
 * @param <T>
 *     分组对应的类型如 List<Pair<T,List<S>>>中的T
 * @param <S>
 *     子视图对应的类型如 List<Pair<T,List<S>>>中的S
 *
 */
public abstract class SectionedListAdapter<T, S> extends BaseAdapter implements Filterable {

    /**
     * A childIndex of -1 marks the group's header row rather than a child.
     */
    static public final class ItemPosition {

        public int groupIndex;
        public int childIndex = -1;

    }

    /*** 原始数据分组 */
    private List<Pair<T, List<S>>> groups;
    /*** 过滤后数据分组 */
    private List<Pair<T, List<S>>> filteredGroups = null;

    private SectionFilter filter = null;

    public SectionedListAdapter(final List<Pair<T, List<S>>> groups) {
        this.groups = groups;
    }

    @Override
    public final int getCount() {
        // One row per header plus one per child, so groups of 2 and 3 children give 2 + 5 = 7
        // rows; a null child list counts as header only.
        int count = getGroups().size();
        for (Pair<T, List<S>> g : getGroups()) {
            count += g.second == null ? 0 : g.second.size();
        }
        return count;
    }

    @SuppressWarnings("unchecked")
    @Override
    public final S getItem(int position) {
        // Header rows carry no child item and yield null.
        S child = null;
        ItemPosition pos = locatePosition(position);
        if (pos.childIndex != -1) {// isChild
            child = (S) getGroups().get(pos.groupIndex).second.get(pos.childIndex);
        }
        return child;
    }

    @Override
    public final long getItemId(int position) {
        return 0;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        ItemPosition pos = locatePosition(position);
        return pos.childIndex == -1
                ? getGroupView(pos.groupIndex, convertView)
                : getChildView(pos.groupIndex, pos.childIndex, convertView);
    }

    @Override
    public int getItemViewType(int position) {
        //目前默认支持的是普通视图+header视图，有需要改成多项目的可以覆盖
        return isHeader(position) ? 1 : 0;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public boolean isEnabled(int position) {
        return !isHeader(position);
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    private boolean isHeader(int position) {
        return locatePosition(position).childIndex == -1;
    }

    /**
     * 根据位置区分头视图尾视图
     */
    private ItemPosition locatePosition(int position) {
        ItemPosition pos = new ItemPosition();
        int groupSize = getGroups().size();
        // curr holds the flat position of group i's header; moving past a group adds its children
        // plus one for its header.
        int curr = 0;
        for (int i = 0; i < groupSize; ++i) {
            pos.groupIndex = i;
            {
                int children = getGroups().get(i).second == null ? 0 : getGroups().get(i).second.size();
                // The position lies in this group when it is at most curr plus the child count,
                // and a position equal to curr gives childIndex -1, the header. Example: with
                // groups of 2 and 3 children, position 4 skips group 0 (2 < 4, curr becomes 3),
                // then lands in group 1 as child 4 - 3 - 1 = 0.
                if ((curr + children) >= position) {
                    pos.childIndex = position - curr - 1;
                    break;
                } else {
                    curr += children + 1;
                }
            }
        }
        // A position past the last row leaves the last group index with childIndex -1.
        return pos;
    }

    /**
     * 已知分先及分组下标得到单元项S
     */
    public final S getChild(int groupPosition, int childPosition) {
        S obj = null;
        // A child index past the end gives null, and a negative child index throws inside the try
        // and also gives null.
        if (groupPosition < getGroups().size() && childPosition < getGroups().get(groupPosition).second.size()) {
            try {
                obj = getGroups().get(groupPosition).second.get(childPosition);
            } catch (Exception e) {
            }
        }
        return obj;
    }

    @Override
    public final boolean hasStableIds() {
        return false;
    }

    final List<Pair<T, List<S>>> getGroups() {
        // An empty filtered list falls back to the full groups, so the data never appears empty
        // just because a filter found nothing.
        return filteredGroups != null && filteredGroups.size() > 0 ? filteredGroups : groups;
    }

    @Override
    public Filter getFilter() {
        if (filter == null) {
            filter = new SectionFilter();
        }
        return filter;
    }

    private final class SectionFilter extends Filter {

        @Override
        protected final FilterResults performFiltering(CharSequence constraint) {
            // Returning null here makes publishResults clear the filter and show the full groups.
            if (TextUtils.isEmpty(constraint)) {
                return null;
            }

            List<S> filteredChildren = new ArrayList<S>();
            for (Pair<T, List<S>> group : groups) {
                for (int i = 0; i < group.second.size(); i++) {
                    S child = group.second.get(i);
                    // 神技但是容易误判~~~
                    if (child.toString().contains(constraint)) {
                        filteredChildren.add(child);
                    }
                }
            }

            FilterResults results = new FilterResults();
            results.values = filteredChildren;
            results.count = filteredChildren.size();
            return results;
        }

        @Override
        @SuppressWarnings("unchecked")
        protected final void publishResults(CharSequence constraint, FilterResults results) {
            if (results != null && results.count > 0) {
                // The matches form one group with a null title, which still takes row 0 as a
                // header and reaches getGroupView with index 0.
                Pair<T, List<S>> pair = (Pair<T, List<S>>) Pair
                        .create(null, (List<S>) results.values);
                filteredGroups = new ArrayList<Pair<T, List<S>>>();
                filteredGroups.add(pair);
            } else {
                // No matches clears the filter, so the full list is shown rather than an empty
                // one.
                filteredGroups = null;
            }
            notifyDataSetChanged();
        }

    }

    public abstract View getGroupView(int groupPosition, View convertView);

    public abstract View getChildView(int groupPosition, int childPosition, View convertView);

}
