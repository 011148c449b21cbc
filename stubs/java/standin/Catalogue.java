package standin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

/**
 * Part of the stand-in for the app's backend servers: the catalogue (the resource search service,
 * banners, category trees, courses and their categories, the app's version file and, at the path
 * of the address it gives, the package it offers), worked out on the store's tables "resources",
 * "banners", "courses", "courseCategories" and its objects "categories" and "version".
 */
final class Catalogue {
	/** Fields a keyword is looked for in. */
	private static final String[] TEXT_FIELDS = {"title", "author", "remark", "publisher", "statute", "srcname",
			"fawenhao", "content", "course_title", "course_introduction", "create_unit"};
	/** Fields that date a record, first present wins. */
	private static final String[] DATE_FIELDS = {"pubDate", "postDate", "dateTime", "crtime", "create_date"};

	private final Store store;

	Catalogue(Store store) {
		this.store = store;
	}

	void addTo(Map<String, StandIn.Route> routes) {
		routes.put("/sjbdService/hysearch/search", this::search);
		routes.put("/sjbdService/hysearch/getBanner", this::banners);
		routes.put("/sjbdService/category/getCategoryByParentId", this::categoriesByParent);
		routes.put("/app/api/course/get_courses_list.do", this::courses);
		routes.put("/app/api/course/get_course_category_list.do", this::courseCategories);
		routes.put("/cmepub/sjyd/version/index.json", this::version);
		routes.put(URI.create(store.object("version").getString("updateurl")).getPath(), this::versionFile);
	}

	/**
	 * Resources of one kind (searchType), in a category and its sub-categories (searchCate), whose
	 * text holds the keyword (keyword, searchWords or title), sorted (sortType 2 newest first,
	 * 1 most read), one page (page from 1, limit, default 10) and the count of all that match.
	 */
	Reply search(Call c) {
		String type = c.param("searchType", null);
		Set<String> cates = categoryAndBelow(c.param("searchCate", null));
		String keyword = keyword(c);
		Predicate<JSONObject> where = r -> (type == null || type.equals(r.getString("searchType")))
				&& (cates == null || cates.contains(r.getString("cate")))
				&& matches(r, keyword, TEXT_FIELDS);
		List<JSONObject> all = store.select("resources", where);
		String sort = c.param("sortType", "");
		if ("2".equals(sort)) {
			all.sort(Comparator.comparing(Catalogue::date).reversed());
		} else if ("1".equals(sort)) {
			all.sort(Comparator.comparingLong((JSONObject r) -> r.getLongValue("readCount")).reversed());
		}
		return pageOf(all, c.intParam("page", 1), c.intParam("limit", 10), "status", "1", "content");
	}

	/** The banners of the home page. */
	Reply banners(Call c) {
		JSONObject out = new JSONObject(true);
		out.put("status", "1");
		out.put("content", store.select("banners", r -> true));
		return Reply.json(out);
	}

	/**
	 * The children of a category, each with its whole sub-tree: the id is either a tree's name
	 * (book, magazine, statute, ...) in the "categories" object, or a node's id.
	 */
	Reply categoriesByParent(Call c) {
		String id = c.param("id", "");
		JSONObject trees = store.object("categories");
		if (trees.containsKey(id)) {
			return Reply.json(trees.getJSONArray(id));
		}
		JSONObject node = findNode(trees, id);
		JSONArray sons = node == null ? null : node.getJSONArray("sonsCategory");
		return Reply.json(sons == null ? new JSONArray() : sons);
	}

	/**
	 * Courses in a category, holding the keyword, sorted (sort 1 by clicks, 2 by date; desc 1
	 * descending), one page (page from 1, limit, default 10), with the count of all that match.
	 */
	Reply courses(Call c) {
		String category = c.param("category", null);
		String keyword = keyword(c);
		List<JSONObject> all = store.select("courses", r -> (category == null || category.equals(r.getString("category")))
				&& matches(r, keyword, TEXT_FIELDS));
		Comparator<JSONObject> order = null;
		String sort = c.param("sort", "");
		if ("1".equals(sort)) {
			order = Comparator.comparingLong(r -> r.getLongValue("click_count"));
		} else if ("2".equals(sort)) {
			order = Comparator.comparing(Catalogue::date);
		}
		if (order != null) {
			all.sort("1".equals(c.param("desc", "0")) ? order.reversed() : order);
		}
		JSONObject out = new JSONObject(true);
		out.put("total", all.size());
		out.put("courses", Store.page(all, c.intParam("page", 1), c.intParam("limit", 10)));
		return Reply.json(out);
	}

