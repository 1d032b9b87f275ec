/*
 * Exercises the notification list, the events list and the two kinds of event registration under
 * Robolectric, on top of database content that is already present: a welcome notification and two
 * events keyed LOMBA and UNDIAN, both owned by OPERATOR. Type 1 registration fills a text form
 * whose record is written under events/<key>/database. Type 2 first runs the cropper activity for
 * a result, then uploads the crop and stores its URL as set1. Results are checked through read on
 * database paths and through row and text on screens, always after idle. Several tests destroy a
 * screen and then write more data to show that its rows and counts no longer change.
 */
package com.belvaro.zaap;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Map;

import javax.imageio.ImageIO;

import static com.belvaro.zaap.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Notifications and events: public_notif/, events/ and the two kinds of registration. */
@RunWith(RobolectricTestRunner.class)
public class EventsTest {

    /**
     * Keys of the two existing events; LOMBA is also the key of the welcome notification. The
     * tests treat both only as keys.
     */
    private static final String LOMBA = "1546300800000", UNDIAN = "1546387200000";

    private static Activity screen(Class<? extends Activity> type) {
        return open(new Intent(RuntimeEnvironment.getApplication(), type));
    }

    /**
     * Unread rows are drawn bold, and a row with no typeface counts as not bold.
     */
    private static boolean bold(View row) {
        Typeface face = ((TextView) row.findViewById(R.id.notif_text)).getTypeface();
        return face != null && (face.getStyle() & Typeface.BOLD) != 0;
    }

