package standin;

import com.alibaba.fastjson.JSONObject;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Part of the stand-in for the app's backend servers: the reading-room ("study") services. The
 * signed-on reader (ssoSessionId) belongs to the study named by the user's "studyName"; its
 * regulation classes (table "studyRegulationClasses") and regulations (table "studyRegulations",
 * by typeId) are the records whose "study" is that name. Answers: code "200" with the payload
 * under "list", or "250" (not signed on, or in no study) with a message in "info" and no "list".
 */
final class Study {
	/** Regulations per page (the app asks by pageIndex only). */
	static final int PAGE_SIZE = 10;

	private final Store store;

	Study(Store store) {
		this.store = store;
	}

	void addTo(Map<String, StandIn.Route> routes) {
		routes.put("/study/getUserStudyName.json", this::studyName);
		routes.put("/study/app/studyRegulationClass.do", this::regulationClasses);
		routes.put("/study/app/studyRegulation.do", this::regulations);
	}

	/** {list:{organCusTomPerson:{study_name}}}. */
	Reply studyName(Call c) {
		String study = studyOf(c);
		if (study == null) {
			return refused(c);
		}
		JSONObject person = new JSONObject(true);
		person.put("study_name", study);
		JSONObject list = new JSONObject(true);
		list.put("organCusTomPerson", person);
		return ok(list);
	}

	/** {list:[{parentClass:[classes with sonsCategory]}]}. */
	Reply regulationClasses(Call c) {
		String study = studyOf(c);
		if (study == null) {
			return refused(c);
		}
		JSONObject first = new JSONObject(true);
		first.put("parentClass", store.select("studyRegulationClasses", Store.eq("study", study)));
		return ok(Collections.singletonList(first));
	}

	/** {list:[{regulations:[one page of the class typeId], total}]}, pageIndex from 1. */
	Reply regulations(Call c) {
		String study = studyOf(c);
		if (study == null) {
			return refused(c);
		}
		String type = c.param("typeId", null);
		List<JSONObject> all = store.select("studyRegulations",
				r -> study.equals(r.getString("study")) && (type == null || type.equals(r.getString("typeId"))));
		JSONObject first = new JSONObject(true);
		first.put("regulations", Store.page(all, c.intParam("pageIndex", 1), PAGE_SIZE));
		first.put("total", all.size());
		return ok(Collections.singletonList(first));
	}

	// ---------------------------------------------------------------- helpers

	/** The signed-on reader's study, or null. */
	private String studyOf(Call c) {
		JSONObject user = store.sessionUser(c.param("ssoSessionId"));
		return user == null ? null : user.getString("studyName");
	}

	private Reply refused(Call c) {
		JSONObject out = new JSONObject(true);
		out.put("code", "250");
		out.put("info", store.sessionUser(c.param("ssoSessionId")) == null ? "请先登录" : "您还没有加入书屋");
		return Reply.json(out);
	}

	private static Reply ok(Object list) {
		JSONObject out = new JSONObject(true);
		out.put("code", "200");
		out.put("info", "");
		out.put("list", list);
		return Reply.json(out);
	}
}
