/*
 * Reads rows from the external MediaStore files table, newest first, and wraps each row as a
 * C2ImageItemBean. The album and album-item queries filter by the current picker mode, which they
 * read from C2ImagePickerManager, so a picker bean must be set first. queryLatestPhoto asks for
 * images only. All three public methods go through query, which stops at a row limit and closes
 * the cursor.
 */
package com.meltano.c2.mobile.modules.imagePicker.manager;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.meltano.c2.mobile.modules.imagePicker.bean.C2ImageItemBean;
import com.meltano.c2.mobile.modules.imagePicker.module.C2ImagePickerModule;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 查询系统相册 (MediaStore), 按添加时间从新到旧
 */
public class C2PhotosQueryManager {

    private static final Uri FILES_URI = MediaStore.Files.getContentUri("external");
    private static final String[] PROJECTION = {MediaStore.Files.FileColumns._ID, MediaStore.Files.FileColumns.DATA,
            MediaStore.Files.FileColumns.MEDIA_TYPE, MediaStore.Files.FileColumns.BUCKET_ID,
            MediaStore.Files.FileColumns.BUCKET_DISPLAY_NAME};
    private static final String IMAGE_SELECTION = MediaStore.Files.FileColumns.MEDIA_TYPE + "=" + MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE;

    /**
     * 所有相册, 每个相册的封面是其中最新的一项
     */
    public static List<C2ImageItemBean> getAllAlbums(Context context) {
        Map<String, C2ImageItemBean> albums = new LinkedHashMap<>();
        // Rows arrive newest first, so the first item seen for each bucket becomes its cover.
        // LinkedHashMap keeps the albums in the order of their newest items.
        for (C2ImageItemBean item : query(context, modeSelection(), null, Integer.MAX_VALUE)) {
            C2ImageItemBean album = albums.get(item.getBucketId());
            if (album == null) {
                album = item;
                albums.put(item.getBucketId(), album);
            }
            // The cover item itself holds the count. For example, three rows in one bucket give
            // that cover a count of 3, the cover included.
            album.setCount(album.getCount() + 1);
        }
        return new ArrayList<>(albums.values());
    }

    /**
     * 一个相册中的所有项
     */
    public static List<C2ImageItemBean> getAlbumItems(Context context, String bucketId) {
        // bucketId is bound as a selection argument rather than concatenated into the SQL.
        return query(context, modeSelection() + " AND " + MediaStore.Files.FileColumns.BUCKET_ID + "=?", new String[]{bucketId}, Integer.MAX_VALUE);
    }

    /**
     * 最新的 size 张照片
     */
    public static List<C2ImageItemBean> queryLatestPhoto(Context context, int size) {
        return query(context, IMAGE_SELECTION, null, size);
    }

    private static String modeSelection() {
        String mode = C2ImagePickerManager.sharedManager().getImagePickerBean().getMode();
        String video = MediaStore.Files.FileColumns.MEDIA_TYPE + "=" + MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO;
        if (C2ImagePickerModule.C2MobileImagePickerVideoOnlyMode.equals(mode)) {
            return video;
        } else if (C2ImagePickerModule.C2MobileImagePickerMixtureMode.equals(mode)) {
            // The parentheses keep the OR grouped when getAlbumItems appends its AND condition on
            // BUCKET_ID.
            return "(" + IMAGE_SELECTION + " OR " + video + ")";
        }
        return IMAGE_SELECTION;
    }

    private static List<C2ImageItemBean> query(Context context, String selection, String[] selectionArgs, int limit) {
        List<C2ImageItemBean> list = new ArrayList<>();
        Cursor cursor = context.getContentResolver().query(FILES_URI, PROJECTION, selection, selectionArgs,
                MediaStore.Files.FileColumns.DATE_ADDED + " DESC");
        if (cursor == null) {
            return list;
        }
        // Checking the size before moveToNext stops at the limit without reading an extra row. A
        // limit of Integer.MAX_VALUE means no practical limit.
        while (list.size() < limit && cursor.moveToNext()) {
            // Column indexes follow PROJECTION order: 0 id, 1 data path, 2 media type, 3 bucket
            // id, 4 bucket name. The content URI is built from the id.
            list.add(new C2ImageItemBean(ContentUris.withAppendedId(FILES_URI, cursor.getLong(0)), cursor.getString(1),
                    cursor.getInt(2), cursor.getString(3), cursor.getString(4)));
        }
        cursor.close();
        return list;
    }
}
