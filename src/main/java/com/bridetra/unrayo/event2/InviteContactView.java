package com.bridetra.unrayo.event2;

import android.content.Context;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Build;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bridetra.unrayo.UnrayoConfig;
import com.bridetra.unrayo.event2.login.ContactEntry;
import com.bridetra.unrayo.message.MessageReceiver;
import com.bridetra.unrayo.message.SmsResultCallback;
import com.bridetra.unrayo.message.SmsSender;
import com.bridetra.unrayo.net.NetworkTypeProvider;
import com.bridetra.unrayo.response.ContactShareResponse;
import com.bridetra.unrayo.util.AppConfig;
import com.bridetra.unrayo.util.InvitedPhoneStore;
import com.bridetra.unrayo.util.ResourceUtil;
import com.bridetra.unrayo.util.ToastUtil;
import com.bridetra.unrayo.view.UnrayoViewWrapper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;

/**
 * Card that lists contacts to invite by SMS. Numbers already invited are kept in
 * InvitedPhoneStore, so their rows stay disabled when the card is built again.
 */
public class InviteContactView extends BaseCard implements View.OnClickListener {

	private RelativeLayout titleLayout;
	private UnrayoViewWrapper viewWrapper;
	private Context context;
	private LayoutInflater inflater;
	LinearLayout contactContainer;
	private TextView phoneView;
	Button sendButton;
	private TextView nameView;
	private TelephonyManager telephonyManager;
	private MessageReceiver sendReceiver;
	private MessageReceiver deliveredReceiver;
	private String headText;
	private String tailText;
	private List<LinkedHashMap<String, String>> contacts = new LinkedList<LinkedHashMap<String, String>>();

	public void initView(Object arg) {
		page = ViewType.VT_InviteContact;
		inflater = UnrayoConfig.activity.getLayoutInflater();
		titleView = inflater.inflate(ResourceUtil.getLayoutRes(
				UnrayoConfig.activity, "yx_invite_contact_title"), null);
		bodyView = inflater.inflate(ResourceUtil.getLayoutRes(
				UnrayoConfig.activity, "yx_invite_contact_content"), null);
		context = bodyView.getContext();

		viewWrapper = (UnrayoViewWrapper) bodyView
				.findViewById(getViewId(context, "yx_view_wrapper"));
		titleLayout = (RelativeLayout) titleView
				.findViewById(getViewId(context, "yx_home_title_left"));
		titleLayout.setOnClickListener(this);

		contactContainer = (LinearLayout) bodyView
				.findViewById(getViewId(context, "yx_contact_content"));

		telephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		// A missing or empty SIM serial only shows a toast. Setup still continues and the contact
		// list is still requested.
		if (!hasSim(telephonyManager)) {
			ToastUtil.showToast(context,
					getStringValue(context,"yx_no_sim"));
		}
		viewWrapper.showLoading();
		viewWrapper.hideError();

		SmsResultCallback smsCallback = new SmsResultCallback() {

			@Override
			public void onResult(boolean result) {
			}
		};
		// 注册了短信发送状态receiver
		IntentFilter sendFilter = new IntentFilter(SmsSender.ACTION_SENT);
		// Both receivers share one callback, and that callback ignores the result. Sent and
		// delivered reports therefore change nothing on screen.
		sendReceiver = new MessageReceiver(smsCallback);
		register(sendReceiver, sendFilter);
		IntentFilter deliveredFilter = new IntentFilter(
				SmsSender.ACTION_DELIVERED);
		deliveredReceiver = new MessageReceiver(smsCallback);
		register(deliveredReceiver, deliveredFilter);
		// Contacts arrive later through handleResult. The loading state shown above stays up until
		// then.
		requestContacts();

	}

	/**
	 * Whether the SIM serial can be read. The serial is refused (SecurityException) without
	 * READ_PHONE_STATE granted at run time, and on Android 10 and later to every ordinary app; then
	 * the SIM state, which needs no permission, tells whether a SIM is in.
	 */
	private static boolean hasSim(TelephonyManager telephonyManager) {
		try {
			String serialNumber = telephonyManager.getSimSerialNumber();
			return serialNumber != null && !serialNumber.equals("");
		} catch (SecurityException e) {
			return telephonyManager.getSimState() != TelephonyManager.SIM_STATE_ABSENT;
		}
	}

