/*
 * Robolectric tests of the profile screens, each starting from a fresh stub server with one
 * registered, logged-in user whose id setUp keeps. They change the nickname from the personal
 * centre and from the edit screen, decode the user's QR code image with ZXing and feed its text
 * back as a scan result, fill in the certification form, open the settings pages, pick an avatar
 * from the gallery and invite a contact by SMS. Two small content providers, registered under the
 * media and contacts authorities, answer the screens' queries with one photo and one contact.
 * Results from the picker, scanner and crop steps are passed back by hand with receiveResult.
 */
package com.ez08.module.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ez08.drupal.EZDrupalAttachment;
import com.ez08.module.chat.OtherUser;
import com.ez08.module.auth.activity.EditNameActivity;
import com.ez08.module.auth.activity.ImageGridActivity1;
import com.ez08.module.auth.activity.InvateFriendActivity;
import com.ez08.module.auth.activity.PersonInfoActivity;
import com.ez08.module.auth.activity.NameAndIdCardActivity;
import com.ez08.module.auth.activity.PersonCenterActivity;
import com.ez08.module.auth.activity.QrCodeActivity;
import com.ez08.tools.EZGlobalProperties;
import com.ez08.tools.MapItem;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.zs.app.AppRunner;
import com.zs.app.R;
import com.zs.app.ServerTest;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

import stubserver.StubServer;

/** Profile jobs: the personal centre, nickname, the user's QR code and its scan, the certification form. */
public class AccountProfileJobsTest extends ServerTest {

    /**
     * The logged-in user's id from addUser; the QR and certification tests expect it in what the
     * screens send.
     */
    private String uid;

    @Before
    public void setUp() throws Exception {
        StubServer.reset();
        EzAuthHelper.init(RuntimeEnvironment.getApplication(), EzAuthHelper.EndPoint);
        uid = StubServer.addUser("13900139000", "secret12", "Pat");
        AppRunner.login("13900139000", "secret12");
    }

    private static Fragment fragmentOf(Activity activity) {
        return ((AppCompatActivity) activity).getSupportFragmentManager().getFragments().get(0);
    }

    @Test
    public void personalCentreShowsTheUserAndChangesTheNickname() throws Exception {
        Activity center = AppRunner.launch(new Intent(RuntimeEnvironment.getApplication(), PersonCenterActivity.class));
        assertEquals("Pat", ((TextView) center.findViewById(R.id.txt_name)).getText().toString());
        ((EditText) center.findViewById(R.id.edit_nikename)).setText("Kim");
        // The change goes to the server, and the label shows the new nickname only after the reply
        // has settled.
        center.findViewById(R.id.comment_nikename).performClick();
        AppRunner.settle(30);
        assertEquals("Kim", ((TextView) center.findViewById(R.id.txt_name)).getText().toString());
        // the profile as the server now holds it, reloaded by the screen
        assertEquals("Kim", EzAuthHelper.getNickName());
    }

    @Test
    public void nicknameIsEditedAndATooLongOneIsRefused() throws Exception {
        Activity edit = AppRunner.launch(new Intent(RuntimeEnvironment.getApplication(), EditNameActivity.class));
        EditText field = (EditText) edit.findViewById(R.id.feed_back_editetext);
        assertEquals("Pat", field.getText().toString());
        field.setText("abcdefghij");
        edit.findViewById(R.id.feed_back_btn).performClick();
        // Checked before any settling, so ten characters are refused on the device with the
        // nine-character limit toast.
        assertEquals("最多支持9个字符", ShadowToast.getTextOfLatestToast());
        field.setText("Lee");
        edit.findViewById(R.id.feed_back_btn).performClick();
        AppRunner.settle(30);
        // A valid name closes the screen once the server has answered.
        assertTrue(edit.isFinishing());
        assertEquals("Lee", EzAuthHelper.getNickName());
    }

