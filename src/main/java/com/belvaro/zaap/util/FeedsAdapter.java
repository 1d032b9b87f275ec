/*
 * Binds a list of Feeds items into RecyclerView rows, each showing an album name, a description,
 * the poster's profile and a preview image. Each bind starts two independent single-shot Firebase
 * Realtime Database reads: profiles/<uid> fills the username and avatar, and
 * videos/<uid>/<sourceKey> decides whether the row is a video (thumbnail plus play button) or a
 * plain image. Tapping the album name or description runs feedsClick, which looks the album up and
 * opens it, asking for a numeric code when the album has one. The share button saves the loaded
 * preview bitmap into MediaStore and offers a dialog to share it or copy a caption, adding a
 * dynamic short link for video rows. The clipboard field is filled by the holder constructor, and
 * the image URL field is written and read inside the same database callback.
 */
package com.belvaro.zaap.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.ShortDynamicLink;
import com.belvaro.zaap.AccountAlbumActivity;
import com.belvaro.zaap.PlayVideoActivity;
import com.belvaro.zaap.R;
import com.belvaro.zaap.SelectedalbumActivity;

import java.util.List;

public class FeedsAdapter extends RecyclerView.Adapter<FeedsAdapter.ImageViewHolder> {
    private Context mContext;
    private List<Feeds> mFeeds;
    /**
     * Holds the default_img value that setDefaultImg reads from the profiles node.
     */
    private String defaultImg;
    private  DatabaseReference mDatabaseReftags;
    /**
     * Last code typed into the album code dialog. It is compared as a string with the album's pin,
     * so leading zeros matter: "0123" does not equal "123".
     */
    private  String mPin = "";
    /**
     * Set by every ImageViewHolder constructor, so it is already filled before any row's copy
     * button can be tapped.
     */
    private ClipboardManager myClipboard;
    private ClipData myClip;
    /**
     * Shared by all rows. Each video lookup callback writes it and then hands it to Glide within
     * that same callback, so the URL loaded is always the one just written there.
     */
    private String loadImageUrl;
    /**
     * Keeps the caller's list reference itself, so getItemCount and binding see later changes to
     * that list once the adapter is notified.
     */
    public FeedsAdapter(Context context, List<Feeds> feeds) {
        mContext = context;
        mFeeds = feeds;
    }

    @Override
    public ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with attachToRoot false because RecyclerView attaches the row itself; passing
        // the parent still lets the layout's size params apply.
        View v = LayoutInflater.from(mContext).inflate(R.layout.layout_feeds_item, parent, false);

