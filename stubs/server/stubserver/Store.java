// Stand-in for the app's HTTP/JSON server (used by the tests and the start command):
// the in-memory state that every call reads and writes. Nothing is kept on disk.
package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * All server state. Public so that tests can check it; lock the store (synchronized (store))
 * while reading it, as the request handlers do while they run.
 */
public final class Store {

	/** The guest id the app sends when nobody is logged in. It never exists as a user. */
	public static final String GUEST = "iepguest";

	public static final class User {
		public String userid = "";
		public String password = "";
		public String nickname = "";
		public String picture = "";
		public String company = "";
		public String position = "";
		public String mobile = "";
		public String email = "";
		public String signtxt = "";
		public String district = "";
		public int industry;
		/** true = female (女), false = male (男), as the app shows it. */
		public boolean sex;
		/** Privacy flags: true = public. */
		public boolean b_sex = true, b_district = true, b_company = true, b_position = true,
				b_mobile = true, b_email = true;
		public long createtime, updatetime;
	}

	/** A help (type 1, id "help<n>") or a share (type 2, id "share<n>"). */
	public static final class Post {
		public String id = "";
		public int type;
		public String userid = "";
		public String title = "";
		public String content = "";
		/** Picture paths joined by ";", "" when none. */
		public String pictures = "";
		public int commentnum, likenum, collectnum;
		public long createtime, updatetime;
		public boolean isdel;
		/** Creation order, used for "newest first". */
		public long seq;
	}

	public static final class Comment {
		public String commentid = "";
		public String commentuserid = "";
		/** The help or share id, also for replies. */
		public String parentid = "";
		/** 1 = on a help, 2 = on a share, 3 = reply to a comment. */
		public int type;
		public String content = "";
		/** "0" for a comment on the post itself, else the replied-to user. */
		public String touserid = "0";
		public boolean isauthor;
		public int commentnum, likenum;
		public long createtime, updatetime;
		public boolean isdel, isread;
		public long seq;
	}

	/** A like of a post (type 1 help, 2 share) or of a comment (type 3, parentid = commentid). */
	public static final class Like {
		public String userid = "";
		public String parentid = "";
		public int type;
		public long createtime;
	}

	public static final class Collect {
		public int id;
		public String userid = "";
		public String contentid = "";
		/** 1 = help, 2 = share (taken from the content, not from the request). */
		public int type;
		public long createtime, updatetime;
	}

	public static final class Follow {
		public int id;
		/** The follower. */
		public String userid = "";
		/** The followed user. */
		public String friendid = "";
		public String remark = "";
		public long createtime, updatetime;
	}

	public static final class Message {
		public int id;
		/** true = a like message, false = a comment message. */
		public boolean like;
		/** The actor (who liked or commented). */
		public String userid = "";
		/** The recipient. */
		public String touserid = "";
		/** 1 = on a help, 2 = on a share, 3 = on a comment of a help, 4 = on a comment of a share. */
		public int type;
		/** The help or share id. */
		public String parentid = "";
		/** The new comment (comment messages) or the liked comment; "" otherwise. */
		public String commentid = "";
		/** The comment text, "" for likes. */
		public String content = "";
		public boolean isread;
		public long createtime, updatetime;
	}

	public static final class Advice {
		public String userid = "";
		public String advice = "";
		public long createtime;
	}

	public static final class Upload {
		/** The path it is served under, e.g. "/upload/3.png". */
		public String path = "";
		public String contentType = "image/jpeg";
		public byte[] bytes = new byte[0];
	}

	public static final class Industry {
		public int id;
		public String name = "";
		/** false = top-level category, true = sub-industry. */
		public boolean type;
		public int parentid;
	}

	public final Map<String, User> users = new LinkedHashMap<>();
	public final Map<String, Post> helps = new LinkedHashMap<>();
	public final Map<String, Post> shares = new LinkedHashMap<>();
	public final Map<String, Comment> comments = new LinkedHashMap<>();
	public final List<Like> likes = new ArrayList<>();
	public final List<Collect> collects = new ArrayList<>();
	public final List<Follow> follows = new ArrayList<>();
	public final List<Message> messages = new ArrayList<>();
	public final List<Advice> advices = new ArrayList<>();
	/** The last SMS code sent to each mobile number. */
	public final Map<String, String> smsCodes = new LinkedHashMap<>();
	/** Uploaded pictures by path. */
	public final Map<String, Upload> files = new LinkedHashMap<>();
	/** Loaded from industry.json beside this class. */
	public final List<Industry> industries = new ArrayList<>();

	int helpSeq, shareSeq, commentSeq, collectSeq, followSeq, messageSeq, uploadSeq;
	long postSeq;

	Store() {
		loadIndustries();
	}

	/** A help or share by id, deleted or not; null if unknown. */
	public Post post(String id) {
		Post p = helps.get(id);
		return p != null ? p : shares.get(id);
	}

	/** A help or share that exists and is not deleted; null otherwise. */
	public Post livePost(String id) {
		Post p = post(id);
		return p == null || p.isdel ? null : p;
	}

	public Industry industry(int id) {
		for (Industry i : industries) {
			if (i.id == id) return i;
		}
		return null;
	}

	private void loadIndustries() {
		try (InputStream in = StubServer.class.getResourceAsStream("industry.json")) {
			if (in == null) throw new IllegalStateException("industry.json is not on the class path beside StubServer");
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			in.transferTo(bos);
			for (Object o : (List<?>) Json.parse(new String(bos.toByteArray(), StandardCharsets.UTF_8))) {
				Map<?, ?> m = (Map<?, ?>) o;
				Industry i = new Industry();
				i.id = ((Number) m.get("id")).intValue();
				i.name = (String) m.get("name");
				i.type = (Boolean) m.get("type");
				i.parentid = ((Number) m.get("parentid")).intValue();
				industries.add(i);
			}
		} catch (IOException e) {
			throw new IllegalStateException("cannot read industry.json", e);
		}
	}
}
