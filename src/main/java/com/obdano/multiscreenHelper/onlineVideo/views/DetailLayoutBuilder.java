/*
 * Assembles the detail page from a fixed shell layout plus up to three optional layouts, and links
 * the shell's NotifyingScrollView to the action bar. createView inflates everything and remembers
 * the header container and the action bar view. Each scroll then goes through onNewScroll, which
 * maps the offset to an alpha, shifts the header for parallax and informs the ScrollCallback.
 * initActionBar gives the bar the drawable whose alpha the scrolling changes; until it runs,
 * scrolling only records the alpha value.
 */
package com.obdano.multiscreenHelper.onlineVideo.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import com.obdano.multiscreenHelper.R;
import com.obdano.multiscreenHelper.onlineVideo.views.scroll.ScrollCallback;

/**
 * Builds the video detail page: a header (poster) with an overlay, the content below it, all in
 * one scrolling page under a transparent action bar (toolbar_video_detail_activity) whose
 * background fades in as the header scrolls away, plus a top container (fab_top_container) for
 * views that lie over the page. Usage: set the layouts, createView, setContentView with it, then
 * initActionBar.
 */
public class DetailLayoutBuilder {

    /**
     * Layout and drawable resource ids. 0 means not set, and createView and initActionBar then
     * skip or replace that part.
     */
    private int actionBarBackgroundRes;
    private int headerLayoutRes;
    private int headerOverlayLayoutRes;
    private int contentLayoutRes;

    private Drawable actionBarBackground;
    private View actionBarView;
    private View headerContainer;
    private ScrollCallback scrollCallback;
    /**
     * The last alpha applied, kept within 0..255 even while no background drawable exists yet.
     */
    private int alpha;
    /**
     * The last state reported through onHeaderScroll. It starts false, so the first report comes
     * only once the header is fully scrolled away.
     */
    private boolean headerGone;

    public DetailLayoutBuilder actionBarBackground(int drawableRes) {
        this.actionBarBackgroundRes = drawableRes;
        return this;
    }

    public DetailLayoutBuilder headerLayout(int layoutRes) {
        this.headerLayoutRes = layoutRes;
        return this;
    }

    public DetailLayoutBuilder headerOverlayLayout(int layoutRes) {
        this.headerOverlayLayoutRes = layoutRes;
        return this;
    }

    public DetailLayoutBuilder contentLayout(int layoutRes) {
        this.contentLayoutRes = layoutRes;
        return this;
    }

    public void setmScrollerCallBack(ScrollCallback callback) {
        this.scrollCallback = callback;
    }

    /**
     * Inflates the page with the layouts set before.
     */
    public View createView(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View root = inflater.inflate(R.layout.mes_detail_layout_builder, null);

        ViewGroup header = (ViewGroup) root.findViewById(R.id.mes_detail_header_container);
        if (headerLayoutRes != 0) {
            inflater.inflate(headerLayoutRes, header, true);
        }
        // The overlay is attached after the header, so it is the later child of the same container
        // and moves with it in the parallax.
        if (headerOverlayLayoutRes != 0) {
            inflater.inflate(headerOverlayLayoutRes, header, true);
        }
        headerContainer = header;

        ViewGroup content = (ViewGroup) root.findViewById(R.id.mes_detail_content_container);
        if (contentLayoutRes != 0) {
            inflater.inflate(contentLayoutRes, content, true);
        }

        actionBarView = root.findViewById(R.id.toolbar_video_detail_activity);

        // The cast requires the shell's scroll view to be a NotifyingScrollView; its scroll
        // listener is what drives onNewScroll.
        NotifyingScrollView scrollView = (NotifyingScrollView) root.findViewById(R.id.mes_detail_scroll);
        scrollView.setOnScrollChangedListener(new NotifyingScrollView.OnScrollChangedListener() {
            @Override
            public void onScrollChanged(ScrollView who, int x, int y, int oldX, int oldY) {
                onNewScroll(y);
            }
        });
        return root;
    }

    /**
     * Gives the action bar its background, transparent while the header shows.
     */
    public void initActionBar(Activity activity) {
        if (actionBarBackgroundRes != 0) {
            // mutate() gives this bar its own drawable state, so changing its alpha does not
            // affect other users of the same resource.
            actionBarBackground = activity.getResources().getDrawable(actionBarBackgroundRes).mutate();
        } else {
            // Without a resource, the bar fades in to opaque black.
            actionBarBackground = new ColorDrawable(0xff000000);
        }
        if (actionBarView == null) {
            actionBarView = activity.findViewById(R.id.toolbar_video_detail_activity);
        }
        if (actionBarView != null) {
            actionBarView.setBackgroundDrawable(actionBarBackground);
        }
        setActionBarBackgroundDrawableAlpha(0);
    }

    /**
     * @param alpha 0 (transparent) to 255 (opaque)
     */
    public void setActionBarBackgroundDrawableAlpha(int alpha) {
        this.alpha = Math.max(0, Math.min(255, alpha));
        if (actionBarBackground != null) {
            actionBarBackground.setAlpha(this.alpha);
            if (actionBarView != null) {
                actionBarView.invalidate();
            }
        }
    }

    /**
     * @return the action bar background's alpha now
     */
    public int getAlpha() {
        return alpha;
    }

    /**
     * The fade runs over the header height minus the bar height, so the bar turns fully opaque
     * just as the header's bottom reaches the bar. With a 600 px header and a 150 px bar the range
     * is 450, and scrollY 225 gives alpha 225 * 255 / 450 = 127. The range is at least 1, so when
     * both heights are 0 there is no division by zero, and alpha jumps to 255 at any scroll past
     * 0.
     */
    private void onNewScroll(int scrollY) {
        int headerHeight = headerContainer == null ? 0 : headerContainer.getHeight();
        int barHeight = actionBarView == null ? 0 : actionBarView.getHeight();
        int range = Math.max(1, headerHeight - barHeight);
        int offset = Math.max(0, Math.min(scrollY, range));
        int newAlpha = offset * 255 / range;
        setActionBarBackgroundDrawableAlpha(newAlpha);
        if (headerContainer != null) {
            // the header moves at half speed (parallax)
            headerContainer.setTranslationY(Math.min(scrollY, headerHeight) / 2f);
        }
        // onScroll hears every scroll; onHeaderScroll hears only when the alpha reaches or leaves
        // 255.
        if (scrollCallback != null) {
            scrollCallback.onScroll(newAlpha);
            boolean gone = newAlpha >= 255;
            if (gone != headerGone) {
                headerGone = gone;
                scrollCallback.onHeaderScroll(gone);
            }
        }
    }
}
