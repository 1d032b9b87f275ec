/*
 * Shows two parallel lists as rows, where position i takes its name from the first list and its
 * size or state from the second. Both lists are held by reference, so changes their owner makes to
 * them show on the next bind.
 */
package com.belvaro.zaap.util;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvaro.zaap.R;

import java.util.List;

/**
 * Rows of UploadActivity's upload list: each picked file's name beside its size, or its state
 * ("uploading", "done") once UploadActivity replaces the size.
 */
public class UploadListAdapter extends RecyclerView.Adapter<UploadListAdapter.UploadViewHolder> {
    private List<String> fileNameList;
    private List<String> fileSizeList;

    public UploadListAdapter(List<String> fileNameList, List<String> fileSizeList) {
        this.fileNameList = fileNameList;
        this.fileSizeList = fileSizeList;
    }

    @NonNull
    @Override
    public UploadViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_upload_item, parent, false);
        return new UploadViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull UploadViewHolder holder, int position) {
        holder.fileName.setText(fileNameList.get(position));
        holder.fileSize.setText(fileSizeList.get(position));
    }

    @Override
    public int getItemCount() {
        // The count follows the name list, so the size list must be at least as long or binding
        // throws.
        return fileNameList.size();
    }

    /**
     * Holds the two text views of one row so they are looked up once per inflated row rather than
     * on every bind.
     */
    class UploadViewHolder extends RecyclerView.ViewHolder {
        TextView fileName, fileSize;

        public UploadViewHolder(@NonNull View itemView) {
            super(itemView);

            fileName = itemView.findViewById(R.id.upload_filename);
            fileSize = itemView.findViewById(R.id.upload_filesize);
        }
    }
}
