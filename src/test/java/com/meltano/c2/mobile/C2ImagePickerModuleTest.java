/*
 * Robolectric tests of the image picker module. Each test fills a fake media store, starts
 * MainActivity and takes the picker from its React context, then drives the permission check, the
 * album and photo screens, or the latest-photos query. Every callback invocation's arguments are
 * appended to answers, and assertions read the code string from the first argument and the items
 * from the second. Screen flows are played by hand: a helper takes the next started-for-result
 * intent, builds that activity, clicks its views, and passes result codes back with receiveResult,
 * so each parent sees its child's result in order.
 */
package com.meltano.c2.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.meltano.c2.mobile.modules.imagePicker.activity.C2ImagePickerActivity;
import com.meltano.c2.mobile.modules.imagePicker.activity.C2ImagePickerAlbumsActivity;
import com.meltano.c2.mobile.modules.imagePicker.module.C2ImagePickerModule;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import mediastore.PhotoStoreProvider;

@RunWith(RobolectricTestRunner.class)
public class C2ImagePickerModuleTest {

    /**
     * Both storage permissions; openAlbums grants them as a pair and answerDialog answers for both
     * with the same result.
     */
    static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

    private MainActivity main;
    private C2ImagePickerModule picker;
    /**
     * One entry per callback call, in call order, each holding the raw arguments; tests index it
     * by call number.
     */
    private final List<Object[]> answers = new ArrayList<>();
    private final Callback callback = args -> answers.add(args);

    /** 5 photos in the albums Camera (1) and Screenshots (2), and a video in Camera, the newest item. */
    static void fillPhotoStore() {
        // Registers the fake provider under the media authority, so the MediaStore URIs used below
        // resolve to it.
        Robolectric.setupContentProvider(PhotoStoreProvider.class, "media");
        // Each row is file name, media type, bucket id and bucket name; VID_6 is the only row with
        // type 3.
        Object[][] items = {{"IMG_1.jpg", 1, "1", "Camera"}, {"IMG_2.png", 1, "2", "Screenshots"},
                {"IMG_3.jpg", 1, "1", "Camera"}, {"IMG_4.png", 1, "2", "Screenshots"},
                {"IMG_5.jpg", 1, "1", "Camera"}, {"VID_6.mp4", 3, "1", "Camera"}};
        for (int i = 0; i < items.length; i++) {
            ContentValues values = new ContentValues();
            values.put("_data", "/sdcard/DCIM/" + items[i][0]);
            values.put("media_type", (Integer) items[i][1]);
            values.put("bucket_id", (String) items[i][2]);
            values.put("bucket_display_name", (String) items[i][3]);
            // date_added follows insert order from 1 to 6, so IMG_5 is the newest image and VID_6
            // the newest item overall.
            values.put("date_added", i + 1);
            org.robolectric.RuntimeEnvironment.getApplication().getContentResolver()
                    .insert(MediaStore.Files.getContentUri("external"), values);
        }
    }

    @Before
    public void setUp() {
        fillPhotoStore();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // picker is the instance registered in MainActivity's React context, not one built by the
        // test.
        picker = main.getReactContext().getNativeModule(C2ImagePickerModule.class);
    }

    static String code(Object[] answer) {
        // The first callback argument is a map, and its code string is what every test compares.
        return ((ReadableMap) answer[0]).getString("code");
    }

    static ReadableMap item(Object[] answer, int index) {
        // Reads the map at index from the array in the second argument, so it only works for
        // answers that carry one.
        return ((WritableArray) answer[1]).getMap(index);
    }

    static void tap(Activity activity, String text) {
        ViewGroup bar = activity.findViewById(R.id.C2ImagePickerNavigationBar);
        // Clicks every child of the navigation bar whose text equals the label; each child is cast
        // to TextView, so a child of any other type would throw ClassCastException.
        for (int i = 0; i < bar.getChildCount(); i++) {
            if (text.equals(((TextView) bar.getChildAt(i)).getText().toString())) {
                bar.getChildAt(i).performClick();
            }
        }
    }

