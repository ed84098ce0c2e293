/*
 * Covers the order list and order detail, the renewal flow opened from the control tab's expiry
 * dialog through to the payment screen, and the list and detail of the demo account's service
 * packages. Each test reaches its screens through next() after logging in, waits for platform
 * data, and checks the visible text with assertShows. Three of the tests then clear a detail
 * screen's static info and rebuild the screen from its intent to check that it finishes itself.
 * The last test grows the package list past one page to exercise a failing load-more.
 */
package com.jalnovo.carassistant.profile;

import static com.jalnovo.carassistant.AppFixture.*;
import static com.jalnovo.carassistant.profile.Screens.*;
import static org.junit.Assert.*;

import android.os.Bundle;
import android.widget.Button;
import android.widget.ListView;

import com.jalnovo.carassistant.ControlFragment;
import com.jalnovo.carassistant.MainFragmentActivity;
import com.jalnovo.carassistant.R;
import com.jalnovo.carassistant.activity.MyServiceDetailActivity;
import com.jalnovo.carassistant.activity.MyServiceListActivity;
import com.jalnovo.carassistant.activity.OrderDetailActivity;
import com.jalnovo.carassistant.activity.OrderListActivity;
import com.jalnovo.carassistant.activity.ServiceDetailActivity;
import com.jalnovo.carassistant.activity.ServiceListActivity;
import com.jalnovo.carassistant.biz.CarInfoBiz;
import com.jalnovo.carassistant.view.XListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import platform.PlatformServer;

/** Orders, service packages to renew (from the control tab's expiry dialog), my service packages. */
@RunWith(RobolectricTestRunner.class)
public class OrdersServicesTest {
	/**
	 * Each test runs under the rule newRun returns.
	 */
	@Rule
	public final TestRule run = newRun();

	/**
	 * Every part must be a substring of screen; on a miss it reports the missing part and the
	 * whole text, and with no parts it passes.
	 */
	private static void assertShows(String screen, String... parts) {
		for (String s : parts) {
			assertTrue(s + " not in\n" + screen, screen.contains(s));
		}
	}

	@Test
	public void ordersListAndOneOpened() {
		MainFragmentActivity main = meTab();
		click(main, R.id.tv_my_order);
		OrderListActivity orders = next(main, OrderListActivity.class);
		ListView list = (ListView) orders.findViewById(R.id.search_list);
		// The demo account has three orders.
		assertTrue(waitFor(() -> rows(list) == 3, 10000));
		// The unpaid order's row shows its status and the 298.00元 amount.
		assertShows(texts(row(list, rowWith(list, "CA00000703"))), "待支付", "298.00元");

		tapRow(list, rowWith(list, "CA00000702"));
		OrderDetailActivity detail = next(orders, OrderDetailActivity.class);
		// The detail fills in after it opens, so the package name is awaited first.
		assertTrue(waitFor(() -> texts(detail).contains("基础服务包"), 10000));
		// The detail shows the order number, plate, device number, payment method, status, both
		// amounts and the 12-month term.
		assertShows(texts(detail), "订单详情", "CA00000702", "粤B6Q2M1", "860311000000102", "支付宝", "已支付",
				"298.00元", "360.00元", "12个月");

		// the system ends the app's process in the background and brings the detail back: it closes
		OrderDetailActivity.info = null;
		// The non-null Bundle makes the create look like a restore from saved state.
		assertTrue(Robolectric.buildActivity(OrderDetailActivity.class, detail.getIntent()).setup(new Bundle()).get()
				.isFinishing());
	}

	@Test
	public void expiredServiceIsRenewedFromTheControlTab() {
		// The car is picked on the control tab, and the current car is awaited through CarInfoBiz
		// before locking, so the expiry check applies to 粤B6Q2M1.
		MainFragmentActivity main = loginAsDemo();
		pickCar(tab(main, ControlFragment.class), "粤B6Q2M1");
		assertTrue(waitFor(() -> "粤B6Q2M1".equals(CarInfoBiz.getInstance().getCurrentCarInfo().getCarNumber()), 10000));

		// With that car's service expired, the lock shows the expiry dialog, and "续费" is its renew
		// button.
		click(main, R.id.ib_lock);
		assertShows(dialogText(), "服务到期提醒", "您的服务已过期");
		press("续费");
		// the tab opens the list half a second after the tap
		later(500);
		ServiceListActivity renew = next(main, ServiceListActivity.class);
		ListView list = (ListView) renew.findViewById(R.id.search_list);
		assertTrue(waitFor(() -> rows(list) == 3, 10000));
		assertShows(texts(renew), "套餐续费", "基础服务包", "12个月298.00元", "尊享服务包", "24个月598.00元");

		// Submit sits inside the list and stays disabled until a package is selected.
		Button submit = (Button) list.findViewById(R.id.btn_submit);
		assertFalse(submit.isEnabled());
		int premium = rowWith(list, "尊享服务包");
		// Taps toggle the selection: the first enables submit and marks tv_check, the second
		// clears it, and the third selects the package again before submitting.
		tapRow(list, premium);
		assertTrue(submit.isEnabled());
		assertTrue(row(list, premium).findViewById(R.id.tv_check).isSelected());
		tapRow(list, premium);
		assertFalse(submit.isEnabled());
		tapRow(list, premium);
		submit.performClick();
		ServiceDetailActivity pay = next(renew, ServiceDetailActivity.class);
		// The payment screen shows the chosen package's term, name and price.
		assertShows(texts(pay), "支付费用", "服务期限：24个月", "套餐名称：尊享服务包", "付款金额：598.00元");

		// the system ends the app's process in the background and brings the payment back: it closes
		ServiceDetailActivity.info = null;
		// Same restore check as for the order detail, here on the payment screen.
		assertTrue(Robolectric.buildActivity(ServiceDetailActivity.class, pay.getIntent()).setup(new Bundle()).get()
				.isFinishing());
	}

	@Test
	public void myServicePackagesAndOneOpened() {
		MainFragmentActivity main = meTab();
		click(main, R.id.tv_my_service);
		MyServiceListActivity mine = next(main, MyServiceListActivity.class);
		ListView list = (ListView) mine.findViewById(R.id.search_list);
		// The demo account has two packages, one active and one expired.
		assertTrue(waitFor(() -> rows(list) == 2, 10000));
		assertShows(texts(mine), "基础服务包", "服务中", "已过期");

		tapRow(list, rowWith(list, "已过期"));
		MyServiceDetailActivity detail = next(mine, MyServiceDetailActivity.class);
		assertTrue(waitFor(() -> texts(detail).contains("粤B6Q2M1"), 10000));
		assertShows(texts(detail), "860311000000102", "基础服务包", "已过期", "298.00元", "12个月");

		// the system ends the app's process in the background and brings the detail back: it closes
		MyServiceDetailActivity.info = null;
		assertTrue(Robolectric.buildActivity(MyServiceDetailActivity.class, detail.getIntent()).setup(new Bundle()).get()
				.isFinishing());
	}

	@Test
	public void myPackagesLoadMoreThatFailsKeepsTheRowsAndAsksForThatPageAgain() {
		// After renewService for that device with 20, the list ends with 22 rows: 20 on the first
		// page and 2 on the second.
		PlatformServer.renewService("860311000000101", 20);
		MainFragmentActivity main = meTab();
		click(main, R.id.tv_my_service);
		MyServiceListActivity mine = next(main, MyServiceListActivity.class);
		XListView list = (XListView) mine.findViewById(R.id.search_list);
		assertTrue(waitFor(() -> rows(list) == 20, 10000));
		loadMoreFailsThenComes(list, 22);
	}
}
