/*
 * Owns the start-up request and the unread-count timer. start sends the sign-in request.
 * onResponse builds a UserInfo from the reply, saves it through SessionManager, sets signedIn,
 * copies the feature switches into AppConfig and posts a TabVisibility to the panel on the UI
 * thread. runLogic schedules unreadTask on the main looper, which posts itself again every period
 * and sends ET_GetNoReadMessage only once signedIn is true.
 */
package com.bridetra.unrayo.event;

import android.os.Handler;
import android.os.Looper;

import com.bridetra.unrayo.UnrayoConfig;
import com.bridetra.unrayo.event2.EventType;
import com.bridetra.unrayo.event2.ViewType;
import com.bridetra.unrayo.event2.login.TabVisibility;
import com.bridetra.unrayo.logicinterface.LogicRunnerHandler;
import com.bridetra.unrayo.model.UserInfo;
import com.bridetra.unrayo.net.UploadCallback;
import com.bridetra.unrayo.net.UploadServiceHolder;
import com.bridetra.unrayo.request.RequestManager;
import com.bridetra.unrayo.response.BaseResponse;
import com.bridetra.unrayo.response.InitConfigResponse;
import com.bridetra.unrayo.session.SessionManager;
import com.bridetra.unrayo.tools.Logger;
import com.bridetra.unrayo.util.AppConfig;

import java.sql.Date;

/**
 * The SDK's start-up and its recurring work. start() signs the device in (tag 101), keeps the
 * session and the feature switches of the reply, and has the panel shown. runLogic has the unread
 * count fetched again at the period the host gives.
 */
public class LogicRunnerImpl implements UploadCallback, LogicRunnerHandler {

	private Logger logger = Logger.getLogger(LogicRunnerImpl.class.getName());

	/**
	 * All timer work runs on the main looper, so period and the queued unreadTask are only touched
	 * from that thread.
	 */
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	// set once the start-up reply has been saved; the unread count needs the session
	private volatile boolean signedIn = false;

	/**
	 * Written in runLogic's posted runnable and read by unreadTask, both on the main thread.
	 */
	private int period;

	private final Runnable unreadTask = new Runnable() {
		@Override
		public void run() {
			// Ticks that come before the start-up reply skip the request but keep the timer going.
			if (signedIn) {
				LogicController.getInstance().handleEvent(EventType.ET_GetNoReadMessage, null);
			}
			// Posts itself again, so one runLogic call keeps the task going until a later runLogic
			// call removes it.
			mainHandler.postDelayed(this, period);
		}
	};

	@Override
	public void start() {
		String body = RequestManager.getRequestBuilder().buildAuthRequest();
		// 101: 用户ID与Token登录验证
		UploadServiceHolder.getService().sendRequest("https://api.example/thunder/initConfig", 101,
				body, this);
	}

	/**
	 * A later call replaces the period of the earlier one.
	 */
	@Override
	public void runLogic(final int milliSec) {
		// Posted rather than run directly, so runLogic can be called from any thread while the
		// timer stays on the main thread.
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				// Removes the pending tick first, so only one chain of the task exists; a period
				// of 0 or less just stops it.
				mainHandler.removeCallbacks(unreadTask);
				if (milliSec > 0) {
					period = milliSec;
					mainHandler.postDelayed(unreadTask, period);
				}
			}
		});
	}

	@Override
	public void onResponse(int tag, BaseResponse response, int requestId) {
		// Only the start-up tag is handled; any other tag is ignored.
		if (tag != 101) {
			return;
		}
		InitConfigResponse config = (InitConfigResponse) response;

		UserInfo userInfo = new UserInfo();
		userInfo.setUid(config.getUid());
		userInfo.setToken(config.getToken());
		userInfo.setUsername(config.getUsername());
		userInfo.setNickname(config.getNickname());
		userInfo.setProfileUrl(config.getProfileUrl());
		userInfo.setGender(config.getGender());
		// acceptTime must be a decimal count of milliseconds, because parseLong throws on anything
		// else.
		userInfo.setDate(new Date(Long.parseLong(config.getAcceptTime())));
		SessionManager.getInstance(UnrayoConfig.activity).saveUser(userInfo);
		// Set only after the session is saved, so the first unread fetch finds it.
		signedIn = true;

		// A bar name turns on the forum tab and, with it, binding a Baidu account; sdk_switcher
		// turns on the topic tab and rank_switcher the rankings tab.
		boolean forumEnabled = config.getBarName().length() > 0;
		AppConfig.baiduEnabled = forumEnabled;
		AppConfig.bindAccountEnabled = forumEnabled;
		// Copied straight from the reply, independent of the bar name.
		AppConfig.sessionReady = config.isSessionReady();

		final TabVisibility tabVisibility = new TabVisibility();
		tabVisibility.setSecondTabEnabled(config.isSdkSwitcher());
		tabVisibility.setThirdTabEnabled(config.isRankSwitcher());
		// The fourth tab uses the same bar-name test as the two account switches.
		tabVisibility.setFourthTabEnabled(forumEnabled);
		tabVisibility.setBarName(config.getBarName());

		// Moves the panel command onto the UI thread, whatever thread delivered the reply.
		UnrayoConfig.activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				LogicController.getInstance().forwardViewCommand(ViewType.VT_Panel, tabVisibility);
			}
		});
	}

	@Override
	public void onError(int tag, int requestId, int errorCode, String errorMessage) {
		// Without the reply there is no session and no panel; the host may start again.
		logger.info("start-up failed: " + errorCode + " " + errorMessage);
	}

	// Requests only: no progress or upload state arrives here.
	@Override
	public void onUploadProgress(long current, long total, int requestId) {
	}

	@Override
	public void onDownloadProgress(long current, long total, int requestId) {
	}

	@Override
	public void onStateChanged(UploadState state, int requestId) {
	}

	@Override
	public void onStateChanged(UploadState state, int requestId, String url) {
	}
}
