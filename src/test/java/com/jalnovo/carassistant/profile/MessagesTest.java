package com.jalnovo.carassistant.profile;

import static com.jalnovo.carassistant.AppFixture.*;
import static com.jalnovo.carassistant.profile.Screens.*;
import static org.junit.Assert.*;

import android.view.View;
import android.widget.TextView;

import com.jalnovo.carassistant.MainFragmentActivity;
import com.jalnovo.carassistant.R;
import com.jalnovo.carassistant.activity.MessageDetailActivity;
import com.jalnovo.carassistant.activity.MessageListActivity;
import com.jalnovo.carassistant.view.XListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import platform.PlatformServer;

/** System messages: the list from the car tab, load more, opening one marks it read; the unread count falls. */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {
	@Rule
	public final TestRule run = newRun();

	/**
	 * A hidden badge reads as "", so tests compare against the count only while it shows.
	 */
	private static String unread(MainFragmentActivity main) {
		TextView count = (TextView) main.findViewById(R.id.tv_msg_count);
		return count.getVisibility() == View.VISIBLE ? count.getText().toString() : "";
	}

	@Test
	public void messagesLoadMoreAndOpeningOneMarksItRead() {
		MainFragmentActivity main = loginAsDemo();
		click(main, R.id.main_foot_btn_car);
		// The demo account starts with 3 unread messages.
		assertTrue(waitFor(() -> "3".equals(unread(main)), 10000));
		// a page holds 20 messages: 20 new ones push the older ones to the second page
		for (int i = 1; i <= 20; i++) {
			PlatformServer.sendMessage(DEMO_PHONE, "活动通知" + i, "第" + i + "期车主活动报名开始。");
		}
		// Coming back to the tab makes it reload the count: 3 + 20 = 23.
		comeBack(main);
		assertTrue(waitFor(() -> "23".equals(unread(main)), 10000));

		click(main, R.id.ll_msg);
		MessageListActivity messages = next(main, MessageListActivity.class);
		XListView list = (XListView) messages.findViewById(R.id.search_list);
		assertTrue(waitFor(() -> rows(list) == 20, 10000));
		// The oldest message is not on the first page of 20.
		assertEquals(-1, rowWith(list, "系统升级通知"));
		TextView more = (TextView) list.findViewById(R.id.tv_xlistview_footer);
		assertEquals(View.VISIBLE, more.getVisibility());
		// the token runs out: the second page fails and the first stays; once the app refreshes the token it loads
		loadMoreFailsThenComes(list, 24);
		assertEquals(View.GONE, more.getVisibility());

		int upgrade = rowWith(list, "系统升级通知");
		// A visible state mark means unread.
		assertEquals(View.VISIBLE, row(list, upgrade).findViewById(R.id.tv_state).getVisibility());
		assertTrue(texts(row(list, rowWith(list, "服务已到期"))).contains("车牌号：粤B6Q2M1"));
		tapRow(list, upgrade);
		MessageDetailActivity detail = next(messages, MessageDetailActivity.class);
		String shown = texts(detail);
		assertTrue(shown, shown.contains("消息详情") && shown.contains("系统升级通知")
				&& shown.contains("平台将于本周日凌晨2点至4点升级，期间远程控车暂停使用。"));
		// The same row's mark hides after opening, without reloading the list.
		assertEquals(View.GONE, row(list, upgrade).findViewById(R.id.tv_state).getVisibility());
		// the app's process ended while the detail was open: made again from its intent, it closes instead of crashing
		MessageDetailActivity.info = null;
		assertTrue(Robolectric.buildActivity(MessageDetailActivity.class, detail.getIntent()).create().get().isFinishing());

		comeBack(main);
		// One read: 23 becomes 22.
		assertTrue(waitFor(() -> "22".equals(unread(main)), 10000));
	}
}
