package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

/**
 * Part of the stand-in for the app's backend servers: the in-memory store, seeded from the data
 * file (stubs/data/backend.json). Every top-level array in the file is a table of records; every
 * top-level object is a named object (settings, trees). Routes read copies and change the store
 * only through these methods, so the changes are seen by every later request of the same run.
 * It also keeps the sign-on sessions (ssoSessionId to user name).
 */
public final class Store {
	private final Map<String, List<JSONObject>> tables = new LinkedHashMap<>();
	private final Map<String, JSONObject> objects = new LinkedHashMap<>();
	private final Map<String, String> sessions = new HashMap<>();

	static Store load(Path file) throws IOException {
		Store s = new Store();
		JSONObject root = JSON.parseObject(new String(Files.readAllBytes(file), StandardCharsets.UTF_8), Feature.OrderedField);
		for (Map.Entry<String, Object> e : root.entrySet()) {
			if (e.getValue() instanceof JSONArray) {
				List<JSONObject> rows = new ArrayList<>();
				for (Object o : (JSONArray) e.getValue()) {
					rows.add((JSONObject) o);
				}
				s.tables.put(e.getKey(), rows);
			} else if (e.getValue() instanceof JSONObject) {
				s.objects.put(e.getKey(), (JSONObject) e.getValue());
			}
		}
		return s;
	}

	/** Copies of the table's records that match, in table order. */
	public synchronized List<JSONObject> select(String table, Predicate<JSONObject> where) {
		List<JSONObject> out = new ArrayList<>();
		for (JSONObject r : rows(table)) {
			if (where.test(r)) {
				out.add(copy(r));
			}
		}
		return out;
	}

	/** A copy of the first matching record, or null. */
	public synchronized JSONObject first(String table, Predicate<JSONObject> where) {
		for (JSONObject r : rows(table)) {
			if (where.test(r)) {
				return copy(r);
			}
		}
		return null;
	}

	/** Adds the record; when it has no {@code idField}, gives it the next number. Returns a copy. */
	public synchronized JSONObject insert(String table, JSONObject record, String idField) {
		JSONObject r = copy(record);
		if (idField != null && (r.get(idField) == null || r.getString(idField).isEmpty())) {
			long max = 0;
			boolean numeric = false;
			for (JSONObject o : rows(table)) {
				Object id = o.get(idField);
				numeric |= id instanceof Number;
				try {
					max = Math.max(max, Long.parseLong(String.valueOf(id)));
				} catch (NumberFormatException ignored) {
				}
			}
			r.put(idField, numeric ? (Object) (max + 1) : String.valueOf(max + 1));
		}
		tables.computeIfAbsent(table, k -> new ArrayList<>()).add(r);
		return copy(r);
	}

	/** Puts {@code changes} into every matching record; returns how many changed. */
	public synchronized int update(String table, Predicate<JSONObject> where, Map<String, Object> changes) {
		int n = 0;
		for (JSONObject r : rows(table)) {
			if (where.test(r)) {
				r.putAll(changes);
				n++;
			}
		}
		return n;
	}

	/** Removes every matching record; returns how many went. */
	public synchronized int delete(String table, Predicate<JSONObject> where) {
		int before = rows(table).size();
		rows(table).removeIf(where);
		return before - rows(table).size();
	}

	/** A copy of the named top-level object, or an empty object. */
	public synchronized JSONObject object(String name) {
		JSONObject o = objects.get(name);
		return o == null ? new JSONObject(true) : copy(o);
	}

	/** Opens a sign-on session for the user and returns its ssoSessionId. */
	public synchronized String openSession(String userName) {
		String id = UUID.randomUUID().toString().replace("-", "");
		sessions.put(id, userName);
		return id;
	}

	/** The user record of an open session (the ssoSessionId the app sends), or null. */
	public synchronized JSONObject sessionUser(String ssoSessionId) {
		String name = ssoSessionId == null ? null : sessions.get(ssoSessionId);
		return name == null ? null : first("users", u -> name.equals(u.getString("userName")));
	}

	/** One page (1-based) of {@code all}; an empty list past the end. */
	public static <T> List<T> page(List<T> all, int page, int limit) {
		int from = (int) Math.min((long) Math.max(page - 1, 0) * Math.max(limit, 0), all.size());
		int to = (int) Math.min((long) from + Math.max(limit, 0), all.size());
		return new ArrayList<>(all.subList(from, to));
	}

	/** Predicate: the record's field equals the text (numbers compared as text). */
	public static Predicate<JSONObject> eq(String field, String value) {
		return r -> value != null && value.equals(r.getString(field));
	}

	private List<JSONObject> rows(String table) {
		List<JSONObject> t = tables.get(table);
		return t == null ? Collections.emptyList() : t;
	}

	static JSONObject copy(JSONObject o) {
		return JSON.parseObject(JSON.toJSONString(o), Feature.OrderedField);
	}
}
