/*
 * Stand-in for the Baidu Tieba SDK: one forum (the game's bar) kept in memory, seeded with a few
 * threads. Threads, posts and replies to the signed-in user come from what was written through
 * it; the user is the one given to syncLogin. The forum calls answer with JSON strings. The
 * pictures of threads (seeded, and read from the file when posted) are served over HTTP, as the
 * forum's picture server would, on a free loopback port opened on first use.
 */
package com.baidu.tiebasdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.Base64;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Every forum reply carries "error_code" (int, 0 = success) and "error_msg"; successful reads
 * carry "time" (epoch seconds, a string). Codes: 1 not signed in, 4 no such thread, 5 a
 * captcha is needed, 6 wrong captcha, 7 the picture to post cannot be read. A user who writes
 * again within 30 seconds of the last write is asked for a captcha; an answered captcha lets the
 * write through. Times are seconds, ids are strings, flags are 0/1.
 */
public class TiebaSDK {

	private static final String SYNC_LOGIN_ACTION = "com.baidu.tiebasdk.broadcast.syncLoginFromRemote";

	private static final String FORUM_ID = "1";

	private static final long VCODE_INTERVAL = 30;

	private static final int REPLY_PAGE_SIZE = 10;

	private static final String VCODE_TYPE = "1";

	private static final String VCODE_CHARS = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";

	private static final SecureRandom random = new SecureRandom();

	/** Captcha answers by vcode_md5; an md5 serves one write. */
	static final Map<String, String> vcodes = new HashMap<String, String>();

	private static String barName = "";

	// the user given to syncLogin; null when signed out
	private static String userId;
	private static String userName;

	private static final List<ForumThread> threads = new ArrayList<ForumThread>();

	// when each user last wrote, in seconds
	private static final Map<String, Long> lastWrite = new HashMap<String, Long>();

	private static long nextId = 10000;

	/** The pictures by id, served at picturePrefix() + id. */
	private static final Map<String, byte[]> pictures = new HashMap<String, byte[]>();

	private static HttpServer pictureServer;

	private static class Post {
		String id, authorId, authorName, content, picId;
		int floor;
		long time;
		Post quote;
	}

	private static class ForumThread {
		String id, title;
		boolean top, good;
		final List<Post> posts = new ArrayList<Post>();

		Post first() {
			return posts.get(0);
		}

		Post last() {
			return posts.get(posts.size() - 1);
		}
	}

	static {
		long now = now();
		ForumThread t = addThread("1005", "吧务小助手", "【公告】欢迎来到本吧",
				"欢迎各位玩家！发贴前请先看吧规，文明交流，互相帮助。", null, now - 3 * 86400);
		t.top = true;
		t.good = true;
		addPost(t, "1004", "路人甲", "支持一下！", null, now - 2 * 86400);
		t = addThread("1004", "路人甲", "新手攻略：前期怎么快速升级？",
				"每天先做完日常任务，再去刷副本，体力不要浪费。", drawPicture(Color.rgb(0x3f, 0x6e, 0xc6)),
				now - 5 * 3600);
		addPost(t, "1003", "13800000004", "学到了，谢谢楼主", null, now - 4 * 3600);
		addThread("1003", "13800000004", "今晚有人一起组队吗", "晚上九点在线，求带～", null, now - 3600);
		// a thread of the Baidu account bd20002 (hong_bd) with more answers than a page holds
		t = addThread("bd20002", "hong_bd", "求助：第三关的BOSS怎么打？", "试了很多次都打不过，求大神指点。",
				null, now - 86400);
		for (int i = 1; i <= 12; i++) {
			addPost(t, i % 2 == 0 ? "1005" : "1004", i % 2 == 0 ? "吧务小助手" : "路人甲",
					"第" + i + "条建议：先清掉小怪再打。", null, now - 86400 + i * 600);
		}
		String[] titles = {"第五关的隐藏道具在哪？", "分享一下我的阵容搭配", "新版本什么时候更新", "求一个靠谱的公会",
				"每日任务几点刷新", "竞技场怎么上分", "装备强化的心得", "萌新报到，请多关照"};
		for (int i = 0; i < titles.length; i++) {
			addThread("1004", "路人甲", titles[i], "如题。",
					i == 1 ? drawPicture(Color.rgb(0xe5, 0x73, 0x2e)) : null, now - (4 + i) * 86400);
		}
	}

