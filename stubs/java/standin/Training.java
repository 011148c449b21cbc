package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import java.io.ByteArrayOutputStream;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;

/**
 * Part of the stand-in for the app's backend servers: the courses and the training classes.
 * <ul>
 * <li>A course in full: the "courses" record, its chapters ("courseChapters"), the classes it
 * belongs to ("courseClasses") and its ratings ("courseStars"). A chapter's video is a small MP4
 * made here from the ids, served with range requests at its play_url and at the download
 * service (course_id, resource_id).</li>
 * <li>The course list of {@link Catalogue#courses} also gives "count" (the search page reads it)
 * and counts its keyword as a search.</li>
 * <li>Training classes ("trainClasses"), their courses ("trainCourses", must = required),
 * sign-ups ("trainSignups": userName, trainId) and each user's progress per course
 * ("trainProgress"). Status "OK", or "ERROR" with "info".</li>
 * </ul>
 */
final class Training {
	/** What the app appends to the user name in the sign-up's "encryption" field. */
	static final String SIGNUP_SALT = "1234567890";
	/** The sign-up cipher's key and IV, shared with the app (DES, CBC, PKCS5 padding, Base64). */
	private static final byte[] SIGNUP_KEY = {'T', 'R', 'A', 'I', 'N', 'K', 'E', 'Y'};
	private static final byte[] SIGNUP_IV = {1, 2, 3, 4, 5, 6, 7, 8};

	/** Size of every chapter video. */
	static final int VIDEO_SIZE = 48 * 1024;

	private final Store store;

	Training(Store store) {
		this.store = store;
	}

	/** Registers after {@link Catalogue}, whose course list it extends. */
	void addTo(Map<String, StandIn.Route> routes) {
		routes.put("/app/api/course/get_single_course.do", this::course);
		StandIn.Route list = routes.get("/app/api/course/get_courses_list.do");
		routes.put("/app/api/course/get_courses_list.do", c -> courses(c, list));
		routes.put("/app/api/down/dowload_resource.do", this::download);
		for (JSONObject ch : store.select("courseChapters", r -> r.getString("play_url") != null)) {
			String course = ch.getString("course_id");
			String resource = ch.getString("resource_id");
			routes.put(URI.create(ch.getString("play_url")).getPath(), c -> video(c, course, resource));
		}
		routes.put("/app/api/train/get_train_list.do", this::trainList);
		routes.put("/sdjj/ShuTrainCourse/signup.do", this::signUp);
		routes.put("/app/api/train/get_traincrouse_detail_list.do", this::trainDetail);
		routes.put("/app/api/train/get_traincourse_study_list.do", this::trainStudy);
		routes.put("/app/api/train/get_mystudy_trainclass.do", this::myTrainClasses);
	}

	/** {status "OK", course, chapters, classes, stars, learn_duration}, or {status "ERROR", info}. */
	Reply course(Call c) {
		String id = c.param("course_id", "");
		JSONObject course = store.first("courses", Store.eq("course_id", id));
		if (course == null) {
			return status("ERROR", "该课程不存在");
		}
		List<JSONObject> chapters = store.select("courseChapters", Store.eq("course_id", id));
		int seconds = 0;
		for (JSONObject ch : chapters) {
			seconds += ch.getIntValue("duration");
		}
		JSONObject out = new JSONObject(true);
		out.put("status", "OK");
		out.put("course", course);
		out.put("chapters", chapters);
		out.put("classes", store.select("courseClasses", Store.eq("course_id", id)));
		out.put("stars", store.select("courseStars", Store.eq("course_id", id)));
		out.put("learn_duration", seconds);
		return Reply.json(out);
	}

	/** The course list as before, with "count" (all that match); a keyword counts as a search. */
	Reply courses(Call c, StandIn.Route base) throws Exception {
		Topics.countSearch(store, Catalogue.keyword(c));
		Reply r = base.answer(c);
		if (r.status != 200) {
			return r;
		}
		JSONObject out = JSON.parseObject(new String(r.body, StandardCharsets.UTF_8));
		out.put("count", out.get("total"));
		return Reply.json(out);
	}

	/** The video of a chapter (course_id, resource_id). */
	Reply download(Call c) {
		return video(c, c.param("course_id", ""), c.param("resource_id", ""));
	}

	Reply video(Call c, String course, String resource) {
		JSONObject ch = store.first("courseChapters", r -> course.equals(r.getString("course_id")) && resource.equals(r.getString("resource_id")));
		if (ch == null) {
			return Reply.status(404, "no such video: " + course + "/" + resource);
		}
		return Content.ranged(c, video(ch), "video/mp4");
	}

