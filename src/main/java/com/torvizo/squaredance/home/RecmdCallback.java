/*
 * Handles the response to the recommend page's index request. On success it parses the index JSON
 * into the fragment's recmdData, swaps the progress view for the scroll view, and redraws the
 * banner pager, dots, topic group and poster grid from that data. On failure it hides the progress
 * view and shows a connection toast while the fragment is attached.
 */
package com.torvizo.squaredance.home;

import android.view.View;
import android.widget.Toast;

import com.torvizo.http.ResponseCallback;
import com.torvizo.squaredance.R;
import com.torvizo.squaredance.api.JsonParser;

import org.json.JSONObject;

/**
 * Fills the recommend page once the index data has loaded.
 */
class RecmdCallback extends ResponseCallback {

  final RecmdFragment fragment;
  RecmdCallback(RecmdFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onSuccess(int statusCode, JSONObject json, boolean fromCache) {
    fragment.recmdData = JsonParser.parseIndexList(json);
    fragment.progressView.setVisibility(View.GONE);
    fragment.scrollView.setVisibility(View.VISIBLE);
    fragment.adPagerAdapter.notifyDataSetChanged();

    // Rebuilds the dots for the new banner count, then marks the pager's current page.
    fragment.indicator.buildDots(fragment.getActivity(), fragment.recmdData.banners.size());
    fragment.indicator.selectDot(fragment.pager.getCurrentItem());
    fragment.recmdGroup.refreshViews();

    // Both branches leave the new posters as the grid's items; a grid that already has items is
    // cleared first.
    if (fragment.classifyAdapter.getCount() == 0) {
      fragment.classifyAdapter.setItems(fragment.recmdData.posters);
    } else {
      fragment.classifyAdapter.clear();
      fragment.classifyAdapter.setItems(fragment.recmdData.posters);
    }
  }

  @Override
  public void onFailure(int statusCode, String response) {
    fragment.progressView.setVisibility(View.GONE);
    if (fragment.isAdded()) {
      Toast.makeText(fragment.getActivity(), R.string.cannotconnect, Toast.LENGTH_LONG).show();
    }
  }

}
