package com.obdano.multiscreenHelper;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obdano.multiscreenHelper.util.Logger;

/**
 * Base of the app's fragments.
 * <p>
 * The content view comes from one hook that subclasses override under one of three names:
 * {@link #createContentView}, {@link #createView} or {@link #inflateContentView}; each one
 * falls through to the next, so whichever a subclass overrides is the one used.
 * <p>
 * Once the view is part of the activity's hierarchy, {@link #initView(View)},
 * {@link #initEvent()} and {@link #initData()} run in that order. Whenever the fragment is
 * shown to the user (resumed while visible, or made the visible page of a pager)
 * {@link #tryLoadMore()} runs, which by default goes on to {@link #loadDataWhenLoggedIn()},
 * {@link #loadIfEmpty()} and {@link #onLoadData()}; subclasses narrow these steps ("only while
 * something is missing", "only when signed in").
 */
public abstract class BaseFragment extends Fragment {

    private static final String TAG = "BaseFragment";

    /** True between initData() and onDestroyView(). */
    private boolean viewReady = false;

    /** False until the first onResume(), which follows the first load from onActivityCreated. */
    private boolean resumedBefore = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return createContentView(inflater, container, savedInstanceState);
    }

    /** The content hook, first name. */
    protected View createContentView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return createView(inflater, container, savedInstanceState);
    }

    /** The content hook, second name. */
    protected View createView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflateContentView(inflater, container, savedInstanceState);
    }

    /** The content hook, third name. A fragment that overrides none of them has no view. */
    protected View inflateContentView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        Logger.error(TAG, getClass().getName() + " defines no content view");
        return null;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        View view = getView();
        if (view == null) {
            return;
        }
        initView(view);
        initEvent();
        initData();
        viewReady = true;
        if (getUserVisibleHint()) {
            tryLoadMore();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Coming back to a shown fragment retries whatever is still missing.
        if (resumedBefore && viewReady && getUserVisibleHint()) {
            tryLoadMore();
        }
        resumedBefore = true;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        boolean wasVisible = getUserVisibleHint();
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && !wasVisible && viewReady && isResumed()) {
            tryLoadMore();
        }
    }

    @Override
    public void onDestroyView() {
        viewReady = false;
        resumedBefore = false;
        super.onDestroyView();
    }

    /** True once the views are set up and until they are destroyed. */
    protected boolean isViewReady() {
        return viewReady;
    }

    /** Looks up the content view's widgets. */
    protected abstract void initView(View view);

    /** Hooks listeners onto the widgets. */
    protected abstract void initEvent();

    /** Fills the widgets with what is already at hand. */
    protected abstract void initData();

    /**
     * Called when the fragment is shown; subclasses that load in pages or from several sources
     * pass it on only while something is still missing.
     */
    protected void tryLoadMore() {
        loadDataWhenLoggedIn();
    }

    /**
     * Loads what the fragment shows; fragments whose content needs a signed-in user override it
     * to show their "please log in" view instead, and pass it on once a user is signed in.
     */
    protected void loadDataWhenLoggedIn() {
        loadIfEmpty();
    }

    /** Loads the content; subclasses pass it on only while they hold nothing yet. */
    protected void loadIfEmpty() {
        onLoadData();
    }

    /**
     * Fetches the fragment's content. Fragments whose content is fixed at initData() keep
     * this default, which has nothing further to fetch.
     */
    public void onLoadData() {
        Logger.debug(TAG, getClass().getSimpleName() + ": content set up in initData");
    }
}
