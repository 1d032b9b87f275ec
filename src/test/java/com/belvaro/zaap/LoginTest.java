/*
 * Runs the sign-in, sign-up and profile set-up screens under Robolectric and checks what they
 * write to the store and which screen each one opens. The first test follows the whole path from a
 * signed-out MainActivity through LoginActivity and SetUserActivity to home and back to login. The
 * others start a screen directly after signUp and check toasts for refused input, a cropped
 * profile picture that survives the round trip, and username uniqueness.
 */
package com.belvaro.zaap;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import com.belvaro.zaap.account.LoginActivity;
import com.google.firebase.auth.FirebaseAuth;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Map;

import javax.imageio.ImageIO;

import static com.belvaro.zaap.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /**
     * Looks the field up on the activity by id and replaces its text.
     */
    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** The start as the README runs it: nobody signed in, sign up, set the profile, land on home; logout goes back. */
    @Test
    public void startSignUpSetProfileLandsOnHome() {
        // With nobody signed in, MainActivity finishes itself and starts LoginActivity, as the
        // next two checks show.
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        assertTrue(main.isFinishing());
        Activity login = follow(main, LoginActivity.class);

        type(login, R.id.login_email, "budi@zaap.local");
        type(login, R.id.login_password, "rahasia1");
        login.findViewById(R.id.login_signup).performClick();
        idle();

        // The current user's uid is the key of the profile that sign-up wrote.
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        Map<?, ?> profile = (Map<?, ?>) read("profiles/" + uid);
        assertEquals(uid, profile.get("uid"));
        assertEquals("budi@zaap.local", profile.get("email"));
        // Sign-up writes default numbers of 0 for premium and maxSize, and a Long timestamp.
        assertEquals(0L, profile.get("premium"));
        assertEquals(0L, profile.get("maxSize"));
        assertTrue(profile.get("timestamp") instanceof Long);

        Activity setUser = follow(login, SetUserActivity.class);
        type(setUser, R.id.fillusername, "Budi");
        type(setUser, R.id.fillmobileNumber, "0812");
        type(setUser, R.id.fillAddress, "Jl. Mawar 1");
        setUser.findViewById(R.id.submituser).performClick();
        idle();
        // "Budi" is stored as "budi", so usernames are saved in lower case.
        assertEquals("budi", read("profiles/" + uid + "/username"));

        Activity home = follow(setUser, MainActivity.class);
        // After set-up, home opens on the home tab with the title "Beranda".
        assertEquals(R.id.nav_btm_home, ((android.support.design.widget.BottomNavigationView)
                home.findViewById(R.id.bottom_nav)).getSelectedItemId());
        assertEquals("Beranda", home.getTitle().toString());

        // The account tab reads the profile that sign-up and set-up wrote.
        home.findViewById(R.id.nav_btm_account).performClick();
        idle();
        assertEquals("budi", text(home, R.id.Head_userName));
        assertEquals("Jl. Mawar 1", text(home, R.id.address));

        // Its logout signs out and returns to LoginActivity.
        home.findViewById(R.id.logoutView).performClick();
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        // Logout signs out first, then starts LoginActivity.
        assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    /** A picture picked during the profile set-up keeps the fields typed before it. */
    @Test
    public void profilePictureKeepsTheTypedFields() throws Exception {
        // Only an email and a username are set; the fields typed below are the ones the picture
        // step must keep.
        String uid = signUp("ani@zaap.local", "ani");
        Activity setUser = Robolectric.buildActivity(SetUserActivity.class).setup().get();
        idle();
        type(setUser, R.id.fillmobileNumber, "0812");
        type(setUser, R.id.fillAddress, "Jl. Mawar 1");

        // The cropper picks a picture and hands back its crop, which is uploaded as profile_img.
        setUser.findViewById(R.id.profileImg).performClick();
        // The profile picture is picked through the cropper, started for a result.
        Intent crop = shadowOf(setUser).getNextStartedActivityForResult().intent;
        // The cropper runs on the very intent that SetUserActivity started.
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop).setup().get();
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "ani.jpg");
        // ImageIO runs on the test JVM and writes a real JPEG into the app cache for the cropper
        // to read.
        ImageIO.write(new BufferedImage(60, 40, BufferedImage.TYPE_INT_RGB), "jpg", picture);
        // The cropper's own picker is answered with that file, as if the user had chosen it.
        shadowOf(cropper).receiveResult(shadowOf(cropper).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picture)));
        // The cropper's result is handed back under the original request, so SetUserActivity
        // matches it to its crop request.
        shadowOf(setUser).receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        idle();
        // The uploaded crop is recorded as a String under profile_img.
        assertTrue(read("profiles/" + uid + "/profile_img") instanceof String);
        assertEquals("0812", text(setUser, R.id.fillmobileNumber));
        assertEquals("Jl. Mawar 1", text(setUser, R.id.fillAddress));
    }

    /** Empty fields, a taken email and a wrong password give a Toast and stay; the operator's sign-in opens MainActivity. */
    @Test
    public void failuresToastThenOperatorOpensMain() {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();

        // Both fields are empty, so the check happens before any call to FirebaseAuth.
        login.findViewById(R.id.login_signin).performClick();
        idle();
        assertEquals("Email dan password harus diisi", ShadowToast.getTextOfLatestToast());

        // The operator's email already exists, so this sign-up fails.
        type(login, R.id.login_email, OPERATOR_EMAIL);
        type(login, R.id.login_password, "salah123");
        login.findViewById(R.id.login_signup).performClick();
        idle();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Gagal daftar"));

        // Signing in with the same wrong password fails and leaves the screen open with nobody
        // signed in.
        login.findViewById(R.id.login_signin).performClick();
        idle();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Gagal masuk"));
        assertNull(shadowOf(login).getNextStartedActivity());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());

        type(login, R.id.login_password, "zaapoperator1");
        login.findViewById(R.id.login_signin).performClick();
        idle();
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        // A successful sign-in starts MainActivity and finishes LoginActivity.
        assertTrue(login.isFinishing());
    }

    /** Another user's name is refused; keeping one's own name while changing the mobile saves it. */
    @Test
    public void ownUsernameCanBeKept() {
        // budi signs up first so the name is taken; ani signs up last and stays the current user.
        signUp("budi@zaap.local", "budi");
        String uid = signUp("ani@zaap.local", "ani");
        Activity setUser = Robolectric.buildActivity(SetUserActivity.class).setup().get();
        idle();
        type(setUser, R.id.fillusername, "budi");
        type(setUser, R.id.fillmobileNumber, "0813");
        type(setUser, R.id.fillAddress, "Jl. Melati 2");
        setUser.findViewById(R.id.submituser).performClick();
        idle();
        assertEquals("Username already used by another user", ShadowToast.getTextOfLatestToast());
        // A refused name writes nothing, not even the mobile number typed with it.
        assertNull(read("profiles/" + uid + "/mobile"));

        // "Ani" is accepted because it lowercases to ani's own stored name.
        type(setUser, R.id.fillusername, "Ani");
        setUser.findViewById(R.id.submituser).performClick();
        idle();
        assertEquals("0813", read("profiles/" + uid + "/mobile"));
        follow(setUser, MainActivity.class);
    }
}
