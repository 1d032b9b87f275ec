/*
 * Shows a list of Upload records as full-size image pages in a RecyclerView. Glide shows the
 * low-res URL as a thumbnail while the original image loads. Each row has an options menu. Tapping
 * it copies that row's URLs, key, album, owner and file name into adapter fields, and every later
 * action reads those fields: downloading through DownloadManager, adding to a project, captioning,
 * sharing, reporting, or deleting the image with its posts and feed entries in Firebase Storage
 * and Realtime Database. Most actions are chains of single-value Firebase reads, where each
 * callback starts the next step, so the copied fields must stay as they are until the chain ends.
 */
package com.belvaro.zaap;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.belvaro.zaap.util.ItemPrints;
import com.belvaro.zaap.util.ItemPrintsAdapter;
import com.belvaro.zaap.util.Upload;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

/**
 * The adapter has one set of selection fields, not one per row, so the last menu tap wins. Any
 * Firebase callback still pending reads the values of whichever row was tapped most recently, not
 * the row that started it.
 */
public  class ImagePosAdapter extends RecyclerView.Adapter<ImagePosAdapter.ImageViewHolder> {
    private URI uri =null;
    /**
     * Caption typed in addCaption, lower-cased before checkuid writes it to the owner's post.
     */
    private String m_Text = "";
    private Context mContext;
    private List<Upload> mUploads;
    private String caption;
    /**
     * mPremium is 1 for a premium profile and is filled in asynchronously by checkPremium. Until
     * that first read returns it stays 0, so only the owner can download the original. pos starts
     * at 0 and is set on each menu tap.
     */
    private int mPremium, pos=0;
    private ClipboardManager myClipboard;
    private ClipData myClip;
    /**
     * These are set on every menu tap. After the owner branch and after the guest branch alike,
     * email ends up equal to the row's owner email, which addtoDataPrint writes as the print's
     * owner.
     */
    String imgOwner, imageAlbum,email, nameFile;
    private DownloadManager downloadManager;
    /**
     * imageOri and imageUrl are the original and low-res download URLs. uidOwner is resolved in
     * checkuid, selectReport in submitReports, and selectedMediaItem and itemPrintId by the print
     * selection flow.
     */
    private String imageOri, imageUrl, uidOwner, selectReport, selectedMediaItem, itemPrintId;
    String imgKey;
    /**
     * Price of the chosen print item, read in addPrints just before addtoDataPrint runs.
     */
    private Integer itemPrice;
    private ItemPrintsAdapter mAdapter;
    /**
     * Rows of the price-list dialog, refilled from purchase_items each time showMyDialog opens.
     */
    private List<ItemPrints> mItem;
    private FirebaseStorage mStorage;
    /**
     * Shared by submitReports and printSelection; each replaces it with a new list before filling
     * it.
     */
    private List<String> listValue;
    String selectedPrint;
    private Dialog myDialog;

    /**
     * The handlers cast the context to Activity to finish it, so it must be an Activity. The list
     * reference is stored as given, not copied, so getItemCount and binding follow the caller's
     * list.
     */
    public ImagePosAdapter(Context context, List<Upload> uploads) {
        mContext = context;
        mUploads = uploads;
    }


