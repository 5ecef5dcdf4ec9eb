// Stand-in for the app's HTTP/JSON server (used by the tests and the start command):
// the 41 calls the app makes, each working on the shared Store. StubServer calls them while it
// holds the store's lock. Field names and JSON types follow what the app's services read.
package stubserver;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import stubserver.Store.Advice;
import stubserver.Store.Collect;
import stubserver.Store.Comment;
import stubserver.Store.Follow;
import stubserver.Store.Industry;
import stubserver.Store.Like;
import stubserver.Store.Message;
import stubserver.Store.Post;
import stubserver.Store.Upload;
import stubserver.Store.User;
import stubserver.StubServer.Part;
import stubserver.StubServer.Request;

final class Api {

	private interface Call {
		Map<String, Object> run(Request r);
	}

	private final Store s;
	private final Map<String, Call> routes = new LinkedHashMap<>();
	private final SecureRandom random = new SecureRandom();

	Api(Store store) {
		this.s = store;
		on("/user/userlogin", this::userlogin);
		on("/user/sendMsg", this::sendMsg);
		on("/user/addUser", this::addUser);
		on("/user/fogetPassword", this::fogetPassword);
		on("/user/changePassword", this::changePassword);
		on("/user/findUserByUserId", this::findUserByUserId);
		on("/user/getOtherUserByUserId", this::getOtherUserByUserId);
		on("/user/updateInfomation", this::updateInfomation);
		on("/user/updateAdvice", this::updateAdvice);
		on("/user/uploadFile", this::uploadFile);
		on("/user/search", this::search);
		on("/user/getContentByContentId", this::getContentByContentId);
		on("/authority/updateAuthority", this::updateAuthority);
		on("/industry/getIndustryList", this::getIndustryList);
		on("/help/getHelpList", r -> list(posts(s.helps, null), r, r.p("userid")));
		on("/help/getMyHelpList", r -> list(posts(s.helps, r.p("userid")), r, r.p("userid")));
		on("/help/delHelp", r -> delPost(s.helps.get(r.p("helpid")), "求助"));
		on("/help/findHelpByHelpId", r -> findPost(s.helps.get(r.p("helpid")), "help"));
		on("/help/getCountByUserid", this::getCountByUserid);
		on("/help/saveHelp", r -> savePost(r, 1));
		on("/share/getShareList", r -> list(posts(s.shares, null), r, r.p("userid")));
		on("/share/getMyShareList", r -> list(posts(s.shares, r.p("userid")), r, r.p("userid")));
		on("/share/delShare", r -> delPost(s.shares.get(r.p("shareid")), "分享"));
		on("/share/findShareByShareId", r -> findPost(s.shares.get(r.p("shareid")), "share"));
		on("/share/saveShare", r -> savePost(r, 2));
		on("/comment/getCommetListByParentid", this::getCommetListByParentid);
		on("/comment/getHotComment", this::getHotComment);
		on("/comment/getAuthorList", this::getAuthorList);
		on("/comment/addComment", this::addComment);
		on("/message/getMessageListByTouserid", this::getMessageListByTouserid);
		on("/message/readMessage", this::readMessage);
		on("/message/getSendMessageList", this::getSendMessageList);
		on("/friendly/getMyAttentionList", this::getMyAttentionList);
		on("/friendly/getCountByUseridAndFriendid", this::getCountByUseridAndFriendid);
		on("/friendly/addFriendly", this::addFriendly);
		on("/friendly/delFriendly", this::delFriendly);
		on("/friendly/updateRemark", this::updateRemark);
		on("/like/updateLike", this::updateLike);
		on("/collect/getCollectList", this::getCollectList);
		on("/collect/addCollect", this::addCollect);
		on("/collect/delCollect", this::delCollect);
	}

	private void on(String path, Call call) {
		routes.put(path, call);
	}

	/** The answer to a call, or null when the path is no call (then it may be a picture). */
	Map<String, Object> call(String path, Request r) {
		Call c = routes.get(path);
		return c == null ? null : c.run(r);
	}

	// ---- answers ----

	static Map<String, Object> ok(String message) {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("result", 1);
		m.put("message", message);
		return m;
	}

	static Map<String, Object> fail(String message) {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("result", 0);
		m.put("message", message);
		return m;
	}

