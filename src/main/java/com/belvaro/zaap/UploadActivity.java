package com.belvaro.zaap;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.OnProgressListener;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.belvaro.zaap.util.ExifData;
import com.belvaro.zaap.util.ImageFilePath;
import com.belvaro.zaap.util.Upload;
import com.belvaro.zaap.util.UploadListAdapter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UploadActivity extends AppCompatActivity {


        /**
         * Display names of the files in the current multi-file selection. This list and
         * fileSizeList are passed to the adapter in onCreate, then changed in place before each
         * notifyDataSetChanged call.
         */
        private List<String> fileNameLits;
        /**
         * One status string per selected file, at the same index as its name. It starts as the
         * size in KB, such as "1464.0", becomes "uploading" on each progress event of the
         * original-file upload, and becomes "done" when that upload succeeds.
         */
        private List<String> fileSizeList;
        /**
         * This list and the fifteen after it hold one EXIF value per selected file. Entry i of
         * every list belongs to clip item i, so each file must add exactly one entry to each list
         * for the indexes to stay aligned.
         */
        private List<String> TAG_FLASH;
        private List<String> TAG_DATETIME;
        private List<String> TAG_GPS_LATITUDE;
        private List<String> TAG_GPS_LATITUDE_REF;
        private List<String> TAG_GPS_LONGITUDE;
        private List<String> TAG_GPS_LONGITUDE_REF;
        private List<String> TAG_MAKE;
        private List<String> TAG_MODEL;
        private List<String> TAG_APERTURE_VALUE;
        private List<String> TAG_ISO_SPEED_RATINGS;
        private List<String> TAG_ARTIST;
        private List<String> TAG_COPYRIGHT;
        private List<String> TAG_EXPOSURE_TIME;
        private List<String> TAG_WHITE_BALANCE;
        private List<String> TAG_FOCAL_LENGTH;
        private List<String> TAG_ORIENTATION;

    /**
     * Shows fileNameLits and fileSizeList in the upload list; every change to those lists is
     * followed by notifyDataSetChanged.
     */
    private UploadListAdapter mAdapter;
    private static final int RESULT_LOAD_IMAGE = 1;
    /**
     * Size in whole KB set as a side effect of the last getFiileSize call; the single-file branch
     * reads it for the size label.
     */
    double dfileSize;
    /**
     * Request code passed to startActivityForResult and checked in onActivityResult to recognise
     * the picker's result.
     */
    private static final int PICK_IMAGE_REQ =1;
    // URI = Uniform Resource Identifier
    private Uri mImageUri;
    private EditText mEditextAlbum;
    /**
     * Cursor from the most recent size query in getFiileSize.
     */
    private Cursor returnFileSize;
    private TextView textFileSize;
    private ProgressBar mProgressBar;
    /**
     * The activity itself, used as the context for toasts, notifications, path lookups and
     * notification builders.
     */
    private Context mContext = this;
    private ImageView mImageView;
    private Button mButtonChooseImage;
    private Button mButtonUpload;
    private ExifData exifData;
    private RecyclerView mUploadList;

    /**
     * Folder for the downsampled JPEG copies, posts/<uid>/<album>, built once in onCreate.
     */
    private StorageReference mStorageRef;
    /**
     * Folder for the original files, originalFile/<uid>/<album>, built the same way so both copies
     * of an image share an album folder.
     */
    private StorageReference mStorageRefOri ;
    /**
     * Database node posts/<uid>; each finished upload adds one child under a push key.
     */
    private DatabaseReference mDatabaseRef;
    private Bitmap mSelectedBitmap;
    private byte[] mUploadBytes;
    /**
     * Download URL of the original file in the single-file path, set before the downsampled chain
     * builds the Upload record.
     */
    private Uri downloadimageOri;

    /**
     * Push key used as the base object name for both stored copies in the single-file path, so the
     * two copies share a name such as <key>.jpg.
     */
    private String PostId;
    private UploadTask mUploadTask;
    private CoordinatorLayout coordinatorLayout;
    /**
     * Download URL of the downsampled copy from the most recent chain that completed.
     */
    private Uri downloadUri;
    /**
     * Recreated on every progress event; the success handlers post through whichever manager and
     * builder were set last.
     */
    private NotificationManagerCompat notificationManager;
    private NotificationCompat.Builder mBuilder;
    /**
     * Used both to register the channel and to build every notification; the two must match for
     * notifications to show on API 26 and later.
     */
    private final String CHANNEL_ID="personal notifications";
    /**
     * Push key generated per file in the multi-file loop, used as the base name for that file's
     * two stored copies.
     */
    private String multiPostId;
    /**
     * Loop index over the clip items in onActivityResult; it starts at 0 because fields default to
     * zero.
     */
    private int itemIndex;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload);

        Toast.makeText(mContext,"Please Upload Your File: ",Toast.LENGTH_SHORT).show();
        mButtonChooseImage = findViewById(R.id.choose_image_btn);
        mEditextAlbum = findViewById(R.id.album);
        // The album is only displayed; its trimmed text becomes the folder name in both storage
        // paths and the album value in every record.
        mEditextAlbum.setEnabled(false);
        mUploadList =findViewById(R.id.upload_list);

        fileNameLits = new ArrayList<>();
        fileSizeList= new ArrayList<>();

        TAG_FLASH = new ArrayList<>();
        TAG_DATETIME= new ArrayList<>();
        TAG_GPS_LATITUDE= new ArrayList<>();
        TAG_GPS_LATITUDE_REF = new ArrayList<>();
        TAG_GPS_LONGITUDE= new ArrayList<>();
        TAG_GPS_LONGITUDE_REF = new ArrayList<>();
        TAG_MAKE = new ArrayList<>();
        TAG_MODEL = new ArrayList<>();
        TAG_APERTURE_VALUE = new ArrayList<>();
        TAG_ISO_SPEED_RATINGS= new ArrayList<>();
        TAG_ARTIST = new ArrayList<>();
        TAG_COPYRIGHT = new ArrayList<>();
        TAG_EXPOSURE_TIME = new ArrayList<>();
        TAG_WHITE_BALANCE = new ArrayList<>();
        TAG_FOCAL_LENGTH = new ArrayList<>();
        TAG_ORIENTATION = new ArrayList<>();

        // The adapter gets the same list objects that the choose button clears and
        // onActivityResult refills.
        mAdapter = new UploadListAdapter(fileNameLits,fileSizeList);
        mUploadList.setLayoutManager(new LinearLayoutManager(this));
        mUploadList.setHasFixedSize(true);
        mUploadList.setAdapter(mAdapter);

        mImageView = findViewById(R.id.image_view);
        textFileSize = findViewById(R.id.fileSize);
        mProgressBar = findViewById(R.id.progress_bar);
        mButtonUpload= findViewById(R.id.upload_file);

        String albumName = getIntent().getStringExtra("album_name");
        mEditextAlbum.setText(albumName);

        // The paths are fixed here from the current user's uid and album, so the activity needs a
        // signed-in user when it is created.
        mStorageRef = FirebaseStorage.getInstance().getReference().child("posts/"+
                FirebaseAuth.getInstance().getCurrentUser().getUid()).child(mEditextAlbum.getText().toString().trim());

        mStorageRefOri = FirebaseStorage.getInstance().getReference().child("originalFile/"
                +FirebaseAuth.getInstance().getCurrentUser().getUid()).child(mEditextAlbum.getText().toString().trim());

        // Records for every album of this user go under this one node; the album is stored as a
        // field, not as part of the path.
        mDatabaseRef = FirebaseDatabase.getInstance().getReference("posts")
                .child(FirebaseAuth.getInstance().getCurrentUser().getUid());

        ImageView backHome = findViewById(R.id.backhome);

        backHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        mButtonChooseImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Emptying every list before a new pick makes index 0 refer to the first item of
                // the new selection again; a stale entry would shift the position of every later
                // file.
                fileNameLits.clear();
                fileSizeList.clear();
                TAG_DATETIME.clear();
                TAG_FLASH.clear();
                TAG_GPS_LATITUDE.clear();
                TAG_GPS_LATITUDE_REF.clear();
                TAG_GPS_LONGITUDE.clear();
                TAG_GPS_LONGITUDE_REF.clear();
                TAG_MAKE.clear();
                TAG_MODEL.clear();
                TAG_APERTURE_VALUE.clear();
                TAG_ISO_SPEED_RATINGS.clear();
                TAG_ARTIST.clear();
                TAG_COPYRIGHT.clear();
                TAG_EXPOSURE_TIME.clear();
                TAG_WHITE_BALANCE.clear();
                TAG_FOCAL_LENGTH.clear();
                TAG_ORIENTATION.clear();
                openFileChooser();
                // Clears the preview left from an earlier single-file pick.
                mImageView.setImageDrawable(null);
            }
        });


    }

    /**
     * Decodes in two passes. The first pass, with inJustDecodeBounds set, only fills outWidth and
     * outHeight; calculateInSampleSize then picks a power-of-two factor, and the second pass
     * decodes the reduced bitmap. The result is JPEG bytes at quality 50, which the callers upload
     * with putBytes.
     */
    public byte[] getImageBitmap(Uri imageUri){

        // BitmapFactory.decodeFile needs a file path, so the content Uri is first resolved to one
        // through ImageFilePath.
        String otherImageFilePath = ImageFilePath.getPath(mContext,imageUri);
       // decode a downsampled bitmap and compress it as JPEG
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(otherImageFilePath,options);
        options.inSampleSize = calculateInSampleSize(options,700,700);
        options.inJustDecodeBounds = false;
        Bitmap bmpSample = BitmapFactory.decodeFile(otherImageFilePath,options);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Quality 50 trades detail for size; only this smaller copy goes to the posts folder.
        bmpSample.compress(Bitmap.CompressFormat.JPEG, 50, out);
        return out.toByteArray();
    }

    /**
     * Asks for any image type and allows multiple selection. The picker answers in
     * onActivityResult, with ClipData when several items were chosen and getData when one was.
     */
    private void openFileChooser(){
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE,true); // MultipleSelection
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent,"Select Picture"),PICK_IMAGE_REQ);

    }

    /**
     * Handles only a successful result for PICK_IMAGE_REQ. A ClipData result uploads every item at
     * once. A single Uri only shows a preview and size, and the upload starts later from the
     * upload button.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if(requestCode == PICK_IMAGE_REQ && resultCode == RESULT_OK) {
            // Checked first, because a multi-capable picker returns its items in ClipData.
            if (data.getClipData() != null) {

                // Blocks a new pick while uploads run and hides the single-file controls, which do
                // not apply to this path.
                mButtonChooseImage.setEnabled(false);
                mButtonUpload.setVisibility(View.GONE);
                textFileSize.setVisibility(View.GONE);

                int totalItem = data.getClipData().getItemCount();
                // More than 10 items shows a toast and closes the activity without uploading
                // anything.
                if(totalItem > 10){

                    Toast.makeText(mContext,"You only allowed to upload max. 10 files simultaniuosly",Toast.LENGTH_SHORT).show();
                    finish();

                }else {

                    // Each pass handles clip item itemIndex: read EXIF, add the list rows, then
                    // start both uploads.
                    do {
                        mImageUri = data.getClipData().getItemAt(itemIndex).getUri();
                        // Kept final so the database callback, which runs after the loop has moved
                        // on, still has this file's name.
                        final String fileName = getFileName(mImageUri);

                      //Getting Exif data from File
                        String RealPath = ImageFilePath.getPath(mContext, mImageUri);

                        // Each getExifTag call adds an empty string for a missing tag, so a
                        // readable file always adds one entry to each list; an unreadable one adds
                        // an empty string to each in the catch below.
                        try {
                            // ExifInterface is opened on the resolved file path, not the Uri.
                            ExifInterface exif = new ExifInterface(RealPath);
                            TAG_DATETIME.add(getExifTag(exif,"DateTime"));
                            TAG_FLASH.add(getExifTag(exif,"Flash"));
                            TAG_GPS_LATITUDE.add(getExifTag(exif,"GPSLatitude"));
                            TAG_GPS_LATITUDE_REF.add(getExifTag(exif,"GPSLatitudeRef"));
                            TAG_GPS_LONGITUDE.add(getExifTag(exif,"GPSLongitude"));
                            TAG_GPS_LONGITUDE_REF.add(getExifTag(exif,"GPSLongitudeRef"));
                            TAG_MAKE.add(getExifTag(exif,"Make"));
                            TAG_MODEL.add( getExifTag(exif,"Model"));
                            TAG_APERTURE_VALUE.add(getExifTag(exif, "ApertureValue"));
                            TAG_ISO_SPEED_RATINGS.add(getExifTag(exif,"ISOSpeedRatings"));
                            TAG_ARTIST.add(getExifTag(exif,"Artist"));
                            TAG_COPYRIGHT.add(getExifTag(exif,"Copyright"));
                            TAG_EXPOSURE_TIME.add(getExifTag(exif,"ExposureTime"));
                            TAG_WHITE_BALANCE.add(getExifTag(exif,"WhiteBalance"));
                            TAG_FOCAL_LENGTH.add(getExifTag(exif,"FocalLength"));
                            TAG_ORIENTATION.add(getExifTag(exif,"Orientation"));


                        } catch (IOException e) {
                            // The fallback adds one empty string to each tag list, so a file whose
                            // EXIF cannot be read still takes up exactly one index.
                            e.printStackTrace();
                            for (List<String> tag : Arrays.asList(TAG_DATETIME, TAG_FLASH, TAG_GPS_LATITUDE, TAG_GPS_LATITUDE_REF,
                                    TAG_GPS_LONGITUDE, TAG_GPS_LONGITUDE_REF, TAG_MAKE, TAG_MODEL, TAG_APERTURE_VALUE, TAG_ISO_SPEED_RATINGS,
                                    TAG_ARTIST, TAG_COPYRIGHT, TAG_EXPOSURE_TIME, TAG_WHITE_BALANCE, TAG_FOCAL_LENGTH, TAG_ORIENTATION)) {
                                tag.add("");
                            }
                        }




                        // Name and size go in at the same index as the EXIF entries above, so
                        // position itemIndex refers to this file in every list.
                        fileNameLits.add(fileName);
                        // Example: a 1,500,000-byte file gives 1464.0, stored as the string
                        // "1464.0" until the status text replaces it.
                        final Double fileSize =getFiileSize(mImageUri);
                        fileSizeList.add(String.valueOf(fileSize));
                        mAdapter.notifyDataSetChanged();

                        // push() here only makes a unique key; nothing is written at the database
                        // root.
                        multiPostId = FirebaseDatabase.getInstance().getReference().push().getKey();




                        // The extension comes from the Uri's MIME type, for example image/jpeg
                        // gives "jpg", so both copies are named <key>.jpg.
                        final StorageReference fileRef = mStorageRef.child(multiPostId + "." + getFileExtension(mImageUri));
                        final StorageReference fileOri = mStorageRefOri.child(multiPostId +"."+ getFileExtension(mImageUri));

                        // Final copy of the index for the callbacks, which run after itemIndex has
                        // been increased for later files.
                        final int itemPosition = itemIndex;

                        // Both uploads start at once and run side by side: the downsampled bytes
                        // to the posts folder and the original file to the originalFile folder.
                        final UploadTask mUploadTask = fileRef.putBytes(getImageBitmap(mImageUri));
                        final UploadTask mUploadOriTask = fileOri.putFile(mImageUri);


                        // Listeners are attached only to the original-file upload, so list status
                        // and notifications follow that upload alone.
                        mUploadOriTask.addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                            @Override
                            public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                                // Removing and then inserting at the same index swaps the text
                                // while keeping the list length, so later positions stay aligned.
                                fileSizeList.remove(itemPosition);
                                fileSizeList.add(itemPosition,"done");
                                mAdapter.notifyDataSetChanged();
                                // Reuses the builder last set by a progress callback; notifying
                                // with id itemPosition replaces that file's progress notification.
                                mBuilder.setContentText("Upload Complete");
                                mBuilder.setProgress(0,0,false) // no progressbar if completed
                                        .setOngoing(false);
                                notificationManager.notify(itemPosition,mBuilder.build());

                                // Runs on a task that has already succeeded, so the continuation
                                // only fetches the original's download URL.
                                mUploadOriTask.continueWithTask(new Continuation<UploadTask.TaskSnapshot, Task<Uri>>() {
                                    @Override
                                    public Task<Uri> then(@NonNull Task<UploadTask.TaskSnapshot> task) throws Exception {

                                        if (!task.isSuccessful()){
                                            throw task.getException();
                                        }
                                        return fileOri.getDownloadUrl();
                                    }
                                }).addOnCompleteListener(new OnCompleteListener<Uri>() {
                                    @Override
                                    public void onComplete(@NonNull Task<Uri> task) {
                                        if (task.isSuccessful()){
                                            // Local to this file: the field would be overwritten by
                                            // the next file's upload before this record is written.
                                            final Uri downloadimageOri = task.getResult();

                                            // Chains onto the downsampled upload, which may still
                                            // be running; the continuation waits for it and then
                                            // fetches that copy's download URL.
                                            mUploadTask.continueWithTask(new Continuation<UploadTask.TaskSnapshot, Task<Uri>>() {
                                                @Override
                                                public Task<Uri> then(@NonNull Task<UploadTask.TaskSnapshot> task) throws Exception {
                                                    if (!task.isSuccessful()){
                                                        throw task.getException();
                                                    }

                                                    return fileRef.getDownloadUrl();
                                                }
                                            }).addOnCompleteListener(new OnCompleteListener<Uri>() {
                                                @Override
                                                public void onComplete(@NonNull Task<Uri> task) {
                                                    if (task.isSuccessful()){
                                                        downloadUri = task.getResult();
                                                        // The record combines this file's EXIF row, read by
                                                        // itemPosition, with both download URLs, the album,
                                                        // the user's email, the size in KB and the file
                                                        // name.
                                                        ExifData exifData =new ExifData(TAG_DATETIME.get(itemPosition),TAG_FLASH.get(itemPosition),
                                                             TAG_GPS_LATITUDE.get(itemPosition), TAG_GPS_LATITUDE_REF.get(itemPosition), TAG_GPS_LONGITUDE.get(itemPosition),
                                                                TAG_GPS_LONGITUDE_REF.get(itemPosition),TAG_MAKE.get(itemPosition),TAG_MODEL.get(itemPosition),
                                                                TAG_APERTURE_VALUE.get(itemPosition),TAG_ISO_SPEED_RATINGS.get(itemPosition),TAG_ARTIST.get(itemPosition),
                                                                TAG_COPYRIGHT.get(itemPosition),TAG_EXPOSURE_TIME.get(itemPosition),TAG_WHITE_BALANCE.get(itemPosition),TAG_FOCAL_LENGTH.get(itemPosition),
                                                                TAG_ORIENTATION.get(itemPosition), String.valueOf(downloadUri), mEditextAlbum.getText().toString().trim(),
                                                                FirebaseAuth.getInstance().getCurrentUser().getEmail(),fileSize,String.valueOf(downloadimageOri),fileName);

                                                        Upload upload = new Upload(String.valueOf(downloadUri),mEditextAlbum.getText().toString().trim(),
                                                                FirebaseAuth.getInstance().getCurrentUser().getEmail(),fileSize,String.valueOf(downloadimageOri),fileName);
                                                        // Each record gets its own push key under
                                                        // posts/<uid>; it is independent of multiPostId,
                                                        // which names the storage objects.
                                                        String uploadId = mDatabaseRef.push().getKey();
                                                        // setValue writes the whole ExifData object as this
                                                        // child's content.
                                                        mDatabaseRef.child(uploadId).setValue(exifData).addOnCompleteListener(new OnCompleteListener<Void>() {
                                                            @Override
                                                            public void onComplete(@NonNull Task<Void> task) {
                                                            }
                                                        });

                                                    }
                                                }
                                            });

                                        }
                                    }
                                });


                            }
                        }).addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(@NonNull Exception e) {
                                // A failed original upload only shows the error message; no record
                                // is written because the success chain never runs.
                                Toast.makeText(mContext, e.getMessage(),Toast.LENGTH_SHORT).show();
                            }
                        }).addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {
                            @Override
                            public void onProgress(UploadTask.TaskSnapshot taskSnapshot) {
                                // Marks this file's row as uploading on every progress event.
                                fileSizeList.remove(itemPosition);
                                fileSizeList.add(itemPosition,"uploading");
                                mAdapter.notifyDataSetChanged();
                                // The channel is created before every notify so that it exists on
                                // API 26 and later when the notification is posted.
                                createNotificationChannel();
                                notificationManager = NotificationManagerCompat.from(mContext);
                                mBuilder = new NotificationCompat.Builder(mContext,CHANNEL_ID);
                                mBuilder.setContentTitle("Upload File "+ (itemPosition+1))
                                        .setContentText("Upload in progress")
                                        .setOngoing(true)
                                        .setOnlyAlertOnce(true)
                                        .setSmallIcon(R.drawable.ic_zaaplaunch)
                                        .setProgress(100,0,false)
                                        .setPriority(NotificationCompat.PRIORITY_MAX);

                                // Posts the notification at 0%, then again at the real percentage
                                // with the same id, so the second replaces the first.
                                notificationManager.notify(itemPosition,mBuilder.build());
                                // Example: 512,000 of 2,048,000 bytes sent gives 25.0, and the
                                // cast passes 25 to the bar.
                                double progress = (100.0 * taskSnapshot.getBytesTransferred()) /taskSnapshot.getTotalByteCount();
                                mBuilder.setProgress(100,(int) progress,false);
                                notificationManager.notify(itemPosition,mBuilder.build());
                            }
                        });

                        // loop over every selected file and upload it to Firebase storage
                        itemIndex++;
                    }while (itemIndex < totalItem);
                }
            } else if (data.getData() != null) {

                // Single pick: the Uri is kept in mImageUri, and the upload button later uploads
                // whatever mImageUri holds at click time.
                mImageUri = data.getData();
                mButtonUpload.setVisibility(View.VISIBLE);
                textFileSize.setVisibility(View.VISIBLE);

                String path = ImageFilePath.getPath(mContext,mImageUri);
                // The return value is not used; the call sets dfileSize, which the next line
                // shows, for example "1464.0 KB".
                getFiileSize(mImageUri);
                textFileSize.setText(Double.toString(dfileSize) + " KB");


                // Glide loads the content Uri straight into the preview.
                Glide.with(this)
                        .load(mImageUri)
                        .into(mImageView);

                // The listener is set again on every single pick; it hides the button and disables
                // choosing before uploadFile starts, which blocks a second upload of the same
                // file.
                mButtonUpload.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                       mButtonUpload.setVisibility(View.GONE);
                       mButtonChooseImage.setEnabled(false);
                       uploadFile();

                    }
                });

            }
        }
    }

    /**
     * Shows a red Snackbar with yellow text inside coordinatorLayout; the text view is found
     * through the design library's snackbar_text id.
     */
    private void showuploadbar(){
        coordinatorLayout = findViewById(R.id.coordinatorLayout);
       Snackbar snackbar = Snackbar.make(coordinatorLayout,"Do Not Interupt Upload Process....",Snackbar.LENGTH_LONG);
       View sbView = snackbar.getView();
       sbView.setBackgroundColor(Color.RED);
       TextView textView = sbView.findViewById(R.id.snackbar_text);
       textView.setTextColor(Color.YELLOW);
       snackbar.show();

    }

    private void checkfileName(){
    }

    /**
     * Maps the resolver's MIME type to an extension with MimeTypeMap; it returns null when the
     * type is unknown or has no known extension.
     */
    private String getFileExtension(Uri uri){
        ContentResolver cR= getContentResolver();
        MimeTypeMap mime =MimeTypeMap.getSingleton();
        return mime.getExtensionFromMimeType(cR.getType(uri));
    }

    /**
     * Flow: check whether posts/<uid>/<album>/<fileName> exists; if it does, show a toast and
     * close; otherwise start both uploads. When the original finishes, fetch its URL, then wait
     * for the downsampled copy, fetch its URL, write an Upload record and merge the EXIF fields
     * into it.
     */
    private void uploadFile() {

        // Check whether a file with this name already exists
        final Double fileSize =getFiileSize(mImageUri);
        final String fileName = getFileName(mImageUri);
        // Fresh push key used only to name this pick's two stored copies.
        PostId = FirebaseDatabase.getInstance().getReference().push().getKey();

        // getDownloadUrl succeeds only when an object with this name exists. Any failure,
        // including a network error, is taken as "not found" and leads to the upload.
        StorageReference ref = mStorageRef.child(fileName);
        ref.getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
            @Override
            public void onSuccess(Uri uri) {
                // An existing name shows a toast and closes the activity without uploading.
                Toast.makeText(mContext, "Nama File Sudah Ada", Toast.LENGTH_LONG).show();
                finish();
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception exception) {

                // Both copies use the same PostId-based name, with the extension taken from the
                // MIME type.
                final StorageReference fileRef = mStorageRef.child(PostId + "." + getFileExtension(mImageUri));
                final StorageReference fileOri = mStorageRefOri.child(PostId +"."+ getFileExtension(mImageUri));

                getImageBitmap(mImageUri);

                final UploadTask mUploadTask = fileRef.putBytes(getImageBitmap(mImageUri));
                final UploadTask mUploadOriTask = fileOri.putFile(mImageUri);
                // Both uploads are already running when this toast appears.
                Toast.makeText(mContext, "Uploading....", Toast.LENGTH_SHORT).show();


                // upload the original file
                mUploadOriTask.addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                    @Override
                    public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                        // Resets the on-screen bar once the original has finished.
                        mProgressBar.setProgress(0);
                        mUploadOriTask.continueWithTask(new Continuation<UploadTask.TaskSnapshot, Task<Uri>>() {
                            @Override
                            public Task<Uri> then(@NonNull Task<UploadTask.TaskSnapshot> task) throws Exception {

                                if (!task.isSuccessful()){
                                    throw task.getException();
                                }
                                return fileOri.getDownloadUrl();
                            }
                        }).addOnCompleteListener(new OnCompleteListener<Uri>() {
                            @Override
                            public void onComplete(@NonNull Task<Uri> task) {

                                if(task.isSuccessful()){
                                    // Stored in the field before the downsampled chain starts, so
                                    // the Upload record below can read it.
                                    downloadimageOri = task.getResult();

                                    mUploadTask.continueWithTask(new Continuation<UploadTask.TaskSnapshot, Task<Uri>>() {
                                        @Override
                                        public Task<Uri> then(@NonNull Task<UploadTask.TaskSnapshot> task) throws Exception {

                                            if(!task.isSuccessful()){
                                                throw task.getException();
                                            }
                                            // Continue with the task to get the download url
                                            return fileRef.getDownloadUrl();
                                        }

                                    }).addOnCompleteListener(new OnCompleteListener<Uri>() {
                                        @Override
                                        public void onComplete(@NonNull Task<Uri> task) {
                                            if (task.isSuccessful()) {
                                                // After Uploading file, then put file to database Real time
                                                downloadUri = task.getResult();
                                                Upload upload = new Upload(String.valueOf(downloadUri), mEditextAlbum.getText().toString().trim(),
                                                        FirebaseAuth.getInstance().getCurrentUser().getEmail(), fileSize, String.valueOf(downloadimageOri),fileName);

                                                // The record id is a new push key under posts/<uid>,
                                                // separate from PostId.
                                                final String uploadId = mDatabaseRef.push().getKey();
                                                // setValue writes the base record first; the
                                                // updateChildren call below then adds the EXIF keys
                                                // to the same child without removing these fields.
                                                mDatabaseRef.child(uploadId).setValue(upload);

                                                //Saving Data Exif to database
                                                try {
                                                    // EXIF is read again here at completion time, from
                                                    // the file behind mImageUri.
                                                    String RealPath = ImageFilePath.getPath(mContext, mImageUri);
                                                    ExifInterface exif = new ExifInterface(RealPath);

                                                    Map<String, Object> dataExif = new HashMap<>();
                                                    dataExif.put("TAG_DATETIME", getExifTag(exif, "DateTime"));
                                                    dataExif.put("TAG_FLASH", getExifTag(exif, "Flash"));
                                                    dataExif.put("TAG_GPS_LATITUDE",getExifTag(exif,"GPSLatitude"));
                                                    dataExif.put("TAG_GPS_LATITUDE_REF",getExifTag(exif,"GPSLatitudeRef"));
                                                    dataExif.put("TAG_GPS_LONGITUDE",getExifTag(exif,"GPSLongitude"));
                                                    dataExif.put("TAG_GPS_LONGITUDE_REF",getExifTag(exif,"GPSLongitudeRef"));
                                                    dataExif.put("TAG_MAKE",getExifTag(exif,"Make"));
                                                    dataExif.put("TAG_MODEL",getExifTag(exif,"Model"));
                                                    // The single-file record also stores image length
                                                    // and width, exposure bias and the original
                                                    // date-time, which the multi-file ExifData does not
                                                    // include.
                                                    dataExif.put("TAG_IMAGE_LENGTH",getExifTag(exif,"ImageLength"));
                                                    dataExif.put("TAG_IMAGE_WIDTH",getExifTag(exif,"ImageWidth"));
                                                    dataExif.put("TAG_APERTURE_VALUE",getExifTag(exif,"ApertureValue"));
                                                    dataExif.put("TAG_ISO_SPEED_RATINGS",getExifTag(exif,"ISOSpeedRatings"));
                                                    dataExif.put("TAG_ARTIST",getExifTag(exif,"Artist"));
                                                    dataExif.put("TAG_COPYRIGHT",getExifTag(exif,"Copyright"));
                                                    dataExif.put("TAG_EXPOSURE_TIME",getExifTag(exif,"ExposureTime"));
                                                    dataExif.put("TAG_EXPOSURE_BIAS_VALUE",getExifTag(exif,"ExposureBiasValue"));
                                                    dataExif.put("TAG_WHITE_BALANCE",getExifTag(exif,"WhiteBalance"));
                                                    dataExif.put("TAG_FOCAL_LENGTH",getExifTag(exif,"FocalLength"));
                                                    dataExif.put("TAG_ORIENTATION",getExifTag(exif,"Orientation"));
                                                    dataExif.put("TAG_DATETIME_ORIGINAL",getExifTag(exif,"DateTimeOriginal"));


                                                    // Merges the tag map into the record; a missing tag
                                                    // is stored as an empty string.
                                                    mDatabaseRef.child(uploadId).updateChildren(dataExif);

                                                } catch (IOException e) {
                                                    e.printStackTrace();
                                                }



                                            }
                                        }
                                    });
                                }
                            }
                        });
                    }
                }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        Toast.makeText(mContext, e.getMessage(),Toast.LENGTH_SHORT).show();
                    }
                }).addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {
                    @Override
                    public void onProgress(UploadTask.TaskSnapshot taskSnapshot) {

                        // Same notification setup as the multi-file path, but with a fixed title
                        // and sound set to null.
                        createNotificationChannel();
                        notificationManager = NotificationManagerCompat.from(mContext);
                        mBuilder = new NotificationCompat.Builder(mContext,CHANNEL_ID);
                        mBuilder.setContentTitle("Upload")
                                .setContentText("Upload in progress")
                                .setOngoing(true)
                                .setOnlyAlertOnce(true)
                                .setSmallIcon(R.drawable.ic_zaaplaunch)
                                .setProgress(100,0,false)
                                .setPriority(NotificationCompat.PRIORITY_MAX)
                                .setSound(null);

                        // Single uploads always use notification id 1, so each new single upload
                        // replaces the previous one's notification.
                        notificationManager.notify(1,mBuilder.build());

                        // Update notification and progress bar
                        double progress = (100.0 * taskSnapshot.getBytesTransferred()) /taskSnapshot.getTotalByteCount();
                        mBuilder.setProgress(100,(int) progress,false);
                        notificationManager.notify(1,mBuilder.build());
                        // The same percentage also drives the on-screen progress bar.
                        mProgressBar.setProgress((int) progress);

                    }
                }).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                    // A second success listener on the original-file task: it turns the
                    // notification into "Upload Complete" and clears the bar.
                    @Override
                    public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {


                        mBuilder.setContentText("Upload Complete");
                        mBuilder.setProgress(0,0,false) // no progressbar if completed
                                .setOngoing(false);
                        notificationManager.notify(1,mBuilder.build());
                        mProgressBar.setProgress(0);
                    }
                });

                // Closes the activity right after the uploads and listeners are set up; the
                // listeners were added without an activity argument, so finish() does not detach
                // them.
                finish();


            }

        });
    }

    /**
     * True only for the exact empty string; a null argument throws NullPointerException.
     */
    private boolean isEmpty(String string){
        return string.equals("");
    }

    /**
     * Clears the album text and the preview image.
     */
    private void resetFields(){
        mEditextAlbum.setText("");
        mImageView.setImageDrawable(null);
    }


    /**
     * For a content Uri, reads DISPLAY_NAME from the resolver and closes the cursor in finally.
     * Otherwise, or when no row or name comes back, it falls back to the last path segment; for
     * example, a path /sdcard/DCIM/a.jpg gives "a.jpg".
     */
    public String getFileName(Uri uri) {
        String result = null;
        if (uri.getScheme().equals("content")) {
            Cursor cursor = getContentResolver().query(uri, null, null, null, null);
            try {
                if (cursor != null && cursor.moveToFirst()) {
                    result = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));

                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        if (result == null) {
            result = uri.getPath();
            int cut = result.lastIndexOf('/');
            if (cut != -1) {
                result = result.substring(cut + 1);
            }
        }
        return result;
    }

    /**
     * Registers CHANNEL_ID with low importance. On API 26 and later the channel's importance
     * decides how notifications behave, and the builders' PRIORITY_MAX takes effect only on
     * earlier versions.
     */
    private void createNotificationChannel() {
        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = "Personal Notificaions";
            String description = "Include All Personal Notification";
            int importance = NotificationManager.IMPORTANCE_LOW;
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, name, importance);
            channel.setDescription(description);
            // Register the channel with the system; you can't change the importance
            // or other notification behaviors after this
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }

    /**
     * Queries the resolver for mImageUri's first row, which is what every caller passes, and reads
     * the SIZE column. The value is returned and also kept in dfileSize.
     */
    public Double getFiileSize(Uri uri){
        returnFileSize= getContentResolver().query(mImageUri,null,null,null,null);
        int nameIndex = returnFileSize.getColumnIndex(OpenableColumns.DISPLAY_NAME);
        int sizeIndex = returnFileSize.getColumnIndex(OpenableColumns.SIZE);
        returnFileSize.moveToFirst();
        // Math.round gives a long, so dividing by 1024 is integer division. Example: 1,500,000
        // bytes gives 1464 and then 1464.0; the fraction is always dropped.
        dfileSize = Math.round(returnFileSize.getDouble(sizeIndex)) / 1024;
        return dfileSize;
    }

    /**
     * Returns the largest power of two for which both half-dimensions divided by it stay above the
     * requested size. Example: for 4000x3000 with 700x700, halves are 2000 and 1500; 1 gives
     * 2000/1500, 2 gives 1000/750, and 4 would give 500/375, so the result is 4 and the decode is
     * 1000x750. An image already at or below 700 in both dimensions keeps 1.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;
            while ((halfHeight / inSampleSize) > reqHeight && (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    // returns the Exif attribute, or an empty string if the tag has no value
    private String getExifTag(ExifInterface exif, String tag) {
        String attribute = exif.getAttribute(tag);
        return (null != attribute ? attribute : "");
    }

    }