    /** Fills the form dialog shown last and taps SUBMIT. */
    private static void submit(int[] ids, String... values) {
        idle();
        AlertDialog form = (AlertDialog) ShadowDialog.getLatestDialog();
        for (int i = 0; i < ids.length; i++) ((EditText) form.findViewById(ids[i])).setText(values[i]);
        form.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** An unread notification shows bold; a tap opens its detail and marks it read. */
    @Test
    public void notificationOpensDetailAndIsMarkedRead() {
        String ani = signUp("ani@zaap.local", "ani");
        Activity notif = screen(NotificationActivity.class);
        // The welcome notification that already exists is row 0.
        assertEquals("Selamat datang di Zaap", text(row(notif, R.id.notif_list, 0), R.id.notif_text));
        assertTrue(bold(row(notif, R.id.notif_list, 0)));

        row(notif, R.id.notif_list, 0).performClick();
        NotifDetailActivity detail = follow(notif, NotifDetailActivity.class);
        assertEquals("Bagikan album foto dan video, pesan cetak dan Album CD Pack.", text(detail, R.id.notif_Desc));
        // Reading a notification writes "check" under it, keyed by the reader's uid.
        assertEquals("check", read("public_notif/" + LOMBA + "/" + ani));
        // The same row view turns non-bold without the screen being reopened.
        assertTrue(!bold(row(notif, R.id.notif_list, 0)));
    }

    /** A notification published while the list is open shows its own date and marks itself read; without an image it opens no detail. */
    @Test
    public void newNotificationKeepsItsOwnKey() {
        String ani = signUp("ani@zaap.local", "ani");
        Activity notif = screen(NotificationActivity.class);
        String july = "1561982400000"; // noon UTC, Jul 1, 2019 in every time zone
        // An empty _notifImg is what marks a notification that has no image.
        put("public_notif/" + july, "_notifText", "Promo Juli", "_notifDetil", "Diskon", "_notifImg", "");

        // The new notification is row 1, because the welcome one keeps row 0.
        View row = row(notif, R.id.notif_list, 1);
        assertEquals("Promo Juli", text(row, R.id.notif_text));
        assertEquals("Jul 1, 2019", text(row, R.id.dateNotif));
        row.performClick();
        idle();
        // Without an image no activity starts, yet the tap still writes the read mark.
        assertNull(shadowOf(notif).getNextStartedActivity());
        assertEquals("check", read("public_notif/" + july + "/" + ani));
        // Only the tapped key gets the mark, so the row marks its own notification and not the
        // first one.
        assertNull(read("public_notif/" + LOMBA + "/" + ani));
    }

    /** An event of type 1 opens the form with the event's labels; SUBMIT writes the record under the event and lists it. */
    @Test
    public void formRegistrationIsWrittenAndListed() {
        signUp("ani@zaap.local", "ani");
        Activity events = screen(EventsActivity.class);
        // Events row 0 is the type 1 event.
        View lomba = row(events, R.id.recycler_view, 0);
        assertEquals("operator", text(lomba, R.id.feeds_username));
        lomba.findViewById(R.id.text_registration).performClick();
        EventsRegistrationActivityType1 reg = follow(events, EventsRegistrationActivityType1.class);
        // The registration link passes the event owner's uid.
        assertEquals(OPERATOR, reg.getIntent().getStringExtra("uid"));

        reg.findViewById(R.id.submitReg).performClick();
        idle();
        AlertDialog form = (AlertDialog) ShadowDialog.getLatestDialog();
        // The four hints come from the event's stored labels, in set1 to set4 order.
        assertEquals("Nama|Email|No. HP|Kota", ((EditText) form.findViewById(R.id.txt_set1)).getHint() + "|"
                + ((EditText) form.findViewById(R.id.txt_set2)).getHint() + "|" + ((EditText) form.findViewById(R.id.txt_set3)).getHint()
                + "|" + ((EditText) form.findViewById(R.id.txt_set4)).getHint());
        submit(new int[]{R.id.txt_set1, R.id.txt_set2, R.id.txt_set3, R.id.txt_set4}, "Ani", "ani@zaap.local", "0812", "Bandung");

        // The record key is the submit time; it is repeated as timeStamp, and eventKey ties the
        // record back to its event.
        Map<?, ?> records = (Map<?, ?>) read("events/" + LOMBA + "/database");
        assertEquals(1, records.size());
        String key = (String) records.keySet().iterator().next();
        assertEquals(map("set1", "Ani", "set2", "ani@zaap.local", "set3", "0812", "set4", "Bandung",
                "timeStamp", key, "eventKey", LOMBA), records.get(key));
        View listed = row(reg, R.id.recycler_view, 0);
        // A listed row shows each label next to the value that was entered.
        assertEquals("Nama Ani", text(listed, R.id.RegSet1) + " " + text(listed, R.id.RegSet1text));
        assertEquals("Kota Bandung", text(listed, R.id.RegSet4) + " " + text(listed, R.id.RegSet4text));
    }

    /** Closed registration only toasts (the album link still opens); an empty field writes nothing; a cancelled crop closes the photo registration. */
    @Test
    public void closedEmptyAndCancelledRegistrations() {
        signUp("ani@zaap.local", "ani");
        // openReg 0 closes registration for the first event.
        put("events/" + LOMBA, "openReg", 0);
        Activity events = screen(EventsActivity.class);
        row(events, R.id.recycler_view, 0).findViewById(R.id.text_registration).performClick();
        assertEquals("Registration CLOSED", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(events).getNextStartedActivity());
        row(events, R.id.recycler_view, 0).findViewById(R.id.text_album).performClick();
        Intent album = shadowOf(events).getNextStartedActivity();
        // The album link still works when registration is closed, and passes the album name and
        // the owner's uid.
        assertEquals(SelectedFollowalbumActivity.class.getName() + " lomba foto " + OPERATOR, album.getComponent().getClassName()
                + " " + album.getStringExtra("album_name") + " " + album.getStringExtra("uid"));

        // Opened directly with the event key in keyStamp, bypassing the list's openReg check.
        Activity reg = open(new Intent(events, EventsRegistrationActivityType1.class).putExtra("uid", OPERATOR).putExtra("keyStamp", LOMBA));
        reg.findViewById(R.id.submitReg).performClick();
        // Leaving set4 empty must keep the form open with its typed text and write nothing.
        submit(new int[]{R.id.txt_set1, R.id.txt_set2, R.id.txt_set3}, "Ani", "ani@zaap.local", "0812");
        assertEquals("Please fill all fields", ShadowToast.getTextOfLatestToast());
        assertNull(read("events/" + LOMBA + "/database"));
        AlertDialog form = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(form.isShowing());
        assertEquals("Ani", ((EditText) form.findViewById(R.id.txt_set1)).getText().toString());

        Activity photo = open(new Intent(events, EventsRegistrationActivityType2.class).putExtra("uid", OPERATOR).putExtra("keyStamp", UNDIAN));
        // On the photo screen, confirming the first dialog starts the cropper for a result, and a
        // cancelled result toasts and finishes the screen.
        photo.findViewById(R.id.submitReg).performClick();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent crop = shadowOf(photo).getNextStartedActivityForResult().intent;
        shadowOf(photo).receiveResult(crop, Activity.RESULT_CANCELED, null);
        assertEquals("Error Occured: \n No Image  Try Again.", ShadowToast.getTextOfLatestToast());
        assertTrue(photo.isFinishing());
    }

    /** An event's album, which is no bookmark, opens without the bookmark button. */
    @Test
    public void eventAlbumShowsNoBookmarkButton() {
        signUp("ani@zaap.local", "ani");
        Activity events = screen(EventsActivity.class);
        row(events, R.id.recycler_view, 0).findViewById(R.id.text_album).performClick();
        Activity album = follow(events, SelectedFollowalbumActivity.class);
        assertEquals(View.GONE, album.findViewById(R.id.boomark).getVisibility());
    }

    /** An event of type 2 crops a photo, uploads it under the event owner's folder, stores its URL as set1 and lists the rows numbered. */
    @Test
    public void photoRegistrationUploadsCroppedImage() throws Exception {
        String budi = signUp("budi@zaap.local", "budi");
        // An existing record keyed 1000 with no userId, so the new registration becomes row 2.
        put("events/" + UNDIAN + "/database/1000", "set2", "Ani", "set3", "7", "set4", "0812", "set5", "Bogor", "eventKey", UNDIAN);
        Activity events = screen(EventsActivity.class);
        // Events row 1 is the type 2 event.
        row(events, R.id.recycler_view, 1).findViewById(R.id.text_registration).performClick();
        EventsRegistrationActivityType2 reg = follow(events, EventsRegistrationActivityType2.class);

        reg.findViewById(R.id.submitReg).performClick();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The form is taken before cropping and stays the dialog that gets filled in afterwards.
        AlertDialog form = (AlertDialog) ShadowDialog.getLatestDialog();
        // The cropper picks the photo and returns its square crop, as the system hands it back.
        cropPhoto(reg);
        // Type 2 labels start at set2, because set1 carries the photo URL.
        assertEquals("Nama", ((EditText) form.findViewById(R.id.txt_set2)).getHint().toString());
        submit(new int[]{R.id.txt_set2, R.id.txt_set3, R.id.txt_set4, R.id.txt_set5}, "Budi", "42", "0813", "Depok");

        Map<?, ?> records = (Map<?, ?>) read("events/" + UNDIAN + "/database");
        assertEquals(2, records.size());
        String key = null;
        // The new record is the one whose key is not 1000.
        for (Object k : records.keySet()) if (!"1000".equals(k)) key = (String) k;
        Map<?, ?> record = (Map<?, ?>) records.get(key);
        // set1 is removed so the rest of the record can be compared exactly; the URL is checked on
        // its own below.
        String set1 = (String) record.remove("set1");
        assertEquals(map("set2", "Budi", "set3", "42", "set4", "0813", "set5", "Depok", "timeStamp", key,
                "userId", budi, "eventKey", UNDIAN), record);
        String stored = Uri.parse(set1).getPath();
        // The storage path is built from the event owner's uid, the event's name and the record
        // key.
        assertTrue(stored, stored.endsWith("/events/" + OPERATOR + "/Sample Cup 2018/" + key + ".jpg"));
        // The uploaded bytes must be retrievable at the stored URL.
        assertNotNull(download(set1));

        View second = row(reg, R.id.recycler_view, 1);
        // nomor numbers the rows from 1 by their position.
        assertEquals("1", text(row(reg, R.id.recycler_view, 0), R.id.nomor));
        assertEquals("2 Nama Budi Kota Depok", text(second, R.id.nomor) + " " + text(second, R.id.RegSet2) + " "
                + text(second, R.id.RegSet2text) + " " + text(second, R.id.RegSet5) + " " + text(second, R.id.RegSet5text));
        // Tapping the set1 label opens a popup of its own, separate from the form.
        second.findViewById(R.id.RegSet1).performClick();
        Dialog popup = ShadowDialog.getLatestDialog();
        assertTrue(popup != form && popup.isShowing());
    }

    /** Scrolled through a long list, a notification without the user's read mark shows bold, whichever row showed before. */
    @Test
    public void scrolledNotificationsShowEachOwnReadState() {
        String ani = signUp("ani@zaap.local", "ani");
        for (int i = 0; i < 30; i++) {
            // Keys one day apart in milliseconds; the assert below expects "Info i" at position i
            // + 1, after the welcome row at 0.
            String key = String.valueOf(1561982400000L + i * 86400000L);
            put("public_notif/" + key, "_notifText", "Info " + i, "_notifDetil", "", "_notifImg", "");
            // the first 20 read; the seeded one and the last 10 not
            if (i < 20) put("public_notif/" + key, ani, "check");
        }
        RecyclerView list = layOut(screen(NotificationActivity.class).findViewById(R.id.notif_list), 300);
        // Scrolls down, up and down again in steps of 100, checking every visible row after each
        // step, so recycled rows get rebound in both directions.
        for (int direction : new int[]{1, -1, 1}) {
            while (list.canScrollVertically(direction)) {
                list.scrollBy(0, 100 * direction);
                idle();
                for (int c = 0; c < list.getChildCount(); c++) {
                    int position = list.getChildAdapterPosition(list.getChildAt(c));
                    // Bold exactly outside positions 1 to 20: position 0 is the unread welcome row
                    // and 21 to 30 are the unread last ten. For example, position 5 is Info 4,
                    // which is read and so not bold.
                    assertEquals("Info " + (position - 1), !(position >= 1 && position <= 20), bold(list.getChildAt(c)));
                }
            }
        }
    }

    /** A closed notification screen lists no notification published afterwards. */
    @Test
    public void closedNotificationScreenStops() {
        signUp("ani@zaap.local", "ani");
        ActivityController<NotificationActivity> controller = Robolectric.buildActivity(NotificationActivity.class).setup();
        idle();
        RecyclerView list = controller.get().findViewById(R.id.notif_list);
        // At first the list holds only the welcome notification.
        assertEquals(1, list.getAdapter().getItemCount());
        controller.pause().stop().destroy();
        put("public_notif/1561982400000", "_notifText", "Promo Juli", "_notifDetil", "", "_notifImg", "");
        // The notification written after destroy must not be added.
        assertEquals(1, list.getAdapter().getItemCount());
    }

    /** The photo registration dialog shown last, after tapping the screen's register link and "Daftar". */
    private static AlertDialog photoForm(Activity reg) {
        // Opens the confirmation dialog and accepts it; the form dialog replaces it as the latest
        // one.
        reg.findViewById(R.id.submitReg).performClick();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Picks a photo in the cropper that the form started and hands its crop back; returns the cropped file. */
    private static File cropPhoto(Activity reg) throws Exception {
        // The form started the cropper for a result; the cropper is built from that same intent.
        Intent crop = shadowOf(reg).getNextStartedActivityForResult().intent;
        assertEquals(CropImageActivity.class.getName(), crop.getComponent().getClassName());
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop).setup().get();
        // The photo is a plain 60x40 JPEG in the cache directory.
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "undangan.jpg");
        ImageIO.write(new BufferedImage(60, 40, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        // The cropper itself starts a picker; answering that picker with the photo's URI lets the
        // cropper produce its result.
        shadowOf(cropper).receiveResult(shadowOf(cropper).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(photo)));
        // The cropper's result code and intent become the registration screen's activity result,
        // which is how the crop reaches the form.
        shadowOf(reg).receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        // Returns the cropped file taken from the cropper's result, so callers can alter it before
        // SUBMIT.
        return new File(CropImage.getActivityResult(shadowOf(cropper).getResultIntent()).getUri().getPath());
    }

    private static void fill(AlertDialog form, String... values) {
        // Fills fields in order from set2; with fewer values, the later fields keep their text.
        int[] ids = {R.id.txt_set2, R.id.txt_set3, R.id.txt_set4, R.id.txt_set5};
        for (int i = 0; i < values.length; i++) ((EditText) form.findViewById(ids[i])).setText(values[i]);
    }

    /** A photo form with an empty field stays open; two forms sent before the first upload ends each get their own photo. */
    @Test
    public void photoRegistrationsKeepFormAndOwnPhotos() throws Exception {
        signUp("budi@zaap.local", "budi");
        Activity reg = open(new Intent(RuntimeEnvironment.getApplication(), EventsRegistrationActivityType2.class)
                .putExtra("uid", OPERATOR).putExtra("keyStamp", UNDIAN));
        AlertDialog first = photoForm(reg);
        cropPhoto(reg);
        // Only three values, so set5 stays empty.
        fill(first, "Budi", "42", "0813");
        first.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("Please fill all fields", ShadowToast.getTextOfLatestToast());
        // The failed SUBMIT must keep the dialog open with what was typed.
        assertTrue(first.isShowing());
        assertEquals("Budi", ((EditText) first.findViewById(R.id.txt_set2)).getText().toString());

        fill(first, "Budi", "42", "0813", "Depok");
        first.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Thread.sleep(5); // the record keys are the submit times in milliseconds
        // Registers again at once: the second form opens while the first photo is still uploading.
        reg.findViewById(R.id.submitReg).performClick();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        while (ShadowDialog.getLatestDialog() instanceof android.app.AlertDialog) shadowOf(Looper.getMainLooper()).runOneTask();
        AlertDialog second = (AlertDialog) ShadowDialog.getLatestDialog();
        fill(second, "Cici", "43", "0814", "Bogor");
        second.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        Map<?, ?> records = (Map<?, ?>) read("events/" + UNDIAN + "/database");
        assertEquals(2, records.size());
        // Each record's URL must end with that record's own key, so the two registrations never
        // share a photo.
        for (Object key : records.keySet()) {
            String set1 = (String) ((Map<?, ?>) records.get(key)).get("set1");
            assertTrue(key + " " + set1, set1 != null && set1.endsWith("/" + key + ".jpg"));
        }
    }

    /** A photo that cannot be uploaded (here gone from the cache before SUBMIT) is told to the user, and its registration is not kept. */
    @Test
    public void failedPhotoUploadIsShown() throws Exception {
        signUp("budi@zaap.local", "budi");
        Activity reg = open(new Intent(RuntimeEnvironment.getApplication(), EventsRegistrationActivityType2.class)
                .putExtra("uid", OPERATOR).putExtra("keyStamp", UNDIAN));
        AlertDialog form = photoForm(reg);
        // Deleting the cropped file before SUBMIT makes the upload fail.
        assertTrue(cropPhoto(reg).delete());
        submit(new int[]{R.id.txt_set2, R.id.txt_set3, R.id.txt_set4, R.id.txt_set5}, "Budi", "42", "0813", "Depok");
        // On failure the form closes, an error toast appears and no record is kept.
        assertFalse(form.isShowing());
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("Error Occured: "));
        assertNull(read("events/" + UNDIAN + "/database"));
    }

