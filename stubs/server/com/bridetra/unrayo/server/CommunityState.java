/*
 * Stand-in for the game's community server (not rebuilt here): the in-memory state behind
 * CommunityServer. Users, sessions, topics, comments, praise, follows, scores, dialogues, letters,
 * notices, interaction messages, contacts and files are seeded from seed.json and changed by the
 * requests; every reply is computed from that state and the request. Baidu accounts are not kept
 * here: 901 asks the sign-in stand-in (com.baidu.sapi2.SapiHelper), as the real server asks Baidu.
 */
package com.bridetra.unrayo.server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import com.baidu.sapi2.SapiHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answers one decoded request (a JSON object with "tag") with the reply object the SDK's response
 * classes read. Error codes: 2007 nickname taken, 2008 nickname not allowed, 2009 unknown or
 * expired session, 2010 a Baidu uid and bduss that Baidu does not know together, 3001 no such
 * topic, 3002 sensitive word, 3003 not the author, 3004 no such user, 3005 no such dialogue, 3006
 * no such notice, 4000 unknown tag.
 * Lists are newest first; page_number counts from 0. Joined topics (508) are those I commented on
 * or praised; interaction messages (801) come from comments, replies, praise and follows.
 */
final class CommunityState {

	static final class User {
		String uid, udid, token, username, nickname, profileUrl, baiduUid, baiduUsername;
		int gender, score;
		boolean imported;
		final List<String> games = new ArrayList<String>();
		final Set<String> follows = new LinkedHashSet<String>();
		final Map<String, String> contacts = new LinkedHashMap<String, String>();
		final Set<String> invited = new HashSet<String>();
	}

	static final class Topic {
		String id, uid, labelId, label, text, voiceUrl;
		int type, voiceDuration;
		long time, lastReply;
		final List<String> images = new ArrayList<String>();
		final Set<String> praisedBy = new LinkedHashSet<String>();
		final List<Comment> comments = new ArrayList<Comment>();
	}

	static final class Comment {
		String id, uid, text, voiceUrl, replyUid, replyCommentId;
		int type, voiceDuration;
		long time;
	}

	static final class Dialogue {
		String id, firstUid, secondUid;
		final List<Letter> letters = new ArrayList<Letter>();
	}

	static final class Letter {
		String uid, to, text, voiceUrl;
		int type, voiceDuration;
		long time;
		boolean read;
		final List<String> images = new ArrayList<String>();
	}

	static final class Notice {
		String id, uid, title, text;
		long time;
		final Set<String> readBy = new HashSet<String>();
	}

	static final class Message {
		String uid, from, text;
		long time;
		boolean read;
	}

	/** An uploaded or seeded file, served back by GET. */
	static final class StoredFile {
		final byte[] data;
		final String contentType;

		StoredFile(byte[] data, String contentType) {
			this.data = data;
			this.contentType = contentType;
		}
	}

	private final String baseUrl;
	private final JSONObject bar;
	private final Map<String, User> users = new LinkedHashMap<String, User>();
	private final Map<String, JSONObject> games = new LinkedHashMap<String, JSONObject>();
	private final List<JSONObject> topicLabels = new ArrayList<JSONObject>();
	private final List<JSONObject> voiceLabels = new ArrayList<JSONObject>();
	private final List<Topic> topics = new ArrayList<Topic>();
	private final List<Dialogue> dialogues = new ArrayList<Dialogue>();
	private final List<Notice> notices = new ArrayList<Notice>();
	private final List<Message> messages = new ArrayList<Message>();
	final Map<String, StoredFile> files = new ConcurrentHashMap<String, StoredFile>();
	private final Set<String> sensitiveWords = new HashSet<String>();
	private int nextId = 1;
	private int nextUid = 20001;

