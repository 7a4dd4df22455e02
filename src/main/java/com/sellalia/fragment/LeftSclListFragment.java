/*
 * Abstract BaseFragment that only holds a private SparseArray of strings.
 */
package com.sellalia.fragment;

import android.util.SparseArray;

public abstract class LeftSclListFragment extends BaseFragment{

    private final SparseArray<String> itemNames = new SparseArray<>();

}
