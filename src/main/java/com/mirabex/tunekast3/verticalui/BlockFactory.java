/*
 * Turns each block of the station file into a vertical view: a title TextView, then content chosen
 * by the block's type. A current block gets a current-playing cell bound to the activity's
 * StationProfile, with the station logo loaded through VerticalUiController. A carousel block is
 * built by CarouselBlockController. Every other type, unknown ones included, becomes a more cell
 * filled from the block's fields. A single VerticalUiController, made with the factory, is shared
 * by all cells, so its image cache covers the whole screen.
 */
package com.mirabex.tunekast3.verticalui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mirabex.tunekast3.R;
import com.mirabex.tunekast3.activities.MainActivity;
import com.mirabex.tunekast3.parsers.StationProfile;

/**
 * Creates the home screen's block views.
 */
public class BlockFactory {

    private final MainActivity mainActivity;

    /**
     * Created once per factory; every cell the factory builds gets this same instance.
     */
    private final VerticalUiController verticalUiController;

    public BlockFactory(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
        this.verticalUiController = new VerticalUiController(mainActivity);
    }

    /**
     * @return the item type of a local id, -1 when unknown
     */
    public static int getItemTypeFromLocalId(String localId) {
        // localId must not be null, since a switch on a null String throws NullPointerException.
        // getType uses optString, so a block without a type gives "", which maps to -1.
        switch (localId) {
            case "current": return 1;
            case "carousel": return 2;
            case "web": return 3;
            case "weather": return 12;
            case "traffic": return 13;
            default: return -1;
        }
    }

    public MainActivity getMainActivity() {
        return mainActivity;
    }

    public VerticalUiController verticalUi() {
        return verticalUiController;
    }

    /**
     * @return the block's view under its title line
     */
    public View createBlockView(VerticalItemData block, ViewGroup parent) {
        LinearLayout blockView = new LinearLayout(mainActivity);
        blockView.setOrientation(LinearLayout.VERTICAL);
        TextView titleView = new TextView(mainActivity);
        titleView.setText(block.getString("title"));
        blockView.addView(titleView);
        LayoutInflater inflater = LayoutInflater.from(mainActivity);
        // Codes 3, 12, 13 and -1 all fall to the default branch; a weather block (12), for
        // example, becomes a more cell.
        switch (getItemTypeFromLocalId(block.getType())) {
            case 1:
                // Inflated with blockView as parent for its layout params but not attached to it;
                // addView below attaches it.
                VerticalViewCurrentPlayingCell currentCell = (VerticalViewCurrentPlayingCell) inflater.inflate(R.layout.vertical_view_current_playing_cell, blockView, false);
                // Bound before initialize, which expects the controller to be set.
                currentCell.setBlockData(block, verticalUiController);
                currentCell.initialize();
                // Already set, because MainActivity parses the station file before it creates the
                // blocks.
                StationProfile station = mainActivity.getStationProfile();
                currentCell.setDisplayableItem(station);
                // Cached under "station_logo/" plus the logo md5, so a later call with the same
                // md5 shows the cached bitmap without loading the URL again.
                verticalUiController.checkAndLoadImage("station_logo", station.playDisplayableGetCellImageUrl(), station.playDisplayableGetCellImageMd5(),
                        currentCell.getImageView(), verticalUiController.getCarouselMasterAtlasCache(), null, null, true);
                blockView.addView(currentCell);
                break;
            case 2:
                blockView.addView(new CarouselBlockController(this, block).createView(blockView));
                break;
            default:
                VerticalViewMoreCell moreCell = (VerticalViewMoreCell) inflater.inflate(R.layout.vertical_view_more_cell, blockView, false);
                moreCell.setBlockData(block, verticalUiController);
                moreCell.initialize();
                // Each setter gets the raw field, which is null when the block lacks it.
                moreCell.setUrl(block.getString("url"));
                moreCell.setSrcUrl(block.getString("src_url"));
                moreCell.setDestType(block.getString("dest_type"));
                moreCell.setLine1(block.getString("line1"));
                moreCell.setLine2(block.getString("line2"));
                moreCell.setImgUrl(block.getString("img_url"));
                moreCell.setImgMd5(block.getString("img_md5"));
                moreCell.setNextScreenTitle(block.getString("next_screen_title"));
                moreCell.setExtendedData(block.getString("extended_data"));
                moreCell.setReady(true);
                blockView.addView(moreCell);
                break;
        }
        return blockView;
    }
}
