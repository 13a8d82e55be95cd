/*
 * Builds a carousel block as a horizontally scrolling row, with one carousel cell per item of the
 * block. Each cell is bound to its item and to the factory's shared VerticalUiController, then
 * given its position, action fields and image. It is also told whether the block shows captions.
 */
package com.mirabex.tunekast3.verticalui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.mirabex.tunekast3.R;

import java.util.List;

/**
 * A carousel block: one cell per item, in a horizontal row.
 */
public class CarouselBlockController {

    private final BlockFactory factory;

    private final VerticalItemData block;

    public CarouselBlockController(BlockFactory factory, VerticalItemData block) {
        this.factory = factory;
        this.block = block;
    }

    public BlockFactory getFactory() {
        return factory;
    }

    public View createView(ViewGroup parent) {
        HorizontalScrollView scrollView = new HorizontalScrollView(parent.getContext());
        LinearLayout row = new LinearLayout(parent.getContext());
        // A HorizontalScrollView takes a single child, so the cells go into this row.
        scrollView.addView(row);
        // getItems builds new objects on each call, so it is read once here. A missing or empty
        // items array gives an empty row.
        List<VerticalItemData> items = block.getItems();
        for (int i = 0; i < items.size(); i++) {
            VerticalItemData item = items.get(i);
            VerticalViewCarouselCell cell = (VerticalViewCarouselCell) LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.vertical_view_carousel_cell, row, false);
            cell.setBlockData(item, factory.verticalUi());
            cell.initialize();
            cell.setTitleText(item.getString("line1"));
            // Counts from 1: the third of five items gets 3 and 5.
            cell.setCounterText(i + 1, items.size());
            cell.setCarouselController(this);
            // Carousel items keep their target in action_url and action_type, not in url and
            // dest_type as block cells do.
            cell.setUrl(item.getString("action_url"));
            cell.setDestType(item.getString("action_type"));
            cell.setLine1(item.getString("line1"));
            cell.setNextScreenTitle(item.getString("next_screen_title"));
            cell.setImgUrl(item.getString("img_url"));
            cell.setImgMd5(item.getString("img_md5"));
            cell.setPauseAudio(item.getBoolean("pause_audio"));
            cell.setImageLogicalName(item.getString("image_name"));
            // Called after the image name, url and md5 have been set.
            cell.loadImageFromCache();
            // Read from the block, not from the item; false when missing.
            cell.showCaptions(block.getBoolean("show_captions"));
            row.addView(cell);
        }
        return scrollView;
    }
}