	/**
	 * Loads the seed. Seed strings that start with "/files/" become URLs on baseUrl; "minutes_ago"
	 * counts back from now.
	 */
	CommunityState(String baseUrl, JSONObject seed) throws JSONException {
		this.baseUrl = baseUrl;
		long now = System.currentTimeMillis();
		bar = seed.getJSONObject("bar");
		for (String w : strings(bar.getJSONArray("sensitive_words"))) {
			sensitiveWords.add(w);
		}
		JSONArray a = seed.getJSONArray("games");
		for (int i = 0; i < a.length(); i++) {
			JSONObject g = a.getJSONObject(i);
			for (String key : new String[] {"icon_url", "game_url", "download_url"}) {
				g.put(key, url(g.getString(key)));
			}
			JSONArray imgs = new JSONArray();
			for (String s : strings(g.getJSONArray("game_img_list"))) {
				imgs.put(url(s));
			}
			g.put("game_img_list", imgs);
			games.put(g.getString("game_id"), g);
		}
		addAll(topicLabels, seed.getJSONArray("topic_labels"));
		addAll(voiceLabels, seed.getJSONArray("voice_labels"));
		a = seed.getJSONArray("users");
		for (int i = 0; i < a.length(); i++) {
			JSONObject j = a.getJSONObject(i);
			User u = new User();
			u.uid = j.getString("uid");
			u.udid = j.getString("udid");
			u.token = j.getString("token");
			u.username = j.getString("username");
			u.nickname = j.getString("nickname");
			u.profileUrl = url(j.getString("profile_url"));
			u.gender = j.getInt("gender");
			u.score = j.getInt("score");
			u.baiduUid = j.getString("baidu_uid");
			u.baiduUsername = j.getString("baidu_username");
			u.games.addAll(strings(j.getJSONArray("games")));
			u.follows.addAll(strings(j.getJSONArray("follows")));
			JSONArray c = j.getJSONArray("contacts");
			for (int k = 0; k < c.length(); k++) {
				u.contacts.put(c.getJSONObject(k).getString("phone"), c.getJSONObject(k).getString("name"));
			}
			u.imported = !u.contacts.isEmpty();
			users.put(u.uid, u);
		}
		a = seed.getJSONArray("topics");
		for (int i = 0; i < a.length(); i++) {
			JSONObject j = a.getJSONObject(i);
			Topic t = new Topic();
			t.id = String.valueOf(nextId++);
			t.uid = j.getString("uid");
			t.type = j.getInt("topic_type");
			t.labelId = j.getString("label_id");
			t.label = j.getString("label");
			t.text = j.getString("topic_text");
			t.voiceUrl = "";
			for (String s : strings(j.getJSONArray("img_url"))) {
				t.images.add(url(s));
			}
			t.time = t.lastReply = now - j.getLong("minutes_ago") * 60000L;
			t.praisedBy.addAll(strings(j.getJSONArray("praised_by")));
			JSONArray c = j.getJSONArray("comments");
			for (int k = 0; k < c.length(); k++) {
				JSONObject jc = c.getJSONObject(k);
				Comment cm = new Comment();
				cm.id = String.valueOf(nextId++);
				cm.uid = jc.getString("uid");
				cm.type = jc.getInt("comment_type");
				cm.text = jc.getString("comment_text");
				cm.voiceUrl = "";
				cm.replyUid = jc.optString("reply_uid");
				cm.replyCommentId = "";
				cm.time = now - jc.getLong("minutes_ago") * 60000L;
				t.comments.add(cm);
				t.lastReply = Math.max(t.lastReply, cm.time);
			}
			topics.add(t);
		}
		a = seed.getJSONArray("dialogues");
		for (int i = 0; i < a.length(); i++) {
			JSONObject j = a.getJSONObject(i);
			Dialogue d = new Dialogue();
			d.id = String.valueOf(nextId++);
			d.firstUid = j.getJSONArray("users").getString(0);
			d.secondUid = j.getJSONArray("users").getString(1);
			JSONArray l = j.getJSONArray("letters");
			for (int k = 0; k < l.length(); k++) {
				JSONObject jl = l.getJSONObject(k);
				Letter le = new Letter();
				le.uid = jl.getString("uid");
				le.to = le.uid.equals(d.firstUid) ? d.secondUid : d.firstUid;
				le.type = jl.getInt("letter_type");
				le.text = jl.getString("letter_text");
				le.voiceUrl = "";
				le.time = now - jl.getLong("minutes_ago") * 60000L;
				le.read = jl.getBoolean("read");
				d.letters.add(le);
			}
			dialogues.add(d);
		}
		a = seed.getJSONArray("notices");
		for (int i = 0; i < a.length(); i++) {
			JSONObject j = a.getJSONObject(i);
			Notice n = new Notice();
			n.id = String.valueOf(nextId++);
			n.uid = j.getString("uid");
			n.title = j.getString("title");
			n.text = j.getString("text");
			n.time = now - j.getLong("minutes_ago") * 60000L;
			notices.add(n);
		}
		a = seed.getJSONArray("messages");
		for (int i = 0; i < a.length(); i++) {
			JSONObject j = a.getJSONObject(i);
			Message m = new Message();
			m.uid = j.getString("uid");
			m.from = j.getString("from");
			m.text = j.getString("text");
			m.time = now - j.getLong("minutes_ago") * 60000L;
			messages.add(m);
		}
		JSONObject f = seed.getJSONObject("files");
		for (Iterator<String> it = f.keys(); it.hasNext();) {
			String name = it.next();
			files.put(name, new StoredFile(java.util.Base64.getDecoder().decode(f.getString(name)),
					contentType(name)));
		}
	}