	/**
	 * Training classes, one page (page_num from 1, page_size): {status, totalCount, list:[class
	 * with isapply (user_name signed up), applycount, kenchengcount, kaoshicount]}.
	 */
	Reply trainList(Call c) {
		String user = c.param("user_name", "");
		List<JSONObject> all = new ArrayList<>();
		for (JSONObject t : store.select("trainClasses", r -> true)) {
			all.add(withCounts(t, user));
		}
		JSONObject out = new JSONObject(true);
		out.put("status", "OK");
		out.put("totalCount", all.size());
		out.put("list", Store.page(all, c.intParam("page_num", 1), c.intParam("page_size", 10)));
		return Reply.json(out);
	}

	/**
	 * Signs user_name up for train_id (apply_type, encryption: user_name + {@link #SIGNUP_SALT} in
	 * the app's cipher): {status "OK"} or {status "ERROR", info}.
	 */
	Reply signUp(Call c) {
		String user = c.param("user_name", null);
		String train = c.param("train_id", null);
		if (user == null || store.first("users", Store.eq("userName", user)) == null) {
			return status("ERROR", "用户不存在");
		}
		if (c.param("encryption", null) == null) {
			return status("ERROR", "缺少校验信息");
		}
		if (!(user + SIGNUP_SALT).equals(decrypt(c.param("encryption")))) {
			return status("ERROR", "校验信息不符");
		}
		if (train == null || store.first("trainClasses", Store.eq("trainId", train)) == null) {
			return status("ERROR", "培训班不存在");
		}
		synchronized (store) {
			if (store.first("trainSignups", r -> user.equals(r.getString("userName")) && train.equals(r.getString("trainId"))) == null) {
				JSONObject s = new JSONObject(true);
				s.put("userName", user);
				s.put("trainId", train);
				s.put("applyType", c.param("apply_type", "apply"));
				s.put("unit", "其他单位");
				s.put("signupDate", LocalDate.now().toString());
				store.insert("trainSignups", s, null);
			}
		}
		return status("OK", "报名成功");
	}

	/**
	 * A class with its courses: {status, traincourse, must_pageView, choice_pageView, mustCount,
	 * choiceCount, registrationStatistics (sign-ups per unit)}.
	 */
	Reply trainDetail(Call c) {
		String user = c.param("user_name", "");
		JSONObject train = store.first("trainClasses", Store.eq("trainId", c.param("train_id", "")));
		if (train == null) {
			return status("ERROR", "培训班不存在");
		}
		List<JSONObject> must = courses(train, user, true);
		List<JSONObject> choice = courses(train, user, false);
		JSONObject stats = new JSONObject(true);
		for (JSONObject s : store.select("trainSignups", Store.eq("trainId", train.getString("trainId")))) {
			String unit = s.getString("unit") == null ? "其他单位" : s.getString("unit");
			stats.put(unit, stats.getIntValue(unit) + 1);
		}
		JSONObject out = new JSONObject(true);
		out.put("status", "OK");
		out.put("traincourse", trainCourse(train, must, choice));
		out.put("must_pageView", must);
		out.put("choice_pageView", choice);
		out.put("mustCount", must.size());
		out.put("choiceCount", choice.size());
		out.put("registrationStatistics", stats);
		return Reply.json(out);
	}

	/**
	 * The user's progress in a class he signed up for: {status, traincourse, totalTrainTarget,
	 * mustTrainTargetList, choiceTrainTargetList, mustCount, choiceCount}.
	 */
	Reply trainStudy(Call c) {
		String user = c.param("user_name", "");
		String id = c.param("train_id", "");
		JSONObject train = store.first("trainClasses", Store.eq("trainId", id));
		if (train == null) {
			return status("ERROR", "培训班不存在");
		}
		if (store.first("trainSignups", r -> user.equals(r.getString("userName")) && id.equals(r.getString("trainId"))) == null) {
			return status("ERROR", "您还没有报名该培训班");
		}
		List<JSONObject> must = courses(train, user, true);
		List<JSONObject> choice = courses(train, user, false);
		JSONObject out = new JSONObject(true);
		out.put("status", "OK");
		out.put("traincourse", trainCourse(train, must, choice));
		out.put("totalTrainTarget", must.size() + choice.size());
		out.put("mustTrainTargetList", must);
		out.put("choiceTrainTargetList", choice);
		out.put("mustCount", must.size());
		out.put("choiceCount", choice.size());
		return Reply.json(out);
	}

