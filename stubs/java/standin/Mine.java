package standin;

import com.alibaba.fastjson.JSONObject;

import java.net.URI;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Part of the stand-in for the app's backend servers: the "Mine" tab's services. The signed-on
 * user's name and avatar (table "userInfo", else the user's nickName); favourites of books (objType
 * 1), magazines (4), statutes (3) and articles (6) (table "favourites", by userId); the reading
 * room's regulations a reader keeps (table "regulationCollects", by userName, ids into
 * "studyRegulations"); notes (table "notes", by userName); reading records (table "readRecords",
 * by userId); and the search service's relay {@code JSONController/get}, which answers the
 * service its {@code url} names (only its path counts) with the {@code search_*} fields.
 */
final class Mine {
	private final Store store;

	Mine(Store store) {
		this.store = store;
	}

	void addTo(Map<String, StandIn.Route> routes) {
		routes.put("/pubsns/pub/app/loginUserInfo", this::userInfo);
		routes.put("/sjbdService/stat/getStatMyFavourity", this::favourites);
		routes.put("/sjbdService/stat/updateStatMyFavourity", this::updateFavourite);
		routes.put("/study/app/collectStudyRegulation.do", this::collectRegulation);
		routes.put("/study/app/cancelCollectRegulation.do", this::cancelRegulation);
		routes.put("/study/app/getRegulationCollectList.do", this::regulationCollects);
		routes.put("/sjbdService/note/list", this::notes);
		routes.put("/sjbd/stat/getStatRead", this::readRecords);
		routes.put("/sjbdService/JSONController/get", this::relay);
	}

	/** {code:200, data:{name, avatar}} for the signed-on user, else 250. */
	Reply userInfo(Call c) {
		JSONObject user = store.sessionUser(c.param("ssoSessionId"));
		if (user == null) {
			return Shop.notSignedOn();
		}
		JSONObject info = store.first("userInfo", Store.eq("userName", user.getString("userName")));
		JSONObject data = new JSONObject(true);
		data.put("name", info != null ? info.getString("name") : user.getString("nickName"));
		data.put("avatar", info != null ? info.getString("avatar") : "");
		JSONObject out = new JSONObject(true);
		out.put("code", 200);
		out.put("info", "");
		out.put("data", data);
		return Reply.json(out);
	}

	/** The user's (userId) favourites of a kind (objType), newest first, one page (page, limit 10 unless told): {status:1, object:{totalElements, content}}. */
	Reply favourites(Call c) {
		String userId = c.param("userId", "");
		String type = c.param("objType", null);
		List<JSONObject> all = store.select("favourites", r -> userId.equals(r.getString("userId"))
				&& (type == null || type.equals(r.getString("objType"))));
		all.sort((a, b) -> b.getString("time").compareTo(a.getString("time")));
		return statPage(all, c.intParam("page", 1), c.intParam("limit", 10));
	}

	/**
	 * Adds a favourite (userId, userName, objType, objId, objTitle), or removes the one named by id:
	 * {status:"1", collectId} (the new favourite's id; "" once removed).
	 */
	Reply updateFavourite(Call c) {
		String userId = c.param("userId", "");
		String id = c.param("id", null);
		if (userId.isEmpty()) {
			return statError("请先登录");
		}
		JSONObject out = new JSONObject(true);
		if (id != null) {
			if (store.delete("favourites", r -> userId.equals(r.getString("userId")) && id.equals(r.getString("id"))) == 0) {
				return statError("收藏不存在");
			}
			out.put("status", "1");
			out.put("collectId", "");
			return Reply.json(out);
		}
		String objId = c.param("objId", "");
		String type = c.param("objType", "");
		if (objId.isEmpty() || type.isEmpty()) {
			return statError("收藏对象不完整");
		}
		JSONObject made;
		synchronized (store) {
			made = favourite(store, userId, type, objId);
			if (made == null) {
				JSONObject res = store.first("resources", Store.eq("id", objId));
				JSONObject f = new JSONObject(true);
				f.put("id", null);
				f.put("userId", userId);
				f.put("userName", c.param("userName", ""));
				f.put("objType", Integer.parseInt(type));
				f.put("objId", objId);
				f.put("objTitle", c.param("objTitle", res == null ? "" : res.getString("title")));
				f.put("coverImage", res == null || res.getString("coverImage") == null ? "" : res.getString("coverImage"));
				f.put("author", res == null ? "" : firstOf(res, "author", "publisher", "srcname"));
				f.put("time", now());
				made = store.insert("favourites", f, "id");
			}
		}
		out.put("status", "1");
		out.put("collectId", made.getString("id"));
		return Reply.json(out);
	}