	/** Stores an upload and returns the URL that serves it. */
	String storeFile(String fileName, byte[] data) {
		String ext = "";
		int dot = fileName == null ? -1 : fileName.lastIndexOf('.');
		if (dot >= 0 && fileName.length() - dot <= 6) {
			ext = fileName.substring(dot).toLowerCase();
		}
		String name;
		synchronized (this) {
			name = "up" + (nextId++) + ext;
		}
		files.put(name, new StoredFile(data, contentType(name)));
		return baseUrl + "/files/" + name;
	}

	/** Answers one request; every reply carries errorcode, errormsg and accept_time. */
	synchronized JSONObject handle(JSONObject req) throws JSONException {
		int tag = req.optInt("tag", -1);
		JSONObject out;
		if (tag == 101) {
			out = signIn(req);
		} else {
			User me = sessionUser(req);
			// 901 signs in again through Baidu, also after the session has expired
			out = me == null && (tag != 901 || !users.containsKey(req.optString("bridetra_uid")))
					? error(2009, "登录已过期，请重新登录") : answer(tag, req, me);
		}
		out.put("accept_time", String.valueOf(System.currentTimeMillis()));
		return out;
	}

	private User sessionUser(JSONObject req) {
		String token = req.optString("token");
		for (User u : users.values()) {
			if (token.length() > 0 && token.equals(u.token)) {
				return u.uid.equals(req.optString("uid", u.uid)) ? u : null;
			}
		}
		return null;
	}

	/** 101: the same user for a known uid and token, else the device's user, else a new one. */
	private JSONObject signIn(JSONObject req) throws JSONException {
		User u = sessionUser(req);
		String udid = req.optString("udid");
		if (u == null) {
			for (User x : users.values()) {
				if (udid.length() > 0 && udid.equals(x.udid)) {
					u = x;
				}
			}
		}
		if (u == null) {
			u = new User();
			u.uid = String.valueOf(nextUid++);
			u.udid = udid;
			u.token = UUID.randomUUID().toString().replace("-", "");
			u.username = "player" + u.uid;
			u.nickname = "玩家" + u.uid;
			u.profileUrl = url(bar.getString("default_profile_url"));
			u.baiduUid = "";
			u.baiduUsername = "";
			users.put(u.uid, u);
		}
		JSONObject out = account(ok(), u);
		out.put("barname", bar.getString("barname"));
		out.put("sdk_switcher", bar.getBoolean("sdk_switcher"));
		out.put("rank_switcher", bar.getBoolean("rank_switcher"));
		return out;
	}

