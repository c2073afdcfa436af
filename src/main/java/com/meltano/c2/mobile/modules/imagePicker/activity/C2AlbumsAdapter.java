/*
 * Binds album entries to list rows. Each row reuses a recycled view or inflates the given layout,
 * then shows a downsampled cover, the bucket name and the item count. The static thumbnail helper
 * is also used by the photo grid in C2ImagePickerActivity.
 */
package com.meltano.c2.mobile.modules.imagePicker.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.meltano.c2.mobile.R;
import com.meltano.c2.mobile.modules.imagePicker.bean.C2ImageItemBean;

import java.util.List;

/**
 * 相册列表的一行: 封面, 相册名, 数量
 */
public class C2AlbumsAdapter extends ArrayAdapter<C2ImageItemBean> {

    private final int resource;

    public C2AlbumsAdapter(Context context, int resource, List<C2ImageItemBean> albums) {
        super(context, resource, albums);
        this.resource = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The three setters below overwrite every field, so a recycled row shows nothing from its
        // previous position.
        View view = convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(resource, parent, false);
        C2ImageItemBean album = getItem(position);
        ((ImageView) view.findViewById(R.id.C2ImagePickerAlbumsCellCover)).setImageBitmap(thumbnail(album.getPath()));
        ((TextView) view.findViewById(R.id.C2ImagePickerAlbumsCellName)).setText(album.getBucketName());
        ((TextView) view.findViewById(R.id.C2ImagePickerAlbumsCellCount)).setText(String.valueOf(album.getCount()));
        return view;
    }

    /**
     * 缩小后的图片, 不是图片 (如视频) 时为 null
     */
    static Bitmap thumbnail(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // A sample size of 8 decodes one pixel per 8x8 block. A 4000x3000 photo therefore becomes
        // about 500x375, which keeps memory low for small cells.
        options.inSampleSize = 8;
        return BitmapFactory.decodeFile(path, options);
    }
}
