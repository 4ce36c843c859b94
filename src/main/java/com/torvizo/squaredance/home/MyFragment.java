/*
 * Shows a header image over a four-entry menu whose entries open MyCollectionActivity,
 * MySubscriptionActivity, MyDownloadActivity and AboutActivity, each recording an analytics event
 * first. loadMenu fills parallel lists of titles and icons whose order must match the index switch
 * in MenuAdapter.onClick. Each resume posts an album-list request to AppConfig.subscribeUrl with a
 * RecmdDataHandler bound to this fragment. getView shows the update badge on the subscription
 * entry when hasSubscriptionUpdate is true.
 */
package com.torvizo.squaredance.home;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.BaseFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.torvizo.squaredance.R;
import com.torvizo.squaredance.activity.AboutActivity;
import com.torvizo.squaredance.activity.MyCollectionActivity;
import com.torvizo.squaredance.activity.MyDownloadActivity;
import com.torvizo.squaredance.activity.MySubscriptionActivity;
import com.torvizo.squaredance.adapter.BaseListAdapter;
import com.torvizo.squaredance.api.AppConfig;
import com.torvizo.squaredance.api.VideoApi;
import com.torvizo.squaredance.model.PlayCounter;
import com.torvizo.squaredance.util.AppUtils;

import java.util.ArrayList;

public class MyFragment extends BaseFragment {
    /**
     * Icon resources indexed like the menu titles; getView skips the icon for positions past the
     * end of this list.
     */
    private ArrayList<Integer> menuIcons;

    MenuAdapter menuAdapter;
    public static MyFragment newInstance() {
        return new MyFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my, container, false);
        ListView listView = (ListView) view.findViewById(R.id.fragment_my_listview);
        menuAdapter = new MenuAdapter(getActivity());
        // addHeaderView comes before setAdapter, which older platform versions require.
        listView.addHeaderView(createHeaderView());
        listView.setAdapter(menuAdapter);
        // loadMenu needs menuAdapter, so it runs after the adapter is created.
        loadMenu();
        return view;
    }

    @Override
    public int getTitle() {
        return R.string.tab_my;
    }

    @Override
    public int getLeftBtnTxt() {
        return -1;
    }

    @Override
    public int getRightBtnTxt() {
        return -1;
    }

    class MenuAdapter extends BaseListAdapter<String> implements View.OnClickListener {
        public MenuAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are inflated only when no recycled view is given; the ViewHolder stored as the
            // tag avoids repeated findViewById calls.
            View v = convertView;
            if (v == null) {
                v = inflater.inflate(R.layout.item_my_list, parent, false);
                ViewHolder viewHolder = new ViewHolder();
                viewHolder.container = (RelativeLayout) v.findViewById(R.id.my_list);
                viewHolder.icon = (ImageView) v.findViewById(R.id.item_my_list_pic);
                viewHolder.titleView = (TextView) v.findViewById(R.id.item_my_list_title);
                viewHolder.updateBadge = (ImageView) v.findViewById(R.id.item_my_list_update);
                v.setTag(viewHolder);
            }
            ViewHolder vh = (ViewHolder) v.getTag();
            // The row position is stored on the container and read back in onClick to choose the
            // menu entry.
            vh.container.setTag(position);
            vh.container.setOnClickListener(this);
            vh.titleView.setText(items.get(position));
            if (menuIcons!= null && menuIcons.size() > position) {
                vh.icon.setImageResource(menuIcons.get(position));
            }
            // Position 1 is the subscription entry, the only one that can show the badge.
            if (position == 1 && hasSubscriptionUpdate) {
                vh.updateBadge.setVisibility(View.VISIBLE);
            } else {
                vh.updateBadge.setVisibility(View.GONE);
            }
            return v;
        }

        @Override
        public void onClick(View view) {
            // Indexes 0 to 3 follow the order of titles in loadMenu; any other value does nothing.
            int index = (Integer) view.getTag();
            switch (index) {
                case 0:
                    MobclickAgent.onEvent(getActivity(), "my_collection");
                    AppUtils.startActivity(getActivity(), MyCollectionActivity.class);
                    break;
                case 1:
                    MobclickAgent.onEvent(getActivity(),"my_subscription");
                    AppUtils.startActivity(getActivity(), MySubscriptionActivity.class);
                    break;
                case 2:
                    MobclickAgent.onEvent(getActivity(), "my_download");
                    AppUtils.startActivity(getActivity(), MyDownloadActivity.class);
                    break;
                case 3:
                    MobclickAgent.onEvent(getActivity(), "my_about");
                    AppUtils.startActivity(getActivity(), AboutActivity.class);
                    break;
                default:
                    break;
            }
        }

        private class ViewHolder {
            ImageView icon;
            TextView titleView;
            RelativeLayout container;
            ImageView updateBadge;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The request is sent again on every resume, and its result goes to RecmdDataHandler.
        VideoApi.getInstance().postAlbumList(getActivity(), AppConfig.subscribeUrl, new RecmdDataHandler(this));
    }

    /**
     * Empty; menu taps are handled by MenuAdapter.onClick.
     */
    @Override
    public void onClick(View view) {
    }

    /**
     * Defaults to false, so the badge stays hidden until something sets it.
     */
    boolean hasSubscriptionUpdate;

    PlayCounter updateCounts;

    /**
     * A plain ImageView stretched with FIT_XY to fill the header.
     */
    private View createHeaderView() {
        ImageView view = new ImageView(getActivity());
        view.setImageResource(R.drawable.my);
        view.setScaleType(ImageView.ScaleType.FIT_XY);
        return view;
    }

    private void loadMenu() {
        ArrayList<String> list = new ArrayList<String>();
        list.add(getString(R.string.my_collection));
        list.add(getString(R.string.my_subscription));
        list.add(getString(R.string.my_download));
        list.add(getString(R.string.about_us));
        // Rebuilt on each call, in the same order as the titles.
        menuIcons = new ArrayList<Integer>();
        menuIcons.add(R.drawable.my_collection);
        menuIcons.add(R.drawable.my_sub);
        menuIcons.add(R.drawable.my_download);
        menuIcons.add(R.drawable.about_us);
        // Both branches end in setItems with the fresh list; an adapter that already has items is
        // cleared first.
        if (menuAdapter.getCount() == 0) {
            menuAdapter.setItems(list);
        } else {
            menuAdapter.clear();
            menuAdapter.setItems(list);
        }
    }


}
