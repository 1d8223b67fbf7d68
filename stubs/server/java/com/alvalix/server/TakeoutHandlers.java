package com.alvalix.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import static com.alvalix.server.StubServer.error;
import static com.alvalix.server.StubServer.ok;
import static com.alvalix.server.StubServer.page;

/**
 * Server stand-in area: the orders that every main screen shares. Today's orders
 * (partnerHome/2001), open or close the shop (2002), force-confirm (2003), order centre
 * (partnerOrderCenter/2201), one order (2202), accept or cancel (2203), dispatch
 * (zPartnerOrderCenter/5102), log out (partnerInstall/2314), statistics (sellOrderAnalysis/2401,
 * 2402), and pay-at-store orders with their refunds (partnerArrival/3612, 3613, 3620, 3621).
 * Orders are the store's "orders" (orderState is the text the screens show), pay-at-store orders
 * "arrivalOrders" and their refunds "arrivalRefunds". The seed is one business day: the first
 * time a store is used here, its order dates move so that the newest order's day is today.
 */
final class TakeoutHandlers {
	static final String NEW = "新订单", URGE = "催单", COD = "货到付款配送中", ONLINE = "在线支付配送中", FAILED = "失败订单";
	private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	/** 订单里没有时补上的字段（文字为 ""，金额为 0） */
	private static final String[] TEXTS = { "orderNo", "createTime", "payTime", "userName", "mobile", "address", "remark",
			"serviceTime", "peopleNum", "costPrice", "delivery", "receiveState", "receiveName", "receiveMobile", "deliveryName",
			"audit" };
	private static final String[] PRICES = { "boxPrice", "packPrice", "dPrice", "totalPrice" };
	private static Store moved;

	private TakeoutHandlers() {
	}

