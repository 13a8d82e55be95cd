/*
 * Robolectric tests for the home screen built from the bundled station.json. Each test finds cells
 * by class inside the main list and taps them. It then checks the broadcasts, started activities,
 * audio state and image cache that follow. Item clicks and menu clicks reach one local receiver
 * and are sorted into two lists, and the fake radio and episode streams get media info up front so
 * the audio controller can prepare them.
 */
package com.mirabex.tunekast3.verticalui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.LruCache;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.mirabex.tunekast3.R;
import com.mirabex.tunekast3.activities.MainActivity;
import com.mirabex.tunekast3.activities.VideoActivity;
import com.mirabex.tunekast3.activities.WebContentActivity;
import com.mirabex.tunekast3.controllers.AudioServiceController;
import com.mirabex.tunekast3.ui.MenuActions;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

    private static final String RADIO = "https://example.org/live.mp3";
    private static final String EPISODE = "https://example.org/episode.mp3";
    /**
     * Hash under which the first carousel item's image is cached, as video/ plus this value.
     */
    private static final String VIDEO_MD5 = "722f50fb64a1b6744d6583743c2013bd";
    private MainActivity activity;
    private AudioServiceController audio;
    /**
     * Item-clicked intents go to clicks and menu-item-clicked intents go to menus, in arrival
     * order.
     */
    private final List<Intent> clicks = new ArrayList<>();
    private final List<Intent> menus = new ArrayList<>();

    @Before
    public void start() {
        // Registered before the activity is built, so any player prepared for these URLs finds
        // media info.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RADIO), new ShadowMediaPlayer.MediaInfo(1000, 0));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(EPISODE), new ShadowMediaPlayer.MediaInfo(1000, 0));
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        audio = activity.getAudioServiceController();
        // Registered after setup, so only clicks made by the tests are recorded.
        LocalBroadcastManager.getInstance(activity).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                (MainActivity.MENU_ITEM_CLICKED_ACTION.equals(intent.getAction()) ? menus : clicks).add(intent);
            }
        }, filter());
    }

    private static IntentFilter filter() {
        IntentFilter filter = new IntentFilter(MainActivity.ITEM_CLICKED_ACTION);
        filter.addAction(MainActivity.MENU_ITEM_CLICKED_ACTION);
        return filter;
    }

    /**
     * Depth-first search from the main list. A matching view is added and not searched further, so
     * matches nested inside it are skipped.
     */
    private <T extends View> List<T> find(Class<T> type) {
        List<T> found = new ArrayList<>();
        collect(activity.findViewById(R.id.main_list), type, found);
        return found;
    }

    private static <T extends View> void collect(View view, Class<T> type, List<T> found) {
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), type, found);
            }
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Clicks, then drains the main looper so posted work and local broadcasts run. Returns the
     * next started activity, removing it from the queue, or null if none was started.
     */
    private Intent tap(View cell) {
        cell.performClick();
        idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Polls up to 300 times with 10 ms sleeps, about three seconds, for work done off the main
     * thread such as image loading. It asserts the condition one last time, so a condition that
     * never holds fails the test.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            idle();
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * The WebView is taken to be the first child of the page's content view.
     */
    private static WebView webView(Activity page) {
        return (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
    }

    @Test
    public void startShowsOneViewPerBlock() throws Exception {
        // The block count comes from the same asset the screen loads. The per-class counts below
        // are fixed to that file.
        JSONObject station = new JSONObject(new String(activity.getAssets().open("station.json").readAllBytes(), StandardCharsets.UTF_8));
        ViewGroup list = activity.findViewById(R.id.main_list);
        assertEquals(station.getJSONArray("blocks").length(), list.getChildCount());
        assertEquals(1, find(VerticalViewCurrentPlayingCell.class).size());
        assertEquals(3, find(VerticalViewCarouselCell.class).size());
        assertEquals(3, find(VerticalViewMoreCell.class).size());
    }

    @Test
    public void carouselShowsItemsAndCachesImages() throws Exception {
        List<VerticalViewCarouselCell> cells = find(VerticalViewCarouselCell.class);
        VerticalViewCarouselCell first = cells.get(0);
        assertEquals("Studio session video", first.getTitleView().getText().toString());
        // Counters read as one-based position over total.
        assertEquals("1 / 3", first.getCounterView().getText().toString());
        assertEquals("3 / 3", cells.get(2).getCounterView().getText().toString());
        assertEquals(View.VISIBLE, first.getTextBoxLayout().getVisibility());
        final VerticalUiController ui = first.controller;
        final LruCache<String, Bitmap> cache = ui.getCarouselMasterAtlasCache();
        // Images load asynchronously, so the test waits for both the cache entry and the drawable.
        waitFor(() -> cache.get("video/" + VIDEO_MD5) != null && first.getImageView().getDrawable() != null);

        ImageView other = cells.get(1).getImageView();
        // The same type and hash on another view is answered at once from the cache with the same
        // bitmap object. A new hash has to load and then appears under video/new-md5.
        ui.checkAndLoadImage("video", "file:///android_asset/video.png", VIDEO_MD5, other, cache, null, null, true);
        assertSame(cache.get("video/" + VIDEO_MD5), ((BitmapDrawable) other.getDrawable()).getBitmap());
        ui.checkAndLoadImage("video", "file:///android_asset/web.png", "new-md5", other, cache, null, null, true);
        waitFor(() -> cache.get("video/new-md5") != null);
    }

    @Test
    public void carouselTapsOpenTheirItems() throws Exception {
        // Radio is started first so the test can check what opening a video does to audio: state 3
        // is expected afterwards.
        audio.playRadio(RADIO);
        idle();
        List<VerticalViewCarouselCell> cells = find(VerticalViewCarouselCell.class);
        Intent video = tap(cells.get(0));
        assertEquals(3, audio.getRawAudioServiceState());
        assertEquals(VideoActivity.class.getName(), video.getComponent().getClassName());
        assertEquals("https://example.org/session.mp4", video.getStringExtra(VideoActivity.URI_PARAMETER));
        // The click broadcast carries the item title as line2 and an analytics event name.
        assertEquals("Studio session video", clicks.get(0).getStringExtra("line2"));
        assertEquals("carousel_video", clicks.get(0).getStringExtra("com.mirabex.WRKNFM.EXTRA_ANALYTIC_EVENT"));

        // The second item starts no activity and plays an episode in place instead. Tapping the
        // video again puts the audio state back to 3.
        assertNull(tap(cells.get(1)));
        assertTrue(audio.isEpisodePlaying());
        tap(cells.get(0));
        assertEquals(3, audio.getRawAudioServiceState());

        Intent web = tap(cells.get(2));
        assertEquals(WebContentActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://example.org/tickets", web.getStringExtra("content_url"));
        assertEquals("Tickets", web.getStringExtra("nxt_scrn_title"));
    }

    @Test
    public void currentPlayingTapPlaysRadio() {
        // The tap broadcasts action_type radio and starts the radio. Pausing it moves the raw
        // state from 2 to 3.
        tap(find(VerticalViewCurrentPlayingCell.class).get(0));
        assertEquals("radio", clicks.get(0).getStringExtra("action_type"));
        assertEquals(2, audio.getRawAudioServiceState());
        assertTrue(audio.isRadioPlaying());
        audio.pauseRadio();
        assertEquals(3, audio.getRawAudioServiceState());
    }

    @Test
    public void weatherAndTrafficOpenStationUrls() {
        List<VerticalViewMoreCell> more = find(VerticalViewMoreCell.class);
        // Weather and traffic come through as menu clicks. The weather intent is fed to a real
        // WebContentActivity to check the URL its WebView loads and the page title.
        Intent weather = tap(more.get(0));
        assertEquals(MenuActions.WEATHER_MENU_NAME, menus.get(0).getStringExtra("com.mirabex.WRKNFM.menuItemExtras"));
        WebContentActivity page = Robolectric.buildActivity(WebContentActivity.class, weather).setup().get();
        assertEquals("https://example.org/weather", shadowOf(webView(page)).getLastLoadedUrl());
        assertEquals("Weather", page.getTitle().toString());
        Intent traffic = tap(more.get(1));
        assertEquals(MenuActions.TRAFFIC_NAME, menus.get(1).getStringExtra("com.mirabex.WRKNFM.menuItemExtras"));
        assertEquals("https://example.org/traffic", traffic.getStringExtra("content_url"));
    }

    @Test
    public void moreCellWithStoredTokenSendsItsItemAtOnce() {
        // With a members token already stored, the third more cell sends its menu item at once,
        // with source URL, title and extended data, and opens the members page.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("stored_login_token_members", "t1").commit();
        Intent page = tap(find(VerticalViewMoreCell.class).get(2));
        Intent menu = menus.get(0);
        assertEquals("members", menu.getStringExtra("com.mirabex.WRKNFM.menuItemExtras"));
        assertEquals("https://example.org/members/src", menu.getStringExtra("src_url"));
        assertEquals("Members club", menu.getStringExtra("nxt_scrn_title"));
        assertEquals("club", menu.getSerializableExtra("EXTENDED_DATA"));
        assertEquals(WebContentActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("https://example.org/members", page.getStringExtra("content_url"));
    }

    @Test
    public void clearedCellsSendNothing() {
        VerticalViewMoreCell weather = find(VerticalViewMoreCell.class).get(0);
        // A cleared weather cell and a cleared current cell send nothing when tapped. Giving the
        // current cell the station profile restores its click. A cleared carousel cell still sends
        // a click, but with empty action_url and line2 and no analytics event.
        weather.clearBlockData();
        VerticalViewCurrentPlayingCell current = find(VerticalViewCurrentPlayingCell.class).get(0);
        current.clearBlockData();
        tap(weather);
        tap(current);
        assertTrue(menus.isEmpty() && clicks.isEmpty());
        current.setDisplayableItem(activity.getStationProfile());
        tap(current);
        assertEquals(1, clicks.size());

        VerticalViewCarouselCell video = find(VerticalViewCarouselCell.class).get(0);
        video.clearBlockData();
        tap(video);
        assertEquals("", clicks.get(1).getStringExtra("action_url"));
        assertEquals("", clicks.get(1).getStringExtra("line2"));
        assertNull(clicks.get(1).getStringExtra("com.mirabex.WRKNFM.EXTRA_ANALYTIC_EVENT"));
    }

    @Test
    public void itemTypesFromLocalIds() {
        // Each local id maps to a fixed item type number, and an unknown id yields -1.
        assertEquals(12, BlockFactory.getItemTypeFromLocalId("weather"));
        assertEquals(13, BlockFactory.getItemTypeFromLocalId("traffic"));
        assertEquals(1, BlockFactory.getItemTypeFromLocalId("current"));
        assertEquals(2, BlockFactory.getItemTypeFromLocalId("carousel"));
        assertEquals(3, BlockFactory.getItemTypeFromLocalId("web"));
        assertEquals(-1, BlockFactory.getItemTypeFromLocalId("unknown"));
    }

    @Test
    public void signInOpensItemAfterToken() {
        // Without a token the members cell sends no menu click. It starts a sign-in page for
        // result instead, with request code 1499.
        find(VerticalViewMoreCell.class).get(2).performClick();
        idle();
        assertTrue(menus.isEmpty());
        ShadowActivity.IntentForResult login = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(1499, login.requestCode);
        WebContentActivity page = Robolectric.buildActivity(WebContentActivity.class, login.intent).setup().get();
        WebView web = webView(page);
        assertEquals("https://example.org/login", shadowOf(web).getLastLoadedUrl());
        assertEquals("Sign in", page.getTitle().toString());
        // The page's WebViewClient lets ordinary sign-in steps load, returning false. A URL with a
        // token query parameter is intercepted, returning true: the token is stored under the
        // members key and the page finishes.
        WebViewClient client = shadowOf(web).getWebViewClient();
        assertFalse(client.shouldOverrideUrlLoading(web, "https://example.org/login?step=2"));
        assertFalse(page.isFinishing());
        assertTrue(client.shouldOverrideUrlLoading(web, "https://example.org/done?token=abc"));
        assertTrue(page.isFinishing());
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        assertEquals("abc", preferences.getString("stored_login_token_members", ""));

        // Delivering the page's result back to the main activity completes the held-back menu
        // click and opens the members page, without passing the token in the intent.
        shadowOf(activity).receiveResult(login.intent, Activity.RESULT_OK, shadowOf(page).getResultIntent());
        idle();
        assertEquals(1, menus.size());
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals("https://example.org/members", opened.getStringExtra("content_url"));
        assertNull(opened.getStringExtra("login_token"));
    }
}
