/*
 * Handles the chef-platform request paths against the in-memory Store from StubServer.store():
 * register binds each path to a lambda that looks records up, edits the stored JsonObjects in
 * place and answers through ok or error. Order lists go through ordersOf, which matches a manager
 * (chefType "3") by compId and anyone else by chefId, and are then filtered by state, sorted by
 * bookTime and paged. Accepting and cancelling go through changeState, which changes the state
 * only from the listed states. update checks every field the request sends before it writes any,
 * then copies some of them onto the chef's login account through mirror. District names are read
 * once, on first use, from a JSON file, and a failed read throws IllegalStateException.
 */
package com.alvalix.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static com.alvalix.server.StubServer.error;
import static com.alvalix.server.StubServer.ok;

/**
 * Server stand-in area: the chef platform (pingTaiType 11) — private chef (chefType 1), company chef (2)
 * and company manager (3). Collections: "chefs" (a chef or a company, keyed by chefId; a company chef
 * carries its compId; the company's record is the manager's), "chefOrders" (chefId, compId),
 * "cuisines", "chefActivities", "chefDishes"; replies go into "comments". Order states
 * (orderStateType): 1 新订单, 2 催单, 3 已接单, 4 完成, 5 退款中, 6 已退款, 7 退款失败.
 */
final class ChefHandlers {
	private static final String[] TIMES = { "firstBusinessBegin", "firstBusinessEnd", "secondBusinessBegin",
			"secondBusinessEnd", "thirdBusinessBegin", "thirdBusinessEnd" };
	private static Map<String, String> districts;

	private ChefHandlers() {
	}

