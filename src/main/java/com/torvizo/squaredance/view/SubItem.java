/*
 * Row view for one author subscription. It inflates item_subinfo into itself, shows the author's
 * name and avatar, and switches between a subscribe and an unsubscribe button. Both buttons start
 * hidden. setSubInfo stores the Subscription, then updateSubState or setSubItemVisibility(VISIBLE)
 * shows the button that matches VideoRepository.isSubscribed. A click logs an analytics event,
 * changes the subscription through VideoRepository and re-reads the state to swap the buttons.
 */
package com.torvizo.squaredance.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;
import com.torvizo.squaredance.R;
import com.torvizo.squaredance.db.Subscription;
import com.torvizo.squaredance.util.StringUtils;
import com.torvizo.squaredance.util.VideoRepository;

public class SubItem extends RelativeLayout implements View.OnClickListener {
    private Context context;
    private TextView subButton;
    private TextView subedButton;
    private RoundedImageView avatarView;
    private TextView nameView;

    /**
     * Set by setSubInfo; it must be set before setSubItemVisibility(VISIBLE), which reads sub_id
     * without a null check.
     */
    private Subscription subscription;

    public SubItem(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    public SubItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    public SubItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initViews();
    }

    private void initViews(){
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with this view as root attaches the layout's views as its children, so the
        // findViewById calls below find them.
        inflater.inflate(R.layout.item_subinfo, this);
        subButton = (TextView)findViewById(R.id.item_btn_sub);
        subedButton = (TextView)findViewById(R.id.item_btn_subed);
        avatarView = (RoundedImageView)findViewById(R.id.item_sub_pic);
        nameView = (TextView)findViewById(R.id.item_sub_name);
        // Both buttons stay hidden until the subscription state is known.
        subedButton.setVisibility(GONE);
        subButton.setVisibility(GONE);
        subedButton.setOnClickListener(this);
        subButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.item_btn_subed:
                // The event is logged before the checks, so it is recorded even when no
                // subscription or id is set.
                MobclickAgent.onEvent(context, "sub_cancel");
                if(subscription!=null&&!StringUtils.isEmptyOrNull(subscription.sub_id)){
                    VideoRepository.unsubscribe(subscription.sub_id);
                    // Re-reads the state rather than swapping the buttons directly, so the display
                    // follows what the repository reports after the change.
                    updateSubState(subscription.sub_id);
                }
                break;
            case R.id.item_btn_sub:
                MobclickAgent.onEvent(context, "sub");
                if(subscription!=null&&!StringUtils.isEmptyOrNull(subscription.sub_id)){
                    VideoRepository.subscribe(subscription);
                    updateSubState(subscription.sub_id);
                }
                break;
        }
    }

    /**
     * Only VISIBLE and GONE are handled; any other value, such as INVISIBLE, changes nothing.
     */
    public void setSubItemVisibility(int visibility){
        switch(visibility){
            case VISIBLE:
                setVisibility(VISIBLE);
                // Without an id there is no state to check, so both buttons are hidden and only
                // the name and avatar show.
                if(StringUtils.isEmptyOrNull(subscription.sub_id)){
                    subButton.setVisibility(GONE);
                    subedButton.setVisibility(GONE);
                }else{
                    updateSubState(subscription.sub_id);
                }
                break;
            case GONE:
                setVisibility(GONE);
                break;
        }
    }

    public void updateSubState(String subid) {
        // Without both buttons or without an id, the buttons are left as they are.
        if(subButton == null || subedButton == null ||StringUtils.isEmptyOrNull(subid)){
            return;
        }
        if (VideoRepository.isSubscribed(subid)) {
            subedButton.setVisibility(VISIBLE);
            subButton.setVisibility(GONE);
        } else {
            subedButton.setVisibility(GONE);
            subButton.setVisibility(VISIBLE);
        }
    }

    /**
     * Does not touch the buttons. An empty or null name or avatar keeps the previous text or
     * image, which matters when the row is reused for another subscription.
     */
    public void setSubInfo(Subscription subscription){
        this.subscription = subscription;
        if(nameView != null && !StringUtils.isEmptyOrNull(subscription.author_name)){
            nameView.setText(subscription.author_name);
        }
        if(avatarView != null && !StringUtils.isEmptyOrNull(subscription.author_head)){
            ImageLoader.getInstance().displayImage(subscription.author_head,avatarView);
        }
    }
}
