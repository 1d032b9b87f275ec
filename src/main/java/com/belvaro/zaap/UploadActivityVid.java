/*
 * Takes one video through picking, preview and upload. onActivityResult keeps the chosen URI,
 * draws a thumbnail and JPEG-encodes it, then shows the size and reveals the upload button.
 * uploadVideo starts both storage uploads together and waits for the video's download URL, then
 * the thumbnail's, before it writes the record. uploadFailed restores the buttons for a retry, and
 * success closes the screen. mVideoUri and mThumbBytes are set before the upload button becomes
 * visible, which is what makes uploadVideo's order hold.
 */
package com.belvaro.zaap;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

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
import com.belvaro.zaap.util.VideoUpload;

import java.io.ByteArrayOutputStream;
import java.io.File;

/**
 * Uploads one video into the album given by "album_name": the video and a JPEG thumbnail go to
 * storage under videos/<uid>/<album>, then videos/<uid>/<push key> is written as a VideoUpload,
 * which SelectedalbumActivity lists by mAlbum.
 */
public class UploadActivityVid extends AppCompatActivity {

    /**
     * The only request code onActivityResult accepts; results with any other code are ignored.
     */
    private static final int PICK_VIDEO_REQ = 2;
    private Context mContext = this;
    private EditText mEditextAlbum;
    private ImageView mImageView;
    private TextView textFileSize;
    private ProgressBar mProgressBar;
    private Button mButtonChooseVideo;
    private Button mButtonUpload;

