package standin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

/**
 * Part of the stand-in for the app's backend servers: the shop's cart, checkout, payment and
 * orders ({@code /app/business/...}), worked out on the store's tables "goods", "cart" (a user's
 * goods and counts), "sendWays", "orders" and the object "freightRule", with the delivery
 * addresses of {@link Addresses}. Every call carries the sign-on triple; the user is the one of
 * the ssoSessionId. Answers: {@code code} 200 with {@code info} and the payload under
 * {@code list}, or 250 (not signed on) / 404 (no such record) / 400 (not allowed) with a message
 * in {@code info}.
 * <p>
 * Freight (the rule is also written in the data file): the chosen send way's fee for the zone of
 * the address's province ({@code sendWays[].fees[zone]}, {@code regions[].zone}), or 0 when the
 * goods total reaches {@code freightRule.freeFrom}. Order states: 3 awaiting payment, 5 paid,
 * 8 awaiting receipt, 9 done, 10 cancelled. Payment is billing: {@code payByAlipayApp.do} only
 * makes the order string the payment SDK is given; nothing here ever marks an order paid.
 */
final class Shop {
	static final int AWAITING_PAYMENT = 3;
	static final int CANCELLED = 10;
	/** invoiceid values of addorder.do that are not invoice headers: no invoice, a fixed-amount invoice. */
	static final String NO_INVOICE = "-1";
	static final String FIXED_INVOICE = "3";

	private final Store store;

	Shop(Store store) {
		this.store = store;
	}

	void addTo(Map<String, StandIn.Route> routes) {
		routes.put("/app/business/myCartList.do", this::cartList);
		routes.put("/app/business/changeCartNum.do", this::changeCartNum);
		routes.put("/app/business/deleteCart.do", this::deleteCart);
		routes.put("/app/business/sendWay.do", this::sendWays);
		routes.put("/app/business/getFreight.do", this::freight);
		routes.put("/app/business/addorder.do", this::addOrder);
		routes.put("/app/business/payByAlipayApp.do", this::payByAlipayApp);
		routes.put("/app/business/orderList.do", this::orderList);
		routes.put("/app/business/orderDetail.do", this::orderDetail);
		routes.put("/app/business/cancelOrder.do", this::cancelOrder);
		routes.put("/app/business/delOrder.do", this::delOrder);
	}

	/** The user's cart rows (of cartType {@code type} when given), each with its goods' fields and totalPric = truePrice x count. */
	Reply cartList(Call c) {
		String user = userName(c);
		if (user == null) {
			return notSignedOn();
		}
		String type = c.param("type", null);
		List<JSONObject> rows = new ArrayList<>();
		for (JSONObject line : store.select("cart", r -> user.equals(r.getString("userName"))
				&& (type == null || type.equals(r.getString("cartType"))))) {
			JSONObject g = store.first("goods", Store.eq("id", line.getString("goodsId")));
			if (g != null) {
				rows.add(cartRow(line, g));
			}
		}
		return ok("", rows);
	}

	/** Sets a cart row's count (cartId, count): at least 1 and at most the goods' stock. */
	Reply changeCartNum(Call c) {
		String user = userName(c);
		if (user == null) {
			return notSignedOn();
		}
		JSONObject line = store.first("cart", ownRow(user, c.param("cartId", "")));
		if (line == null) {
			return fail(404, "购物车中没有该商品");
		}
		int count = c.intParam("count", 0);
		JSONObject g = store.first("goods", Store.eq("id", line.getString("goodsId")));
		if (count < 1 || g != null && count > g.getIntValue("stockNum")) {
			return fail(400, "数量不正确");
		}
		store.update("cart", ownRow(user, line.getString("id")), Map.<String, Object>of("count", count));
		return ok("修改成功", cartRow(store.first("cart", ownRow(user, line.getString("id"))), g));
	}

	/** Removes the user's cart rows named in cartIds ("7,3," as the app sends them). */
	Reply deleteCart(Call c) {
		String user = userName(c);
		if (user == null) {
			return notSignedOn();
		}
		Set<String> ids = idSet(c.param("cartIds", ""));
		int n = store.delete("cart", r -> user.equals(r.getString("userName")) && ids.contains(r.getString("id")));
		return ok("删除成功", n);
	}

