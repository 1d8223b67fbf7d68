package com.alvalix.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.TreeSet;

import static com.alvalix.server.StubServer.error;
import static com.alvalix.server.StubServer.ok;

/**
 * Server stand-in area: the business details (partnerInstall/2301, its editors 2303-2306, 2312,
 * 2315, 2316) and pay-at-store (partnerArrival/3611, 3614-3619) of ui/business and the
 * supermarket copies. The hall fields live on the account; what the account lacks (prices,
 * notice, introduction, bank card, booking, pay-at-store state) on its "businessInfos" entry.
 * Region names come from the app's own region table (res/raw/districts.json, -Dstub.districts).
 */
final class BusinessHandlers {
	/** BusinessInfo 的文本字段，2301 原样回答 */
	private static final String[] FIELDS = { "partnerName", "hallName", "hallKind", "mobile", "address",
			"fullTimeBusiness", "firstBusinesshours", "secondBusinesshours", "sendprice", "canSendPrice", "boxPrice",
			"packPrice", "serviceTime", "notice", "hallIntroduce", "provinceId", "provinceName", "cityId", "cityName",
			"auditState", "arrivalCablePoint", "kouDian", "isBook", "autoOrder", "bookDateNum", "bookStartTime",
			"bookEndTime", "unBookTime" };
	private static JsonObject districts;

	private BusinessHandlers() {
	}

