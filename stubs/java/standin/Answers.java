package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Part of the stand-in for the app's backend servers: the experts' questions and answers, and
 * the social service's follows.
 * <ul>
 * <li>Questions ("questions": askId, askTitle, askLable = label ids joined by ",", userName of
 * the asker, user_name shown, name_state "0" anonymous, state "1" answered, startTime,
 * clickcount = views, askCount = answers), their answers ("answers": askId, content, userName,
 * user_name, name_state "0" anonymous, answerTime) and labels ("questionLabels": id, labelName).
 * The signed-on user (ssoSessionId) is an expert when listed in "experts". Answers: code "200",
 * or "250" with "info".</li>
 * <li>Follows: the people a user follows ("snsFollows": userName of the follower and the
 * followed one's name, avatar, created, score, posts, fans, follows), the tag catalogue
 * ("snsTagTypes": id, name, tags [tagId, tagName]) and the tags a user follows ("snsUserTags":
 * userName, tagId). Answers: code "200" with
 * "data", or an "Info" message.</li>
 * </ul>
 */
final class Answers {
	/** Questions per page when the app names no pageSize. */
	static final int PAGE_SIZE = 10;
	private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	/** Newest question first; of two asked in the same second, the later one (higher askId). */
	private static final Comparator<JSONObject> NEWEST = Comparator.comparing((JSONObject r) -> r.getString("startTime"))
			.thenComparingLong(r -> r.getLongValue("askId")).reversed();

	private final Store store;

	Answers(Store store) {
		this.store = store;
	}

	void addTo(Map<String, StandIn.Route> routes) {
		routes.put("/expertsAnswer/loginUser/loginApp.do", this::login);
		routes.put("/expertsAnswer/askdata/selectYetaskToApp.do", this::myQuestions);
		routes.put("/expertsAnswer/answer/queApp.do", c -> expertQuestions(c, true));
		routes.put("/expertsAnswer/answer/uqueApp.do", c -> expertQuestions(c, false));
		routes.put("/expertsAnswer/queryAllQuestion/qQuestionApp.do", this::searchQuestions);
		routes.put("/expertsAnswer/askdata/selectByasdidApp.do", this::question);
		routes.put("/expertsAnswer/askdata/selectByAnswer.do", this::answers);
		routes.put("/expertsAnswer/answer/replyApp.do", this::reply);
		routes.put("/expertsAnswer/askdata/insertaskApp.do", this::ask);
		routes.put("/expertsAnswer/askdata/selectAllLabel.do", this::labels);
		routes.put("/pubsns/pub/app/follows", this::follows);
		routes.put("/pubsns/pub/app/unfollow", this::unfollow);
		routes.put("/pubsns/pub/app/userTag", this::userTags);
		routes.put("/pubsns/pub/tag/appTagSort", this::allTags);
		routes.put("/pubsns/pub/app/saveTag", this::saveTags);
	}

	/** {code, list:{state 1 expert / 0 not}}. */
	Reply login(Call c) {
		JSONObject user = user(c);
		if (user == null) {
			return refused();
		}
		JSONObject list = new JSONObject(true);
		list.put("state", isExpert(user) ? 1 : 0);
		return ok("list", list);
	}

	/** The user's own questions, answered (isAnswer 1) or not (0), newest first, page currNum: {code, list:{list:[question], total}}. */
	Reply myQuestions(Call c) {
		JSONObject user = user(c);
		if (user == null) {
			return refused();
		}
		String answered = c.param("isAnswer", null);
		List<JSONObject> all = store.select("questions", r -> user.getString("userName").equals(r.getString("userName"))
				&& (answered == null || answered.equals(r.getString("state"))));
		all.sort(NEWEST);
		List<JSONObject> rows = new ArrayList<>();
		for (JSONObject q : Store.page(all, c.intParam("currNum", 1), PAGE_SIZE)) {
			rows.add(queBean(q));
		}
		JSONObject list = new JSONObject(true);
		list.put("list", rows);
		list.put("total", all.size());
		return ok("list", list);
	}

	/**
	 * For an expert: the questions he answered ({@code answered}) or the ones nobody answered yet,
	 * newest first, page currNum: {code, page:{currNum, pageSize, total}, list:[{askId, askTitle,
	 * li:[label names], userName, clickcount, askCount}]}.
	 */
	Reply expertQuestions(Call c, boolean answered) {
		JSONObject user = user(c);
		if (user == null) {
			return refused();
		}
		if (!isExpert(user)) {
			return refused("您不是专家");
		}
		Set<String> mine = new HashSet<>();
		for (JSONObject a : store.select("answers", Store.eq("userName", user.getString("userName")))) {
			mine.add(a.getString("askId"));
		}
		List<JSONObject> all = store.select("questions", r -> answered ? mine.contains(r.getString("askId")) : !"1".equals(r.getString("state")));
		all.sort(NEWEST);
		int page = c.intParam("currNum", 1);
		List<JSONObject> rows = new ArrayList<>();
		for (JSONObject q : Store.page(all, page, PAGE_SIZE)) {
			JSONObject z = new JSONObject(true);
			z.put("askId", q.getString("askId"));
			z.put("askTitle", q.getString("askTitle"));
			List<String> names = new ArrayList<>();
			for (JSONObject l : labels(q)) {
				names.add(l.getString("labelName"));
			}
			z.put("li", names);
			z.put("userName", shownName(q));
			z.put("clickcount", q.getIntValue("clickcount"));
			z.put("askCount", q.getIntValue("askCount"));
			z.put("startTime", q.getString("startTime"));
			rows.add(z);
		}
		JSONObject out = new JSONObject(true);
		out.put("code", "200");
		out.put("info", "");
		out.put("page", page(page, PAGE_SIZE, all.size()));
		out.put("list", rows);
		return Reply.json(out);
	}

	/** Questions whose title holds askTitle, newest first, page currNum of pageSize: {code, page, list:[question]}. */
	Reply searchQuestions(Call c) {
		String key = c.param("askTitle", "");
		List<JSONObject> all = store.select("questions", r -> String.valueOf(r.getString("askTitle")).contains(key));
		all.sort(NEWEST);
		int page = c.intParam("currNum", 1);
		int size = c.intParam("pageSize", PAGE_SIZE);
		List<JSONObject> rows = new ArrayList<>();
		for (JSONObject q : Store.page(all, page, size)) {
			rows.add(queBean(q));
		}
		JSONObject out = new JSONObject(true);
		out.put("code", "200");
		out.put("info", "");
		out.put("page", page(page, size, all.size()));
		out.put("list", rows);
		return Reply.json(out);
	}

	/** One question (asdId), counted as viewed: {userName, askData, listLibel}. */
	Reply question(Call c) {
		String id = c.param("asdId", "");
		JSONObject q = store.first("questions", Store.eq("askId", id));
		if (q == null) {
			return refused("该问题不存在");
		}
		store.update("questions", Store.eq("askId", id), Collections.singletonMap("clickcount", q.getIntValue("clickcount") + 1));
		q.put("clickcount", q.getIntValue("clickcount") + 1);
		return Reply.json(queBean(q));
	}

	/** The answers to a question (asdId), oldest first: [{answerId, askId, content, userName (the expert's name as others see it), startTime (answered)}]. */
	Reply answers(Call c) {
		List<JSONObject> all = store.select("answers", Store.eq("askId", c.param("asdId", "")));
		all.sort(Comparator.comparing((JSONObject r) -> r.getString("answerTime")));
		List<JSONObject> rows = new ArrayList<>();
		for (JSONObject a : all) {
			JSONObject z = new JSONObject(true);
			z.put("answerId", a.getString("answerId"));
			z.put("askId", a.getString("askId"));
			z.put("content", a.getString("content"));
			z.put("userName", shownName(a));
			z.put("startTime", a.getString("answerTime"));
			rows.add(z);
		}
		return Reply.json(rows);
	}

	/** An expert answers a question (askId, content, name_state): the answer is stored under it, the question counts as answered. */
	Reply reply(Call c) {
		JSONObject user = user(c);
		if (user == null) {
			return refused();
		}
		if (!isExpert(user)) {
			return refused("您不是专家");
		}
		String id = c.param("askId", "");
		String content = c.param("content", "").trim();
		synchronized (store) {
			JSONObject q = store.first("questions", Store.eq("askId", id));
			if (q == null) {
				return refused("该问题不存在");
			}
			if (content.isEmpty()) {
				return refused("回复内容不能为空");
			}
			JSONObject a = new JSONObject(true);
			a.put("askId", id);
			a.put("content", content);
			a.put("userName", user.getString("userName"));
			a.put("user_name", shown(user));
			a.put("name_state", c.param("name_state", "1"));
			a.put("answerTime", LocalDateTime.now().format(TIME));
			store.insert("answers", a, "answerId");
			Map<String, Object> change = new HashMap<>();
			change.put("state", "1");
			change.put("askCount", q.getIntValue("askCount") + 1);
			store.update("questions", Store.eq("askId", id), change);
		}
		return ok("info", "回复成功");
	}

	/** The user asks a question (askTitle, askLable, name_state, ...): it is stored unanswered. */
	Reply ask(Call c) {
		JSONObject user = user(c);
		if (user == null) {
			return refused();
		}
		String title = c.param("askTitle", "").trim();
		if (title.isEmpty()) {
			return refused("问题不能为空");
		}
		JSONObject q = new JSONObject(true);
		q.put("askTitle", title);
		q.put("askLable", c.param("askLable", ""));
		q.put("userId", user.getString("userId"));
		q.put("askUserID", user.getString("userId"));
		q.put("userName", user.getString("userName"));
		q.put("user_name", shown(user));
		q.put("name_state", c.param("name_state", "1"));
		q.put("state", "0");
		q.put("startTime", LocalDateTime.now().format(TIME));
		q.put("clickcount", 0);
		q.put("askCount", 0);
		store.insert("questions", q, "askId");
		return ok("info", "提问成功");
	}

	/** Every question label: [{id, labelName}]. */
	Reply labels(Call c) {
		return Reply.json(store.select("questionLabels", r -> true));
	}

	/** The people the user follows, page pageNo of maxResults: {code, data:{totalCount, results:[...]}}. */
	Reply follows(Call c) {
		JSONObject user = user(c);
		if (user == null) {
			return snsRefused();
		}
		List<JSONObject> all = store.select("snsFollows", Store.eq("userName", user.getString("userName")));
		for (JSONObject f : all) {
			f.remove("userName");
		}
		JSONObject data = new JSONObject(true);
		data.put("totalCount", all.size());
		data.put("results", Store.page(all, c.intParam("pageNo", 1), c.intParam("maxResults", 10)));
		return snsOk(data);
	}

	/** Stops following (id of the follow). */
	Reply unfollow(Call c) {
		JSONObject user = user(c);
		if (user == null) {
			return snsRefused();
		}
		String id = c.param("id", "");
		int n = store.delete("snsFollows", r -> id.equals(r.getString("id")) && user.getString("userName").equals(r.getString("userName")));
		if (n == 0) {
			return snsAnswer("404", "没有这个关注", null);
		}
		return snsAnswer("200", "已取消关注", null);
	}

	/** The tags the user follows, by tag type: {code, data:[{tagTypeId, tags:[{tagId}]}]}. */
	Reply userTags(Call c) {
		JSONObject user = user(c);
		if (user == null) {
			return snsRefused();
		}
		Set<Long> mine = userTagIds(user);
		JSONArray data = new JSONArray();
		for (JSONObject type : store.select("snsTagTypes", r -> true)) {
			JSONArray tags = new JSONArray();
			for (Object o : type.getJSONArray("tags")) {
				JSONObject t = (JSONObject) o;
				if (mine.contains(t.getLong("tagId"))) {
					JSONObject id = new JSONObject(true);
					id.put("tagId", t.getLong("tagId"));
					tags.add(id);
				}
			}
			if (!tags.isEmpty()) {
				JSONObject g = new JSONObject(true);
				g.put("tagTypeId", type.getLong("id"));
				g.put("tags", tags);
				data.add(g);
			}
		}
		return snsOk(data);
	}

	/** Every tag by type, each marked whether the user follows it: {code, data:[{id, name, tags:[{tagId, tagName, select}]}]}. */
	Reply allTags(Call c) {
		JSONObject user = user(c);
		if (user == null) {
			return snsRefused();
		}
		Set<Long> mine = userTagIds(user);
		List<JSONObject> types = store.select("snsTagTypes", r -> true);
		for (JSONObject type : types) {
			for (Object o : type.getJSONArray("tags")) {
				JSONObject t = (JSONObject) o;
				t.put("select", mine.contains(t.getLong("tagId")));
			}
		}
		return snsOk(types);
	}

	/** The user now follows exactly the tags of tagIds ("[1,2,3]"). */
	Reply saveTags(Call c) {
		JSONObject user = user(c);
		if (user == null) {
			return snsRefused();
		}
		Set<Long> known = new HashSet<>();
		for (JSONObject type : store.select("snsTagTypes", r -> true)) {
			for (Object o : type.getJSONArray("tags")) {
				known.add(((JSONObject) o).getLong("tagId"));
			}
		}
		List<Long> ids;
		try {
			ids = JSON.parseArray(c.param("tagIds", "[]"), Long.class);
		} catch (RuntimeException e) {
			return snsAnswer("400", "标签格式不对", null);
		}
		String name = user.getString("userName");
		synchronized (store) {
			store.delete("snsUserTags", Store.eq("userName", name));
			for (Long id : new LinkedHashSet<>(ids)) {
				if (id != null && known.contains(id)) {
					JSONObject t = new JSONObject(true);
					t.put("userName", name);
					t.put("tagId", id);
					store.insert("snsUserTags", t, null);
				}
			}
		}
		return snsAnswer("200", "保存成功", null);
	}

	// ---------------------------------------------------------------- helpers

	private JSONObject user(Call c) {
		return store.sessionUser(c.param("ssoSessionId"));
	}

	private boolean isExpert(JSONObject user) {
		return store.first("experts", Store.eq("userName", user.getString("userName"))) != null;
	}

	private Set<Long> userTagIds(JSONObject user) {
		Set<Long> ids = new HashSet<>();
		for (JSONObject t : store.select("snsUserTags", Store.eq("userName", user.getString("userName")))) {
			ids.add(t.getLong("tagId"));
		}
		return ids;
	}

	/**
	 * {askData:{the question}, userName (shown), listLibel:[{id, labelName}]}. The asker's login
	 * name stays out of askData: the app's parser would take it for user_name, the name shown.
	 */
	private JSONObject queBean(JSONObject q) {
		JSONObject out = new JSONObject(true);
		JSONObject data = new JSONObject(true);
		data.putAll(q);
		data.remove("userName");
		out.put("askData", data);
		out.put("userName", shownName(q));
		out.put("listLibel", labels(q));
		return out;
	}

	private List<JSONObject> labels(JSONObject q) {
		List<JSONObject> out = new ArrayList<>();
		for (String id : String.valueOf(q.getString("askLable")).split(",")) {
			JSONObject l = store.first("questionLabels", Store.eq("id", id.trim()));
			if (l != null) {
				out.add(l);
			}
		}
		return out;
	}

	/** The asker's or expert's name as others see it: "匿名" when name_state is "0". */
	private static String shownName(JSONObject q) {
		return "0".equals(q.getString("name_state")) ? "匿名" : q.getString("user_name");
	}

	private static String shown(JSONObject user) {
		return user.getString("nickName") != null ? user.getString("nickName") : user.getString("userName");
	}

	private static JSONObject page(int page, int size, int total) {
		JSONObject p = new JSONObject(true);
		p.put("currNum", page);
		p.put("pageSize", size);
		p.put("total", total);
		p.put("totalPage", size <= 0 ? 0 : (total + size - 1) / size);
		return p;
	}

	private static Reply ok(String field, Object value) {
		JSONObject out = new JSONObject(true);
		out.put("code", "200");
		if (!"info".equals(field)) {
			out.put("info", "");
		}
		out.put(field, value);
		return Reply.json(out);
	}

	private static Reply refused() {
		return refused("请先登录");
	}

	private static Reply refused(String info) {
		JSONObject out = new JSONObject(true);
		out.put("code", "250");
		out.put("info", info);
		return Reply.json(out);
	}

	private static Reply snsOk(Object data) {
		return snsAnswer("200", "", data);
	}

	private static Reply snsRefused() {
		return snsAnswer("401", "请先登录", null);
	}

	private static Reply snsAnswer(String code, String info, Object data) {
		JSONObject out = new JSONObject(true);
		out.put("code", code);
		out.put("Info", info);
		if (data != null) {
			out.put("data", data);
		}
		return Reply.json(out);
	}
}
