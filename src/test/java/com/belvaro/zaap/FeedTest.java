/*
 * Drives the home screen's feed under Robolectric against seeded data. Each test signs a user up,
 * writes feeds, videos, albums or profiles with put, opens MainActivity through home, then reads
 * or taps rows of recycler_view. Rows come out newest first by timeStamp, so the seeds pick their
 * row order through their timestamps. Sharing always runs the same way: the share button, then a
 * toast, then the caption dialog, then its positive button, which starts an ACTION_CHOOSER around
 * an ACTION_SEND. Album links resolve the feed's album name against the poster's albums and honour
 * that album's share mode and PIN.
 */
package com.belvaro.zaap;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;

import static com.belvaro.zaap.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home tab's feed (FeedsAdapter): its rows, sharing, videos and the ways to the poster's albums. */
@RunWith(RobolectricTestRunner.class)
public class FeedTest {

    /**
     * Every test calls this only after its seeding, so the feed is built from data that is already
     * there.
     */
    private static Activity home() {
        return open(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
    }

    /** A small picture in the storage, as UploadActivity stores it, for the feed's image; returns its URL. */
    private static String picture(String name) {
        // A small solid bitmap is enough: the tests need only some decodable picture at the stored
        // URL, not particular content.
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff3366cc);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument of 100 has no effect on the bytes.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return stored("posts/" + name, out.toByteArray());
    }

    /** Taps share, then Share in the caption dialog; returns the text of the ACTION_SEND in the chooser. */
    private static String share(Activity main, View row) {
        row.findViewById(R.id.shareBtn).performClick();
        // The toast is checked before idle because it is raised straight from the click, while the
        // caption dialog appears only after pending main-looper work runs.
        assertEquals("Menyiapkan ...... ", ShadowToast.getTextOfLatestToast());
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // getNextStartedActivity pops the queued intent, so each share consumes its own chooser
        // and a second share sees only what it starts.
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real intent in EXTRA_INTENT; its action and extras are what the
        // receiving app would get.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // A non-null stream shows that the row's picture was attached, which needs a registered
        // MediaStore output stream in the calling test.
        assertNotNull(send.getParcelableExtra(Intent.EXTRA_STREAM));
        return send.getStringExtra(Intent.EXTRA_TEXT);
    }

    /** A row shows the album, the poster's username and the description; the username opens the poster's account. */
    @Test
    public void feedRowShowsThePostAndItsPosterOpensTheirAccount() {
        signUp("ani@zaap.local", "ani");
        // put takes alternating keys and values; the image URL names a file that does not exist,
        // so this row never shows a loaded picture.
        put("feeds/f1", "mAlbum", "liburan", "uid", OPERATOR, "owner", OPERATOR_EMAIL, "sourceKey", "p1",
                "mDesc", "pantai", "mImageUrl", "file:///nonexistent/p1.jpg", "timeStamp", 1L);
        Activity main = home();
        View row = row(main, R.id.recycler_view, 0);
        assertEquals("liburan", text(row, R.id.feeds_album));
        // The feed entry carries no username, so "operator" here comes from the poster's profile
        // looked up by uid.
        assertEquals("operator", text(row, R.id.feeds_username));
        assertEquals("pantai", text(row, R.id.feeds_desc));
        // No videos entry matches sourceKey p1 under the poster, so the row is a photo and hides
        // its play button.
        assertEquals(View.GONE, row.findViewById(R.id.playVid).getVisibility());

        row.findViewById(R.id.feeds_username).performClick();
        Activity account = follow(main, AccountAlbumActivity.class);
        // The account screen receives the poster's uid and fills its header from that user's
        // profile.
        assertEquals(OPERATOR, account.getIntent().getStringExtra("uid"));
        assertEquals("operator", text(account, R.id.choose_accText));
        assertEquals("Operator Zaap", text(account, R.id.HeadName));
    }

    /** A video post plays its video and shares a short link to it; a photo post shares without one. */
    @Test
    public void videoPostPlaysAndSharesAShortLinkPhotoPostSharesItsDescription() throws Exception {
        // The media store where the feed puts the picture it shares; Robolectric numbers inserts from 1.
        for (int i = 1; i <= 2; i++) {
            // One stream for each share below: the video's first, then the photo's.
            shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerOutputStream(
                    Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "" + i), new ByteArrayOutputStream());
        }
        signUp("ani@zaap.local", "ani");
        // The video is keyed v1 under the poster's uid; feed f2 below uses v1 as its sourceKey,
        // which makes that row a video row.
        put("videos/" + OPERATOR + "/v1", "mAlbum", "liburan", "mVideoUrl", "https://files.zaap.local/v1.mp4",
                "mThumbnail", picture("v1.png"));
        put("feeds/f1", "mAlbum", "liburan", "uid", OPERATOR, "sourceKey", "p1", "mDesc", "pantai",
                "mImageUrl", picture("p1.png"), "timeStamp", 1L);
        // f2 has no mImageUrl of its own; the only picture seeded for it is the video's
        // mThumbnail.
        put("feeds/f2", "mAlbum", "liburan", "uid", OPERATOR, "sourceKey", "v1", "mDesc", "ombak", "timeStamp", 2L);
        Activity main = home();