	static void register(StubServer s) {
		// 商家信息
		s.on("/partnerInstall/2301", req -> {
			String id = req.str("cafeteriaId");
			if (StubServer.store().account(id) == null) return error("2301", "商家不存在");
			JsonObject a = ok("2300");
			for (String k : FIELDS) {
				String v = get(id, k);
				// 没定过的价格是 0（修改页要把它当数字读）
				a.addProperty(k, v.isEmpty() && k.toLowerCase().endsWith("price") ? "0" : v);
			}
			a.addProperty("logo", get(id, "hallImg"));
			a.addProperty("areaId", get(id, "countryId"));
			a.addProperty("areaName", get(id, "countryName"));
			JsonElement bank = info(id).get("bankCardInfo");
			a.add("bankCardInfo", bank == null ? new JsonObject() : bank.deepCopy());
			JsonArray acts = new JsonArray();
			for (JsonObject act : StubServer.store().get("platformActivities")) {
				JsonObject o = act.deepCopy();
				o.addProperty("status", joined(id, act.get("activityId").getAsString()) ? "1" : "0");
				acts.add(o);
			}
			a.add("activeJoin", acts);
			return a;
		});
		// 营业时间、24小时营业、价格
		s.on("/partnerInstall/2303", req -> {
			String id = req.str("cafeteriaId"), full = req.str("fullTimeBusiness");
			if (StubServer.store().account(id) == null) return error("2301", "商家不存在");
			if (!full.equals("0") && !full.equals("1")) return error("2301", "24小时营业只能是0或1");
			String first = range(req.str("businessHours"), req.str("businessHoursEnd"));
			String second = range(req.str("businessHours2"), req.str("businessHoursEnd2"));
			if (first == null || second == null) return error("2301", "营业时间格式错误或结束时间早于开始时间");
			if (full.equals("0") && first.isEmpty()) return error("2301", "请填写营业时间");
			for (String k : new String[] { "canSendPrice", "boxPrice", "packPrice" }) {
				if (!req.str(k).matches("\\d+(\\.\\d+)?")) return error("2301", "价格格式错误");
			}
			put(id, "fullTimeBusiness", full);
			put(id, "firstBusinesshours", first);
			put(id, "secondBusinesshours", second);
			for (String k : new String[] { "canSendPrice", "boxPrice", "packPrice" }) put(id, k, req.str(k));
			return ok("2300");
		});
		// 地址
		s.on("/partnerInstall/2304", req -> {
			String id = req.str("cafeteriaId"), addr = req.str("detailAddress").trim();
			if (StubServer.store().account(id) == null) return error("2301", "商家不存在");
			JsonObject pro = child(districts(), req.str("provinceId"));
			JsonObject city = child(pro, req.str("cityId"));
			JsonObject dis = child(city, req.str("districtId"));
			if (dis == null) return error("2301", "请选择省市区");
			if (addr.isEmpty()) return error("2301", "请输入详细地址");
			put(id, "provinceId", req.str("provinceId"));
			put(id, "provinceName", pro.get("name").getAsString());
			put(id, "cityId", req.str("cityId"));
			put(id, "cityName", city.get("name").getAsString());
			put(id, "countryId", req.str("districtId"));
			put(id, "countryName", dis.get("name").getAsString());
			put(id, "address", addr);
			return ok("2300");
		});
		// 公告（actionType 1）、简介（2）
		s.on("/partnerInstall/2305", req -> {
			String id = req.str("cafeteriaId"), type = req.str("actionType");
			if (StubServer.store().account(id) == null) return error("2301", "商家不存在");
			if (!type.equals("1") && !type.equals("2")) return error("2301", "未知的修改类型");
			if (req.str("content").trim().isEmpty()) return error("2301", "内容不能为空");
			put(id, type.equals("1") ? "notice" : "hallIntroduce", req.str("content"));
			return ok("2300");
		});
		// 参加平台活动
		s.on("/partnerInstall/2306", req -> {
			String id = req.str("cafeteriaId");
			Store st = StubServer.store();
			if (st.account(id) == null) return error("2301", "商家不存在");
			JsonElement list = req.data.get("activity");
			if (list == null || !list.isJsonArray()) return error("2301", "活动列表格式错误");
			for (JsonElement e : list.getAsJsonArray()) {
				String act = e.getAsJsonObject().get("activityId").getAsString();
				if (st.find("platformActivities", "activityId", act) == null) return error("2301", "活动不存在");
			}
			for (JsonElement e : list.getAsJsonArray()) {
				JsonObject o = e.getAsJsonObject();
				String act = o.get("activityId").getAsString();
				boolean on = o.get("status").getAsString().equals("1");
				if (on && !joined(id, act)) {
					JsonObject j = new JsonObject();
					j.addProperty("cafeteriaId", id);
					j.addProperty("activityId", act);
					st.get("activityJoins").add(j);
				} else if (!on) {
					st.get("activityJoins").removeIf(j -> j.get("cafeteriaId").getAsString().equals(id)
							&& j.get("activityId").getAsString().equals(act));
				}
			}
			return ok("2300");
		});
		// 电话
		s.on("/partnerInstall/2312", req -> {
			String id = req.str("cafeteriaId"), mobile = req.str("mobile").trim();
			if (StubServer.store().account(id) == null) return error("2301", "商家不存在");
			if (!mobile.matches("[\\d-]{11,20}")) return error("2301", "手机号码格式错误");
			put(id, "mobile", mobile);
			return ok("2300");
		});
		// 可预约天数的选项
		s.on("/partnerInstall/2315", req -> {
			JsonArray days = new JsonArray();
			for (JsonObject d : StubServer.store().get("bookDayOptions")) days.add(d.get("days"));
			JsonObject a = ok("2300");
			a.add("daysList", days);
			return a;
		});
		// 预约设置
		s.on("/partnerInstall/2316", req -> {
			String id = req.str("cafeteriaId"), num = req.str("bookNum");
			if (StubServer.store().account(id) == null) return error("2301", "商家不存在");
			if (StubServer.store().find("bookDayOptions", "days", num) == null) return error("2301", "预约天数不在可选范围内");
			String r = range(req.str("startTime"), req.str("endTime"));
			if (r == null || r.isEmpty()) return error("2301", "预约时间格式错误或结束时间早于开始时间");
			if (!req.str("unBookDate").matches("(\\d{4}-\\d{2}-\\d{2})?")) return error("2301", "取消截止日期格式错误");
			put(id, "bookDateNum", num);
			put(id, "bookStartTime", req.str("startTime"));
			put(id, "bookEndTime", req.str("endTime"));
			put(id, "unBookTime", req.str("unBookDate"));
			put(id, "isBook", "1");
			return ok("2300");
		});
		// 申请开通到店付：auditState "" 未申请，"0" 审核中，"1" 已开通
		s.on("/partnerArrival/3611", req -> {
			String id = req.str("cafeteriaId");
			if (StubServer.store().account(id) == null) return error("3601", "商家不存在");
			String state = get(id, "auditState");
			if (state.equals("1")) return error("3601", "到店付已开通");
			if (state.equals("0")) return error("3601", "到店付已申请,审核中");
			put(id, "auditState", "0");
			return ok("3600");
		});
		// 到店付优惠规则列表
		s.on("/partnerArrival/3614", req -> {
			String id = req.str("cafeteriaId");
			Store st = StubServer.store();
			if (st.account(id) == null) return error("3601", "商家不存在");
			JsonArray list = new JsonArray();
			for (JsonObject r : st.where("ddfRules", "cafeteriaId", id)) {
				JsonObject o = r.deepCopy();
				o.add("ActEndTime", o.remove("actEndTime"));
				JsonObject sub = st.find("ddfSubtracts", "subtractId", r.get("subtractId").getAsString());
				o.addProperty("subtractName", sub == null ? "" : sub.get("subtractName").getAsString());
				list.add(o);
			}
			JsonObject a = ok("3600");
			a.add("subtractList", list);
			return a;
		});
		// 可选的优惠
		s.on("/partnerArrival/3615", req -> {
			String id = req.str("cafeteriaId");
			Store st = StubServer.store();
			if (st.account(id) == null) return error("3601", "商家不存在");
			JsonArray list = new JsonArray();
			for (JsonObject sub : st.where("ddfSubtracts", "cafeteriaId", id)) list.add(sub.deepCopy());
			JsonObject a = ok("3600");
			a.add("partnerSubtracts", list);
			return a;
		});
		// 新增（3617）、修改（3618）规则：商家由所选的优惠得出
		s.on("/partnerArrival/3617", req -> saveRule(req, null));
		s.on("/partnerArrival/3618", req -> {
			JsonObject rule = StubServer.store().find("ddfRules", "subtractRelId", req.str("subtractRelId"));
			return rule == null ? error("3601", "规则不存在") : saveRule(req, rule);
		});
		// 规则开关："0" 启用，"1" 停用
		s.on("/partnerArrival/3619", req -> {
			JsonObject rule = StubServer.store().find("ddfRules", "subtractRelId", req.str("subtractRelId"));
			if (rule == null) return error("3601", "规则不存在");
			String status = req.str("status");
			if (!status.equals("0") && !status.equals("1")) return error("3601", "状态只能是0或1");
			rule.addProperty("status", status);
			return ok("3600");
		});
	}