	private JSONObject answer(int tag, JSONObject req, User me) throws JSONException {
		JSONObject out = ok();
		switch (tag) {
		case 102:
		case 103: {
			// 102 (getTags) fills the voice tags, 103 (getTextTags) the text tags.
			List<JSONObject> labels = tag == 102 ? voiceLabels : topicLabels;
			int count = Math.min(labels.size(), req.optInt("label_count", 5));
			out.put("label_list", new JSONArray(labels.subList(0, count)));
			return out;
		}
		case 104:
			return out;
		case 201: {
			out.put("msg_num", unread(me)[0]);
			out.put("player_count", String.valueOf(users.size()));
			out.put("barname", bar.getString("barname"));
			// The head and recommended rows are topics with their authors: the newest heads the page.
			List<Topic> newest = newestFirst(topics);
			List<Topic> head = limit(newest, 1);
			out.put("head_list", topicRows(head, me));
			out.put("recommend_list", topicRows(limit(newest.subList(head.size(), newest.size()), 6), me));
			JSONArray g = new JSONArray();
			for (JSONObject game : games.values()) {
				g.put(gameRow(game));
			}
			out.put("recommend_game_list", g);
			return out;
		}
		case 301: {
			final int sort = req.optInt("sort_type");
			List<Topic> list = new ArrayList<Topic>(topics);
			Collections.sort(list, new Comparator<Topic>() {
				@Override
				public int compare(Topic x, Topic y) {
					if (sort == 2 && x.praisedBy.size() != y.praisedBy.size()) {
						return y.praisedBy.size() - x.praisedBy.size();
					}
					return Long.compare(sort == 0 ? y.lastReply : y.time, sort == 0 ? x.lastReply : x.time);
				}
			});
			out.put("sort_type", sort);
			out.put("topic_list", topicRows(page(list, req), me));
			JSONObject ad = games.get(bar.getString("ad_game_id"));
			if (ad != null && req.optInt("page_number") == 0) {
				out.put("game_id", ad.getString("game_id"));
				out.put("ad_index", bar.getInt("ad_index"));
				out.put("game_name", ad.getString("game_name"));
				out.put("game_tag", ad.getString("game_tag"));
				out.put("game_desc", ad.getString("game_desc"));
				out.put("game_icon_url", ad.getString("icon_url"));
				out.put("download_url", ad.getString("download_url"));
				out.put("game_img_list", ad.getJSONArray("game_img_list"));
			} else {
				out.put("game_id", "");
			}
			return out;
		}
		case 302: {
			Topic t = topic(req.optString("topic_id"));
			if (t == null) {
				// A deleted topic answers without its fields, which the page shows as deleted.
				return out.put("comment_list", new JSONArray());
			}
			JSONObject row = topicRow(t, me);
			for (Iterator<String> it = row.keys(); it.hasNext();) {
				String k = it.next();
				out.put(k, row.get(k));
			}
			// Newest first, like every list, so a comment just sent heads the first page.
			List<Comment> comments = new ArrayList<Comment>(t.comments);
			Collections.reverse(comments);
			JSONArray list = new JSONArray();
			for (Comment c : page(comments, req)) {
				list.put(commentRow(c));
			}
			out.put("comment_list", list);
			return out;
		}
		case 303: {
			String text = req.optString("topic_text");
			if (sensitive(text)) {
				return error(3002, "内容含有敏感词");
			}
			Topic t = new Topic();
			t.id = String.valueOf(nextId++);
			t.uid = me.uid;
			t.type = req.optInt("topic_type");
			t.text = text;
			t.voiceUrl = req.optString("voice_url");
			t.voiceDuration = req.optInt("voice_duration");
			t.labelId = req.has("text_label_id") ? req.optString("text_label_id") : req.optString("voice_label_id");
			t.label = req.has("text_label") ? req.optString("text_label") : labelName(t.labelId);
			t.images.addAll(urls(req.optJSONArray("img_url")));
			t.time = t.lastReply = System.currentTimeMillis();
			topics.add(t);
			out.put("topic_id", t.id);
			return out;
		}
		case 304: {
			Topic t = topic(req.optString("topic_id"));
			if (t == null) {
				return error(3001, "话题不存在");
			}
			String text = req.optString("comment_text");
			if (sensitive(text)) {
				return error(3002, "内容含有敏感词");
			}
			Comment c = new Comment();
			c.id = String.valueOf(nextId++);
			c.uid = me.uid;
			c.type = req.optInt("comment_type");
			c.text = text;
			c.voiceUrl = req.optString("voice_url");
			c.voiceDuration = req.optInt("voice_duration");
			c.replyUid = req.optBoolean("is_reply") ? req.optString("reply_uid") : "";
			c.replyCommentId = req.optBoolean("is_reply") ? req.optString("reply_comment_id") : "";
			c.time = t.lastReply = System.currentTimeMillis();
			t.comments.add(c);
			String said = c.voiceUrl.length() > 0 ? "[语音]" : text;
			notify(t.uid, me, "评论了你的话题：" + said);
			if (!c.replyUid.equals(t.uid)) {
				notify(c.replyUid, me, "回复了你：" + said);
			}
			out.put("comment_id", c.id);
			return out;
		}
		case 305: {
			Topic t = topic(req.optString("topic_id"));
			if (t == null) {
				return error(3001, "话题不存在");
			}
			if (!t.uid.equals(me.uid)) {
				return error(3003, "只能删除自己的话题");
			}
			topics.remove(t);
			return out;
		}
		case 306: {
			Topic t = topic(req.optString("topic_id"));
			if (t == null) {
				return error(3001, "话题不存在");
			}
			if (t.praisedBy.add(me.uid)) {
				notify(t.uid, me, "赞了你的话题");
			}
			return out;
		}
		case 501: {
			User q = users.get(req.optString("query_uid"));
			if (q == null) {
				return error(3004, "用户不存在");
			}
			out.put("query_uid", q.uid);
			out.put("profile_url", q.profileUrl);
			out.put("username", q.username);
			out.put("nickname", q.nickname);
			out.put("baidu_username", q.baiduUsername);
			out.put("topic_count", topicsOf(q.uid).size());
			out.put("friend_count", q.follows.size());
			out.put("msg_num", q == me ? unread(me)[0] : 0);
			out.put("if_import", q.imported);
			out.put("if_concerned", me.follows.contains(q.uid));
			Dialogue d = dialogue(me.uid, q.uid);
			out.put("dialogue_id", d == null ? "" : d.id);
			JSONArray playing = new JSONArray();
			for (String id : q.games) {
				if (games.containsKey(id)) {
					playing.put(gameRow(games.get(id)));
				}
			}
			out.put("playing_list", playing);
			return out;
		}
		case 502: {
			String name = req.optString("new_nickname").trim();
			if (name.length() == 0 || sensitive(name)) {
				return error(2008, "昵称不可用");
			}
			for (User u : users.values()) {
				if (u != me && name.equals(u.nickname)) {
					return error(2007, "昵称已被使用");
				}
			}
			me.nickname = name;
			return out;
		}
		case 503:
			if (req.optString("profile_url").length() > 0) {
				me.profileUrl = req.optString("profile_url");
			}
			return out;
		case 504: {
			String uid = req.optString("query_uid", me.uid);
			if (!users.containsKey(uid)) {
				return error(3004, "用户不存在");
			}
			List<Topic> list = topicsOf(uid);
			out.put("my_topic_count", list.size());
			out.put("my_topic_list", topicRows(page(list, req), me));
			return out;
		}
		case 505: {
			List<User> list = strangers(me);
			Collections.shuffle(list);
			JSONArray rec = new JSONArray();
			for (User u : limit(list, 6)) {
				rec.put(userRow(u));
			}
			out.put("random_recommend_list", rec);
			return out;
		}
		case 506: {
			JSONArray sel = req.optJSONArray("selected_player_list");
			for (int i = 0; sel != null && i < sel.length(); i++) {
				String uid = sel.getJSONObject(i).optString("uid");
				if (users.containsKey(uid) && !uid.equals(me.uid) && me.follows.add(uid)) {
					notify(uid, me, "关注了你");
				}
			}
			return out;
		}
		case 507:
			me.follows.remove(req.optString("del_uid"));
			return out;
		case 508: {
			List<Topic> list = new ArrayList<Topic>();
			Set<Topic> commented = new HashSet<Topic>();
			for (Topic t : newestFirst(topics)) {
				for (Comment c : t.comments) {
					if (c.uid.equals(me.uid)) {
						commented.add(t);
					}
				}
				if (commented.contains(t) || t.praisedBy.contains(me.uid)) {
					list.add(t);
				}
			}
			out.put("partake_topic_count", list.size());
			// partake_type: 0 I commented on the topic, 1 I praised it.
			JSONArray rows = new JSONArray();
			for (Topic t : page(list, req)) {
				rows.put(topicRow(t, me).put("partake_type", commented.contains(t) ? 0 : 1));
			}
			out.put("partake_topic_list", rows);
			return out;
		}
		case 509: {
			List<User> list = new ArrayList<User>();
			for (String uid : me.follows) {
				if (users.containsKey(uid)) {
					list.add(users.get(uid));
				}
			}
			out.put("friend_count", list.size());
			JSONArray rows = new JSONArray();
			for (User u : page(list, req)) {
				rows.put(userRow(u));
			}
			out.put("my_friends_list", rows);
			return out;
		}
		case 510:
		case 511:
		case 512: {
			JSONArray list = req.optJSONArray("contact_list");
			for (int i = 0; tag != 511 && list != null && i < list.length(); i++) {
				JSONObject c = list.getJSONObject(i);
				if (tag == 510) {
					me.contacts.put(c.optString("phone"), c.optString("name"));
					me.imported = true;
				} else {
					me.invited.add(c.optString("phone"));
				}
			}
			if (tag == 512) {
				return out;
			}
			JSONArray contacts = new JSONArray();
			for (Map.Entry<String, String> e : me.contacts.entrySet()) {
				contacts.put(new JSONObject().put("name", e.getValue()).put("phone", e.getKey()));
			}
			out.put("contact_list", contacts);
			out.put("down_url", url(bar.getString("download_url")));
			out.put("message_content", bar.getString("invite_text"));
			return out;
		}
		case 601: {
			JSONArray list = new JSONArray();
			for (JSONObject g : page(new ArrayList<JSONObject>(games.values()), req)) {
				list.put(gameRow(g));
			}
			out.put("recommend_game_list", list);
			return out;
		}
		case 701: {
			int type = req.optInt("rankings_type");
			List<User> list = new ArrayList<User>();
			for (User u : users.values()) {
				if (type == 1 || u == me || me.follows.contains(u.uid)) {
					list.add(u);
				}
			}
			list = byScore(list);
			out.put("rankings_type", type);
			out.put("ranking", String.valueOf(list.indexOf(me) + 1));
			out.put("nickname", me.nickname);
			out.put("profile_url", me.profileUrl);
			out.put("best_score", String.valueOf(me.score));
			JSONArray rows = new JSONArray();
			List<User> shown = page(list, req);
			for (User u : shown) {
				rows.put(userRow(u).put("ranking", String.valueOf(list.indexOf(u) + 1))
						.put("best_score", String.valueOf(u.score)));
			}
			out.put("rankings_list", rows);
			out.put("count_my_friends", String.valueOf(me.follows.size()));
			out.put("count_all_player", String.valueOf(users.size()));
			return out;
		}
		case 801: {
			List<Message> mine = new ArrayList<Message>();
			for (Message m : messages) {
				if (m.uid.equals(me.uid)) {
					mine.add(m);
				}
			}
			Collections.sort(mine, new Comparator<Message>() {
				@Override
				public int compare(Message x, Message y) {
					return Long.compare(y.time, x.time);
				}
			});
			JSONArray rows = new JSONArray();
			for (Message m : page(mine, req)) {
				m.read = true;
				User from = users.get(m.from);
				rows.put(userRow(from).put("msg_text", m.text).put("time", String.valueOf(m.time)));
			}
			out.put("msg_list", rows);
			return out;
		}
		case 802: {
			List<Dialogue> mine = new ArrayList<Dialogue>();
			for (Dialogue d : dialogues) {
				if (d.firstUid.equals(me.uid) || d.secondUid.equals(me.uid)) {
					mine.add(d);
				}
			}
			Collections.sort(mine, new Comparator<Dialogue>() {
				@Override
				public int compare(Dialogue x, Dialogue y) {
					return Long.compare(last(y).time, last(x).time);
				}
			});
			JSONArray rows = new JSONArray();
			for (Dialogue d : page(mine, req)) {
				User other = users.get(d.firstUid.equals(me.uid) ? d.secondUid : d.firstUid);
				rows.put(letterRow(last(d)).put("uid", other.uid).put("nickname", other.nickname)
						.put("profile_url", other.profileUrl).put("dialogue_id", d.id));
			}
			out.put("dialogue_list", rows);
			return out;
		}
		case 803: {
			List<Notice> mine = new ArrayList<Notice>();
			for (Notice n : notices) {
				if (n.uid.length() == 0 || n.uid.equals(me.uid)) {
					mine.add(0, n);
				}
			}
			JSONArray rows = new JSONArray();
			for (Notice n : page(mine, req)) {
				rows.put(new JSONObject().put("notify_title", n.title).put("url", n.id)
						.put("time", String.valueOf(n.time)));
			}
			out.put("notify_list", rows);
			return out;
		}
		case 804: {
			Dialogue d = null;
			for (Dialogue x : dialogues) {
				if (x.id.equals(req.optString("dialogue_id")) && (x.firstUid.equals(me.uid) || x.secondUid.equals(me.uid))) {
					d = x;
				}
			}
			if (d == null) {
				return error(3005, "对话不存在");
			}
			List<Letter> list = new ArrayList<Letter>(d.letters);
			Collections.reverse(list);
			JSONArray rows = new JSONArray();
			for (Letter l : page(list, req)) {
				if (l.to.equals(me.uid)) {
					l.read = true;
				}
				rows.put(letterRow(l));
			}
			out.put("dialogue_id", d.id);
			out.put("letter_list", rows);
			return out;
		}
		case 805: {
			User to = users.get(req.optString("sendto_uid"));
			if (to == null || to == me) {
				return error(3004, "用户不存在");
			}
			String text = req.optString("letter_text");
			if (sensitive(text)) {
				return error(3002, "内容含有敏感词");
			}
			Dialogue d = dialogue(me.uid, to.uid);
			if (d == null) {
				d = new Dialogue();
				d.id = String.valueOf(nextId++);
				d.firstUid = me.uid;
				d.secondUid = to.uid;
				dialogues.add(d);
			}
			Letter l = new Letter();
			l.uid = me.uid;
			l.to = to.uid;
			l.type = req.optInt("letter_type");
			l.text = text;
			l.voiceUrl = req.optString("voice_url");
			l.voiceDuration = req.optInt("voice_duration");
			l.images.addAll(urls(req.optJSONArray("img_url")));
			l.time = System.currentTimeMillis();
			d.letters.add(l);
			out.put("dialogue_id", d.id);
			return out;
		}
		case 806: {
			int[] counts = unread(me);
			out.put("total_count", counts[0]);
			out.put("letter_count", counts[1]);
			out.put("notice_count", counts[2]);
			out.put("advise_count", counts[3]);
			return out;
		}
		case 807: {
			for (Notice n : notices) {
				if (n.id.equals(req.optString("notify_id")) && (n.uid.length() == 0 || n.uid.equals(me.uid))) {
					n.readBy.add(me.uid);
					out.put("notify_text", n.text);
					return out;
				}
			}
			return error(3006, "提醒不存在");
		}
		case 901: {
			// the server learns the account from Baidu (the sign-in stand-in), by uid and bduss
			String baiduUid = req.optString("baidu_uid");
			Map<String, String> acc = SapiHelper.getInstance().getAccountInfo(baiduUid, req.optString("baidu_bduss"));
			if (acc == null) {
				return error(2010, "百度帐号验证失败");
			}
			User u = null;
			for (User x : users.values()) {
				if (baiduUid.equals(x.baiduUid)) {
					u = x;
				}
			}
			if (u == null) {
				u = users.containsKey(req.optString("bridetra_uid")) ? users.get(req.optString("bridetra_uid")) : me;
				u.baiduUid = baiduUid;
			}
			u.baiduUsername = acc.get("username");
			account(out, u);
			out.put("baidu_userid", baiduUid);
			out.put("baidu_username", acc.get("username"));
			out.put("baidu_displayname", acc.get("displayname"));
			out.put("baidu_phone", acc.get("phone"));
			out.put("baidu_email", acc.get("email"));
			return out;
		}
		default:
			return error(4000, "未知的请求");
		}
	}

