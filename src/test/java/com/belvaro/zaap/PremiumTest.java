/*
 * Drives the account tab of MainActivity under Robolectric to check premium ordering. Each test
 * seeds the database through Screens, taps the premium button and picks a row from the package
 * dialog. It then reads the order and confirmation nodes back and compares them with what the
 * dialogs showed. The helpers look up ShadowDialog's latest dialog, so every tap is followed by
 * idle() before the next lookup; without it the lookup still returns the previous dialog. Prices
 * are checked as ranges because the stored amount is not one fixed figure.
 */
package com.belvaro.zaap;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import static com.belvaro.zaap.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Premium on the account tab: storage packages and addons from the seed, their orders and payment confirmations. */
@RunWith(RobolectricTestRunner.class)
public class PremiumTest {

    /**
     * Builds MainActivity with an explicit intent and runs it through setup(). It idles once so
     * queued database callbacks reach the first screen, and again after switching tabs so the
     * account views hold database values before the test reads them.
     */
    private static MainActivity accountTab() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().get();
        idle();
        main.findViewById(R.id.nav_btm_account).performClick();
        idle();
        return main;
    }

    /** The rows of the package list shown last, joined by '|'; then picks the one at the position. */
    private static String pick(int position) {
        // The package list belongs to a support AlertDialog; if the latest dialog were a framework
        // one, this cast would throw ClassCastException.
        ListView list = ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        StringBuilder rows = new StringBuilder();
        // Rows are read before the click so the returned text describes the list the click acted
        // on; two rows A and B give "A|B", with no separator before the first.
        for (int i = 0; i < list.getAdapter().getCount(); i++) rows.append(i == 0 ? "" : "|").append(list.getAdapter().getItem(i));
        // getView with a null convertView builds a fresh row view for the click, and the position
        // doubles as the row id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        idle();
        return rows.toString();
    }

    /**
     * Framework AlertDialog, unlike pick's support dialog: the bill and confirmation dialogs must
     * be of this class or the cast fails.
     */
    private static AlertDialog shown() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Taps the button of the dialog shown last and answers "Ya" to the question that follows. */
    private static void payAndConfirm() {
        // The first positive tap on the bill must lead to the confirmation question; the title
        // check fails at once if another dialog came up instead.
        shown().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("Konfirmasi Pembayaran", shadowOf(shown()).getTitle().toString());
        // The thank-you title proves the confirming tap ran through before callers read the
        // database.
        shown().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("Terima Kasih", shadowOf(shown()).getTitle().toString());
    }

    /** A free account picks a storage package: the order carries its price plus a code, the bill names the bank, and paying writes the confirmation. */
    @Test
    public void freeAccountOrdersPackageAndConfirmsPayment() {
        // signUp leaves premium 0 and maxSize 0, which the account tab must report as a free
        // account.
        String ani = signUp("ani@zaap.local", "ani");
        MainActivity main = accountTab();
        assertEquals("Akun gratis", text(main, R.id.account_type));

        main.findViewById(R.id.goPremium).performClick();
        idle();
        // Position 1 picks the second row, the 50 GB package; the returned text also checks that
        // exactly these two rows were offered, in this order.
        assertEquals("Premium 10 GB - 1 Tahun|Premium 50 GB - 1 Tahun", pick(1));
        Map<?, ?> order = (Map<?, ?>) read("premium_order/" + ani);
        // The cast to Long holds because the database returns whole numbers as Long.
        long price = (Long) order.get("paxPrice");
        assertEquals("pax2 50 GB 1 Tahun false", order.get("paxName") + " " + order.get("paxDesc") + " " + order.get("status"));
        // Accepts any total from 300100 up to 300499, so the test holds for any added code within
        // that span.
        assertTrue(price >= 300100 && price < 300500);

        assertEquals("Premium 50 GB 1 Tahun", shadowOf(shown()).getTitle().toString());
        // The bill message must end with the text at defaultvalue/bank after a blank line; if
        // nothing is stored there, read gives null and the expected suffix becomes "\n\nnull".
        assertTrue(shadowOf(shown()).getMessage().toString().endsWith("\n\n" + read("defaultvalue/bank")));
        payAndConfirm();
        // The order map was read before paying, so its transactionId is the key the confirmation
        // must be stored under.
        Object id = order.get("transactionId");
        Map<?, ?> confirmation = (Map<?, ?>) read("confirmation/" + ani + "/" + id);
        // One joined string compares four fields at once, so a failure shows all of them side by
        // side.
        assertEquals(ani + " " + id + " 50 GB 1 Tahun " + price, confirmation.get("uid") + " " + confirmation.get("transactionId")
                + " " + confirmation.get("payment") + " " + confirmation.get("amount"));
    }

    /** An unpaid order bills again; a paid one shows the premium size and expiry and offers addons, whose confirmed order is cleared. */
    @Test
    public void unpaidBillsAgainPaidOrdersAddon() {
        String ani = signUp("ani@zaap.local", "ani");
        // An unpaid order (status false) is seeded before the tab opens, so the premium button
        // leads to the bill for it instead of the package list.
        put("premium_order/" + ani, "paxName", "pax1", "paxDesc", "10 GB 1 Tahun", "paxPrice", 100123, "transactionId", 77L, "status", false);
        MainActivity main = accountTab();
        main.findViewById(R.id.goPremium).performClick();
        idle();
        assertEquals("Premium 10 GB 1 Tahun", shadowOf(shown()).getTitle().toString());
        // The negative button closes the bill without paying and leaves the order in place.
        shown().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();

        // As the operator marks the order paid and sets the account (AdminSetAccountActivity).
        put("premium_order/" + ani, "status", true);
        // These profile fields make the account premium; the tab opened above must pick up the
        // write without being reopened.
        put("profiles/" + ani, "premium", 1, "maxSize", 10000000, "premiumExp", 1561982400000L, "premiumPax", "pax1");
        assertEquals("premium 10GB, exp : Jul 1, 2019", text(main, R.id.account_type));

        main.findViewById(R.id.goPremium).performClick();
        idle();
        // Once the account is premium, the button shows a toast instead of the package list and
        // asks about addons.
        assertEquals("Anda merupakan Akun PREMIUM", ShadowToast.getTextOfLatestToast());
        assertEquals("Addon untuk Menambah Kapasitas Storage", shadowOf(shown()).getMessage().toString());
        shown().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Position 1 again picks the second row, the 50 GB addon.
        assertEquals("Addon 10 GB|Addon 50 GB", pick(1));
        Map<?, ?> order = (Map<?, ?>) read("addon_order/" + ani);
        long price = (Long) order.get("paxPrice");
        assertEquals("addon2 Addon 50 GB false", order.get("paxName") + " " + order.get("paxDesc") + " " + order.get("status"));
        // Loose range from 250100 up to 250499, as for packages.
        assertTrue(price >= 250100 && price < 250500);
        assertEquals("Addon 50 GB", shadowOf(shown()).getTitle().toString());

        payAndConfirm();
        // Unlike a package order, a confirmed addon order is removed from addon_order.
        assertNull(read("addon_order/" + ani));
        // The transactionId comes from the order map read before the order was removed.
        Map<?, ?> confirmation = (Map<?, ?>) read("confirmation/" + ani + "/" + order.get("transactionId"));
        assertEquals("Addon 50 GB " + price, confirmation.get("payment") + " " + confirmation.get("amount"));
    }
}
