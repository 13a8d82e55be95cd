package com.mirabex.tunekast3.verticalui;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.mirabex.tunekast3.R;
import com.mirabex.tunekast3.activities.MainActivity;
import com.mirabex.tunekast3.activities.WebContentActivity;
import com.mirabex.tunekast3.ui.MenuActions;
import com.mirabex.tunekast3.utils.MirabexAppUtils;
import com.axhive.utils.StringUtils;

import java.io.Serializable;

/**
 * The type Vertical view more cell.
 */
public class VerticalViewMoreCell extends VerticalItemView {

    private String url = "";

    private String srcUrl = "";

    private String destType = "";

    private String line1 = "";

    private String line2 = "";

    private String imgUrl = "";

    private String imgMd5 = "";

    private String nextScreenTitle = "";

    private boolean isReady = false;

    private Serializable extendedData;

    /**
     * Instantiates a new Vertical view more cell.
     *
     * @param context the context
     */
    public VerticalViewMoreCell(Context context) {
        super(context);
    }

    /**
     * Instantiates a new Vertical view more cell.
     *
     * @param context      the context
     * @param attrs        the attrs
     * @param defStyleAttr the def style attr
     */
    public VerticalViewMoreCell(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Instantiates a new Vertical view more cell.
     *
     * @param context the context
     * @param attrs   the attrs
     */
    public VerticalViewMoreCell(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void initialize() {
        super.initialize();
        setClickable(true);
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clicks are ignored until setReady(true); clearBlockData sets this back to false.
                if (isReady) {
                    // 12 is the weather item type, 13 the traffic item type
                    if (data != null && BlockFactory.getItemTypeFromLocalId(data.getType()) == 12) {

                        // Weather ignores the cell's url and uses the station profile's weather
                        // URL, with nextScreenTitle as the title.
                        Intent intent = new Intent();
                        intent.setAction("com.mirabex.WRKNFM.menuItemClicked");
                        intent.putExtra("com.mirabex.WRKNFM.USE_NAME", true);
                        intent.putExtra("com.mirabex.WRKNFM.menuItemExtras", MenuActions.WEATHER_MENU_NAME);
                        intent.putExtra("com.mirabex.WRKNFM.EXTRA_APP_REF_NAME", MenuActions.EVENT_WEATHER);
                        intent.putExtra("nxt_scrn_url", controller.getMainActivity().getStationProfile().getWeatherUrl());
                        intent.putExtra("nxt_scrn_title", nextScreenTitle);
                        if (analyticsEvent != null && analyticsEvent.supported()) {
                            intent.putExtra("com.mirabex.WRKNFM.EXTRA_ANALYTIC_EVENT", analyticsEvent.getAnalyticsEventName());
                        }
                        checkLoginOrResume(intent);
                    } else if (data != null && BlockFactory.getItemTypeFromLocalId(data.getType()) == 13) {
                        // Traffic works the same way, using the station's traffic URL.
                        Intent intent = new Intent();
                        intent.setAction("com.mirabex.WRKNFM.menuItemClicked");
                        intent.putExtra("com.mirabex.WRKNFM.USE_NAME", true);
                        intent.putExtra("com.mirabex.WRKNFM.menuItemExtras", MenuActions.TRAFFIC_NAME);
                        intent.putExtra("com.mirabex.WRKNFM.EXTRA_APP_REF_NAME", MenuActions.EVENT_TRAFFIC);
                        intent.putExtra("nxt_scrn_url", controller.getMainActivity().getStationProfile().getTrafficUrl());
                        intent.putExtra("nxt_scrn_title", nextScreenTitle);
                        if (analyticsEvent != null && analyticsEvent.supported()) {
                            intent.putExtra("com.mirabex.WRKNFM.EXTRA_ANALYTIC_EVENT", analyticsEvent.getAnalyticsEventName());
                        }
                        checkLoginOrResume(intent);
                    } else {
                        // Other types route by destType, used as both the menu name and the app
                        // ref name. url is sent as both "nxt_scrn_url" and "view_type", and the
                        // title comes from line1, not nextScreenTitle.
                        Intent intent = new Intent();
                        intent.setAction("com.mirabex.WRKNFM.menuItemClicked");
                        intent.putExtra("com.mirabex.WRKNFM.USE_NAME", true);
                        intent.putExtra("com.mirabex.WRKNFM.menuItemExtras", destType);
                        intent.putExtra("com.mirabex.WRKNFM.EXTRA_APP_REF_NAME", destType);
                        intent.putExtra("nxt_scrn_url", url);
                        intent.putExtra("src_url", srcUrl);
                        intent.putExtra("nxt_scrn_title", line1);
                        intent.putExtra("view_type", url);
                        if (analyticsEvent != null && analyticsEvent.supported()) {
                            intent.putExtra("com.mirabex.WRKNFM.EXTRA_ANALYTIC_EVENT", analyticsEvent.getAnalyticsEventName());
                        }
                        // The extra is added only when set. The value must be Serializable to
                        // travel in the intent.
                        if (extendedData != null) {
                            intent.putExtra("EXTENDED_DATA", extendedData);
                        }
                        checkLoginOrResume(intent);
                    }
                }
            }
        });
        Typeface lightTypeface = controller.getUiManager().getCustomFont(Typeface.NORMAL);
        float titleFontSize = getResources().getDimension(R.dimen.vui_item_more_text_size);
        int lightColor = controller.getUiManager().asColor(100);
        Drawable lightDrawable = new ColorDrawable(lightColor);