    /**
     * Set together with mThumbBytes on each successful pick, and both are read by uploadVideo.
     */
    private Uri mVideoUri;
    private byte[] mThumbBytes;
    private StorageReference mStorageRef;
    private DatabaseReference mDatabaseRef;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload);

        mButtonChooseVideo = findViewById(R.id.choose_image_btn);
        mButtonChooseVideo.setText("Pilih Video");
        mEditextAlbum = findViewById(R.id.album);
        // The album is fixed by the caller, so the storage path built from it stays valid.
        mEditextAlbum.setEnabled(false);
        mEditextAlbum.setText(getIntent().getCharSequenceExtra("album_name"));
        mImageView = findViewById(R.id.image_view);
        textFileSize = findViewById(R.id.fileSize);
        mProgressBar = findViewById(R.id.progress_bar);
        mButtonUpload = findViewById(R.id.upload_file);
        // Hidden until a video has been picked, so an upload cannot start without a URI and
        // thumbnail bytes.
        mButtonUpload.setVisibility(View.GONE);
        textFileSize.setVisibility(View.GONE);
        findViewById(R.id.upload_list).setVisibility(View.GONE);

        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        // Built once from the trimmed album text, so every upload from this screen goes into that
        // one folder.
        mStorageRef = FirebaseStorage.getInstance().getReference().child("videos/" + uid)
                .child(mEditextAlbum.getText().toString().trim());
        // Records sit flat under the uid; the album exists only as a field inside each record.
        mDatabaseRef = FirebaseDatabase.getInstance().getReference("videos").child(uid);

        ImageView backHome = findViewById(R.id.backhome);
        backHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        mButtonChooseVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setType("video/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                startActivityForResult(Intent.createChooser(intent, "Pilih Video"), PICK_VIDEO_REQ);
            }
        });

        mButtonUpload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hiding upload and disabling choose blocks a second upload or a new pick while
                // this one runs; uploadFailed undoes both.
                mButtonUpload.setVisibility(View.GONE);
                mButtonChooseVideo.setEnabled(false);
                uploadVideo();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled pick or empty result leaves the earlier video, thumbnail and buttons as they
        // were.
        if (requestCode == PICK_VIDEO_REQ && resultCode == RESULT_OK && data != null && data.getData() != null) {
            mVideoUri = data.getData();

            Bitmap thumb = getThumbnail(mVideoUri);
            mImageView.setImageBitmap(thumb);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Quality 50 keeps the thumbnail small, and these bytes are uploaded unchanged.
            thumb.compress(Bitmap.CompressFormat.JPEG, 50, out);
            mThumbBytes = out.toByteArray();

            // The Double prints with a decimal, so 1536 bytes show as "1.0 KB".
            textFileSize.setText(getFileSize(mVideoUri) + " KB");
            textFileSize.setVisibility(View.VISIBLE);
            mButtonUpload.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The first frame, scaled to 480 wide; a plain grey picture when no frame can be read.
     */
    private Bitmap getThumbnail(Uri uri) {
        Bitmap frame = null;
        try {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            // Any exception from reading the source is caught, and frame then stays null, which
            // leads to the placeholder below.
            retriever.setDataSource(mContext, uri);
            frame = retriever.getFrameAtTime();
            retriever.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (frame == null) {
            Bitmap placeholder = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
            placeholder.eraseColor(Color.DKGRAY);
            return placeholder;
        }
        // The height keeps the aspect ratio through integer division; a 1920x1080 frame gives
        // 480x270.
        return ThumbnailUtils.extractThumbnail(frame, 480, 480 * frame.getHeight() / frame.getWidth());
    }

    /**
     * Stores the video and its thumbnail, then writes the record once both download URLs are
     * known. A failure at any step leaves no record.
     */
    private void uploadVideo() {
        // The same trimmed text that named the storage folder, so the record's album matches the
        // folder.
        final String album = mEditextAlbum.getText().toString().trim();
        final Double fileSize = getFileSize(mVideoUri);
        final String fileName = getFileName(mVideoUri);
        // push() creates a new unique key on the device without writing anything yet.
        final String uploadId = mDatabaseRef.push().getKey();

        // Video and thumbnail share the push key, which is also the record's key.
        final StorageReference videoRef = mStorageRef.child(uploadId + "." + getFileExtension(mVideoUri));
        final StorageReference thumbRef = mStorageRef.child(uploadId + "_thumb.jpg");

        // Both uploads start at once; the thumbnail's outcome is checked only after the video's
        // URL is known.
        final UploadTask mThumbTask = thumbRef.putBytes(mThumbBytes);
        final UploadTask mVideoTask = videoRef.putFile(mVideoUri);
        Toast.makeText(mContext, "Uploading....", Toast.LENGTH_SHORT).show();

        mVideoTask.addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                // Chains on the already finished video task and then asks storage for that file's
                // URL.
                downloadUrl(mVideoTask, videoRef).addOnCompleteListener(new OnCompleteListener<Uri>() {
                    @Override
                    public void onComplete(@NonNull Task<Uri> task) {
                        if (!task.isSuccessful()) {
                            uploadFailed(task.getException());
                            return;
                        }
                        final Uri videoUrl = task.getResult();

                        // Waits for the thumbnail if it is still uploading; if that upload failed,
                        // this task fails and uploadFailed runs.
                        downloadUrl(mThumbTask, thumbRef).addOnCompleteListener(new OnCompleteListener<Uri>() {
                            @Override
                            public void onComplete(@NonNull Task<Uri> task) {
                                if (!task.isSuccessful()) {
                                    uploadFailed(task.getException());
                                    return;
                                }
                                // Size and name were read from the same URI before the upload
                                // began.
                                VideoUpload upload = new VideoUpload(String.valueOf(videoUrl), String.valueOf(task.getResult()),
                                        album, FirebaseAuth.getInstance().getCurrentUser().getEmail(), fileSize, fileName);

                                // Writing under uploadId gives the record the same key as the
                                // stored file names.
                                mDatabaseRef.child(uploadId).setValue(upload).addOnCompleteListener(new OnCompleteListener<Void>() {
                                    @Override
                                    public void onComplete(@NonNull Task<Void> task) {
                                        Toast.makeText(mContext, "Upload selesai", Toast.LENGTH_SHORT).show();
                                        finish();
                                    }
                                });
                            }
                        });
                    }
                });
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                uploadFailed(e);
            }
        }).addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onProgress(UploadTask.TaskSnapshot taskSnapshot) {
                // Follows the video task only; 2 MB sent of 8 MB sets the bar to 25.
                double progress = (100.0 * taskSnapshot.getBytesTransferred()) / taskSnapshot.getTotalByteCount();
                mProgressBar.setProgress((int) progress);
            }
        });
    }

    /** The download URL of the stored file, once its upload has succeeded. */
    private Task<Uri> downloadUrl(UploadTask upload, final StorageReference ref) {
        return upload.continueWithTask(new Continuation<UploadTask.TaskSnapshot, Task<Uri>>() {
            @Override
            public Task<Uri> then(@NonNull Task<UploadTask.TaskSnapshot> task) throws Exception {
                if (!task.isSuccessful()) {
                    // Rethrowing fails the chained task, so the caller's listener receives the
                    // upload's own exception.
                    throw task.getException();
                }
                // Requested only after the upload succeeded, when the file exists at this
                // reference.
                return ref.getDownloadUrl();
            }
        });
    }

    private void uploadFailed(Exception e) {
        // Falls back to a fixed message when no exception is passed.
        Toast.makeText(mContext, e == null ? "Upload gagal" : e.getMessage(), Toast.LENGTH_SHORT).show();
        // Re-enabling choose and showing upload again allows a retry with the same picked video
        // and thumbnail.
        mButtonChooseVideo.setEnabled(true);
        mButtonUpload.setVisibility(View.VISIBLE);
    }

    /**
     * Maps the resolver's MIME type to an extension, for example video/mp4 to mp4; mp4 when the
     * type is unknown.
     */
    private String getFileExtension(Uri uri) {
        String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(getContentResolver().getType(uri));
        return extension != null ? extension : "mp4";
    }

    /**
     * Size in whole kilobytes, truncated, as UploadActivity stores it.
     */
    private Double getFileSize(Uri uri) {
        long bytes = 0;
        // File URIs are measured on disk, while any other scheme asks the provider for its SIZE
        // column.
        if ("file".equals(uri.getScheme())) {
            bytes = new File(uri.getPath()).length();
        } else {
            Cursor cursor = getContentResolver().query(uri, null, null, null, null);
            if (cursor != null) {
                int sizeIndex = cursor.getColumnIndex(OpenableColumns.SIZE);
                // A missing column or an empty cursor leaves the size at 0.
                if (sizeIndex >= 0 && cursor.moveToFirst()) {
                    bytes = cursor.getLong(sizeIndex);
                }
                cursor.close();
            }
        }
        // Integer division truncates before the conversion, so 2047 bytes give 1.0.
        return (double) (bytes / 1024);
    }

    /**
     * The provider's display name for content URIs, else the last path segment.
     */
    private String getFileName(Uri uri) {
        String result = null;
        // Only content URIs have a provider to ask; every other scheme goes straight to the path.
        if ("content".equals(uri.getScheme())) {
            Cursor cursor = getContentResolver().query(uri, null, null, null, null);
            if (cursor != null) {
                int nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                if (nameIndex >= 0 && cursor.moveToFirst()) {
                    result = cursor.getString(nameIndex);
                }
                cursor.close();
            }
        }
        if (result == null) {
            // Also covers a provider without DISPLAY_NAME, and the result is null for a URI that
            // has no path.
            result = uri.getLastPathSegment();
        }
        return result;
    }
}
