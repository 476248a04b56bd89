/*
 * Hosts a four-page tabbed music browser (Playlist, Albums, Artists, Songs) and a set of private
 * helpers that query the device MediaStore and write each row to the log. The base TabsActivity
 * calls setupViewPager and setupTabsIcons, while onCreate adds the toolbar on top of its work. The
 * options menu holds a list/grid toggle whose icon follows isListView() and whose visibility
 * follows the fragment on the current page. The query helpers share one pattern: project some
 * columns, query external storage, walk the cursor from moveToFirst and log a numbered line per
 * row.
 */
package com.app.ui;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import com.app.common.util.Logger;
import com.app.fragments.BaseFragment;
import com.app.fragments.GalleryAudioAlbumFragment;
import com.app.fragments.GalleryAudioArtistFragment;
import com.app.fragments.GalleryAudioFragment;
import com.app.fragments.GalleryAudioPlaylistFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Tabbed activity for listing audios
 */
public class GalleryAudiosActivity extends TabsActivity {
    protected String TAG = "GalleryAudiosActivity";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The base class runs first, so the layout with R.id.toolbar should already be in place
        // when setupToolbar looks it up.
        super.onCreate(savedInstanceState);
        setupToolbar();
    }

    /**
     * This method is used to get all photos buckets
     */
    private void getPhotoBucketsOnly()
    {
        // Bucket id and display name come first because the GROUP BY below refers to projected
        // columns by their position.
        String[] PROJECTION_BUCKET={
                MediaStore.Images.ImageColumns.BUCKET_ID,
                MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME,
                MediaStore.Images.ImageColumns.DATE_TAKEN,
                MediaStore.Images.ImageColumns.DATA
        };

        // The provider wraps the selection in parentheses, so this becomes WHERE (1) GROUP BY
        // 1,(2): no rows are filtered and rows are grouped by bucket id and bucket name, giving
        // one row per folder.
        String BUCKET_GROUP_BY =
                "1) GROUP BY 1,(2";
        // Groups are ordered by the newest DATE_TAKEN inside each, so the folder holding the most
        // recent photo comes first.
        String BUCKET_ORDER_BY = "MAX(datetaken) DESC";

        Uri images= MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

        Cursor cur = getContentResolver().query(images,
                PROJECTION_BUCKET,
                BUCKET_GROUP_BY,
                null,
                BUCKET_ORDER_BY);
        // An empty result makes moveToFirst return false, so no rows are logged and only "End" is
        // written.
        if (cur.moveToFirst()) {
            int bucketColumn = cur.getColumnIndex(
                    MediaStore.Images.Media.BUCKET_DISPLAY_NAME);

            int dateColumn = cur.getColumnIndex(
                    MediaStore.Images.Media.DATE_TAKEN);

            int mDataColumn=cur.getColumnIndex(
                    MediaStore.Images.ImageColumns.DATA);

            int bucketIdColumn = cur.getColumnIndex(
                    MediaStore.Images.Media.BUCKET_ID);

            // count++ inside the log string is a post-increment, so the first row is logged as
            // "1)" and the second as "2)".
            int count=1;
            do {
                String bucket = cur.getString(bucketColumn);
                String dateTaken = cur.getString(dateColumn);
                String mData = cur.getString(mDataColumn);
                long bucketId = cur.getInt(bucketIdColumn);

                Logger.i(TAG, count++ + ") " + "bucket = " + bucket + ", bucket_id = " + bucketId +",  _data=" + mData);
            } while (cur.moveToNext());
        }
        // The cursor is closed whether or not rows were found, because it comes from
        // getContentResolver().query and is not managed by the activity.
        cur.close();
        Logger.i(TAG, "End");
    }

    /**
     * This method returns all videos albums available on device
     */
    private void getVideoAlbumOnly()
    {
        // Album and bucket display name lead the projection, so the shared GROUP BY text groups
        // videos by those two values rather than by bucket id.
        String[] PROJECTION_BUCKET = {
                MediaStore.Video.Media.ALBUM,
                MediaStore.Video.Media.BUCKET_DISPLAY_NAME,
                MediaStore.Video.Media.DATE_TAKEN,
                MediaStore.Video.Media.DATA
        };

        // Same selection trick as for photos: after wrapping it reads WHERE (1) GROUP BY 1,(2),
        // collapsing videos to one row per album and bucket name pair.
        String BUCKET_GROUP_BY =
                "1) GROUP BY 1,(2";
        String BUCKET_ORDER_BY = "MAX(datetaken) DESC";
        Uri videos= MediaStore.Video.Media.EXTERNAL_CONTENT_URI;

        Cursor cur = getContentResolver().query(videos,
                PROJECTION_BUCKET,
                BUCKET_GROUP_BY,
                null,
                BUCKET_ORDER_BY);
        if (cur.moveToFirst()) {
            int bucketColumn = cur.getColumnIndex(
                    MediaStore.Video.Media.BUCKET_DISPLAY_NAME);

            int dateColumn = cur.getColumnIndex(
                    MediaStore.Video.Media.DATE_TAKEN);

            int mDataColumn=cur.getColumnIndex(
                    MediaStore.Video.Media.DATA);

            int albumColumn=cur.getColumnIndex(
                    MediaStore.Video.Media.ALBUM);

            int count=1;
            do {
                String bucket = cur.getString(bucketColumn);
                String dateTaken = cur.getString(dateColumn);
                String mData = cur.getString(mDataColumn);
                String albumName = cur.getString(albumColumn);

                // The value labelled bucket_id here is the album name read from the ALBUM column.
                Logger.i(TAG, count++ +") "+ "bucket = " + bucket + ", bucket_id = " + albumName + ",  Data=" + mData + ", Date taken = " + dateTaken);
            } while (cur.moveToNext());
        }
        // This cursor also came from getContentResolver().query, so it is closed here once
        // iteration ends.
        cur.close();
        Logger.i(TAG, "End");
    }

    /**
     * This method is used to get Play List
     */
    private void getMusicPlayListOnly()
    {
        String[] cursor_cols	= new String[] { MediaStore.Audio.Playlists._ID,
                MediaStore.Audio.Playlists.NAME,
                MediaStore.Audio.Playlists.DATA,
                MediaStore.Audio.Playlists.DATE_ADDED,
                MediaStore.Audio.Playlists.DATE_MODIFIED};
        // managedQuery ties the cursor to the activity lifecycle, so this method and the other
        // managedQuery helpers do not close their cursors.
        Cursor cur	  			= managedQuery(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI,
                cursor_cols, null, null, null);

        Logger.i(TAG, "End");
        // With no playlists on the device the loop body never runs.
        if (cur.moveToFirst()) {
            int count = 1;
            do {
                // Column indexes are looked up again on each row; they match the projection above,
                // so every row gets the same values.
                int idColumn		= cur.getColumnIndex(MediaStore.Audio.Playlists._ID);
                int nameColumn		= cur.getColumnIndex(MediaStore.Audio.Playlists.NAME);
                int dataColumn		= cur.getColumnIndex(MediaStore.Audio.Playlists.DATA);
                int dateAddedColumn= cur.getColumnIndex(MediaStore.Audio.Playlists.DATE_ADDED);
                int dateModifiedColumn= cur.getColumnIndex(MediaStore.Audio.Playlists.DATE_MODIFIED);
                int id				 = cur.getInt(idColumn);
                String name			 = cur.getString(nameColumn);
                String data		 = cur.getString(dataColumn);
                String dateAdded	 = cur.getString(dateAddedColumn);
                String dateModified	 = cur.getString(dateModifiedColumn);
                Logger.i(TAG, count++ + "). id= " + id + ", Genres Name= " + name + ", Data = " + data +", Date Added = " + dateAdded + ", Date modified = " +dateModified);
            } while (cur.moveToNext());
        }
        Logger.i(TAG, "End");
    }

    /**
     * This method is used to get Music Genres
     */
    private void getMusicGeneresOnly()
    {
        String[] cursor_cols	= new String[] { MediaStore.Audio.Genres._ID,
                MediaStore.Audio.Genres.NAME};
        // Null selection, arguments and sort order return every genre in the provider's default
        // order.
        Cursor cur	  			= managedQuery(MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI,
                cursor_cols, null, null, null);

        Logger.i(TAG, "End");
        if (cur.moveToFirst()) {
            int count = 1;
            do {
                int idColumn		= cur.getColumnIndex(MediaStore.Audio.Genres._ID);
                int nameColumn		= cur.getColumnIndex(MediaStore.Audio.Genres.NAME);
                int id				 = cur.getInt(idColumn);
                String name			 = cur.getString(nameColumn);
                Logger.i(TAG, count++ + "). id= " + id + ", Genres Name= " + name);
            } while (cur.moveToNext());
        }
        Logger.i(TAG, "End");
    }

    /**
     * This method is used to get Music Artist
     */
    private void getMusicArtistOnly()
    {
        String[] cursor_cols	= new String[] { MediaStore.Audio.Artists._ID,
                MediaStore.Audio.Artists.ARTIST,
                MediaStore.Audio.Artists.ARTIST_KEY,
                MediaStore.Audio.Artists.NUMBER_OF_ALBUMS,
                MediaStore.Audio.Artists.NUMBER_OF_TRACKS};
        // The projection includes the album and track counts the provider keeps for each artist,
        // which are read below with getInt.
        Cursor cur	  			= managedQuery(MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI,
                cursor_cols, null, null, null);

        Logger.i(TAG, "End");
        if (cur.moveToFirst()) {
            int count = 1;
            do {
                int idColumn		= cur.getColumnIndex(MediaStore.Audio.Artists._ID);
                int artistColumn		= cur.getColumnIndex(MediaStore.Audio.Artists.ARTIST);
                int artistKeyColumn		= cur.getColumnIndex(MediaStore.Audio.Artists.ARTIST_KEY);
                int numberColumn		= cur.getColumnIndex(MediaStore.Audio.Artists.NUMBER_OF_ALBUMS);
                int trackColumn		= cur.getColumnIndex(MediaStore.Audio.Artists.NUMBER_OF_TRACKS);
                int id				 = cur.getInt(idColumn);
                String artist			 = cur.getString(artistColumn);
                String artistKey			 = cur.getString(artistKeyColumn);
                int number			 = cur.getInt(numberColumn);
                int track			 = cur.getInt(trackColumn);
                // The album count follows its label with no separator, so an artist with 2 albums
                // logs "No of Albums2".
                Logger.i(TAG, count++ + "). id= " + id + ", Artist Name= " + artist + ", artist key =" + artistKey + ", No of Albums"
                        + number + ", No of tracks =" + track );
            } while (cur.moveToNext());
        }
        Logger.i(TAG, "End");
    }

    /**
     * This method is used to get music albums
     */
    private void getMusicAlbumsOnly()
    {
        String[] cursor_cols	= new String[] { MediaStore.Audio.Albums._ID,
                MediaStore.Audio.Albums.ALBUM,
                MediaStore.Audio.Albums.ARTIST};
        // Lists each album with its artist; the album _ID here is the value songs carry in their
        // ALBUM_ID column.
        Cursor cur	  			= managedQuery(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI,
                cursor_cols, null, null, null);

        Logger.i(TAG, "End");
        if (cur.moveToFirst()) {
            int count = 1;
            do {
                int idColumn		= cur.getColumnIndex(MediaStore.Audio.Albums._ID);
                int nameColumn		= cur.getColumnIndex(MediaStore.Audio.Albums.ALBUM);
                int artistNameColumn= cur.getColumnIndex(MediaStore.Audio.Albums.ARTIST);
                int id				 = cur.getInt(idColumn);
                String name			 = cur.getString(nameColumn);
                String artistName	 = cur.getString(artistNameColumn);

                Logger.i(TAG, count++ + "). albumid= " + id + ", album= " + name + ", artist=" + artistName);
            } while (cur.moveToNext());
        }
        Logger.i(TAG, "End");
    }

    /**
     * This method is used to get Songs of Album
     */
    private void getSongsOfMusicAlbum()
    {
        // Fixed album id that the selection below filters on.
        int albumId = 3;
        String[] cursor_cols	= new String[] {
                MediaStore.Audio.Media._ID,
                MediaStore.Audio.Media.DISPLAY_NAME,
                MediaStore.Audio.Media.TITLE,
                MediaStore.Audio.Media.DATA,
                MediaStore.Audio.Media.DURATION,
                MediaStore.Audio.Media.ALBUM,
                MediaStore.Audio.Media.ALBUM_ID};
        // Only music rows in one album pass the filter; with albumId 3 the selection reads
        // "is_music= 1 and album_id = 3".
        Cursor cur	  			= managedQuery(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                cursor_cols,
                MediaStore.Audio.Media.IS_MUSIC + "= 1 and " + MediaStore.Audio.Media.ALBUM_ID + " = " + albumId
                , null, null);

        Logger.i(TAG, "Start");
        if (cur.moveToFirst()) {
            int count = 1;
            do {
                int idColumn		= cur.getColumnIndex(MediaStore.Audio.Media._ID);
                int nameColumn		= cur.getColumnIndex(MediaStore.Audio.Media.DISPLAY_NAME);
                int titleColumn		= cur.getColumnIndex(MediaStore.Audio.Media.TITLE);
                int durationColumn= cur.getColumnIndex(MediaStore.Audio.Media.DURATION);
                int albumIDColumn= cur.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID);
                int albumColumn= cur.getColumnIndex(MediaStore.Audio.Media.ALBUM);
                int id				 = cur.getInt(idColumn);
                String name			 = cur.getString(nameColumn);
                String title		 = cur.getString(titleColumn);
                // DURATION is read as a string, so it is logged as the stored number of
                // milliseconds.
                String duration	 = cur.getString(durationColumn);
                int albumid	 = cur.getInt(albumIDColumn);
                String album = cur.getString(albumColumn);

                Logger.i(TAG, count++ + "). Id = " + id + ", Name = " + name + ", Title = " + title + ", Duration = " + duration + ", albumid = " + albumid + ", album= " + album);
            } while (cur.moveToNext());
        }
        Logger.i(TAG, "End");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu is rebuilt from XML on each call, so icon, title and visibility are set again
        // every time it is created.
        getMenuInflater().inflate(R.menu.gallery_view_basic_menu, menu);
        MenuItem item = menu.findItem(R.id.menu_action_toggle);

        // The toggle offers the other mode: in list view it shows the grid icon and "Show as
        // grid", otherwise the list icon and "Show as list".
        if (this.isListView()) {
            item.setIcon(R.drawable.ic_action_action_view_module);
            item.setTitle("Show as grid");
        } else {
            item.setIcon(R.drawable.ic_action_action_view_list);
            item.setTitle("Show as list");
        }

        // The toggle is shown only when the current page's fragment is a BaseFragment; with no
        // pager or no fragment found, visibility stays as defined in the menu XML.
        ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager);
        if(viewPager != null) {
            int index = viewPager.getCurrentItem();
            Fragment fragment = findFragmentByPosition(index);
            if(fragment != null) {
                if(fragment instanceof BaseFragment) {
                    item.setVisible(true);
                } else {
                    item.setVisible(false);
                }
            }
        }

        super.onCreateOptionsMenu(menu);
        return true;
    }

    /**
     * executeActionId runs for every selected item, and the view toggle is handled in addition
     * only for menu_action_toggle.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        executeActionId(item.getItemId());

        if(item.getItemId() == R.id.menu_action_toggle) {
            this.toggle(item);
        }
        return super.onOptionsItemSelected(item);
    }



    /**
     * Pager adapter over two parallel lists, where index i gives both the fragment and the tab
     * title of page i.
     */
    static class Adapter extends FragmentPagerAdapter {
        Context mContext = null;
        /**
         * Fragments and titles are appended together in addFragment, which keeps the two lists the
         * same length so getItem and getPageTitle never go out of step.
         */
        private final List<Fragment> mFragments = new ArrayList<>();
        private final List<String> mFragmentTitles = new ArrayList<>();

        public Adapter(FragmentManager fm, Context context) {
            super(fm);
            mContext = context;
        }

        /**
         * Call order fixes page order: the first fragment added becomes page 0.
         */
        public void addFragment(Fragment fragment, String title) {
            mFragments.add(fragment);
            mFragmentTitles.add(title);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragments.get(position);
        }

        @Override
        public int getCount() {
            // The page count comes from the fragment list, which addFragment keeps equal in length
            // to the title list.
            return mFragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitles.get(position);
        }
    }

    @Override
    public void setupViewPager(ViewPager viewPager) {
        // All four fragments are created at once; the order of the addFragment calls sets the tabs
        // as Playlist 0, Albums 1, Artists 2, Songs 3, which is the index findFragmentByPosition
        // receives in onCreateOptionsMenu.
        Adapter adapter = new Adapter(getSupportFragmentManager(), this);
        adapter.addFragment(new GalleryAudioPlaylistFragment(), "Playlist");
        adapter.addFragment(new GalleryAudioAlbumFragment(), "Albums");
        adapter.addFragment(new GalleryAudioArtistFragment(), "Artists");
        adapter.addFragment(new GalleryAudioFragment(), "Songs");
        viewPager.setAdapter(adapter);

    }

    /**
     * No icons are assigned to the tabs.
     */
    @Override
    public void setupTabsIcons(TabLayout tabLayout) {
    }

    /**
     * mToolbar is not declared in this class, so the toolbar is stored in the field inherited from
     * the base activity.
     */
    private void setupToolbar() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mToolbar.setTitle("Music");
        // The support action bar exists only after setSupportActionBar, so getSupportActionBar is
        // called after it and its result is checked for null.
        setSupportActionBar(mToolbar);
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            // Shows the up arrow in the toolbar; the press itself reaches onOptionsItemSelected
            // and is passed on to the superclass.
            ab.setDisplayHomeAsUpEnabled(true);
        }
    }

    /**
     * Override of a base-class callback; this activity does nothing when connected.
     */
    @Override
    public void onConnected() {

    }

    /**
     * Override of a base-class callback; this activity does nothing when disconnected.
     */
    @Override
    public void onDisconnected() {

    }
}
