package com.bridetra.unrayo.net;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.bridetra.unrayo.request.ResponseParser;
import com.bridetra.unrayo.response.BaseResponse;
import com.bridetra.unrayo.response.FriendListResponse;
import com.bridetra.unrayo.response.MessageCountResponse;
import com.bridetra.unrayo.response.MyTopicListResponse;
import com.bridetra.unrayo.server.CommunityServer;

/**
 * Requests and uploads travel through UploadServiceHolder.getService() to the stand-in community
 * server, by the code's own placeholder URLs rewritten through unrayo.server.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkPathTest {

	@BeforeClass
	public static void startServer() {
		System.setProperty(UploadServiceImpl.SERVER_PROPERTY, CommunityServer.start());
	}

	@AfterClass
	public static void stopServer() {
		CommunityServer.stop();
		System.clearProperty(UploadServiceImpl.SERVER_PROPERTY);
	}

	@Test
	public void requestComesBackParsedToOnResponse() {
		Recorder r = new Recorder();
		int id = UploadServiceHolder.getService().sendRequest("https://ld.m.gamehub.example/getMyFriendList", 509,
				"{\"tag\":\"509\",\"uid\":\"10002\",\"token\":\"seed-token-10002\",\"page_number\":0,\"page_count\":6}", r);
		r.await();
		assertEquals("onResponse 509 #" + id, r.event);
		FriendListResponse friends = (FriendListResponse) r.response;
		assertEquals(2, friends.getFriends().size());
		assertEquals("小明", friends.getFriends().get(0).getNickname());
	}

	@Test
	public void uploadedFileCanBeFetchedBack() throws Exception {
		byte[] bytes = "picture bytes".getBytes("UTF-8");
		File file = File.createTempFile("upload", ".png");
		FileOutputStream out = new FileOutputStream(file);
		out.write(bytes);
		out.close();
		Recorder r = new Recorder();
		int id = UploadServiceHolder.getService().upload("http://upload.example/wap/?pageid=Qvp13gsb",
				file.getPath(), "seed-token-10001", "4", r);
		r.await();
		assertEquals("EUlsUpLoadComplete #" + id, r.event);
		HttpURLConnection c = (HttpURLConnection) new URL(r.url).openConnection();
		assertEquals(bytes.length, c.getContentLength());
		InputStream in = c.getInputStream();
		ByteArrayOutputStream got = new ByteArrayOutputStream();
		for (int b; (b = in.read()) != -1;) {
			got.write(b);
		}
		in.close();
		assertArrayEquals(bytes, got.toByteArray());
	}

	@Test
	public void unknownTokenArrivesAtOnErrorAs2009() {
		Recorder r = new Recorder();
		int id = UploadServiceHolder.getService().sendRequest("http://api.example/thunder/getUserInfo", 501,
				"{\"tag\":\"501\",\"uid\":\"10001\",\"token\":\"no-such-token\",\"query_uid\":\"10001\"}", r);
		r.await();
		assertEquals("onError 501 #" + id + " 2009", r.event);
	}

	/** 504 is a user's topic list and 806 the unread counts (net.md §7). */
	@Test
	public void tagMapParses504AsTopicsAnd806AsCounts() throws Exception {
		String ok = "{\"errorcode\":0,\"errormsg\":\"\",\"accept_time\":\"1\",";
		assertTrue(ResponseParser.parseResponse(504, ok + "\"my_topic_count\":0,\"my_topic_list\":[]}")
				instanceof MyTopicListResponse);
		assertTrue(ResponseParser.parseResponse(806, ok
				+ "\"total_count\":3,\"letter_count\":1,\"notice_count\":1,\"advise_count\":1}")
				instanceof MessageCountResponse);
	}

	/** Records the one final callback of a request or upload. */
	private static final class Recorder implements UploadCallback {
		String event;
		BaseResponse response;
		String url;

		void await() {
			long end = System.currentTimeMillis() + 60000;
			while (event == null && System.currentTimeMillis() < end) {
				shadowOf(Looper.getMainLooper()).idle();
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
					return;
				}
			}
		}

		@Override
		public void onResponse(int tag, BaseResponse response, int id) {
			this.response = response;
			event = "onResponse " + tag + " #" + id;
		}

		@Override
		public void onError(int tag, int id, int errorCode, String errorMessage) {
			event = "onError " + tag + " #" + id + " " + errorCode;
		}

		@Override
		public void onStateChanged(UploadState state, int id, String downloadUrl) {
			url = downloadUrl;
			event = state + " #" + id;
		}

		@Override
		public void onStateChanged(UploadState state, int id) {
			event = state + " #" + id;
		}

		@Override
		public void onUploadProgress(long currentLength, long totalLength, int id) {
		}

		@Override
		public void onDownloadProgress(long currentLength, long totalLength, int id) {
		}
	}
}
