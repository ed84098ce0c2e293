/*
 * Drives the Me tab's feedback form, feedback history and detail, and the about and terms screens
 * under Robolectric, along with two screens that the test builds straight from an intent:
 * reminders and the gender picker. Each test logs in as the demo account, then walks from screen
 * to screen with next(). It checks toasts, list rows and the text shown, so each step depends on
 * the one before it. The platform's seeded data for the demo account fixes the counts expected,
 * such as one answered feedback item and the demo cars' reminders.
 */
package com.jalnovo.carassistant.profile;

import static com.jalnovo.carassistant.AppFixture.*;
import static com.jalnovo.carassistant.profile.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalnovo.carassistant.MainFragmentActivity;
import com.jalnovo.carassistant.R;
import com.jalnovo.carassistant.activity.AboutActivity;
import com.jalnovo.carassistant.activity.BasicInforSexActivity;
import com.jalnovo.carassistant.activity.ClauseActivity;
import com.jalnovo.carassistant.activity.RemindActivity;
import com.jalnovo.carassistant.activity.Suggestion;
import com.jalnovo.carassistant.activity.SuggestionDetailActivity;
import com.jalnovo.carassistant.activity.SuggestionListActivity;
import com.jalnovo.carassistant.biz.SpBiz;
import com.jalnovo.carassistant.view.XListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Feedback, about and terms, the screens nothing starts (reminders, gender). */
@RunWith(RobolectricTestRunner.class)
public class FeedbackAboutTest {
	/**
	 * Each test runs under the rule newRun returns, which every test class in this package
	 * declares the same way.
	 */
	@Rule
	public final TestRule run = newRun();

	@Test
	public void feedbackNeedsACategoryAndLengthIsSentListedAndOpened() {
		// meTab logs in as the demo account and opens the Me tab, so every screen below is reached
		// as that user.
		MainFragmentActivity main = meTab();
		click(main, R.id.ll_me_request);
		Suggestion form = next(main, Suggestion.class);
		// 400 characters reach the limit: the field lets go of the focus, and a tap takes it back to shorten them
		type(form, R.id.et_suggestion, new String(new char[400]).replace('\0', '车'));
		assertTrue(toastShown("内容太长了"));
		assertTrue(form.findViewById(R.id.et_suggestion).requestFocus());
		type(form, R.id.et_suggestion, "远程锁车后车窗没有自动升起，希望增加关窗功能。");
		click(form, R.id.btn_submit);
		// Valid text with no category ticked is refused with the toast asking for a category.
		assertTrue(toastShown("需要勾选一个分类哦！"));
		// ll_1 and cb_sugestion tick two categories, and the history row below shows both labels
		// joined, "使用问题，功能建议".
		click(form, R.id.ll_1);
		click(form, R.id.cb_sugestion);
		// Padded with spaces, only five visible characters remain, and the form refuses them as
		// too short.
		type(form, R.id.et_suggestion, "  车窗没关好  ");
		click(form, R.id.btn_submit);
		assertTrue(toastShown("内容太短了"));
		type(form, R.id.et_suggestion, "远程锁车后车窗没有自动升起，希望增加关窗功能。");
		click(form, R.id.btn_submit);
		// The submit goes to the platform, so the success toast is awaited rather than checked at
		// once.
		assertTrue(waitFor(() -> toastShown("提交成功！"), 10000));
		// After a successful submit the form resets: the text is emptied and cb_question is
		// unticked.
		assertEquals("", ((android.widget.EditText) form.findViewById(R.id.et_suggestion)).getText().toString());
		assertFalse(((CheckBox) form.findViewById(R.id.cb_question)).isChecked());

		// btn_right on the form opens the history of submissions.
		click(form, R.id.btn_right);
		SuggestionListActivity history = next(form, SuggestionListActivity.class);
		ListView list = (ListView) history.findViewById(R.id.search_list);
		// Two rows: the item just sent plus an answered one the platform already holds for the
		// demo account.
		assertTrue(waitFor(() -> rows(list) == 2, 10000));
		String mine = texts(row(list, 0));
		// The newest item comes first, carries both category labels and has no answered mark; the
		// row text is the failure message.
		assertTrue(mine, mine.contains("使用问题，功能建议") && mine.contains("希望增加关窗功能") && !mine.contains("已回复"));
		// rowWith returns the index of the row holding that text, so the answered item is found
		// wherever it falls.
		int answered = rowWith(list, "远程启动后多久会自动熄火？");
		assertTrue(texts(row(list, answered)).contains("已回复"));

		// Opening the answered row shows its category, the reply text and who replied.
		tapRow(list, answered);
		SuggestionDetailActivity detail = next(history, SuggestionDetailActivity.class);
		String shown = texts(detail);
		assertTrue(shown, shown.contains("远程控车") && shown.contains("远程启动按您设置的等待时长运行，到时自动熄火。")
				&& shown.contains("客服小陈"));
	}

