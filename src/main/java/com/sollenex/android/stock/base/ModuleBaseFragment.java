/*
 * Base fragment for this module, with no members of its own.
 */
package com.sollenex.android.stock.base;

import com.sollenex.android.base.error.BaseFragment;

public class ModuleBaseFragment extends BaseFragment {
}