	/** {total, letters, notices, messages} not yet read by me. */
	private int[] unread(User me) {
		int letters = 0, notes = 0, advise = 0;
		for (Dialogue d : dialogues) {
			for (Letter l : d.letters) {
				if (l.to.equals(me.uid) && !l.read) {
					letters++;
				}
			}
		}
		for (Notice n : notices) {
			if ((n.uid.length() == 0 || n.uid.equals(me.uid)) && !n.readBy.contains(me.uid)) {
				notes++;
			}
		}
		for (Message m : messages) {
			if (m.uid.equals(me.uid) && !m.read) {
				advise++;
			}
		}
		return new int[] {letters + notes + advise, letters, notes, advise};
	}

	/** Adds an interaction message for uid, unless uid is the actor or unknown. */
	private void notify(String uid, User from, String text) {
		if (uid == null || uid.equals(from.uid) || !users.containsKey(uid)) {
			return;
		}
		Message m = new Message();
		m.uid = uid;
		m.from = from.uid;
		m.text = text;
		m.time = System.currentTimeMillis();
		messages.add(m);
	}

	private JSONObject account(JSONObject out, User u) throws JSONException {
		return out.put("uid", u.uid).put("token", u.token).put("username", u.username)
				.put("nickname", u.nickname).put("profile_url", u.profileUrl).put("gender", u.gender);
	}