	/** Keeps a regulation (regulationId) of the reader's own study: code "200", or "250" with info. */
	Reply collectRegulation(Call c) {
		JSONObject reader = store.sessionUser(c.param("ssoSessionId"));
		if (reader == null) {
			return studyReply("250", "请先登录", null);
		}
		String user = reader.getString("userName");
		String id = c.param("regulationId", "");
		JSONObject reg = store.first("studyRegulations", Store.eq("local_regulations_id", id));
		if (reg == null || !reg.getString("study").equals(reader.getString("studyName"))) {
			return studyReply("250", reg == null ? "法规不存在" : "您还没有加入该书屋", null);
		}
		synchronized (store) {
			if (!regulationKept(store, user, id)) {
				JSONObject r = new JSONObject(true);
				r.put("id", null);
				r.put("userName", user);
				r.put("regulationId", id);
				r.put("time", now());
				store.insert("regulationCollects", r, "id");
			}
		}
		return studyReply("200", "收藏成功", null);
	}

	/** Lets go of a kept regulation (regulationId): code "200", or "250" with info. */
	Reply cancelRegulation(Call c) {
		String user = Shop.userName(store, c);
		if (user == null) {
			return studyReply("250", "请先登录", null);
		}
		String id = c.param("regulationId", "");
		if (store.delete("regulationCollects", r -> user.equals(r.getString("userName")) && id.equals(r.getString("regulationId"))) == 0) {
			return studyReply("250", "未收藏该法规", null);
		}
		return studyReply("200", "取消收藏成功", null);
	}

	/**
	 * The reader's kept regulations, newest first, one page (pageIndexx from 1, {@link Study#PAGE_SIZE}):
	 * {code:"200", list:[{total, regulationCollectList:[{id, objId, objType:7, objTitle, time}]}]}.
	 */
	Reply regulationCollects(Call c) {
		String user = Shop.userName(store, c);
		if (user == null) {
			return studyReply("250", "请先登录", null);
		}
		List<JSONObject> all = new ArrayList<>();
		for (JSONObject k : store.select("regulationCollects", Store.eq("userName", user))) {
			JSONObject reg = store.first("studyRegulations", Store.eq("local_regulations_id", k.getString("regulationId")));
			JSONObject row = new JSONObject(true);
			row.put("id", k.getString("id"));
			row.put("objId", k.getString("regulationId"));
			row.put("objType", 7);
			row.put("objTitle", reg == null ? "" : reg.getString("local_regulations_title"));
			row.put("time", k.getString("time"));
			all.add(row);
		}
		all.sort((a, b) -> b.getString("time").compareTo(a.getString("time")));
		JSONObject first = new JSONObject(true);
		first.put("total", all.size());
		first.put("regulationCollectList", Store.page(all, c.intParam("pageIndexx", 1), Study.PAGE_SIZE));
		List<JSONObject> list = new ArrayList<>();
		list.add(first);
		return studyReply("200", "", list);
	}