	@Test
	public void feedbackListKeepsItsRowsWhenLoadingMoreFails() throws Exception {
		MainFragmentActivity main = meTab();
		// Twenty items are added straight on the platform with the saved access token, so with the
		// one answered item the history has 21: a first page of 20 and one on the second.
		for (int i = 1; i <= 20; i++) {
			platform("/app/feedback/add", "access_token", new SpBiz(app()).getTokenAccess(), "question", "功能建议",
					"remark", "第" + i + "条：希望增加关窗功能。");
		}
		click(main, R.id.ll_me_request);
		Suggestion form = next(main, Suggestion.class);
		click(form, R.id.btn_right);
		XListView list = (XListView) next(form, SuggestionListActivity.class).findViewById(R.id.search_list);
		// Only the first page of 20 shows before loading more.
		assertTrue(waitFor(() -> rows(list) == 20, 10000));
		// the token runs out: the second page fails and the first stays; once the app refreshes the token it loads
		loadMoreFailsThenComes(list, 21);
		// The answered item is the oldest, so it ends as the 21st row, index 20.
		assertEquals(20, rowWith(list, "远程启动后多久会自动熄火？"));
	}

	@Test
	public void aboutShowsVersionLogoAndTerms() {
		MainFragmentActivity main = meTab();
		click(main, R.id.ll_me_about);
		AboutActivity about = next(main, AboutActivity.class);
		// The about screen shows the version label.
		assertTrue(texts(about).contains("Version 1.0"));
		ImageView logo = (ImageView) about.findViewById(R.id.iv_logo);
		// Waits until the logo's bitmap is one the image loader holds in its memory cache for that
		// drawable address.
		assertTrue(waitFor(() -> showsPictureFrom(logo, "drawable://2131427367"), 10000));
		// ico_logo is decoded straight from resources as the reference picture.
		Bitmap art = BitmapFactory.decodeResource(about.getResources(), R.mipmap.ico_logo);
		Bitmap shown = shown(logo);
		// Only the centre pixel is compared; for a 100x100 bitmap that is (50, 50) in each.
		assertEquals(art.getPixel(art.getWidth() / 2, art.getHeight() / 2),
				shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2));

		// Both links open ClauseActivity from the about screen, so next is taken from about each
		// time, and the title tells the two apart.
		click(about, R.id.tv_clause);
		assertTrue(texts(next(about, ClauseActivity.class)).contains("服务条款"));
		click(about, R.id.tv_user);
		assertTrue(texts(next(about, ClauseActivity.class)).contains("用户协议"));
	}

	/**
	 * A fresh gender picker on each call, taken through create, start and resume by setup, with an
	 * intent naming only the class.
	 */
	private static BasicInforSexActivity sexScreen() {
		return Robolectric.buildActivity(BasicInforSexActivity.class,
				new Intent(app(), BasicInforSexActivity.class)).setup().get();
	}

	@Test
	public void remindersAndGenderScreensOpenedByIntent() {
		// The reminders screen needs a session, so login comes first; the screen is then built
		// directly.
		loginAsDemo();
		RemindActivity remind = Robolectric.buildActivity(RemindActivity.class,
				new Intent(app(), RemindActivity.class)).setup().get();
		assertTrue(texts(remind).contains("提醒信息"));
		// the reminders of both demo cars, ten a page, newest first
		ListView list = (ListView) remind.findViewById(R.id.listview);
		// The first page holds 10 rows; row 0 is the newest reminder.
		assertTrue(waitFor(() -> rows(list) == 10, 10000));
		assertEquals("粤B6Q2M1", text(row(list, 0), R.id.carnum));
		assertEquals("服务到期提醒", text(row(list, 0), R.id.alarm_type));
		assertEquals("机构:个人车主", text(row(list, 0), R.id.depname));
		TextView more = (TextView) list.findViewById(R.id.tv_xlistview_footer);
		more.performClick();
		// Tapping the footer loads the last 2, for 12 in all, and the footer hides when nothing is
		// left.
		assertTrue(waitFor(() -> rows(list) == 12, 10000));
		assertEquals(View.GONE, more.getVisibility());

		// An empty search box is refused with a toast.
		click(remind, R.id.search_btn);
		assertTrue(toastShown("请输入设备号或车牌号"));
		type(remind, R.id.user_search_select_et, "粤B8A8K8");
		click(remind, R.id.search_btn);
		// The plate 粤B8A8K8 matches 7 reminders, and the device number 860311000000102 matches 5
		// more; 7 + 5 = 12, the whole list.
		assertTrue(waitFor(() -> rows(list) == 7, 10000));
		assertEquals("860311000000101", text(row(list, 6), R.id.imei));
		type(remind, R.id.user_search_select_et, "860311000000102");
		click(remind, R.id.search_btn);
		assertTrue(waitFor(() -> rows(list) == 5, 10000));
		assertEquals("粤B6Q2M1", text(row(list, 4), R.id.carnum));
		// another account's car is not found
		type(remind, R.id.user_search_select_et, "粤B5D9X2");
		click(remind, R.id.search_btn);
		// An empty result shows the no-data text.
		assertTrue(waitFor(() -> texts(remind).contains("暂无数据"), 10000));

		BasicInforSexActivity male = sexScreen();
		// Tapping male finishes the picker with result code 1009910 and "0" under basic_info_str;
		// female gives "1".
		click(male, R.id.fl_basic_sex_nan);
		assertTrue(male.isFinishing());
		assertEquals(1009910, shadowOf(male).getResultCode());
		assertEquals("0", shadowOf(male).getResultIntent().getStringExtra("basic_info_str"));
		BasicInforSexActivity female = sexScreen();
		click(female, R.id.fl_basic_sex_nv);
		assertEquals("1", shadowOf(female).getResultIntent().getStringExtra("basic_info_str"));
		BasicInforSexActivity cancel = sexScreen();
		// Cancel finishes with RESULT_CANCELED.
		click(cancel, R.id.fl_basic_sex_cancal);
		assertTrue(cancel.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(cancel).getResultCode());
	}
}