	static void register(StubServer s) {
		// 今日订单
		s.on("/partnerHome/2001", req -> {
			JsonObject acc = account(req.str("cafeteriaId"));
			if (acc == null) return error("2001", "商家不存在");
			List<JsonObject> today = orders(acc, LocalDate.now(), LocalDate.now(), false);
			JsonObject a = ok("2000");
			a.addProperty("totalNum", today.size());
			a.addProperty("partnerState", text(acc, "businessStatus"));
			return page(a, "orderInfo", views(today), req.page(), req.pageSize());
		});
		// 营业 / 休息
		s.on("/partnerHome/2002", req -> {
			JsonObject acc = account(req.str("cafeteriaId"));
			if (acc == null) return error("2001", "商家不存在");
			String state = req.str("businessStatus");
			if (!state.equals("0") && !state.equals("1")) return error("2001", "营业状态不对");
			acc.addProperty("businessStatus", state);
			JsonObject a = ok("2000");
			a.addProperty("partnerState", state);
			return a;
		});
		// 确认系统已接的单（强制接单）
		s.on("/partnerHome/2003", req -> {
			JsonObject o = order(req.str("orderId"));
			if (o == null) return error("2001", "订单不存在");
			if (!text(o, "forceOrder").equals("1") || !text(o, "orderStatus").equals("1")) return error("2001", "该订单无需确认");
			o.addProperty("forceOrder", "2");
			return ok("2000");
		});
		// 订单中心：新订单（今天）和历史订单（今天以前）
		s.on("/partnerOrderCenter/2201", req -> {
			JsonObject acc = account(req.str("cafeteriaId"));
			if (acc == null) return error("2201", "商家不存在");
			String type = req.str("orderType");
			if (!type.equals("0") && !type.equals("1")) return error("2201", "订单类型不对");
			LocalDate today = LocalDate.now();
			List<JsonObject> l = type.equals("0") ? orders(acc, today, today, false) : orders(acc, LocalDate.MIN, today.minusDays(1), false);
			return page(ok("2200"), "orderInfo", views(l), req.page(), req.pageSize());
		});
		// 订单详情
		s.on("/partnerOrderCenter/2202", req -> {
			JsonObject o = order(req.str("orderId"));
			if (o == null) return error("2201", "订单不存在");
			JsonObject a = view(o);
			a.addProperty("orderNum", text(o, "orderNo"));
			a.addProperty("result", "2200");
			return a;
		});
		// 接单 (action 1) / 取消 (action 0)
		s.on("/partnerOrderCenter/2203", req -> {
			JsonObject o = order(req.str("orderId"));
			if (o == null) return error("2201", "订单不存在");
			String state = text(o, "orderState");
			boolean open = state.equals(NEW) || state.equals(URGE);
			int action = req.num("action", -1);
			if (action == 1) {
				if (!open) return error("2201", "订单已处理");
				o.addProperty("orderState", text(o, "settleType").equals("1") ? ONLINE : COD);
				o.addProperty("receiveState", "");
			} else if (action == 0) {
				if (!open && !state.equals(COD) && !state.equals(ONLINE)) return error("2201", "该订单不能取消");
				o.addProperty("orderState", FAILED);
			} else {
				return error("2201", "操作不对");
			}
			o.addProperty("orderStatus", "1");
			JsonObject a = ok("2200");
			a.addProperty("orderState", text(o, "orderState"));
			return a;
		});
		// 呼叫配送：取餐时间 HH:mm
		s.on("/zPartnerOrderCenter/5102", req -> {
			JsonObject o = order(req.str("orderId"));
			if (o == null) return error("2201", "订单不存在");
			String time = req.str("takeMealTime");
			if (!time.matches("([01]\\d|2[0-3]):[0-5]\\d")) return error("2201", "请选择取餐时间");
			String state = text(o, "orderState");
			if (!text(o, "delivery").equals("1") || !state.equals(COD) && !state.equals(ONLINE)) return error("2201", "该订单不能配送");
			if (!text(o, "receiveState").isEmpty()) return error("2201", "该订单已呼叫配送");
			o.addProperty("receiveState", "2");
			o.addProperty("takeMealTime", time);
			return ok("2200");
		});
		// 退出登录：解除推送绑定
		s.on("/partnerInstall/2314", req -> {
			JsonObject acc = account(req.str("userId"));
			if (acc == null) return error("2301", "商家不存在");
			acc.remove("bUserId");
			acc.remove("channelId");
			return ok("2300");
		});
		// 数据统计
		s.on("/sellOrderAnalysis/2401", req -> {
			JsonObject acc = account(req.str("cafeteriaId"));
			if (acc == null) return error("2401", "商家不存在");
			LocalDate[] span = span(req);
			if (span == null) return error("2401", "请选择开始时间和结束时间");
			if (span[1].isBefore(span[0])) return error("2401", "结束时间不能早于开始时间");
			double online = 0, offline = 0, subsidy = 0;
			List<JsonObject> sold = orders(acc, span[0], span[1], true);
			for (JsonObject o : sold) {
				if (text(o, "settleType").equals("1")) online += price(o, "totalPrice");
				else offline += price(o, "totalPrice");
				if (o.has("activeInfo")) for (JsonElement e : o.getAsJsonArray("activeInfo")) subsidy += price(e.getAsJsonObject(), "activePrice");
			}
			JsonObject a = ok("2400");
			a.addProperty("orderTotal", String.valueOf(sold.size()));
			a.addProperty("amountSubsidy", money(subsidy));
			a.addProperty("onlineTotal", money(online));
			a.addProperty("offlineTotal", money(offline));
			a.addProperty("priceTotal", money(online + offline));
			return a;
		});
		// 统计明细：统计里的每一单
		s.on("/sellOrderAnalysis/2402", req -> {
			JsonObject acc = account(req.str("cafeteriaId"));
			if (acc == null) return error("2401", "商家不存在");
			LocalDate[] span = span(req);
			if (span == null) return error("2401", "请选择开始时间和结束时间");
			if (span[1].isBefore(span[0])) return error("2401", "结束时间不能早于开始时间");
			List<JsonObject> rows = new ArrayList<JsonObject>();
			double total = 0;
			for (JsonObject o : orders(acc, span[0], span[1], true)) {
				int dishes = 0;
				if (o.has("menuInfo")) for (JsonElement e : o.getAsJsonArray("menuInfo")) dishes += (int) price(e.getAsJsonObject(), "count");
				JsonObject r = new JsonObject();
				r.addProperty("orderId", text(o, "orderId"));
				r.addProperty("ordernum", text(o, "orderNo"));
				r.addProperty("totalSum", String.valueOf(dishes));
				r.addProperty("price", money(price(o, "totalPrice")));
				rows.add(r);
				total += price(o, "totalPrice");
			}
			JsonObject a = ok("2400");
			a.addProperty("orderTotal", String.valueOf(rows.size()));
			a.addProperty("priceTotal", money(total));
			return page(a, "orderDetails", rows, req.page(), req.pageSize());
		});
		// 到店付订单：audit 1 已支付，5 退款中
		s.on("/partnerArrival/3613", req -> {
			JsonObject acc = account(req.str("cafeteriaId"));
			if (acc == null) return error("3601", "商家不存在");
			String audit = req.str("audit");
			List<JsonObject> l = new ArrayList<JsonObject>();
			for (JsonObject o : arrivals()) {
				if (text(o, "cafeteriaId").equals(text(acc, "cafeteriaId")) && text(o, "audit").equals(audit)) l.add(o);
			}
			return page(ok("3600"), "arrivalOrderList", l, req.page(), req.pageSize());
		});
		s.on("/partnerArrival/3621", req -> {
			JsonObject o = arrival(req.str("orderId"));
			if (o == null) return error("3601", "订单不存在");
			JsonObject a = ok("3600");
			a.add("arrivalOrder", o.deepCopy());
			return a;
		});
		// 申请退款
		s.on("/partnerArrival/3612", req -> {
			JsonObject o = arrival(req.str("orderId"));
			if (o == null) return error("3601", "订单不存在");
			if (!text(o, "audit").equals("1")) return error("3601", "该订单已申请退款");
			if (!text(o, "userId").equals(req.str("userId"))) return error("3601", "用户与订单不符");
			double back;
			try {
				back = Double.parseDouble(req.str("backMoney"));
			} catch (NumberFormatException e) {
				back = 0;
			}
			if (back <= 0 || back > price(o, "price")) return error("3601", "退款金额不对");
			Store st = StubServer.store();
			JsonObject r = new JsonObject();
			String id = st.nextId(), now = LocalDateTime.now().format(TIME);
			r.addProperty("id", id);
			r.addProperty("orderId", text(o, "orderId"));
			r.addProperty("refundNo", "TK" + now.replaceAll("\\D", "").substring(0, 8) + id);
			r.addProperty("createTime", now);
			r.addProperty("remark", req.str("remark"));
			r.addProperty("backMoney", back);
			st.get("arrivalRefunds").add(r);
			o.addProperty("audit", "5");
			o.addProperty("refundId", id);
			o.addProperty("refundNo", text(r, "refundNo"));
			o.addProperty("refundTime", now);
			o.addProperty("refundRemark", text(r, "remark"));
			JsonObject a = ok("3600");
			a.add("arrivalRefund", r.deepCopy());
			return a;
		});
		// 修改退款申请：调用者把退款申请的 id 放在 userId 里
		s.on("/partnerArrival/3620", req -> {
			JsonObject r = StubServer.store().find("arrivalRefunds", "id", req.str("userId"));
			JsonObject o = r == null ? null : arrival(text(r, "orderId"));
			if (o == null) return error("3601", "退款申请不存在");
			if (!text(o, "audit").equals("5")) return error("3601", "退款已处理");
			if (req.data.has("remark")) {
				r.addProperty("remark", req.str("remark"));
				o.addProperty("refundRemark", req.str("remark"));
			}
			return ok("3600");
		});
	}