    @Test
    public void ownQrCodeScannedFromThePersonalCentreOpensTheUsersHome() throws Exception {
        Activity qr = AppRunner.launch(new Intent(RuntimeEnvironment.getApplication(), QrCodeActivity.class));
        // Takes the QR bitmap straight from the image view; its drawable must be a BitmapDrawable,
        // or the cast fails.
        Bitmap bitmap = ((BitmapDrawable) ((ImageView) qr.findViewById(R.id.qcode)).getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        // Copies every pixel into one int array, with the row stride equal to the width, as
        // ZXing's RGB luminance source expects.
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        // HybridBinarizer turns the luminance into black and white, and QRCodeReader decodes the
        // text the code carries.
        String scanned = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
        assertTrue(scanned, scanned.startsWith(EZGlobalProperties.USER_URL + "apk_down/")); // the app's server, not a LAN address

        Activity center = AppRunner.launch(new Intent(RuntimeEnvironment.getApplication(), PersonCenterActivity.class));
        center.findViewById(R.id.scan).performClick();
        // The scan button starts the scanner for a result, so the intent is read from the shadow's
        // for-result starts.
        ShadowActivity.IntentForResult scan = shadowOf(center).getNextStartedActivityForResult();
        assertNotNull("the scan opened nothing", scan);
        assertEquals(com.ez08.module.auth.activity.CodeScanActivity.class.getName(), scan.intent.getComponent().getClassName());
        Activity scanner = AppRunner.launch(scan.intent);
        // The scanner screen is launched only to check its title; its answer is supplied by hand
        // below.
        assertEquals("二维码", ((TextView) scanner.findViewById(R.id.toolbar_title)).getText().toString());
        // no camera here: the scanner's answer is the text the QR code holds
        Intent result = new Intent().putExtra("SCAN_RESULT", scanned).putExtra("SCAN_RESULT_FORMAT", "QR_CODE");
        // The centre reads SCAN_RESULT and opens the user's home, passing the user's id under uid
        // in the ezAction map.
        shadowOf(center).receiveResult(scan.intent, Activity.RESULT_OK, result);
        Intent home = AppRunner.nextStarted(10);
        assertNotNull("the scan result opened nothing", home);
        assertEquals(com.ez08.module.qz17.activity.MyMainActivity1.class.getName(), home.getComponent().getClassName());
        assertEquals(uid, ((MapItem) home.getSerializableExtra("ezAction")).getMap().get("uid"));
    }

    @Test
    public void certificationFormOpensTheCertificationPageAndAnEmptyNameIsRefused() throws Exception {
        Activity form = AppRunner.launch(new Intent(RuntimeEnvironment.getApplication(), NameAndIdCardActivity.class));
        ((EditText) form.findViewById(R.id.name)).setText("");
        form.findViewById(R.id.load_btn_new).performClick();
        // An empty name is refused first with a toast.
        assertEquals("名称不能为空!", ShadowToast.getTextOfLatestToast());
        ((EditText) form.findViewById(R.id.name)).setText("Li");
        ((EditText) form.findViewById(R.id.idcard)).setText("110101199001011234");
        form.findViewById(R.id.load_btn_new).performClick();
        Intent page = AppRunner.nextStarted(5);
        assertNotNull(page);
        assertEquals(com.ez08.activity.EZZhiMaWebViewActivity.class.getName(), page.getComponent().getClassName());
        String url = (String) ((MapItem) page.getSerializableExtra("ezAction")).getMap().get("field_article_url");
        // The certification URL must carry uid, name and certNo values; only their presence is
        // checked, not their order.
        assertTrue(url, url.contains("uid=" + uid) && url.contains("name=Li") && url.contains("certNo=110101199001011234"));
        // The form closes after opening the certification page.
        assertTrue(form.isFinishing());
    }

    @Test
    public void certificationFormOpensEmptyAndAMissingIdIsRefused() throws Exception {
        Activity form = AppRunner.launch(new Intent(RuntimeEnvironment.getApplication(), NameAndIdCardActivity.class));
        ((EditText) form.findViewById(R.id.name)).setText("Li");
        form.findViewById(R.id.load_btn_new).performClick();
        // Only the name is typed, so the ID field stays as the form opened it; the toast and the
        // absence of any started screen show that no ID was sent.
        assertEquals("身份证不能为空", ShadowToast.getTextOfLatestToast());
        assertNull("someone else's ID was sent", AppRunner.nextStarted(5));
    }

    @Test
    public void settingsOpenTheAboutPrivacyAndUseContractPages() throws Exception {
        Activity center = AppRunner.launch(new Intent(RuntimeEnvironment.getApplication(), PersonCenterActivity.class));
        center.findViewById(R.id.setting).performClick();
        // The settings screen is launched from the intent the tap recorded, since Robolectric does
        // not start it.
        Activity settings = AppRunner.launch(AppRunner.nextStarted(5));
        // Each entry pairs with a word its page must show: entries[i] with words[i].
        int[] entries = {R.id.about_app, R.id.privacy_policy, R.id.use_aggrement};
        String[] words = {"关于", "隐私协议", "协议"};
        for (int i = 0; i < entries.length; i++) {
            settings.findViewById(entries[i]).performClick();
            Activity page = AppRunner.launch(AppRunner.nextStarted(5));
            assertTrue(AppRunner.describe(page), AppRunner.describe(page).contains(words[i]));
        }
    }

    /** The device's photo library, as Android's media provider answers it: one picture. */
    public static class OnePhotoLibrary extends ContentProvider {
        /**
         * Static field, set by the test before the provider is registered; every non-thumbnail
         * query returns this path.
         */
        static String path;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
            // Builds the cursor with the columns the caller asked for; the five row values are
            // placed in that order, and addRow fails unless exactly five columns were requested.
            MatrixCursor cursor = new MatrixCursor(columns);
            // Thumbnail queries get no rows; all other queries get the one photo.
            if (!uri.toString().contains("thumbnails")) cursor.addRow(new Object[]{"1", path, "7", "Camera", 1700000000L});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Writes change nothing: insert returns null, and delete and update report zero rows.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void avatarPickedFromTheGalleryIsUploadedAndShown() throws Exception {
        // Writes a real 64 by 64 PNG under external storage, so the picked path exists and can be
        // uploaded.
        File picture = new File(Environment.getExternalStorageDirectory(), "DCIM/me.png");
        picture.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        OnePhotoLibrary.path = picture.getPath();
        // Registers the provider under the media authority, so media queries from the screens
        // reach it.
        Robolectric.setupContentProvider(OnePhotoLibrary.class, MediaStore.AUTHORITY);
        // Grants storage read permission before the gallery screen runs.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // The user has no avatar beforehand, so a non-null one later must come from this upload.
        assertNull(EzAuthHelper.getEZDrupalUser().getHeadImage());

        Activity info = AppRunner.launch(new Intent(RuntimeEnvironment.getApplication(), PersonInfoActivity.class));
        info.findViewById(R.id.user_info_avatar).performClick();
        // Tapping the avatar opens a popup menu whose pick-photo button starts the gallery for a
        // result.
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        menu.getContentView().findViewById(R.id.btn_pick_photo).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(info).getNextStartedActivityForResult();
        assertEquals(ImageGridActivity1.class.getName(), pick.intent.getComponent().getClassName());

        Activity grid = AppRunner.launch(pick.intent);
        GridView photos = (GridView) grid.findViewById(R.id.gridview);
        // The provider's single row gives one grid cell.
        assertEquals(1, photos.getAdapter().getCount());
        photos.performItemClick(null, 0, 0);
        // Tapping that cell ends the grid with result code 136.
        assertEquals(136, shadowOf(grid).getResultCode());
        // Hands the grid's code and intent back to the info screen, which then asks for a crop.
        shadowOf(info).receiveResult(pick.intent, shadowOf(grid).getResultCode(), shadowOf(grid).getResultIntent());

        ShadowActivity.IntentForResult crop = shadowOf(info).getNextStartedActivityForResult();
        // The crop step uses the system crop action.
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        // no crop app here: it answers with the picture left as it was
        shadowOf(info).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
        // Lets the upload and the profile reload finish before the user is read.
        AppRunner.settle(60);
        EZDrupalAttachment avatar = EzAuthHelper.getEZDrupalUser().getHeadImage();
        assertNotNull("the server holds no avatar", avatar);
        // Only the extension of the stored URL is checked, accepting either PNG or JPEG.
        assertTrue(avatar.getUrl(), avatar.getUrl().endsWith(".png") || avatar.getUrl().endsWith(".jpg"));
        // The source photo must still exist after the upload.
        assertTrue("the picked photo was deleted", picture.exists());
    }

    /** The device's contacts, as Android's contacts provider answers them: one person with one number. */
    public static class OneContact extends OnePhotoLibrary {
        @Override
        public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
            // Phone queries return a number only when the selection ends in "= 5", meaning contact
            // 5; any other id gets an empty cursor.
            if (uri.getPath().contains("phones")) {
                MatrixCursor phones = new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER});
                if (selection.endsWith("= 5")) phones.addRow(new Object[]{"13500135000"});
                return phones;
            }
            // Every other query returns one person, with id 5 and a has-phone value of 1.
            MatrixCursor people = new MatrixCursor(new String[]{ContactsContract.Contacts._ID,
                    ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.HAS_PHONE_NUMBER});
            people.addRow(new Object[]{"5", "Wang", "1"});
            return people;
        }
    }

    @Test
    public void friendPickedFromTheContactsIsSentTheInviteCodeBySms() throws Exception {
        // Signs in as the same user through a separate client, which then registers two friends
        // with this user's invite code.
        OtherUser pat = OtherUser.login("13900139000", "secret12");
        for (String friend : new String[]{"13700137001 Fay", "13700137002 Gus"}) { // registered with Pat's invite code
            Map<String, String> form = new HashMap<>();
            form.put("mobile", friend.split(" ")[0]);
            // Each registration needs a code first; the code the stub server sent to that friend
            // is added to the same form.
            pat.post("mobile/send_sms_code", form);
            form.put("smscode", StubServer.lastSmsCode(form.get("mobile")));
            form.put("password", "secret12");
            form.put("nickname", friend.split(" ")[1]);
            form.put("invitecode", "13900139000");
            pat.post("mobile/register", form);
        }
        // Registers the contacts provider before the invite screen starts, so its queries reach
        // the one contact.
        Robolectric.setupContentProvider(OneContact.class, ContactsContract.AUTHORITY);
        final Activity invite = AppRunner.launch(new Intent(RuntimeEnvironment.getApplication(), InvateFriendActivity.class));
        assertEquals("邀请好友", ((TextView) invite.findViewById(R.id.toolbar_title)).getText().toString());
        // Waits until both invited friends appear with their name and number; if they never do,
        // describe serves as the failure message.
        assertTrue(AppRunner.describe(invite), AppRunner.settleUntil(() -> AppRunner.describe(invite).contains("[Fay] [13700137001]")
                && AppRunner.describe(invite).contains("[Gus] [13700137002]"), 100));
        android.view.ViewGroup content = (android.view.ViewGroup) invite.findViewById(android.R.id.content);
        android.view.ViewGroup root = (android.view.ViewGroup) content.getChildAt(0);
        // Clicks every Button directly under the content root, which is how the invite button is
        // reached.
        for (int i = 0; i < root.getChildCount(); i++) {
            if (root.getChildAt(i) instanceof android.widget.Button) root.getChildAt(i).performClick(); // the invite button
        }
        ShadowActivity.IntentForResult pick = shadowOf(invite).getNextStartedActivityForResult();
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(); // the picker, answered below
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // Answers the picker with the content URI of contact 5, so the screen then queries that
        // contact's phones.
        shadowOf(invite).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "5")));
        Intent sms = AppRunner.nextStarted(50);
        assertNotNull("no message was prepared", sms);
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        // The message goes to the contact's one number through an smsto URI.
        assertEquals("smsto:13500135000", sms.getDataString());
        // the server's invite code of this user
        assertEquals("尊敬的Wang先生，您的邀请码是13900139000", sms.getStringExtra("sms_body").trim());
    }
}
