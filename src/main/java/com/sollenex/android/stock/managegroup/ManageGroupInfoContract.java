/*
 * Defines the presenter and view roles for managing user groups and portfolio groups. The
 * presenter loads, creates, renames, reorders and deletes groups, and the view renders the list,
 * applies results for single groups and closes the screen.
 */
package com.sollenex.android.stock.managegroup;

import com.sollenex.android.stock.BaseGroupInfo;
import com.sollenex.android.stock.base.BasePresenter;
import com.sollenex.android.stock.base.BaseView;

import java.util.List;

public interface ManageGroupInfoContract {

    interface Presenter extends BasePresenter {
        void loadUserGroups();

        void createUserGroup(String name);

        void createPortfolioGroup(int category, List<String> names);

        void loadPortfolioGroups(long uid, int category);

        /**
         * User groups are reordered from ids paired with positions, while portfolio groups take
         * ids and a category.
         */
        void modifyUserGroupOrder(long[] ids, int[] posis);

        void modifyPortfolioGroupOrder(long[] ids, int category);

        void updatePortfolioGroup(BaseGroupInfo groupInfo, String newName);

        void updateUserGroup(BaseGroupInfo groupInfo, String newName);

        void deletePortfolioGroup(BaseGroupInfo groupInfo);

        void deleteUserGroup(BaseGroupInfo groupInfo);
    }

    interface View extends BaseView<Presenter> {
        void renderGroupList(List<BaseGroupInfo> fundGroups);

        void addGroup(BaseGroupInfo fundGroup);

        void updateGroup(BaseGroupInfo fundGroup);

        void deleteGroup(BaseGroupInfo fundGroup);

        void finishActivity();
    }
}