	/**
	 * The bar's threads, top threads first, then by last post. onlyGood "1" keeps the good ones.
	 * Keys: user {is_login, id, name, name_show, portrait, type, userhide, no_un}; forum {id,
	 * name, thread_num, post_num}; page (see page()); anti {ifpost, need_vcode}; thread_list
	 * [{id, title, abstract, reply_num, last_time, is_top, is_good, author, media}].
	 */
	public static synchronized String getBarData(String barName, String onlyGood, int pageNum, int pageSize) {
		try {
			useBarName(barName);
			List<ForumThread> list = new ArrayList<ForumThread>();
			for (ForumThread t : threads) {
				if (!"1".equals(onlyGood) || t.good) {
					list.add(t);
				}
			}
			Collections.sort(list, new Comparator<ForumThread>() {
				@Override
				public int compare(ForumThread a, ForumThread b) {
					if (a.top != b.top) {
						return a.top ? -1 : 1;
					}
					return Long.compare(b.last().time, a.last().time);
				}
			});
			pageNum = Math.max(pageNum, 1);
			pageSize = Math.max(pageSize, 1);
			JSONArray threadList = new JSONArray();
			for (ForumThread t : slice(list, pageNum, pageSize)) {
				String text = t.first().content;
				threadList.put(new JSONObject()
						.put("id", t.id)
						.put("title", t.title)
						.put("abstract", text.length() > 100 ? text.substring(0, 100) : text)
						.put("reply_num", t.posts.size() - 1)
						.put("last_time", String.valueOf(t.last().time))
						.put("is_top", t.top ? 1 : 0)
						.put("is_good", t.good ? 1 : 0)
						.put("author", author(t.first().authorId, t.first().authorName))
						.put("media", media(t.first())));
			}
			int postNum = 0;
			for (ForumThread t : threads) {
				postNum += t.posts.size();
			}
			JSONObject user = new JSONObject()
					.put("is_login", userId != null ? 1 : 0)
					.put("id", userId != null ? userId : "0")
					.put("name", userName != null ? userName : "")
					.put("name_show", userName != null ? userName : "")
					.put("portrait", "")
					.put("type", 0)
					.put("userhide", 0)
					.put("no_un", 0);
			Long last = userId != null ? lastWrite.get(userId) : null;
			JSONObject anti = new JSONObject()
					.put("ifpost", userId != null ? 1 : 0)
					.put("need_vcode", last != null && now() - last < VCODE_INTERVAL ? 1 : 0);
			return ok()
					.put("user", user)
					.put("forum", new JSONObject()
							.put("id", FORUM_ID)
							.put("name", TiebaSDK.barName)
							.put("thread_num", threads.size())
							.put("post_num", postNum))
					.put("page", page(pageNum, pageSize, list.size()))
					.put("anti", anti)
					.put("thread_list", threadList)
					.toString();
		} catch (JSONException e) {
			return null;
		}
	}

	/**
	 * The threads that have a picture, newest first. photoSize is not used: pictures are served
	 * as they were posted. Keys: photo_data {amount (string), has_more, batch_start, batch_end
	 * (offsets of the first item and after the last), pic_prefix, thread_list [{tid, title,
	 * reply_num, pic_id}]}; a picture's address (http:) is pic_prefix + pic_id.
	 */
	public static synchronized String getPhotoThreads(String barName, int pageNum, int pageSize, String photoSize) {
		try {
			useBarName(barName);
			List<ForumThread> list = new ArrayList<ForumThread>();
			for (ForumThread t : threads) {
				if (t.first().picId != null) {
					list.add(t);
				}
			}
			Collections.sort(list, new Comparator<ForumThread>() {
				@Override
				public int compare(ForumThread a, ForumThread b) {
					return Long.compare(b.first().time, a.first().time);
				}
			});
			pageNum = Math.max(pageNum, 1);
			pageSize = Math.max(pageSize, 1);
			List<ForumThread> items = slice(list, pageNum, pageSize);
			JSONArray threadList = new JSONArray();
			for (ForumThread t : items) {
				threadList.put(new JSONObject()
						.put("tid", t.id)
						.put("title", t.title)
						.put("reply_num", t.posts.size() - 1)
						.put("pic_id", t.first().picId));
			}
			int start = Math.min((pageNum - 1) * pageSize, list.size());
			return ok()
					.put("photo_data", new JSONObject()
							.put("amount", String.valueOf(list.size()))
							.put("has_more", start + items.size() < list.size() ? 1 : 0)
							.put("batch_start", start)
							.put("batch_end", start + items.size())
							.put("pic_prefix", picturePrefix())
							.put("thread_list", threadList))
					.toString();
		} catch (JSONException e) {
			return null;
		}
	}

