/*
 * Abstract fragment base whose subclasses supply the scrollable view that ScrollableHelper works
 * with.
 */
package com.velroto.moa.homefragment.fragment;

import android.support.v4.app.Fragment;

import com.velroto.moa.util.widget.ScrollableHelper;

public abstract class ScrollAbleFragment extends Fragment implements
		ScrollableHelper.ScrollableContainer {
}
