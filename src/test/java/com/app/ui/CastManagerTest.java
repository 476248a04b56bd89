package com.app.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;

import com.app.common.CastItem;
import com.app.common.util.CastUtil;
import com.app.common.util.Constants;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;

/** Job 8: the local HTTP server that CastBaseActivity starts, and the media info that points the cast device at it. */
@RunWith(RobolectricTestRunner.class)
public class CastManagerTest {
    private Application app;
    private File dir;
    /**
     * ExplorerActivity, passed to toMediaInfo as its context.
     */
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        Constants.isPremiumVersion = true; // no ads: AdMob only fails a minute later offline
        dir = new File(Environment.getExternalStorageDirectory(), "Movies");
        dir.mkdirs();
        activity = Robolectric.buildActivity(ExplorerActivity.class,
                new Intent(app, ExplorerActivity.class).putExtra("shownDirPath", dir.getAbsolutePath())).setup().get();
    }

    @After
    public void tearDown() {
        // The flag is static and would otherwise stay switched on for later tests.
        Constants.isPremiumVersion = false;
    }

    @Test
    public void theCastUrlOfAVideoServesTheFile() throws Exception {
        write("clip.mp4", 1, 2, 3);
        // The content id of a local video is the server URL that serves the file.
        MediaInfo info = CastUtil.toMediaInfo(activity, item("clip.mp4", 1, 1));

        HttpURLConnection connection = get(info.getContentId(), 5000);
        assertEquals(200, connection.getResponseCode());
        // The content type follows the .mp4 extension.
        assertEquals("video/mp4", connection.getContentType());
        assertArrayEquals(new byte[]{1, 2, 3}, body(connection));

        // The path survives the URL whatever characters the name holds.
        write("my clip #1 & 100%+.mp4", 7);
        // Space, "#", "&", "%" and "+" all have a meaning in a URL, so this name only arrives
        // intact if toMediaInfo encodes the path and the server decodes it.
        MediaInfo odd = CastUtil.toMediaInfo(activity, item("my clip #1 & 100%+.mp4", 1, 3));
        assertArrayEquals(new byte[]{7}, body(get(odd.getContentId(), 5000)));
    }

    @Test
    public void serverSendsEachSourceOrACachedThumbnailAndAnErrorForAMissingFile() throws Exception {
        write("cat.jpg", 6);
        write("song.mp3", 4, 5);
        write("clip.mp4", 1);
        // The thumbnail cache is app_cache_path under external storage.
        File cache = new File(Environment.getExternalStorageDirectory() + app.getString(R.string.app_cache_path));
        cache.mkdirs();
        String clip = new File(dir, "clip.mp4").getAbsolutePath();
        // A cached thumbnail's name is the hex hashCode of the file's full path, "_", the file
        // name and ".cac". The name therefore depends on the folder as well as the file name.
        try (FileOutputStream out = new FileOutputStream(new File(cache, Integer.toHexString(clip.hashCode()) + "_clip.mp4.cac"))) {
            out.write(new byte[]{9, 9});
        }
        HttpURLConnection photo = get(url("photo", "cat.jpg"), 5000);
        assertEquals("image/jpeg", photo.getContentType());
        assertArrayEquals(new byte[]{6}, body(photo));
        assertArrayEquals(new byte[]{4, 5}, body(get(url("audio", "song.mp3"), 5000)));
        // The video's thumbnail is served from the cache file written above, not from the video.
        assertArrayEquals(new byte[]{9, 9}, body(get(url("thumbnail", "clip.mp4"), 5000)));

        // A same-named video in another folder has a thumbnail of its own (none can be made here).
        File other = new File(dir.getParentFile(), "Other");
        other.mkdirs();
        new File(other, "clip.mp4").createNewFile();
        // Swaps the folder part of the encoded path, so the request names Other/clip.mp4. That
        // path hashes to a different cache name, so there is no cached thumbnail for it.
        String otherThumbnail = url("thumbnail", "clip.mp4").replace("MoviesPATH_SEPRETOR", "OtherPATH_SEPRETOR");
        assertEquals(404, get(otherThumbnail, 5000).getResponseCode());

        String root = "http://127.0.0.1:" + app.getString(R.string.port) + "/";
        // A missing file and the thumbnail of an audio file give 404; a request without a source,
        // and the bare root, give 400.
        assertEquals(404, get(url("video", "gone.mp4"), 5000).getResponseCode());
        assertEquals(404, get(url("thumbnail", "song.mp3"), 5000).getResponseCode());
        assertEquals(400, get(url("video", "clip.mp4").replace("source=video&", ""), 5000).getResponseCode());
        assertEquals(400, get(root, 5000).getResponseCode());
        // After the errors, the same server still serves files.
        assertArrayEquals("still serving", new byte[]{6}, body(get(url("photo", "cat.jpg"), 5000)));
    }

    @Test
    public void mediaInfoFollowsSourceAndType() {
        // Type 1 with source 1 is a movie labelled "Gallery" whose image is the server's thumbnail
        // URL.
        MediaInfo video = CastUtil.toMediaInfo(activity, item("clip.mp4", 1, 1));
        assertEquals(MediaMetadata.MEDIA_TYPE_MOVIE, video.getMetadata().getMediaType());
        assertEquals("Gallery", video.getMetadata().getString(MediaMetadata.KEY_STUDIO));
        assertTrue(video.getMetadata().getImages().get(0).getUrl().toString().contains("?source=thumbnail&path="));
        // Source 3 names the item's folder instead, here "Movies".
        assertEquals("Folder: Movies", CastUtil.toMediaInfo(activity, item("clip.mp4", 1, 3)).getMetadata().getString(MediaMetadata.KEY_STUDIO));
        // For an unknown extension, the content type is just the lower-cased extension.
        assertEquals("qqv", CastUtil.toMediaInfo(activity, item("clip.QQV", 1, 1)).getContentType());

        // Type 2 is audio: it is served with source=audio, typed audio/mpeg for .mp3, and source 2
        // gives the album title "Collection".
        MediaInfo song = CastUtil.toMediaInfo(activity, item("song.mp3", 2, 2));
        assertTrue(song.getContentId().contains("?source=audio&path="));
        assertEquals("audio/mpeg", song.getContentType());
        assertEquals("Collection", song.getMetadata().getString(MediaMetadata.KEY_ALBUM_TITLE));
        MediaInfo photo = CastUtil.toMediaInfo(activity, item("cat.jpg", 0, 1));
        assertEquals(MediaMetadata.MEDIA_TYPE_PHOTO, photo.getMetadata().getMediaType());
        // A photo carries no thumbnail image.
        assertTrue(photo.getMetadata().getImages().isEmpty());

        CastItem post = new CastItem("post", "https://video.example/v.mp4", 7);
        post.setSource(4);
        post.setType(1);
        post.setDescription("A post");
        post.setPrimaryThumbnailImagePath("https://video.example/v.jpg");
        // For source 4, the content id is the remote address itself: the video's URL for type 1
        // and the thumbnail URL for type 0. Type 2 gives no MediaInfo.
        MediaInfo facebookVideo = CastUtil.toMediaInfo(activity, post);
        assertEquals("https://video.example/v.mp4", facebookVideo.getContentId());
        assertEquals("A post", facebookVideo.getMetadata().getString(MediaMetadata.KEY_TITLE));
        post.setType(0);
        assertEquals("https://video.example/v.jpg", CastUtil.toMediaInfo(activity, post).getContentId());
        post.setType(2);
        assertNull(CastUtil.toMediaInfo(activity, post));
    }

    private CastItem item(String name, int type, int source) {
        // Every item sits in the Movies folder created by setUp.
        CastItem item = new CastItem(name, "Movies", new File(dir, name).getAbsolutePath(), "00:10", 1);
        item.setType(type);
        item.setSource(source);
        return item;
    }

    private void write(String name, int... bytes) throws Exception {
        try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
            for (int b : bytes) {
                // FileOutputStream.write(int) keeps only the low byte of each value.
                out.write(b);
            }
        }
    }

    private String url(String source, String name) {
        // Builds the request the same way toMediaInfo points at files. For example,
        // "/a/Movies/cat.jpg" becomes "PATH_SEPRETORaPATH_SEPRETORMoviesPATH_SEPRETORcat.jpg".
        return "http://127.0.0.1:" + app.getString(R.string.port) + "/?source=" + source + "&path="
                + new File(dir, name).getAbsolutePath().replace("/", "PATH_SEPRETOR");
    }

    /** Connects once the server, which starts listening on its own thread, is up. */
    private static HttpURLConnection get(String url, int readTimeout) throws Exception {
        // Only a refused connection is retried, 50 ms apart, and the 101st failure is rethrown, so
        // the wait is about five seconds.
        for (int i = 0; ; i++) {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            // The read timeout is set on each new connection, because a failed connection is
            // replaced rather than reused.
            connection.setReadTimeout(readTimeout);
            try {
                connection.connect();
                return connection;
            } catch (ConnectException notYet) {
                if (i == 100) {
                    throw notYet;
                }
                Thread.sleep(50);
            }
        }
    }

    private static byte[] body(HttpURLConnection connection) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // getInputStream throws on a 4xx status, so this is used only for requests that succeed.
        try (InputStream in = connection.getInputStream()) {
            in.transferTo(out);
        }
        return out.toByteArray();
    }
}