	/** The classes user_name signed up for: {status, trainClass:[class]}. */
	Reply myTrainClasses(Call c) {
		String user = c.param("user_name", "");
		List<JSONObject> mine = new ArrayList<>();
		for (JSONObject s : store.select("trainSignups", Store.eq("userName", user))) {
			JSONObject t = store.first("trainClasses", Store.eq("trainId", s.getString("trainId")));
			if (t != null) {
				mine.add(withCounts(t, user));
			}
		}
		JSONObject out = new JSONObject(true);
		out.put("status", "OK");
		out.put("trainClass", mine);
		return Reply.json(out);
	}

	// ---------------------------------------------------------------- helpers

	private JSONObject withCounts(JSONObject t, String user) {
		String id = t.getString("trainId");
		List<JSONObject> courses = store.select("trainCourses", Store.eq("trainId", id));
		int exams = 0;
		for (JSONObject k : courses) {
			exams += k.getIntValue("passScore") > 0 ? 1 : 0;
		}
		t.put("isapply", store.first("trainSignups", r -> user.equals(r.getString("userName")) && id.equals(r.getString("trainId"))) != null);
		t.put("applycount", String.valueOf(store.select("trainSignups", Store.eq("trainId", id)).size()));
		t.put("kenchengcount", courses.size());
		t.put("kaoshicount", exams);
		return t;
	}

	/** The required (or elective) courses of a class with the user's progress in each. */
	private List<JSONObject> courses(JSONObject train, String user, boolean required) {
		String id = train.getString("trainId");
		List<JSONObject> out = new ArrayList<>();
		for (JSONObject k : store.select("trainCourses", r -> id.equals(r.getString("trainId")) && r.getBooleanValue("must") == required)) {
			JSONObject p = store.first("trainProgress", r -> user.equals(r.getString("userName")) && id.equals(r.getString("trainId"))
					&& k.getString("courseExamId").equals(r.getString("courseExamId")));
			for (String f : new String[] {"passFinish", "timeFinish", "kechengjidu", "kechengtime", "kaoshifenshu", "setAllStatus"}) {
				k.put(f, p == null ? 0 : p.get(f));
			}
			k.remove("must");
			out.add(k);
		}
		return out;
	}

	/** The class header with mustNum / choiseNum, the courses the user has finished. */
	private static JSONObject trainCourse(JSONObject train, List<JSONObject> must, List<JSONObject> choice) {
		JSONObject t = Store.copy(train);
		t.put("mustNum", finished(must));
		t.put("choiseNum", finished(choice));
		return t;
	}

	private static int finished(List<JSONObject> courses) {
		int n = 0;
		for (JSONObject k : courses) {
			n += k.getIntValue("setAllStatus") == 1 ? 1 : 0;
		}
		return n;
	}

	/** The sign-up's "encryption" field decrypted, or null when it is not in the app's cipher. */
	static String decrypt(String base64) {
		try {
			Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(SIGNUP_KEY)),
					new IvParameterSpec(SIGNUP_IV));
			return new String(cipher.doFinal(Base64.getDecoder().decode(base64)), StandardCharsets.UTF_8);
		} catch (GeneralSecurityException | IllegalArgumentException e) {
			return null;
		}
	}

	private static Reply status(String status, String info) {
		JSONObject out = new JSONObject(true);
		out.put("status", status);
		out.put("info", info);
		return Reply.json(out);
	}

	/** A small MP4 of {@link #VIDEO_SIZE} bytes: an ftyp box, then an mdat box filled from the ids. */
	static byte[] video(JSONObject chapter) {
		ByteArrayOutputStream out = new ByteArrayOutputStream(VIDEO_SIZE);
		byte[] ftyp = {0, 0, 0, 24, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0, 'i', 's', 'o', 'm', 'm', 'p', '4', '1'};
		out.write(ftyp, 0, ftyp.length);
		int size = VIDEO_SIZE - ftyp.length;
		out.write(size >>> 24);
		out.write(size >>> 16 & 0xFF);
		out.write(size >>> 8 & 0xFF);
		out.write(size & 0xFF);
		out.write('m');
		out.write('d');
		out.write('a');
		out.write('t');
		byte[] fill = (chapter.getString("course_id") + "/" + chapter.getString("resource_id") + " "
				+ chapter.getString("chapter_name") + "\n").getBytes(StandardCharsets.UTF_8);
		for (int i = 0; out.size() < VIDEO_SIZE; i++) {
			out.write(fill[i % fill.length]);
		}
		return out.toByteArray();
	}
}
