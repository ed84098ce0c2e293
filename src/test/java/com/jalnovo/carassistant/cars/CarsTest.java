package com.jalnovo.carassistant.cars;

import static com.jalnovo.carassistant.AppFixture.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.jalnovo.carassistant.ControlFragment;
import com.jalnovo.carassistant.MainFragmentActivity;
import com.jalnovo.carassistant.R;
import com.jalnovo.carassistant.activity.AddCarActivity;
import com.jalnovo.carassistant.activity.CarBrandListActivity;
import com.jalnovo.carassistant.activity.CarModelListActivity;
import com.jalnovo.carassistant.activity.CarSettingsActivity;
import com.jalnovo.carassistant.activity.CarSettingsDetailsActivity;
import com.jalnovo.carassistant.activity.DeviceIdInput;
import com.jalnovo.carassistant.activity.MipcaActivityCapture;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/** My cars, add a car, edit a car, delete a car, against the platform stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CarsTest {
	@Rule
	public final TestRule run = newRun();

	/**
	 * Set by myCars and used again by tests that go back to the main screen, as the add test does
	 * to open the car picker.
	 */
	private MainFragmentActivity main;

	@Test
	public void myCarsListsThePlatformsCarsAndOpensOne() {
		CarSettingsActivity list = myCars();
		// The demo account's first car; its row carries brand, model and device number besides the
		// plate.
		String first = rowOf(list, "粤B8A8K8");
		assertTrue(first, first.contains("大众") && first.contains("帕萨特") && first.contains("860311000000101"));
		String second = rowOf(list, "粤B6Q2M1");
		assertTrue(second, second.contains("丰田") && second.contains("凯美瑞"));

		CarSettingsDetailsActivity details = openRow(list, "粤B6Q2M1");
		assertEquals("粤B6Q2M1", text(details, R.id.tv_title));
		// Expected fields of the second car in the order fields reads them; its service ended 10
		// days ago, which the screen shows as 已过期.
		assertEquals("860311000000102|粤B6Q2M1|蓝色|丰田|凯美瑞|2021款 2.0G 豪华版|LVGBE40K5MG000102|A25A000102|已过期|"
				+ day(-375) + " 00:00:00|" + day(-10) + " 23:59:59", fields(details));
	}

	@Test
	public void addCarScannedTypedAndPickedIsListedAndInThePicker() throws Exception {
		CarSettingsActivity list = myCars();
		click(list, R.id.ll_add);
		AddCarActivity add = next(list, AddCarActivity.class);

		// scan the device's code: the camera hands back a picture of it
		click(add, R.id.ll_qr_code);
		MipcaActivityCapture scan = next(add, MipcaActivityCapture.class);
		click(scan, R.id.btn_capture_camera);
		// The capture screen starts the camera; the test answers that intent itself, with a bitmap
		// of the QR code under the data extra.
		Intent camera = shadowOf(scan).getNextStartedActivity();
		shadowOf(scan).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", qr("860311000000103")));
		// Back on the form, the scanned device number triggers the platform lookup awaited below.
		handBack(add, scan);
		// the lookup fills the form with what the platform knows of the device and its service
		assertTrue(latestToast(), waitFor(() -> "有效".equals(text(add, R.id.tv_state)), 10000));
		// The scanned device comes with a service from 30 days ago to 335 days ahead, hence state
		// 有效.
		assertEquals("860311000000103|粤B3C5D7|蓝色|奥迪|奥迪A4L|2020款 40 TFSI 豪华型|LFV3A28K6L3060103|DTA060103|有效|"
				+ day(-30) + " 00:00:00|" + day(335) + " 23:59:59", fields(add));

		enter(add, R.id.ll_car_number, "粤B9K3N7");
		enter(add, R.id.ll_vin, "LBV5S3102ESJ00777");
		enter(add, R.id.ll_engin, "B48A20777");
		click(add, R.id.ll_brand);
		CarBrandListActivity brands = next(add, CarBrandListActivity.class);
		assertTrue(waitFor(() -> brandRow(brands, "宝马") != null, 10000));
		// The tap goes to the row's ll_btn child, the view that takes the click in a brand row.
		brandRow(brands, "宝马").findViewById(R.id.ll_btn).performClick();
		handBack(add, brands);
		assertEquals("宝马", text(add, R.id.tv_brand));
		// With only the brand chosen, the model is still empty, so model, year and colour are
		// picked in that order next.
		assertEquals("", text(add, R.id.tv_model));
		pick(add, R.id.ll_model, "宝马X3");
		pick(add, R.id.ll_year, "2021款 xDrive28i 豪华套装");
		pick(add, R.id.ll_color, "黑色");
		click(add, R.id.btn_submit);
		// The form closing marks success; if it never closes, the assertion message shows the
		// latest toast.
		assertTrue(latestToast(), waitFor(add::isFinishing, 10000));
		assertTrue(toastSays("添加成功！"));

		comeBack(list);
		String added = rowOf(list, "粤B9K3N7");
		// The new plate's row shows the picked model and the scanned device.
		assertTrue(added, added.contains("宝马X3") && added.contains("860311000000103"));
		// The saved car keeps the scanned device's service dates while plate, colour, brand,
		// model, year, VIN and engine are the ones entered.
		assertEquals("860311000000103|粤B9K3N7|黑色|宝马|宝马X3|2021款 xDrive28i 豪华套装|LBV5S3102ESJ00777|B48A20777|有效|"
				+ day(-30) + " 00:00:00|" + day(335) + " 23:59:59", fields(openRow(list, "粤B9K3N7")));

		// back on the main screen, the car picker offers the new car
		comeBack(main);
		click(main, R.id.main_foot_btn_control);
		tab(main, ControlFragment.class).findViewById(R.id.ll_click_choosecarnumber_showdata).performClick();
		// The car picker opens as a popup window; its list is the item_list view inside the latest
		// popup the app showed.
		ListView picker = (ListView) shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.item_list);
		assertTrue(rowWith(picker, "粤B9K3N7") >= 0 && rowWith(picker, "粤B8A8K8") >= 0);
	}

	@Test
	public void editedCarShowsItsChangesInTheList() {
		CarSettingsActivity list = myCars();
		CarSettingsDetailsActivity details = openRow(list, "粤B8A8K8");
		click(details, R.id.ll_brand);
		CarBrandListActivity brands = next(details, CarBrandListActivity.class);
		assertTrue(waitFor(() -> brandRow(brands, "比亚迪") != null, 10000));
		brandRow(brands, "比亚迪").findViewById(R.id.ll_btn).performClick();
		handBack(details, brands);
		pick(details, R.id.ll_model, "比亚迪汉");
		enter(details, R.id.ll_vin, "LC0CE4CB0N0000888");
		click(details, R.id.btn_submit);
		assertTrue(latestToast(), waitFor(details::isFinishing, 10000));
		assertTrue(toastSays("修改成功！"));

		comeBack(list);
		ListView rows = (ListView) list.findViewById(R.id.search_list);
		// The edited car's row shows the new model and no longer the old one.
		assertTrue(rowWith(rows, "比亚迪汉") >= 0 && rowWith(rows, "帕萨特") < 0);
		// The year is expected empty, as only brand and model were picked again; engine number and
		// service dates are the car's own, not edited here.
		assertEquals("860311000000101|粤B8A8K8|蓝色|比亚迪|比亚迪汉||LC0CE4CB0N0000888|DKV183001|有效|" + day(-165)
				+ " 00:00:00|" + day(200) + " 23:59:59", fields(openRow(list, "粤B8A8K8")));
	}

	@Test
	public void deletedCarIsGoneFromTheList() {
		CarSettingsActivity list = myCars();
		CarSettingsDetailsActivity details = openRow(list, "粤B6Q2M1");
		click(details, R.id.btn_delete);
		// The confirmation names the plate being deleted; 确定 confirms it.
		assertTrue(dialogText().contains("确定删除 粤B6Q2M1 吗？"));
		press("确定");
		assertTrue(latestToast(), waitFor(details::isFinishing, 10000));
		assertTrue(toastSays("删除成功！"));

		comeBack(list);
		ListView rows = (ListView) list.findViewById(R.id.search_list);
		// Only the deleted car goes: the other car is still listed.
		assertTrue(rowWith(rows, "粤B6Q2M1") < 0 && rowWith(rows, "粤B8A8K8") >= 0);
	}

	@Test
	public void addRefusesEmptyFieldsUnknownAndBoundDevices() {
		CarSettingsActivity list = myCars();
		click(list, R.id.ll_add);
		AddCarActivity add = next(list, AddCarActivity.class);
		click(add, R.id.btn_submit);
		// An empty form is refused on its first empty field, the plate.
		assertEquals("车牌号不能为空", latestToast());

		// the input screen refuses an empty field and a plate of the wrong form
		click(add, R.id.ll_car_number);
		DeviceIdInput input = next(add, DeviceIdInput.class);
		click(input, R.id.btn_right);
		assertTrue(latestToast().contains("车牌号不能为空"));
		// A plate without the province character is refused as malformed, and the input screen
		// stays open.
		type(input, R.id.et_pleace_inputinfor, "B12345");
		click(input, R.id.btn_right);
		assertTrue(latestToast().contains("车牌号格式错误"));
		assertFalse(input.isFinishing());
		type(input, R.id.et_pleace_inputinfor, "粤B1234X");
		click(input, R.id.btn_right);
		handBack(add, input);
		click(add, R.id.btn_submit);
		// With a plate in place, the next empty field, the device, is the one refused.
		assertEquals("设备号不能为空", latestToast());

		enter(add, R.id.ll_device, "860311000009999");
		assertTrue(toastSays("获取车辆信息失败:设备不存在"));
		enter(add, R.id.ll_device, "860311000000101");
		// The demo car's own device is already bound: the lookup fails, submitting is refused
		// again, and the form stays open.
		assertTrue(toastSays("获取车辆信息失败:该设备已被绑定"));
		click(add, R.id.btn_submit);
		assertTrue(toastSays("该设备已被绑定"));
		assertFalse(add.isFinishing());
	}

	/**
	 * Waits for a toast saying exactly this. Plain toasts keep their text; the app's own toast
	 * reuses one view, which holds the latest text.
	 */
	private static boolean toastSays(String text) {
		// Polls for up to 10 s for either kind of toast named below.
		return waitFor(() -> {
			if (ShadowToast.showedToast(text)) {
				return true;
			}
			for (Toast t : shadowOf(app()).getShownToasts()) {
				// texts ends each view's text with a newline, hence the appended newline in the
				// comparison.
				if (t.getView() != null && texts(t.getView()).equals(text + "\n")) {
					return true;
				}
			}
			return false;
		}, 10000);
	}

	/** Logs in, opens the Me tab and its "my cars" row, and waits for the platform's list. */
	private CarSettingsActivity myCars() {
		main = loginAsDemo();
		click(main, R.id.main_foot_btn_me);
		click(main, R.id.ll_me_car_settings);
		CarSettingsActivity list = next(main, CarSettingsActivity.class);
		// The latest dialog is the one the list shows while loading; once it is no longer showing,
		// the platform's list is in.
		assertTrue(latestToast(), waitFor(() -> !ShadowDialog.getLatestDialog().isShowing(), 10000));
		return list;
	}

	/** The texts of the list's row of the car with this plate. */
	private static String rowOf(CarSettingsActivity list, String plate) {
		ListView lv = (ListView) list.findViewById(R.id.search_list);
		// Adding the newline that texts puts after each view's text matches the plate as a whole
		// text, not as the start of a longer one.
		int i = rowWith(lv, plate + "\n");
		assertTrue(plate + " not listed", i >= 0);
		return texts(row(lv, i));
	}

	private CarSettingsDetailsActivity openRow(CarSettingsActivity list, String plate) {
		ListView lv = (ListView) list.findViewById(R.id.search_list);
		int i = rowWith(lv, plate + "\n");
		assertTrue(plate + " not listed", i >= 0);
		// Tapping the row opens that car's details, returned as the next started activity.
		tapRow(lv, i);
		return next(list, CarSettingsDetailsActivity.class);
	}

	/** Taps a form row that opens the text input screen, types the text and confirms. */
	private static void enter(Activity form, int row, String text) {
		click(form, row);
		DeviceIdInput input = next(form, DeviceIdInput.class);
		type(input, R.id.et_pleace_inputinfor, text);
		click(input, R.id.btn_right);
		// handBack returns the input screen's result to the form.
		handBack(form, input);
	}

	/** Taps a form row that opens the model/year/colour list and picks the row with this label. */
	private static void pick(Activity form, int row, String label) {
		click(form, row);
		CarModelListActivity choices = next(form, CarModelListActivity.class);
		ListView lv = (ListView) choices.findViewById(R.id.lv_model);
		// The choices load from the platform, so the row is awaited before it is tapped.
		assertTrue(waitFor(() -> rowWith(lv, label + "\n") >= 0, 10000));
		tapRow(lv, rowWith(lv, label + "\n"));
		handBack(form, choices);
		// The picked label then shows on the form.
		assertTrue(texts(form).contains(label + "\n"));
	}

	private static View brandRow(CarBrandListActivity brands, String name) {
		RecyclerView rv = (RecyclerView) brands.findViewById(R.id.rv_contacts);
		// Only the rows the RecyclerView has laid out as children are searched; returns null when
		// none is named so.
		for (int i = 0; i < rv.getChildCount(); i++) {
			View row = rv.getChildAt(i);
			if (name.equals(((TextView) row.findViewById(R.id.tv_name)).getText().toString())) {
				return row;
			}
		}
		return null;
	}

	/** The fields of the add and detail screens, in the order they show them. */
	private static String fields(Activity a) {
		int[] ids = { R.id.tv_device, R.id.tv_car_number, R.id.tv_color, R.id.tv_brand, R.id.tv_model, R.id.tv_year,
				R.id.tv_vin, R.id.tv_engin, R.id.tv_state, R.id.tv_s_time, R.id.tv_e_time };
		StringBuilder sb = new StringBuilder();
		for (int id : ids) {
			// No bar before the first field; an empty field leaves two bars side by side, as with
			// the edited car's empty year.
			sb.append(sb.length() == 0 ? "" : "|").append(text(a, id));
		}
		return sb.toString();
	}

	private static String day(int fromToday) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, fromToday);
		// Formatted in the default time zone, today plus fromToday days, e.g. day(-10) is ten days
		// back.
		return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
	}

	/** A small picture of a QR code, as a phone camera hands it back. */
	private static Bitmap qr(String text) throws Exception {
		// Encodes at 200 by 200 and copies each module into an ARGB pixel array: black where the
		// matrix bit is set, white elsewhere.
		BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
		int[] px = new int[200 * 200];
		for (int y = 0; y < 200; y++) {
			for (int x = 0; x < 200; x++) {
				px[y * 200 + x] = m.get(x, y) ? Color.BLACK : Color.WHITE;
			}
		}
		return Bitmap.createBitmap(px, 200, 200, Bitmap.Config.ARGB_8888);
	}
}