	/** The send ways {id, name}; the last is the one for magazines. */
	Reply sendWays(Call c) {
		if (userName(c) == null) {
			return notSignedOn();
		}
		List<JSONObject> out = new ArrayList<>();
		for (JSONObject w : store.select("sendWays", r -> true)) {
			JSONObject o = new JSONObject(true);
			o.put("id", w.getString("id"));
			o.put("name", w.getString("name"));
			out.add(o);
		}
		return ok("", out);
	}

	/** {freight, totalPay} for addressId, the goods total totalPrice and the send way delivery_type. */
	Reply freight(Call c) {
		String user = userName(c);
		if (user == null) {
			return notSignedOn();
		}
		JSONObject address = Addresses.own(store, user, c.param("addressId", ""));
		JSONObject way = store.first("sendWays", Store.eq("id", c.param("delivery_type", "")));
		BigDecimal goods;
		try {
			goods = money(new BigDecimal(c.param("totalPrice", "").trim()));
		} catch (NumberFormatException e) {
			return fail(400, "商品金额不正确");
		}
		if (address == null || way == null) {
			return fail(400, address == null ? "收货地址不存在" : "配送方式不存在");
		}
		BigDecimal freight = freightOf(address, way, goods);
		JSONObject out = new JSONObject(true);
		out.put("freight", text(freight));
		out.put("totalPay", text(goods.add(freight)));
		return ok("", out);
	}