	/**
	 * Posts of others that answer the signed-in user: in the user's threads, or quoting one of
	 * the user's posts; newest first, 10 a page. Keys: page {current_page, has_prev, has_more};
	 * reply_list [{thread_id, post_id, title (the thread's), content (the reply), quote_content
	 * (the user's text it answers), time, replyer}].
	 */
	public static synchronized String getReplyMe(int pageNum) {
		try {
			if (userId == null) {
				return error(1, "请先登录").toString();
			}
			List<Post> replies = new ArrayList<Post>();
			final Map<Post, ForumThread> threadOf = new HashMap<Post, ForumThread>();
			for (ForumThread t : threads) {
				for (Post p : t.posts) {
					Post answered = p.quote != null ? p.quote : t.first();
					if (p.floor > 1 && !userId.equals(p.authorId) && userId.equals(answered.authorId)) {
						replies.add(p);
						threadOf.put(p, t);
					}
				}
			}
			Collections.sort(replies, new Comparator<Post>() {
				@Override
				public int compare(Post a, Post b) {
					return Long.compare(b.time, a.time);
				}
			});
			pageNum = Math.max(pageNum, 1);
			List<Post> items = slice(replies, pageNum, REPLY_PAGE_SIZE);
			JSONArray replyList = new JSONArray();
			for (Post p : items) {
				ForumThread t = threadOf.get(p);
				replyList.put(new JSONObject()
						.put("thread_id", t.id)
						.put("post_id", p.id)
						.put("title", t.title)
						.put("content", p.content)
						.put("quote_content", p.quote != null ? p.quote.content : t.first().content)
						.put("time", String.valueOf(p.time))
						.put("replyer", author(p.authorId, p.authorName)));
			}
			return ok()
					.put("page", new JSONObject()
							.put("current_page", pageNum)
							.put("has_prev", pageNum > 1 ? 1 : 0)
							.put("has_more", pageNum * REPLY_PAGE_SIZE < replies.size() ? 1 : 0))
					.put("reply_list", replyList)
					.toString();
		} catch (JSONException e) {
			return null;
		}
	}

	/**
	 * One page of a thread's posts. postId (other than "" or "0") asks for the page that holds
	 * that post instead of pageNum. withThread and withPosts (null = true) say whether "thread"
	 * and "post_list" are sent; reverse lists the newest post first. Keys: page (see page());
	 * has_floor 1; pids (the page's post ids, comma separated); thread {id, post_id (first
	 * post), reply_num, valid_post_num, repost_num, thread_type, collect_status, title, author
	 * {id, name, portrait}}; post_list [{id, floor, time, content, author, media, quote? {id,
	 * floor, author_name, content}}].
	 */
	public static synchronized String getThreadDetail(String threadId, int pageNum, int pageSize,
			String postId, Boolean withThread, Boolean withPosts, Boolean reverse) {
		try {
			ForumThread t = findThread(threadId);
			if (t == null) {
				return error(4, "该贴已被删除").toString();
			}
			List<Post> list = new ArrayList<Post>(t.posts);
			if (Boolean.TRUE.equals(reverse)) {
				Collections.reverse(list);
			}
			pageSize = Math.max(pageSize, 1);
			pageNum = Math.max(pageNum, 1);
			for (int i = 0; i < list.size(); i++) {
				if (list.get(i).id.equals(postId)) {
					pageNum = i / pageSize + 1;
				}
			}
			List<Post> items = slice(list, pageNum, pageSize);
			JSONArray postList = new JSONArray();
			StringBuilder pids = new StringBuilder();
			for (Post p : items) {
				pids.append(pids.length() > 0 ? "," : "").append(p.id);
				JSONObject post = new JSONObject()
						.put("id", p.id)
						.put("floor", p.floor)
						.put("time", String.valueOf(p.time))
						.put("content", p.content)
						.put("author", author(p.authorId, p.authorName))
						.put("media", media(p));
				if (p.quote != null) {
					post.put("quote", new JSONObject()
							.put("id", p.quote.id)
							.put("floor", p.quote.floor)
							.put("author_name", p.quote.authorName)
							.put("content", p.quote.content));
				}
				postList.put(post);
			}
			JSONObject json = ok()
					.put("page", page(pageNum, pageSize, list.size()))
					.put("has_floor", 1)
					.put("pids", pids.toString());
			if (!Boolean.FALSE.equals(withThread)) {
				json.put("thread", new JSONObject()
						.put("id", t.id)
						.put("post_id", t.first().id)
						.put("reply_num", t.posts.size() - 1)
						.put("valid_post_num", t.posts.size())
						.put("repost_num", 0)
						.put("thread_type", 0)
						.put("collect_status", 0)
						.put("title", t.title)
						.put("author", new JSONObject()
								.put("id", t.first().authorId)
								.put("name", t.first().authorName)
								.put("portrait", "")));
			}
			if (!Boolean.FALSE.equals(withPosts)) {
				json.put("post_list", postList);
			}
			return json.toString();
		} catch (JSONException e) {
			return null;
		}
	}

