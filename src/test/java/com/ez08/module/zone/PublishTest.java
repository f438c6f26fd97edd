/*
 * Exercises composing and sending a post end to end: the zone page's publish button, the compose
 * screen with its image and tag pickers, the upload service, and the feed that shows the result.
 * Each test starts from a fresh stub server with one signed-in user and a zone host showing
 * ZoneFragment. Compose is launched from the captured intent while the host is stopped, and the
 * host is restarted only after the send, so the feed reloads. Robolectric does not run started
 * services by itself; runStartedService takes the queued intent, runs the service and keeps its
 * controller in services for tearDown. The banner tests stop the server between the send and the
 * upload to force a failure.
 */
package com.ez08.module.zone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ez08.module.zone.activity.EzTagActivity;
import com.ez08.module.zone.activity.ImageGridActivity;
import com.ez08.module.zone.activity.PublishedActivity1;
import com.ez08.module.zone.fragment.ZoneFragment;
import com.ez08.module.zone.service.SendNodeService;
import com.ez08.module.zone.view.EzGroupZoneCell;
import com.ez08.module.zone.view.TagCloudView;
import com.zs.app.AppRunner;
import com.zs.app.R;
import com.zs.app.ServerTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import stubserver.StubServer;

/** Publishing a post (ZoneFragment's button, PublishedActivity1 with EzImagePicker and ImageGridActivity, SendNodeService) and the feed's failure banner (resend, cancel). */
public class PublishTest extends ServerTest {

    /** The device's pictures as the media store lists them. */
    public static class DeviceImages extends ContentProvider {
        /**
         * Set by the gallery test before the provider is queried; query dereferences it, so a
         * query of the images table made before then throws NullPointerException.
         */
        static File picture;

        @Override
        public boolean onCreate() {
            // Returning true reports the provider as ready; it keeps no state to prepare.
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Columns follow the caller's projection. The row added below has five values, so the
            // projection must name five columns, otherwise MatrixCursor.addRow throws
            // IllegalArgumentException.
            MatrixCursor c = new MatrixCursor(projection);
            // Only the external images table has a row; every other URI gets an empty cursor with
            // the requested columns.
            if (uri.equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI)) {
                // lastModified is in milliseconds and the row carries seconds, so for example
                // 12345 ms becomes 12.
                c.addRow(new Object[]{"1", picture.getAbsolutePath(), "b1", "Camera", picture.lastModified() / 1000});
            }
            return c;
        }

        @Override
        public String getType(Uri uri) {
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Writes are ignored: nothing is inserted and, below, no rows are deleted or updated.
            return null;
        }

