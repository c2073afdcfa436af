/*
 * Holds one MediaStore row, either an image or a video. When used as an album, the same object is
 * that album's cover and carries the item count. Identity is the content URI, which the picker's
 * selection list relies on. getWritableMap turns an item into the map sent to JS.
 */
package com.meltano.c2.mobile.modules.imagePicker.bean;

import android.net.Uri;
import android.provider.MediaStore;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;

/**
 * 相册中的一项 (图片或视频); 作为相册使用时是该相册的封面, count 为相册中的数量
 */
public class C2ImageItemBean {

    private final Uri uri;
    private final String path;
    private final int mediaType;
    private final String bucketId;
    private final String bucketName;
    /**
     * Defaults to 0 and changes only through setCount. Album grouping raises it by one for each
     * row in the bucket.
     */
    private int count;

    public C2ImageItemBean(Uri uri, String path, int mediaType, String bucketId, String bucketName) {
        this.uri = uri;
        this.path = path;
        this.mediaType = mediaType;
        this.bucketId = bucketId;
        this.bucketName = bucketName;
    }

    public String getPath() {
        return path;
    }

    public String getBucketId() {
        return bucketId;
    }

    public String getBucketName() {
        return bucketName;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    /**
     * 同一文件即同一项, 无论是哪次查询得到的
     */
    @Override
    public boolean equals(Object other) {
        return other instanceof C2ImageItemBean && uri.equals(((C2ImageItemBean) other).uri);
    }

    @Override
    public int hashCode() {
        return uri.hashCode();
    }

    public WritableMap getWritableMap() {
        WritableMap map = Arguments.createMap();
        map.putString("uri", uri.toString());
        map.putString("path", path);
        // Any media type other than video is reported as "image".
        map.putString("mediaType", mediaType == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO ? "video" : "image");
        map.putString("albumsId", bucketId);
        map.putString("albumsName", bucketName);
        return map;
    }
}
