/*
 * Tests the network layer without the UI. Requests and uploads go through
 * UploadServiceHolder.getService(), and Recorder waits for their results by idling the main
 * looper. Single tasks are run directly by run, which collects the types of the UploadEvents they
 * post. Two servers last for the whole class: the community server, whose address is put in
 * UploadServiceImpl.SERVER_PROPERTY, and a loopback HttpServer. The loopback server answers 404
 * for /missing and WHOLE for any other path, and its hits counter lets a test prove that no
 * request was made.
 */
package com.bridetra.unrayo.net;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.bridetra.unrayo.image.ImageLoader;
import com.bridetra.unrayo.image.listener.ImageListener;
import com.bridetra.unrayo.image.request.ImageRequest;
import com.bridetra.unrayo.net.UploadEvent.MessageType;
import com.bridetra.unrayo.request.ResponseParser;
import com.bridetra.unrayo.response.BaseResponse;
import com.bridetra.unrayo.response.FriendListResponse;
import com.bridetra.unrayo.response.MessageCountResponse;
import com.bridetra.unrayo.response.MyTopicListResponse;
import com.bridetra.unrayo.server.CommunityServer;
import com.sun.net.httpserver.HttpServer;

/**
 * Requests and uploads travel through UploadServiceHolder.getService() to the stand-in community
 * server, by the code's own placeholder URLs rewritten through unrayo.server. The failure cases run
 * a task or loader against a small loopback server that answers 404 or ignores Range.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkPathTest {

	/** What the ordinary failing server below sends for any path but /missing, ignoring Range. */
	private static final byte[] WHOLE = "the whole file".getBytes();
	/**
	 * Counts every request the loopback server receives, across all tests of the class.
	 */
	private static final AtomicInteger hits = new AtomicInteger();
	private static HttpServer failing;
	private static String failingUrl;

	@BeforeClass
	public static void startServer() throws Exception {
		System.setProperty(UploadServiceImpl.SERVER_PROPERTY, CommunityServer.start());
		// Port 0 lets the system choose a free port, and failingUrl is built from the port it
		// chose.
		failing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		failing.createContext("/", ex -> {
			hits.incrementAndGet();
			// The request body is read in full before the reply is sent.
			ex.getRequestBody().readAllBytes();
			boolean missing = ex.getRequestURI().getPath().equals("/missing");
			// A length of -1 sends the 404 with no body; the 200 declares WHOLE's exact length and
			// always starts at byte 0, whatever Range asked for.
			ex.sendResponseHeaders(missing ? 404 : 200, missing ? -1 : WHOLE.length);
			if (!missing) {
				ex.getResponseBody().write(WHOLE);
			}
			ex.close();
		});
		failing.start();
		failingUrl = "http://127.0.0.1:" + failing.getAddress().getPort();
	}

	@AfterClass
	public static void stopServer() {
		CommunityServer.stop();
		failing.stop(0);
		// Cleared so that later test classes do not inherit this class's server address.
		System.clearProperty(UploadServiceImpl.SERVER_PROPERTY);
	}

	@Test
	public void requestComesBackParsedToOnResponse() {
		Recorder r = new Recorder();
		int id = UploadServiceHolder.getService().sendRequest("https://ld.m.gamehub.example/getMyFriendList", 509,
				"{\"tag\":\"509\",\"uid\":\"10002\",\"token\":\"seed-token-10002\",\"page_number\":0,\"page_count\":6}", r);
		r.await();
		// The callback must report the same id that sendRequest returned.
		assertEquals("onResponse 509 #" + id, r.event);
		FriendListResponse friends = (FriendListResponse) r.response;
		// The seeded user 10002 has exactly two friends on the server.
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
		// An upload ends in a state change that carries the download URL, which the test then
		// fetches back.
		int id = UploadServiceHolder.getService().upload("http://upload.example/wap/?pageid=Qvp13gsb",
				file.getPath(), "seed-token-10001", "4", r);
		r.await();
		assertEquals("EUlsUpLoadComplete #" + id, r.event);
		HttpURLConnection c = (HttpURLConnection) new URL(r.url).openConnection();
		// Content-Length must equal the file's 13 bytes before the body itself is compared.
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
		// An unknown token comes back through onError with code 2009, not through onResponse.
		assertEquals("onError 501 #" + id + " 2009", r.event);
	}

	/** 504 is a user's topic list and 806 the unread counts. */
	@Test
	public void tagMapParses504AsTopicsAnd806AsCounts() throws Exception {
		// ok is the shared head of a successful reply, and each assertion closes it with the
		// fields of one response type.
		String ok = "{\"errorcode\":0,\"errormsg\":\"\",\"accept_time\":\"1\",";
		assertTrue(ResponseParser.parseResponse(504, ok + "\"my_topic_count\":0,\"my_topic_list\":[]}")
				instanceof MyTopicListResponse);
		assertTrue(ResponseParser.parseResponse(806, ok
				+ "\"total_count\":3,\"letter_count\":1,\"notice_count\":1,\"advise_count\":1}")
				instanceof MessageCountResponse);
	}

	@Test
	public void uploadAnswered404FailsAndACancelledUploadIsNotSent() throws Exception {
		File file = File.createTempFile("upload", ".png");
		List<MessageType> events = run(uploadTask(failingUrl + "/missing", file));
		// Only the last event is checked, since other events may come before the failure.
		assertEquals(MessageType.NetUploadFailure, events.get(events.size() - 1));

		FileUploadTask cancelled = uploadTask(failingUrl + "/upload", file);
		cancelled.cancel();
		int before = hits.get();
		// Cancelling before run means the task posts no event and the loopback server counts no
		// hit.
		assertTrue(run(cancelled).isEmpty());
		assertEquals(before, hits.get());
	}

	@Test
	public void resumedDownloadStartsOverWhenTheServerIgnoresRange() throws Exception {
		// A fresh name for each run keeps an earlier run's file out of the way, and the .temp file
		// beside it holds 9 bytes of older content.
		File target = new File(File.createTempFile("download", "").getParentFile(), "resumed-" + System.nanoTime());
		Files.write(new File(target.getPath() + ".temp").toPath(), "old bytes".getBytes());
		NetTask task = new NetTask();
		task.setUrl(failingUrl + "/whole");
		task.setFilePath(target.getPath());
		List<MessageType> events = run(task);
		assertEquals(MessageType.NetDownloadSuccess, events.get(events.size() - 1));
		// The result is exactly WHOLE's 14 bytes, so the 9 stale bytes were dropped rather than
		// kept in front.
		assertArrayEquals(WHOLE, Files.readAllBytes(target.toPath()));
	}

	/** A 404 is reported by onError alone and leaves no file; the next load, by GET, succeeds. */
	@Test
	public void imageNotFoundIsAnErrorNotALoad() {
		List<String> calls = new CopyOnWriteArrayList<String>();
		ImageLoader loader = new ImageLoader(RuntimeEnvironment.getApplication(), "images", false);
		loader.setBaseUrl(failingUrl);
		ImageListener listener = new ImageListener() {
			@Override
			public void onBitmapLoaded(android.graphics.Bitmap bitmap, int s) {
				calls.add("bitmap " + s);
			}

			@Override
			public void onFileLoaded(String path, int s) {
				calls.add("file " + s + " " + new File(path).length());
			}

			@Override
			public void onError(StackTraceElement[] trace) {
				calls.add("error");
			}
		};
		// Load 1 asks for /missing and must produce only onError; load 2 gets WHOLE and must
		// produce a 14-byte file.
		loader.loadImage(new ImageRequest("/missing", 0, null), listener, 1);
		loader.loadImage(new ImageRequest("/picture.png", 0, null), listener, 2);
		long end = System.currentTimeMillis() + 20000;
		// Idles the main looper for up to 20 s until load 2's file callback arrives; the listener
		// writes into a CopyOnWriteArrayList, so the list can be read here while callbacks add to
		// it.
		while (!calls.contains("file 2 " + WHOLE.length) && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Comparing the whole list proves the order, and that nothing else, such as a bitmap
		// callback, was reported.
		assertEquals("[error, file 2 " + WHOLE.length + "]", calls.toString());
		assertTrue(!new File(RuntimeEnvironment.getApplication().getFilesDir(), "missing").exists());
	}

	private static FileUploadTask uploadTask(String url, File file) {
		FileUploadTask task = new FileUploadTask();
		task.setUrl(url);
		task.setFilePath(file.getPath());
		task.setUserId("10001");
		task.setType("4");
		return task;
	}

	/** Runs a task on this thread and returns the types of the events it sent, in order. */
	private static List<MessageType> run(BaseNetTask task) {
		List<MessageType> events = new ArrayList<MessageType>();
		// The handler is bound to the main looper, so the posted events are collected only when
		// the looper is idled below.
		task.setHandler(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				events.add(((UploadEvent) msg.obj).getType());
			}
		});
		// The task runs on the test thread, not on the service's threads.
		task.run();
		shadowOf(Looper.getMainLooper()).idle();
		return events;
	}

	/** Records the one final callback of a request or upload. */
	private static final class Recorder implements UploadCallback {
		String event;
		BaseResponse response;
		String url;

		void await() {
			// Waits up to 60 s, idling the main looper so that callbacks posted there run, and
			// sleeping 10 ms between passes; on a timeout or an interrupt it returns with event
			// still null, and the caller's assertion then fails.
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
			// event keeps the last callback as text, with the id after #, so tests compare it
			// whole.
			event = "onResponse " + tag + " #" + id;
		}

		@Override
		public void onError(int tag, int id, int errorCode, String errorMessage) {
			event = "onError " + tag + " #" + id + " " + errorCode;
		}

		@Override
		public void onStateChanged(UploadState state, int id, String downloadUrl) {
			url = downloadUrl;
			// An upload's completion also passes the download URL, which the upload test fetches
			// back.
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