	static void register(StubServer s) {
		// 今日订单：还在进行中的订单（新订单、催单、已接单），按预约时间排列
		s.on("/partnerChefOrders/1001", req -> orderPage(req, "1", "2", "3"));
		// 订单中心：0 最新订单（待接单），1 历史订单
		s.on("/partnerChefOrders/1006", req -> req.num("orderType", 0) == 0 ? orderPage(req, "1", "2")
				: orderPage(req, "3", "4", "5", "6", "7"));
		s.on("/partnerChefOrders/1002", req -> {
			JsonObject o = store().find("chefOrders", "orderId", req.str("orderId"));
			if (o == null) return error("1002", "订单不存在");
			JsonObject a = ok("1000");
			a.add("record", o.deepCopy());
			return a;
		});
		// 营业/休息
		s.on("/partnerChefOrders/1003", req -> {
			JsonObject chef = chef(req.str("chefId"));
			String open = req.str("isOpen");
			if (chef == null) return error("1003", "厨师不存在");
			if (!open.equals("0") && !open.equals("1")) return error("1003", "营业状态不正确");
			chef.addProperty("isOpen", open);
			mirror(chef, "businessStatus", open);
			JsonObject rec = new JsonObject();
			rec.addProperty("isOpen", open);
			JsonObject a = ok("1000");
			a.add("record", rec);
			return a;
		});
		// 接单：新订单、催单可接
		s.on("/partnerChefOrders/1004", req -> changeState(req, "3", "该订单不能接单", "1", "2"));
		// 取消：未完成的订单取消后进入退款
		s.on("/partnerChefOrders/1005", req -> changeState(req, "5", "该订单不能取消", "1", "2", "3"));
		// 统计：0 今天，1 本周（从周一起），2 本月，3 时间段（startTime..endTime，含两端）；退款中、已退款的不计
		s.on("/partnerChefOrders/1007", req -> {
			LocalDate today = LocalDate.now(), from, to = today;
			switch (req.num("type", -1)) {
			case 0: from = today; break;
			case 1: from = today.with(DayOfWeek.MONDAY); break;
			case 2: from = today.withDayOfMonth(1); break;
			case 3:
				try {
					from = LocalDate.parse(req.str("startTime"));
					to = LocalDate.parse(req.str("endTime"));
				} catch (RuntimeException e) {
					return error("1007", "请输入查询时间");
				}
				break;
			default: return error("1007", "统计类型不正确");
			}
			List<JsonObject> orders = ordersOf(req);
			if (orders == null) return error("1007", "厨师不存在");
			int n = 0;
			double sum = 0;
			for (JsonObject o : orders) {
				String st = o.get("orderStateType").getAsString(), day = o.get("placeOrderTime").getAsString().substring(0, 10);
				if (st.equals("5") || st.equals("6") || day.compareTo(from.toString()) < 0 || day.compareTo(to.toString()) > 0) continue;
				n++;
				sum += Double.parseDouble(o.get("price").getAsString());
			}
			JsonObject a = ok("1000");
			a.addProperty("orderTotal", String.valueOf(n));
			a.addProperty("priceTotal", String.format("%.2f", sum));
			return a;
		});

		// 厨师详情：各调用者读的几种形式都在 record 里
		s.on("/partnerChefInfo/2001", req -> {
			JsonObject chef = chef(req.str("chefId"));
			if (chef == null) return error("2001", "厨师不存在");
			JsonObject rec = details(chef);
			JsonObject personal = new JsonObject();
			for (String k : new String[] { "username", "chefName", "age", "gender", "summary", "mobile", "isOpen" }) {
				rec.addProperty(k, str(chef, k));
				personal.addProperty(k, str(chef, k));
			}
			rec.add("personalInfo", personal);
			JsonObject times = new JsonObject();
			times.addProperty("btimeType", str(chef, "btimeType"));
			for (String k : TIMES) times.addProperty(k, str(chef, k));
			rec.add("businessTimeInfo", times);
			JsonArray all = new JsonArray();
			for (JsonObject c : store().get("cuisines")) {
				JsonObject o = c.deepCopy();
				o.addProperty("isSpecialty", list(chef, "cuisines").contains(c.get("cuisineId").getAsString()) ? "1" : "0");
				all.add(o);
			}
			JsonObject cuisines = new JsonObject();
			cuisines.add("allCuisines", all);
			rec.add("cuisinesInfo", cuisines);
			JsonObject a = ok("2000");
			a.add("record", rec);
			return a;
		});
		// 修改厨师（只改送来的字段）
		s.on("/partnerChefInfo/2003", req -> update(chef(req.str("chefId")), req, "2003"));
		s.on("/partnerChefInfo/2012", req -> update(chef(req.str("compId")), req, "2012"));
		// 招牌菜
		s.on("/partnerChefInfo/2004", req -> {
			if (chef(req.str("chefId")) == null) return error("2004", "厨师不存在");
			return StubServer.page(ok("2000"), "record", store().where("chefDishes", "chefId", req.str("chefId")), req.page(), req.pageSize());
		});
		s.on("/partnerChefInfo/2005", req -> {
			JsonObject d = store().find("chefDishes", "id", req.str("menuId"));
			if (d == null) return error("2005", "该菜品不存在");
			store().get("chefDishes").remove(d);
			return ok("2000");
		});
		s.on("/partnerChefInfo/2006", req -> {
			String name = req.str("menuName").trim();
			if (chef(req.str("chefId")) == null) return error("2006", "厨师不存在");
			if (name.isEmpty()) return error("2006", "菜名不能为空");
			JsonObject d = new JsonObject();
			d.addProperty("id", store().nextId());
			d.addProperty("chefId", req.str("chefId"));
			d.addProperty("menuName", name);
			// 图片随请求上传（文件字段 menuUrl），没有图片时为 ""
			byte[] img = req.files.get("menuUrl");
			d.addProperty("menuUrl", img == null ? "" : store().saveUpload(req.fileNames.get("menuUrl"), img));
			store().get("chefDishes").add(d);
			return ok("2000");
		});
		// 本期结算：上次结算之后完成的订单为待结算金额
		s.on("/partnerChefInfo/2007", req -> {
			JsonObject chef = chef(req.str("chefId"));
			List<JsonObject> orders = ordersOf(req);
			if (chef == null || orders == null) return error("2007", "厨师不存在");
			String last = str(chef, "settleTime");
			double pending = 0;
			for (JsonObject o : orders) {
				if (o.get("orderStateType").getAsString().equals("4") && o.get("placeOrderTime").getAsString().compareTo(last) >= 0) {
					pending += Double.parseDouble(o.get("price").getAsString());
				}
			}
			JsonObject rec = new JsonObject();
			for (String k : new String[] { "settlePeriod", "settlePerson", "settleRemark", "settleAdvance", "settleTime" }) rec.addProperty(k, str(chef, k));
			rec.addProperty("settleNextPeriod", LocalDate.parse(last).plusDays(Long.parseLong(str(chef, "settlePeriod"))).toString());
			rec.addProperty("settlePedding", String.format("%.2f", pending));
			JsonObject a = ok("2000");
			a.add("record", rec);
			return a;
		});
		// 回复评价
		s.on("/partnerChefInfo/2009", req -> {
			JsonObject c = store().find("comments", "commentId", req.str("commentId"));
			if (c == null || !str(c, "cafeteriaId").equals(req.str("chefId"))) return error("2009", "评价不存在");
			if (req.str("content").trim().isEmpty()) return error("2009", "评价内容不可以为空");
			JsonObject answer = new JsonObject();
			answer.addProperty("answerContent", req.str("content"));
			answer.addProperty("createTime", LocalDateTime.now().withNano(0).toString().replace('T', ' '));
			JsonArray answers = new JsonArray();
			answers.add(answer);
			c.add("answers", answers);
			c.addProperty("replyState", "1");
			return ok("2000");
		});
		// 公司详情
		s.on("/partnerChefInfo/2011", req -> {
			JsonObject comp = chef(req.str("compId"));
			if (comp == null || !str(comp, "chefType").equals("3")) return error("2011", "公司不存在");
			JsonObject rec = details(comp), info = new JsonObject();
			info.addProperty("username", str(comp, "username"));
			info.addProperty("compName", str(comp, "compName"));
			info.addProperty("mobile", str(comp, "mobile"));
			rec.add("companyInfo", info);
			JsonObject a = ok("2000");
			a.add("record", rec);
			return a;
		});
		// 公司的厨师
		s.on("/partnerChefInfo/2013", req -> {
			if (chef(req.str("compId")) == null) return error("2013", "公司不存在");
			JsonObject a = StubServer.page(ok("2000"), "record", store().where("chefs", "compId", req.str("compId")), req.page(), req.pageSize());
			a.addProperty("currentPage", req.page());
			return a;
		});
		// 参加的活动
		s.on("/partnerChefInfo/2014", req -> {
			JsonObject chef = chef(req.str("chefId"));
			if (chef == null || !req.data.has("activity") || !req.data.get("activity").isJsonArray()) return error("2014", "参数不正确");
			JsonObject acts = chef.has("activities") ? chef.getAsJsonObject("activities") : new JsonObject();
			for (JsonElement e : req.data.getAsJsonArray("activity")) {
				JsonObject o = e.getAsJsonObject();
				String id = str(o, "activityId"), st = str(o, "status");
				if (store().find("chefActivities", "activityId", id) == null) return error("2014", "活动不存在");
				acts.addProperty(id, st.equals("1") ? "1" : "0");
			}
			chef.add("activities", acts);
			return ok("2000");
		});
	}

