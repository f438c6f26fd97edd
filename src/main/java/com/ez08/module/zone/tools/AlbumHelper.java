/*
 * Builds a per-folder view of the device's pictures from the media store and keeps it cached. A
 * single shared instance holds the content resolver and a map of folders keyed by bucket id.
 * getImagesBucketList first reads a table of thumbnail paths, then walks every picture row, adding
 * each picture to its folder together with its thumbnail. The cache lives as long as the shared
 * instance, so later calls without refresh see the pictures as they were at the first read.
 */
package com.ez08.module.zone.tools;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.ez08.module.zone.model.ImageBucket;
import com.ez08.module.zone.model.ImageItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads the device's pictures from the media store and groups them by folder. init must run
 * before getImagesBucketList.
 */
public class AlbumHelper {

    /**
     * Created on the first getHelper call and then shared by every caller, together with its
     * cache.
     */
    private static AlbumHelper instance;

    /**
     * Set by the first init call only; a later init with another context keeps this resolver.
     */
    private ContentResolver cr;

    /**
     * Keyed by the media store's bucket id, not the folder name, so two folders with the same
     * display name stay apart. The LinkedHashMap keeps folders in the order their first picture
     * appeared in the cursor.
     */
    private final Map<String, ImageBucket> bucketList = new LinkedHashMap<>();

    /**
     * Becomes true after the first build even when the query returned no cursor, so an empty
     * result is cached too until refresh is asked for.
     */
    private boolean hasBuildImagesBucketList = false;

    private AlbumHelper() {
    }

    public static AlbumHelper getHelper() {
        if (instance == null) {
            instance = new AlbumHelper();
        }
        return instance;
    }

    public void init(Context context) {
        if (cr == null) {
            cr = context.getContentResolver();
        }
    }

    /**
     * The folders with their pictures. refresh reads the media store again; otherwise the list
     * read before is returned.
     */
    public List<ImageBucket> getImagesBucketList(boolean refresh) {
        if (refresh || !hasBuildImagesBucketList) {
            buildImagesBucketList();
        }
        // A new list on each call, so callers can reorder or trim it without touching the cache;
        // the ImageBucket objects inside are the cached ones.
        return new ArrayList<>(bucketList.values());
    }

    private void buildImagesBucketList() {
        // Cleared first so a refresh replaces the folders instead of adding every picture a second
        // time; a folder that no longer has pictures disappears.
        bucketList.clear();
        // Thumbnails are read up front into a map keyed by image id, so the picture loop looks
        // each one up instead of querying once per picture.
        Map<String, String> thumbnails = getThumbnails();
        String[] columns = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
                MediaStore.Images.Media.DATE_ADDED};
        Cursor cur = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, null, null, null);
        if (cur != null) {
            try {
                while (cur.moveToNext()) {
                    String id = cur.getString(cur.getColumnIndex(MediaStore.Images.Media._ID));
                    String path = cur.getString(cur.getColumnIndex(MediaStore.Images.Media.DATA));
                    String bucketId = cur.getString(cur.getColumnIndex(MediaStore.Images.Media.BUCKET_ID));
                    String bucketName = cur.getString(cur.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME));
                    long time = cur.getLong(cur.getColumnIndex(MediaStore.Images.Media.DATE_ADDED));
                    // Rows without a file path are skipped before their folder is created, so a
                    // folder made only of such rows never appears.
                    if (path == null) {
                        continue;
                    }
                    ImageBucket bucket = bucketList.get(bucketId);
                    if (bucket == null) {
                        bucket = new ImageBucket();
                        bucket.bucketName = bucketName;
                        bucket.imageList = new ArrayList<>();
                        bucketList.put(bucketId, bucket);
                    }
                    ImageItem item = new ImageItem();
                    item.imagePath = path;
                    // Null when the media store has no thumbnail row for this image id.
                    item.thumbnailPath = thumbnails.get(id);
                    item.imageTime = time;
                    bucket.imageList.add(item);
                    // count is changed only here, right after the add, so it stays equal to
                    // imageList.size().
                    bucket.count++;
                }
            } finally {
                cur.close();
            }
        }
        hasBuildImagesBucketList = true;
    }

    private Map<String, String> getThumbnails() {
        Map<String, String> thumbnails = new HashMap<>();
        String[] columns = {MediaStore.Images.Thumbnails.IMAGE_ID, MediaStore.Images.Thumbnails.DATA};
        Cursor cur = cr.query(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, columns, null, null, null);
        if (cur != null) {
            try {
                while (cur.moveToNext()) {
                    // Column 0 is IMAGE_ID and column 1 is DATA, matching the order in columns;
                    // when several thumbnails share one image id, the last row read wins.
                    thumbnails.put(cur.getString(0), cur.getString(1));
                }
            } finally {
                cur.close();
            }
        }
        return thumbnails;
    }
}