	private static JsonObject saveRule(Request req, JsonObject rule) {
		Store st = StubServer.store();
		JsonObject sub = st.find("ddfSubtracts", "subtractId", req.str("subtractId"));
		if (sub == null) return error("3601", "请选择优惠规则");
		String cafeteriaId = sub.get("cafeteriaId").getAsString();
		if (rule != null && !rule.get("cafeteriaId").getAsString().equals(cafeteriaId)) return error("3601", "规则不属于该商家");
		TreeSet<String> days = new TreeSet<String>();
		for (String d : req.str("weeks").split(",")) {
			if (d.matches("[0-6]")) days.add(d);
			else if (!d.isEmpty()) return error("3601", "使用时间格式错误");
		}
		if (days.isEmpty()) return error("3601", "使用时间不能为空");
		String begin = req.str("actStartTime"), end = req.str("actEndTime");
		if (!begin.matches("\\d{4}-\\d{2}-\\d{2}") || !end.matches("\\d{4}-\\d{2}-\\d{2}") || end.compareTo(begin) < 0) {
			return error("3601", "活动日期格式错误或结束日期早于开始日期");
		}
		String first = range(req.str("firstTime"), req.str("firstEndTime"));
		String second = range(req.str("secondStartTIme"), req.str("secondEndTime"));
		if (first == null || first.isEmpty() || second == null) return error("3601", "活动时间格式错误或结束时间早于开始时间");
		if (rule == null) {
			rule = new JsonObject();
			rule.addProperty("subtractRelId", st.nextId());
			rule.addProperty("cafeteriaId", cafeteriaId);
			st.get("ddfRules").add(rule);
		}
		rule.addProperty("subtractId", req.str("subtractId"));
		rule.addProperty("actStartTime", begin);
		rule.addProperty("actEndTime", end);
		rule.addProperty("weeks", String.join(",", days));
		rule.addProperty("firstEmployEtartEime", req.str("firstTime"));
		rule.addProperty("firstEmployEndTime", req.str("firstEndTime"));
		rule.addProperty("secondEmployEtartEime", req.str("secondStartTIme"));
		rule.addProperty("secondEmployEndEime", req.str("secondEndTime"));
		rule.addProperty("instruction", req.str("instruction"));
		rule.addProperty("status", req.str("status").equals("1") ? "1" : "0");
		return ok("3600");
	}

