/*
 * Exercises the demo user's profile screen. It checks that the screen shows the stored user, then
 * saves each single-field edit, the gender and birthday dialogs and the region picker, and reads
 * every saved value back from UserBiz. The editor's checks on email and phone, and the refusal of
 * a future birthday, run on their own. The avatar flow plays the camera, gallery and crop steps by
 * hand: it writes bitmap files where the app's intents point, returns results through the shadow
 * activity, and checks the uploaded size and the image each screen shows.
 */
package com.jalnovo.carassistant.profile;

import static com.jalnovo.carassistant.AppFixture.*;
import static com.jalnovo.carassistant.profile.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ListView;

import com.jalnovo.carassistant.MainFragmentActivity;
import com.jalnovo.carassistant.R;
import com.jalnovo.carassistant.TApplication;
import com.jalnovo.carassistant.activity.BasicInforNiNameActivity;
import com.jalnovo.carassistant.activity.BasicInformationActivity;
import com.jalnovo.carassistant.activity.UserPicActivity;
import com.jalnovo.carassistant.biz.UserBiz;
import com.jalnovo.carassistant.model.UserInfo;
import com.jalnovo.carassistant.view.city.LetterSortActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Calendar;

/** The profile and its edits, with the editor's and the birthday's checks; the avatar. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
	/**
	 * Each test runs under the rule newRun returns.
	 */
	@Rule
	public final TestRule run = newRun();

	/**
	 * The profile opens from the Me tab's header row.
	 */
	private static BasicInformationActivity profile(MainFragmentActivity main) {
		click(main, R.id.ll_me_titile);
		return next(main, BasicInformationActivity.class);
	}

	/** Edits one field in the single-field editor and waits until the profile shows the saved value. */
	private static void edit(BasicInformationActivity basic, int row, int view, String value) {
		click(basic, row);
		BasicInforNiNameActivity editor = next(basic, BasicInforNiNameActivity.class);
		type(editor, R.id.et_pleace_inputinfor, value);
		click(editor, R.id.btn_right);
		// The editor finishing means it accepted the value; the latest toast explains a refusal.
		assertTrue("editor refused " + value + ": " + latestToast(), editor.isFinishing());
		// The editor's result is handed back to the profile before the profile's view is polled.
		handBack(basic, editor);
		assertTrue("not saved: " + value + " " + latestToast(), waitFor(() -> value.equals(text(basic, view)), 10000));
	}

	/**
	 * The demo user's record, as UserBiz returns it for the login name.
	 */
	private static UserInfo stored() {
		return UserBiz.getInstance().getInfoByLoginName(DEMO_PHONE);
	}

	@Test
	public void profileShowsTheUserAndSavesEachEdit() {
		BasicInformationActivity basic = profile(meTab());
		String screen = texts(basic);
		// The phone number is shown masked, with its middle four digits hidden.
		for (String s : new String[] {"138****8000", "老陈", "陈明", "男", "1986-5-20", "广东省 深圳市 福田区",
				"chenming@example.com"}) {
			assertTrue(s + " not in\n" + screen, screen.contains(s));
		}

		edit(basic, R.id.fl_basicinfo_niname, R.id.tv_basic_niname, "小陈");
		edit(basic, R.id.fl_basicinfo_name, R.id.tv_basicinfo_name, "陈小明");
		edit(basic, R.id.fl_basicinfo_qq, R.id.tv_qqStr, "12345678");
		edit(basic, R.id.fl_basicinfo_email, R.id.tv_emailstr, "xiaoming@mail.example.org");
		// The phone fields accept an 11-digit mobile and a 12-digit landline.
		edit(basic, R.id.fl_basicinfo_phoneone, R.id.tv_phonestr1, "13912345678");
		edit(basic, R.id.fl_basicinfo_phonetwo, R.id.tv_phonestr2, "075512345678");
		assertTrue(toastShown("修改成功！"));

		click(basic, R.id.fl_sextext);
		// The gender dialog: pick ll_girl, then confirm; the screen shows "女", and the stored
		// gender is "2".
		Dialog sex = ShadowDialog.getLatestDialog();
		sex.findViewById(R.id.ll_girl).performClick();
		sex.findViewById(R.id.tv_comfirn).performClick();
		assertTrue(waitFor(() -> "女".equals(text(basic, R.id.tv_sextext)), 10000));

		click(basic, R.id.fl_basicinfo_birthday);
		Dialog picker = ShadowDialog.getLatestDialog();
		// The DatePicker is found inside the dialog's decor view; Calendar.MARCH is month 2
		// counting from zero, and the screen shows the date unpadded as "1990-3-7".
		find(picker.getWindow().getDecorView(), DatePicker.class).updateDate(1990, Calendar.MARCH, 7);
		picker.findViewById(R.id.tv_finish).performClick();
		assertTrue(waitFor(() -> "1990-3-7".equals(text(basic, R.id.tv_birthdaystr)), 10000));

		click(basic, R.id.fl_basic_regionstr);
		LetterSortActivity regions = next(basic, LetterSortActivity.class);
		ListView list = (ListView) regions.findViewById(R.id.lv_letter_sort);
		// Picking 杭州 in the region picker shows "浙江 杭州", province then city.
		tapRow(list, rowWith(list, "杭州"));
		handBack(basic, regions);
		assertTrue(waitFor(() -> "浙江 杭州".equals(text(basic, R.id.tv_regionstr)), 10000));

		// Every edit above reached the stored record, not only the screen.
		UserInfo kept = stored();
		assertEquals("小陈", kept.getNickName());
		assertEquals("陈小明", kept.getName());
		assertEquals("12345678", kept.getQq());
		assertEquals("xiaoming@mail.example.org", kept.getEmail());
		assertEquals("13912345678", kept.getPhone());
		assertEquals("075512345678", kept.getPhone1());
		assertEquals("2", kept.getGender());
		assertEquals("1990-3-7", kept.getBirthDay());
		assertEquals("浙江 杭州", kept.getRegion());
	}

	@Test
	public void editorRefusesABadEmailOrPhoneNumber() {
		// Built directly; the pref_str_niname extra names the field by its label, here the email.
		BasicInforNiNameActivity email = Robolectric.buildActivity(BasicInforNiNameActivity.class,
				new Intent(app(), BasicInforNiNameActivity.class).putExtra("pref_str_niname", "邮箱")).setup().get();
		// An address with no dot after the @ is refused, and the editor stays open.
		type(email, R.id.et_pleace_inputinfor, "chenming@example");
		click(email, R.id.btn_right);
		assertTrue(toastShown("请正确输入您的邮箱"));
		assertFalse(email.isFinishing());

		BasicInforNiNameActivity phone = Robolectric.buildActivity(BasicInforNiNameActivity.class,
				new Intent(app(), BasicInforNiNameActivity.class).putExtra("pref_str_niname", "电话1")).setup().get();
		// An empty phone field is refused, with the field's label in the toast.
		click(phone, R.id.btn_right);
		assertTrue(toastShown("请正确输入电话1"));
		assertFalse(phone.isFinishing());
	}

	@Test
	public void birthdayInTheFutureIsRefused() {
		BasicInformationActivity basic = profile(meTab());
		Calendar tomorrow = Calendar.getInstance();
		tomorrow.add(Calendar.DAY_OF_MONTH, 1);
		click(basic, R.id.fl_basicinfo_birthday);
		Dialog picker = ShadowDialog.getLatestDialog();
		// Calendar months and DatePicker months both count from zero, so the value passes through
		// unchanged.
		find(picker.getWindow().getDecorView(), DatePicker.class).updateDate(tomorrow.get(Calendar.YEAR),
				tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH));
		picker.findViewById(R.id.tv_finish).performClick();
		assertTrue(toastShown("对不起，！您设置的出生日期大于今天，请重新设置！"));
		// The refusal leaves the birthday unchanged, both on screen and in storage.
		assertEquals("1986-5-20", text(basic, R.id.tv_birthdaystr));
		assertEquals("1986-5-20", stored().getBirthDay());
	}

	/** Writes a picture where the camera or the crop writes its result. */
	private static void picture(Uri where, int width, int height) throws Exception {
		Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		b.eraseColor(Color.BLUE);
		// The Uri's path is opened as a file, so this works only for file Uris.
		FileOutputStream out = new FileOutputStream(new File(where.getPath()));
		// A blue JPEG at quality 90.
		b.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
	}

	/** The width and height of the picture the platform serves at this address. */
	private static String servedSize(String url) throws Exception {
		InputStream in = new URL(url).openStream();
		BitmapFactory.Options o = new BitmapFactory.Options();
		// inJustDecodeBounds reads only the header, filling outWidth and outHeight without
		// building a bitmap.
		o.inJustDecodeBounds = true;
		BitmapFactory.decodeStream(in, null, o);
		in.close();
		return o.outWidth + "x" + o.outHeight;
	}

	/**
	 * Plays the crop step as the host's crop activity does (a square of the given side), then waits until the
	 * picture is uploaded and saved; returns its address.
	 */
	private static String crop(BasicInformationActivity basic, Uri source, int side) throws Exception {
		// The crop must be the next activity started for a result, and it must take the given Uri
		// as its source.
		IntentForResult crop = shadowOf(basic).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		assertEquals(source, crop.intent.getData());
		// The path before the crop is kept so the wait can see it change.
		String before = TApplication.getInstance().getCurrentUserInfo().getPicPath();
		// The cropped square is written to the file the crop intent names as its output.
		picture((Uri) crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT), side, side);
		// The result carries an empty intent, because the picture is in the output file.
		shadowOf(basic).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
		assertTrue("not uploaded: " + latestToast(), waitFor(() -> {
			String now = TApplication.getInstance().getCurrentUserInfo().getPicPath();
			return now != null && !now.isEmpty() && !now.equals(before);
		}, 10000));
		String url = TApplication.getInstance().getCurrentUserInfo().getPicPathAbs();
		// the crop, scaled to 600 wide before the upload
		assertEquals("600x600", servedSize(url));
		// The current user's path matches the stored record.
		assertEquals(TApplication.getInstance().getCurrentUserInfo().getPicPath(), stored().getPicPath());
		assertTrue(waitFor(() -> showsPictureFrom((ImageView) basic.findViewById(R.id.iv_seximg), url), 10000));
		return url;
	}

	@Test
	public void avatarTakenOrPickedIsCroppedUploadedAndShown() throws Exception {
		MainFragmentActivity main = meTab();
		BasicInformationActivity basic = profile(main);

		// Tapping the avatar opens the chooser dialog; fl_basic_sex_nan in it starts the camera.
		click(basic, R.id.iv_seximg);
		ShadowDialog.getLatestDialog().findViewById(R.id.fl_basic_sex_nan).performClick();
		IntentForResult camera = shadowOf(basic).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		Uri photo = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The camera writes an 800x600 photo to the Uri it was given, then the crop makes a 300
		// square of it.
		picture(photo, 800, 600);
		// The data is null because the photo lies at the output Uri.
		shadowOf(basic).receiveResult(camera.intent, Activity.RESULT_OK, null);
		String taken = crop(basic, photo, 300);
		comeBack(main);
		// Back on the main screen, the Me tab's header shows the new avatar.
		assertTrue(waitFor(() -> showsPictureFrom((ImageView) main.findViewById(R.id.iv_me_titile), taken), 10000));

		// A second entry point opens the same dialog, where fl_basic_sex_nv starts the gallery.
		click(basic, R.id.MenuSez_ll_one_addfour);
		ShadowDialog.getLatestDialog().findViewById(R.id.fl_basic_sex_nv).performClick();
		IntentForResult gallery = shadowOf(basic).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
		// A content Uri is returned as the pick; only the crop's output file is written, so
		// nothing needs to exist at this Uri.
		Uri picked = Uri.parse("content://media/external/images/media/7");
		shadowOf(basic).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(picked));
		String chosen = crop(basic, picked, 200);
		comeBack(main);
		assertTrue(waitFor(() -> showsPictureFrom((ImageView) main.findViewById(R.id.iv_me_titile), chosen), 10000));

		click(basic, R.id.iv_seximg);
		// fl_pic opens the full avatar screen, which shows the latest upload.
		ShadowDialog.getLatestDialog().findViewById(R.id.fl_pic).performClick();
		UserPicActivity pic = next(basic, UserPicActivity.class);
		assertTrue(texts(pic).contains("个人头像"));
		assertTrue(waitFor(() -> showsPictureFrom((ImageView) pic.findViewById(R.id.iv_pic), chosen), 10000));
	}
}
