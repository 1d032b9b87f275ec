/*
 * Drives the admin screens under Robolectric: the operator signs in, opens the user list from the
 * account tab, opens one user and submits the premium dialog, and then the database and the
 * screens are read back. users() seeds the accounts, adminList() and premiumForm() walk to the
 * form, and submit() fills it, so the tests chain these steps. idle() after each click lets the
 * database callbacks run before anything is checked.
 */
package com.belvaro.zaap;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.google.firebase.auth.FirebaseAuth;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import static com.belvaro.zaap.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The admin side: the operator's user list and the premium form of one user. */
@RunWith(RobolectricTestRunner.class)
public class AdminTest {

    /**
     * The premiumExp value that the form is given as text and that the profile is expected to hold
     * as a long.
     */
    private static final long EXP = 1767225600000L;

    /** Two users besides the operator, with the keys LoginActivity and SetUserActivity write; ani signed up first. */
    private static String[] users() {
        String budi = signUp("budi@zaap.local", "budi");
        // The timestamps are overwritten so the order is fixed: ani's 1600000000000 is smaller
        // than budi's 1700000000000, so ani's row comes before budi's. With the operator's row
        // first, row 1 is ani and row 2 is budi.
        put("profiles/" + budi, "timestamp", 1700000000000L);
        String ani = signUp("ani@zaap.local", "ani");
        put("profiles/" + ani, "timestamp", 1600000000000L);
        return new String[]{budi, ani};
    }