        @Override
        public int delete(Uri uri, String s, String[] a) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues v, String s, String[] a) {
            return 0;
        }
    }

    ActivityController<AppCompatActivity> zone;
    /**
     * Static so the static runStartedService can record controllers; it is cleared in tearDown so
     * that none carry over between tests.
     */
    static final List<ServiceController<SendNodeService>> services = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // The viewer is re-added and signed in on every run because reset clears the server's
        // users.
        StubServer.reset(); // fresh data; a test that stops the server starts it again
        StubServer.addUser("13900000002", "secret12", "Bob");
        ZoneSession.login("13900000002", "secret12");
        zone = Robolectric.buildActivity(AppCompatActivity.class).setup();
        zone.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, new ZoneFragment()).commitNow();
        AppRunner.settle(20);
    }

    @After
    public void tearDown() {
        // Services are destroyed after the host; the list may be empty when a test never ran an
        // upload.
        zone.pause().stop().destroy();
        for (ServiceController<SendNodeService> service : services) service.destroy();
        services.clear();
    }

    /** The publish button of the zone page opens the compose screen. */
    Activity openCompose() throws Exception {
        // btn_go_next is the zone page's publish button.
        zone.get().findViewById(R.id.btn_go_next).performClick();
        Intent compose = AppRunner.nextStarted(10);
        assertNotNull("the publish button opened nothing", compose);
        assertEquals(PublishedActivity1.class.getName(), compose.getComponent().getClassName());
        // Stops the host as Android would when compose covers it; tests later call restart and
        // resume so the feed reloads.
        zone.pause().stop();
        return AppRunner.launch(compose);
    }

    /** Runs the upload service the compose screen started, as Android would. */
    static void runStartedService() throws Exception {
        Intent service = AppRunner.nextStartedService(SendNodeService.class);
        assertNotNull("no upload was started", service);
        assertEquals(SendNodeService.class.getName(), service.getComponent().getClassName());
        // Creates the service from the exact intent the app queued and delivers one start command,
        // with flags 0 and start id 1.
        services.add(Robolectric.buildService(SendNodeService.class, service).create().startCommand(0, 1));
        // Gives the upload and the feed's refresh time to finish before cells are read.
        AppRunner.settle(40);
    }

    /**
     * The feed's post cells as currently laid out in the host's window.
     */
    List<EzGroupZoneCell> cells() {
        return ZoneSession.find(zone.get().getWindow().getDecorView(), EzGroupZoneCell.class);
    }

    @Test
    public void aPostWithAPictureFromTheGalleryReachesTheFeed() throws Exception {
        // A real 40 by 30 PNG on disk, so the gallery and the upload have a readable file.
        DeviceImages.picture = File.createTempFile("photo", ".png");
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", DeviceImages.picture);
        DeviceImages images = new DeviceImages();
        // Registered under the media store authority, so the gallery's query of the images table
        // reaches DeviceImages.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, images);
        // Granted up front so the picker goes straight to the gallery instead of asking for
        // permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);

        Activity compose = openCompose();
        // the picker's add cell, then "from the gallery"
        GridView grid = (GridView) compose.findViewById(R.id.ez_image_picker_mutil_image);
        // With no pictures picked yet, position 0 is the add cell.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        PopupWindow chooser = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        chooser.getContentView().findViewById(R.id.btn_pick_photo).performClick();
        // The picker starts the gallery for a result; the intent is only recorded here and
        // launched by hand below.
        ShadowActivity.IntentForResult pick = shadowOf(compose).getNextStartedActivityForResult();
        assertNotNull("the picker opened no gallery", pick);
        assertEquals(ImageGridActivity.class.getName(), pick.intent.getComponent().getClassName());

        Activity gallery = AppRunner.launch(pick.intent);
        GridView pictures = (GridView) gallery.findViewById(R.id.gridview);
        // The gallery lists the single picture the provider returns.
        assertEquals(1, pictures.getAdapter().getCount());
        // Clicks the selection control of the first thumbnail, not the thumbnail itself.
        pictures.getChildAt(0).findViewById(R.id.s_group).performClick();
        gallery.findViewById(R.id.btn_new_chat).performClick();
        // The gallery must finish with result code 136, the code passed on to compose below.
        assertEquals(136, shadowOf(gallery).getResultCode());
        // Hands the gallery's result back to compose as Android would, through onActivityResult.
        shadowOf(compose).receiveResult(pick.intent, 136, shadowOf(gallery).getResultIntent());
        AppRunner.settle(5);
        assertEquals(2, grid.getAdapter().getCount()); // the picture and the add cell

        // the gallery once more, confirmed as it stands: the picture is not added twice
        AppRunner.settle(5);
        // With one picture picked, the add cell has moved to position 1.
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_pick_photo).performClick();
        pick = shadowOf(compose).getNextStartedActivityForResult();
        gallery = AppRunner.launch(pick.intent);
        // Confirms with the selection as it stands, with nothing newly picked.
        gallery.findViewById(R.id.btn_new_chat).performClick();
        shadowOf(compose).receiveResult(pick.intent, 136, shadowOf(gallery).getResultIntent());
        AppRunner.settle(5);
        assertEquals(2, grid.getAdapter().getCount());

        ((EditText) compose.findViewById(R.id.comment)).setText("my first post");
        compose.findViewById(R.id.send).performClick();
        // Sending closes compose at once; the upload itself happens in the service.
        assertTrue(compose.isFinishing());
        // Brings the host back so the feed reloads and can show the new post.
        zone.restart().resume();
        runStartedService();

        List<EzGroupZoneCell> cells = cells();
        assertEquals(1, cells.size());
        EzGroupZoneCell cell = cells.get(0);
        assertEquals("my first post", ((TextView) cell.findViewById(R.id.content)).getText().toString());
        assertEquals("Bob", ((TextView) cell.findViewById(R.id.name)).getText().toString());
        // The cell's image grid has one child, the one picture that was sent.
        assertEquals(1, ((GridLayout) cell.findViewById(R.id.gridlayout)).getChildCount());
    }

    @Test
    public void aPostCarriesTheTagsPickedForIt() throws Exception {
        for (String name : new String[]{"Sports", "Music"}) {
            Map<String, String> term = new HashMap<>();
            term.put("name", name);
            // Both terms get the same vid; the tag screen below lists them.
            term.put("vid", "11");
            StubServer.addEntity("entity_taxonomy_term", term);
        }
        Activity compose = openCompose();
        // The tag picker's TagCloudView sits inside the add_branch area of compose.
        TagCloudView chosen = ZoneSession.find(compose.findViewById(R.id.add_branch), TagCloudView.class).get(0);
        chosen.performClick();
        ShadowActivity.IntentForResult pick = shadowOf(compose).getNextStartedActivityForResult();
        assertEquals(EzTagActivity.class.getName(), pick.intent.getComponent().getClassName());
        Activity tags = AppRunner.launch(pick.intent);
        AppRunner.settle(10);
        View cloud = tags.findViewById(R.id.tag_cloud_view);
        for (TextView tag : ZoneSession.find(cloud, TextView.class)) {
            // Only the Music tag is clicked, so any other tag on the post would be an error.
            if (tag.getText().toString().equals("Music")) tag.performClick();
        }
        tags.findViewById(R.id.btn_new_chat).performClick();
        // The tag screen finishes with result code 49, which is forwarded to compose unchanged.
        assertEquals(49, shadowOf(tags).getResultCode());
        shadowOf(compose).receiveResult(pick.intent, 49, shadowOf(tags).getResultIntent());

        ((EditText) compose.findViewById(R.id.comment)).setText("tagged");
        compose.findViewById(R.id.send).performClick();
        zone.restart().resume();
        runStartedService();
        EzGroupZoneCell cell = cells().get(0);
        assertEquals("tagged", ((TextView) cell.findViewById(R.id.content)).getText().toString());
        // The picked tag is shown in the cell's interest field.
        assertEquals("Music", ((TextView) cell.findViewById(R.id.interest)).getText().toString());
    }

    @Test
    public void aRefusedStoragePermissionIsTold() throws Exception {
        Activity compose = openCompose();
        GridView grid = (GridView) compose.findViewById(R.id.ez_image_picker_mutil_image);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        PopupWindow chooser = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        chooser.getContentView().findViewById(R.id.btn_pick_photo).performClick();
        // The permission is not granted in this test, so the picker asks for it instead of opening
        // the gallery.
        ShadowActivity.PermissionsRequest asked = shadowOf(compose).getLastRequestedPermission();
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, asked.requestedPermissions[0]);
        // the person refuses: Android reports it to the activity
        compose.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("存储空间权限未开启，请到设置-应用中开启存储空间权限", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anEmptyPostIsRefusedWithTheScreensMessage() throws Exception {
        Activity compose = openCompose();
        compose.findViewById(R.id.send).performClick();
        assertEquals("发送内容不能为空!", ShadowToast.getTextOfLatestToast());
        // A refused post leaves compose open.
        assertTrue(!compose.isFinishing());
    }

    @Test
    public void aFailedSendShowsTheBannerAndItsResendPostsIt() throws Exception {
        Activity compose = openCompose();
        ((EditText) compose.findViewById(R.id.comment)).setText("sent twice");
        compose.findViewById(R.id.send).performClick();
        zone.restart().resume();
        AppRunner.settle(5);
        assertEquals(1, cells().size()); // the local copy, shown at once
        // The compose screen has saved the text to a file before the upload runs; the path is
        // built exactly as shown.
        assertTrue("no local copy", new File(RuntimeEnvironment.getApplication().getFilesDir().getAbsolutePath() + "node.text").exists());

        // the network is down: the banner shows the text
        StubServer.stop();
        // The upload now fails against the stopped server, which should raise the failure banner
        // in the feed.
        runStartedService();
        TextView body = (TextView) zone.get().findViewById(R.id.body);
        assertNotNull("no failure banner", body);
        // The banner's body repeats the unsent text.
        assertTrue(body.getText().toString().contains("sent twice"));

        // back up (a fresh server, signed in again): resend posts it
        StubServer.start();
        // start brings up an empty server, so the viewer is added and signed in again before
        // resending.
        StubServer.addUser("13900000002", "secret12", "Bob");
        ZoneSession.login("13900000002", "secret12");
        // aglean is the banner's resend control.
        zone.get().findViewById(R.id.aglean).performClick();
        AppRunner.settle(40);
        List<EzGroupZoneCell> cells = cells();
        assertEquals(1, cells.size());
        assertEquals("sent twice", ((TextView) cells.get(0).findViewById(R.id.content)).getText().toString());
        // A non-empty time shows the cell now holds the server's copy of the post.
        assertTrue(((TextView) cells.get(0).findViewById(R.id.time)).getText().length() > 0);
    }

    @Test
    public void cancelOnTheBannerDropsTheUnsentPost() throws Exception {
        Activity compose = openCompose();
        ((EditText) compose.findViewById(R.id.comment)).setText("never sent");
        compose.findViewById(R.id.send).performClick();
        zone.restart().resume();
        AppRunner.settle(5);
        StubServer.stop();
        // The upload fails, as in the test above, so the banner is showing.
        runStartedService();
        StubServer.start();
        // cancle is the banner's cancel control; it is clicked after the server is back, so the
        // drop does not depend on the network being down.
        zone.get().findViewById(R.id.cancle).performClick();
        AppRunner.settle(5);
        // The local copy shown before the failure is gone from the feed.
        assertEquals(0, cells().size());
    }
}