	/** The course categories (entry_id, entry_name, children). */
	Reply courseCategories(Call c) {
		JSONObject out = new JSONObject(true);
		out.put("categorys", store.select("courseCategories", r -> true));
		return Reply.json(out);
	}

	/** The newest version of the app: code 100 and the "version" object. */
	Reply version(Call c) {
		JSONObject out = new JSONObject(true);
		out.put("code", 100);
		out.put("data", store.object("version"));
		return Reply.json(out);
	}

	/** The package the version file offers (updateurl): a plain placeholder file. */
	Reply versionFile(Call c) {
		String text = "spaceflight version " + store.object("version").getString("version") + "\n";
		return new Reply(200, "application/vnd.android.package-archive", text.getBytes(StandardCharsets.UTF_8));
	}

	// ---------------------------------------------------------------- shared helpers

	/** {statusField: statusValue, totalElements, totalPages, number, listField: [one page]}. */
	static Reply pageOf(List<JSONObject> all, int page, int limit, String statusField, String statusValue, String listField) {
		JSONObject out = new JSONObject(true);
		out.put(statusField, statusValue);
		out.put("totalElements", all.size());
		out.put("totalPages", limit <= 0 ? 0 : (all.size() + limit - 1) / limit);
		out.put("number", page);
		out.put(listField, Store.page(all, page, limit));
		return Reply.json(out);
	}

	/** The keyword the app sends under one of its names, or null. */
	static String keyword(Call c) {
		for (String name : new String[] {"keyword", "searchWords", "keyWord", "title"}) {
			String k = c.param(name, null);
			if (k != null && !k.trim().isEmpty()) {
				return k.trim();
			}
		}
		return null;
	}

	/** True when the keyword is null or found (ignoring case) in one of the fields. */
	static boolean matches(JSONObject r, String keyword, String[] fields) {
		if (keyword == null) {
			return true;
		}
		String k = keyword.toLowerCase(Locale.ROOT);
		for (String f : fields) {
			String v = r.getString(f);
			if (v != null && v.toLowerCase(Locale.ROOT).contains(k)) {
				return true;
			}
		}
		return false;
	}

	static String date(JSONObject r) {
		for (String f : DATE_FIELDS) {
			String v = r.getString(f);
			if (v != null) {
				return v;
			}
		}
		return "";
	}

	/** The category id with the ids of all categories below it, or null (no filter) for none. */
	Set<String> categoryAndBelow(String cate) {
		if (cate == null) {
			return null;
		}
		Set<String> ids = new HashSet<>();
		ids.add(cate);
		JSONObject trees = store.object("categories");
		List<JSONObject> roots = new ArrayList<>();
		if (trees.containsKey(cate)) {
			addAll(roots, trees.getJSONArray(cate));
		} else {
			JSONObject node = findNode(trees, cate);
			if (node != null) {
				roots.add(node);
			}
		}
		for (JSONObject n : roots) {
			collectIds(n, ids);
		}
		return ids;
	}

	private static void collectIds(JSONObject node, Set<String> into) {
		into.add(node.getString("id"));
		for (JSONObject son : sons(node)) {
			collectIds(son, into);
		}
	}

	/** The node with this id in any tree of {@code trees}, or null. */
	static JSONObject findNode(JSONObject trees, String id) {
		for (Object tree : trees.values()) {
			if (tree instanceof JSONArray) {
				for (Object o : (JSONArray) tree) {
					JSONObject hit = findIn((JSONObject) o, id);
					if (hit != null) {
						return hit;
					}
				}
			}
		}
		return null;
	}

	private static JSONObject findIn(JSONObject node, String id) {
		if (id.equals(node.getString("id"))) {
			return node;
		}
		for (JSONObject son : sons(node)) {
			JSONObject hit = findIn(son, id);
			if (hit != null) {
				return hit;
			}
		}
		return null;
	}

	private static List<JSONObject> sons(JSONObject node) {
		List<JSONObject> out = new ArrayList<>();
		addAll(out, node.getJSONArray("sonsCategory"));
		return out;
	}

	private static void addAll(List<JSONObject> into, JSONArray a) {
		if (a != null) {
			for (Object o : a) {
				into.add((JSONObject) o);
			}
		}
	}
}
