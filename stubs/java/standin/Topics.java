package standin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

/**
 * Part of the stand-in for the app's backend servers: the search page and the topic sections.
 * <ul>
 * <li>Hot words (table "hotwords": word, count): every search with a keyword counts one for it;
 * getTop lists the words most searched.</li>
 * <li>The resource search ({@link Catalogue#search}) is extended: the search page's calls
 * (isCombine=true, or searchType zx for news) get every kind of resource (combine) or one kind,
 * in the search page's form {id, title, remark, dateTime, type, readCount} with type 1 statute,
 * 3 news, 5 book, 7 magazine; searchType fpzt / yljj lists the topic articles (table
 * "topicArticles") of a topic category and the ones below it (object "topicCategories").</li>
 * <li>A topic article in full (fpztDetail, yljjDetail), found in a channel or one below it; the topic category trees through
 * getCategoryByParentId (id fpzt, yljj or one of their nodes).</li>
 * </ul>
 */
final class Topics {
	/** How many hot words getTop lists. */
	static final int TOP = 10;
	/** The search page's result type of each kind of resource. */
	private static final Map<String, Integer> RESULT_TYPE = Map.of("statute", 1, "zixun", 3, "book", 5, "magazine", 7);
	private static final String[] TEXT_FIELDS = {"title", "author", "remark", "publisher", "statute", "srcname",
			"fawenhao", "content", "profile", "docContent"};

	private final Store store;

	Topics(Store store) {
		this.store = store;
	}

	/** Registers after {@link Catalogue}, whose search and category routes it extends. */
	void addTo(Map<String, StandIn.Route> routes) {
		StandIn.Route search = routes.get("/sjbdService/hysearch/search");
		routes.put("/sjbdService/hysearch/search", c -> search(c, search));
		StandIn.Route categories = routes.get("/sjbdService/category/getCategoryByParentId");
		routes.put("/sjbdService/category/getCategoryByParentId", c -> categories(c, categories));
		routes.put("/sjbdService/hotword/getTop", this::hotWords);
		routes.put("//sjbdService/hotword/getTop", this::hotWords); // the search page writes a double slash
		routes.put("/sjbdService/hysearch/fpztDetail", c -> detail(c, "fpzt"));
		routes.put("/sjbdService/hysearch/yljjDetail", c -> detail(c, "yljj"));
	}

	Reply search(Call c, StandIn.Route base) throws Exception {
		String keyword = Catalogue.keyword(c);
		countSearch(store, keyword);
		String type = c.param("searchType", "");
		int page = c.intParam("page", 1);
		int limit = c.intParam("limit", 10);
		if ("fpzt".equals(type) || "yljj".equals(type)) {
			Set<String> cates = topicCategoryAndBelow(c.param("searchCate", null));
			List<JSONObject> all = store.select("topicArticles", r -> type.equals(r.getString("searchType"))
					&& (cates == null || cates.contains(r.getString("cate"))) && Catalogue.matches(r, keyword, TEXT_FIELDS));
			all.sort(Comparator.comparing((JSONObject r) -> r.getString("pubDate")).reversed());
			List<JSONObject> rows = new ArrayList<>();
			for (JSONObject r : all) {
				r.remove("docContent");
				r.remove("htmlDocContent");
				rows.add(r);
			}
			return Catalogue.pageOf(rows, page, limit, "status", "1", "content");
		}
		if (!"true".equals(c.param("isCombine")) && !"zx".equals(type)) {
			return base.answer(c);
		}
		String kind = "zx".equals(type) ? "zixun" : type;
		Predicate<JSONObject> where = r -> ("combine".equals(kind) || kind.equals(r.getString("searchType")))
				&& RESULT_TYPE.containsKey(r.getString("searchType")) && Catalogue.matches(r, keyword, TEXT_FIELDS);
		List<JSONObject> all = new ArrayList<>();
		for (JSONObject r : store.select("resources", where)) {
			JSONObject hit = new JSONObject(true);
			String t = r.getString("searchType");
			hit.put("id", "book".equals(t) ? r.getString("bookid") : r.getString("id"));
			hit.put("title", r.getString("title") + (r.getString("issue") != null ? " " + r.getString("issue") : ""));
			hit.put("remark", r.getString("remark") != null ? r.getString("remark") : r.getString("statute"));
			hit.put("dateTime", Catalogue.date(r));
			hit.put("type", RESULT_TYPE.get(t));
			hit.put("readCount", r.getIntValue("readCount"));
			all.add(hit);
		}
		all.sort(Comparator.comparing((JSONObject r) -> r.getString("dateTime")).reversed());
		return Catalogue.pageOf(all, page, limit, "status", "1", "content");
	}