    /** Plays the module's show(): grants storage and opens the album screen. */
    static C2ImagePickerAlbumsActivity openAlbums(MainActivity main, ReadableMap options, Callback callback) {
        // Storage is granted before show(), and the next started-for-result intent is taken to be
        // the album screen's.
        shadowOf(main.getApplication()).grantPermissions(STORAGE);
        main.getReactContext().getNativeModule(C2ImagePickerModule.class).show(options, callback);
        // Robolectric records started activities instead of launching them, so the album activity
        // is built from the captured intent, which later also routes its result back to main.
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(C2ImagePickerAlbumsActivity.class, intent).setup().get();
    }

    static List<String> rows(Activity albums) {
        ListView list = albums.findViewById(R.id.C2ImagePickerAlbumsListView);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            ViewGroup row = (ViewGroup) list.getAdapter().getView(i, null, list);
            // Joins the row view's second and third children with a space, giving strings such as
            // "Camera 3".
            rows.add(((TextView) row.getChildAt(1)).getText() + " " + ((TextView) row.getChildAt(2)).getText());
        }
        return rows;
    }

    @Test
    public void namesItselfAndGivesTheModes() {
        // The module reports its React name and exactly three constants, one of them the mixture
        // mode, whose value is its own name.
        assertEquals("C2ImagePicker", picker.getName());
        assertEquals("C2MobileImagePickerMixtureMode", picker.getConstants().get("C2MobileImagePickerMixtureMode"));
        assertEquals(3, picker.getConstants().size());
    }

    /** The user answers the open permission dialog, as Android hands the answer back. */
    static void answerDialog(Activity activity, int result) {
        // Builds the result Intent the platform returns from a permission request: the requested
        // names, and the same result for both entries.
        Intent data = new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", STORAGE)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{result, result});
        // The "@android:requestPermissions:" key routes this result into the activity's
        // permission-result handling instead of onActivityResult, with request code 105.
        shadowOf(activity).internalCallDispatchActivityResult("@android:requestPermissions:", 105, Activity.RESULT_OK, data);
    }

    @Test
    public void checkPermissionAnswersTheUsersChoice() {
        // Two checks before any answer, plus the denied answer that follows, yield exactly one
        // callback, 105103, which is already recorded before the dialog is answered; the later
        // rounds therefore land at indexes 1, 2 and 3.
        picker.checkPermission(callback);
        picker.checkPermission(callback);
        assertEquals("105103", code(answers.get(0)));
        answerDialog(main, PackageManager.PERMISSION_DENIED);

        // Each later round asks and then answers: a grant gives 105208 and a denial 105103.
        picker.checkPermission(callback);
        answerDialog(main, PackageManager.PERMISSION_GRANTED);
        assertEquals("105208", code(answers.get(1)));
        picker.checkPermission(callback);
        answerDialog(main, PackageManager.PERMISSION_DENIED);
        assertEquals("105103", code(answers.get(2)));

        // Once granted up front, the check answers at once without a dialog.
        shadowOf(main.getApplication()).grantPermissions(STORAGE);
        picker.checkPermission(callback);
        assertEquals("105208", code(answers.get(3)));
    }

    @Test
    public void showPicksPhotosOfAnAlbum() {
        C2ImagePickerAlbumsActivity albums = openAlbums(main, Arguments.createMap(), callback);
        // With no mode only images count: Camera holds IMG_1, 3 and 5 but not the video.
        assertEquals(List.of("Camera 3", "Screenshots 2"), rows(albums));

        ListView list = albums.findViewById(R.id.C2ImagePickerAlbumsListView);
        // Position 1 is Screenshots, which opens its photo grid.
        list.performItemClick(null, 1, 1);
        Intent photosIntent = shadowOf(albums).getNextStartedActivityForResult().intent;
        C2ImagePickerActivity photos = Robolectric.buildActivity(C2ImagePickerActivity.class, photosIntent).setup().get();
        ((GridView) photos.findViewById(R.id.C2ImagePickerGridView)).performItemClick(null, 0, 0);
        photos.onBackPressed();
        shadowOf(albums).receiveResult(photosIntent, shadowOf(photos).getResultCode(), null);
        assertFalse(albums.isFinishing());

        photos = Robolectric.buildActivity(C2ImagePickerActivity.class, photosIntent).setup().get();
        GridView grid = photos.findViewById(R.id.C2ImagePickerGridView);
        // Screenshots holds IMG_2 and IMG_4, hence two cells.
        assertEquals(2, grid.getAdapter().getCount());
        // With empty options, the first cell's background is #1E88E5.
        assertEquals(android.graphics.Color.parseColor("#1E88E5"),
                ((android.graphics.drawable.ColorDrawable) grid.getAdapter().getView(0, null, grid).getBackground()).getColor());
        // Three taps, the last two on the same cell, end with both photos in the result.
        grid.performItemClick(null, 1, 1);
        grid.performItemClick(null, 0, 0);
        grid.performItemClick(null, 0, 0);
        // 完成 finishes the grid; the album screen finishes once it gets that result, and main's
        // result then triggers the callback.
        tap(photos, "完成");

        assertTrue(photos.isFinishing());
        shadowOf(albums).receiveResult(photosIntent, shadowOf(photos).getResultCode(), null);
        assertTrue(albums.isFinishing());
        shadowOf(main).receiveResult(albums.getIntent(), shadowOf(albums).getResultCode(), null);

        // The answer carries 105201 and both Screenshots paths, IMG_2 before IMG_4, each with
        // album name and media type.
        assertEquals("105201", code(answers.get(0)));
        assertEquals(2, ((WritableArray) answers.get(0)[1]).size());
        assertEquals("/sdcard/DCIM/IMG_2.png", item(answers.get(0), 0).getString("path"));
        assertEquals("/sdcard/DCIM/IMG_4.png", item(answers.get(0), 1).getString("path"));
        assertEquals("Screenshots", item(answers.get(0), 1).getString("albumsName"));
        assertEquals("image", item(answers.get(0), 1).getString("mediaType"));
    }

    @Test
    public void cancelOnTheAlbumScreenAndMixtureMode() {
        WritableMap options = Arguments.createMap();
        options.putString("mode", C2ImagePickerModule.C2MobileImagePickerMixtureMode);
        C2ImagePickerAlbumsActivity albums = openAlbums(main, options, callback);
        // In mixture mode the video counts too, so Camera shows 4.
        assertEquals(List.of("Camera 4", "Screenshots 2"), rows(albums));
        // 取消 on the album screen gives 105302 with no item array, a single callback argument.
        tap(albums, "取消");
        shadowOf(main).receiveResult(albums.getIntent(), shadowOf(albums).getResultCode(), null);
        assertEquals("105302", code(answers.get(0)));
        assertEquals(1, answers.get(0).length);

        albums = openAlbums(main, options, callback);
        // Pressing back on the album screen gives the same 105302.
        albums.onBackPressed();
        shadowOf(main).receiveResult(albums.getIntent(), shadowOf(albums).getResultCode(), null);
        assertEquals("105302", code(answers.get(1)));
    }

    @Test
    public void getLatestPhotosGivesTheNewest() {
        shadowOf(main.getApplication()).grantPermissions(STORAGE);
        WritableMap options = Arguments.createMap();
        // The newest images by date_added are IMG_5, IMG_4 and IMG_3; VID_6 is newer but is left
        // out, so item 0 is IMG_5 and item 2 is IMG_3.
        options.putInt("size", 3);
        picker.getLatestPhotos(options, callback);
        // The answer carries 105207 and exactly 3 items.
        assertEquals("105207", code(answers.get(0)));
        assertEquals(3, ((WritableArray) answers.get(0)[1]).size());
        assertEquals("/sdcard/DCIM/IMG_5.jpg", item(answers.get(0), 0).getString("path"));
        assertEquals("/sdcard/DCIM/IMG_3.jpg", item(answers.get(0), 2).getString("path"));
    }
}
