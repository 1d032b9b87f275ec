/*
 * Walks the app's order flow through Robolectric. A project is created from a chosen print type,
 * photos are added to it, checkout copies them into purchase/<uid>, and pay moves the cart into
 * payment/<uid>/<key> alongside a transaction. The transaction list then confirms that
 * transaction. A second path runs through prints/<uid> and PurchaseActivity. Each test signs up a
 * fresh user with an address and seeds records shaped like what the app's writers leave (addPhoto,
 * inCart, transaction, print). Dialogs are driven through clickButton and pickItem, which idle
 * before and after each tap. The last tests check that left or closed screens keep their adapters
 * and texts when the data changes afterwards.
 */
package com.belvaro.zaap;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.belvaro.zaap.util.TransactionAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.NumberFormat;
import java.util.Locale;
import java.util.Map;

import static com.belvaro.zaap.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The order flow: project, checkout, cart, payment, transactions, and the prints path. */
@RunWith(RobolectricTestRunner.class)
public class OrdersTest {

    private static final String EMAIL = "ani@zaap.local";
    /**
     * The uid from signUp, used to build every path the tests write and read.
     */
    private String me;

    @Before
    public void signUpWithAddress() {
        me = signUp(EMAIL, "ani");
        // The address shows up later on the cart tab and is copied into the transaction.
        put("profiles/" + me, "address", "Jl. Mawar 1");
    }

    /** ChooseTypeActivity's next creates the project, the projects tab opens it, and a photo added from its album shows in it. */
    @Test
    public void chosenTypeBecomesAProjectThatAPhotoIsAddedTo() {
        // Type "cetakfoto" lists the Cetak Foto sizes; row 1 is expected to be 4R.
        Activity choose = open(intent(ChooseTypeActivity.class).putExtra("type", "cetakfoto"));
        // The size is ticked first. Then next on the same row creates the project and returns to
        // MainActivity.
        row(choose, R.id.recycler_view, 1).findViewById(R.id.size_checked).performClick();
        View chosen = row(choose, R.id.recycler_view, 1);
        assertEquals("4R", text(chosen, R.id.text_print_name));
        chosen.findViewById(R.id.next).performClick();
        MainActivity main = follow(choose, MainActivity.class);

        View project = row(main, R.id.recycler_view, 0);
        // Only the start of the name is fixed, so the name is read from the row and reused for the
        // toast and the detail screen.
        String name = text(project, R.id.project_name);
        assertTrue(name, name.startsWith("Cetak Foto 4R "));
        // There is exactly one project, so the first value under project/<uid> is that project.
        // The expected 3000 is the price stored for it.
        Map<?, ?> stored = (Map<?, ?>) ((Map<?, ?>) read("project/" + me)).values().iterator().next();
        assertEquals(3000L, stored.get("price"));

        // ImagePosAdapter's "Tambah ke Project" on the owner's photo
        put("posts/" + me + "/p1", "mAlbum", "liburan", "mImageUrl", "file:///img/p1.jpg",
                "mImageOri", "file:///ori/p1.jpg", "mOwner", EMAIL, "mFilesize", 12);
        Activity photo = open(intent(SelectedalbumPositionActivity.class).putExtra("image_url", "file:///img/p1.jpg")
                .putExtra("image_key", "p1").putExtra("image_album", "liburan").putExtra("owner", EMAIL).putExtra("pos", "0"));
        // The photo screen's menu opens a list dialog. pickItem(1) chooses a row in it, then
        // pickItem(0) chooses the first entry of the list that follows, the only project here. The
        // toast naming that project confirms the pick.
        row(photo, R.id.recycler_view, 0).findViewById(R.id.sel_album_menu).performClick();
        pickItem(1);
        pickItem(0);
        assertEquals("Foto Ditambahkan ke Project\n" + name, ShadowToast.getTextOfLatestToast());

        // Clicking the project row opens its detail, with the added photo at amount 1 and its note
        // shown as "NO TITLE".
        project.performClick();
        Activity detail = follow(main, ProjectDetailActivity.class);
        assertEquals(name, text(detail, R.id.projectName));
        View item = row(detail, R.id.recycler_view, 0);
        assertEquals("1", text(item, R.id.amount));
        assertEquals("NO TITLE", text(item, R.id.mNote));
        // The project row's count now includes the added photo.
        assertTrue(text(row(main, R.id.recycler_view, 0), R.id.item_type).endsWith("\nItem :1"));
    }