    @Override
    public ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with attachToRoot false, so the RecyclerView attaches the row itself.
        View v = LayoutInflater.from(mContext).inflate(R.layout.layout_gridpos_item, parent, false);
        return new ImageViewHolder(v);
    }

    /**
     * Binding wires listeners that capture this row's Upload and holder. Nothing is copied into
     * adapter fields until the menu is tapped.
     */
    @Override
    public void onBindViewHolder(final ImageViewHolder holder, final int position) {

        final Upload uploadCurrent = mUploads.get(position);
        // Starts a fresh profile read on every bind. mPremium changes only when that read returns,
        // possibly after the user has already opened the download dialog.
        checkPremium();
        // The back control finishes the host activity instead of moving within the list.
        holder.backHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                (( Activity ) mContext).finish();
            }
        });

        // The thumbnail request loads the smaller URL, and Glide shows it until the
        // full-resolution original finishes.
        RequestBuilder<Drawable> thumbnailRequest= Glide.with(mContext)
                .load(uploadCurrent.getmImageUrl());

        RequestOptions requestOptions = new RequestOptions();
        // RESOURCE caches the decoded, transformed image on disk rather than the raw source bytes.
        requestOptions.diskCacheStrategy(DiskCacheStrategy.RESOURCE);


        // The main load is the original file, with the thumbnail request and cache options
        // applied. The listener hides the spinner whatever the outcome.
        Glide.with(mContext)
                .load(uploadCurrent.getmImageOri())
                .thumbnail(thumbnailRequest)
                .apply(requestOptions)
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        // Returning false lets Glide go on with its normal handling and show the
                        // error drawable, if one is set.
                        holder.mProgressBar.setVisibility(View.GONE);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        holder.mProgressBar.setVisibility(View.GONE);
                        // Returning false lets Glide still put the drawable into imageView;
                        // returning true would leave the view for the listener to fill.
                        return false;
                    }
                })
                .into(holder.imageView);


        holder.menuOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Needs a signed-in user, because the email and uid read here and in later steps
                // come from this user.
                FirebaseUser mUserRef = FirebaseAuth.getInstance().getCurrentUser();
                email = mUserRef.getEmail();
                // pos is the row whose menu was clicked; checkuid passes it on as the "pos" extra.
                pos = holder.getAdapterPosition();
                // Copies the tapped row's data into adapter fields, because the menu actions below
                // are separate methods that read only those fields.
                imgOwner = uploadCurrent.getmOwner();
                imageOri = uploadCurrent.getmImageOri();
                imageUrl = uploadCurrent.getmImageUrl();
                imgKey = uploadCurrent.getKey();
                imageAlbum = uploadCurrent.getmAlbum();
                nameFile =uploadCurrent.getmName();
                // The spinner is hidden here too, in case the menu is opened before Glide's
                // listener has fired.
                holder.mProgressBar.setVisibility(View.GONE);


                // Ownership is an exact, case-sensitive string comparison between the stored owner
                // email and the signed-in email.
                if (uploadCurrent.getmOwner().equals(email)) {
                    // The owner menu has six entries. Their positions match the switch cases
                    // below, so reordering the array changes which action runs.
                    final CharSequence[] items = {" Download ", " Tambah ke Project ", " Post ", " Share ", " Caption"," Hapus "};
                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                    builder.setItems(items, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int item) {
                                    switch (item) {
                                        case 0: {
                                            // downloadImg only opens a resolution chooser; the
                                            // download itself is queued later.
                                            downloadImg();
                                            dialog.dismiss();
                                            break;
                                        }

                                        case 1: {
                                            // Adding to a project needs a Firebase read before any
                                            // dialog appears, so the menu closes first and the
                                            // project chooser opens when the data arrives.
                                            addtoProject();
                                            break;
                                        }


                                        case 2: {
                                            // ShareImageActivity receives the low-res URL, key and
                                            // album of the tapped image.
                                            Intent intent = new Intent(mContext, ShareImageActivity.class);
                                            intent.putExtra("image_url", imageUrl);
                                            intent.putExtra("image_key", imgKey);
                                            intent.putExtra("image_album", imageAlbum);
                                            mContext.startActivity(intent);

                                            break;
                                        }

                                        case 3: {

                                            // Sharing needs a BitmapDrawable. While loading, or
                                            // when Glide has set another drawable type or nothing
                                            // at all, the user sees a toast and nothing is shared.
                                            if (!(holder.imageView.getDrawable() instanceof BitmapDrawable)) {
                                                Toast.makeText(mContext, "Foto belum siap", Toast.LENGTH_SHORT).show();
                                                break;
                                            }
                                            Bitmap mBitmap = ((BitmapDrawable) holder.imageView.getDrawable()).getBitmap();
                                            // insertImage writes the bitmap into the device's
                                            // image collection and returns a content URI string,
                                            // or null when the insert fails.
                                            String path = MediaStore.Images.Media.insertImage(mContext.getContentResolver(), mBitmap, "Zaap Image Sharing", null);
                                            if (path == null) {
                                                Toast.makeText(mContext, "Gagal Share Foto", Toast.LENGTH_SHORT).show();
                                                break;
                                            }
                                            Uri uri = Uri.parse(path);
                                            final Intent shareIntent = new Intent(Intent.ACTION_SEND);
                                            // NEW_TASK lets the chooser start even if the context
                                            // is not an Activity.
                                            shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                                            // The positive button adds the promo text and the PNG
                                            // type, then opens the system chooser. The negative
                                            // button gets its real handler after show().
                                            AlertDialog dialog1 = new AlertDialog.Builder(mContext)
                                                    .setTitle("Caption")
                                                    .setMessage("Anda ingin menyalin caption?")
                                                    .setPositiveButton("Share", new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            shareIntent.putExtra(Intent.EXTRA_TEXT, "Shared by ZAAP : " + "https://play.google.com/store/apps/details?id=" + mContext.getPackageName() + "\n" + "#zaapaplikasi");
                                                            shareIntent.setType("image/png");
                                                            mContext.startActivity(Intent.createChooser(shareIntent, "Share via"));
                                                        }
                                                    })
                                                    .setNegativeButton("Salin", null)
                                                    .show();
                                            // getButton returns the button only once the dialog is
                                            // shown. Giving it its own click listener replaces the
                                            // default dismiss, so copying the text leaves the
                                            // dialog open for Share.
                                            Button negativeBtn = dialog1.getButton(AlertDialog.BUTTON_NEGATIVE);
                                            negativeBtn.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    String text = "Shared by ZAAP : " + "https://play.google.com/store/apps/details?id=" + mContext.getPackageName() + "\n" + "#zaapaplikasi";
                                                    myClip = ClipData.newPlainText("text", text);
                                                    // myClipboard was set by the ImageViewHolder
                                                    // constructor, so it is ready before any menu can
                                                    // open.
                                                    myClipboard.setPrimaryClip(myClip);
                                                    Toast.makeText(mContext, "Caption tersalin di clipboard", Toast.LENGTH_SHORT).show();
                                                }
                                            });
                                            break;
                                        }

                                        case 4: {
                                            // addCaption finishes the activity once a caption is
                                            // confirmed.
                                            addCaption();

                                            break;
                                        }

                                        case 5: {
                                            // Deletion happens only after a second confirmation
                                            // dialog.
                                            new AlertDialog.Builder(mContext)
                                                    .setTitle("Anda Yakin ?")
                                                    .setMessage("Akan dihapus secara permanen.")
                                                    .setPositiveButton("Ya", new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int which) {

                                                            // Both calls only start asynchronous Storage and
                                                            // Database work. The activity is finished right away
                                                            // without waiting, so their toasts and follow-up
                                                            // deletes run after the screen has begun closing.
                                                            deleteStorage();
                                                            deletesamePost();
                                                            (( Activity ) mContext).finish();//finishing activity
                                                        }
                                                    })
                                                    .setNegativeButton("Batal", new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            dialog.dismiss();
                                                        }
                                                    })
                                                    .show();
                                            break;
                                        }

                                    }
                                    // Dismisses the menu after any entry. Dialogs opened inside
                                    // the cases are separate windows and stay up.
                                    dialog.dismiss();
                                }
                            }
                    );
                    builder.show();
                } else {
                    // The guest menu has four entries and the indexes differ from the owner menu:
                    // share is 2 and report is 3.
                    final CharSequence[] items = {" Download ", " Tambah ke Project ", " Share ", " Laporkan "};
                    // Overwrites the signed-in email with the owner's, so email means the image
                    // owner in both branches.
                    email = uploadCurrent.getmOwner();
                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                    builder.setItems(items, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int item) {
                                    switch (item) {
                                        case 0: {
                                            downloadImg();
                                            dialog.dismiss();
                                            break;
                                        }

                                        case 1: {
                                            addtoProject();
                                            break;
                                        }


                                        case 2: {

                                            // Same readiness check as in the owner menu: share
                                            // only once a BitmapDrawable is displayed.
                                            if (!(holder.imageView.getDrawable() instanceof BitmapDrawable)) {
                                                Toast.makeText(mContext, "Foto belum siap", Toast.LENGTH_SHORT).show();
                                                break;
                                            }
                                            Bitmap mBitmap = ((BitmapDrawable) holder.imageView.getDrawable()).getBitmap();
                                            String path = MediaStore.Images.Media.insertImage(mContext.getContentResolver(), mBitmap, "Zaap Image Sharing", null);
                                            if (path == null) {
                                                Toast.makeText(mContext, "Gagal Share Foto", Toast.LENGTH_SHORT).show();
                                                break;
                                            }
                                            Uri uri = Uri.parse(path);
                                            final Intent shareIntent = new Intent(Intent.ACTION_SEND);
                                            shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                                            // Same two-button dialog as the owner share path:
                                            // Share opens the chooser and Salin copies the text.
                                            AlertDialog dialog1 = new AlertDialog.Builder(mContext)
                                                    .setTitle("Caption")
                                                    .setMessage("Anda ingin menyalin caption?")
                                                    .setPositiveButton("Share", new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            shareIntent.putExtra(Intent.EXTRA_TEXT, "Shared by ZAAP : " + "https://play.google.com/store/apps/details?id=" + mContext.getPackageName() + "\n" + "#zaapaplikasi");
                                                            shareIntent.setType("image/png");
                                                            mContext.startActivity(Intent.createChooser(shareIntent, "Share via"));
                                                        }
                                                    })
                                                    .setNegativeButton("Salin", null)
                                                    .show();
                                            // The button exists only after show(), and replacing
                                            // its listener keeps the dialog open after copying.
                                            Button negativeBtn = dialog1.getButton(AlertDialog.BUTTON_NEGATIVE);
                                            negativeBtn.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    String text = "Shared by ZAAP : " + "https://play.google.com/store/apps/details?id=" + mContext.getPackageName() + "\n" + "#zaapaplikasi";
                                                    myClip = ClipData.newPlainText("text", text);
                                                    myClipboard.setPrimaryClip(myClip);
                                                    Toast.makeText(mContext, "Caption tersalin di clipboard", Toast.LENGTH_SHORT).show();
                                                }
                                            });
                                            break;
                                        }

                                        case 3: {
                                            // Report categories are loaded from the database
                                            // before the chooser appears.
                                            submitReports();
                                            break;
                                        }

                                    }
                                    dialog.dismiss();

                                }
                            }
                    );
                    builder.show();
                }
            }
        });
        // caption is an adapter field, so after binding it holds the caption of the last bound
        // row, not necessarily the visible one.
        caption = uploadCurrent.getCaption();
        holder.imgCap.setText(caption);
        // All-caps display makes the lower-cased text saved by addCaption appear upper case.
        holder.imgCap.setAllCaps(true);
    }
    /**
     * Reads project/<uid> once and offers every project whose item is not "Album CD Pack". For
     * example, with three projects whose items are "Album CD Pack", "Frame" and "Canvas", the
     * chooser lists only the last two names.
     */
    private void addtoProject(){
        DatabaseReference projectsRef = FirebaseDatabase.getInstance().getReference().child("project/"+FirebaseAuth.getInstance().getCurrentUser().getUid());
        projectsRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                final List<String> project = new ArrayList<String>();
                for(DataSnapshot areaSnapshot: dataSnapshot.getChildren()){

                    String item= areaSnapshot.child("item").getValue(String.class);
                    String projectName = areaSnapshot.child("projectName").getValue(String.class);
                    if(!item.equals("Album CD Pack")){
                        project.add(projectName);
                    }
                }
                // With no eligible project, a message dialog is shown instead of an empty chooser.
                if(!project.isEmpty()) {
                    CharSequence[] items = project.toArray(new CharSequence[project.size()]);
                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                    builder.setTitle("Pilih Project");
                    // -1 means no row starts selected, so the first tap is the choice.
                    int checkedItem = -1;


                    // A tap both selects and confirms. The name is read back through the list
                    // adapter at the checked position, so it is the same text as items[which].
                    builder.setSingleChoiceItems(items, checkedItem, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ListView lw = ((AlertDialog) dialog).getListView();
                            Object checkedItem = lw.getAdapter().getItem(lw.getCheckedItemPosition());
                            String selectedProject = String.valueOf(checkedItem);
                            // Projects are passed by name, so addProjectItems adds the image to
                            // every project that shares that name.
                            addProjectItems(selectedProject);
                            dialog.dismiss();

                        }
                    });
                    builder.setNegativeButton("Batal", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });


                    AlertDialog projectDialog = builder.create();
                    projectDialog.show();

                }else {
                    new AlertDialog.Builder(mContext)
                            .setMessage("Mohon membuat PROJECT dahulu")
                            .setPositiveButton("Tutup", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .show();
                }
            }
            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }
    /**
     * Looks up the signed-in user's projects by projectName and writes one item into each match.
     * The item is keyed by the current time in milliseconds; for example, time 1234 gives path
     * items/1234 with key "1234".
     */
    private void addProjectItems(final String selectedProject){
        final DatabaseReference projectsRef = FirebaseDatabase.getInstance().getReference().child("project/"+FirebaseAuth.getInstance().getCurrentUser().getUid());
        Query  dbItem = projectsRef.orderByChild("projectName").equalTo(selectedProject);
        dbItem.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // With no matching project, nothing is written and no toast appears.
                if(dataSnapshot.exists()) {
                    for (DataSnapshot data : dataSnapshot.getChildren()) {
                        String keyProjectId = data.getKey();
                        Long timeStamp = System.currentTimeMillis();

                        DatabaseReference addDb = projectsRef.child(keyProjectId).child("items").child(String.valueOf(timeStamp));
                        // The six fields are written as separate setValue calls, not one atomic
                        // update, so a reader can briefly see a partial item.
                        addDb.child("amount").setValue(1);
                        addDb.child("mImageUrl").setValue(imageUrl);
                        addDb.child("key").setValue(String.valueOf(timeStamp));
                        addDb.child("projectId").setValue(keyProjectId);
                        addDb.child("note").setValue("No Title");
                        // Only the last write has a completion listener. onComplete fires on
                        // failure as well as success, so the toast does not prove the item was
                        // saved.
                        addDb.child("mImageOri").setValue(imageOri).addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(@NonNull Task<Void> task) {
                                Toast.makeText(mContext,"Foto Ditambahkan ke Project\n" +selectedProject,Toast.LENGTH_SHORT).show();
                            }
                        });

                    }

                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                }
        });
    }
    /**
     * Reads report_items once and turns each child's reportName into a single-choice entry.
     */
    private void submitReports() {
        DatabaseReference reportItemsRef = FirebaseDatabase.getInstance().getReference().child("report_items");
        reportItemsRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                listValue = new ArrayList<String>();
                for(DataSnapshot snapshot: dataSnapshot.getChildren()){

                    String areaName = snapshot.child("reportName").getValue(String.class);

                    listValue.add(areaName);
                }



                // Every child adds an entry, even when reportName is missing, because that case
                // adds a null to the list.
                CharSequence[] items = listValue.toArray(new CharSequence[listValue.size()]);
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setTitle("Pilih Jenis Laporan ");
                int checkedItem = -1;


                builder.setSingleChoiceItems(items, checkedItem, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        ListView lw = ((AlertDialog) dialog).getListView();
                        Object checkedItem = lw.getAdapter().getItem(lw.getCheckedItemPosition());


                        // selectReport must be set before addReports, which reads it together with
                        // imgKey and imgOwner.
                        selectReport = String.valueOf(checkedItem);
                        addReports();
                        dialog.dismiss();

                    }
                });

                builder.setNegativeButton("Batal", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });


                AlertDialog reportdialog = builder.create();
                reportdialog.show();


            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }


    /**
     * Writes under reports/<imgKey>/<reporterUid>. If the same user reports the same image again,
     * the fields are overwritten instead of a second report being added.
     */
    private void addReports() {
        DatabaseReference reportDb = FirebaseDatabase.getInstance().getReference().child("reports/").child(imgKey);
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        String userReport = user.getEmail();
        Long mtimeStamp = System.currentTimeMillis();
        // The time is stored as a string of epoch milliseconds, not as a number.
        String timeStamp = mtimeStamp.toString();

        String userReportUid = user.getUid();
        reportDb.child(userReportUid).child("submitBy").setValue(userReport);
        reportDb.child(userReportUid).child("timeStamp").setValue(timeStamp);
        reportDb.child(userReportUid).child("reportCategory").setValue(selectReport);
        reportDb.child(userReportUid).child("owner").setValue(imgOwner);
        reportDb.child(userReportUid).child("type").setValue("Photo");

        // The thank-you toast appears as soon as the writes are issued, not after they complete.
        Toast.makeText(mContext, "Laporan anda akan kami tindaklanjuti.\n" + "Terima Kasih ", Toast.LENGTH_LONG).show();


    }



    /**
     * Prompts for a caption of at most 20 characters, then lets checkuid write it and open the
     * album view.
     */
    private void addCaption() {
        final EditText input = new EditText(mContext);
        input.setInputType(InputType.TYPE_TEXT_FLAG_CAP_WORDS);
        // LengthFilter stops input at 20 characters, so a pasted 30-character text is cut to its
        // first 20.
        input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
        new AlertDialog.Builder(mContext)
                .setTitle("Set Caption ")
                .setView(input)
                .setPositiveButton("Set", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Stored lower-case; onBindViewHolder shows it with all caps.
                        m_Text = input.getText().toString().toLowerCase();
                        checkuid();
                        ((Activity) mContext).finish();
                    }
                })
                .setNegativeButton("Batal", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * Finds profiles whose email equals the image owner's, uses each match's uid to set
     * posts/<uid>/<imgKey>/caption, and starts SelectedalbumPositionActivity. With no match
     * nothing is written or started; with two matches both happen twice.
     */
    private void checkuid() {
        Query ownerProfileQuery = FirebaseDatabase.getInstance().getReference().child("profiles/").orderByChild("email").equalTo(imgOwner);

        ownerProfileQuery.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                for (DataSnapshot dataSnapshot1 : dataSnapshot.getChildren()) {
                    // The uid comes from the profile record, not the signed-in user, so the
                    // caption goes into the owner's posts tree.
                    uidOwner = dataSnapshot1.child("uid").getValue(String.class);
                    FirebaseDatabase.getInstance().getReference().child("posts/").child(uidOwner).child(imgKey).child("caption").setValue(m_Text);
                    Intent intent = new Intent(mContext, SelectedalbumPositionActivity.class);
                    intent.putExtra("image_url", imageUrl);
                    intent.putExtra("image_key",imgKey);
                    intent.putExtra("image_album",imageAlbum);
                    intent.putExtra("owner",imgOwner);
                    intent.putExtra("oriFile",imageOri);
                    // pos is sent as a string; for example, adapter position 3 becomes "3".
                    intent.putExtra("pos", Integer.toString(pos));

                    mContext.startActivity(intent);
                }
            }
            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }

    /**
     * Removes the image's posts under the signed-in user only. Each removal that completes calls
     * deleteFeeds, so N matching posts run deleteFeeds N times, and zero matches never run it.
     */
    private void deletesamePost() {
        String currentUid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        // Selects the signed-in user's posts whose mImageUrl equals this image's URL, once, and
        // removes each of them.
        final Query delPost = FirebaseDatabase.getInstance().getReference().child("posts/"+currentUid).orderByChild("mImageUrl").equalTo(imageUrl);
        delPost.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                for (DataSnapshot appleSnapshot : dataSnapshot.getChildren()) {
                    // The completion callback fires whether or not the removal succeeded, so feed
                    // cleanup is attempted either way.
                    appleSnapshot.getRef().removeValue().addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {
                            deleteFeeds();
                        }
                    });
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    /**
     * Starts two independent deletes for the original and the low-res files. getReferenceFromUrl
     * accepts only Firebase Storage URLs and throws IllegalArgumentException for any other URL.
     */
    private void deleteStorage() {


        StorageReference storageReferenceOri = FirebaseStorage.getInstance().getReferenceFromUrl(imageOri);
        storageReferenceOri.delete().addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                // Only the original file's delete reports success; the low-res delete reports only
                // failures.
                Toast.makeText(mContext," Terhapus",Toast.LENGTH_SHORT).show();
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception exception) {
                // Failure covers both a missing object and any other error, for example when a
                // file was already removed.
                Toast.makeText(mContext,"Gagal/Data Tidak Ada",Toast.LENGTH_LONG).show();
            }
        });
        StorageReference storageReference = FirebaseStorage.getInstance().getReferenceFromUrl(imageUrl);
        storageReference.delete().addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {

            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception exception) {
                Toast.makeText(mContext,"Gagal/Data Tidak Ada",Toast.LENGTH_LONG).show();
            }
        });


    }

    /**
     * Removes every feeds entry whose sourceKey equals the current imgKey, with one single-value
     * query.
     */
    private void deleteFeeds() {
        final Query delFeed = FirebaseDatabase.getInstance().getReference().child("feeds").orderByChild("sourceKey").equalTo(imgKey);
        delFeed.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Each matching entry is removed on its own, so a failure on one does not stop the
                // others.
                for (DataSnapshot appleSnapshot : dataSnapshot.getChildren()) {
                    appleSnapshot.getRef().removeValue().addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {

                        }
                    });
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    /**
     * Builds a custom price-list dialog from print_popups, fills its list from purchase_items, and
     * sizes it to 95% of the screen.
     */
    private void showMyDialog(Context context) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.print_popups);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        // The view with id txtTitle acts as the close control. Tapping it reopens the print
        // chooser and then dismisses this dialog, so the two dialogs can alternate.
        ImageView closeVIew = dialog.findViewById(R.id.txtTitle);
        RecyclerView mRecylerView = dialog.findViewById(R.id.listView);


        closeVIew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                printSelection();
                dialog.dismiss();
            }
        });


        // Fixed size and a 20-view cache avoid layout passes and rebinding while the price list
        // scrolls.
        mRecylerView.setHasFixedSize(true);
        mRecylerView.setItemViewCacheSize(20);
        mRecylerView.setDrawingCacheEnabled(true);
        mRecylerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);



        // vertical RecyclerView
        // keep HORIZONTAL for horizontal scrolling
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(mContext);
        mRecylerView.setLayoutManager(mLayoutManager);
        mItem = new ArrayList<>();

        DatabaseReference mRef = FirebaseDatabase.getInstance().getReference().child("purchase_items");
        // purchase_items is read once, when the dialog opens, into mItem and a new adapter on this
        // dialog's list.
        mRef.addListenerForSingleValueEvent(new ValueEventListener() {
                                       @Override
                                       public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                           // Clears before filling so the list holds only this
                                           // snapshot's items.
                                           mItem.clear();
                                           for (DataSnapshot postSnapshot : dataSnapshot.getChildren()) {

                                               // Firebase maps each child's fields onto ItemPrints
                                               // by name; that class needs a public no-argument
                                               // constructor.
                                               ItemPrints items = postSnapshot.getValue(ItemPrints.class);
                                               mItem.add(items);
                                           }


                                           // A new adapter is built for each load and attached to
                                           // this dialog's list only.
                                           mAdapter = new ItemPrintsAdapter(mContext,
                                                   mItem);
                                           mRecylerView.setAdapter(mAdapter);
                                       }

                                       @Override
                                       public void onCancelled(@NonNull DatabaseError databaseError) {

                                       }
                                   }
        );


        // Set Dialog Size
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // For example, a 1080 x 2280 pixel screen gives a 1026 x 2166 pixel dialog, with the cast
        // cutting off any fraction.
        int dialogWidth = (int) (displayMetrics.widthPixels * 0.95);
        int dialogHeight = (int) (displayMetrics.heightPixels * 0.95);
        // The window layout is set before show(), so the dialog opens at that size.
        dialog.getWindow().setLayout(dialogWidth, dialogHeight);

        dialog.show();


    }


    /**
     * Lists every purchase_items itemName. Choosing one stores it, shows it in a toast and runs
     * addPrints. The neutral button opens the price list, which returns here when closed.
     */
    private void printSelection() {
        DatabaseReference dbItemPurchase = FirebaseDatabase.getInstance().getReference().child("purchase_items");
        // purchase_items is read once, so later changes under it do not show the choice dialog
        // again.
        dbItemPurchase.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                listValue = new ArrayList<String>();
                for(DataSnapshot areaSnapshot: dataSnapshot.getChildren()){

                    // A child without itemName still adds an entry, as a null name.
                    String areaName = areaSnapshot.child("itemName").getValue(String.class);
                    listValue.add(areaName);

                }



                CharSequence[] items = listValue.toArray(new CharSequence[listValue.size()]);
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setTitle("Pilih Media Cetak");
                int checkedItem = -1;


                builder.setSingleChoiceItems(items, checkedItem, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        ListView lw = ((AlertDialog) dialog).getListView();
                        Object checkedItem = lw.getAdapter().getItem(lw.getCheckedItemPosition());

                        // addPrints looks this name up again in purchase_items, so a name shared
                        // by two items resolves to the key of the last match.
                        selectedMediaItem = String.valueOf(checkedItem);
                        Toast.makeText(mContext,selectedMediaItem,Toast.LENGTH_SHORT).show();

                        addPrints();
                        dialog.dismiss();


                    }
                });
                builder.setNegativeButton("Batal", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.setNeutralButton("info harga", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Opens the price list on top of this flow; closing it calls
                        // printSelection again with a fresh read.
                        showMyDialog(mContext);
                    }
                });


                AlertDialog printdialog = builder.create();
                printdialog.show();

            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }

    /**
     * Offers low-res or original. Low-res is always allowed; the original needs mPremium == 1 or
     * the signed-in email matching the owner.
     */
    private void downloadImg() {
        FirebaseUser mUseremailRef = FirebaseAuth.getInstance().getCurrentUser();
        // Read once, before the dialog, and captured by the click handler below.
        String CurrentUseremail = mUseremailRef.getEmail();


        final CharSequence[] items = {" Low-Res ", " Original "};
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle("Select Resolution to Download");



        // -1 means nothing is preselected, so the first tap is the choice and closes the dialog.
        builder.setSingleChoiceItems(items, -1, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                switch (item) {
                    case 0: {
                        downloadfromUrl();
                        break;
                    }
                    case 1: {
                        // mPremium comes from the latest checkPremium read; until it returns, the
                        // value is 0 and only the owner check can allow the original.
                        if (mPremium == 1) {
                            try {
                                downloadfromOri();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        } else {
                            // Same case-sensitive email comparison as the owner check used when
                            // opening the menu.
                            if (CurrentUseremail.equals(imgOwner)) {
                                try {
                                    downloadfromOri();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                Toast.makeText(mContext, "Not Available for Free Account", Toast.LENGTH_SHORT).show();
                            }
                        }
                        break;
                    }
                    default:
                        break;
                }

                // Dismisses for every choice, including the refused one, which shows only a toast.
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Queues the low-res URL with the system DownloadManager, over mobile data or Wi-Fi but not
     * roaming, into a ZAAP folder under the public DCIM directory.
     */
    private void downloadfromUrl() {

        final Uri imgUri = Uri.parse(imageUrl);
        downloadManager =  (DownloadManager)mContext.getSystemService( Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = new DownloadManager.Request(imgUri);
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
        request.setAllowedOverRoaming(false);
        request.setTitle("Zaap Downloading ");

        // An empty or null name becomes the time in milliseconds plus ".jpg"; for example, 1234
        // gives "1234.jpg". The field keeps that name until the next menu tap resets it.
        if (TextUtils.isEmpty(nameFile)) {
            nameFile = String.format("%d.jpg", System.currentTimeMillis());
        }

        request.setDescription(nameFile);
        request.setVisibleInDownloadsUi(true);
        // The notification stays after the download completes, so the user can open the file from
        // it.
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DCIM, "/ZAAP//"+nameFile);

        // enqueue returns at once; the transfer runs in the system service even if this activity
        // finishes.
        downloadManager.enqueue(request);
    }

    /**
     * Same queue request as downloadfromUrl, but for the original file URL under the same naming
     * rule.
     */
    private void downloadfromOri() throws IOException {

        final Uri imgUri = Uri.parse(imageOri);
        downloadManager =  (DownloadManager)mContext.getSystemService( Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = new DownloadManager.Request(imgUri);
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
        request.setAllowedOverRoaming(false);
        request.setTitle("Zaap Downloading ");

        // Uses the same fallback name as downloadfromUrl; both methods write to the shared
        // nameFile field.
        if (TextUtils.isEmpty(nameFile)) {
            nameFile = String.format("%d.jpg", System.currentTimeMillis());
        }

        request.setDescription(nameFile);
        request.setVisibleInDownloadsUi(true);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        // The original and the low-res downloads both use nameFile, so both versions of a row get
        // the same name in the ZAAP folder.
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DCIM, "/ZAAP//"+nameFile);

        downloadManager.enqueue(request);

    }


    /**
     * Reads profiles/<uid>/premium once for the signed-in user and stores it as an int in
     * mPremium.
     */
    private void checkPremium() {
        FirebaseUser mUserRef = FirebaseAuth.getInstance().getCurrentUser();
        DatabaseReference mDatabaseref = FirebaseDatabase.getInstance().getReference("profiles");
        String uid = mUserRef.getUid();
        DatabaseReference mProfilesRef = mDatabaseref.child(uid);
        mProfilesRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // getValue with int.class maps the stored number to an int.
                mPremium = dataSnapshot.child("premium").getValue(int.class);

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

    }

    private void menuOptionOwner() {



    }
    private void menuOptionGuest(final  ImageViewHolder holder, final int position) {

    }

    /**
     * Resolves selectedMediaItem to its purchase_items key, then reads that item's price and runs
     * addtoDataPrint. With several matches the last key wins; with none, itemPrintId keeps its
     * previous value.
     */
    private  void addPrints(){


        final Query mPricedbase = FirebaseDatabase.getInstance().getReference("purchase_items").orderByChild("itemName").equalTo(selectedMediaItem);
        mPricedbase.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // The loop keeps overwriting itemPrintId, so only the final child's key is used.
                for (DataSnapshot childSnapshot: dataSnapshot.getChildren()){
                    itemPrintId = childSnapshot.getKey();
                }


                DatabaseReference mPrintDesc = FirebaseDatabase.getInstance().getReference("purchase_items");
                DatabaseReference itemDesc = mPrintDesc.child(itemPrintId);
                // The second read fetches the whole item by key just to get its price.
                itemDesc.addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                        // itemPrice is set before addtoDataPrint is called, which keeps the price
                        // in step with the chosen item.
                        itemPrice =dataSnapshot.child("price").getValue(Integer.class);
                        addtoDataPrint();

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
     * Checks prints/<uid> for entries with album_name equal to imgKey. When none are found, it
     * writes a new print record under a fresh push key; otherwise it shows a toast.
     */
    private void addtoDataPrint() {
        DatabaseReference mDatabasePrints = FirebaseDatabase.getInstance().getReference().child("prints/" + FirebaseAuth.getInstance().getCurrentUser().getUid());
        mDatabasePrints.orderByChild("album_name").equalTo(imgKey).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (!dataSnapshot.exists()) {
                    final Long mtimeStamp = System.currentTimeMillis();
                    final String timeStamp = mtimeStamp.toString();
                    // push() on the root only generates a unique, time-ordered key; nothing is
                    // written at the root.
                    final String shareKey = FirebaseDatabase.getInstance().getReference().push().getKey();
                    // Nine separate writes make up one record, so a listener on prints/<uid> can
                    // see it partly filled.
                    mDatabasePrints.child(shareKey).child("imgKey").setValue(imgKey);
                    mDatabasePrints.child(shareKey).child("owner").setValue(email);
                    mDatabasePrints.child(shareKey).child("timeStamp").setValue(timeStamp);
                    mDatabasePrints.child(shareKey).child("mImageUrl").setValue(imageUrl);
                    mDatabasePrints.child(shareKey).child("refKey").setValue(shareKey);
                    mDatabasePrints.child(shareKey).child("amount").setValue(1);
                    mDatabasePrints.child(shareKey).child("media").setValue(selectedMediaItem);
                    // Keeps the purchase_items key found in addPrints so the print can be traced
                    // back to its item.
                    mDatabasePrints.child(shareKey).child("itemPrintId").setValue(itemPrintId);
                    mDatabasePrints.child(shareKey).child("album").setValue(imageAlbum);
                }
                else {
                    // Reached when a matching entry already exists, so no second record is
                    // written.
                    Toast.makeText(mContext, "Error: No Data", Toast.LENGTH_SHORT).show();
                }
            }
            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });

        // This toast runs as soon as the query is issued, before the callback decides whether a
        // record is written.
        Toast.makeText(mContext, "Silahkan Cek Project Anda ", Toast.LENGTH_LONG).show();

    }




    @Override
    public int getItemCount() {
        // One page per Upload in the caller's list.
        return mUploads.size();
    }

    /**
     * Runs a Picasso load inside an AsyncTask and waits on get() for its result, so the calling
     * thread blocks until the image is fetched. Returns null when the load throws IOException or
     * the wait is interrupted or fails.
     */
    public static Bitmap getImageBitmapFromURL(final Context context, final String imageUrl) {
        Bitmap imageBitmap = null;
        try {
            imageBitmap = new AsyncTask<Void, Void, Bitmap>() {

                @Override
                protected Bitmap doInBackground(Void... params) {
                    Bitmap bitmap = null;
                    try {
                        // String.valueOf turns a null URL into the text "null" instead of passing
                        // null to Picasso.
                        bitmap = Picasso.with(context).load(String.valueOf(imageUrl)).get();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    return bitmap;
                }

            }.execute().get();
        } catch (InterruptedException e1) {
            e1.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }

        return imageBitmap;
    }

    /**
     * An inner, non-static class so it can reach mContext and set the adapter's clipboard field.
     */
    public class ImageViewHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;
        private ProgressBar mProgressBar;
        public TextView textViewName;
        public TextView textViewDesc;
        public ImageView backHome;
        public TextView menuOption;
        public ImageView shareApps;
        public TextView imgCap;

        public ImageViewHolder(View itemView) {
            super(itemView);
            // The view IDs must exist in layout_gridpos_item; findViewById returns null for any
            // that are missing.
            imageView = itemView.findViewById(R.id.imageview_widget);
            mProgressBar = itemView.findViewById(R.id.progressBar);
            backHome = itemView.findViewById(R.id.backhome);
            menuOption = itemView.findViewById(R.id.sel_album_menu);
            shareApps = itemView.findViewById(R.id.share_apps);
            imgCap = itemView.findViewById(R.id.img_caption);
            // Every holder sets the shared myClipboard, so it is ready once the first row is
            // created, before any menu can open.
            myClipboard = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);


        }
    }



}