	/**
	 * Makes an order (state 3) of the user's cart rows cartIds, to addressId, sent by sendWayId,
	 * with the invoice invoiceid (-1 none, 3 fixed-amount, else one of the user's headers): the
	 * amounts are worked out here from the goods' prices and the freight rule. The rows leave the
	 * cart. Answers the order as the order list shows it.
	 */
	Reply addOrder(Call c) {
		String user = userName(c);
		if (user == null) {
			return notSignedOn();
		}
		JSONObject address = Addresses.own(store, user, c.param("addressId", ""));
		JSONObject way = store.first("sendWays", Store.eq("id", c.param("sendWayId", "")));
		if (address == null || way == null) {
			return fail(400, address == null ? "请选择收货地址" : "请选择配送方式");
		}
		Set<String> cartIds = idSet(c.param("cartIds", ""));
		List<JSONObject> lines = store.select("cart", r -> user.equals(r.getString("userName")) && cartIds.contains(r.getString("id")));
		if (lines.isEmpty() || lines.size() != cartIds.size()) {
			return fail(400, "购物车中没有这些商品");
		}
		String invoice = c.param("invoiceid", NO_INVOICE);
		JSONObject bill = null;
		if (FIXED_INVOICE.equals(invoice)) {
			bill = new JSONObject(true);
			bill.put("billType", FIXED_INVOICE);
			bill.put("bullName", "");
			bill.put("taxpayeridentificationnumber", "");
			bill.put("mobile", "");
		} else if (!NO_INVOICE.equals(invoice)) {
			JSONObject head = store.first("bills", r -> user.equals(r.getString("userName")) && invoice.equals(r.getString("id")));
			if (head == null) {
				return fail(400, "发票抬头不存在");
			}
			bill = new JSONObject(true);
			bill.put("billType", head.getString("type"));
			bill.put("bullName", head.getString("headName"));
			bill.put("taxpayeridentificationnumber", head.getString("taxpayeridentificationnumber"));
			bill.put("mobile", head.getString("mobile"));
		}
		JSONArray goods = new JSONArray();
		BigDecimal goodsTotal = BigDecimal.ZERO;
		int count = 0;
		for (JSONObject line : lines) {
			JSONObject g = store.first("goods", Store.eq("id", line.getString("goodsId")));
			if (g == null) {
				return fail(400, "商品已下架");
			}
			int n = line.getIntValue("count");
			BigDecimal price = money(g.getBigDecimal("truePrice"));
			BigDecimal sum = money(price.multiply(BigDecimal.valueOf(n)));
			JSONObject item = new JSONObject(true);
			item.put("goodsId", g.getString("id"));
			item.put("title", g.getString("title"));
			item.put("thumbImg", g.getString("thumbImg"));
			item.put("price", text(price));
			item.put("buyNumber", n);
			item.put("totalPrice", text(sum));
			goods.add(item);
			goodsTotal = goodsTotal.add(sum);
			count += n;
		}
		BigDecimal freight = freightOf(address, way, goodsTotal);
		BigDecimal total = goodsTotal.add(freight);
		Date now = new Date();
		JSONObject order = new JSONObject(true);
		order.put("id", null);
		order.put("orderid", null);
		order.put("userName", user);
		order.put("time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(now));
		order.put("state", AWAITING_PAYMENT);
		order.put("goods", goods);
		order.put("totalNum", count);
		order.put("goodsTotalPrice", text(goodsTotal));
		order.put("freight", text(freight));
		order.put("totalAmt", text(total));
		order.put("totalPrice", text(total));
		JSONObject receiver = new JSONObject(true);
		receiver.put("addressId", address.getString("id"));
		receiver.put("rcverName", address.getString("name"));
		receiver.put("rcverMobile", address.getString("cellphon"));
		receiver.put("rcverAddress", address.getString("province") + address.getString("city")
				+ address.getString("area") + address.getString("address"));
		order.put("receiver", receiver);
		JSONObject sendWay = new JSONObject(true);
		sendWay.put("id", way.getString("id"));
		sendWay.put("sendCorpName", way.getString("name"));
		order.put("sendWay", sendWay);
		order.put("bill", bill);
		JSONObject made;
		synchronized (store) { // the order number follows the record id
			made = store.insert("orders", order, "id");
			String number = new SimpleDateFormat("yyyyMMdd").format(now) + String.format("%07d", made.getLongValue("id"));
			store.update("orders", Store.eq("id", made.getString("id")), Map.<String, Object>of("orderid", number));
			made.put("orderid", number);
		}
		store.delete("cart", r -> user.equals(r.getString("userName")) && cartIds.contains(r.getString("id")));
		return ok("下单成功", listRow(made));
	}

	/**
	 * The payment SDK's order string for the user's order orderId (the order number) awaiting
	 * payment, for the order's own amount; its "sign" is a SHA-256 digest of the rest (the
	 * stand-in holds no merchant key). It never marks the order paid: only the payment service
	 * could, and there is none on this machine.
	 */
	Reply payByAlipayApp(Call c) {
		String user = userName(c);
		if (user == null) {
			return notSignedOn();
		}
		String number = c.param("orderId", "");
		JSONObject order = store.first("orders", r -> user.equals(r.getString("userName")) && number.equals(r.getString("orderid")));
		if (order == null) {
			return fail(404, "订单不存在");
		}
		if (order.getIntValue("state") != AWAITING_PAYMENT) {
			return fail(400, "订单不是待付款状态");
		}
		JSONObject biz = new JSONObject(true);
		biz.put("out_trade_no", number);
		biz.put("total_amount", order.getString("totalAmt"));
		biz.put("subject", c.param("subject", "订单" + number));
		biz.put("product_code", "QUICK_MSECURITY_PAY");
		String info = "app_id=standin&biz_content=" + enc(biz.toJSONString()) + "&charset=utf-8"
				+ "&method=alipay.trade.app.pay&sign_type=RSA2&timestamp="
				+ enc(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())) + "&version=1.0";
		JSONObject out = new JSONObject(true);
		out.put("orderInfo", info + "&sign=" + enc(Base64.getEncoder().encodeToString(sha256(info))));
		return ok("", out);
	}