    /** Checkout of an empty project only warns; each item goes to the cart once, priced by the project, subtotal price × amount. */
    @Test
    public void checkoutCopiesEachItemAtTheProjectPriceTimesItsAmount() {
        // as ItemTypeAdapter's next writes a project
        put("project/" + me + "/p1", "projectName", "Cetak Foto 4R", "timeStamp", "1700000000000", "type", "4R",
                "projectId", "p1", "desc", "Ukuran 10 x 15 cm", "item", "Cetak Foto", "price", 3000, "note", "No Title");
        Activity detail = open(intent(ProjectDetailActivity.class).putExtra("projectId", "p1").putExtra("projectName", "Cetak Foto 4R"));
        detail.findViewById(R.id.checkout).performClick();
        idle();
        // With no items yet, checkout only toasts and opens no dialog.
        assertEquals("Mohon tambah foto dahulu", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());

        addPhoto("p1", "i1");
        addPhoto("p1", "i2");
        // Adding the photos through addPhoto must not have opened a dialog either.
        assertNull("no checkout was asked for", ShadowDialog.getLatestDialog());
        row(detail, R.id.recycler_view, 0).findViewById(R.id.imageview_widget).performClick();
        idle();
        Dialog amount = ShadowDialog.getLatestDialog();
        // The amount dialog holds a NumberPicker found in its view tree. Setting 3 and confirming
        // gives item i1 amount 3.
        find(amount.getWindow().getDecorView(), NumberPicker.class).setValue(3);
        ((android.support.v7.app.AlertDialog) amount).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        // Checkout runs twice, yet the cart still holds two entries afterwards. Each item stays
        // under its own key instead of being added again.
        for (int i = 0; i < 2; i++) {
            detail.findViewById(R.id.checkout).performClick();
            clickButton(DialogInterface.BUTTON_POSITIVE);
        }
        Map<?, ?> cart = (Map<?, ?>) read("purchase/" + me);
        assertEquals(2, cart.size());
        Map<?, ?> first = (Map<?, ?>) cart.get("i1");
        assertEquals(3L, first.get("amount"));
        assertEquals(3000L, first.get("price"));
        // Subtotal is price × amount: 3000 × 3 = 9000 for i1, and 3000 × 1 = 3000 for i2.
        assertEquals(9000L, first.get("subtotal"));
        assertEquals("Cetak Foto 4R", first.get("project"));
        assertEquals(3000L, ((Map<?, ?>) cart.get("i2")).get("subtotal"));
        // The project keeps both its items after checkout.
        assertEquals(2, ((Map<?, ?>) read("project/" + me + "/p1/items")).size());

        MainActivity main = follow(detail, MainActivity.class);
        // 9000 + 3000 = 12000, grouped with a dot as separator.
        assertTrue(text(main, R.id.total_purchase), text(main, R.id.total_purchase).contains("12.000"));
        View line = row(main, R.id.recycler_view, 0);
        assertEquals("Cetak Foto 4R", text(line, R.id.media_type));
        assertTrue(text(line, R.id.item_price).endsWith(" x 3"));
    }

