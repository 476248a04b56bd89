/*
 * Tests the gallery screens built on a ViewPager of tab fragments over a fake media store. Each
 * test seeds DeviceMediaStore through addVideo, addSong and media.add, opens an activity and picks
 * pages with showPage. rows reads grouped pages, where each parent row holds a nested horizontal
 * list filled by its own loader, as "title: child titles". Loaders deliver later, so pump sleeps
 * and advances the main looper until a condition holds or tries run out. The list or grid choice
 * and the favourites flag are kept in SharedPreferencesController, so one screen's choice shows in
 * screens opened later.
 */
package com.app.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.CursorLoader;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.app.DeviceMediaStore;
import com.app.common.SharedPreferencesController;
import com.app.common.util.Constants;
import com.app.fragments.CursorFragment;
import com.app.fragments.GalleryCursorFragment;
import com.app.fragments.GalleryVideoFragment;
import com.app.ui.archive.GalleryImagesActivity;
import com.app.ui.archive.GalleryVideosActivity;
import com.github.amlcurran.showcaseview.ShowcaseView;
import com.google.sample.cast.refplayer.settings.CastPreference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Jobs 5 and 6: the tabbed galleries over the media store, the list/grid toggle and the storage switch. */
@RunWith(RobolectricTestRunner.class)
public class GalleryTabsTest {

    /**
     * The fake store installed in setUp; tests add rows to it and set its volume.
     */
    private DeviceMediaStore media;

