/*
 * Common base of the home screen cells. setBlockData stores the item and the shared controller and
 * copies the item's analytics event and login fields, each null when the item lacks it.
 * clearBlockData resets all of these except the controller. Subclasses look up their views in
 * initialize, which the factories call right after setBlockData.
 */
package com.mirabex.tunekast3.verticalui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.mirabex.tunekast3.analytics.AnalyticsEvent;

/**
 * Base of the home screen cells: the item it shows and the controller.
 */
public class VerticalItemView extends RelativeLayout {

    protected VerticalUiController controller;

    protected VerticalItemData data;

    /**
     * Built by every setBlockData call, so it is non-null after binding even when the item has no
     * event; supported() says whether it has one.
     */
    protected AnalyticsEvent analyticsEvent;

    /**
     * Copied from login_title; the other login fields come from login_url, login_type and
     * login_check_token.
     */
    protected String loginTitle;

    protected String loginUrl;

    protected String loginType;

    protected String loginCheckToken;

    public VerticalItemView(Context context) {
        super(context);
    }

    public VerticalItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VerticalItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Looks up the cell's views; called once the controller is set.
     */
    public void initialize() {
    }

    /**
     * Binds an item: its data, login fields and analytics event, and the controller.
     */
    public void setBlockData(VerticalItemData data, VerticalUiController controller) {
        this.data = data;
        this.controller = controller;
        // A missing analytics_event gives an event whose supported() is false.
        this.analyticsEvent = new AnalyticsEvent(data.getString("analytics_event"));
        this.loginTitle = data.getString("login_title");
        this.loginUrl = data.getString("login_url");
        this.loginType = data.getString("login_type");
        this.loginCheckToken = data.getString("login_check_token");
    }

    public VerticalItemData getData() {
        return data;
    }

    public void clearBlockData() {
        // The controller is kept; only the fields taken from the item are reset.
        this.data = null;
        this.analyticsEvent = null;
        this.loginTitle = null;
        this.loginUrl = null;
        this.loginType = null;
        this.loginCheckToken = null;
    }
}
