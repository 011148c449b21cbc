package standin;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Part of the stand-in for the app's backend servers: the shop user's delivery addresses (table
 * "addresses", by userName, region ids into table "regions"), the region table (provinces with
 * parentId "0", their cities, the cities' areas) and the invoice headers (table "bills"). Every
 * call but the region lists carries the sign-on triple; answers as in {@link Shop}.
 */
final class Addresses {
	private final Store store;

	Addresses(Store store) {
		this.store = store;
	}

	void addTo(Map<String, StandIn.Route> routes) {
		routes.put("/app/business/myAddress.do", this::myAddresses);
		routes.put("/app/business/addAddress.do", this::addAddress);
		routes.put("/app/business/updateAddress.do", this::updateAddress);
		routes.put("/app/business/delAddress.do", this::delAddress);
		routes.put("/app/business/loadProvince.do", this::provinces);
		routes.put("/app/business/loadCity.do", this::children);
		routes.put("/app/business/loadArea.do", this::children);
		routes.put("/app/business/billList.do", this::bills);
		routes.put("/app/business/addBill.do", this::addBill);
		routes.put("/app/business/delBill.do", this::delBill);
	}

	/** The user's addresses, each with its province, city and area names. */
	Reply myAddresses(Call c) {
		String user = Shop.userName(store, c);
		if (user == null) {
			return Shop.notSignedOn();
		}
		List<JSONObject> out = new ArrayList<>();
		for (JSONObject a : store.select("addresses", Store.eq("userName", user))) {
			out.add(named(store, a));
		}
		return Shop.ok("", out);
	}

	/** Adds an address (name, mobile, provinceId, cityId, countyId, detail, postNum, isDefault). */
	Reply addAddress(Call c) {
		String user = Shop.userName(store, c);
		if (user == null) {
			return Shop.notSignedOn();
		}
		Map<String, Object> fields = new LinkedHashMap<>();
		String wrong = addressFields(c, fields);
		if (wrong != null) {
			return Shop.fail(400, wrong);
		}
		JSONObject a = new JSONObject(true);
		a.put("id", null);
		a.put("userName", user);
		a.putAll(fields);
		boolean first = store.first("addresses", Store.eq("userName", user)) == null;
		if (first) { // a user's only address is the default one
			a.put("isDefault", 1);
		}
		JSONObject made;
		synchronized (store) {
			if (a.getIntValue("isDefault") == 1) {
				store.update("addresses", Store.eq("userName", user), Map.<String, Object>of("isDefault", 0));
			}
			made = store.insert("addresses", a, "id");
		}
		return Shop.ok("添加成功", named(store, made));
	}

	/** Changes one of the user's addresses (id), with the fields of addAddress. */
	Reply updateAddress(Call c) {
		String user = Shop.userName(store, c);
		if (user == null) {
			return Shop.notSignedOn();
		}
		String id = c.param("id", "");
		if (store.first("addresses", Shop.ownRow(user, id)) == null) {
			return Shop.fail(404, "地址不存在");
		}
		Map<String, Object> fields = new LinkedHashMap<>();
		String wrong = addressFields(c, fields);
		if (wrong != null) {
			return Shop.fail(400, wrong);
		}
		synchronized (store) {
			if ((Integer) fields.get("isDefault") == 1) {
				store.update("addresses", Store.eq("userName", user), Map.<String, Object>of("isDefault", 0));
			}
			store.update("addresses", Shop.ownRow(user, id), fields);
		}
		return Shop.ok("修改成功", named(store, store.first("addresses", Shop.ownRow(user, id))));
	}

	/** Deletes one of the user's addresses (id). */
	Reply delAddress(Call c) {
		String user = Shop.userName(store, c);
		if (user == null) {
			return Shop.notSignedOn();
		}
		if (store.delete("addresses", Shop.ownRow(user, c.param("id", ""))) == 0) {
			return Shop.fail(404, "地址不存在");
		}
		return Shop.ok("删除成功", null);
	}

	/** The provinces {id, name}. */
	Reply provinces(Call c) {
		return Shop.ok("", regions("0"));
	}

	/** The cities of a province, or the areas of a city (id) {id, name}. */
	Reply children(Call c) {
		return Shop.ok("", regions(c.param("id", "")));
	}

	/** The user's invoice headers. */
	Reply bills(Call c) {
		String user = Shop.userName(store, c);
		if (user == null) {
			return Shop.notSignedOn();
		}
		List<JSONObject> out = new ArrayList<>();
		for (JSONObject b : store.select("bills", Store.eq("userName", user))) {
			b.remove("userName");
			out.add(b);
		}
		return Shop.ok("", out);
	}

	/**
	 * Adds an invoice header: type 1 normal, 2 VAT special, 4 electronic; headType 1 company,
	 * 2 personal; headName; the taxpayer's number, address, telephone, bank and account
	 * (bankaccountnumberb); mobile, email. A company's header needs the taxpayer number, a VAT
	 * header all the taxpayer fields, an electronic one a mobile.
	 */
	Reply addBill(Call c) {
		String user = Shop.userName(store, c);
		if (user == null) {
			return Shop.notSignedOn();
		}
		int type = c.intParam("type", 0);
		int headType = c.intParam("headType", 2);
		if (type != 1 && type != 2 && type != 4) {
			return Shop.fail(400, "发票类型不正确");
		}
		if (c.param("headName", "").trim().isEmpty()) {
			return Shop.fail(400, "请填写发票抬头");
		}
		String[] needed = type == 2
				? new String[] {"taxpayeridentificationnumber", "taxpayeraddress", "taxpayertelephone", "taxpayerbank", "bankaccountnumberb"}
				: type == 4 && headType == 1 ? new String[] {"taxpayeridentificationnumber", "mobile"}
				: type == 4 ? new String[] {"mobile"} : new String[0];
		for (String f : needed) {
			if (c.param(f, "").trim().isEmpty()) {
				return Shop.fail(400, "发票信息不完整：" + f);
			}
		}
		JSONObject b = new JSONObject(true);
		b.put("id", null);
		b.put("userName", user);
		b.put("type", type);
		b.put("headType", headType);
		for (String f : new String[] {"headName", "taxpayeridentificationnumber", "taxpayeraddress", "taxpayertelephone",
				"taxpayerbank", "bankaccountnumberb", "mobile", "email"}) {
			b.put(f, c.param(f, "").trim());
		}
		JSONObject made = store.insert("bills", b, "id");
		made.remove("userName");
		return Shop.ok("添加成功", made);
	}

	/** Deletes one of the user's invoice headers (id). */
	Reply delBill(Call c) {
		String user = Shop.userName(store, c);
		if (user == null) {
			return Shop.notSignedOn();
		}
		if (store.delete("bills", Shop.ownRow(user, c.param("id", ""))) == 0) {
			return Shop.fail(404, "发票抬头不存在");
		}
		return Shop.ok("删除成功", null);
	}

	// ---------------------------------------------------------------- helpers

	/** One of the user's addresses (id) with its region names, or null. */
	static JSONObject own(Store store, String user, String id) {
		JSONObject a = store.first("addresses", Shop.ownRow(user, id));
		return a == null ? null : named(store, a);
	}

	/** The address as Shouhuodizhibean reads it: province, city and area names from the region ids. */
	static JSONObject named(Store store, JSONObject a) {
		a.remove("userName");
		a.put("province", regionName(store, a.getString("provinceId")));
		a.put("city", regionName(store, a.getString("cityId")));
		a.put("area", regionName(store, a.getString("areaId")));
		return a;
	}

	private static String regionName(Store store, String id) {
		JSONObject r = store.first("regions", Store.eq("id", id));
		return r == null ? "" : r.getString("name");
	}

	private List<JSONObject> regions(String parentId) {
		List<JSONObject> out = new ArrayList<>();
		for (JSONObject r : store.select("regions", Store.eq("parentId", parentId))) {
			JSONObject o = new JSONObject(true);
			o.put("id", r.getString("id"));
			o.put("name", r.getString("name"));
			out.add(o);
		}
		return out;
	}

	/**
	 * The address fields of a request, as stored (name, cellphon, provinceId, cityId, areaId,
	 * address, postNum, isDefault), into {@code into}; or what is wrong with them.
	 */
	private String addressFields(Call c, Map<String, Object> into) {
		String name = c.param("name", "").trim();
		String mobile = c.param("mobile", "").trim();
		String province = c.param("provinceId", "");
		String city = c.param("cityId", "");
		String area = c.param("countyId", "");
		String detail = c.param("detail", "").trim();
		String post = c.param("postNum", "").trim();
		if (name.isEmpty() || detail.isEmpty()) {
			return "请填写收货人和详细地址";
		}
		if (!mobile.matches("\\d{11}")) {
			return "手机号码不正确";
		}
		if (!post.matches("\\d{6}")) {
			return "邮政编码不正确";
		}
		if (store.first("regions", r -> province.equals(r.getString("id")) && "0".equals(r.getString("parentId"))) == null
				|| store.first("regions", r -> city.equals(r.getString("id")) && province.equals(r.getString("parentId"))) == null
				|| store.first("regions", r -> area.equals(r.getString("id")) && city.equals(r.getString("parentId"))) == null) {
			return "请选择省份、城市和地区";
		}
		into.put("name", name);
		into.put("cellphon", mobile);
		into.put("provinceId", province);
		into.put("cityId", city);
		into.put("areaId", area);
		into.put("address", detail);
		into.put("postNum", post);
		into.put("isDefault", "1".equals(c.param("isDefault", "0")) ? 1 : 0);
		return null;
	}
}