	private static Map<String, Object> with(Map<String, Object> m, Object... keysAndValues) {
		for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
			m.put((String) keysAndValues[i], keysAndValues[i + 1]);
		}
		return m;
	}

	/** Why this userid may not write, or null when it is a registered member. */
	private String refused(String userid) {
		if (userid.isEmpty() || Store.GUEST.equals(userid)) return "请先登录";
		if (!s.users.containsKey(userid)) return "用户不存在";
		return null;
	}

	private static long now() {
		return System.currentTimeMillis();
	}

	/** Unset text is "", and the app sends back a JSON null it once got as the text "null". */
	private static String text(String v) {
		return v == null || v.equals("null") ? "" : v;
	}

	private static <T> List<T> page(List<T> all, Request r) {
		long index = Math.max(1, r.num("pageindex", 1));
		long size = r.num("pagesize", 10);
		if (size <= 0) size = 10;
		long from = (index - 1) * size;
		if (from >= all.size()) return new ArrayList<>();
		return new ArrayList<>(all.subList((int) from, (int) Math.min(all.size(), from + size)));
	}

	// ---- JSON shapes ----

	private String nickname(String userid) {
		User u = s.users.get(userid);
		return u == null ? "" : u.nickname;
	}

	private String picture(String userid) {
		User u = s.users.get(userid);
		return u == null ? "" : u.picture;
	}

	private Map<String, Object> userJson(User u) {
		return with(new LinkedHashMap<>(), "userid", u.userid, "nickname", u.nickname, "password", "",
				"company", u.company, "position", u.position, "email", u.email, "picture", u.picture,
				"role", 0, "loginip", "", "signtxt", u.signtxt, "createtime", u.createtime,
				"updatetime", u.updatetime, "isdel", false, "mobile", u.mobile, "sex", u.sex,
				"district", u.district, "industry", u.industry);
	}

	/** The user as others may see it: hidden fields are blank (sex false), with the six flags. */
	private Map<String, Object> authUserJson(User u) {
		Map<String, Object> m = userJson(u);
		if (!u.b_sex) m.put("sex", false);
		if (!u.b_district) m.put("district", "");
		if (!u.b_company) m.put("company", "");
		if (!u.b_position) m.put("position", "");
		if (!u.b_mobile) m.put("mobile", "");
		if (!u.b_email) m.put("email", "");
		return with(m, "b_sex", u.b_sex, "b_district", u.b_district, "b_company", u.b_company,
				"b_position", u.b_position, "b_mobile", u.b_mobile, "b_email", u.b_email);
	}

	private boolean collected(String userid, String contentid) {
		for (Collect c : s.collects) {
			if (c.userid.equals(userid) && c.contentid.equals(contentid)) return true;
		}
		return false;
	}

	private Like like(String userid, String parentid) {
		for (Like l : s.likes) {
			if (l.userid.equals(userid) && l.parentid.equals(parentid)) return l;
		}
		return null;
	}

	/**
	 * A help (helpid, helpuserid) or share (shareid, shareuserid) with its counts, the author's
	 * nickname, and whether the viewer collected / liked it (booleans, as the lists read them).
	 */
	private Map<String, Object> postJson(Post p, String viewer) {
		String kind = p.type == 1 ? "help" : "share";
		return with(new LinkedHashMap<>(), kind + "id", p.id, kind + "userid", p.userid, "title", p.title,
				"content", p.content, "pictures", p.pictures, "commentnum", p.commentnum, "likenum", p.likenum,
				"createtime", p.createtime, "updatetime", p.updatetime, "isdel", p.isdel,
				"collectnum", p.collectnum, "nickname", nickname(p.userid),
				"collected", collected(viewer, p.id), "liked", like(viewer, p.id) != null);
	}

	/** A search result or the content part of a collect item. */
	private Map<String, Object> contentJson(Post p) {
		return with(new LinkedHashMap<>(), "contentid", p.id, "contentuserid", p.userid,
				"nickname", nickname(p.userid), "title", p.title, "content", p.content, "pictures", p.pictures,
				"commentnum", p.commentnum, "likenum", p.likenum, "collectnum", p.collectnum,
				"createtime", p.createtime, "updatetime", p.updatetime, "isdel", p.isdel, "type", p.type);
	}

	private Map<String, Object> commentJson(Comment c, String viewer) {
		return with(new LinkedHashMap<>(), "commentid", c.commentid, "commentuserid", c.commentuserid,
				"commentnickname", nickname(c.commentuserid), "parentid", c.parentid, "type", c.type,
				"content", c.content, "commentnum", c.commentnum, "likenum", c.likenum,
				"createtime", c.createtime, "updatetime", c.updatetime, "isdel", c.isdel, "isread", c.isread,
				"touserid", c.touserid, "isauthor", c.isauthor, "nickname", nickname(c.touserid),
				"picture", picture(c.commentuserid), "liked", like(viewer, c.commentid) != null);
	}

	private Map<String, Object> messageJson(Message m) {
		Post p = s.post(m.parentid);
		return with(new LinkedHashMap<>(), "id", m.id, "userid", m.userid, "touserid", m.touserid,
				"type", m.type, "parentid", m.parentid, "isread", m.isread, "createtime", m.createtime,
				"updatetime", m.updatetime, "isdel", false, "commentid", m.commentid,
				"nickname", nickname(m.userid), "picture", picture(m.userid),
				"title", p == null ? "" : p.title, "content", m.content);
	}

	// ---- accounts ----

	private Map<String, Object> userlogin(Request r) {
		User u = s.users.get(r.p("userid"));
		boolean match = u != null && u.password.equals(r.p("password"));
		return with(ok(match ? "登录成功" : "用户名或密码错误"), "count", match ? 1 : 0);
	}

	/**
	 * Stands in for the SMS gateway: the code is kept for the phone (addUser and fogetPassword check
	 * it) and printed on the console, as the text message would reach the phone; the caller never sees it.
	 */
	private Map<String, Object> sendMsg(Request r) {
		String mobile = r.p("mobile").trim();
		if (mobile.isEmpty()) return fail("请输入手机号");
		String code = String.format("%06d", random.nextInt(1_000_000));
		s.smsCodes.put(mobile, code);
		System.out.println("sms code " + code + " to " + mobile);
		return ok("验证码已发送");
	}

	private Map<String, Object> addUser(Request r) {
		String phone = r.p("userid").trim();
		if (phone.isEmpty() || Store.GUEST.equals(phone)) return fail("请输入手机号");
		if (s.users.containsKey(phone)) return fail("该手机号已注册");
		if (!r.p("code").equals(s.smsCodes.get(phone))) return fail("验证码错误");
		if (r.p("password").isEmpty()) return fail("请输入密码");
		User u = new User();
		u.userid = phone;
		u.mobile = phone;
		u.nickname = phone; // list rows show the nickname as-is, so it is never left blank
		u.password = r.p("password");
		u.createtime = u.updatetime = now();
		s.users.put(phone, u);
		s.smsCodes.remove(phone);
		return ok("注册成功");
	}

	private Map<String, Object> fogetPassword(Request r) {
		User u = s.users.get(r.p("userid").trim());
		if (u == null) return fail("该手机号未注册");
		if (!r.p("code").equals(s.smsCodes.get(u.userid))) return fail("验证码错误");
		if (r.p("password").isEmpty()) return fail("请输入新密码");
		u.password = r.p("password");
		u.updatetime = now();
		s.smsCodes.remove(u.userid);
		return ok("密码已重置");
	}

	private Map<String, Object> changePassword(Request r) {
		String why = refused(r.p("userid"));
		if (why != null) return fail(why);
		User u = s.users.get(r.p("userid"));
		if (!u.password.equals(r.p("oldpassword"))) return fail("原密码错误");
		if (r.p("newpassword").isEmpty()) return fail("请输入新密码");
		u.password = r.p("newpassword");
		u.updatetime = now();
		return ok("密码修改成功");
	}

	private Map<String, Object> findUserByUserId(Request r) {
		User u = s.users.get(r.p("userid"));
		return u == null ? fail("用户不存在") : with(ok("成功"), "user", userJson(u));
	}

	private Map<String, Object> getOtherUserByUserId(Request r) {
		User u = s.users.get(r.p("userid"));
		return u == null ? fail("用户不存在") : with(ok("成功"), "authUser", authUserJson(u));
	}

	/** Every field is sent on each save; a field not sent is left as it is. */
	private Map<String, Object> updateInfomation(Request r) {
		String why = refused(r.p("userid"));
		if (why != null) return fail(why);
		User u = s.users.get(r.p("userid"));
		int industry = u.industry;
		if (r.has("industry")) {
			industry = r.num("industry", -1);
			Industry i = s.industry(industry);
			// the profile screen looks up the parent of the stored industry: only 0 or a sub-industry
			if (industry != 0 && (i == null || !i.type)) return fail("请选择具体的行业");
		}
		u.industry = industry;
		if (r.has("nickname")) u.nickname = text(r.p("nickname"));
		if (r.has("company")) u.company = text(r.p("company"));
		if (r.has("position")) u.position = text(r.p("position"));
		if (r.has("mobile")) u.mobile = text(r.p("mobile"));
		if (r.has("email")) u.email = text(r.p("email"));
		if (r.has("district")) u.district = text(r.p("district"));
		if (r.has("signtxt")) u.signtxt = text(r.p("signtxt"));
		// the app sends "0" for female (sex true) and "1" for male (sex false)
		String sex = r.p("sex").trim();
		if (sex.equals("0") || sex.equals("true")) u.sex = true;
		if (sex.equals("1") || sex.equals("false")) u.sex = false;
		u.updatetime = now();
		return ok("修改成功");
	}

	/** power = "[b_sex:1,b_district:0,...,]", 1 = public. */
	private Map<String, Object> updateAuthority(Request r) {
		String why = refused(r.p("userid"));
		if (why != null) return fail(why);
		User u = s.users.get(r.p("userid"));
		for (String part : r.p("power").replace("[", "").replace("]", "").split(",")) {
			String[] kv = part.trim().split(":");
			if (kv.length != 2) continue;
			boolean open = kv[1].trim().equals("1") || kv[1].trim().equals("true");
			switch (kv[0].trim()) {
			case "b_sex": u.b_sex = open; break;
			case "b_district": u.b_district = open; break;
			case "b_company": u.b_company = open; break;
			case "b_position": u.b_position = open; break;
			case "b_mobile": u.b_mobile = open; break;
			case "b_email": u.b_email = open; break;
			default: break;
			}
		}
		u.updatetime = now();
		return ok("设置成功");
	}

	/** The suggestion screen is reached from About, which guests open too: their advice is kept. */
	private Map<String, Object> updateAdvice(Request r) {
		String why = Store.GUEST.equals(r.p("userid")) ? null : refused(r.p("userid"));
		if (why != null) return fail(why);
		if (r.p("advice").trim().isEmpty()) return fail("请输入您的意见");
		Advice a = new Advice();
		a.userid = r.p("userid");
		a.advice = r.p("advice");
		a.createtime = now();
		s.advices.add(a);
		return ok("感谢您的反馈");
	}

	/** The avatar: multipart with userid and one picture, which becomes the user's picture. */
	private Map<String, Object> uploadFile(Request r) {
		String why = refused(r.p("userid"));
		if (why != null) return fail(why);
		if (r.files.isEmpty()) return fail("没有收到图片");
		String path = store(r.files.get(r.files.size() - 1));
		User u = s.users.get(r.p("userid"));
		u.picture = path;
		u.updatetime = now();
		return with(ok("上传成功"), "picture", path);
	}

	/** Keeps an uploaded file and returns the path it is served under, "/upload/<n>.<ext>". */
	private String store(Part part) {
		String ext = "";
		int dot = part.filename.lastIndexOf('.');
		if (dot >= 0) ext = part.filename.substring(dot + 1).toLowerCase();
		if (!ext.matches("png|jpe?g|gif|webp|bmp")) {
			byte[] b = part.bytes;
			if (b.length > 3 && (b[0] & 0xff) == 0x89 && b[1] == 'P') ext = "png";
			else if (b.length > 3 && b[0] == 'G' && b[1] == 'I' && b[2] == 'F') ext = "gif";
			else ext = "jpg";
		}
		Upload up = new Upload();
		up.path = "/upload/" + (++s.uploadSeq) + "." + ext;
		up.contentType = ext.equals("png") ? "image/png" : ext.equals("gif") ? "image/gif"
				: ext.equals("webp") ? "image/webp" : ext.equals("bmp") ? "image/bmp" : "image/jpeg";
		up.bytes = part.bytes;
		s.files.put(up.path, up);
		return up.path;
	}

	/** Users whose nickname or id contains the text, and live posts whose title or content does. */
	private Map<String, Object> search(Request r) {
		String q = r.p("searchText").trim().toLowerCase();
		List<Map<String, Object>> users = new ArrayList<>();
		List<Map<String, Object>> contents = new ArrayList<>();
		if (!q.isEmpty()) {
			List<User> found = new ArrayList<>();
			for (User u : s.users.values()) {
				if (u.nickname.toLowerCase().contains(q) || u.userid.toLowerCase().contains(q)) found.add(u);
			}
			for (User u : page(found, r)) users.add(userJson(u));
			List<Post> posts = posts(s.helps, null);
			posts.addAll(posts(s.shares, null));
			posts.sort(Comparator.comparingLong((Post p) -> p.seq).reversed());
			posts.removeIf(p -> !p.title.toLowerCase().contains(q) && !p.content.toLowerCase().contains(q));
			for (Post p : page(posts, r)) contents.add(contentJson(p));
		}
		return with(ok("成功"), "userList", users, "list", contents);
	}

	/** One help or share for its detail screen; isCollected / isLiked are ints for the viewer. */
	private Map<String, Object> getContentByContentId(Request r) {
		Post p = s.livePost(r.p("contentid"));
		if (p == null) return fail("内容不存在或已删除");
		String viewer = r.p("userid");
		Map<String, Object> m = postJson(p, viewer);
		// both key sets, whatever type was asked, so either detail screen can read it
		with(m, "helpid", p.id, "helpuserid", p.userid, "shareid", p.id, "shareuserid", p.userid,
				"contentid", p.id, "contentuserid", p.userid, "type", p.type,
				"isCollected", collected(viewer, p.id) ? 1 : 0, "isLiked", like(viewer, p.id) != null ? 1 : 0);
		return with(ok("成功"), "content", m);
	}

	private Map<String, Object> getIndustryList(Request r) {
		List<Map<String, Object>> list = new ArrayList<>();
		for (Industry i : s.industries) {
			list.add(with(new LinkedHashMap<>(), "id", i.id, "name", i.name, "type", i.type, "parentid", i.parentid));
		}
		return with(ok("成功"), "list", list);
	}

	// ---- helps and shares ----

	/** Live posts, newest first, of one author or (author null) of everyone. */
	private List<Post> posts(Map<String, Post> from, String author) {
		List<Post> list = new ArrayList<>();
		for (Post p : from.values()) {
			if (!p.isdel && (author == null || p.userid.equals(author))) list.add(p);
		}
		list.sort(Comparator.comparingLong((Post p) -> p.seq).reversed());
		return list;
	}

	private Map<String, Object> list(List<Post> posts, Request r, String viewer) {
		List<Map<String, Object>> list = new ArrayList<>();
		for (Post p : page(posts, r)) list.add(postJson(p, viewer));
		return with(ok("成功"), "list", list);
	}

	private Map<String, Object> findPost(Post p, String key) {
		if (p == null || p.isdel) return fail("内容不存在或已删除");
		return with(ok("成功"), key, postJson(p, p.userid));
	}

	/** Soft delete: the post stays in the store with isdel = true and leaves every list. */
	private Map<String, Object> delPost(Post p, String what) {
		if (p == null || p.isdel) return fail("该" + what + "不存在或已删除");
		p.isdel = true;
		p.updatetime = now();
		return ok("删除成功");
	}

	/** saveHelp / saveShare: multipart userid, title, content and any number of pictures. */
	private Map<String, Object> savePost(Request r, int type) {
		String why = refused(r.p("userid"));
		if (why != null) return fail(why);
		String title = text(r.p("title")).trim();
		String content = text(r.p("content"));
		if (title.isEmpty()) return fail("请输入标题");
		if (content.trim().isEmpty() && r.files.isEmpty()) return fail("请输入内容或添加图片");
		List<String> paths = new ArrayList<>();
		for (Part f : r.files) paths.add(store(f));
		Post p = new Post();
		p.type = type;
		p.id = type == 1 ? "help" + (++s.helpSeq) : "share" + (++s.shareSeq);
		p.userid = r.p("userid");
		p.title = title;
		p.content = content;
		p.pictures = String.join(";", paths);
		p.createtime = p.updatetime = now();
		p.seq = ++s.postSeq;
		(type == 1 ? s.helps : s.shares).put(p.id, p);
		return with(ok("发布成功"), "contentid", p.id);
	}

	/** A profile page: friendid's helps, shares and followers, and the viewer's remark on friendid. */
	private Map<String, Object> getCountByUserid(Request r) {
		String viewer = r.p("userid"), friend = r.p("friendid");
		if (!s.users.containsKey(friend)) return fail("用户不存在");
		int followers = 0;
		String remark = "";
		for (Follow f : s.follows) {
			if (f.friendid.equals(friend)) followers++;
			if (f.friendid.equals(friend) && f.userid.equals(viewer)) remark = f.remark;
		}
		return with(ok("成功"), "helpCount", posts(s.helps, friend).size(),
				"shareCount", posts(s.shares, friend).size(), "friendCount", followers, "remark", remark);
	}

	// ---- comments ----

	/** The comments on a live post, newest first. */
	private List<Comment> comments(String parentid) {
		List<Comment> list = new ArrayList<>();
		if (s.livePost(parentid) == null) return list;
		for (Comment c : s.comments.values()) {
			if (!c.isdel && c.parentid.equals(parentid)) list.add(c);
		}
		list.sort(Comparator.comparingLong((Comment c) -> c.seq).reversed());
		return list;
	}

	private List<Map<String, Object>> commentList(List<Comment> comments, String viewer) {
		List<Map<String, Object>> list = new ArrayList<>();
		for (Comment c : comments) list.add(commentJson(c, viewer));
		return list;
	}

	private Map<String, Object> getCommetListByParentid(Request r) {
		List<Comment> all = comments(r.p("parentid"));
		return with(ok("成功"), "list", commentList(page(all, r), r.p("userid")), "count", all.size());
	}

	/** Up to 3 comments with the most likes (at least one). */
	private Map<String, Object> getHotComment(Request r) {
		List<Comment> hot = comments(r.p("parentid"));
		hot.removeIf(c -> c.likenum <= 0);
		hot.sort(Comparator.comparingInt((Comment c) -> c.likenum).reversed()); // stable: newest first on ties
		return with(ok("成功"), "list", commentList(hot.subList(0, Math.min(3, hot.size())), r.p("userid")));
	}

	/** The author's own comments on the post, oldest first. */
	private Map<String, Object> getAuthorList(Request r) {
		List<Comment> mine = comments(r.p("parentid"));
		mine.removeIf(c -> !c.isauthor);
		Collections.reverse(mine);
		return with(ok("成功"), "list", commentList(mine, r.p("userid")));
	}

	/**
	 * A comment on a post (touserid "0") or a reply to touserid (parentid is still the post).
	 * Counts it on the post and sends a comment message to the post's owner or to touserid.
	 */
	private Map<String, Object> addComment(Request r) {
		String who = r.p("commentuserid");
		String why = refused(who);
		if (why != null) return fail(why);
		Post p = s.livePost(r.p("parentid"));
		if (p == null) return fail("内容不存在或已删除");
		if (r.p("content").trim().isEmpty()) return fail("请输入评论内容");
		String to = r.p("touserid").trim();
		boolean reply = !to.isEmpty() && !to.equals("0");
		int type = r.num("type", 0);
		Comment c = new Comment();
		c.commentid = "comment" + (++s.commentSeq);
		c.seq = s.commentSeq;
		c.commentuserid = who;
		c.parentid = p.id;
		c.type = type >= 1 && type <= 3 ? type : reply ? 3 : p.type;
		c.content = r.p("content");
		c.touserid = reply ? to : "0";
		c.isauthor = !reply && who.equals(p.userid);
		c.createtime = c.updatetime = now();
		s.comments.put(c.commentid, c);
		p.commentnum++;
		message(false, who, reply ? to : p.userid, reply ? (p.type == 1 ? 3 : 4) : p.type, p.id, c.commentid, c.content);
		return with(ok("评论成功"), "commentid", c.commentid);
	}

	// ---- messages ----

	/** Adds a message unless the actor is the recipient or the recipient is no member. */
	private void message(boolean like, String actor, String to, int type, String parentid, String commentid,
			String content) {
		if (actor.equals(to) || !s.users.containsKey(to)) return;
		Message m = new Message();
		m.id = ++s.messageSeq;
		m.like = like;
		m.userid = actor;
		m.touserid = to;
		m.type = type;
		m.parentid = parentid;
		m.commentid = commentid;
		m.content = content;
		m.createtime = m.updatetime = now();
		s.messages.add(m);
	}

	/** Messages to a user whose post still exists, newest first. */
	private List<Message> messagesTo(String touserid, boolean like, boolean unreadOnly) {
		List<Message> list = new ArrayList<>();
		for (int i = s.messages.size() - 1; i >= 0; i--) {
			Message m = s.messages.get(i);
			if (m.touserid.equals(touserid) && m.like == like && !(unreadOnly && m.isread)
					&& s.livePost(m.parentid) != null) {
				list.add(m);
			}
		}
		return list;
	}

	private List<Map<String, Object>> messageList(List<Message> messages) {
		List<Map<String, Object>> list = new ArrayList<>();
		for (Message m : messages) list.add(messageJson(m));
		return list;
	}

	/** The unread messages of a user: all of them, split into likes and comments, with counts. */
	private Map<String, Object> getMessageListByTouserid(Request r) {
		List<Message> likes = messagesTo(r.p("touserid"), true, true);
		List<Message> comments = messagesTo(r.p("touserid"), false, true);
		return with(ok("成功"), "commentCount", comments.size(), "likeCount", likes.size(),
				"commentList", messageList(comments), "likeList", messageList(likes));
	}

	/** ids = "[3,7,12]": marks those of the user's messages read. */
	private Map<String, Object> readMessage(Request r) {
		String why = refused(r.p("userid"));
		if (why != null) return fail(why);
		int n = 0;
		for (String id : r.p("ids").replace("[", "").replace("]", "").split(",")) {
			for (Message m : s.messages) {
				if (String.valueOf(m.id).equals(id.trim()) && m.touserid.equals(r.p("userid")) && !m.isread) {
					m.isread = true;
					m.updatetime = now();
					n++;
				}
			}
		}
		return with(ok("已读"), "count", n);
	}

	/** type 4 = like messages, 1 = comment messages; read or not, newest first, paged. */
	private Map<String, Object> getSendMessageList(Request r) {
		int type = r.num("type", 0);
		List<Message> list = type == 4 || type == 1 ? messagesTo(r.p("touserid"), type == 4, false) : new ArrayList<>();
		return with(ok("成功"), "list", messageList(page(list, r)));
	}

	// ---- follows ----

	private Follow follow(String userid, String friendid) {
		for (Follow f : s.follows) {
			if (f.userid.equals(userid) && f.friendid.equals(friendid)) return f;
		}
		return null;
	}

	/** The users that userid follows, newest first, with each one's nickname, picture, signtxt. */
	private Map<String, Object> getMyAttentionList(Request r) {
		List<Follow> mine = new ArrayList<>();
		for (int i = s.follows.size() - 1; i >= 0; i--) {
			if (s.follows.get(i).userid.equals(r.p("userid"))) mine.add(s.follows.get(i));
		}
		List<Map<String, Object>> list = new ArrayList<>();
		for (Follow f : page(mine, r)) {
			User friend = s.users.get(f.friendid);
			list.add(with(new LinkedHashMap<>(), "id", f.id, "userid", f.userid, "friendid", f.friendid,
					"createtime", f.createtime, "updatetime", f.updatetime, "isdel", false,
					"nickname", friend == null ? "" : friend.nickname, "picture", friend == null ? "" : friend.picture,
					"signtxt", friend == null ? "" : friend.signtxt, "remark", f.remark));
		}
		return with(ok("成功"), "list", list);
	}

	private Map<String, Object> getCountByUseridAndFriendid(Request r) {
		return with(ok("成功"), "count", follow(r.p("userid"), r.p("friendid")) == null ? 0 : 1);
	}

	private Map<String, Object> addFriendly(Request r) {
		String why = refused(r.p("userid"));
		if (why != null) return fail(why);
		String friend = r.p("friendid");
		if (!s.users.containsKey(friend)) return fail("用户不存在");
		if (friend.equals(r.p("userid"))) return fail("不能关注自己");
		if (follow(r.p("userid"), friend) != null) return fail("已经关注了");
		Follow f = new Follow();
		f.id = ++s.followSeq;
		f.userid = r.p("userid");
		f.friendid = friend;
		f.createtime = f.updatetime = now();
		s.follows.add(f);
		return ok("关注成功");
	}

	private Map<String, Object> delFriendly(Request r) {
		String why = refused(r.p("userid"));
		if (why != null) return fail(why);
		Follow f = follow(r.p("userid"), r.p("friendid"));
		if (f == null) return fail("还没有关注");
		s.follows.remove(f);
		return ok("已取消关注");
	}

	private Map<String, Object> updateRemark(Request r) {
		String why = refused(r.p("userid"));
		if (why != null) return fail(why);
		Follow f = follow(r.p("userid"), r.p("friendid"));
		if (f == null) return fail("关注后才能设置备注");
		f.remark = text(r.p("remark")).trim();
		f.updatetime = now();
		return ok("备注已保存");
	}

	// ---- likes and collects ----

	/**
	 * A toggle. parentid is a help or share id, or a comment id (type 3). Liking sends a like
	 * message to the owner; unliking takes back that message while it is unread.
	 */
	private Map<String, Object> updateLike(Request r) {
		String who = r.p("userid");
		String why = refused(who);
		if (why != null) return fail(why);
		String target = r.p("parentid");
		Comment c = s.comments.get(target);
		Post p = s.livePost(c != null ? c.parentid : target);
		if (p == null || (c != null && c.isdel)) return fail("内容不存在或已删除");
		String commentid = c != null ? c.commentid : "";
		Like existing = like(who, target);
		if (existing != null) {
			s.likes.remove(existing);
			if (c != null) c.likenum = Math.max(0, c.likenum - 1);
			else p.likenum = Math.max(0, p.likenum - 1);
			for (Iterator<Message> it = s.messages.iterator(); it.hasNext();) {
				Message m = it.next();
				if (m.like && !m.isread && m.userid.equals(who) && m.parentid.equals(p.id)
						&& m.commentid.equals(commentid)) {
					it.remove();
				}
			}
			return with(ok("已取消赞"), "liked", false, "likenum", c != null ? c.likenum : p.likenum);
		}
		Like l = new Like();
		l.userid = who;
		l.parentid = target;
		l.type = c != null ? 3 : p.type;
		l.createtime = now();
		s.likes.add(l);
		if (c != null) c.likenum++;
		else p.likenum++;
		message(true, who, c != null ? c.commentuserid : p.userid, c != null ? (p.type == 1 ? 3 : 4) : p.type,
				p.id, commentid, "");
		return with(ok("点赞成功"), "liked", true, "likenum", c != null ? c.likenum : p.likenum);
	}

	/** The user's collects of live posts of that type (1 help, 2 share), newest first. */
	private Map<String, Object> getCollectList(Request r) {
		int type = r.num("type", 0);
		List<Collect> mine = new ArrayList<>();
		for (int i = s.collects.size() - 1; i >= 0; i--) {
			Collect c = s.collects.get(i);
			Post p = s.livePost(c.contentid);
			if (c.userid.equals(r.p("userid")) && p != null && (type != 1 && type != 2 || p.type == type)) mine.add(c);
		}
		List<Map<String, Object>> list = new ArrayList<>();
		for (Collect c : page(mine, r)) {
			list.add(with(contentJson(s.post(c.contentid)), "id", c.id, "userid", c.userid,
					"createtime", c.createtime, "updatetime", c.updatetime, "isdel", false, "collected", true));
		}
		return with(ok("成功"), "list", list);
	}

	private Map<String, Object> addCollect(Request r) {
		String why = refused(r.p("userid"));
		if (why != null) return fail(why);
		Post p = s.livePost(r.p("contentid"));
		if (p == null) return fail("内容不存在或已删除");
		if (collected(r.p("userid"), p.id)) return ok("已收藏");
		Collect c = new Collect();
		c.id = ++s.collectSeq;
		c.userid = r.p("userid");
		c.contentid = p.id;
		c.type = p.type;
		c.createtime = c.updatetime = now();
		s.collects.add(c);
		p.collectnum++;
		return ok("收藏成功");
	}

	/** Matches (userid, contentid, type): type 1 for a help, 2 for a share, as the lists ask with. */
	private Map<String, Object> delCollect(Request r) {
		String why = refused(r.p("userid"));
		if (why != null) return fail(why);
		for (Iterator<Collect> it = s.collects.iterator(); it.hasNext();) {
			Collect c = it.next();
			if (c.userid.equals(r.p("userid")) && c.contentid.equals(r.p("contentid")) && c.type == r.num("type", 0)) {
				it.remove();
				Post p = s.post(c.contentid);
				if (p != null) p.collectnum = Math.max(0, p.collectnum - 1);
				return ok("已取消收藏");
			}
		}
		return fail("还没有收藏");
	}
}
