/*
 * Checks inviting phone contacts by SMS. A contacts provider registered before each test supplies
 * two rows, and contacts opens the invite page and waits for them. Each row's send button sends
 * one SMS and reports the number to the server, whose record invitedOnServer reads by reflection.
 * A second start of the game must show the rows as already sent. SmsDivider is installed as a
 * shadow for the whole class, and phone turns off the READ_PHONE_STATE permission on the game's
 * own TelephonyManager.
 */
package com.bridetra.unrayo.space;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;

import com.bridetra.unrayo.example.Host;
import com.bridetra.unrayo.server.CommunityServer;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.Set;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

/** The phone's contacts uploaded (510), invited by SMS, the numbers recorded (512). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land", shadows = SmsDivider.class)
public class InviteContactTest {

	@BeforeClass
	public static void startServer() {
		System.setProperty("unrayo.server", CommunityServer.start());
	}

	@AfterClass
	public static void stopServer() {
		CommunityServer.stop();
	}

	/** The phone's contacts provider, holding 张三 and 李四. */
	public static class PhoneContacts extends ContentProvider {
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Ignores the uri, the selection and the order, so every query gets the same two rows;
			// add by column name fills only the columns the projection names.
			MatrixCursor rows = new MatrixCursor(projection);
			rows.newRow().add(Phone.DISPLAY_NAME, "张三").add(Phone.NUMBER, "13800000001");
			rows.newRow().add(Phone.DISPLAY_NAME, "李四").add(Phone.NUMBER, "13800000002");
			return rows;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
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

	@Before
	public void contactsOnThePhone() {
		// Registered under the contacts authority before each test, so the game's contact queries
		// reach this provider.
		Robolectric.buildContentProvider(PhoneContacts.class).create(ContactsContract.AUTHORITY);
	}

	/** The phone numbers the server has recorded as invited (512) by the user. */
	static Set<?> invitedOnServer(String uid) throws Exception {
		// Walks CommunityServer's state field, then its users map keyed by uid, then that user's
		// invited set; a renamed field makes this throw.
		Field state = CommunityServer.class.getDeclaredField("state");
		state.setAccessible(true);
		Field users = state.getType().getDeclaredField("users");
		users.setAccessible(true);
		// state is read with a null target, as a static field.
		Object user = ((Map<?, ?>) users.get(state.get(null))).get(uid);
		Field invited = user.getClass().getDeclaredField("invited");
		invited.setAccessible(true);
		return (Set<?>) invited.get(user);
	}

	/** 小明's phone: my friends, then 邀请通讯录好友, once the contacts are in. */
	static ViewGroup contacts(Activity game) {
		Space.myFriends(game);
		Space.tap(Host.view(game, "yx_tel_button"));
		ViewGroup rows = (ViewGroup) Host.view(game, "yx_contact_content");
		// Waits for exactly the provider's two rows.
		Host.idleUntil("contacts", () -> rows.getChildCount() == 2);
		return rows;
	}

	/** The phone as the game left it: READ_PHONE_STATE never asked for, so the SIM serial is refused. */
	static TelephonyManager phone(Activity game) {
		TelephonyManager phone = (TelephonyManager) game.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(phone).setReadPhoneStatePermission(false);
		return phone;
	}

	static View send(ViewGroup row) {
		// The id is resolved through the row's own resources and package, so any row of the
		// contact list works.
		return row.findViewById(row.getResources().getIdentifier("yx_contact_send", "id", row.getContext().getPackageName()));
	}

	@Test
	public void thePhonesContactsAreInvitedBySmsAndTheRowsStaySent() throws Exception {
		Activity game = Space.startOnPhone("seed-udid-10001");
		phone(game);
		ViewGroup rows = contacts(game);
		// No toast yet: a SIM counts as present here, unlike in withoutASimNothingIsSent.
		assertNull("a SIM is in", ShadowToast.getTextOfLatestToast());
		assertEquals("张三 13800000001 发送", Space.texts(rows.getChildAt(0)).trim());
		assertEquals("李四 13800000002 发送", Space.texts(rows.getChildAt(1)).trim());

		Space.tap(send((ViewGroup) rows.getChildAt(0)));
		// The invite goes out as a multipart message; its parts are joined to compare the whole
		// text, which carries the server address from unrayo.server.
		ShadowSmsManager.TextMultipartParams sms = shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams();
		assertEquals("13800000001", sms.getDestinationAddress());
		assertEquals("我在玩星际突击，快来和我一起玩吧！下载地址：" + System.getProperty("unrayo.server") + "/files/g1.apk",
				String.join("", sms.getParts()));
		assertEquals("已邀请张三成为好友", ShadowToast.getTextOfLatestToast());
		// A row's button is disabled as soon as its invite is sent.
		assertFalse(send((ViewGroup) rows.getChildAt(0)).isEnabled());
		Space.tap(send((ViewGroup) rows.getChildAt(1)));
		assertEquals("13800000002", shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams().getDestinationAddress());
		// The numbers reach the server in the background, so the test polls the record until both
		// are in; reflection errors become AssertionError to fit the lambda.
		Host.idleUntil("512 twice", () -> {
			try {
				return invitedOnServer("10001").size() == 2;
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		});

		// A second start on the same udid reloads the contacts, and the first row shows as sent
		// with its button still disabled.
		ViewGroup again = contacts(Space.startOnPhone("seed-udid-10001"));
		assertEquals("张三 13800000001 已发送", Space.texts(again.getChildAt(0)).trim());
		assertFalse(send((ViewGroup) again.getChildAt(0)).isEnabled());
	}

	@Test
	public void withoutASimNothingIsSent() {
		Activity game = Space.startOnPhone("seed-udid-10001");
		// The SIM is set absent before the page opens, so the page warns at once.
		shadowOf(phone(game)).setSimState(TelephonyManager.SIM_STATE_ABSENT);
		// Cleared, so the null check below sees only what this test sends.
		shadowOf(SmsManager.getDefault()).clearLastSentMultipartTextMessageParams();
		ViewGroup rows = contacts(game);
		assertEquals("未检测到SIM卡", ShadowToast.getTextOfLatestToast());

		Space.tap(send((ViewGroup) rows.getChildAt(1)));
		assertEquals("sim卡异常", ShadowToast.getTextOfLatestToast());
		// No SMS went out, and the row still shows its send button text.
		assertNull(shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams());
		assertEquals("李四 13800000002 发送", Space.texts(rows.getChildAt(1)).trim());
	}
}