	private static JsonObject account(String cafeteriaId) {
		return StubServer.store().account(cafeteriaId);
	}

	private static JsonObject order(String orderId) {
		for (JsonObject o : all()) if (text(o, "orderId").equals(orderId)) return o;
		return null;
	}

	private static JsonObject arrival(String orderId) {
		for (JsonObject o : arrivals()) if (text(o, "orderId").equals(orderId)) return o;
		return null;
	}

	/** The account's orders made from one day to another (inclusive), newest first; sold: accepted and not failed. */
	private static List<JsonObject> orders(JsonObject acc, LocalDate from, LocalDate to, boolean sold) {
		List<JsonObject> l = new ArrayList<JsonObject>();
		for (JsonObject o : all()) {
			LocalDate d = day(text(o, "createTime"));
			if (!text(o, "cafeteriaId").equals(text(acc, "cafeteriaId")) || d == null || d.isBefore(from) || d.isAfter(to)) continue;
			if (sold && (!text(o, "orderStatus").equals("1") || text(o, "orderState").equals(FAILED))) continue;
			l.add(o);
		}
		l.sort(Comparator.comparing((JsonObject o) -> text(o, "createTime")).reversed());
		return l;
	}

	/** The day span a statistics request asks for: type 0 today, 1 this week, 2 this month, 3 startTime..endTime. */
	private static LocalDate[] span(Request req) {
		LocalDate today = LocalDate.now();
		switch (req.str("type")) {
		case "0":
			return new LocalDate[] { today, today };
		case "1":
			return new LocalDate[] { today.with(DayOfWeek.MONDAY), today };
		case "2":
			return new LocalDate[] { today.withDayOfMonth(1), today };
		case "3":
			LocalDate from = day(req.str("startTime")), to = day(req.str("endTime"));
			return from == null || to == null ? null : new LocalDate[] { from, to };
		default:
			return null;
		}
	}