	/** "HH:mm-HH:mm"；两个都空给 ""；格式错或结束早于开始给 null */
	private static String range(String begin, String end) {
		if (begin.isEmpty() && end.isEmpty()) return "";
		String t = "([01]\\d|2[0-3]):[0-5]\\d";
		if (!begin.matches(t) || !end.matches(t) || end.compareTo(begin) < 0) return null;
		return begin + "-" + end;
	}

	private static boolean joined(String id, String activityId) {
		for (JsonObject j : StubServer.store().where("activityJoins", "cafeteriaId", id)) {
			if (j.get("activityId").getAsString().equals(activityId)) return true;
		}
		return false;
	}

	/** 商家的 businessInfos 项，没有就建一个 */
	private static JsonObject info(String id) {
		Store st = StubServer.store();
		JsonObject o = st.find("businessInfos", "cafeteriaId", id);
		if (o == null) {
			o = new JsonObject();
			o.addProperty("cafeteriaId", id);
			st.get("businessInfos").add(o);
		}
		return o;
	}

	/** 账户上有的字段取账户的，否则取 businessInfos 的，都没有给 "" */
	private static String get(String id, String key) {
		JsonObject acc = StubServer.store().account(id);
		JsonObject o = acc.has(key) ? acc : info(id);
		JsonElement e = o.get(key);
		return e == null || e.isJsonNull() ? "" : e.getAsString();
	}

	/** 账户上有的字段写到账户上（登录也答新值），否则写到 businessInfos */
	private static void put(String id, String key, String value) {
		JsonObject acc = StubServer.store().account(id);
		(acc.has(key) ? acc : info(id)).addProperty(key, value);
	}

	private static synchronized JsonObject districts() throws Exception {
		if (districts == null) {
			String path = System.getProperty("stub.districts", "src/main/res/raw/districts.json");
			JsonObject root = new JsonObject();
			root.add("children", JsonParser.parseString(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8)));
			districts = root;
		}
		return districts;
	}

	/** parent 的 children 里 id 相符的一项，或 null */
	private static JsonObject child(JsonObject parent, String id) {
		if (parent == null || !parent.has("children")) return null;
		for (JsonElement e : parent.getAsJsonArray("children")) {
			JsonObject o = e.getAsJsonObject();
			if (o.get("id").getAsString().equals(id)) return o;
		}
		return null;
	}
}