	/**
	 * The user's orders, newest first, of a state (state, "all" for any) and a date (date, "all" or
	 * a prefix of "yyyy-MM-dd"), one page (pageNo from 1, pageSize): {list:[...], total}.
	 */
	Reply orderList(Call c) {
		String user = userName(c);
		if (user == null) {
			return notSignedOn();
		}
		String state = c.param("state", "all");
		String date = c.param("date", "all");
		List<JSONObject> all = store.select("orders", r -> user.equals(r.getString("userName"))
				&& ("all".equals(state) || state.equals(r.getString("state")))
				&& ("all".equals(date) || r.getString("time").startsWith(date)));
		all.sort((a, b) -> b.getString("time").compareTo(a.getString("time")));
		List<JSONObject> rows = new ArrayList<>();
		for (JSONObject o : Store.page(all, c.intParam("pageNo", 1), c.intParam("pageSize", 10))) {
			rows.add(listRow(o));
		}
		JSONObject out = new JSONObject(true);
		out.put("list", rows);
		out.put("total", all.size());
		return ok("", out);
	}

	/** One of the user's orders (id) with its receiver, send way, invoice, amounts and goods. */
	Reply orderDetail(Call c) {
		String user = userName(c);
		if (user == null) {
			return notSignedOn();
		}
		JSONObject o = store.first("orders", ownRow(user, c.param("id", "")));
		if (o == null) {
			return fail(404, "订单不存在");
		}
		JSONObject out = new JSONObject(true);
		out.put("id", o.getString("id"));
		out.put("code", o.getString("orderid"));
		out.put("state", o.getIntValue("state"));
		out.put("createDate", o.getString("time"));
		out.put("receiver", o.get("receiver"));
		out.put("sendWay", o.get("sendWay"));
		out.put("bill", o.get("bill"));
		out.put("goodsTotalPrice", o.getString("goodsTotalPrice"));
		out.put("freight", o.getString("freight"));
		out.put("totalAmt", o.getString("totalAmt"));
		JSONArray goods = new JSONArray();
		for (Object x : o.getJSONArray("goods")) {
			JSONObject g = (JSONObject) x;
			JSONObject row = new JSONObject(true);
			row.put("title", g.getString("title"));
			row.put("buyNumber", g.getIntValue("buyNumber"));
			row.put("totalPrice", g.getString("totalPrice"));
			row.put("thumbImg", g.getString("thumbImg"));
			goods.add(row);
		}
		out.put("goodsList", goods);
		return ok("", out);
	}

	/** Cancels one of the user's orders (id) that awaits payment: state 10. */
	Reply cancelOrder(Call c) {
		String user = userName(c);
		if (user == null) {
			return notSignedOn();
		}
		String id = c.param("id", "");
		JSONObject o = store.first("orders", ownRow(user, id));
		if (o == null) {
			return fail(404, "订单不存在");
		}
		if (o.getIntValue("state") != AWAITING_PAYMENT) {
			return fail(400, "只能取消待付款的订单");
		}
		store.update("orders", ownRow(user, id), Map.<String, Object>of("state", CANCELLED));
		return ok("订单已取消", null);
	}

	/** Deletes one of the user's cancelled orders (id): it leaves the list. */
	Reply delOrder(Call c) {
		String user = userName(c);
		if (user == null) {
			return notSignedOn();
		}
		String id = c.param("id", "");
		JSONObject o = store.first("orders", ownRow(user, id));
		if (o == null) {
			return fail(404, "订单不存在");
		}
		if (o.getIntValue("state") != CANCELLED) {
			return fail(400, "只能删除已取消的订单");
		}
		store.delete("orders", ownRow(user, id));
		return ok("订单已删除", null);
	}

	// ---------------------------------------------------------------- rules

	/** The send way's fee for the zone of the address's province; 0 from freightRule.freeFrom on. */
	BigDecimal freightOf(JSONObject address, JSONObject way, BigDecimal goodsTotal) {
		BigDecimal freeFrom = store.object("freightRule").getBigDecimal("freeFrom");
		if (freeFrom != null && goodsTotal.compareTo(freeFrom) >= 0) {
			return money(BigDecimal.ZERO);
		}
		JSONObject province = store.first("regions", Store.eq("id", address.getString("provinceId")));
		String zone = province == null ? null : province.getString("zone");
		JSONObject fees = way.getJSONObject("fees");
		BigDecimal fee = fees == null || zone == null ? null : fees.getBigDecimal(zone);
		if (fee == null) { // a province outside every zone pays the way's dearest fee
			fee = BigDecimal.ZERO;
			for (Object v : fees == null ? new JSONObject().values() : fees.values()) {
				fee = fee.max(new BigDecimal(String.valueOf(v)));
			}
		}
		return money(fee);
	}