	private static List<JsonObject> all() {
		moveSeedDays();
		return StubServer.store().get("orders");
	}

	private static List<JsonObject> arrivals() {
		moveSeedDays();
		return StubServer.store().get("arrivalOrders");
	}

	/** Once per store: every date of the orders moves by the days between the newest order's day and today. */
	private static void moveSeedDays() {
		Store st = StubServer.store();
		if (st == moved) return;
		moved = st;
		LocalDate newest = null;
		for (JsonObject o : st.get("orders")) {
			LocalDate d = day(text(o, "createTime"));
			if (d != null && (newest == null || d.isAfter(newest))) newest = d;
		}
		if (newest == null) return;
		long days = ChronoUnit.DAYS.between(newest, LocalDate.now());
		for (String coll : new String[] { "orders", "arrivalOrders", "arrivalRefunds" }) {
			for (JsonObject o : st.get(coll)) {
				for (Map.Entry<String, JsonElement> e : o.entrySet()) {
					if (!e.getValue().isJsonPrimitive()) continue;
					String v = e.getValue().getAsString();
					LocalDate d = day(v);
					if (d != null) e.setValue(new JsonPrimitive(d.plusDays(days) + v.substring(10)));
				}
			}
		}
	}

	/** The day a "yyyy-MM-dd…" text begins with, or null. */
	private static LocalDate day(String v) {
		if (v == null || !v.matches("\\d{4}-\\d{2}-\\d{2}.*")) return null;
		try {
			return LocalDate.parse(v.substring(0, 10));
		} catch (RuntimeException e) {
			return null;
		}
	}

	/** A copy of the order with every field the screens read, the missing ones empty. */
	private static JsonObject view(JsonObject o) {
		JsonObject v = o.deepCopy();
		for (String k : TEXTS) if (!v.has(k)) v.addProperty(k, "");
		for (String k : PRICES) if (!v.has(k)) v.addProperty(k, 0.0);
		if (!v.has("forceOrder")) v.addProperty("forceOrder", "0");
		if (!v.has("activeInfo")) v.add("activeInfo", new JsonArray());
		if (!v.has("menuInfo")) v.add("menuInfo", new JsonArray());
		return v;
	}

	private static List<JsonObject> views(List<JsonObject> l) {
		List<JsonObject> v = new ArrayList<JsonObject>();
		for (JsonObject o : l) v.add(view(o));
		return v;
	}

	private static String text(JsonObject o, String k) {
		JsonElement e = o.get(k);
		return e == null || e.isJsonNull() ? "" : e.getAsString();
	}

	private static double price(JsonObject o, String k) {
		try {
			return Double.parseDouble(text(o, k));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static String money(double v) {
		return String.format("%.2f", v);
	}
}