    /** Closed events and registration screens, and their rows, no longer follow the database. */
    @Test
    public void closedEventScreensKeepTheirRows() {
        signUp("ani@zaap.local", "ani");
        // One existing record for each event, so each registration list has a first row.
        put("events/" + LOMBA + "/database/1000", "set1", "Ani", "set2", "a@zaap.local", "set3", "0812", "set4", "Bogor", "eventKey", LOMBA);
        put("events/" + UNDIAN + "/database/1000", "set2", "Ani", "set3", "7", "set4", "0812", "set5", "Bogor", "eventKey", UNDIAN);
        // Shared base intent; each registration screen copies it and adds its own keyStamp.
        Intent form = new Intent(RuntimeEnvironment.getApplication(), EventsRegistrationActivityType1.class).putExtra("uid", OPERATOR);
        ActivityController<?>[] screens = {Robolectric.buildActivity(EventsActivity.class).setup(),
                Robolectric.buildActivity(EventsRegistrationActivityType1.class, new Intent(form).putExtra("keyStamp", LOMBA)).setup(),
                Robolectric.buildActivity(EventsRegistrationActivityType2.class, new Intent(form).putExtra("keyStamp", UNDIAN)).setup()};
        idle();
        View[] rows = new View[3];
        for (int i = 0; i < 3; i++) {
            // Each screen's first row is kept before that screen is destroyed.
            rows[i] = row(screens[i].get(), R.id.recycler_view, 0);
            screens[i].pause().stop().destroy();
        }
        // Every write from here on would change a kept row or a count if listeners were still
        // running: an owner rename, new labels, new records and a new event.
        put("profiles/" + OPERATOR, "username", "admin");
        put("events/" + LOMBA + "/databaseType", "set1", "Nama Lengkap");
        put("events/" + UNDIAN + "/databaseType", "set2", "Nama Lengkap");
        put("events/" + LOMBA + "/database/2000", "set1", "Budi", "eventKey", LOMBA);
        put("events/" + UNDIAN + "/database/2000", "set2", "Budi", "eventKey", UNDIAN);
        put("events/1546473600000", "eventName", "Pameran", "uid", OPERATOR, "timeStamp", "1546473600000", "type", 1, "openReg", 1);

        String kept = text(rows[0], R.id.feeds_username) + " " + text(rows[1], R.id.RegSet1) + " " + text(rows[2], R.id.RegSet2);
        for (ActivityController<?> screen : screens) {
            kept += " " + ((RecyclerView) screen.get().findViewById(R.id.recycler_view)).getAdapter().getItemCount();
        }
        // The old owner name and labels survive, and the counts stay at 2 events and 1 record for
        // each registration list.
        assertEquals("operator Nama Nama 2 1 1", kept);
    }
}