    @Before
    public void setUp() throws Exception {
        DeviceMediaStore.newProcess();
        media = DeviceMediaStore.install();
        // Storage is granted for every test; the permission test denies it again on purpose.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    @Test
    public void facebookIntroPointsAtTheFacebookTabOnce() {
        GalleryActivity activity = Robolectric.buildActivity(GalleryActivity.class).setup().get();
        // Advances the main looper one second, after which the intro is expected over the content.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ShowcaseView intro = showcase(activity);
        // Pressing the intro's button records it as shown and moves the pager to page 1.
        intro.findViewById(com.github.amlcurran.showcaseview.R.id.showcase_button).performClick();
        assertTrue(CastPreference.isFBIntroShown(activity));
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.viewpager)).getCurrentItem());

        GalleryActivity again = Robolectric.buildActivity(GalleryActivity.class).setup().get();
        // Even after two seconds, a second gallery shows no intro because the flag is already
        // stored.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(null, showcase(again));
    }

    /**
     * Searches only the direct children of the content frame and returns null when none is a
     * ShowcaseView.
     */
    private static ShowcaseView showcase(Activity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i) instanceof ShowcaseView) {
                return (ShowcaseView) content.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void galleryShowsFiveTabsAndTheVideosOfTheMediaStore() {
        // date_added is the id, so party.mp4 (12) is newer than trip.mp4 (11).
        addVideo("11", "trip.mp4", "Movies", null);
        addVideo("12", "party.mp4", "Camera", null);
        GalleryActivity activity = Robolectric.buildActivity(GalleryActivity.class).setup().get();
        TabLayout tabs = activity.findViewById(R.id.tabs);
        assertEquals(5, tabs.getTabCount());

        // Page 2 of the gallery holds the videos.
        RecyclerView list = showPage(activity, 2);
        // newest first (date_added DESC)
        assertEquals(List.of("party.mp4", "trip.mp4"), texts(list, R.id.title));
    }

    @Test
    public void audioTabsGroupSongsIntoPlaylistsAlbumsAndArtists() {
        // a and b are on album Blue, c on Red, and ring.ogg has is_music 0; each call returns the
        // new row id.
        long a = addSong("21", "a.mp3", "Blue", "7", "Ann", "3", "1");
        long b = addSong("22", "b.mp3", "Blue", "7", "Bob", "4", "1");
        long c = addSong("23", "c.mp3", "Red", "8", "Ann", "3", "1");
        addSong("24", "ring.ogg", "Tones", "9", "Sys", "5", "0");
        // Playlist Road holds a and c, added through its member table.
        long road = media.add("playlists", "_id", "31", "name", "Road");
        media.addMember("playlists", road, a);
        media.addMember("playlists", road, c);
        GalleryAudiosActivity activity = Robolectric.buildActivity(GalleryAudiosActivity.class).setup().get();
        TabLayout tabs = activity.findViewById(R.id.tabs);
        assertEquals(List.of("Playlist", "Albums", "Artists", "Songs"), tabTexts(tabs));

        assertEquals(List.of("Road: a.mp3, c.mp3"), rows(showPage(activity, 0)));
        // is_music = 0 rows form no album
        assertEquals(List.of("Blue: a.mp3, b.mp3", "Red: c.mp3"), rows(showPage(activity, 1)));
        // Artist rows group by artist: Ann has a and c, Bob has b.
        assertEquals(List.of("Ann: a.mp3, c.mp3", "Bob: b.mp3"), rows(showPage(activity, 2)));
        // The Songs page lists newest first by date_added (23, 22, 21) and leaves out ring.ogg.
        assertEquals(List.of("c.mp3", "b.mp3", "a.mp3"), texts(showPage(activity, 3), R.id.title));
    }

    // Job 3 on the audio tabs: storage is asked for; an interrupted ask waits, a grant loads the page, a denial finishes
    @Test
    public void audioTabsAskForStorageAndLoadOnlyWhenGranted() {
        long a = addSong("21", "a.mp3", "Blue", "7", "Ann", "3", "1");
        media.addMember("playlists", media.add("playlists", "_id", "31", "name", "Road"), a);
        // Both storage permissions denied, so opening the audio tabs asks instead of loading.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        GalleryAudiosActivity activity = Robolectric.buildActivity(GalleryAudiosActivity.class).setup().get();
        assertFalse(activity.isFinishing());
        PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Only write access is asked for, although read was denied as well.
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, request.requestedPermissions);

        Fragment playlists = page(activity, 0);
        // An empty result, as from an interrupted request, delivered with the audio pages' request
        // code 9.
        playlists.onRequestPermissionsResult(9, new String[0], new int[0]);
        assertFalse(activity.isFinishing());
        assertNull(list(activity, 0).getAdapter());

        // The grant is made on the app before the result arrives, so both agree when the page
        // loads.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        playlists.onRequestPermissionsResult(9, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(List.of("Road: a.mp3"), rows(showPage(activity, 0)));

        // A denial delivered to another page still finishes the whole activity.
        page(activity, 1).onRequestPermissionsResult(9, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(activity.isFinishing());

        // the images tabs' list of all images asks as well
        media.add("images", "_id", "41", "_data", "/sdcard/DCIM/cat.jpg", "title", "cat", "_display_name", "cat.jpg");
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        GalleryImagesActivity images = Robolectric.buildActivity(GalleryImagesActivity.class).setup().get();
        assertFalse(images.isFinishing());
        page(images, 1).onRequestPermissionsResult(10, new String[0], new int[0]);
        assertNull(list(images, 1).getAdapter());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        page(images, 1).onRequestPermissionsResult(10, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(List.of("cat.jpg"), texts(showPage(images, 1), R.id.title));
    }

    @Test
    public void videoAndImageTabsShowOneRowPerAlbumOrBucket() {
        // Two videos share album Holiday and bucket Movies; party.mp4 has no album.
        addVideo("11", "trip.mp4", "Movies", "Holiday");
        addVideo("12", "walk.mp4", "Movies", "Holiday");
        addVideo("13", "party.mp4", "Camera", null);
        // cat and dog share bucket 100 (DCIM); s.png is alone in bucket 200 (Shots).
        media.add("images", "_id", "41", "_data", "/sdcard/DCIM/cat.jpg", "date_added", "1", "title", "cat", "_display_name", "cat.jpg",
                "bucket_id", "100", "bucket_display_name", "DCIM");
        media.add("images", "_id", "42", "_data", "/sdcard/DCIM/dog.jpg", "date_added", "2", "title", "dog", "_display_name", "dog.jpg",
                "bucket_id", "100", "bucket_display_name", "DCIM");
        media.add("images", "_id", "43", "_data", "/sdcard/Shots/s.png", "date_added", "3", "title", "s", "_display_name", "s.png",
                "bucket_id", "200", "bucket_display_name", "Shots");

        GalleryVideosActivity videos = Robolectric.buildActivity(GalleryVideosActivity.class).setup().get();
        assertEquals(List.of("Albums", "Buckets", "Artists", "All"), tabTexts(videos.findViewById(R.id.tabs)));
        // only videos with an album form album rows
        assertEquals(List.of("Holiday: trip.mp4, walk.mp4"), rows(showPage(videos, 0)));
        // Bucket rows include party.mp4, which had no album; Camera comes first here.
        assertEquals(List.of("Camera: party.mp4", "Movies: trip.mp4, walk.mp4"), rows(showPage(videos, 1)));

        GalleryImagesActivity images = Robolectric.buildActivity(GalleryImagesActivity.class).setup().get();
        assertEquals(List.of("Buckets", "All"), tabTexts(images.findViewById(R.id.tabs)));
        // Bucket rows list child titles (cat, dog), while the All page shows display names, newest
        // first by date_added 3, 2, 1.
        assertEquals(List.of("DCIM: cat, dog", "Shots: s"), rows(showPage(images, 0)));
        assertEquals(List.of("s.png", "dog.jpg", "cat.jpg"), texts(showPage(images, 1), R.id.title));
    }

    @Test
    public void rowsWhoseParentIdIsOneShowTheirItems() {
        // The song, its playlist, the video and the image all get id 1 here.
        long song = addSong("1", "live.mp3", "Streams", "3", "Ann", "3", "1");
        media.addMember("playlists", media.add("playlists", "_id", "1", "name", "Road"), song);
        addVideo("1", "trip.mp4", "Movies", "Holiday");
        media.add("images", "_id", "1", "_data", "/sdcard/DCIM/cat.jpg", "title", "cat", "_display_name", "cat.jpg",
                "bucket_id", "100", "bucket_display_name", "DCIM");

        GalleryAudiosActivity music = Robolectric.buildActivity(GalleryAudiosActivity.class).setup().get();
        assertEquals(List.of("Road: live.mp3"), rows(showPage(music, 0)));
        assertEquals(List.of("Streams: live.mp3"), rows(showPage(music, 1)));
        GalleryVideosActivity videos = Robolectric.buildActivity(GalleryVideosActivity.class).setup().get();
        assertEquals(List.of("Holiday: trip.mp4"), rows(showPage(videos, 0)));
        GalleryImagesActivity images = Robolectric.buildActivity(GalleryImagesActivity.class).setup().get();
        assertEquals(List.of("DCIM: cat"), rows(showPage(images, 0)));
    }

    @Test
    public void rowsKeepTheirSpacingWhenBoundAgain() {
        // One song, so the albums page has one row with one child.
        addSong("21", "a.mp3", "Blue", "7", "Ann", "3", "1");
        GalleryAudiosActivity music = Robolectric.buildActivity(GalleryAudiosActivity.class).setup().get();
        RecyclerView albums = showPage(music, 1);
        rows(albums);
        // Left edge of the first child in the first row's nested list, after the first bind.
        int left = ((RecyclerView) albums.getChildAt(0).findViewById(R.id.recycler_view_horizontal_items)).getChildAt(0).getLeft();
        for (int i = 0; i < 2; i++) {
            // Each rebind must leave that edge where it was, so spacing does not build up.
            albums.getAdapter().notifyDataSetChanged();
            rows(albums);
        }
        assertEquals(left, ((RecyclerView) albums.getChildAt(0).findViewById(R.id.recycler_view_horizontal_items)).getChildAt(0).getLeft());
    }

    @Test
    public void rowsSwitchedToInternalStorageShowItsItems() {
        // both volumes hold the same ids, album, bucket, artist and playlist
        for (String volume : List.of("external", "internal")) {
            // The volume is set before adding, so each pass writes into that volume.
            media.volume = volume;
            long song = addSong("21", volume + ".mp3", "Blue", "7", "Ann", "3", "1");
            media.addMember("playlists", media.add("playlists", "_id", "31", "name", "Road"), song);
            media.add("video", "_id", "11", "_data", "/sdcard/Movies/" + volume + ".mp4", "title", volume + ".mp4",
                    "album", "Holiday", "artist", "Ann", "bucket_id", "100", "bucket_display_name", "Movies");
            media.add("images", "_id", "41", "_data", "/sdcard/DCIM/" + volume + ".jpg", "title", volume,
                    "bucket_id", "200", "bucket_display_name", "DCIM");
        }
        GalleryAudiosActivity music = Robolectric.buildActivity(GalleryAudiosActivity.class).setup().get();
        // switchedRows first loads the external rows, then switches and returns the internal ones.
        assertEquals(List.of("Road: internal.mp3"), switchedRows(music, 0));
        assertEquals(List.of("Blue: internal.mp3"), switchedRows(music, 1));
        assertEquals(List.of("Ann: internal.mp3"), switchedRows(music, 2));
        GalleryVideosActivity videos = Robolectric.buildActivity(GalleryVideosActivity.class).setup().get();
        assertEquals(List.of("Holiday: internal.mp4"), switchedRows(videos, 0));
        assertEquals(List.of("Movies: internal.mp4"), switchedRows(videos, 1));
        assertEquals(List.of("Ann: internal.mp4"), switchedRows(videos, 2));
        GalleryImagesActivity images = Robolectric.buildActivity(GalleryImagesActivity.class).setup().get();
        assertEquals(List.of("DCIM: internal"), switchedRows(images, 0));
    }

    @Test
    public void foldersAlbumsAndPlaylistsOfOneNameKeepTheirOwnRows() {
        // Two albums named Blue with ids 7 and 17, and below them two playlists named Road with
        // ids 31 and 32.
        long a = addSong("21", "a.mp3", "Blue", "7", "Ann", "3", "1");
        long d = addSong("22", "d.mp3", "Blue", "17", "Ann", "3", "1");
        media.addMember("playlists", media.add("playlists", "_id", "31", "name", "Road"), a);
        media.addMember("playlists", media.add("playlists", "_id", "32", "name", "Road"), d);
        // two DCIM folders in different places
        for (String id : List.of("51", "52")) {
            media.add("video", "_id", id, "_data", "/sdcard/" + id + "/DCIM/" + id + ".mp4", "title", id + ".mp4",
                    "bucket_id", id, "bucket_display_name", "DCIM");
            media.add("images", "_id", id, "_data", "/sdcard/" + id + "/DCIM/" + id + ".jpg", "title", id,
                    "bucket_id", id, "bucket_display_name", "DCIM");
        }
        GalleryAudiosActivity music = Robolectric.buildActivity(GalleryAudiosActivity.class).setup().get();
        // Playlists, albums and buckets of one name still get one row each.
        assertEquals(List.of("Road: a.mp3", "Road: d.mp3"), rows(showPage(music, 0)));
        assertEquals(List.of("Blue: a.mp3", "Blue: d.mp3"), rows(showPage(music, 1)));
        GalleryVideosActivity videos = Robolectric.buildActivity(GalleryVideosActivity.class).setup().get();
        assertEquals(List.of("DCIM: 51.mp4", "DCIM: 52.mp4"), rows(showPage(videos, 1)));
        GalleryImagesActivity images = Robolectric.buildActivity(GalleryImagesActivity.class).setup().get();
        assertEquals(List.of("DCIM: 51", "DCIM: 52"), rows(showPage(images, 0)));
    }

    @Test
    public void toggleSwitchesListAndGridAndIsRemembered() {
        addVideo("11", "trip.mp4", "Movies", null);
        GalleryActivity activity = Robolectric.buildActivity(GalleryActivity.class).setup().get();
        RecyclerView list = showPage(activity, 2);
        // The toggle's title offers the other mode, so in list mode it reads Show as grid.
        MenuItem toggle = toggleItem(activity);
        assertEquals("Show as grid", toggle.getTitle().toString());
        // List mode uses a grid layout manager with one column and shows each row's action
        // buttons.
        assertEquals(1, ((GridLayoutManager) list.getLayoutManager()).getSpanCount());
        assertEquals(List.of(View.VISIBLE + ""), visibility(list, R.id.actionContainer));

        clickToggle(activity);
        assertEquals("Show as list", toggle.getTitle().toString());
        // The choice is stored as IS_LIST_VIEW false, with true as the default read back.
        assertFalse(SharedPreferencesController.getInstance(activity).getBoolean(Constants.IS_LIST_VIEW, true));
        assertEquals(Constants.NO_OF_CELLS, ((GridLayoutManager) list.getLayoutManager()).getSpanCount());
        // grid cells hide the action buttons
        assertEquals(List.of(View.GONE + ""), visibility(list, R.id.actionContainer));

        // a screen opened later starts in grid mode and offers the list
        GalleryImagesActivity images = Robolectric.buildActivity(GalleryImagesActivity.class).setup().get();
        // The buckets page is shown first so the toggle's state there can be checked.
        showPage(images, 0);
        // the buckets page is no BaseFragment: no toggle there
        assertFalse(toggleItem(images).isVisible());
        // The All page shows the toggle in the grid mode chosen on the gallery.
        RecyclerView all = showPage(images, 1);
        assertTrue(toggleItem(images).isVisible());
        assertEquals("Show as list", toggleItem(images).getTitle().toString());
        assertEquals(Constants.NO_OF_CELLS, ((GridLayoutManager) all.getLayoutManager()).getSpanCount());
        clickToggle(images);
        assertEquals("Show as grid", toggleItem(images).getTitle().toString());
        // Switching back to list stores IS_LIST_VIEW true; it is read with false as the default to
        // prove it was written.
        assertTrue(SharedPreferencesController.getInstance(activity).getBoolean(Constants.IS_LIST_VIEW, false));
        assertEquals(1, ((GridLayoutManager) all.getLayoutManager()).getSpanCount());
    }

    @Test
    public void floatingButtonSwitchesTheVideosToInternalStorageAndBack() {
        addVideo("11", "trip.mp4", "Movies", null);
        GalleryActivity activity = Robolectric.buildActivity(GalleryActivity.class).setup().get();
        View fab = activity.findViewById(R.id.fab);
        // The floating button's parent stays hidden until the videos page is shown.
        assertEquals(View.GONE, ((View) fab.getParent()).getVisibility());
        RecyclerView list = showPage(activity, 2);
        // The activity's own findFragmentByPosition returns the videos page.
        CursorFragment videos = (CursorFragment) activity.findFragmentByPosition(2);
        assertEquals(View.VISIBLE, ((View) fab.getParent()).getVisibility());
        // The tag reads external before any click.
        assertEquals("external", fab.getTag());

        // The first click moves the loader to the internal video URI, where nothing was added, so
        // the list empties and the info message shows.
        fab.performClick();
        pump(() -> list.getAdapter().getItemCount() == 0);
        assertEquals("internal", videos.getFilterType());
        assertEquals(MediaStore.Video.Media.INTERNAL_CONTENT_URI, videoLoader(videos).getUri());
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, videos.getView().findViewById(R.id.infoMessage).getVisibility());

        // The second click returns to external storage and trip.mp4.
        fab.performClick();
        pump(() -> list.getAdapter().getItemCount() == 1);
        assertEquals("external", videos.getFilterType());
        assertEquals(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, videoLoader(videos).getUri());
        assertEquals(List.of("trip.mp4"), texts(list, R.id.title));
        assertEquals(View.GONE, videos.getView().findViewById(R.id.infoMessage).getVisibility());
    }

    @Test
    public void favouritesUpdateWaitsForAListPageToRefresh() {
        SharedPreferencesController prefs = SharedPreferencesController.getInstance(RuntimeEnvironment.getApplication());
        GalleryImagesActivity images = Robolectric.buildActivity(GalleryImagesActivity.class).setup().get();
        showPage(images, 1);
        // Set while page 1 of the images screen is shown.
        prefs.saveBoolean("isFavItemsUpdated", true);
        // the buckets page has no list to refresh
        showPage(images, 0);
        // The buckets page leaves the flag set.
        assertTrue(prefs.getBoolean("isFavItemsUpdated", false));
        // Returning to page 1 clears it, showing that the list page refreshed.
        showPage(images, 1);
        assertFalse(prefs.getBoolean("isFavItemsUpdated", true));

        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class).setup().get();
        prefs.saveBoolean("isFavItemsUpdated", true);
        ((ViewPager) gallery.findViewById(R.id.viewpager)).setCurrentItem(1);
        // Page 1 of the main gallery also leaves it set; page 2 then clears it.
        assertTrue(prefs.getBoolean("isFavItemsUpdated", false));
        showPage(gallery, 2);
        assertFalse(prefs.getBoolean("isFavItemsUpdated", true));
    }

    // ---------------------------------------------------------------------------------------------

    private void addVideo(String id, String name, String bucket, String album) {
        // bucket_id is the bucket name's hashCode, so videos in one folder share it. date_added is
        // the id, so higher ids are newer, and album may be null for videos without one.
        media.add("video", "_id", id, "_data", "/sdcard/" + bucket + "/" + name, "title", name, "_display_name", name,
                "album", album,
                "bucket_display_name", bucket, "bucket_id", bucket.hashCode() + "", "date_added", id,
                "duration", "65000");
    }

    /**
     * Returns the new row id, used to add the song to a playlist.
     */
    private long addSong(String id, String name, String album, String albumId, String artist, String artistId, String music) {
        return media.add("audio", "_id", id, "_data", "/sdcard/Music/" + name, "title", name, "_display_name", name,
                "album", album, "album_id", albumId, "artist", artist, "artist_id", artistId, "is_music", music,
                "date_added", id, "duration", "1000");
    }

    /**
     * String.valueOf turns a tab with no text into "null" instead of throwing.
     */
    private static List<String> tabTexts(TabLayout tabs) {
        List<String> result = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            result.add(String.valueOf(tabs.getTabAt(i).getText()));
        }
        return result;
    }

    /** Each parent row as "title: child titles", once the row's own loader has filled it. */
    private static List<String> rows(RecyclerView parents) {
        // Reading titles also lays out the parent list, so its children exist for the loop.
        List<String> titles = texts(parents, R.id.title);
        List<String> result = new ArrayList<>();
        for (int i = 0; i < parents.getChildCount(); i++) {
            RecyclerView children = parents.getChildAt(i).findViewById(R.id.recycler_view_horizontal_items);
            // Each nested list fills through its own loader, so the loop waits for it to have
            // items before reading.
            pump(() -> children.getAdapter() != null && children.getAdapter().getItemCount() > 0);
            result.add(titles.get(i) + ": " + String.join(", ", texts(children, R.id.title)));
        }
        return result;
    }

    /** Switches a page of rows from external to internal storage, as the floating button does, and returns its rows. */
    private static List<String> switchedRows(Activity activity, int position) {
        // Reading rows first makes sure the external rows were loaded before the switch.
        RecyclerView parents = showPage(activity, position);
        rows(parents);
        ((GalleryCursorFragment) page(activity, position)).switchStorage();
        // Waits until the first row's child titles mention internal, meaning the nested lists
        // reloaded from the other volume.
        pump(() -> texts(parents, R.id.title).size() > 0 && texts(parents.getChildAt(0)
                .findViewById(R.id.recycler_view_horizontal_items), R.id.title).toString().contains("internal"));
        return rows(parents);
    }

    private static List<String> visibility(RecyclerView list, int id) {
        List<String> result = new ArrayList<>();
        // Called only to measure and lay out the list; the titles are not used.
        texts(list, R.id.title);
        for (int i = 0; i < list.getChildCount(); i++) {
            result.add(list.getChildAt(i).findViewById(id).getVisibility() + "");
        }
        return result;
    }

    private static MenuItem toggleItem(Activity activity) {
        // Idles first so the menu matches the page now shown.
        shadowOf(Looper.getMainLooper()).idle();
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.menu_action_toggle);
    }

    private static void clickToggle(Activity activity) {
        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.menu_action_toggle, 0);
        // Advances 100 ms so the switch posted by the click takes effect.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static CursorLoader videoLoader(Fragment fragment) {
        // Loader id 1 is the fragment's video loader. The cast goes through Object because the
        // returned loader's type parameter does not match CursorLoader.
        return (CursorLoader) (Object) fragment.getLoaderManager().getLoader(1);
    }

    private static void pump(BooleanSupplier done) {
        // At most 100 tries of a 30 ms sleep and a 30 ms looper advance, about three seconds. It
        // never fails on timeout, and one last advance runs after the loop.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            try {
                Thread.sleep(30);
            } catch (InterruptedException e) {
                // Rethrown unchecked because pump declares no checked exception.
                throw new RuntimeException(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(30));
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(30));
    }

    /** Selects the page as a swipe would and waits until its list has loaded and is laid out. */
    private static RecyclerView showPage(Activity activity, int position) {
        ViewPager pager = activity.findViewById(R.id.viewpager);
        // setCurrentItem makes the pager create and show the page, as a swipe would.
        pager.setCurrentItem(position);
        // Waits for the fragment, its view and an adapter on its list, in that order, since each
        // check needs the one before it.
        pump(() -> page(activity, position) != null && page(activity, position).getView() != null
                && list(activity, position).getAdapter() != null);
        return list(activity, position);
    }

    private static Fragment page(Activity activity, int position) {
        // Each gallery screen extends either BaseActivity or TabsActivity; both look up a page's
        // fragment by position.
        return activity instanceof BaseActivity ? ((BaseActivity) activity).findFragmentByPosition(position)
                : ((TabsActivity) activity).findFragmentByPosition(position);
    }

    private static RecyclerView list(Activity activity, int position) {
        // Needs the page's view; callers wait for it first.
        return page(activity, position).getView().findViewById(R.id.recycler_view);
    }

    private static List<String> texts(RecyclerView list, int id) {
        // An exact 1080 × 1920 measure and layout makes the RecyclerView create children for the
        // items that fit, and only those are read.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        List<String> result = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            result.add(((TextView) list.getChildAt(i).findViewById(id)).getText().toString());
        }
        return result;
    }
}
