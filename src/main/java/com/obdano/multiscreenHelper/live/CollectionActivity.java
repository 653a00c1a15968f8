/*
 * Shows the list of saved live channels in a list view where each row can be swiped to reveal a
 * delete button. The activity builds its views, creates a CollectionPresenter that queries the
 * saved channels, and then receives the result through the ChannelListView callbacks showSuccess
 * or showNoData. The list starts empty because the adapter is created with a null list and is
 * filled only when showSuccess runs. A delete tap passes only the row position to the presenter.
 */
package com.obdano.multiscreenHelper.live;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.MenuItem;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.obdano.multiscreenHelper.R;
import com.obdano.multiscreenHelper.live.adapter.ChannelAdapter;
import com.obdano.multiscreenHelper.live.data.Channel;
import com.obdano.multiscreenHelper.live.presenter.CollectionPresenter;
import com.obdano.multiscreenHelper.live.view.ChannelListView;
import com.obdano.multiscreenHelper.views.LoadingView;

import java.util.List;

public class CollectionActivity extends AppCompatActivity implements ChannelListView {

    private String tag = "CollectionActivity";

    private Toolbar toolbar;
    private SwipeMenuListView listView;
    private LoadingView loadingView;

    private ChannelAdapter adapter;

    private CollectionPresenter presenter;

    /**
     * The toolbar is set as the support action bar before the views are built, so the home item
     * reaches onOptionsItemSelected.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collection);

        toolbar = (Toolbar) findViewById(R.id.toolbar_collection);
        toolbar.setTitle(getString(R.string.live_collect));
        setSupportActionBar(toolbar);

        initViews();
        initData();
        initMenu();
    }

    private void initViews() {
        listView = (SwipeMenuListView) findViewById(R.id.listview_collect_live);
        loadingView  = (LoadingView) findViewById(R.id.loading_view_collect);
    }

    /**
     * The adapter and list must exist before the presenter is created, because the query's result
     * is delivered into the adapter through showSuccess.
     */
    private void initData() {
        adapter = new ChannelAdapter(this,null);
        listView.setAdapter(adapter);
        // The adapter also serves as the row-click listener, so row taps are handled by the same
        // object that holds the list.
        listView.setOnItemClickListener(adapter);

        presenter = new CollectionPresenter(this,this);
        presenter.queryCollection();
    }

    private void initMenu() {
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                // create "delete" item
                SwipeMenuItem deleteItem = new SwipeMenuItem(getApplicationContext());
                // The constructor takes three channel values from 0 to 255 and gives an opaque
                // background color for the swipe button.
                deleteItem.setBackground(new ColorDrawable(Color.rgb(0x81, 0xDC, 0x00)));
                // set item width
                deleteItem.setWidth(dpToPx(83));
                // set a icon
                deleteItem.setIcon(R.drawable.ic_delete);
                // add to menu
                menu.addMenuItem(deleteItem);
            }
        };
        // set creator
        listView.setMenuCreator(creator);

        // listen for menu item click events
        listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                // The menu creator adds exactly one item, so index 0 is the only value this switch
                // acts on; any other index is ignored but still returns true.
                switch (index) {
                    case 0:
                        // delete
                        presenter.onItemDelete(position);
                        break;
                }
                return true;
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the home item finishes the activity; every item is reported as handled because the
        // method always returns true.
        switch (item.getItemId()) {
            case android.R.id.home:
                this.finish();
                break;
        }
        return true;
    }

    /**
     * Converts density-independent pixels into device pixels using the screen density, and the int
     * cast truncates the result. For example, on a screen with density 2.0, 83 dp gives 166 px.
     */
    private int dpToPx(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    /**
     * The list is set only after the loading view has been switched to SUCCESS.
     */
    @Override
    public void showSuccess(List<Channel> list) {
        loadingView.loadState(LoadingView.LoadState.SUCCESS);
        adapter.setList(list);
    }

    /**
     * Only the loading state changes here; whatever list the adapter already holds is left
     * untouched.
     */
    @Override
    public void showNoData() {
        loadingView.loadState(LoadingView.LoadState.NO_DATA);
    }
}
