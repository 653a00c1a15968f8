/*
 * One live category page: it reads a channel list and a category name from its arguments and shows
 * them in a list view. The adapter handles both drawing the rows and handling row taps. Categories
 * matching the HD, CCTV or satellite-channel title get an adapter built with an extra true flag.
 * The rows are redrawn on every resume.
 */
package com.obdano.multiscreenHelper.live;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.obdano.multiscreenHelper.MyApplication;
import com.obdano.multiscreenHelper.R;
import com.obdano.multiscreenHelper.live.adapter.CollectChannelAdapter;
import com.obdano.multiscreenHelper.live.data.Channel;
import com.obdano.multiscreenHelper.live.factory.LiveFactory;

import java.util.List;

public class LiveCategoryFragment extends Fragment {

    private String tag = "LiveCategoryFragment";

    private ListView listView;
    private CollectChannelAdapter adapter;

    private List<Channel> channels;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_live_category,container,false);

        // The arguments must be set before the fragment is shown; with no bundle, the reads below
        // throw a NullPointerException.
        Bundle bundle = getArguments();
        channels = bundle.getParcelableArrayList("channellist");
        String category = bundle.getString("category");

        // The satellite category title depends on the selected live source, so it is looked up on
        // every view creation rather than fixed as a string resource.
        String title_weishi = LiveFactory.getWeishiCategory(MyApplication.selectedChannel, getActivity());
        // The category strings are compared exactly; a title that differs in any character falls
        // through to the plain adapter.
        if (getString(R.string.hd_live).equals(category) || getString(R.string.cctv_live).equals(category) ||
                title_weishi.equals(category))
            adapter = new CollectChannelAdapter(getActivity(),channels, true);
        else
            adapter = new CollectChannelAdapter(getActivity(),channels);

        listView = (ListView) view.findViewById(R.id.listview_category_live);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(adapter);

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public void onResume() {
        super.onResume();

        // The check covers a resume before onCreateView has built the adapter; the redraw lets
        // rows show changes made on other screens to the same channel objects.
        if(adapter != null)
            adapter.notifyDataSetChanged();
    }


}
