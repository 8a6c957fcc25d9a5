/*
 * Binds a list of downloadedModel entries to videos_layout rows. Each row shows the name with
 * hyphens removed, the date, and a thumbnail that Glide loads from a file of that name in a fixed
 * folder on external storage. Rows are inflated only when no recycled view is offered.
 */
package com.dradenex.videodownloaderformusically;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.List;

public class MyAdapter extends ArrayAdapter<downloadedModel> {
    private Context context;
    private List<downloadedModel> models;

    public MyAdapter(@NonNull Context context, List<downloadedModel> models) {
        super(context, R.layout.videos_layout, models);
        this.context = context;
        this.models = models;
    }

    /**
     * Reads the same list passed to super, so its size always matches the items being bound.
     */
    @Override
    public int getCount() {
        return models.size();
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        View view = convertView;

        if (convertView == null){
            view = LayoutInflater.from(context).inflate(R.layout.videos_layout, parent, false);
        }

        TextView title = view.findViewById(R.id.title);
        TextView date = view.findViewById(R.id.dated);
        ImageView thumb = view.findViewById(R.id.thumb);


        title.setText(models.get(position).getName().replace("-", ""));
        date.setText(models.get(position).getDate());
        // The file path uses the name unchanged, hyphens included, unlike the displayed title.
        File imgFile = new File(Environment.getExternalStorageDirectory() + "/Musical.ly (Videos) Downloads/" + models.get(position).getName());
        Glide.with(context).load(Uri.fromFile(imgFile)).into(thumb);


        return view;
    }
}
