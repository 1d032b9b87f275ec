/*
 * Builds the signed-in user's account screen: live profile fields, follower and following counts,
 * an unseen-chat count and a three-column grid of the user's own feed posts. Each of these is
 * driven by a Firebase Realtime Database value listener that onCreateView attaches and
 * onDestroyView detaches. The same screen runs the paid storage flow. Tapping the premium entry
 * reads premium_order for this user and, depending on whether an order exists and its status,
 * lists packages from premium_pax, repeats the pending payment dialog, or moves on to the addon
 * flow under addon_order and premium_addon. Choosing a package writes an order node; a price
 * lookup then adds a random amount code, stores price, description and status false, and shows a
 * payment dialog with bank details from defaultvalue. Confirming payment writes a record under
 * confirmation, keyed by the order's transactionId.
 */
package com.belvaro.zaap.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;
import com.belvaro.zaap.AdminActivity;
import com.belvaro.zaap.ChatListActivity;
import com.belvaro.zaap.FollowingActivity;
import com.belvaro.zaap.OwnFeedsAdapter;
import com.belvaro.zaap.R;
import com.belvaro.zaap.TransactionActivity;
import com.belvaro.zaap.account.LoginActivity;
import com.belvaro.zaap.util.Feeds;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;

/**
 * Everything on screen is built in onCreateView; nothing is read from fragment arguments or saved
 * instance state.
 */
public class AccountFragment extends Fragment {
    /**
     * Assigned in onCreateView and then written repeatedly by the profile, chat and follow
     * listener callbacks whenever their data changes.
     */
    private TextView textViewMobile, textViewBio, textViewGender, textHeadFullname, textHeadUsername, textViewEmail, textViewAddress, follower, following;
    private ImageView imageprofile;
    private OwnFeedsAdapter mAdapter;
    private List<Feeds> mFeeds;
    /**
     * dbItemPremium is reassigned on every opening of either package dialog; mCount is not touched
     * by the code here.
     */
    private DatabaseReference UsersRef, dbItemPremium, mCount;
    /**
     * Each query is paired with the listener of the same position on the next line. onDestroyView
     * needs both halves of all five pairs, so every pair must be assigned during onCreateView.
     */
    private Query mProfilesRef, mDatabaseRef, mCountChat, mDatabaseRefFollow, mDatabaseRefFollower;
    /**
     * These are the handles returned by addValueEventListener, kept only so onDestroyView can pass
     * them back to removeEventListener.
     */
    private ValueEventListener profileListener, feedsListener, chatListener, followListener, followerListener;
    private String currentUserID, defaultImg;
    /**
     * Shared result slot written inside the listeners of checkPremiumPrice and checkAddonPrice:
     * the package's base price plus the random amount code.
     */
    private Integer paxPrice;
    /**
     * Package names shown in the current choice dialog, rebuilt from scratch each time
     * goPremiumAlert or addonPremiumAlert receives its data.
     */
    private List<String> premiumPax;
    private  TextView Chat;
    private ProgressBar mProgressBar;
    private TextView textAccountType;
    private LinearLayout followingLin, followerLin;
    private String EULA_PREFIX = "2.3.5";


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View view;
        // If the fragment still holds a view, it is reused rather than inflated again. Every
        // listener below is still attached anew in either case.
        if (getView() != null) {
            view = getView();
        } else {
            view = inflater.inflate(R.layout.fragment_account, container, false);
        }

        // Requires a signed-in user, because getCurrentUser returns null otherwise and the chained
        // getUid call would throw. checkFolows reads this field, so it must be set first.
        currentUserID = FirebaseAuth.getInstance().getCurrentUser().getUid();

        TextView adminMenu = view.findViewById(R.id.admin_menu);

        // The admin entry is made visible only for the account whose UID equals this literal. For
        // every other account it keeps the visibility it has in the layout, although the click
        // listener below is attached for everyone.
        if(currentUserID.equals("TrUWeMBhCcMyr0Tzxc4CJWW7uAv2")){
            adminMenu.setVisibility(View.VISIBLE);
        }

        adminMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intentadmin = new Intent(getActivity(), AdminActivity.class);
                startActivity(intentadmin);
            }
        });

        mProgressBar = view.findViewById(R.id.progressBar);
        // The spinner stays up until the feeds listener delivers its first result. No other
        // listener hides it.
        showProgressBar();

        textViewMobile = view.findViewById(R.id.mobileNumber);
        textViewBio = view.findViewById(R.id.bio);
        textViewGender = view.findViewById(R.id.gender);
        textViewEmail = view.findViewById(R.id.email);
        textViewAddress = view.findViewById(R.id.address);
        textHeadFullname = view.findViewById(R.id.HeadName);
        textHeadUsername = view.findViewById(R.id.Head_userName);
        textAccountType = view.findViewById(R.id.account_type);

        imageprofile = view.findViewById(R.id.profileImg);

        follower = view.findViewById(R.id.follower_usr);
        following = view.findViewById(R.id.follow_usr);
        followingLin = view.findViewById(R.id.linearlayout1);
        followerLin = view.findViewById(R.id.linearlayout2);

        // Must run after currentUserID is assigned, because both the following and follower paths
        // are built from it.
        checkFolows();

        TextView transView = view.findViewById(R.id.transactionView);
        transView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intentTrans = new Intent(getActivity(), TransactionActivity.class);
                startActivity(intentTrans);
            }
        });

        //menu logout
        TextView logout = view.findViewById(R.id.logoutView);
        logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //logout firebase
                FirebaseAuth.getInstance().signOut();
                Intent intentlogout = new Intent(getActivity(), LoginActivity.class);
                // CLEAR_TASK together with NEW_TASK empties the back stack, so Back from the login
                // screen cannot return to this signed-out account screen.
                intentlogout.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK|Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intentlogout);
            }
        });

        //check ada msg baru
        checkChat();

        Chat = view.findViewById(R.id.chat);
        Chat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intentChat = new Intent(getActivity(), ChatListActivity.class);
                startActivity(intentChat);
            }
        });

        //menu premium paket
        TextView gotoPremium = view.findViewById(R.id.goPremium);
        gotoPremium.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The UID is read again at tap time rather than from currentUserID, so the lookup
                // always uses whoever is signed in when the button is pressed.
                final String refUid = FirebaseAuth.getInstance().getCurrentUser().getUid();

                DatabaseReference dbPremiumPrice = FirebaseDatabase.getInstance().getReference("premium_order");
                dbPremiumPrice.addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                        // Three outcomes. No order node for this user means the package picker. An
                        // order with status false means a pending order, so its payment dialog is
                        // shown again. An order with status true means the user is already
                        // premium, so the addon flow starts.
                        if(dataSnapshot.hasChild(refUid)) {
                            Boolean statusPax = dataSnapshot.child(refUid).child("status").getValue(Boolean.class);

                            if(statusPax.equals(false)){
                                //order alert bayarmodel
                                orderPremiumAlert();
                            } else {
                                gotoAddon();
                            }

                        } else {
                            goPremiumAlert();
                        }
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {

                    }
                });
            }
        });

        //Get authenticated user
        FirebaseUser mUserRef = FirebaseAuth.getInstance().getCurrentUser();
        // Get UID and Email of authenticated user
        final String uid = mUserRef.getUid();
        // The email shown comes from the auth account, not from the profiles node, so it always
        // matches the sign-in email.
        final String email = mUserRef.getEmail();

        // Listens on profiles/<uid>. Every change to any field of the profile re-runs the whole
        // callback and overwrites every text view.
        mProfilesRef = FirebaseDatabase.getInstance().getReference("profiles").child(uid);
        profileListener = mProfilesRef.addValueEventListener(new ValueEventListener() {

            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // A tab that was left has no context any more, and its listener does nothing.
                if (getContext() == null) return;
                String mName = dataSnapshot.child("fullName").getValue(String.class);
                String mUsername = dataSnapshot.child("username").getValue(String.class);
                String mBio = dataSnapshot.child("bio").getValue(String.class);
                String mMobile = dataSnapshot.child("mobile").getValue(String.class);
                String mGender = dataSnapshot.child("gender").getValue(String.class);
                String mAddress = dataSnapshot.child("address").getValue(String.class);
                final String imageUrl = dataSnapshot.child("profile_img").getValue(String.class);

                // premiumExp is used only in the premium branch below, where it is formatted as an
                // expiry date.
                final Long premiumExp = dataSnapshot.child("premiumExp").getValue(Long.class);

                Integer premium = dataSnapshot.child("premium").getValue(Integer.class);

                // Only the value 1 changes the account type line. For any other value,
                // textAccountType keeps whatever text it already had.
                if(premium == 1) {
                    // maxSize is divided by 1000000 with integer division before the GB label is
                    // added. For example, 5000000 gives "premium 5GB", and 1500000 truncates to
                    // "premium 1GB".
                    long maxOfSize = dataSnapshot.child("maxSize").getValue(Long.class);
                    String newAccount = ("premium " + (maxOfSize/1000000) + "GB, exp : " + getFormattedDateFromTimestamp(premiumExp));
                    textAccountType.setText(newAccount);
                }

                //Set user info to views
                textHeadFullname.setText(mName);
                textHeadUsername.setText(mUsername);
                textViewBio.setText(mBio);
                textViewEmail.setText(email);
                textViewGender.setText(mGender);
                textViewMobile.setText(mMobile);
                textViewAddress.setText(mAddress);

                // Glide is called only when profile_img exists, so a profile without an image
                // leaves imageprofile showing whatever it showed before.
                if (dataSnapshot.child("profile_img").exists()) {
                    //Set image profile border

                    RequestOptions requestOptions = new RequestOptions();
                    // circleCrop crops the loaded image into a circle before it goes into
                    // imageprofile.
                    Glide.with(getContext()).load(imageUrl).apply(requestOptions.circleCrop()).into(imageprofile);
                }

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });

        mFeeds = new ArrayList<>();
        final RecyclerView mRecylerView = view.findViewById(R.id.recycler_view);
        mRecylerView.setHasFixedSize(true);
        mRecylerView.setItemViewCacheSize(20);
        mRecylerView.setDrawingCacheEnabled(true);
        mRecylerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

        GridLayoutManager mLayoutManager = new GridLayoutManager(getActivity(), 3);
        mRecylerView.setLayoutManager(mLayoutManager);

        // Feeds are filtered on the server side by their uid child, so only this user's own posts
        // arrive. Their order follows the query's uid ordering.
        mDatabaseRef = FirebaseDatabase.getInstance().getReference().child("feeds").orderByChild("uid").equalTo(uid);

        feedsListener = mDatabaseRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Each callback delivers the full current result set, so the list is emptied
                // first. Without this, every update would append duplicates of the posts already
                // shown.
                mFeeds.clear();

                for (DataSnapshot postSnapshot : dataSnapshot.getChildren()) {
                    Feeds feed = postSnapshot.getValue(Feeds.class);
                    // The node key is copied onto the Feeds object so the adapter has each post's
                    // database key alongside its fields.
                    feed.setKey(postSnapshot.getKey());
                    mFeeds.add(feed);
                }
                // A fresh adapter is built and set on every change rather than notifying the old
                // one, so scroll state can reset on each update.
                mAdapter = new OwnFeedsAdapter(getActivity(), mFeeds);
                mRecylerView.setAdapter(mAdapter);
                // Called on every update, but hideProgressBar only acts while the spinner is still
                // visible, so in practice only the first result changes anything.
                hideProgressBar();

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after onCreateView returns a view and sets the hosting activity's title to "Akun".
        getActivity().setTitle("Akun");

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaches all five live listeners so no callback writes into views of a destroyed view
        // hierarchy. The single-value listeners used by the premium flow detach themselves after
        // firing once.
        mProfilesRef.removeEventListener(profileListener);
        mDatabaseRef.removeEventListener(feedsListener);
        mCountChat.removeEventListener(chatListener);
        mDatabaseRefFollow.removeEventListener(followListener);
        mDatabaseRefFollower.removeEventListener(followerListener);
    }

    private boolean isEmpty(String string) {
        return string.equals("");
    }

    private void showProgressBar() {
        mProgressBar.setVisibility(View.VISIBLE);
    }

    private void hideProgressBar() {
        // Guarded so repeated calls from the feeds listener only change visibility once.
        if(mProgressBar.getVisibility() == View.VISIBLE){
            mProgressBar.setVisibility(View.INVISIBLE);
        }
    }

    private void initProgressBar(){
        mProgressBar.setVisibility(View.INVISIBLE);
    }

    /**
     * Formats with the device's default locale and time zone, so the month name and the day shown
     * for a given millisecond value can differ between devices.
     */
    public static String getFormattedDateFromTimestamp(long timestampInMilliSeconds)
    {
        Date date = new Date();
        date.setTime(timestampInMilliSeconds);
        String formattedDate = new java.text.SimpleDateFormat("MMM d, yyyy").format(date);
        return formattedDate;
    }

    /**
     * Shows the payment request for the user's premium_order entry. It makes two chained one-shot
     * reads: first bank text from defaultvalue, then price, description and transactionId from the
     * order itself.
     */
    private void orderPremiumAlert(){
        DatabaseReference bankInformation = FirebaseDatabase.getInstance().getReference("defaultvalue");
        bankInformation.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                final String accBankInfo = dataSnapshot.child("bank").getValue(String.class);

                // The order is read back from the database rather than taken from the paxPrice
                // field, so the dialog shows the amount actually stored for this order.
                DatabaseReference getPrice = FirebaseDatabase.getInstance().getReference("premium_order/" + FirebaseAuth.getInstance().getCurrentUser().getUid());
                getPrice.addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                        final Integer setPrice = dataSnapshot.child("paxPrice").getValue(Integer.class);
                        final String setDescPax = dataSnapshot.child("paxDesc").getValue(String.class);
                        final Long resiId = dataSnapshot.child("transactionId").getValue(Long.class);

                        //konversi
                        Locale localeID = new Locale("in", "ID");
                        // Currency formatting uses the Indonesian locale, so the amount is shown
                        // in rupiah with that locale's symbol and digit grouping.
                        NumberFormat formatRupiah = NumberFormat.getCurrencyInstance(localeID);

                        //msg
                        new AlertDialog.Builder(getActivity())
                                .setTitle("Premium " + setDescPax)
                                .setMessage("Mohon segera lakukan pembayaran \nsebesar " + formatRupiah.format((double)setPrice) + "\n\n" + accBankInfo)
                                .setNegativeButton("Tutup", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        getActivity().setFinishOnTouchOutside(true);
                                    }
                                })
                                .setPositiveButton("Konfirmasi Bayar", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        new AlertDialog.Builder(getActivity())
                                                .setTitle("Konfirmasi Pembayaran")
                                                .setMessage("Anda akan melakukan konfirmasi?")
                                                .setPositiveButton("Ya", new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int which) {

                                                        String confirmUid = FirebaseAuth.getInstance().getCurrentUser().getUid();
                                                        // The confirmation record is keyed by the order's
                                                        // transactionId, so confirming the same order twice
                                                        // writes to the same child and overwrites it instead
                                                        // of adding a second record.
                                                        String confirmKey = String.valueOf(resiId);


                                                        DatabaseReference confirmation = FirebaseDatabase.getInstance().getReference("confirmation/" + confirmUid);

                                                        // Five separate writes go under the same key. Only
                                                        // the last one, amount, has a completion listener,
                                                        // and that listener shows the thank-you dialog.
                                                        confirmation.child(confirmKey).child("uid").setValue(confirmUid);
                                                        confirmation.child(confirmKey).child("transactionId").setValue(resiId);
                                                        confirmation.child(confirmKey).child("payment").setValue(setDescPax);
                                                        confirmation.child(confirmKey).child("timeStamp").setValue(ServerValue.TIMESTAMP);
                                                        confirmation.child(confirmKey).child("amount").setValue(setPrice).addOnCompleteListener(new OnCompleteListener<Void>() {
                                                            @Override
                                                            public void onComplete(@NonNull Task<Void> task) {
                                                                new AlertDialog.Builder(getActivity())
                                                                        .setTitle("Terima Kasih")
                                                                        .setMessage("Mohon menunggu, sementara kami proses")
                                                                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                                                            public void onClick(DialogInterface dialog, int which) {
                                                                                dialog.dismiss();
                                                                                getActivity().setFinishOnTouchOutside(true);
                                                                            }
                                                                        }).show();
                                                            }

                                                        });

                                                        getActivity().setFinishOnTouchOutside(true);
                                                    }
                                                })
                                                .setNegativeButton("Batal", new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int i) {
                                                        dialog.dismiss();
                                                    }
                                                }).show();
                                    }
                                }).show();
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {

                    }
                });
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });

    }

    /**
     * Entered only when the premium order's status is true. It shows the premium toast and then
     * branches on this user's addon_order entry the same way the premium button branches on
     * premium_order.
     */
    private void gotoAddon() {

        Toast.makeText(getActivity(), "Anda merupakan Akun PREMIUM", Toast.LENGTH_LONG).show();

        final String addUid = FirebaseAuth.getInstance().getCurrentUser().getUid();

        DatabaseReference dbPremiumPrice = FirebaseDatabase.getInstance().getReference("addon_order");
        dbPremiumPrice.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                // An addon order with status false reopens its payment dialog. An order with
                // status true leads to nothing beyond the toast. No order leads to the dialog
                // offering an addon.
                if(dataSnapshot.hasChild(addUid)) {
                    Boolean statusPax = dataSnapshot.child(addUid).child("status").getValue(Boolean.class);

                    if(statusPax.equals(false)){
                        //order alert bayarmodel
                        orderAddonAlert();
                    }

                } else {
                    //premium paket
                    new AlertDialog.Builder(getActivity())
                            .setTitle("Premium")
                            .setMessage("Addon untuk Menambah Kapasitas Storage")
                            .setPositiveButton("AddOn", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    addonPremiumAlert();
                                    getActivity().setFinishOnTouchOutside(true);
                                }
                            }).show();
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });

    }

    /**
     * Removes every child of addon_order/<uid> one by one, which leaves that order node empty. The
     * next gotoAddon then finds no order and offers a new addon.
     */
    private void deleteAddonOrder(){

        DatabaseReference deleteOrder = FirebaseDatabase.getInstance().getReference("addon_order/" + FirebaseAuth.getInstance().getCurrentUser().getUid());
        deleteOrder.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                for (DataSnapshot appleSnapshot: dataSnapshot.getChildren()) {
                    appleSnapshot.getRef().removeValue();
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }

    /**
     * Same two-step read and dialog chain as orderPremiumAlert, but it works on addon_order, uses
     * the package description alone as the title, and deletes the order once payment is confirmed.
     */
    private void orderAddonAlert(){

        DatabaseReference bankInformation = FirebaseDatabase.getInstance().getReference("defaultvalue");
        bankInformation.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                final String accBankInfo = dataSnapshot.child("bank").getValue(String.class);

                DatabaseReference getPrice = FirebaseDatabase.getInstance().getReference("addon_order/" + FirebaseAuth.getInstance().getCurrentUser().getUid());
                getPrice.addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                        final Integer setPrice = dataSnapshot.child("paxPrice").getValue(Integer.class);
                        final String setDescPax = dataSnapshot.child("paxDesc").getValue(String.class);
                        final Long resiId = dataSnapshot.child("transactionId").getValue(Long.class);

                        //konversi
                        Locale localeID = new Locale("in", "ID");
                        NumberFormat formatRupiah = NumberFormat.getCurrencyInstance(localeID);

                        //msg
                        new AlertDialog.Builder(getActivity())
                                .setTitle(setDescPax)
                                .setMessage("Mohon segera lakukan pembayaran \nsebesar " + formatRupiah.format((double)setPrice) + "\n\n" + accBankInfo)
                                .setNegativeButton("Tutup", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        getActivity().setFinishOnTouchOutside(true);
                                    }
                                })
                                .setPositiveButton("Konfirmasi Bayar", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        new AlertDialog.Builder(getActivity())
                                                .setTitle("Konfirmasi Pembayaran")
                                                .setMessage("Anda akan melakukan konfirmasi?")
                                                .setPositiveButton("Ya", new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int which) {

                                                        // The order values used below were captured in
                                                        // locals before this call, so removing the order
                                                        // does not change what goes into the confirmation
                                                        // record.
                                                        deleteAddonOrder();

                                                        String confirmUid = FirebaseAuth.getInstance().getCurrentUser().getUid();
                                                        String confirmKey = String.valueOf(resiId);


                                                        DatabaseReference confirmation = FirebaseDatabase.getInstance().getReference("confirmation/" + confirmUid);

                                                        confirmation.child(confirmKey).child("uid").setValue(confirmUid);
                                                        confirmation.child(confirmKey).child("transactionId").setValue(resiId);
                                                        confirmation.child(confirmKey).child("payment").setValue(setDescPax);
                                                        confirmation.child(confirmKey).child("timeStamp").setValue(ServerValue.TIMESTAMP);
                                                        confirmation.child(confirmKey).child("amount").setValue(setPrice).addOnCompleteListener(new OnCompleteListener<Void>() {
                                                            @Override
                                                            public void onComplete(@NonNull Task<Void> task) {
                                                                new AlertDialog.Builder(getActivity())
                                                                        .setTitle("Terima Kasih")
                                                                        .setMessage("Mohon menunggu, sementara kami proses")
                                                                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                                                            public void onClick(DialogInterface dialog, int which) {
                                                                                dialog.dismiss();
                                                                                getActivity().setFinishOnTouchOutside(true);
                                                                            }
                                                                        }).show();
                                                            }

                                                        });

                                                        getActivity().setFinishOnTouchOutside(true);
                                                    }
                                                })
                                                .setNegativeButton("Batal", new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int i) {
                                                        dialog.dismiss();
                                                    }
                                                }).show();
                                    }
                                }).show();
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {

                    }
                });
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });

    }

    /**
     * Lists the paxName of every child of premium_addon in a single-choice dialog. Picking an
     * entry writes a new addon order for this user and then prices it.
     */
    private void addonPremiumAlert(){
        dbItemPremium = FirebaseDatabase.getInstance().getReference().child("premium_addon");

        dbItemPremium.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                premiumPax = new ArrayList<String>();

                for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                    String areaName = snapshot.child("paxName").getValue(String.class);
                    premiumPax.add(areaName);
                }
                // Names are passed in snapshot child order. The switch below maps the tapped
                // position to a package name, so the labels line up only while the children keep
                // that order.
                final CharSequence[] items = premiumPax.toArray(new CharSequence[premiumPax.size()]);
                android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(getActivity());
                builder.setTitle("PILIH PAKET Addon :");
                // Passing -1 preselects nothing. A tap acts at once and the dialog dismisses
                // itself after the switch, with no separate OK button.
                builder.setSingleChoiceItems(items, -1, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int item) {
                        String dbRef = FirebaseAuth.getInstance().getCurrentUser().getUid();
                        DatabaseReference dbOrderPremium = FirebaseDatabase.getInstance().getReference("addon_order");

                        // Positions 0 and 1 create addon orders and are priced from premium_addon
                        // through checkAddonPrice. Any position beyond 3 writes nothing and just
                        // closes the dialog.
                        switch (item) {
                            case 0:
                                //popup fragment beli premium
                                dbOrderPremium.child(dbRef).child("paxName").setValue("addon1");
                                // transactionId is filled in by the server with its own timestamp,
                                // while timeStamp records the device clock. The two can therefore
                                // differ.
                                dbOrderPremium.child(dbRef).child("transactionId").setValue(ServerValue.TIMESTAMP);
                                // Pricing waits for the timeStamp write to complete. Once it runs,
                                // the order node already exists when checkAddonPrice adds price
                                // and status to it.
                                dbOrderPremium.child(dbRef).child("timeStamp").setValue(System.currentTimeMillis()).addOnCompleteListener(new OnCompleteListener<Void>() {
                                    @Override
                                    public void onComplete(@NonNull Task<Void> task) {
                                        checkAddonPrice("addon1");
                                    }
                                });

                                break;

                            case 1:
                                //popup fragment beli addon 2
                                dbOrderPremium.child(dbRef).child("paxName").setValue("addon2");
                                dbOrderPremium.child(dbRef).child("transactionId").setValue(ServerValue.TIMESTAMP);
                                dbOrderPremium.child(dbRef).child("timeStamp").setValue(System.currentTimeMillis()).addOnCompleteListener(new OnCompleteListener<Void>() {
                                    @Override
                                    public void onComplete(@NonNull Task<Void> task) {

                                        checkAddonPrice("addon2");
                                    }
                                });

                                break;

                            case 2:
                                //popup fragment beli premium pax 3
                                dbOrderPremium.child(dbRef).child("paxName").setValue("pax3");
                                dbOrderPremium.child(dbRef).child("transactionId").setValue(ServerValue.TIMESTAMP);
                                dbOrderPremium.child(dbRef).child("timeStamp").setValue(System.currentTimeMillis()).addOnCompleteListener(new OnCompleteListener<Void>() {
                                    @Override
                                    public void onComplete(@NonNull Task<Void> task) {
                                        checkPremiumPrice("pax3");
                                    }
                                });


                                break;

                            case 3:
                                //popup fragment beli premium pax 4
                                dbOrderPremium.child(dbRef).child("paxName").setValue("pax4");
                                dbOrderPremium.child(dbRef).child("transactionId").setValue(ServerValue.TIMESTAMP);
                                dbOrderPremium.child(dbRef).child("timeStamp").setValue(System.currentTimeMillis()).addOnCompleteListener(new OnCompleteListener<Void>() {
                                    @Override
                                    public void onComplete(@NonNull Task<Void> task) {
                                        checkPremiumPrice("pax4");
                                    }
                                });

                                break;
                        }
                        dialog.dismiss();
                    }
                });
                builder.show();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

    }

    /**
     * Reads base price and description of premium_addon/<paxName>, computes the final amount and
     * fills in the rest of the addon order. Callers here ignore the returned value, which is the
     * paxPrice field as it stands when the method returns, before the listener has run.
     */
    private Integer checkAddonPrice(final String paxName){

        FirebaseAuth.getInstance().getCurrentUser().getUid();
        DatabaseReference checkPrice = FirebaseDatabase.getInstance().getReference("premium_addon").child(paxName);
        checkPrice.addListenerForSingleValueEvent(new ValueEventListener(){
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                final Integer paxPricedb = dataSnapshot.child("paxPrice").getValue(Integer.class);
                final String paxDescdb = dataSnapshot.child("paxDesc").getValue(String.class);

                // unique amount code added to the base price
                int tCode = new Random().nextInt(399) + 100;
                paxPrice = paxPricedb + tCode;

                // orderAddonAlert starts its own database reads, so the payment dialog shows the
                // order's stored price as read back from addon_order.
                orderAddonAlert();

                String dbRef = FirebaseAuth.getInstance().getCurrentUser().getUid();
                DatabaseReference dbPremiumPrice = FirebaseDatabase.getInstance().getReference("addon_order");
                dbPremiumPrice.child(dbRef).child("paxPrice").setValue(paxPrice);
                dbPremiumPrice.child(dbRef).child("paxDesc").setValue(paxDescdb);

                // Status false marks the order as pending payment. The next tap on the premium
                // entry routes through gotoAddon back to orderAddonAlert instead of offering a new
                // addon.
                dbPremiumPrice.child(dbRef).child("status").setValue(false);

            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
            }
        });

        return paxPrice;
    }

    /**
     * Premium counterpart of checkAddonPrice. It reads premium_pax/<paxName>, adds the same 100 to
     * 498 amount code and completes the user's premium_order entry. Its return value has the same
     * timing as checkAddonPrice's.
     */
    private Integer checkPremiumPrice(final String paxName){

        FirebaseAuth.getInstance().getCurrentUser().getUid();
        DatabaseReference checkPrice = FirebaseDatabase.getInstance().getReference("premium_pax").child(paxName);
        checkPrice.addListenerForSingleValueEvent(new ValueEventListener(){
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                final Integer paxPricedb = dataSnapshot.child("paxPrice").getValue(Integer.class);
                final String paxDescdb = dataSnapshot.child("paxDesc").getValue(String.class);

                // unique amount code added to the base price
                int tCode = new Random().nextInt(399) + 100;
                // For example, a base price of 100000 with a drawn code of 237 stores 100237 as
                // paxPrice.
                paxPrice = paxPricedb + tCode;

                orderPremiumAlert();

                String dbRef = FirebaseAuth.getInstance().getCurrentUser().getUid();
                DatabaseReference dbPremiumPrice = FirebaseDatabase.getInstance().getReference("premium_order");
                dbPremiumPrice.child(dbRef).child("paxPrice").setValue(paxPrice);
                dbPremiumPrice.child(dbRef).child("paxDesc").setValue(paxDescdb);

                // Status false keeps the order pending. The premium button then leads to
                // orderPremiumAlert instead of the package picker until the status becomes true.
                dbPremiumPrice.child(dbRef).child("status").setValue(false);

            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
            }
        });

        return paxPrice;
    }

    /**
     * Opened when the user has no premium order. It lists paxName from every child of premium_pax,
     * and a tap creates the premium order for the chosen position.
     */
    private void goPremiumAlert(){
        dbItemPremium = FirebaseDatabase.getInstance().getReference().child("premium_pax");

        dbItemPremium.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                premiumPax = new ArrayList<String>();

                for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                    String areaName = snapshot.child("paxName").getValue(String.class);
                    premiumPax.add(areaName);
                }
                final CharSequence[] items = premiumPax.toArray(new CharSequence[premiumPax.size()]);
                android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(getActivity());
                builder.setTitle("PILIH PAKET STORAGE :");
                builder.setSingleChoiceItems(items, -1, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int item) {
                        String dbRef = FirebaseAuth.getInstance().getCurrentUser().getUid();
                        DatabaseReference dbOrderPremium = FirebaseDatabase.getInstance().getReference("premium_order");

                        // Positions 0 to 3 map to the fixed names pax1 to pax4. Each branch writes
                        // name, server transactionId and device timeStamp, then prices the order
                        // once the timeStamp write completes.
                        switch (item) {
                            case 0:
                                //popup fragment beli premium
                                dbOrderPremium.child(dbRef).child("paxName").setValue("pax1");
                                dbOrderPremium.child(dbRef).child("transactionId").setValue(ServerValue.TIMESTAMP);
                                dbOrderPremium.child(dbRef).child("timeStamp").setValue(System.currentTimeMillis()).addOnCompleteListener(new OnCompleteListener<Void>() {
                                    @Override
                                    public void onComplete(@NonNull Task<Void> task) {
                                        checkPremiumPrice("pax1");
                                    }
                                });

                                break;

                            case 1:
                                //popup fragment beli premium pax 2
                                dbOrderPremium.child(dbRef).child("paxName").setValue("pax2");
                                dbOrderPremium.child(dbRef).child("transactionId").setValue(ServerValue.TIMESTAMP);
                                dbOrderPremium.child(dbRef).child("timeStamp").setValue(System.currentTimeMillis()).addOnCompleteListener(new OnCompleteListener<Void>() {
                                    @Override
                                    public void onComplete(@NonNull Task<Void> task) {

                                        checkPremiumPrice("pax2");
                                    }
                                });

                                break;

                            case 2:
                                //popup fragment beli premium pax 3
                                dbOrderPremium.child(dbRef).child("paxName").setValue("pax3");
                                dbOrderPremium.child(dbRef).child("transactionId").setValue(ServerValue.TIMESTAMP);
                                dbOrderPremium.child(dbRef).child("timeStamp").setValue(System.currentTimeMillis()).addOnCompleteListener(new OnCompleteListener<Void>() {
                                    @Override
                                    public void onComplete(@NonNull Task<Void> task) {
                                        checkPremiumPrice("pax3");
                                    }
                                });


                                break;

                            case 3:
                                //popup fragment beli premium pax 4
                                dbOrderPremium.child(dbRef).child("paxName").setValue("pax4");
                                dbOrderPremium.child(dbRef).child("transactionId").setValue(ServerValue.TIMESTAMP);
                                dbOrderPremium.child(dbRef).child("timeStamp").setValue(System.currentTimeMillis()).addOnCompleteListener(new OnCompleteListener<Void>() {
                                    @Override
                                    public void onComplete(@NonNull Task<Void> task) {
                                        checkPremiumPrice("pax4");
                                    }
                                });

                                break;
                        }
                        dialog.dismiss();
                    }
                });
                builder.show();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

    }

    /**
     * Counts this user's chat entries whose seen child is false and keeps the chat menu label in
     * step with that count.
     */
    private void checkChat() {
        mCountChat = FirebaseDatabase.getInstance().getReference().child("chat/" + FirebaseAuth.getInstance().getCurrentUser().getUid()).orderByChild("seen").equalTo(false);

        chatListener = mCountChat.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                long num = dataSnapshot.getChildrenCount();
                String strNum = Long.toString(num);

                // With 3 unseen entries the label reads "Diskusi/Chat    (3)". A count of zero
                // restores the plain label.
                if(!strNum.equals("0")){
                    //have chat
                    // tampilkan notification
                    Chat.setText("Diskusi/Chat    (" + strNum +  ")");
                } else {
                    Chat.setText("Diskusi/Chat");
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }

    /**
     * Attaches two live listeners that count the children under following/<uid> and
     * follower/<uid>. Each count is written into its text view.
     */
    private void checkFolows(){

        mDatabaseRefFollow = FirebaseDatabase.getInstance().getReference("following").child(currentUserID);
        mDatabaseRefFollower = FirebaseDatabase.getInstance().getReference("follower").child(currentUserID);

        followListener = mDatabaseRefFollow.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                long num = dataSnapshot.getChildrenCount();
                String strNum = Long.toString(num);
                following.setText(strNum);

                // The row becomes clickable only once its count is non-zero. The listener is set
                // again on each non-zero update, and nothing here removes it if the count later
                // falls back to zero.
                if(!strNum.equals("0")){
                    //have folow
                    followingLin.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intentFollowing = new Intent(getActivity(), FollowingActivity.class);
                            // The same FollowingActivity serves both lists. The "type" extra tells
                            // it which one to show, "following" here and "follower" in the
                            // follower listener.
                            intentFollowing.putExtra("type","following");
                            startActivity(intentFollowing);
                        }
                    });

                }

            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });

        followerListener = mDatabaseRefFollower.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                long num = dataSnapshot.getChildrenCount();
                String strNum = Long.toString(num);
                follower.setText(strNum);

                if(!strNum.equals("0")){
                    //have folow

                    followerLin.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intentFollower = new Intent(getActivity(), FollowingActivity.class);
                            intentFollower.putExtra("type","follower");
                            startActivity(intentFollower);
                        }
                    });

                }

            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }

}
