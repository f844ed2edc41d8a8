/*
 * Adapts a list of image file paths to a grid. The adapter holds the caller's own list, so
 * removals here also change the caller's list. Each row shows a size label, a Picasso thumbnail
 * resized to 150×150 and centre-cropped, and a checkbox tagged with the file's absolute path. The
 * box starts checked only if RecoveryActivity.checkedItems contains that path. Files whose
 * computed size is zero are removed from the list while their row is being bound.
 */
package com.seldelix.app.recovery;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

public class ListAdapter extends BaseAdapter {
    private ArrayList<String> imagesPaths;
    private Activity context;

    ListAdapter(Activity context, ArrayList<String> imagesPaths) {
        this.imagesPaths = imagesPaths;
        this.context = context;
    }

    @Override
    public int getCount() {
        return imagesPaths.size();
    }

    @Override
    public Object getItem(int pos) {
        // Returns the position itself, not the path stored there.
        return pos;
    }

    @Override
    public long getItemId(int pos) {
        return pos;
    }

    @Override
    public View getView(final int pos, View view, ViewGroup parent) {
        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View row;
        // Reuses a recycled row when one is passed in, and inflates grid_list only when none is.
        if (view == null)
            row = mInflater.inflate(R.layout.grid_list, null);
        else
            row = view;

        final ImageView imageView = row.findViewById(R.id.imageView);
        TextView size = row.findViewById(R.id.size);
        size.setTypeface(FontLoader.getTypeface(context, 1));
        final CheckBox cb = row.findViewById(R.id.cb);

        // Guards the lookup, since the list can shrink through the removal below after the grid
        // has asked for a position.
        if (imagesPaths.size() > pos) {
            String imgSrc = imagesPaths.get(pos);
            File f = new File(imgSrc);
            // Byte length divided by 8192: 20,000 bytes gives 2, and any file under 8,192 bytes
            // gives 0.
            long sizeValue = f.length() / (8 * 1024);
            String fileSize = context.getString(R.string.filesize, String.valueOf(sizeValue));
            // Drop entries whose computed size rounds down to zero
            if (sizeValue == 0) {
                imagesPaths.remove(pos);
                // The list shrinks and the grid is told to refresh, but this row still finishes
                // binding the removed file.
                notifyDataSetChanged();
            }
            size.setText(fileSize);
            Uri imageUri = Uri.fromFile(f);
            Picasso.with(context).load(imageUri).placeholder(R.mipmap.no_image).
                    error(R.mipmap.no_image).tag(context).resize(150, 150).centerCrop().into(imageView);
            cb.setTag(f.getAbsolutePath());
            // Resetting first matters for recycled rows, which keep the previous file's checked
            // state.
            cb.setChecked(false);

            if (RecoveryActivity.checkedItems.contains(f.getAbsolutePath()))
                cb.setChecked(true);

            cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    // While RecoveryActivity.isSearch is true, any box the user checks is
                    // unchecked again at once; unchecking is left alone.
                    if (b && RecoveryActivity.isSearch.equals(true))
                        cb.setChecked(false);
                }
            });
        }
        return row;
    }
}