	/** A cart row as GouwucheBean reads it. */
	private static JSONObject cartRow(JSONObject line, JSONObject g) {
		int count = line.getIntValue("count");
		BigDecimal price = money(g.getBigDecimal("truePrice"));
		JSONObject r = new JSONObject(true);
		r.put("id", line.getString("id"));
		r.put("count", count);
		r.put("truePrice", price.doubleValue());
		r.put("totalPric", money(price.multiply(BigDecimal.valueOf(count))).doubleValue());
		r.put("title", g.getString("title"));
		r.put("thumbImg", g.getString("thumbImg"));
		r.put("contentUrl", g.getString("contentUrl"));
		r.put("bindType", g.getIntValue("bindType"));
		r.put("bindVerId", g.getIntValue("bindVerId"));
		r.put("cartType", line.getIntValue("cartType"));
		r.put("stockNum", g.getIntValue("stockNum"));
		r.put("goodsType", g.getIntValue("goodsType"));
		return r;
	}

	/** An order as the order list (MineDingdanBean) reads it. */
	private static JSONObject listRow(JSONObject o) {
		JSONObject r = new JSONObject(true);
		r.put("id", o.getString("id"));
		r.put("orderid", o.getString("orderid"));
		r.put("time", o.getString("time"));
		r.put("state", o.getIntValue("state"));
		r.put("totalNum", o.getString("totalNum"));
		r.put("totalAmt", o.getString("totalAmt"));
		r.put("totalPrice", o.getString("totalPrice"));
		JSONArray goods = new JSONArray();
		for (Object x : o.getJSONArray("goods")) {
			JSONObject g = (JSONObject) x;
			JSONObject row = new JSONObject(true);
			row.put("thumbImg", g.getString("thumbImg"));
			row.put("title", g.getString("title"));
			goods.add(row);
		}
		r.put("goods", goods);
		return r;
	}

	// ---------------------------------------------------------------- shared helpers

	/** The signed-on user's name (ssoSessionId), or null. */
	static String userName(Store store, Call c) {
		JSONObject u = store.sessionUser(c.param("ssoSessionId"));
		return u == null ? null : u.getString("userName");
	}

	private String userName(Call c) {
		return userName(store, c);
	}

	/** Predicate: the record is the user's and has this id. */
	static Predicate<JSONObject> ownRow(String user, String id) {
		return r -> user.equals(r.getString("userName")) && id.equals(r.getString("id"));
	}

	/** "7,3," to {7, 3}. */
	static Set<String> idSet(String ids) {
		Set<String> out = new HashSet<>();
		for (String s : ids.split(",")) {
			if (!s.trim().isEmpty()) {
				out.add(s.trim());
			}
		}
		return out;
	}

	/** {code:200, info, list}. */
	static Reply ok(String info, Object list) {
		JSONObject out = new JSONObject(true);
		out.put("code", 200);
		out.put("info", info);
		if (list != null) {
			out.put("list", list);
		}
		return Reply.json(out);
	}

	/** {code, info} for a refused call. */
	static Reply fail(int code, String info) {
		JSONObject out = new JSONObject(true);
		out.put("code", code);
		out.put("info", info);
		return Reply.json(out);
	}

	static Reply notSignedOn() {
		return fail(250, "请先登录");
	}

	static BigDecimal money(BigDecimal v) {
		return (v == null ? BigDecimal.ZERO : v).setScale(2, RoundingMode.HALF_UP);
	}

	static String text(BigDecimal v) {
		return money(v).toPlainString();
	}

	private static String enc(String s) {
		return URLEncoder.encode(s, StandardCharsets.UTF_8);
	}

	private static byte[] sha256(String s) {
		try {
			return MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
