/*
 * Drives the chat screens under Robolectric against database content that the static Screens
 * helpers write and read. Users are created with signUp, whose result serves as the uid in
 * messages/ and chat/ paths, and screens are opened with open or buildActivity. Every action is
 * followed by idle() before anything is asserted, because the screens update their rows from
 * database callbacks. Each test checks both the stored nodes and the rows on screen, and two of
 * them destroy a screen and then write more data to prove that its listeners have stopped. The
 * last test renders through Picasso with native graphics to measure the round crop.
 */
package com.belvaro.zaap;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.google.firebase.auth.FirebaseAuth;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import static com.belvaro.zaap.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Chat (Chats, Conv) between two users, and the round profile picture (CircleTransform) of the
 * profile set-up that follows a sign-up.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    @Test
    public void sentMessageShowsInBothThreadsAndAsUnreadInTheOthersChatList() {
        // budi signs up first and ani second, and ani stays signed in, so everything below until
        // the sign-in as budi is ani writing to budi.
        String budi = signUp("budi@zaap.local", "budi");
        String ani = signUp("ani@zaap.local", "ani");

        // As ConvAdapter opens a conversation.
        Activity chat = open(new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class)
                .putExtra("uid", budi).putExtra("username", "budi"));
        // The partner's name comes from the username extra, so it shows at once.
        assertEquals("budi", text(chat, R.id.choose_accText));
        send(chat, "halo budi");

        // Each thread is stored twice, keyed by owner and then partner; both copies must hold the
        // same map.
        Map<?, ?> thread = (Map<?, ?>) read("messages/" + ani + "/" + budi);
        assertEquals(thread, read("messages/" + budi + "/" + ani));
        // There is exactly one message, so the thread's first value is that message.
        Map<?, ?> message = (Map<?, ?>) thread.values().iterator().next();
        assertEquals("halo budi", message.get("message"));
        assertEquals(budi, message.get("to"));
        View sent = row(chat, R.id.list_chat, 0);
        // A message whose sender is the signed-in user is labelled "You" rather than with a
        // username.
        assertEquals("You", text(sent, R.id.viewAccount));
        assertEquals("halo budi", text(sent, R.id.textMsg));
        // The time cell must match the stored millisecond time formatted with this pattern in the
        // default locale and time zone.
        assertEquals(new SimpleDateFormat("MMM d, HH:mm").format(new Date((Long) message.get("time"))), text(sent, R.id.textTime));
        // The sender's chat entry is marked seen and the recipient's entry unseen, so only budi's
        // list shows the unread marker below.
        assertEquals(true, read("chat/" + ani + "/" + budi + "/seen"));
        assertEquals(false, read("chat/" + budi + "/" + ani + "/seen"));

        // Sign-in completes asynchronously, so idle runs before the list is built as budi.
        FirebaseAuth.getInstance().signInWithEmailAndPassword("budi@zaap.local", "rahasia1");
        idle();
        Activity list = Robolectric.buildActivity(ChatListActivity.class).setup().get();
        idle();
        View conv = row(list, R.id.list_conv, 0);
        // In a chat-list row, textMsg holds the partner's username and not any message text.
        assertEquals("ani", text(conv, R.id.textMsg));
        assertEquals(View.VISIBLE, conv.findViewById(R.id.MsgInfo).getVisibility());

        // The tap both starts ChatActivity for ani and marks budi's entry seen, as the next
        // asserts check.
        conv.findViewById(R.id.textMsg).performClick();
        idle();
        Intent conversation = shadowOf(list).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), conversation.getComponent().getClassName());
        assertEquals(ani, conversation.getStringExtra("uid"));
        assertEquals(true, read("chat/" + budi + "/" + ani + "/seen"));
        Activity reply = open(conversation);
        // The row is taken before idle and checked after it, so the sender's name must reach the
        // already bound view.
        View received = row(reply, R.id.list_chat, 0);
        idle();
        assertEquals("ani", text(received, R.id.viewAccount));
        assertEquals("halo budi", text(received, R.id.textMsg));
    }

    /**
     * Types the message, taps send and idles, so the database writes are done before the caller
     * reads them.
     */
    private static void send(Activity chat, String message) {
        ((EditText) chat.findViewById(R.id.editTextMsg)).setText(message);
        chat.findViewById(R.id.send_msg).performClick();
        idle();
    }

    /** A conversation the recipient deleted comes back with the sender's name at the next message. */
    @Test
    public void deletedConversationComesBackNamedAtTheNextMessage() {
        String budi = signUp("budi@zaap.local", "budi");
        String ani = signUp("ani@zaap.local", "ani");
        // No username extra is passed here, unlike in the first test.
        Activity chat = open(new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class).putExtra("uid", budi));
        send(chat, "halo budi");

        FirebaseAuth.getInstance().signInWithEmailAndPassword("budi@zaap.local", "rahasia1");
        idle();
        Activity list = Robolectric.buildActivity(ChatListActivity.class).setup().get();
        // Delete first asks for confirmation, and only the positive button removes budi's whole
        // chat/ node.
        row(list, R.id.list_conv, 0).findViewById(R.id.deleteChat).performClick();
        idle();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertNull(read("chat/" + budi));

        // ani's chat screen, still open, sends again.
        send(chat, "budi?");
        View conv = row(list, R.id.list_conv, 0);
        assertEquals("ani", text(conv, R.id.textMsg));
        conv.findViewById(R.id.textMsg).performClick();
        assertEquals(ani, shadowOf(list).getNextStartedActivity().getStringExtra("uid"));
    }

    /**
     * Scrolled through a long list, a row keeps its own conversation's name and read state, even
     * when an earlier row's user renames; once closed, the list takes no new conversation.
     */
    @Test
    public void scrolledChatListKeepsEachRowsNameAndStateAndStopsWhenClosed() {
        // Seeds 40 partners, u0 to u39; the asserts below expect each one at the adapter position
        // equal to its index.
        String ani = signUp("ani@zaap.local", "ani");
        for (int i = 0; i < 40; i++) {
            put("profiles/u" + i, "username", "user" + i);
            // the first 30 unread, as SendMsg leaves them for the recipient
            put("chat/" + ani + "/u" + i, "seen", i >= 30, "timestamp", 1000 + i, "userId", "u" + i);
        }
        ActivityController<ChatListActivity> controller = Robolectric.buildActivity(ChatListActivity.class).setup();
        idle();
        RecyclerView list = controller.get().findViewById(R.id.list_conv);
        // Scrolling one way and then back makes the RecyclerView rebind recycled rows, which would
        // expose bindings left over from another row.
        scroll(list, -1);
        scroll(list, 1);
        // Only u0 to u29 are renamed, and those are all off screen because every visible row must
        // be at position 30 or more.
        for (int i = 0; i < 30; i++) put("profiles/u" + i, "username", "lama" + i);
        assertTrue(list.getChildCount() > 0);
        for (int c = 0; c < list.getChildCount(); c++) {
            View conv = list.getChildAt(c);
            int position = list.getChildAdapterPosition(conv);
            assertTrue(position >= 30);
            assertEquals("user" + position, text(conv, R.id.textMsg));
            // Positions 30 and up were seeded with seen true, so a recycled row must not carry the
            // unread marker of an earlier one.
            assertEquals(View.GONE, conv.findViewById(R.id.MsgInfo).getVisibility());
        }

        // After destroy the new entry u40 must not reach the adapter, which stays at 40 items.
        controller.pause().stop().destroy();
        put("chat/" + ani + "/u40", "seen", false, "timestamp", 2000, "userId", "u40");
        assertEquals(40, list.getAdapter().getItemCount());
    }

    /**
     * Scrolled through a long thread, the own messages keep "You" when the other user renames;
     * once closed, the thread takes no new message.
     */
    @Test
    public void scrolledThreadKeepsOwnMessagesAndStopsWhenClosed() {
        String budi = signUp("budi@zaap.local", "budi");
        String ani = signUp("ani@zaap.local", "ani");
        // Stores m10 to m49 in ani's copy of the thread: the first 30 (positions 0 to 29) come
        // from budi, and the last 10 (positions 30 to 39) come from the signed-in ani.
        for (int i = 10; i < 50; i++) {
            put("messages/" + ani + "/" + budi + "/m" + i, "message", "pesan " + i, "time", 1000 + i,
                    "from", i < 40 ? budi : ani, "to", i < 40 ? ani : budi);
        }
        ActivityController<ChatActivity> controller = Robolectric.buildActivity(ChatActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class).putExtra("uid", budi)).setup();
        idle();
        RecyclerView list = controller.get().findViewById(R.id.list_chat);
        scroll(list, -1);
        scroll(list, 1);
        // budi owns positions 0 to 29 only, so his rename must not leak into the visible rows,
        // which all belong to ani.
        put("profiles/" + budi, "username", "budiman");
        assertTrue(list.getChildCount() > 0);
        for (int c = 0; c < list.getChildCount(); c++) {
            View message = list.getChildAt(c);
            assertTrue(list.getChildAdapterPosition(message) >= 30);
            assertEquals("You", text(message, R.id.viewAccount));
        }

        controller.pause().stop().destroy();
        // m50 is written after destroy and must not be added, so the count stays at 40.
        put("messages/" + ani + "/" + budi + "/m50", "message", "lagi", "time", 2000, "from", budi, "to", ani);
        assertEquals(40, list.getAdapter().getItemCount());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void profileSetUpShowsARoundPicture() throws Exception {
        String ani = signUp("ani@zaap.local", "ani");
        // An opaque 60x40 picture, stored as setImgprofile stores a cropped one.
        java.io.File file = new java.io.File(RuntimeEnvironment.getApplication().getFilesDir(), "ani.png");
        // A new TYPE_INT_RGB image is black and has no alpha channel, so any transparency later
        // must come from the round transform.
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(60, 40, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", file);
        // The stored value is a file URI string, which is the form the profile screen loads.
        put("profiles/" + ani, "profile_img", android.net.Uri.fromFile(file).toString());
        Activity setUser = Robolectric.buildActivity(SetUserActivity.class).setup().get();
        ImageView picture = setUser.findViewById(R.id.profileImg);
        // Picasso decodes and transforms on its own threads and, after its batch delay, hands the
        // picture to the main looper.
        for (int i = 0; i < 100 && !(picture.getDrawable() instanceof BitmapDrawable); i++) {
            Thread.sleep(20);
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        }
        assertNotNull(picture.getDrawable());
        Bitmap round = ((BitmapDrawable) picture.getDrawable()).getBitmap();
        // The 60x40 input becomes a 40x40 square, so the shorter side sets the size of the result.
        assertEquals(40, round.getWidth());
        assertEquals(40, round.getHeight());
        // Alpha is the top byte of the pixel: the corner lies outside the circle and is
        // transparent, while the centre stays fully opaque.
        assertEquals(0, round.getPixel(0, 0) >>> 24);
        assertEquals(0xff, round.getPixel(round.getWidth() / 2, round.getHeight() / 2) >>> 24);
    }
}