    /** Pay moves the cart into payment/<uid>/<key> with a transaction at the delivery price of defaultvalue; PaymentActivity sums them with the transfer code and shows the bank and the 24-hour deadline. */
    @Test
    public void payingTheCartOpensThePaymentWithItsTotals() {
        // i1 at amount 3 and i2 at amount 1 give subtotals of 9000 and 3000: 12000 in total and 4
        // items.
        inCart("i1", 3);
        inCart("i2", 1);
        // Pay reads the delivery price from defaultvalue/delivery.
        put("defaultvalue", "delivery", 15000);
        MainActivity main = cartTab();
        assertEquals("Jl. Mawar 1", text(main, R.id.text_info_address));

        main.findViewById(R.id.payment_process).performClick();
        clickButton(DialogInterface.BUTTON_POSITIVE);
        Activity payment = follow(main, PaymentActivity.class);
        String key = payment.getIntent().getStringExtra("paymentKey");

        // After pay, the cart path is gone and the tab shows its empty hint without the pay
        // button.
        assertNull(read("purchase/" + me));
        assertEquals(View.VISIBLE, main.findViewById(R.id.text_info_empty).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.payment_process).getVisibility());
        Map<?, ?> moved = (Map<?, ?>) read("payment/" + me + "/" + key);
        assertEquals(2, moved.size());
        // Each moved entry carries status false.
        assertEquals(false, ((Map<?, ?>) moved.get("i1")).get("status"));

        Map<?, ?> transaction = (Map<?, ?>) read("transaction/" + me + "/" + key);
        assertEquals(key, transaction.get("itemKey"));
        assertEquals(15000L, transaction.get("delivery"));
        assertEquals("Jl. Mawar 1", transaction.get("address"));
        assertEquals("", transaction.get("status"));
        // tCode varies, so the test only bounds it to 100–498 and uses it in the sum. For example,
        // code 123 gives 12000 + 15000 + 123 = 27123.
        long code = (Long) transaction.get("tCode");
        assertTrue(code >= 100 && code <= 498);
        // The deadline is 24 hours, 86400000 ms, after the transaction's stored timeStamp. expTime
        // and the shown deadline are both compared against it.
        long deadline = (Long) transaction.get("timeStamp") + 86400000L;
        assertEquals(27000L + code, transaction.get("totalPayment"));
        assertEquals(4L, transaction.get("totalItems"));
        assertEquals(deadline, transaction.get("expTime"));

        // The screen texts are compared with Indonesian rupiah formatting of the same numbers.
        NumberFormat rupiah = NumberFormat.getCurrencyInstance(new Locale("in", "ID"));
        assertEquals(rupiah.format(12000), text(payment, R.id.total_purchase));
        assertEquals(rupiah.format(15000), text(payment, R.id.delivery_price));
        assertEquals(rupiah.format(code), text(payment, R.id.transfer_code));
        assertEquals(rupiah.format(27000 + code), text(payment, R.id.total_payment));
        assertEquals("Transfer ke Bank Zaap\nNo. Rekening 000-000-0000\na.n. Zaap", text(payment, R.id.infoBank));
        assertEquals("Sebelum " + TransactionAdapter.getFormattedDateFromTimestamp(deadline), text(payment, R.id.timeexpired));