        return new ImageViewHolder(v);
    }
    /**
     * Text fields and click handlers are set synchronously. Username, avatar, preview image and
     * play button arrive later, through two asynchronous single-value reads whose callbacks write
     * into this holder.
     */
    @Override
    public void onBindViewHolder(ImageViewHolder holder, int position) {

        final Feeds feedsImg = mFeeds.get(position);
        holder.textViewAlbum.setText(feedsImg.getmAlbum());

        final String uid = feedsImg.getUid();
        // Reads the poster's node profiles/<uid> once; a single-value listener fires one time and
        // is then removed.
        DatabaseReference mDatabaseref = FirebaseDatabase.getInstance().getReference("profiles");
        DatabaseReference mProfilesRef = mDatabaseref.child(uid);

        mProfilesRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // getValue(String.class) yields null when the child is absent, and setText(null)
                // shows an empty username.
                final String mUsername = dataSnapshot.child("username").getValue(String.class);
                String profileUrl = dataSnapshot.child("profile_img").getValue(String.class);
                holder.textViewUsername.setText(mUsername);
                // The click handler captures this callback's username, so the account screen
                // receives the name as it was loaded, along with the item's uid.
                holder.textViewUsername.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(mContext,   AccountAlbumActivity.class);
                        intent.putExtra("uid", feedsImg.getUid());
                        intent.putExtra("username", mUsername);
                        mContext.startActivity(intent);
                    }
                });
                // The avatar is loaded only when profile_img exists; otherwise the ImageView keeps
                // whatever it already shows.
                if (dataSnapshot.child("profile_img").exists()) {
                    RequestOptions requestOptions = new RequestOptions();
                    requestOptions.diskCacheStrategy(DiskCacheStrategy.RESOURCE);
                    requestOptions.circleCrop();
                    // Uses the application context so the Glide request is tied to the application
                    // rather than to an activity's lifecycle.
                    Glide.with(mContext.getApplicationContext())
                            .load(profileUrl)
                            .apply(requestOptions)
                            .into(holder.profileImg);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

        // Video entries live under videos/<uid>/<sourceKey>. The item's source key is used as the
        // video key, and whether that node exists decides the row type.
        final DatabaseReference mVideoRef = FirebaseDatabase.getInstance().getReference("videos").child(feedsImg.getUid());

        mVideoRef.child(feedsImg.getSourceKey()).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // Existing node: the row is a video, previewed by its mThumbnail and played by
                // passing mVideoUrl to PlayVideoActivity.
                if (dataSnapshot.exists())
                    {
                     loadImageUrl = dataSnapshot.child("mThumbnail").getValue(String.class);
                        holder.playVid.setVisibility(View.VISIBLE);
                        holder.playVid.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(mContext, PlayVideoActivity.class);
                                // The URL is read at tap time from the snapshot captured by this
                                // callback.
                                intent.putExtra("video_url", dataSnapshot.child("mVideoUrl").getValue(String.class));
                                mContext.startActivity(intent);
                            }
                        });
                }else {
                        // No video node: the row is a still image loaded from the item's own image
                        // URL, the play icon is removed from layout, and the image gets an empty
                        // click listener.
                        loadImageUrl = feedsImg.getmImageUrl();
                        holder.playVid.setVisibility(View.GONE);
                        holder.imageView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                            }
                        });
                    }
                RequestOptions requestOptions = new RequestOptions();
                requestOptions.diskCacheStrategy(DiskCacheStrategy.RESOURCE);
                // Loads as a Bitmap so the ImageView ends up holding a BitmapDrawable, which the
                // share handler needs before it can pull the picture out.
                Glide.with(mContext.getApplicationContext())
                        .asBitmap()
                        .load(loadImageUrl)
                        .apply(requestOptions)
                        .into(holder.imageView);

            }

            // Read errors are ignored and leave the preview as it was.
            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });

        holder.textViewDesc.setText(feedsImg.getmDesc());
        // The description and the album name both open the album through feedsClick, matched by
        // the poster's uid and the album name.
        holder.textViewDesc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                feedsClick(feedsImg.getUid(), feedsImg.getmAlbum() );
            }
        });

        holder.textViewAlbum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                feedsClick(feedsImg.getUid(), feedsImg.getmAlbum() );
            }
        });

        // Sharing needs the preview already loaded. The bitmap is copied into the shared
        // MediaStore images collection to get a content URI, then the video node is read again to
        // choose the caption.
        holder.shareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                        final   DatabaseReference mVideoRef = FirebaseDatabase.getInstance().getReference("videos").child(feedsImg.getUid());
                                Toast.makeText(mContext, "Menyiapkan ...... ", Toast.LENGTH_SHORT).show();
                                // Anything that is not a BitmapDrawable, including null before
                                // Glide finishes, means there is nothing to share yet, so the tap
                                // only shows a toast.
                                if (!(holder.imageView.getDrawable() instanceof BitmapDrawable)) {
                                    Toast.makeText(mContext, "Gambar belum dimuat", Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                Bitmap mBitmap = ((BitmapDrawable)holder.imageView.getDrawable()).getBitmap();
                                // insertImage returns the new item's URI as a string, or null when
                                // the insert fails, which ends the share with a toast. Each
                                // successful tap adds another copy of the image.
                                String path = MediaStore.Images.Media.insertImage(mContext.getContentResolver(), mBitmap,"Zaap Image Sharing",null);
                                if (path == null) {
                                    Toast.makeText(mContext, "Gagal Share Foto", Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                Uri uri = Uri.parse(path);
                                final Intent shareIntent = new Intent(Intent.ACTION_SEND);
                                shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                        // Same path as the bind-time lookup. Its existence decides whether the
                        // caption carries a video short link.
                        mVideoRef.child(feedsImg.getSourceKey()).addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                                if (dataSnapshot.exists()) {
                                    String videoUrl = dataSnapshot.child("mVideoUrl").getValue(String.class);
                                    // The short link is requested as soon as the video is found,
                                    // before the dialog appears, so it may already be ready when a
                                    // button is tapped; a success listener added to a finished
                                    // Task runs right away.
                                    final Task<ShortDynamicLink> linkTask = getShortlink(videoUrl);

                                    // Share attaches a caption built from the description, the
                                    // short link, the store link and a hashtag. The caption and
                                    // the chooser are only set up once the link task succeeds. If
                                    // the link fails, only the toast from getShortlink appears and
                                    // no chooser opens.
                                    final AlertDialog dialog = new AlertDialog.Builder(mContext)
                                            .setTitle("Caption")
                                            .setMessage("Anda ingin menyalin caption?")
                                            .setPositiveButton("Share", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    // The caption waits for this video's short link.
                                                    linkTask.addOnSuccessListener(new OnSuccessListener<ShortDynamicLink>() {
                                                        @Override
                                                        public void onSuccess(ShortDynamicLink link) {
                                                            shareIntent.putExtra(Intent.EXTRA_TEXT, feedsImg.getmDesc() +"\n\nVideo Link : "+String.valueOf(link.getShortLink())+ "\nShared by Zaap : https://play.google.com/store/apps/details?id=" + mContext.getPackageName()+"\n#zaapaplikasi");
                                                            shareIntent.setType("image/png");
                                                            mContext.startActivity(Intent.createChooser(shareIntent, "Share via"));
                                                        }
                                                    });
                                                    // The dialog closes at once, without waiting for the
                                                    // link.
                                                    dialog.dismiss();
                                                }
                                            })

                                            .setNegativeButton("Salin", null)
                                            .show();
                                    // getButton returns the button only after show(). Replacing
                                    // its View.OnClickListener stops the default dismiss, so the
                                    // dialog stays open after copying and the user can still tap
                                    // Share.
                                    Button negativeBtn = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                                    negativeBtn.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            linkTask.addOnSuccessListener(new OnSuccessListener<ShortDynamicLink>() {
                                                @Override
                                                public void onSuccess(ShortDynamicLink link) {
                                                    String text = feedsImg.getmDesc() + "\n\nVideo Link : "+String.valueOf(link.getShortLink()) + "\nShared by Zaap : https://play.google.com/store/apps/details?id=" + mContext.getPackageName()+"\n#zaapaplikasi";
                                                    // Copying also waits for the link task. The clip is
                                                    // plain text with the label "text".
                                                    myClip = ClipData.newPlainText("text", text);
                                                    myClipboard.setPrimaryClip(myClip);
                                                    Toast.makeText(mContext, "Caption tersalin di clipboard", Toast.LENGTH_SHORT).show();
                                                }
                                            });
                                        }
                                    });
                                }else {

                                    // Without a video node the caption drops the link line, and
                                    // the chooser opens at once because there is nothing to wait
                                    // for.
                                    final AlertDialog dialog = new AlertDialog.Builder(mContext)
                                            .setTitle("Caption")
                                            .setMessage("Anda ingin menyalin caption?")
                                            .setPositiveButton("Share", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    shareIntent.putExtra(Intent.EXTRA_TEXT, feedsImg.getmDesc() + "\n\nShared by ZAAP : https://play.google.com/store/apps/details?id=" + mContext.getPackageName()+"\n#zaapaplikasi");
                                                    shareIntent.setType("image/png");
                                                    mContext.startActivity(Intent.createChooser(shareIntent, "Share via"));
                                                    dialog.dismiss();
                                                }
                                            })

                                            .setNegativeButton("Salin", null)
                                            .show();
                                    // Same button override as in the video branch, so copying
                                    // leaves the dialog open.
                                    Button negativeBtn = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                                    negativeBtn.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            String text = feedsImg.getmDesc() + "\n\nShared by ZAAP : https://play.google.com/store/apps/details?id=" + mContext.getPackageName()+"\n#zaapaplikasi";
                                            myClip = ClipData.newPlainText("text", text);
                                            myClipboard.setPrimaryClip(myClip);
                                            Toast.makeText(mContext, "Caption tersalin di clipboard", Toast.LENGTH_SHORT).show();
                                        }
                                    });
                               }
                            }

                            // A failed read ends the share without feedback, after the image has
                            // already been inserted.
                            @Override
                            public void onCancelled(@NonNull DatabaseError databaseError) {

                            }
                        });


            }
        });
    }

    /**
     * Finds the poster's album by name with an equality query on album_name under albums/<UserId>
     * and handles each match. Albums whose share is private or false only get a toast, albums with
     * an empty pin open SelectedalbumActivity directly, and the rest first ask for the numeric
     * code. Several albums with the same name each go through this, so each can show its own toast
     * or dialog.
     */
    private void feedsClick(final String UserId,final String UserAlbum ) {

        Query refTag = FirebaseDatabase.getInstance().getReference().child("albums").child(UserId).orderByChild("album_name").equalTo(UserAlbum);
        refTag.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // iterate through each matching album
                for (DataSnapshot albumdatasnapshot : dataSnapshot.getChildren()) {
                    final String tag_user = albumdatasnapshot.getKey();
                    // Values are turned into text with toString, so a pin stored as the number
                    // 4821 compares as "4821".
                    final String pin = albumdatasnapshot.child("pin").getValue().toString();
                    final String albumName = albumdatasnapshot.child("album_name").getValue().toString();
                    final String owner = albumdatasnapshot.child("owner").getValue().toString();
                    String shareStat = albumdatasnapshot.child("share").getValue().toString();
                    // The non-short-circuit | evaluates both equals calls and gives the same
                    // result as ||. Any other value, such as "public" or "true", moves on to the
                    // pin check.
                    if (shareStat.equals("private") | shareStat.equals("false") ){
                        Toast.makeText(mContext,  "Abum tidak di Share", Toast.LENGTH_LONG).show();
                    }else if (TextUtils.isEmpty(pin)) {
                        FirebaseAuth.getInstance().getCurrentUser().getUid();
                        // Extras carry the album key as tagId, the poster uid, the album name, the
                        // owner as email, and the pin.
                        final Intent intent = new Intent(mContext, SelectedalbumActivity.class);
                        intent.putExtra("tagId", tag_user);
                        intent.putExtra("uid", UserId);
                        intent.putExtra("album_name", albumName);
                        intent.putExtra("email", owner);
                        intent.putExtra("pin", "");
                        mContext.startActivity(intent);


                    } else {

                        final AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                        builder.setTitle("Ref. Code :");
                        // Set up the input
                        final EditText input = new EditText(mContext);
                        // Shows a number-only keyboard; the entered text is still compared as a
                        // string.
                        input.setInputType(InputType.TYPE_CLASS_NUMBER);
                        builder.setView(input);

                        // Set up the buttons
                        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                mPin = input.getText().toString();
                                // Exact string match: typing 4821 for pin 4821 opens the album and
                                // passes the pin along. Anything else, including an empty entry,
                                // shows wrongcodeDialog.
                                if (mPin.equals(pin)) {
                                    FirebaseAuth.getInstance().getCurrentUser().getUid();

                                    final Intent intent = new Intent(mContext, SelectedalbumActivity.class);
                                    intent.putExtra("tagId", tag_user);
                                    intent.putExtra("uid", UserId);
                                    intent.putExtra("album_name", albumName);
                                    intent.putExtra("email", owner);
                                    intent.putExtra("pin", pin);
                                    mContext.startActivity(intent);

                                } else {
                                wrongcodeDialog();
                                }

                            }
                        });
                        // The builder has only an OK button, so dismissing with back or an outside
                        // touch does nothing.
                        builder.show();
                    }

                }

            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });



    }

    /**
     * Builds a short dynamic link whose target is the video URL under a fixed domain prefix, and
     * returns the request task. addOnCompleteListener returns that same task, so callers can add
     * success listeners to it. The only failure handling is the toast here; callers' success
     * listeners never run when the link fails.
     */
    private Task<ShortDynamicLink> getShortlink(String videoUrl) {
        return FirebaseDynamicLinks.getInstance().createDynamicLink()
                .setLink(Uri.parse(videoUrl))
                .setDomainUriPrefix("https://shortlinks.example")
                .buildShortDynamicLink()
                .addOnCompleteListener(new OnCompleteListener<ShortDynamicLink>() {
                    @Override
                    public void onComplete(@NonNull Task<ShortDynamicLink> task) {
                        if (!task.isSuccessful()) {
                            Toast.makeText(mContext, "Link video gagal dibuat", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    @Override
    public int getItemCount() {
        // The row count is the size of the list passed to the constructor.
        return mFeeds.size();
    }

    /**
     * Looks up the row views once per inflated layout. onBindViewHolder and its database callbacks
     * read these fields.
     */
    public class ImageViewHolder extends RecyclerView.ViewHolder{
        public ImageView imageView;
        public ImageView profileImg;
        TextView textViewUsername;
        TextView textViewAlbum;
        TextView textViewDesc;
        public ImageView shareBtn;
        public ImageView playVid;

        public ImageViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.imageview_widget);
            profileImg = itemView.findViewById(R.id.profileImg);
            textViewAlbum = itemView.findViewById(R.id.feeds_album);
            textViewUsername = itemView.findViewById(R.id.feeds_username);
            textViewDesc = itemView.findViewById(R.id.feeds_desc);
            shareBtn = itemView.findViewById(R.id.shareBtn);
            playVid = itemView.findViewById(R.id.playVid);
            // Fills the adapter's shared clipboard field; every holder writes the same system
            // service into it.
            myClipboard = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);

        }
    }

    /**
     * Reads the whole profiles node once and stores its default_img child. The read is
     * asynchronous, so defaultImg stays null until the callback runs, and also when the child is
     * absent.
     */
    private void setDefaultImg(){
        DatabaseReference mDatabaserefdefault = FirebaseDatabase.getInstance().getReference("profiles");

        mDatabaserefdefault.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                defaultImg = dataSnapshot.child("default_img").getValue(String.class);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }
    /**
     * Shows a one-button alert after a wrong code. The code dialog has already closed, so the user
     * must tap the album again to retry.
     */
    private void wrongcodeDialog() {

        new AlertDialog.Builder(mContext)
                .setTitle("ALERT !")
                .setMessage("Please Fill the Correct Ref Code.")


                // Specifying a listener allows you to take an action before dismissing the dialog.
                // The dialog is automatically dismissed when a dialog button is clicked.
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })


                .show();
    }



    /**
     * Callbacks for item, open and delete actions, each given the row's position in the adapter's
     * list.
     */
    public interface OnItemClickListener{
        void onItemClick(int position);
        void onOpenClick(int position);
        void onDeleteClick(int position);

    }


}
