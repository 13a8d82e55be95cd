/*
 * Builds the home screen from the station.json asset. ParserFactory turns the file into a
 * StationProfile, and BlockFactory adds one view per block to main_list. Cells report taps as
 * local broadcasts; clickReceiver turns them into playback through the shared
 * AudioServiceController, or opens VideoActivity or WebContentActivity. A finished sign-in comes
 * back through onActivityResult and is broadcast again, so the item that was tapped still opens.
 * The receiver is registered in onCreate and unregistered in onDestroy.
 */
package com.mirabex.tunekast3.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.LinearLayout;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.mirabex.tunekast3.R;
import com.mirabex.tunekast3.controllers.AudioServiceController;
import com.mirabex.tunekast3.parsers.ParserFactory;
import com.mirabex.tunekast3.parsers.StationProfile;
import com.mirabex.tunekast3.verticalui.BlockFactory;
import com.mirabex.tunekast3.verticalui.VerticalItemData;
import com.google.inject.Inject;

import org.json.JSONException;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import roboguice.inject.InjectView;

/**
 * Home screen: one view per block of the station file; opens what its cells send.
 */
public class MainActivity extends BaseAdActivity {

    public static final String ITEM_CLICKED_ACTION = "com.mirabex.WRKNFM.sliderOrCurrentMasterItemClicked";
    public static final String MENU_ITEM_CLICKED_ACTION = "com.mirabex.WRKNFM.menuItemClicked";
    /**
     * Request code for the sign-in screen; onActivityResult acts only on results that carry it.
     */
    public static final int LOGIN_REQUEST_CODE = 1499;

    @Inject
    private ParserFactory parserFactory;
    @InjectView(R.id.main_list)
    private LinearLayout blockList;
    private StationProfile stationProfile;

    /**
     * Handles both click actions. A menu click opens a web page; every other click is dispatched
     * by its action_type.
     */
    private final BroadcastReceiver clickReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (MENU_ITEM_CLICKED_ACTION.equals(intent.getAction())) {
                // Copies the broadcast's action and extras into the new intent and points it at
                // WebContentActivity. content_url is taken from the nxt_scrn_url extra.
                startActivity(new Intent(intent).setClass(MainActivity.this, WebContentActivity.class)
                        .putExtra("content_url", intent.getStringExtra("nxt_scrn_url")));
                return;
            }
            // radio and episode start playback without leaving the screen, and video opens
            // VideoActivity. Any other type, null included, opens action_url as a web page.
            String type = intent.getStringExtra("action_type");
            String url = intent.getStringExtra("action_url");
            if ("radio".equals(type)) {
                audioServiceController.playRadio(url);
            } else if ("episode".equals(type)) {
                audioServiceController.playEpisode(url);
            } else if ("video".equals(type)) {
                startActivity(new Intent(MainActivity.this, VideoActivity.class).putExtra(VideoActivity.URI_PARAMETER, url));
            } else {
                // The page title falls back to line3 when the item has no next_screen_title.
                String title = intent.getStringExtra("next_screen_title");
                startActivity(new Intent(MainActivity.this, WebContentActivity.class)
                        .putExtra("content_url", url)
                        .putExtra("nxt_scrn_title", title != null ? title : intent.getStringExtra("line3")));
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);
        // A missing or malformed station file is fatal: without it no blocks can be built, so
        // onCreate throws instead of going on.
        try (InputStream in = getAssets().open("station.json")) {
            stationProfile = parserFactory.parseStationProfile(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("station.json can't be read", e);
        }
        BlockFactory blockFactory = new BlockFactory(this);
        // Blocks are added in file order.
        for (VerticalItemData block : stationProfile.getBlocks()) {
            blockList.addView(blockFactory.createBlockView(block, blockList));
        }
        IntentFilter filter = new IntentFilter(ITEM_CLICKED_ACTION);
        filter.addAction(MENU_ITEM_CLICKED_ACTION);
        // LocalBroadcastManager delivers these broadcasts only inside this app's process.
        LocalBroadcastManager.getInstance(this).registerReceiver(clickReceiver, filter);
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(clickReceiver);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // the login finished: open the item it was opened for
        if (requestCode == LOGIN_REQUEST_CODE && resultCode == RESULT_OK && data != null) {
            // Without this, the copied extras of a menu item would make WebContentActivity treat
            // the page as a sign-in page again.
            data.removeExtra("login_title");
            data.removeExtra("login_token");
            // data is the intent WebContentActivity was started with, returned through setResult.
            // It still carries the original click action and extras, so clickReceiver handles it
            // like a new tap.
            LocalBroadcastManager.getInstance(this).sendBroadcast(data);
        }
    }

    /**
     * Null until onCreate has parsed the station file.
     */
    public StationProfile getStationProfile() {
        return stationProfile;
    }

    public AudioServiceController getAudioServiceController() {
        return audioServiceController;
    }

    @Override
    protected boolean isPlayerStopped() {
        int state = audioServiceController.getRawAudioServiceState();
        // State 0 (stopped) and state 3 (paused) count as stopped, so onStop releases a paused
        // player. A player that is preparing (1) or playing (2) is kept.
        return state == 0 || state == 3;
    }

    @Override
    protected String getMyName() {
        return "MainActivity";
    }
}