	/** The words searched most, most first: a JSON array of strings. */
	Reply hotWords(Call c) {
		List<JSONObject> all = store.select("hotwords", r -> true);
		all.sort(Comparator.comparingLong((JSONObject r) -> r.getLongValue("count")).reversed());
		List<String> words = new ArrayList<>();
		for (JSONObject r : all.subList(0, Math.min(TOP, all.size()))) {
			words.add(r.getString("word"));
		}
		return Reply.json(words);
	}

	/**
	 * One topic article (docId) of the kind, in the channel (channelId: a category) or one below
	 * it, as the search lists it: {docContent, pubDate, editor, srcname, author, htmlDocContent,
	 * profile, pubUrl, ...}.
	 */
	Reply detail(Call c, String type) {
		String id = c.param("docId", "");
		Set<String> channels = topicCategoryAndBelow(c.param("channelId", null));
		JSONObject r = store.first("topicArticles", x -> type.equals(x.getString("searchType")) && id.equals(x.getString("id"))
				&& (channels == null || channels.contains(x.getString("cate"))));
		if (r == null) {
			return Content.error("该文章不存在");
		}
		return Reply.json(r);
	}

	/** A topic tree (id fpzt or yljj) or the children of one of its nodes; anything else as before. */
	Reply categories(Call c, StandIn.Route base) throws Exception {
		String id = c.param("id", "");
		JSONObject trees = store.object("topicCategories");
		if (trees.containsKey(id)) {
			return Reply.json(trees.getJSONArray(id));
		}
		JSONObject node = Catalogue.findNode(trees, id);
		if (node != null) {
			JSONArray sons = node.getJSONArray("sonsCategory");
			return Reply.json(sons == null ? new JSONArray() : sons);
		}
		return base.answer(c);
	}

	/** Counts one search for the keyword (none for a null or blank one). */
	static void countSearch(Store store, String keyword) {
		if (keyword == null || keyword.trim().isEmpty()) {
			return;
		}
		String word = keyword.trim();
		synchronized (store) {
			JSONObject r = store.first("hotwords", Store.eq("word", word));
			if (r == null) {
				JSONObject n = new JSONObject(true);
				n.put("word", word);
				n.put("count", 1);
				store.insert("hotwords", n, null);
			} else {
				store.update("hotwords", Store.eq("word", word), Collections.singletonMap("count", r.getLongValue("count") + 1));
			}
		}
	}

	/** The topic category with the ids below it, or null (no filter) for none. */
	private Set<String> topicCategoryAndBelow(String cate) {
		if (cate == null) {
			return null;
		}
		Set<String> ids = new HashSet<>();
		ids.add(cate);
		JSONObject node = Catalogue.findNode(store.object("topicCategories"), cate);
		if (node != null) {
			collect(node, ids);
		}
		return ids;
	}

	private static void collect(JSONObject node, Set<String> into) {
		into.add(node.getString("id"));
		JSONArray sons = node.getJSONArray("sonsCategory");
		for (int i = 0; sons != null && i < sons.size(); i++) {
			collect(sons.getJSONObject(i), into);
		}
	}
}