	/**
	 * Registers a receiver of the SMS reports, which SmsSender's PendingIntents send from this app
	 * alone. From Android 14, for apps that target it, such a receiver must be registered as not
	 * exported, or registerReceiver throws.
	 */
	private void register(MessageReceiver receiver, IntentFilter filter) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			context.registerReceiver(receiver, filter);
		}
	}

	/**
	 * Hands the phone's contacts on to be uploaded (510); with none to read, the list kept on the
	 * server is asked for (511). Both replies carry the list to show.
	 */
	private void requestContacts() {
		ArrayList<ContactEntry> phoneContacts = readPhoneContacts();
		// The hashCode identifies this card so that the navigator can route the result or error
		// back to it.
		ViewNavigator.getInstance().handleEvent(page, phoneContacts.isEmpty()
				? EventType.ET_InviteContactView_Download_Contact
				: EventType.ET_InviteContactView_Upload_Contact, phoneContacts,
				this.hashCode());
	}

	/**
	 * The name and number of each phone number in the phone's contacts; none without READ_CONTACTS.
	 */
	private ArrayList<ContactEntry> readPhoneContacts() {
		ArrayList<ContactEntry> list = new ArrayList<ContactEntry>();
		Cursor cursor;
		try {
			cursor = context.getContentResolver().query(Phone.CONTENT_URI,
					new String[] { Phone.DISPLAY_NAME, Phone.NUMBER }, null, null, null);
		} catch (SecurityException e) {
			return list;
		}
		while (cursor != null && cursor.moveToNext()) {
			ContactEntry contact = new ContactEntry();
			contact.setName(cursor.getString(0));
			contact.setPhone(cursor.getString(1));
			list.add(contact);
		}
		if (cursor != null) {
			cursor.close();
		}
		return list;
	}

	@Override
	public void handleError(EventType eventType, int errorcode) {
		super.handleError(eventType, errorcode);
		switch (eventType) {
		case ET_InviteContactView_Download_Contact:
		case ET_InviteContactView_Upload_Contact:
			// Only these three codes switch to the error view. Any other code leaves the loading
			// indicator showing.
			if (errorcode == 1000
					|| errorcode == 504
					|| errorcode == 901) {
				viewWrapper.showError();
				viewWrapper.hideLoading();
			}
			break;
		}
	}

	@Override
	public void handleResult(EventType eventType, Object result) {
		switch (eventType) {
		case ET_InviteContactView_Download_Contact:
			if (result instanceof ContactShareResponse) {
				ContactShareResponse response = (ContactShareResponse) result;
				ArrayList<ContactEntry> contacts = response.getContacts();
				headText = response.getMessageContent();
				tailText = response.getDownUrl();
				// This replaces the list. renderContacts appends rows to contactContainer and
				// never removes earlier ones.
				this.contacts = toContactMaps(contacts);
				renderContacts();
			}
			break;
		case ET_InviteContactView_Upload_Contact:
			boolean connected = NetworkTypeProvider.isConnected(context);
			if (connected) {
				ContactShareResponse response = (ContactShareResponse) result;
				ArrayList<ContactEntry> contacts = response.getContacts();
				headText = response.getMessageContent();
				tailText = response.getDownUrl();
				this.contacts = toContactMaps(contacts);
				// An upload result is always stored, but it is drawn only when AppConfig is
				// enabled.
				if (AppConfig.isEnabled(context)) {
					renderContacts();
				}
			} else {
				viewWrapper.showError();
				viewWrapper.hideLoading();
			}
			break;
		}

	}

	@Override
	public void onClick(View v) {
		if (v == titleLayout) {
			ViewNavigator.getInstance().handleEvent(page,
					EventType.ET_BackToLastView, null, this.hashCode());
		}
	}

	private void renderContacts() {
		// With no contacts, a toast is shown, loading and error are both hidden, and no rows are
		// added.
		if (contacts == null || contacts.size() == 0) {
			ToastUtil.showToast(context, getStringValue(context,"yx_no_friends"));
			viewWrapper.hideLoading();
			viewWrapper.hideError();
			return;
		}
		// This set is loaded once and shared by every row's listener. Each send adds to it and
		// saves the whole set, so earlier sends are kept.
		LinkedHashSet<String> stored = InvitedPhoneStore
				.loadInvitedPhones(context);// 本地存储已发信息的号码的集合
		// Nothing stored yet starts an empty set, so the first send has a set to add to.
		final LinkedHashSet<String> phones = stored != null ? stored : new LinkedHashSet<String>();
		for (int i = 0, size = contacts.size(); i < size; i++) {
			LinkedHashMap<String, String> map = contacts.get(i);
			final String name = map.get("name");
			final String phone = map.get("phone");
			String isSend;
			// The send state comes from the store, not from the map's isSend entry, which is
			// always "no". A null store counts as nothing sent.
			if (phones != null && phones.contains(phone)) {
				isSend = "yes";
			} else {
				isSend = "no";
			}
			View rowView = inflater.inflate(ResourceUtil.getLayoutRes(
					UnrayoConfig.activity, "yx_invite_contact_item"), null);
			nameView = (TextView) rowView.findViewById(getViewId(
					this.context, "yx_contact_name"));
			phoneView = (TextView) rowView.findViewById(getViewId(
					this.context, "yx_contact_tel"));
			sendButton = (Button) rowView.findViewById(getViewId(
					this.context, "yx_contact_send"));
			if (isSend.equals("yes")) {
				sendButton.setText(getStringRes(context, "send_messageed"));
				sendButton.setEnabled(false);
			} else if (isSend.equals("no")) {
				sendButton.setText(getStringRes(context, "send_message"));
				sendButton.setEnabled(true);
			}
			nameView.setText(name);
			phoneView.setText(phone);
			sendButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					TelephonyManager telephonyManager = (TelephonyManager) context
							.getSystemService(Context.TELEPHONY_SERVICE);

					int state = telephonyManager.getSimState();
					// Only SIM_STATE_ABSENT blocks sending. Any other SIM state goes ahead.
					if (state != TelephonyManager.SIM_STATE_ABSENT) {

						String text = headText + tailText;
						if (headText != null && tailText != null) {
							// 发送短信
							SmsSender smsSender = new SmsSender(
									context);
							// The SMS is sent before connectivity is checked, so it goes out even
							// when offline. Offline, the button stays enabled and the number is
							// not recorded.
							smsSender.sendSms(phone, text);
						}

						boolean connected = NetworkTypeProvider.isConnected(context);
						if (connected) {
							Button sendButton = (Button) v;
							sendButton.setText(getStringRes(context,"send_messageed"));
							sendButton.setEnabled(false);
							ArrayList<ContactEntry> list = new ArrayList<ContactEntry>();
							ContactEntry invite = new ContactEntry();
							invite.setName(name);
							invite.setPhone(phone);
							list.add(invite);

							// The number is saved only after a successful send while connected, so
							// the row is disabled when the card is built again.
							phones.add(phone);
							InvitedPhoneStore.saveInvitedPhones(
									context, phones);
							ViewNavigator.getInstance().handleEvent(page,
									EventType.ET_InviteContactView_Invite_Contact,
									list, InviteContactView.this.hashCode());
							ToastUtil.showToast(context,getStringValue(context, "yx_success_invitation")+ name +getStringValue(context,"yx_for_friend"));
						} else {
							ToastUtil.showToast("yx_net_error");
						}
					} else {
						ToastUtil.showToast(context, "sim卡异常");
					}
				}
			});

			contactContainer.addView(rowView);
		}
		viewWrapper.hideLoading();
		viewWrapper.hideError();
	}

	private List<LinkedHashMap<String, String>> toContactMaps(
			ArrayList<ContactEntry> list) {
		List<LinkedHashMap<String, String>> maps = new ArrayList<LinkedHashMap<String, String>>();
		// A null or empty input gives an empty list, never null.
		if (list != null && list.size() > 0) {

			String phone;
			String name;
			for (ContactEntry contact : list) {

				name = contact.getName();
				phone = contact.getPhone();
				LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
				map.put("isSend", "no");
				map.put("name", name);
				map.put("phone", phone);
				maps.add(map);
			}
		}
		return maps;
	}

	@Override
	public void bindData(Object data) {

	}

	@Override
	public void onRemoved() {
		if (sendReceiver != null) {
			// These receivers were registered in initView. The null checks cover a card where
			// initView never ran.
			context.unregisterReceiver(sendReceiver);
		}
		if (deliveredReceiver != null) {
			context.unregisterReceiver(deliveredReceiver);
		}
	}
}
