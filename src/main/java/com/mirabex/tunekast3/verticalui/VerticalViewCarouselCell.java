package com.mirabex.tunekast3.verticalui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.mirabex.tunekast3.R;
import com.mirabex.tunekast3.activities.utils.ColorChanger;
import com.mirabex.tunekast3.views.AutoEllipsizedTextView;
import com.mirabex.tunekast3.views.RoundedImageView;
import com.axhive.logging.LogFactory;
import com.bumptech.glide.Glide;

/**
 * The type Vertical view carousel cell.
 */
public class VerticalViewCarouselCell extends VerticalItemView {

    private TextView titleView = null;

    private TextView counterView = null;

    private RoundedImageView imageView = null;

    private LinearLayout textBoxLayout = null;

    private String url = "";

    private boolean pauseAudio = false;

    private String destType = "";

    private String nextScreenTitle = "";

    private String line1 = "";

    private String imgUrl = "";

    private String imgMd5 = "";

    private String imageLogicalName = "";

    private CarouselBlockController carouselController = null;

    /**
     * Instantiates a new Vertical view carousel cell.
     *
     * @param context the context
     */
    public VerticalViewCarouselCell(Context context) {
        super(context);
    }

    /**
     * Instantiates a new Vertical view carousel cell.
     *
     * @param context the context
     * @param attrs   the attrs
     */
    public VerticalViewCarouselCell(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Instantiates a new Vertical view carousel cell.
     *
     * @param context      the context
     * @param attrs        the attrs
     * @param defStyleAttr the def style attr
     */
    public VerticalViewCarouselCell(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void initialize() {
        super.initialize();
        float radius = controller.getCalculations().dimen(R.dimen.n_vertical_cell_image_radius);
        // White rounded background for the caption box, using the same radius as the image so
        // all four corners match.
        Drawable textBoxBackground = ColorChanger.buildRoundedDrawable(getContext(),
                radius,  // radius
                Color.WHITE,  // color
                true,  // top_left
                true,  // top_right
                true,  // bottom_left
                true);  // bottom_right
        // The layout must supply an AutoEllipsizedTextView here, or the cast throws.
        titleView = (AutoEllipsizedTextView) findViewById(R.id.vertical_view_carousel_title);
        // Left padding is a quarter of the corner radius in pixels, e.g. a 16 px radius gives 4
        // px.
        titleView.setPadding(controller.getCalculations().dimenInPixels(R.dimen.n_vertical_cell_image_radius) / 4, 0, 0, 0);
        counterView = findViewById(R.id.vertical_view_carousel_counter);
        textBoxLayout = findViewById(R.id.vertical_view_carousel_text_box);
        textBoxLayout.setBackgroundDrawable(textBoxBackground);
        imageView = findViewById(R.id.vertical_view_carousel_image);
        imageView.setRadius(radius);
        imageView.setCornersEnabled(true, true, true, true);
        clearText();
        setClickable(true);
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                // Same action as the current-playing cell, so one receiver handles both with the
                // same extra keys.
                intent.setAction("com.mirabex.WRKNFM.sliderOrCurrentMasterItemClicked");
                intent.putExtra("action_type", destType);
                intent.putExtra("action_url", url);
                if (analyticsEvent != null && analyticsEvent.supported()) {
                    intent.putExtra("com.mirabex.WRKNFM.EXTRA_ANALYTIC_EVENT", analyticsEvent.getAnalyticsEventName());
                }
                // Pausing happens only when the cell was told to pause audio and has a carousel
                // controller. Radio is checked first, so at most one source is paused per click.
                // The matching flag is then set on the block's CarouselBlockData, and the cast
                // throws if the item carries another data type.
                if (pauseAudio && carouselController != null) {
                    if (carouselController.getFactory().getMainActivity().getAudioServiceController().isRadioPlaying()) {
                        carouselController.getFactory().getMainActivity().getAudioServiceController().pauseRadio();
                        if (getData() != null && getData().getData() != null) {
                            ((CarouselBlockData) getData().getData()).setRadioWasPaused(true);
                        }
                    } else if (carouselController.getFactory().getMainActivity().getAudioServiceController().isEpisodePlaying()) {
                        carouselController.getFactory().getMainActivity().getAudioServiceController().pauseEpisode();
                        if (getData() != null && getData().getData() != null) {
                            ((CarouselBlockData) getData().getData()).setEpisodeWasPaused(true);
                        }
                    }
                }
                // The "line2" extra carries line1, and "line3" repeats nextScreenTitle, which is
                // also sent as "next_screen_title". The receiver looks values up by these exact
                // keys, so renaming one changes what arrives.
                intent.putExtra("line2", line1);
                intent.putExtra("line3", nextScreenTitle);
                intent.putExtra("img_url", imgUrl);
                intent.putExtra("img_md5", imgMd5);
                intent.putExtra("next_screen_title", nextScreenTitle);
                intent.putExtra("login_title", loginTitle);
                intent.putExtra("login_url", loginUrl);
                intent.putExtra("login_type", loginType);
                intent.putExtra("login_check_token", loginCheckToken);
                // Local broadcast: only receivers registered in this process through
                // LocalBroadcastManager see the click.
                LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
            }
        });
    }

    /**
     * Sets title text.
     *
     * @param title the title
     */
    public void setTitleText(String title) {
        titleView.setText(title);
    }

    /**
     * Sets counter text.
     *
     * @param index the index
     * @param count the count
     */
    public void setCounterText(int index, int count) {
        // Shows the numbers as given, e.g. (3, 10) gives "3 / 10"; no shift from zero-based
        // counting is applied here.
        counterView.setText(index + " / " + count);
    }

    /**
     * Gets image view.
     *
     * @return the image view
     */
    public ImageView getImageView() { return imageView; }

    /**
     * Gets title view.
     *
     * @return the title view
     */
    public TextView getTitleView() {
        return titleView;
    }

    /**
     * Gets counter view.
     *
     * @return the counter view
     */
    public TextView getCounterView() {
        return counterView;
    }

    /**
     * Gets text box layout.
     *
     * @return the text box layout
     */
    public LinearLayout getTextBoxLayout() {
        return textBoxLayout;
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
     * Sets dest type.
     *
     * @param destType the dest type
     */
    public void setDestType(String destType) {
        this.destType = destType;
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
     * Sets next screen title.
     *
     * @param title the title
     */
    public void setNextScreenTitle(String title) {
        // A null or empty title falls back to the default web-view title string.
        if (TextUtils.isEmpty(title)) {
            this.nextScreenTitle = getContext().getString(R.string.default_title_for_web_view_cell);
        } else {
            this.nextScreenTitle = title;
        }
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
     * Sets img url.
     *
     * @param imgUrl the img url
     */
    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    /**
     * setImageSize
     *
     * @param width the width
     * @param height the height
     */
    public void setImageSize(int width, int height) {
        if (imageView != null) {
            ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
            layoutParams.width = width;
            layoutParams.height = height;
            imageView.setLayoutParams(layoutParams);
        }
    }

    /**
     * Sets pause audio.
     *
     * @param pauseAudio the pause audio
     */
    public void setPauseAudio(boolean pauseAudio) {
        this.pauseAudio = pauseAudio;
    }

    @Override
    public void clearBlockData() {
        // Resets every value sent on click so a reused cell never broadcasts the previous item's
        // data. imageLogicalName and carouselController are kept. nextScreenTitle becomes ""
        // directly, bypassing the default applied by setNextScreenTitle.
        super.clearBlockData();
        titleView.setText("");
        counterView.setText("");
        this.url = "";
        this.destType = "";
        this.line1 = "";
        this.imgUrl = "";
        this.nextScreenTitle = "";
        this.imgMd5 = "";
        this.pauseAudio = false;
        // Cancels any pending Glide load so an old image cannot land in the reused view.
        Glide.with(this).clear(imageView);
    }

    /**
     * Clear text.
     */
    public void clearText() {
        titleView.setText("");
    }

    public void setCarouselController(CarouselBlockController carouselController) {
        this.carouselController = carouselController;
    }

    public void setImageLogicalName(String imageLogicalName) {
        this.imageLogicalName = imageLogicalName;
    }

    public void loadImageFromCache() {
        // Does nothing until both a carousel controller and a logical image name are set.
        if (carouselController != null && !TextUtils.isEmpty(imageLogicalName)) {
            VerticalUiController uiController = carouselController.getFactory().verticalUi();
            LogFactory.get().i(VerticalViewCarouselCell.class, "CAROUSEL: loading = " + imageLogicalName);
            uiController.checkAndLoadImage(
                    imageLogicalName,
                    imgUrl,
                    imgMd5,
                    imageView,
                    uiController.getCarouselMasterAtlasCache(),
                    null,
                    null,
                    true);
        }
    }

    public void showCaptions(boolean showCaptions) {
        // GONE also frees the caption box's layout space, unlike INVISIBLE.
        textBoxLayout.setVisibility(showCaptions ? View.VISIBLE : View.GONE);
    }
}