	/**
	 * Answers a thread. quoteId (or, without it, floorNum) names the post answered. forumId and
	 * forumName are not needed: the bar is the only one. Keys: info {need_vcode, vcode_md5,
	 * vcode_pic_url (with a captcha), vcode_type}, opgroup, and on success tid and pid.
	 */
	public static synchronized String replyPost(String forumId, String forumName, String threadId,
			String quoteId, String content, String vcode, String vcodeMd5, String floorNum) {
		try {
			if (userId == null) {
				return writeError(1, "请先登录").toString();
			}
			ForumThread t = findThread(threadId);
			if (t == null) {
				return writeError(4, "该贴已被删除").toString();
			}
			JSONObject vcodeReply = checkVcode(vcode, vcodeMd5);
			if (vcodeReply != null) {
				return vcodeReply.toString();
			}
			Post post = addPost(t, userId, userName, content, null, now());
			for (Post p : t.posts) {
				if (p != post && (quoteId != null && quoteId.length() > 0 ? p.id.equals(quoteId)
						: String.valueOf(p.floor).equals(floorNum))) {
					post.quote = p;
				}
			}
			lastWrite.put(userId, post.time);
			return writeOk(t, post).toString();
		} catch (JSONException e) {
			return null;
		}
	}

	/**
	 * Posts a thread in the bar, with the picture at imagePath when one is given (read at once, as
	 * an upload would). forumId, forumName and location are not needed. Keys as in replyPost.
	 */
	public static synchronized String writeThread(String forumId, String forumName, String title,
			String content, String vcode, String vcodeMd5, String imagePath, String location) {
		try {
			if (userId == null) {
				return writeError(1, "请先登录").toString();
			}
			JSONObject vcodeReply = checkVcode(vcode, vcodeMd5);
			if (vcodeReply != null) {
				return vcodeReply.toString();
			}
			String picId = null;
			if (imagePath != null && imagePath.length() > 0) {
				try {
					picId = addPicture(Files.readAllBytes(new File(imagePath).toPath()));
				} catch (IOException e) {
					return writeError(7, "图片上传失败").toString();
				}
			}
			ForumThread t = addThread(userId, userName, title, content, picId, now());
			lastWrite.put(userId, t.first().time);
			return writeOk(t, t.first()).toString();
		} catch (JSONException e) {
			return null;
		}
	}

	/** A new captcha: {vcode_md5, vcode_pic_url (a data: URL of the image), vcode_type}. */
	public static synchronized String[] changeVcode(String forumName, String threadId, String forumId, String type) {
		String answer = newAnswer();
		String md5 = md5(answer + random.nextLong());
		vcodes.put(md5, answer);
		return new String[] { md5, drawVcode(answer), VCODE_TYPE };
	}