	private JSONObject userRow(User u) throws JSONException {
		return new JSONObject().put("uid", u.uid).put("username", u.username).put("nickname", u.nickname)
				.put("profile_url", u.profileUrl).put("gender", u.gender).put("score", String.valueOf(u.score));
	}

	private JSONArray topicRows(List<Topic> list, User me) throws JSONException {
		JSONArray rows = new JSONArray();
		for (Topic t : list) {
			rows.put(topicRow(t, me));
		}
		return rows;
	}

	private JSONObject topicRow(Topic t, User me) throws JSONException {
		User author = users.get(t.uid);
		return userRow(author).put("topic_id", t.id).put("topic_type", t.type).put("topic_text", t.text)
				.put("label_id", t.labelId).put("label", t.label).put("img_url", new JSONArray(t.images))
				.put("voice_url", t.voiceUrl).put("voice_duration", t.voiceDuration)
				.put("time", String.valueOf(t.time)).put("praise_count", t.praisedBy.size())
				.put("comment_count", t.comments.size()).put("is_praised", t.praisedBy.contains(me.uid));
	}

	private JSONObject commentRow(Comment c) throws JSONException {
		User author = users.get(c.uid);
		User replied = users.get(c.replyUid);
		return userRow(author).put("comment_id", c.id).put("comment_type", c.type)
				.put("comment_text", c.text).put("voice_url", c.voiceUrl).put("voice_duration", c.voiceDuration)
				.put("time", String.valueOf(c.time)).put("reply_uid", c.replyUid)
				.put("reply_comment_id", c.replyCommentId)
				.put("reply_nickname", replied == null ? "" : replied.nickname);
	}

