/*
 * Shows the user's subscriptions as rows with the author name and picture, a subscribed button and
 * an update badge, and handles taps on the row and on the button. Per-subscription update counts
 * come from a PlayCounter whose counts map is keyed by sub_id. Tapping a row's info area opens
 * that subscription's video list together with its update count. Tapping the button only forwards
 * the subscription to a registered listener, and unsubscribe removes it from the repository and
 * from the list.
 */
package com.torvizo.squaredance.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.torvizo.squaredance.AppConstants;
import com.torvizo.squaredance.R;
import com.torvizo.squaredance.activity.VideoListActivity;
import com.torvizo.squaredance.db.Subscription;
import com.torvizo.squaredance.model.PlayCounter;
import com.torvizo.squaredance.util.AppUtils;
import com.torvizo.squaredance.util.VideoRepository;

public class SubscriptionAdapter extends BaseListAdapter<Subscription> implements View.OnClickListener, AppConstants {

    /**
     * Starts as an empty counter, so no badges show until setUpdateCounts supplies real counts.
     */
    private PlayCounter updateCounts = new PlayCounter();
    private OnSubscriptionClickListener subscriptionListener;

    public SubscriptionAdapter(Context context) {
        super(context);
    }

    /**
     * Redraws at once so the badges follow the new counts; a null value hides every badge.
     */
    public void setUpdateCounts(PlayCounter updateCounts) {
        this.updateCounts = updateCounts;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_subscription, viewGroup, false);
            ViewHolder holder = new ViewHolder();
            holder.subButton = (TextView) convertView.findViewById(R.id.item_sub_btn);
            holder.nameText = (TextView) convertView.findViewById(R.id.item_sub_name);
            holder.headPic = (ImageView) convertView.findViewById(R.id.item_sub_pic);
            holder.infoContainer = (RelativeLayout) convertView.findViewById(R.id.item_sub_info);
            holder.updateBadge = (ImageView) convertView.findViewById(R.id.item_sub_update);
            convertView.setTag(holder);
        }
        ViewHolder holder = (ViewHolder) convertView.getTag();
        holder.nameText.setText(items.get(position).author_name);
        // The button always shows the subscribed text, since every row in this list is a
        // subscription.
        holder.subButton.setText(context.getString(R.string.video_subed));
        holder.subButton.setTag(items.get(position));
        holder.subButton.setOnClickListener(this);
        holder.infoContainer.setTag(items.get(position));
        holder.infoContainer.setOnClickListener(this);
        // The badge shows only when a count exists for this sub_id and is above zero. For example,
        // a count of 3 shows it, while a count of 0 or no entry hides it.
        if (updateCounts != null && updateCounts.counts.containsKey(items.get(position).sub_id) && updateCounts.counts.get(items.get(position).sub_id) > 0) {
            holder.updateBadge.setVisibility(View.VISIBLE);
        } else {
            holder.updateBadge.setVisibility(View.GONE);
        }
        ImageLoader.getInstance().displayImage(items.get(position).author_head, holder.headPic);
        return convertView;
    }

    @Override
    public void onClick(View view) {
        Subscription subscription = (Subscription) view.getTag();
        if (subscription != null) {
            switch (view.getId()) {
                case R.id.item_sub_info:
                    // Only the on-screen badge is hidden; the counts are left as they are, so the
                    // next bind decides the badge again from them.
                    ImageView v = (ImageView) view.findViewById(R.id.item_sub_update);
                    if (v != null) {
                        v.setVisibility(View.GONE);
                    }
                    int updateCount = 0;
                    // The count stays 0 when there is no counter, no map, an empty map or no entry
                    // for this sub_id.
                    if (updateCounts != null && updateCounts.counts != null && updateCounts.counts.keySet().size() > 0 && updateCounts.counts.containsKey(subscription.sub_id)) {
                        updateCount = updateCounts.counts.get(subscription.sub_id);
                    }
                    AppUtils.startWithUrlTitleIndexUpdate(context, VideoListActivity.class,
                            subscription.api_url, subscription.author_name, updateCount, 6);
                    break;
                case R.id.item_sub_btn:
                    // The listener is called only while the repository still records this
                    // subscription.
                    if (VideoRepository.isSubscribed(subscription.sub_id) && subscriptionListener != null) {
                        subscriptionListener.onSubscriptionClick(subscription);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    public void setOnSubscriptionClickListener(OnSubscriptionClickListener listener) {
        this.subscriptionListener = listener;
    }

    private class ViewHolder {
        public TextView nameText;
        public TextView subButton;
        public ImageView headPic;
        public RelativeLayout infoContainer;
        public ImageView updateBadge;
    }

    /**
     * The repository is updated first, then the list entry is removed and the rows redrawn.
     */
    public void unsubscribe(Subscription subscription) {
        VideoRepository.unsubscribe(subscription.sub_id);
        removeItem(subscription);
    }

    /**
     * Implemented by the list's owner to handle a tap on a subscription's button.
     */
    public interface OnSubscriptionClickListener {
        public void onSubscriptionClick(Subscription sub);
    }
}