	/**
	 * The captcha page for the bridge "VcodeJsInterface": it shows the image, takes the answer
	 * and hands it over when the app calls the submit function it reported.
	 */
	public static String getNineVcodeUrl() {
		String html = "<html><head><meta name=\"viewport\" content=\"width=device-width\"></head><body>"
				+ "<img id=\"v\"><br><input id=\"a\" maxlength=\"4\">"
				+ " <a href=\"#\" onclick=\"VcodeJsInterface.jsChangeVcode('changeVcode');return false\">换一张</a>"
				+ " <a href=\"#\" onclick=\"VcodeJsInterface.jsCancelVcode();return false\">取消</a>"
				+ "<script>"
				+ "function changeVcode(){document.getElementById('v').src=VcodeJsInterface.jsGetVcodeImageUrl();"
				+ "document.getElementById('a').value='';}"
				+ "function submitVcode(){var a=document.getElementById('a').value;"
				+ "VcodeJsInterface.jsSetVcodeInputResult(a.length>0,a,'changeVcode');}"
				+ "changeVcode();VcodeJsInterface.jsSetLoadVcodeFinished(true,'submitVcode');"
				+ "</script></body></html>";
		return "data:text/html;charset=utf-8;base64,"
				+ Base64.encodeToString(html.getBytes(Charset.forName("UTF-8")), Base64.NO_WRAP);
	}

	/** The id of the view named name in the app's resources, 0 when there is none. */
	public static int getResIdByName(Context context, String name) {
		return context.getResources().getIdentifier(name, "id", context.getPackageName());
	}

	/**
	 * Signs the Baidu account into the forum and broadcasts com.baidu.tiebasdk.broadcast.
	 * syncLoginFromRemote with the boolean extra "result". The forum needs a user name, so an
	 * account without one (or without bduss or uid) fails and leaves the forum signed out.
	 */
	public static void syncLogin(String name, String bduss, String ptoken, String uid, Activity activity) {
		boolean ok = name != null && name.length() > 0 && bduss != null && bduss.length() > 0
				&& uid != null && uid.length() > 0;
		synchronized (TiebaSDK.class) {
			userId = ok ? uid : null;
			userName = ok ? name : null;
		}
		Intent intent = new Intent(SYNC_LOGIN_ACTION);
		intent.setPackage(activity.getPackageName());
		intent.putExtra("result", ok);
		activity.sendBroadcast(intent);
	}

	/**
	 * null when the write may go on; else the reply asking for a captcha: 6 when the answer to
	 * vcodeMd5 is wrong, 5 when the user wrote too recently.
	 */
	private static JSONObject checkVcode(String vcode, String vcodeMd5) throws JSONException {
		if (vcodeMd5 != null && vcodeMd5.length() > 0) {
			String answer = vcodes.remove(vcodeMd5);
			if (answer != null && answer.equalsIgnoreCase(vcode)) {
				return null;
			}
			return vcodeError(6, "验证码输入错误，请重新输入");
		}
		Long last = lastWrite.get(userId);
		if (last != null && now() - last < VCODE_INTERVAL) {
			return vcodeError(5, "发贴太频繁，请输入验证码");
		}
		return null;
	}

	private static JSONObject vcodeError(int code, String message) throws JSONException {
		String[] vcode = changeVcode(null, null, null, VCODE_TYPE);
		return error(code, message)
				.put("info", new JSONObject()
						.put("need_vcode", 1)
						.put("vcode_md5", vcode[0])
						.put("vcode_pic_url", vcode[1])
						.put("vcode_type", Integer.parseInt(vcode[2])))
				.put("opgroup", 0);
	}

	private static JSONObject writeError(int code, String message) throws JSONException {
		return error(code, message).put("info", noVcode()).put("opgroup", 0);
	}

	private static JSONObject writeOk(ForumThread t, Post post) throws JSONException {
		return error(0, "").put("info", noVcode()).put("opgroup", 0).put("tid", t.id).put("pid", post.id);
	}

	private static JSONObject noVcode() throws JSONException {
		return new JSONObject().put("need_vcode", 0).put("vcode_md5", "").put("vcode_type", 0);
	}

	private static JSONObject error(int code, String message) throws JSONException {
		return new JSONObject().put("error_code", code).put("error_msg", message);
	}

	private static JSONObject ok() throws JSONException {
		return error(0, "").put("time", String.valueOf(now()));
	}