	private JSONObject letterRow(Letter l) throws JSONException {
		User author = users.get(l.uid);
		return new JSONObject().put("uid", author.uid).put("nickname", author.nickname)
				.put("profile_url", author.profileUrl).put("letter_type", l.type).put("letter_text", l.text)
				.put("img_url", new JSONArray(l.images)).put("voice_url", l.voiceUrl)
				.put("voice_duration", l.voiceDuration).put("time", String.valueOf(l.time));
	}

	private static JSONObject gameRow(JSONObject g) throws JSONException {
		JSONObject row = new JSONObject();
		for (String key : new String[] {"game_id", "game_name", "icon_url", "game_url", "package_name",
				"download_url"}) {
			row.put(key, g.getString(key));
		}
		return row;
	}

	private Topic topic(String id) {
		for (Topic t : topics) {
			if (t.id.equals(id)) {
				return t;
			}
		}
		return null;
	}

	private List<Topic> topicsOf(String uid) {
		List<Topic> list = new ArrayList<Topic>();
		for (Topic t : newestFirst(topics)) {
			if (t.uid.equals(uid)) {
				list.add(t);
			}
		}
		return list;
	}

	private static List<Topic> newestFirst(List<Topic> list) {
		List<Topic> copy = new ArrayList<Topic>(list);
		Collections.sort(copy, new Comparator<Topic>() {
			@Override
			public int compare(Topic x, Topic y) {
				return Long.compare(y.time, x.time);
			}
		});
		return copy;
	}