	/** The notes of a user (userName), newest first, as a plain array. */
	Reply notes(Call c) {
		String user = c.param("userName", "");
		List<JSONObject> all = store.select("notes", Store.eq("userName", user));
		all.sort((a, b) -> b.getString("time").compareTo(a.getString("time")));
		return Reply.json(all);
	}

	/** A user's (userId) reading records of a kind (objType), newest first, one page (page, limit). */
	Reply readRecords(Call c) {
		String userId = c.param("userId", "");
		String type = c.param("objType", null);
		List<JSONObject> all = store.select("readRecords", r -> userId.equals(r.getString("userId"))
				&& (type == null || type.equals(r.getString("objType"))));
		all.sort((a, b) -> b.getString("time").compareTo(a.getString("time")));
		return statPage(all, c.intParam("page", 1), c.intParam("limit", 10));
	}

	/** Answers the service of the {@code url} field with the {@code search_} fields, their prefix dropped. */
	Reply relay(Call c) throws Exception {
		String url = c.param("url", "");
		URI target;
		try {
			target = URI.create(url);
		} catch (IllegalArgumentException e) {
			return statError("url 不正确");
		}
		if (target.getRawPath() == null || target.getRawPath().isEmpty() || c.path.equals(target.getRawPath())) {
			return statError("url 不正确");
		}
		StringBuilder query = new StringBuilder(target.getRawQuery() == null ? "" : target.getRawQuery());
		for (Map.Entry<String, String> e : c.params.entrySet()) {
			if (e.getKey().startsWith("search_")) {
				query.append(query.length() == 0 ? "" : "&")
						.append(URLEncoder.encode(e.getKey().substring("search_".length()), StandardCharsets.UTF_8)).append('=')
						.append(URLEncoder.encode(e.getValue(), StandardCharsets.UTF_8));
			}
		}
		Call inner = new Call("GET", "https".equals(target.getScheme()), target.getRawAuthority(), target.getRawPath(),
				query.toString(), null, new byte[0]);
		return StandIn.answer(inner);
	}

	// ---------------------------------------------------------------- helpers

	/**
	 * The user's (userId) favourite of this object (objType 1 book, 4 magazine, 3 statute,
	 * 6 article; objId), or null: what a detail's isAddToFavourite and collectId come from.
	 */
	static JSONObject favourite(Store store, String userId, String objType, String objId) {
		return store.first("favourites", r -> userId.equals(r.getString("userId"))
				&& objType.equals(r.getString("objType")) && objId.equals(r.getString("objId")));
	}

	/** True when the reader (userName) keeps the study regulation (local_regulations_id). */
	static boolean regulationKept(Store store, String userName, String regulationId) {
		return store.first("regulationCollects", r -> userName.equals(r.getString("userName"))
				&& regulationId.equals(r.getString("regulationId"))) != null;
	}

	/** {status:"1", object:{totalElements, totalPages, number, content:[one page]}}. */
	private static Reply statPage(List<JSONObject> all, int page, int limit) {
		JSONObject object = new JSONObject(true);
		object.put("totalElements", all.size());
		object.put("totalPages", limit <= 0 ? 0 : (int) ((all.size() + (long) limit - 1) / limit));
		object.put("number", page);
		object.put("content", Store.page(all, page, limit));
		JSONObject out = new JSONObject(true);
		out.put("status", "1");
		out.put("object", object);
		return Reply.json(out);
	}

	private static Reply statError(String error) {
		JSONObject out = new JSONObject(true);
		out.put("status", "0");
		out.put("error", error);
		return Reply.json(out);
	}

	private static Reply studyReply(String code, String info, Object list) {
		JSONObject out = new JSONObject(true);
		out.put("code", code);
		out.put("info", info);
		if (list != null) {
			out.put("list", list);
		}
		return Reply.json(out);
	}

	private static String firstOf(JSONObject r, String... fields) {
		for (String f : fields) {
			String v = r.getString(f);
			if (v != null && !v.isEmpty()) {
				return v;
			}
		}
		return "";
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}
}