	/** {req_num, page_size, offset, current_page, total_page, total_num, has_prev, has_more} */
	private static JSONObject page(int pageNum, int pageSize, int total) throws JSONException {
		int totalPage = (total + pageSize - 1) / pageSize;
		return new JSONObject()
				.put("req_num", pageSize)
				.put("page_size", pageSize)
				.put("offset", (pageNum - 1) * pageSize)
				.put("current_page", pageNum)
				.put("total_page", totalPage)
				.put("total_num", total)
				.put("has_prev", pageNum > 1 ? 1 : 0)
				.put("has_more", pageNum < totalPage ? 1 : 0);
	}

	/** {id, name, name_show, portrait}; there are no portraits here. */
	private static JSONObject author(String id, String name) throws JSONException {
		return new JSONObject().put("id", id).put("name", name).put("name_show", name).put("portrait", "");
	}

	/** The picture addresses of a post (http: URLs), empty without one. */
	private static JSONArray media(Post post) {
		JSONArray media = new JSONArray();
		if (post.picId != null) {
			media.put(picturePrefix() + post.picId);
		}
		return media;
	}

	/** Keeps the picture and returns its id. */
	private static String addPicture(byte[] data) {
		String id = "pic" + (pictures.size() + 1);
		pictures.put(id, data);
		return id;
	}

	/**
	 * The address that a picture id is appended to, http://127.0.0.1:PORT/; the picture server
	 * starts on the first call. GET /ID answers the picture, or 404.
	 */
	private static synchronized String picturePrefix() {
		if (pictureServer == null) {
			try {
				pictureServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			} catch (IOException e) {
				throw new IllegalStateException("the picture server did not start", e);
			}
			pictureServer.createContext("/", exchange -> {
				byte[] data;
				synchronized (TiebaSDK.class) {
					data = pictures.get(exchange.getRequestURI().getPath().substring(1));
				}
				exchange.sendResponseHeaders(data != null ? 200 : 404, data != null ? data.length : -1);
				if (data != null) {
					try (OutputStream out = exchange.getResponseBody()) {
						out.write(data);
					}
				}
				exchange.close();
			});
			pictureServer.start();
		}
		return "http://127.0.0.1:" + pictureServer.getAddress().getPort() + "/";
	}

	private static <T> List<T> slice(List<T> list, int pageNum, int pageSize) {
		int from = Math.min((pageNum - 1) * pageSize, list.size());
		return list.subList(from, Math.min(from + pageSize, list.size()));
	}

	private static void useBarName(String name) {
		if (name != null && name.length() > 0) {
			barName = name;
		}
	}

	private static ForumThread findThread(String threadId) {
		for (ForumThread t : threads) {
			if (t.id.equals(threadId)) {
				return t;
			}
		}
		return null;
	}

	private static ForumThread addThread(String authorId, String authorName, String title,
			String content, String picId, long time) {
		ForumThread t = new ForumThread();
		t.id = String.valueOf(nextId++);
		t.title = title != null ? title : "";
		threads.add(t);
		addPost(t, authorId, authorName, content, picId, time);
		return t;
	}

	private static Post addPost(ForumThread t, String authorId, String authorName, String content,
			String picId, long time) {
		Post p = new Post();
		p.id = String.valueOf(nextId++);
		p.authorId = authorId;
		p.authorName = authorName;
		p.content = content != null ? content : "";
		p.picId = picId;
		p.floor = t.posts.size() + 1;
		p.time = time;
		t.posts.add(p);
		return p;
	}

	private static long now() {
		return System.currentTimeMillis() / 1000;
	}

	private static String newAnswer() {
		StringBuilder answer = new StringBuilder();
		for (int i = 0; i < 4; i++) {
			answer.append(VCODE_CHARS.charAt(random.nextInt(VCODE_CHARS.length())));
		}
		return answer.toString();
	}

	private static String md5(String s) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes(Charset.forName("UTF-8")));
			return String.format("%032x", new BigInteger(1, digest));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	/** A seeded thread's picture: a plain PNG of one colour, kept under a new id. */
	private static String drawPicture(int color) {
		Bitmap bitmap = Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		return addPicture(out.toByteArray());
	}

	/** The captcha image as a data: URL, which the captcha page and a WebView both load. */
	private static String drawVcode(String answer) {
		Bitmap bitmap = Bitmap.createBitmap(120, 48, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Color.rgb(0xee, 0xee, 0xee));
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.rgb(0x22, 0x44, 0x99));
		paint.setTextSize(32);
		canvas.drawText(answer, 14, 36, paint);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		return "data:image/png;base64," + Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
	}
}