	private Dialogue dialogue(String a, String b) {
		for (Dialogue d : dialogues) {
			if ((d.firstUid.equals(a) && d.secondUid.equals(b)) || (d.firstUid.equals(b) && d.secondUid.equals(a))) {
				return d;
			}
		}
		return null;
	}

	private static Letter last(Dialogue d) {
		return d.letters.get(d.letters.size() - 1);
	}

	/** Users other than me whom I do not follow, best score first. */
	private List<User> strangers(User me) {
		List<User> list = new ArrayList<User>();
		for (User u : byScore(users.values())) {
			if (u != me && !me.follows.contains(u.uid)) {
				list.add(u);
			}
		}
		return list;
	}

	private static List<User> byScore(java.util.Collection<User> all) {
		List<User> list = new ArrayList<User>(all);
		Collections.sort(list, new Comparator<User>() {
			@Override
			public int compare(User x, User y) {
				return y.score != x.score ? y.score - x.score : x.uid.compareTo(y.uid);
			}
		});
		return list;
	}

	private String labelName(String id) throws JSONException {
		for (JSONObject l : voiceLabels) {
			if (l.getString("label_id").equals(id)) {
				return l.getString("label_name");
			}
		}
		for (JSONObject l : topicLabels) {
			if (l.getString("label_id").equals(id)) {
				return l.getString("label_name");
			}
		}
		return "";
	}

	private boolean sensitive(String text) {
		for (String w : sensitiveWords) {
			if (text.contains(w)) {
				return true;
			}
		}
		return false;
	}

	/** The page_number-th (from 0) run of page_count items; all items without page fields. */
	private static <T> List<T> page(List<T> all, JSONObject req) {
		int count = req.optInt("page_count", all.size());
		int from = Math.max(0, req.optInt("page_number", 0)) * count;
		if (count <= 0 || from >= all.size()) {
			return new ArrayList<T>();
		}
		return new ArrayList<T>(all.subList(from, Math.min(all.size(), from + count)));
	}

	private static <T> List<T> limit(List<T> list, int n) {
		return list.size() > n ? list.subList(0, n) : list;
	}

	/** Non-empty strings of a request array (a missing picture arrives as "" or null). */
	private static List<String> urls(JSONArray a) {
		List<String> list = new ArrayList<String>();
		for (int i = 0; a != null && i < a.length(); i++) {
			if (!a.isNull(i) && a.optString(i).length() > 0) {
				list.add(a.optString(i));
			}
		}
		return list;
	}

	private static List<String> strings(JSONArray a) throws JSONException {
		List<String> list = new ArrayList<String>();
		for (int i = 0; i < a.length(); i++) {
			list.add(a.getString(i));
		}
		return list;
	}

	private static void addAll(List<JSONObject> to, JSONArray a) throws JSONException {
		for (int i = 0; i < a.length(); i++) {
			to.add(a.getJSONObject(i));
		}
	}

	private String url(String s) {
		return s.startsWith("/files/") ? baseUrl + s : s;
	}

	static String contentType(String name) {
		String n = name.toLowerCase();
		if (n.endsWith(".png")) {
			return "image/png";
		} else if (n.endsWith(".jpg") || n.endsWith(".jpeg")) {
			return "image/jpeg";
		} else if (n.endsWith(".amr")) {
			return "audio/amr";
		} else if (n.endsWith(".html")) {
			return "text/html; charset=UTF-8";
		} else if (n.endsWith(".apk")) {
			return "application/vnd.android.package-archive";
		}
		return "application/octet-stream";
	}

	private static JSONObject ok() throws JSONException {
		return new JSONObject().put("errorcode", 0).put("errormsg", "");
	}

	private static JSONObject error(int code, String msg) throws JSONException {
		return new JSONObject().put("errorcode", code).put("errormsg", msg);
	}
}