        // Position 0 is f2 because its timeStamp 2 beats f1's 1.
        View video = row(main, R.id.recycler_view, 0);
        assertEquals("ombak", text(video, R.id.feeds_desc));
        assertEquals(View.VISIBLE, video.findViewById(R.id.playVid).getVisibility());
        video.findViewById(R.id.playVid).performClick();
        Intent play = shadowOf(main).getNextStartedActivity();
        assertEquals(PlayVideoActivity.class.getName(), play.getComponent().getClassName());
        // The play intent carries the video's mVideoUrl, not the feed's sourceKey.
        assertEquals("https://files.zaap.local/v1.mp4", play.getStringExtra("video_url"));
        // The picture must be loaded before sharing, since an unloaded picture is refused with a
        // toast, as the last test shows.
        loaded(video.findViewById(R.id.imageview_widget));
        String text = share(main, video);
        // The caption is the description, a blank line, a short link of exactly 12 lowercase hex
        // digits, then the store line and the hashtag.
        assertTrue(text, text.matches("ombak\n\nVideo Link : https://shortlinks\\.example/[0-9a-f]{12}\n"
                + "Shared by Zaap : https://play\\.google\\.com/store/apps/details\\?id=com\\.belvaro\\.zaap\n#zaapaplikasi"));

        // Row 1 is the photo f1; its caption has no video link and its store line spells the app
        // name differently from the video caption.
        View photo = row(main, R.id.recycler_view, 1);
        loaded(photo.findViewById(R.id.imageview_widget));
        assertEquals("pantai\n\nShared by ZAAP : https://play.google.com/store/apps/details?id=com.belvaro.zaap\n#zaapaplikasi",
                share(main, photo));
    }

    /** A photo row bound into a recycled video row's views shows no play button. */
    @Test
    public void scrolledPhotoRowsShowNoPlayButton() {
        signUp("ani@zaap.local", "ani");
        // The video has no thumbnail; only its URL matters for the play button.
        put("videos/" + OPERATOR + "/v1", "mAlbum", "liburan", "mVideoUrl", "https://files.zaap.local/v1.mp4");
        // A timeStamp of 100 puts the single video row at position 0, above all twelve photos,
        // which use 0 to 11.
        put("feeds/v", "mAlbum", "liburan", "uid", OPERATOR, "sourceKey", "v1", "timeStamp", 100L);
        for (int i = 0; i < 12; i++) {
            put("feeds/p" + i, "mAlbum", "liburan", "uid", OPERATOR, "sourceKey", "p" + i, "timeStamp", (long) i);
        }
        Activity main = home();
        // A 600-high list shows only a few rows, so scrolling forces holders to be recycled.
        RecyclerView list = layOut(main.findViewById(R.id.recycler_view), 600);
        for (int step = 0; step < 12; step++) {
            // Twelve steps of 400 move 4800 in total, so holders that first showed the video row
            // get rebound to photo rows.
            list.scrollBy(0, 400);
            idle();
            for (int i = 0; i < list.getChildCount(); i++) {
                View child = list.getChildAt(i);
                // Only position 0 is the video; the test also skips NO_POSITION (-1), which
                // children being removed can report.
                if (list.getChildAdapterPosition(child) > 0) {
                    assertEquals(View.GONE, child.findViewById(R.id.playVid).getVisibility());
                }
            }
        }
    }

    /** The album of a row opens only if it is shared, and with a PIN only after the right code. */
    @Test
    public void feedAlbumOpensWhenSharedAndAsksForItsPin() {
        signUp("ani@zaap.local", "ani");
        // Three share modes: a1 private, a2 open, a3 guarded by PIN 1234; all belong to OPERATOR.
        put("albums/" + OPERATOR + "/a1", "album_name", "pribadi", "share", "private", "pin", "", "owner", OPERATOR_EMAIL);
        put("albums/" + OPERATOR + "/a2", "album_name", "liburan", "share", "open", "pin", "", "owner", OPERATOR_EMAIL);
        put("albums/" + OPERATOR + "/a3", "album_name", "rahasia", "share", "PIN", "pin", "1234", "owner", OPERATOR_EMAIL);
        String[] albums = {"pribadi", "liburan", "rahasia"};
        for (int i = 0; i < 3; i++) {
            // Timestamps 10, 9 and 8 put the feed for albums[i] at row i.
            put("feeds/f" + i, "mAlbum", albums[i], "uid", OPERATOR, "sourceKey", "p" + i, "mDesc", "d", "timeStamp", (long) (10 - i));
        }
        Activity main = home();

        row(main, R.id.recycler_view, 0).findViewById(R.id.feeds_album).performClick();
        idle();
        // The private album is refused with a toast and no screen opens.
        assertEquals("Abum tidak di Share", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());

        // The description is tapped here, showing it opens the album just as the album name does.
        row(main, R.id.recycler_view, 1).findViewById(R.id.feeds_desc).performClick();
        Activity open = follow(main, SelectedalbumActivity.class);
        assertEquals("liburan", open.getIntent().getStringExtra("album_name"));
        // The feed holds only the album's name, so tagId a2 shows that the album was found by
        // album_name among OPERATOR's albums.
        assertEquals("a2", open.getIntent().getStringExtra("tagId"));
        assertEquals(OPERATOR, open.getIntent().getStringExtra("uid"));

        // The wrong code comes first; on the second pass the assertNull checks that 9999 started
        // nothing.
        for (String code : new String[]{"9999", "1234"}) {
            assertNull(shadowOf(main).getNextStartedActivity());
            row(main, R.id.recycler_view, 2).findViewById(R.id.feeds_album).performClick();
            idle();
            AlertDialog pin = (AlertDialog) ShadowDialog.getLatestDialog();
            // find searches the dialog's view tree for the PIN field, which has no id to look up.
            find(pin.getWindow().getDecorView(), EditText.class).setText(code);
            pin.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle();
        }
        // Only the right code opens the album, and the PIN is passed on in the intent.
        assertEquals("1234", follow(main, SelectedalbumActivity.class).getIntent().getStringExtra("pin"));
    }

    /** Share waits for the picture, and a video's caption carries its own short link even if Share is tapped before it came. */
    @Test
    public void shareWaitsForThePictureAndTheVideosOwnLink() throws Exception {
        // Only one stream is registered because only the video share gets as far as the media
        // store; the photo share is refused earlier.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerOutputStream(
                Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1"), new ByteArrayOutputStream());
        signUp("ani@zaap.local", "ani");
        put("videos/" + OPERATOR + "/v1", "mAlbum", "liburan", "mVideoUrl", "https://files.zaap.local/v1.mp4",
                "mThumbnail", picture("v1.png"));
        put("feeds/f1", "mAlbum", "liburan", "uid", OPERATOR, "sourceKey", "p1", "mDesc", "pantai",
                "mImageUrl", "file:///nonexistent/p1.jpg", "timeStamp", 1L);
        put("feeds/f2", "mAlbum", "liburan", "uid", OPERATOR, "sourceKey", "v1", "mDesc", "ombak", "timeStamp", 2L);
        Activity main = home();

        View video = row(main, R.id.recycler_view, 0);
        // Only the video's picture is loaded; the photo row is left unloaded on purpose.
        loaded(video.findViewById(R.id.imageview_widget));
        // The looper is run one task at a time until the dialog exists, and Share is tapped at
        // once, before any other pending work such as the short-link request can finish.
        video.findViewById(R.id.shareBtn).performClick();
        while (ShadowDialog.getLatestDialog() == null) shadowOf(Looper.getMainLooper()).runOneTask();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent send = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        // Even though Share was tapped early, the caption still carries this video's own short
        // link.
        assertTrue(text, text.startsWith("ombak\n\nVideo Link : https://shortlinks.example/"));

        row(main, R.id.recycler_view, 1).findViewById(R.id.shareBtn).performClick();
        // Sharing a row whose picture never loaded stops at this toast, with no dialog.
        assertEquals("Gambar belum dimuat", ShadowToast.getTextOfLatestToast());
    }

    /** Rows scrolled into other posts keep their poster's name, and an opened album opens once, when the data changes after. */
    @Test
    public void rowsKeepTheirPosterAndAnOpenedAlbumOpensOnceAsDataChanges() {
        // signUp returns the new user's uid; ani stays signed in.
        String ani = signUp("ani@zaap.local", "ani");
        put("albums/" + ani + "/a1", "album_name", "liburan", "share", "open", "pin", "", "owner", "ani@zaap.local");
        // p0 to p5 are ani's with description "ani" and p6 to p11 are the operator's with
        // "operator"; with timestamps 0 to 11 the operator's posts sit on top.
        for (int i = 0; i < 12; i++) {
            put("feeds/p" + i, "mAlbum", "liburan", "uid", i >= 6 ? OPERATOR : ani, "sourceKey", "p" + i,
                    "mDesc", i >= 6 ? "operator" : "ani", "timeStamp", (long) i);
        }
        Activity main = home();
        RecyclerView list = layOut(main.findViewById(R.id.recycler_view), 600);
        // Scrolling to the end rebinds holders between the two posters' rows.
        for (int step = 0; step < 12; step++) {
            list.scrollBy(0, 400);
            idle();
        }
        list.getChildAt(0).findViewById(R.id.feeds_album).performClick();
        // Opening the album consumes its start intent, so later data changes must start nothing
        // new.
        follow(main, SelectedalbumActivity.class);

        // Changing a profile and the album fires data changes after the album has already opened.
        put("profiles/" + OPERATOR, "username", "operator2");
        put("albums/" + ani + "/a1", "timeStamp", 5L);
        // The album opened once and the changes above do not open it again.
        assertNull(shadowOf(main).getNextStartedActivity());
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            // Rows showing ani's posts must still show ani's name, not the operator's new name
            // from the update.
            if (text(child, R.id.feeds_desc).equals("ani")) assertEquals("ani", text(child, R.id.feeds_username));
        }
    }
}