	private static Store store() {
		return StubServer.store();
	}

	static JsonObject chef(String id) {
		return store().find("chefs", "chefId", id);
	}

	private static String str(JsonObject o, String k) {
		return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString() : "";
	}

	private static List<String> list(JsonObject o, String k) {
		List<String> l = new ArrayList<String>();
		if (o.has(k)) for (JsonElement e : o.getAsJsonArray(k)) l.add(e.getAsString());
		return l;
	}

	/** The orders the request's chef sees: a manager (chefType 3) those of the company's chefs; null for no such chef. */
	private static List<JsonObject> ordersOf(Request req) {
		String id = req.str("chefId");
		if (chef(id) == null) return null;
		return store().where("chefOrders", req.str("chefType").equals("3") ? "compId" : "chefId", id);
	}

	private static JsonObject orderPage(Request req, String... states) {
		List<JsonObject> all = ordersOf(req);
		if (all == null) return error("1001", "厨师不存在");
		List<JsonObject> l = new ArrayList<JsonObject>();
		for (JsonObject o : all) if (Arrays.asList(states).contains(o.get("orderStateType").getAsString())) l.add(o);
		l.sort(Comparator.comparing((JsonObject o) -> o.get("bookTime").getAsString()));
		return StubServer.page(ok("1000"), "record", l, req.page(), req.pageSize());
	}