        ImageView imageView = this.findViewById(R.id.more_view_image_view);
        // SRC_IN keeps the icon's shape from its alpha and paints it entirely in the theme colour.
        imageView.setColorFilter(controller.getUiManager().getThemeColor(), PorterDuff.Mode.SRC_IN);
    }

    /**
     * Opens the login page instead of broadcasting only when no token is stored for loginType and
     * loginTitle, loginUrl and loginType are all present. In every other case the intent is
     * broadcast unchanged.
     */
    private void checkLoginOrResume(Intent resumeIntent) {
        // Tokens are stored per login type, e.g. loginType "abc" reads the key
        // "stored_login_token_abc". A missing entry reads as "".
        String token = PreferenceManager.getDefaultSharedPreferences(controller.getMainActivity()).getString("stored_login_token_" + loginType, "");
        if (token.isEmpty() && loginTitle != null && StringUtils.isNotEmpty(loginUrl) && StringUtils.isNotEmpty(loginType)) {
            // no stored token yet: open the login page first
            resumeIntent.putExtra("content_url", loginUrl);
            // loginType travels under "login_token". The menu extras already on the intent go
            // along to WebContentActivity.
            resumeIntent.putExtra("login_title", loginTitle);
            resumeIntent.putExtra("login_token", loginType);
            resumeIntent.setClass(controller.getMainActivity(), WebContentActivity.class);
            MirabexAppUtils.openActivityForResult(controller.getMainActivity(), WebContentActivity.class, resumeIntent, MainActivity.LOGIN_REQUEST_CODE);
        } else {
            LocalBroadcastManager.getInstance(getContext()).sendBroadcast(resumeIntent);
        }
    }

    /**
     * Sets extended data.
     *
     * @param extendedData the extended data
     */
    public void setExtendedData(Serializable extendedData) {
        this.extendedData = extendedData;
    }

    /**
     * Gets extended data.
     *
     * @return the extended data
     */
    public Serializable getExtendedData() {
        return extendedData;
    }

    /**
     * Gets url.
     *
     * @return the url
     */
    public String getUrl() {
        return this.url;
    }

    /**
     * Set this cell ready to receive clicks.
     *
     * @param ready true if the cell should react to clicks
     */
    public void setReady(boolean ready) {
        this.isReady = ready;
    }

    /**
     * Sets next screen title.
     *
     * @param title the title
     */
    public void setNextScreenTitle(String title) {
        this.nextScreenTitle = title;
    }

    /**
     * Sets src url.
     *
     * @param url the url
     */
    public void setSrcUrl(String url) {
        this.srcUrl = url;
    }

    /**
     * Sets url.
     *
     * @param url the url
     */
    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Gets dest type.
     *
     * @return the dest type
     */
    public String getDestType() {
        return this.destType;
    }

    /**
     * Sets dest type.
     *
     * @param destType the dest type
     */
    public void setDestType(String destType) {
        this.destType = destType;
    }

    /**
     * Gets line 1.
     *
     * @return the line 1
     */
    public String getLine1() {
        return this.line1;
    }

    /**
     * Sets line 1.
     *
     * @param line1 the line 1
     */
    public void setLine1(String line1) {
        this.line1 = line1;
    }

    /**
     * Gets line 2.
     *
     * @return the line 2
     */
    public String getLine2() {
        return this.line2;
    }

    /**
     * Sets line 2.
     *
     * @param line2 the line 2
     */
    public void setLine2(String line2) {
        this.line2 = line2;
    }

    /**
     * Gets img md 5.
     *
     * @return the img md 5
     */
    public String getImgMd5() {
        return this.imgMd5;
    }

    /**
     * Sets img md 5.
     *
     * @param imgMd5 the img md 5
     */
    public void setImgMd5(String imgMd5) {
        this.imgMd5 = imgMd5;
    }

    /**
     * Gets img url.
     *
     * @return the img url
     */
    public String getImgUrl() {
        return this.imgUrl;
    }

    /**
     * Sets img url.
     *
     * @param imgUrl the img url
     */
    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    @Override
    public void clearBlockData() {
        // isReady is reset so a reused cell ignores clicks until setReady is called again.
        // nextScreenTitle is not cleared here.
        super.clearBlockData();
        this.isReady = false;
        this.url = "";
        this.srcUrl = "";
        this.destType = "";
        this.line1 = "";
        this.line2 = "";
        this.imgUrl = "";
        this.imgMd5 = "";
        this.extendedData = null;
    }
}
