/*
 * Shows the currently playing item's image in a rounded cell, and on tap sends an in-app local
 * broadcast that carries the item's action, title, description and image details together with the
 * login fields inherited from the base view. The item comes from setDisplayableItem and is read
 * only when a tap happens. initialize must run before getImageView returns a view, and
 * clearBlockData drops the item so that later taps send nothing.
 */
package com.mirabex.tunekast3.verticalui;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.mirabex.tunekast3.R;
import com.mirabex.tunekast3.controllers.CurrentMasterFactory;
import com.mirabex.tunekast3.views.RoundedImageView;

/**
 * The type Vertical view current playing cell.
 */
public class VerticalViewCurrentPlayingCell extends VerticalItemView {

    private RoundedImageView imageView;

    /**
     * Stays null until setDisplayableItem is called; while it is null, a tap does nothing.
     */
    private CurrentMasterFactory.CurrentPlayingDisplayableItem displayableItem = null;

    /**
     * Instantiates a new Vertical view current playing cell.
     *
     * @param context the context
     */
    public VerticalViewCurrentPlayingCell(Context context) {
        super(context);
    }

    /**
     * Instantiates a new Vertical view current playing cell.
     *
     * @param context      the context
     * @param attrs        the attrs
     * @param defStyleAttr the def style attr
     */
    public VerticalViewCurrentPlayingCell(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Instantiates a new Vertical view current playing cell.
     *
     * @param context the context
     * @param attrs   the attrs
     */
    public VerticalViewCurrentPlayingCell(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Sets displayable item.
     *
     * @param displayableItem the displayable item
     */
    public void setDisplayableItem(CurrentMasterFactory.CurrentPlayingDisplayableItem displayableItem) {
        this.displayableItem = displayableItem;
    }

    @Override
    public void initialize() {
        super.initialize();
        // The image view is looked up only here, so getImageView returns null until initialize has
        // run.
        imageView = findViewById(R.id.currentMasterImageView);
        // The image is clickable, so it consumes its own taps; it therefore gets the same listener
        // as the cell below, otherwise a tap on the image would never reach the cell.
        imageView.setClickable(true);
        imageView.setRadius(controller.getCalculations().dimen(R.dimen.n_vertical_cell_image_radius));
        imageView.setCornersEnabled(true, true, true, true);
        setClickable(true);
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The item is read at tap time, so replacing it later changes what the next tap
                // sends without registering the listener again.
                if (displayableItem != null) {
                    Intent intent = new Intent();
                    intent.setAction("com.mirabex.WRKNFM.sliderOrCurrentMasterItemClicked");
                    intent.putExtra("action_type", displayableItem.playDisplayableGetCellAtmType());
                    intent.putExtra("action_url", displayableItem.playDisplayableGetCellAtmUrl());
                    intent.putExtra("line2", displayableItem.playDisplayableGetTitle());
                    intent.putExtra("line3", displayableItem.playDisplayableGetDescription());
                    intent.putExtra("img_url", displayableItem.playDisplayableGetCellImageUrl());
                    intent.putExtra("img_md5", displayableItem.playDisplayableGetCellImageMd5());
                    // The analytics extra is added only for a supported event, so receivers must
                    // handle it being absent.
                    if (analyticsEvent != null && analyticsEvent.supported()) {
                        intent.putExtra("com.mirabex.WRKNFM.EXTRA_ANALYTIC_EVENT", analyticsEvent.getAnalyticsEventName());
                    }
                    intent.putExtra("login_title", loginTitle);
                    intent.putExtra("login_url", loginUrl);
                    intent.putExtra("login_type", loginType);
                    intent.putExtra("login_check_token", loginCheckToken);
                    // A local broadcast reaches only receivers registered with
                    // LocalBroadcastManager inside this app process.
                    LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
                }
            }
        };
        this.setOnClickListener(listener);
        imageView.setOnClickListener(listener);
    }

    public ImageView getImageView() { return imageView; }

    @Override
    public void clearBlockData() {
        super.clearBlockData();
        // Clearing the item turns taps into no-ops until a new item is set.
        this.displayableItem = null;
    }
}