	private static JsonObject changeState(Request req, String to, String refused, String... from) {
		JsonObject o = store().find("chefOrders", "orderId", req.str("orderId"));
		if (o == null) return error("1001", "订单不存在");
		if (!Arrays.asList(from).contains(o.get("orderStateType").getAsString())) return error("1001", refused);
		o.addProperty("orderStateType", to);
		return ok("1000");
	}

	/** activityInfo, bankInfo, addressInfo and rangeInfo of a chef or company (2001, 2011). */
	private static JsonObject details(JsonObject chef) {
		JsonObject rec = new JsonObject();
		JsonArray acts = new JsonArray();
		JsonObject joined = chef.has("activities") ? chef.getAsJsonObject("activities") : new JsonObject();
		for (JsonObject a : store().get("chefActivities")) {
			JsonObject o = a.deepCopy();
			o.addProperty("status", joined.has(str(a, "activityId")) ? joined.get(str(a, "activityId")).getAsString() : "0");
			acts.add(o);
		}
		rec.add("activityInfo", acts);
		JsonObject bank = new JsonObject();
		for (String k : new String[] { "bankName", "bankNumber", "accountName" }) bank.addProperty(k, str(chef, k));
		rec.add("bankInfo", bank);
		JsonObject address = new JsonObject();
		for (String k : new String[] { "provinceId", "cityId", "areaId", "address" }) address.addProperty(k, str(chef, k));
		address.addProperty("provinceName", district(str(chef, "provinceId")));
		address.addProperty("cityName", district(str(chef, "cityId")));
		address.addProperty("areaName", district(str(chef, "areaId")));
		rec.add("addressInfo", address);
		JsonObject range = new JsonObject();
		range.addProperty("disRange", str(chef, "disRange"));
		range.add("ranges", chef.has("ranges") ? chef.get("ranges").deepCopy() : new JsonArray());
		rec.add("rangeInfo", range);
		return rec;
	}