        // a later delivery price is for later orders; this one keeps its code and price
        put("defaultvalue", "delivery", 20000);
        // The whole transaction map is compared, so neither the delivery, the code nor the total
        // may change.
        assertEquals(transaction, read("transaction/" + me + "/" + key));
    }

    /** Cancelling asks first: "Tidak" keeps the cart, "Ya" deletes it and the tab falls back to its empty view. */
    @Test
    public void cancellingTheCartDeletesItOnlyWhenConfirmed() {
        // One entry of amount 2, so the tab shows its totals and buttons rather than the empty
        // hint.
        inCart("i1", 2);
        MainActivity main = cartTab();
        assertEquals(View.GONE, main.findViewById(R.id.text_info_empty).getVisibility());

        main.findViewById(R.id.cancel_process).performClick();
        // The negative button must leave purchase/<uid> in place.
        clickButton(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(read("purchase/" + me) != null);

        main.findViewById(R.id.cancel_process).performClick();
        clickButton(DialogInterface.BUTTON_POSITIVE);
        assertNull(read("purchase/" + me));
        assertEquals("Cart dihapus", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, main.findViewById(R.id.text_info_empty).getVisibility());
        // With the cart empty, the pay, cancel, total and address views are all hidden.
        for (int id : new int[]{R.id.payment_process, R.id.cancel_process, R.id.total_purchase, R.id.addressInfo}) {
            assertEquals(View.GONE, main.findViewById(id).getVisibility());
        }
    }

    /** An open transaction is confirmed from its row (status, confirmation record, then its payment screen shows the status instead of the bank); one past its deadline shows EXPIRED with no confirm. */
    @Test
    public void openTransactionIsConfirmedAndAnExpiredOneIsNot() {
        // pay1 expires a day from now and pay2 expired a second ago, so only pay2 is past its
        // deadline.
        long now = System.currentTimeMillis();
        transaction("pay1", 1700000000001L, now + 86400000L);
        transaction("pay2", 1700000000002L, now - 1000L);
        Activity main = open(intent(MainActivity.class));
        ((BottomNavigationView) main.findViewById(R.id.bottom_nav)).setSelectedItemId(R.id.nav_btm_account);
        idle();
        main.findViewById(R.id.transactionView).performClick();
        TransactionActivity list = follow(main, TransactionActivity.class);

        // Row 1 is pay2. It is expected to be disabled and to have no confirm button.
        View expired = row(list, R.id.recycler_view, 1);
        assertEquals("EXPIRED", text(expired, R.id.status_pay));
        assertEquals(View.GONE, expired.findViewById(R.id.confirmation).getVisibility());
        assertFalse(expired.isEnabled());

        row(list, R.id.recycler_view, 0).findViewById(R.id.confirmation).performClick();
        clickButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Terima Kasih", shadowOf(ShadowDialog.getLatestDialog()).getTitle());
        assertEquals("Konfirmasi", read("transaction/" + me + "/pay1/status"));
        // The confirmation is keyed by the transactionID, 1700000000001, and copies totalPayment
        // 22123 as its amount.
        Map<?, ?> confirmation = (Map<?, ?>) read("confirmation/" + me + "/1700000000001");
        assertEquals("pay1", confirmation.get("payment"));
        assertEquals(22123L, confirmation.get("amount"));
        assertTrue(confirmation.get("timeStamp") instanceof Long);
        // The row is read again after the write and now shows the new status without a confirm
        // button.
        View confirmed = row(list, R.id.recycler_view, 0);
        assertEquals("Konfirmasi", text(confirmed, R.id.status_pay));
        assertEquals(View.GONE, confirmed.findViewById(R.id.confirmation).getVisibility());

        confirmed.performClick();
        Activity payment = follow(list, PaymentActivity.class);
        // For a confirmed transaction, the payment screen shows the status text in place of the
        // deadline and the transfer details.
        assertEquals("Konfirmasi", text(payment, R.id.waiting_for_payment));
        for (int id : new int[]{R.id.timeexpired, R.id.info_transfer, R.id.infoBank}) {
            assertEquals(View.GONE, payment.findViewById(id).getVisibility());
        }
    }

    /** PurchaseActivity lists prints/<uid> (a row's delete also drops its cart entry); its cart opens PurchaseListActivity, whose pay moves the cart and clears the prints. */
    @Test
    public void printsLeadToTheirCartWhosePayMovesItAndClearsThePrints() {
        // Each print also writes a cart entry under the same key: amount 2 at 3000, subtotal 6000.
        print("k1");
        print("k2");
        Activity main = open(intent(MainActivity.class));
        main.findViewById(R.id.feed_purchase).performClick();
        PurchaseActivity prints = follow(main, PurchaseActivity.class);
        assertEquals(View.GONE, prints.findViewById(R.id.empty_order).getVisibility());

        // Row 1 is k2. Once confirmed, its delete removes both prints/<uid>/k2 and
        // purchase/<uid>/k2, leaving one row.
        row(prints, R.id.recycler_view, 1).findViewById(R.id.delete_print).performClick();
        clickButton(DialogInterface.BUTTON_POSITIVE);
        assertNull(read("prints/" + me + "/k2"));
        assertNull(read("purchase/" + me + "/k2"));
        assertEquals(1, ((RecyclerView) prints.findViewById(R.id.recycler_view)).getAdapter().getItemCount());

        prints.findViewById(R.id.cartlist_menu).performClick();
        PurchaseListActivity cart = follow(prints, PurchaseListActivity.class);
        // Only k1's subtotal of 6000 remains in the cart.
        assertTrue(text(cart, R.id.total_purchase).contains("6.000"));
        assertEquals("Cetak Foto", text(row(cart, R.id.recycler_view, 0), R.id.media_type));
        cart.findViewById(R.id.payment_process).performClick();
        clickButton(DialogInterface.BUTTON_POSITIVE);
        // Pay closes the cart screen and starts the payment screen.
        assertTrue(cart.isFinishing());
        Activity payment = follow(cart, PaymentActivity.class);
        String key = payment.getIntent().getStringExtra("paymentKey");

        // No defaultvalue/delivery is written in this test, yet the transaction's delivery is
        // expected to be 10000.
        assertEquals(10000L, read("transaction/" + me + "/" + key + "/delivery"));
        assertEquals(6000L, read("payment/" + me + "/" + key + "/k1/subtotal"));
        // Pay clears both prints/<uid> and purchase/<uid>.
        assertNull(read("prints/" + me));
        assertNull(read("purchase/" + me));
        assertTrue(text(payment, R.id.total_purchase).contains("6.000"));
    }

    /** A confirmed print delete drops its own cart entry, even when another row's delete is tapped before the removal completes. */
    @Test
    public void confirmedPrintDeleteDropsItsOwnCartEntry() {
        print("k1");
        print("k2");
        Activity prints = open(intent(PurchaseActivity.class));
        View first = row(prints, R.id.recycler_view, 0);
        // Row 1 is k2, and its delete dialog is the one confirmed next.
        row(prints, R.id.recycler_view, 1).findViewById(R.id.delete_print).performClick();
        idle();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).runOneTask(); // the "Ya" alone; the removal is still pending
        // Row 0's delete, tapped while k2's removal is pending, opens a dialog that is never
        // confirmed.
        first.findViewById(R.id.delete_print).performClick();
        idle();
        // Only k2's cart entry is gone. k1's stays because its delete was never confirmed.
        assertNull(read("purchase/" + me + "/k2"));
        assertTrue(read("purchase/" + me + "/k1") != null);
    }

    /** The cart tab, once left for another tab, is not rewritten by a later change of the cart. */
    @Test
    public void leftCartTabIsNotRewrittenByLaterChanges() {
        inCart("i1", 2);
        MainActivity main = cartTab();
        // The total text and its view are kept before the tab is left.
        String total = text(main, R.id.total_purchase);
        TextView shown = main.findViewById(R.id.total_purchase);
        ((BottomNavigationView) main.findViewById(R.id.bottom_nav)).setSelectedItemId(R.id.nav_btm_account);
        idle();
        // A second item would raise the total if the left cart tab still listened.
        inCart("i2", 1);
        assertEquals(total, shown.getText().toString());
    }

    /** PickProjectActivity, ChooseTypeActivity and ProjectDetailActivity, once closed, are not updated by later changes of what they list. */
    @Test
    public void closedOrderScreensAreNotUpdatedByLaterChanges() {
        put("project/" + me + "/p1", "projectName", "Cetak Foto 4R", "projectId", "p1", "desc", "Ukuran 10 x 15 cm", "price", 3000);
        addPhoto("p1", "i1");
        // All three screens are set up and idled, so they have listed their data, and then
        // destroyed before that data changes.
        ActivityController<PickProjectActivity> pick = Robolectric.buildActivity(PickProjectActivity.class).setup();
        ActivityController<ChooseTypeActivity> choose = Robolectric.buildActivity(ChooseTypeActivity.class,
                intent(ChooseTypeActivity.class).putExtra("type", "cetakfoto")).setup();
        ActivityController<ProjectDetailActivity> detail = Robolectric.buildActivity(ProjectDetailActivity.class,
                intent(ProjectDetailActivity.class).putExtra("projectId", "p1").putExtra("projectName", "Cetak Foto 4R")).setup();
        idle();
        RecyclerView picks = pick.get().findViewById(R.id.recycler_view);
        RecyclerView types = choose.get().findViewById(R.id.recycler_view);
        RecyclerView items = detail.get().findViewById(R.id.recycler_view);
        RecyclerView.Adapter<?> picksShown = picks.getAdapter();
        RecyclerView.Adapter<?> typesShown = types.getAdapter();
        RecyclerView.Adapter<?> itemsShown = items.getAdapter();
        pick.pause().stop().destroy();
        choose.pause().stop().destroy();
        detail.pause().stop().destroy();
        // New prices under purchase_items and media_size, plus a new project item, are written
        // after destroy. Each kept adapter must still be the same object.
        put("purchase_items/cetakfoto", "price", 3500);
        put("media_size/cetakfoto/ukuran4r", "typePrice", 3500);
        addPhoto("p1", "i2");
        assertSame(picksShown, picks.getAdapter());
        assertSame(typesShown, types.getAdapter());
        assertSame(itemsShown, items.getAdapter());
    }

    /** A project row counts the items that have an amount, and once rebound to another project (as a scroll recycles it) keeps that project's count when the first one's items change. */
    @Test
    public void projectRowCountsItsItemsAndKeepsThemWhenRebound() {
        // p1 holds one item with an amount (i1) and one without (i2); p2 holds one item.
        put("project/" + me + "/p1", "projectName", "Cetak Foto 4R", "projectId", "p1", "desc", "Ukuran 10 x 15 cm", "price", 3000);
        put("project/" + me + "/p2", "projectName", "Album CD", "projectId", "p2", "desc", "1 CD", "price", 150000);
        addPhoto("p1", "i1");
        put("project/" + me + "/p1/items/i2", "mImageUrl", "file:///img/i2.jpg");
        addPhoto("p2", "i3");
        MainActivity main = (MainActivity) open(intent(MainActivity.class).putExtra("fragmentToOpen", "nav_btm_project"));
        View first = row(main, R.id.recycler_view, 0);
        // Only the item with an amount counts, so p1 shows Item :1 although it holds two items.
        assertEquals("Ukuran 10 x 15 cm\nItem :1", text(first, R.id.item_type));

        // bindViewHolder rebinds the first row's holder to position 1, as scrolling would when it
        // recycles the row, so the row now shows p2.
        RecyclerView list = main.findViewById(R.id.recycler_view);
        ((ProjectItemAdapter) list.getAdapter()).bindViewHolder(
                (ProjectItemAdapter.ImageViewHolder) list.getChildViewHolder(first), 1);
        idle();
        assertEquals("1 CD\nItem :1", text(first, R.id.item_type));
        // Changing p1's item after the rebind must not reach the row that now shows p2.
        put("project/" + me + "/p1/items/i1", "amount", 5);
        assertEquals("1 CD\nItem :1", text(first, R.id.item_type));
    }

    private MainActivity cartTab() {
        // Opens MainActivity straight on the cart tab through the fragmentToOpen extra.
        return (MainActivity) open(intent(MainActivity.class).putExtra("fragmentToOpen", "nav_btm_cart"));
    }

    /** A cart entry as ProjectDetailActivity's checkout leaves it: the item, then project, price and subtotal. */
    private void inCart(String key, int amount) {
        // Subtotal is written as 3000 × amount; amount 3, for example, gives 9000.
        put("purchase/" + me + "/" + key, "amount", amount, "mImageUrl", "file:///img/" + key + ".jpg", "key", key,
                "projectId", "p1", "note", "No Title", "mImageOri", "file:///ori/" + key + ".jpg",
                "project", "Cetak Foto 4R", "price", 3000, "subtotal", 3000 * amount);
    }

    /** A transaction as CartFragment writes it and PaymentActivity completes it. */
    private void transaction(String key, long id, long expTime) {
        // timeStamp is set 24 hours before expTime, the same deadline rule the payment test
        // checks.
        put("transaction/" + me + "/" + key, "itemKey", key, "tCode", 123, "delivery", 10000, "status", "",
                "address", "Jl. Mawar 1", "timeStamp", expTime - 86400000L, "timeProcess", "", "timeDelivery", "",
                "timeDelivered", "", "timeFinish", "", "transactionID", id, "totalPayment", 22123, "totalItems", 4,
                "expTime", expTime);
    }

    /** A print as ImagePosAdapter's print order writes it, and its cart entry under the same key. */
    private void print(String key) {
        // The print's own amount is 1, but its cart entry's is 2. The cart totals checked in the
        // tests come from the cart entry.
        put("prints/" + me + "/" + key, "imgKey", "img" + key, "owner", EMAIL, "timeStamp", "1700000000000",
                "mImageUrl", "file:///img/" + key + ".jpg", "refKey", key, "amount", 1, "media", "Cetak Foto",
                "itemPrintId", "cetakfoto", "album", "liburan");
        put("purchase/" + me + "/" + key, "media", "Cetak Foto", "mImageUrl", "file:///img/" + key + ".jpg",
                "refKey", key, "note", "No Title", "amount", 2, "price", 3000, "subtotal", 6000);
    }

    private static Intent intent(Class<? extends Activity> screen) {
        return new Intent(RuntimeEnvironment.getApplication(), screen);
    }

    /** A photo added to the project as ImagePosAdapter's "Tambah ke Project" writes it. */
    private void addPhoto(String project, String key) {
        // Each photo gets amount 1 and note "No Title". The detail screen is expected to show that
        // note as "NO TITLE".
        put("project/" + me + "/" + project + "/items/" + key, "amount", 1, "mImageUrl", "file:///img/" + key + ".jpg",
                "key", key, "projectId", project, "note", "No Title", "mImageOri", "file:///ori/" + key + ".jpg");
    }

    /** Taps the button of the (framework) alert dialog shown last. */
    private static void clickButton(int which) {
        // The first idle() lets the dialog raised by the previous click appear. The second lets
        // the click's writes and listeners run.
        idle();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        idle();
    }

    /** Taps the row of the list dialog shown last (an item list or a single choice). */
    private static void pickItem(int position) {
        idle();
        ListView list = ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // The row view is built from the list's own adapter, and the position is passed as both
        // the position and the id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        idle();
    }

    /** A closed print list is not updated by a later print. */
    @Test
    public void closedPrintListIsNotUpdatedByLaterPrints() {
        ActivityController<PurchaseActivity> purchase = Robolectric.buildActivity(PurchaseActivity.class).setup();
        // The list is idled so it is listening before the screen is destroyed.
        idle();
        RecyclerView prints = purchase.get().findViewById(R.id.recycler_view);
        RecyclerView.Adapter<?> shown = prints.getAdapter();
        purchase.pause().stop().destroy();
        print("k1");
        // The print written after destroy leaves the empty hint visible and the adapter unchanged.
        assertEquals(View.VISIBLE, purchase.get().findViewById(R.id.empty_order).getVisibility());
        assertSame(shown, prints.getAdapter());
    }
}