    /** The operator's account tab, then its admin menu. */
    private static Activity adminList() {
        signInOperator();
        // The account tab is reached only through MainActivity's bottom bar, so the admin menu is
        // found there.
        Activity main = open(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        main.findViewById(R.id.nav_btm_account).performClick();
        idle();
        main.findViewById(R.id.admin_menu).performClick();
        return follow(main, AdminActivity.class);
    }

    /** Opens the user of the row and its premium dialog. */
    private static Activity premiumForm(Activity admin, int row) {
        row(admin, R.id.recycler_view, row).performClick();
        Activity form = follow(admin, AdminSetAccountActivity.class);
        // The form header is already shown at this point; this button opens the dialog that
        // submit() fills.
        form.findViewById(R.id.submitPremium).performClick();
        return form;
    }

    private static void submit(String size, String exp, String pax) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.txt_set1)).setText(size);
        ((EditText) dialog.findViewById(R.id.txt_set2)).setText(exp);
        ((EditText) dialog.findViewById(R.id.txt_set3)).setText(pax);
        // The three fields are size, expiry and package name, in that order; idle lets the write
        // and the refresh of the form finish before the caller reads them.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void operatorSetsAUsersPremiumThatTheUserSees() {
        String budi = users()[0];
        Activity form = premiumForm(adminList(), 2);
        assertEquals("user  :budi", text(form, R.id.acc_user));
        assertEquals("Premium Stat  :0", text(form, R.id.acc_premium));
        submit("10000000", String.valueOf(EXP), "Premium 10 GB - 1 Tahun");
        Map<?, ?> profile = (Map<?, ?>) read("profiles/" + budi);
        // Numbers read back as Long, and the size typed as the text 10000000 is stored as a
        // number.
        assertEquals(1L, profile.get("premium"));
        assertEquals(10000000L, profile.get("maxSize"));
        assertEquals(EXP, profile.get("premiumExp"));
        assertEquals("Premium 10 GB - 1 Tahun", profile.get("premiumPax"));
        assertEquals("Premium Stat  :1", text(form, R.id.acc_premium));
        assertEquals("maxSize  :10000000", text(form, R.id.acc_maxsize));

        // budi's account tab reads what the operator set, and has no admin menu.
        FirebaseAuth.getInstance().signInWithEmailAndPassword("budi@zaap.local", "rahasia1");
        idle();
        Activity main = open(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        main.findViewById(R.id.nav_btm_account).performClick();
        idle();
        assertEquals("premium 10GB, exp : " + new SimpleDateFormat("MMM d, yyyy").format(new Date(EXP)),
                text(main, R.id.account_type));
        assertEquals(View.GONE, main.findViewById(R.id.admin_menu).getVisibility());
    }

    /**
     * ani ordered a package and left the account tab: the operator's later changes pop up no bill
     * and reach no gone tab, and once Set Premium is done the Premium button offers the addons.
     */
    @Test
    public void setPremiumAfterAnOrderLeadsToTheAddons() {
        String ani = users()[1];
        put("profiles/" + ani, "profile_img", "file:///nonexistent/ani.png");
        Activity main = open(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        main.findViewById(R.id.nav_btm_account).performClick();
        idle();
        main.findViewById(R.id.goPremium).performClick();
        idle();
        ListView packages = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Picks the first package; the bill that follows is a framework AlertDialog, not a support
        // one, so it is cast differently.
        packages.performItemClick(packages.getAdapter().getView(0, null, packages), 0, 0);
        idle();
        android.app.AlertDialog bill = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        // Dismissing the bill and switching tabs leaves behind the account tab that ordered the
        // package.
        bill.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        main.findViewById(R.id.nav_btm_home).performClick();
        idle();
        main.findViewById(R.id.nav_btm_account).performClick();
        idle();

        // The operator changes the delivery fee, then sets ani's premium.
        put("defaultvalue", "delivery", 15000);
        assertEquals(bill, ShadowDialog.getLatestDialog());
        premiumForm(adminList(), 1);
        submit("10000000", String.valueOf(EXP), "Premium 10 GB - 1 Tahun");

        // Back to ani, so the Premium button of the same MainActivity now reads the premium the
        // operator set.
        FirebaseAuth.getInstance().signInWithEmailAndPassword("ani@zaap.local", "rahasia1");
        idle();
        main.findViewById(R.id.goPremium).performClick();
        idle();
        assertEquals("Anda merupakan Akun PREMIUM", ShadowToast.getTextOfLatestToast());
    }

    /** The list: the count, rows oldest sign-up first numbered from 1; the form: every field is needed. */
    @Test
    public void userListOrderAndPremiumFormNeedsEveryField() {
        String ani = users()[1];
        Activity admin = adminList();
        // Three users: the operator plus the two from users().
        assertEquals("Registered User  : 3", text(admin, R.id.user_reg));
        View first = row(admin, R.id.recycler_view, 0);
        // Row positions start at 0, but the shown number starts at 1.
        assertEquals("1", text(first, R.id.numbering));
        assertEquals("operator", text(first, R.id.username_id));
        View second = row(admin, R.id.recycler_view, 1);
        assertEquals("2", text(second, R.id.numbering));
        assertEquals(ani, text(second, R.id.user_id));
        assertEquals("ani@zaap.local", text(second, R.id.email_id));
        // The list formats the timestamp with a two-digit year, unlike the four-digit year of the
        // account tab.
        assertEquals(new SimpleDateFormat("MMM d, yy").format(new Date(1600000000000L)), text(second, R.id.timestamp_id));
        assertEquals("0", text(second, R.id.premium_stat));

        Activity form = premiumForm(admin, 1);
        assertEquals("user  :ani", text(form, R.id.acc_user));

        // The expiry is left empty, so the form refuses the whole submit: premium keeps its
        // sign-up 0 and premiumExp is never written.
        submit("10000000", "", "Premium 10 GB - 1 Tahun");
        assertEquals("Please fill all fields", ShadowToast.getTextOfLatestToast());
        assertEquals(0L, read("profiles/" + ani + "/premium"));
        assertNull(read("profiles/" + ani + "/premiumExp"));
    }

    /** A closed admin list does not count a user who signs up after it. */
    @Test
    public void closedAdminListIsNotUpdatedByLaterUsers() {
        signInOperator();
        // setup() runs the activity through create, start and resume, so its listener is attached
        // before the count is read.
        ActivityController<AdminActivity> admin = Robolectric.buildActivity(AdminActivity.class).setup();
        idle();
        String shown = text(admin.get(), R.id.user_reg);
        admin.pause().stop().destroy();
        // A complete profile with the keys createProfile writes, so the list would count it if it
        // were still listening.
        put("profiles/uidBudi", "uid", "uidBudi", "email", "budi@zaap.local", "premium", 0, "maxSize", 0, "timestamp", 1700000000000L);
        // The text is unchanged, which shows that destroy() detached the listener.
        assertEquals(shown, text(admin.get(), R.id.user_reg));
    }
}