	/** Changes the fields the request carries (2003 for a chef, 2012 for a company); each is checked first. */
	private static JsonObject update(JsonObject chef, Request req, String code) {
		if (chef == null) return error(code, "厨师不存在");
		JsonObject d = req.data;
		if (d.has("mobile") && !req.str("mobile").matches("1\\d{10}")) return error(code, "手机号码格式不正确");
		if (d.has("disRange") && !list(chef, "ranges").contains(req.str("disRange"))) return error(code, "服务范围不正确");
		if (d.has("autoOrder") && !req.str("autoOrder").matches("[01]")) return error(code, "自动接单设置不正确");
		if (d.has("isOpen") && !req.str("isOpen").matches("[01]")) return error(code, "营业状态不正确");
		if (d.has("btimeType")) {
			String t = req.str("btimeType");
			if (!t.matches("[01]")) return error(code, "营业时间类型不正确");
			if (t.equals("0") && req.str("firstBusinessBegin").isEmpty() && req.str("secondBusinessBegin").isEmpty() && req.str("thirdBusinessBegin").isEmpty()) {
				return error(code, "请至少设置一个营业时间");
			}
		}
		if (d.has("cuisines")) {
			if (!d.get("cuisines").isJsonArray() || d.getAsJsonArray("cuisines").size() == 0) return error(code, "必须选择一个菜系");
			for (JsonElement e : d.getAsJsonArray("cuisines")) {
				if (store().find("cuisines", "cuisineId", e.getAsString()) == null) return error(code, "菜系不存在");
			}
		}
		if (d.has("bankNumber") && (!req.str("bankNumber").matches("\\d{12,19}") || req.str("bankName").trim().isEmpty()
				|| req.str("accountName").trim().isEmpty())) return error(code, "银行卡信息不正确");
		if (d.has("areaId") && (district(req.str("areaId")).isEmpty() || req.str("address").trim().isEmpty())) return error(code, "地址不正确");
		JsonObject account = store().account(str(chef, "chefId"));
		if (d.has("password")) {
			if (account == null || !str(account, "password").equals(req.str("oldPassword"))) return error(code, "原密码不正确");
			if (req.str("password").length() < 6) return error(code, "新密码至少6位");
			account.addProperty("password", req.str("password"));
		}
		for (String k : new String[] { "mobile", "summary", "disRange", "autoOrder", "isOpen", "btimeType", "bankName", "bankNumber",
				"accountName", "provinceId", "cityId", "areaId", "address" }) {
			if (d.has(k)) chef.addProperty(k, req.str(k));
		}
		if (d.has("cuisines")) chef.add("cuisines", d.get("cuisines").deepCopy());
		if (req.str("btimeType").equals("0")) for (String k : TIMES) chef.addProperty(k, req.str(k));
		// 登录时发给应用的字段随之改变
		if (d.has("mobile")) mirror(chef, "mobile", req.str("mobile"));
		if (d.has("isOpen")) mirror(chef, "businessStatus", req.str("isOpen"));
		if (d.has("autoOrder")) mirror(chef, "autoOrder", req.str("autoOrder"));
		if (d.has("btimeType")) {
			mirror(chef, "fullTimeBusiness", req.str("btimeType"));
			String[] names = { "firstBusinesshours", "secondBusinesshours", "thirdBusinesshours" };
			for (int i = 0; i < 3 && req.str("btimeType").equals("0"); i++) {
				mirror(chef, names[i], str(chef, TIMES[2 * i]).isEmpty() ? "" : str(chef, TIMES[2 * i]) + "-" + str(chef, TIMES[2 * i + 1]));
			}
		}
		return ok("2000");
	}

	/** Sets a field of the chef's own login account, when the chef has one. */
	private static void mirror(JsonObject chef, String field, String value) {
		JsonObject account = store().account(str(chef, "chefId"));
		if (account != null) account.addProperty(field, value);
	}

	/** A district's name from the app's own table (res/raw/districts.json), "" when unknown. */
	private static synchronized String district(String id) {
		if (districts == null) {
			districts = new HashMap<String, String>();
			try {
				String text = new String(Files.readAllBytes(Paths.get("src/main/res/raw/districts.json")), StandardCharsets.UTF_8);
				addDistricts(JsonParser.parseString(text).getAsJsonArray());
			} catch (Exception e) {
				throw new IllegalStateException("StubServer: cannot read src/main/res/raw/districts.json", e);
			}
		}
		return districts.containsKey(id) ? districts.get(id) : "";
	}

	private static void addDistricts(JsonArray a) {
		for (JsonElement e : a) {
			JsonObject o = e.getAsJsonObject();
			districts.put(o.get("id").getAsString(), o.get("name").getAsString());
			if (o.has("children")) addDistricts(o.getAsJsonArray("children"));
		}
	}
}
