package com.alvalix.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import static com.alvalix.server.StubServer.error;
import static com.alvalix.server.StubServer.ok;

/**
 * Server stand-in area: reviews and replies (userOrder/1703, partnerInstall/2308), feedback
 * (feedback/2601), settlements (partnerlogin/1904-1906, sellOrderAnalysis/2403), system notices
 * (partnerSysConfig/2501, 2502), password (partnerlogin/1903) and the settings switches and
 * alert sounds (partnerInstall/2317, 2313, partnerlogin/1902).
 * Collections: comments, feedbacks, settlements (each with its orders), settleRules (cafeteriaId
 * "" is the rule of every account without its own), notices (cafeteriaId "" is for all).
 */
final class AccountHandlers {
	private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

	private AccountHandlers() {
	}

	static void register(StubServer s) {
		// 评价列表：rank 0 全部，1 好评（4 星以上），2 中评（3 星以上），3 差评；取过的评价记为已读
		s.on("/userOrder/1703", req -> {
			Store st = StubServer.store();
			String id = req.str("cafeteriaId");
			if (st.account(id) == null) return error("1701", "商家不存在");
			String rank = req.str("rank");
			List<JsonObject> all = newestFirst(st.where("comments", "cafeteriaId", id), "createTime");
			List<JsonObject> shown = new ArrayList<JsonObject>();
			int[] num = new int[4];
			for (JsonObject c : all) {
				int r = rank(c.get("starNum").getAsDouble());
				num[r]++;
				if (rank.equals("0") || rank.equals(String.valueOf(r))) shown.add(c);
			}
			num[0] = all.size();
			JsonObject a = ok("1700");
			JsonObject classNum = new JsonObject();
			classNum.addProperty("qb", num[0]);
			classNum.addProperty("hp", num[1]);
			classNum.addProperty("zp", num[2]);
			classNum.addProperty("cp", num[3]);
			a.add("classNum", classNum);
			StubServer.page(a, "comments", shown, req.page(), req.pageSize());
			for (JsonObject c : all) c.addProperty("isRead", "1");
			return a;
		});
		// 回复评价
		s.on("/partnerInstall/2308", req -> {
			JsonObject c = StubServer.store().find("comments", "commentId", req.str("commentId"));
			if (c == null || !c.get("cafeteriaId").getAsString().equals(req.str("cafeteriaId"))) return error("2301", "评价不存在");
			if (req.str("content").trim().isEmpty()) return error("2301", "回复不能为空");
			JsonObject answer = new JsonObject();
			answer.addProperty("answerContent", req.str("content"));
			answer.addProperty("createTime", LocalDateTime.now().format(TIME));
			JsonArray answers = new JsonArray();
			answers.add(answer);
			c.add("answers", answers);
			c.addProperty("replyState", "1");
			return ok("2300");
		});
		// 意见反馈
		s.on("/feedback/2601", req -> {
			Store st = StubServer.store();
			if (st.account(req.str("cafeteriaId")) == null) return error("2601", "商家不存在");
			if (req.str("content").trim().isEmpty()) return error("2601", "反馈内容不能为空");
			JsonObject f = new JsonObject();
			f.addProperty("feedbackId", st.nextId());
			for (String k : new String[] { "cafeteriaId", "content", "mobile", "userType" }) f.addProperty(k, req.str(k));
			f.addProperty("createTime", LocalDateTime.now().format(TIME));
			st.get("feedbacks").add(f);
			return ok("2600");
		});
		// 接单自动回单
		s.on("/partnerlogin/1902", req -> setSwitch(req, "receiveAutoSend", "receiveAutoSend", "1900", "1901"));
		// 全场接单营业
		s.on("/partnerInstall/2317", req -> setSwitch(req, "state", "autoOrder", "2300", "2301"));
		// 修改密码：原密码须相符
		s.on("/partnerlogin/1903", req -> {
			JsonObject acc = StubServer.store().account(req.str("cafeteriaId"));
			if (acc == null) return error("1901", "商家不存在");
			if (!acc.get("password").getAsString().equals(req.str("oldPassword"))) return error("1901", "原密码错误");
			String pwd = req.str("newPassword");
			if (pwd.trim().isEmpty()) return error("1901", "新密码不能为空");
			acc.addProperty("password", pwd);
			return ok("1900");
		});
		// 铃声设置
		s.on("/partnerInstall/2313", req -> {
			JsonObject acc = StubServer.store().account(req.str("userId"));
			if (acc == null) return error("2301", "商家不存在");
			String[][] sounds = { { "newBuildId", "newTone", "newOrderSound", "10[0-4]" },
					{ "cuidanBuildId", "cuidanTone", "reminderSound", "20[0-5]" },
					{ "forceOrderBuildId", "forceOrderTone", "forceOrderSound", "30[01]" } };
			for (String[] k : sounds) {
				if (!req.str(k[0]).matches(k[3])) return error("2301", "铃声不存在");
			}
			for (String[] k : sounds) {
				acc.addProperty(k[0], req.str(k[0]));
				acc.addProperty(k[2], req.str(k[1]));
			}
			return ok("2300");
		});
		// 结算单，最新的在前（searchType 0 只取一张：pageSize 1）；或 startTime/endTime 之间的；页码从 1 起
		s.on("/partnerlogin/1905", req -> {
			Store st = StubServer.store();
			String id = req.str("cafeteriaId");
			if (st.account(id) == null) return error("1901", "商家不存在");
			String from = req.str("startTime"), to = req.str("endTime");
			if (!from.isEmpty() && from.compareTo(to) > 0) return error("1901", "开始时间不能晚于结束时间");
			List<JsonObject> list = new ArrayList<JsonObject>();
			for (JsonObject o : newestFirst(st.where("settlements", "cafeteriaId", id), "endTime")) {
				if (!from.isEmpty() && (o.get("endTime").getAsString().compareTo(from) < 0
						|| o.get("startTime").getAsString().compareTo(to) > 0)) continue;
				JsonObject item = new JsonObject();
				for (String k : new String[] { "settlementId", "settleNo", "startTime", "endTime" }) item.add(k, o.get(k));
				item.addProperty("balanceAmount", balance(o));
				list.add(item);
			}
			return StubServer.page(ok("1900"), "settlementList", list, req.page() - 1, req.pageSize());
		});
		// 结算单中的订单
		s.on("/partnerlogin/1906", req -> {
			JsonObject o = StubServer.store().find("settlements", "settlementId", req.str("settlementId"));
			if (o == null) return error("1901", "结算单不存在");
			List<JsonObject> orders = new ArrayList<JsonObject>();
			for (int i = 0; i < o.getAsJsonArray("orders").size(); i++) orders.add(o.getAsJsonArray("orders").get(i).getAsJsonObject());
			return StubServer.page(ok("1900"), "settlOrderList", orders, req.page() - 1, req.pageSize());
		});
		// 结算单改为已读
		s.on("/partnerlogin/1904", req -> {
			JsonObject o = StubServer.store().find("settlements", "settlementId", req.str("settlementId"));
			if (o == null || !o.get("cafeteriaId").getAsString().equals(req.str("cafeteriaId"))) return error("1901", "结算单不存在");
			o.addProperty("isRead", "1");
			return ok("1900");
		});
		// 结算信息：未结算的金额由结算单算出，规则见 settleRules
		s.on("/sellOrderAnalysis/2403", req -> {
			Store st = StubServer.store();
			String id = req.str("cafeteriaId");
			if (st.account(id) == null) return error("2401", "商家不存在");
			JsonObject rule = st.find("settleRules", "cafeteriaId", id);
			if (rule == null) rule = st.find("settleRules", "cafeteriaId", "");
			double pending = 0, arrival = 0, advance = 0;
			String last = null;
			for (JsonObject o : st.where("settlements", "cafeteriaId", id)) {
				String end = o.get("endTime").getAsString();
				if (last == null || end.compareTo(last) > 0) last = end;
				if (str(o, "payState").equals("1")) continue;
				if (str(o, "kind").equals("arrival")) arrival += balance(o);
				else pending += balance(o);
				if (o.has("advanceAmount")) advance += o.get("advanceAmount").getAsDouble();
			}
			JsonObject a = ok("2400");
			a.addProperty("settlePedding", round(pending));
			a.addProperty("arrivalSettlePedding", round(arrival));
			a.addProperty("settleAdvance", round(advance));
			for (String k : new String[] { "cablePoint", "arrivalCablePoint", "settlePeriod", "settleRemark", "settlePerson" }) {
				a.addProperty(k, str(rule, k));
			}
			int period = Integer.parseInt(str(rule, "settlePeriod"));
			LocalDate next = last == null ? LocalDate.now().plusDays(period) : LocalDate.parse(last).plusDays(period);
			a.addProperty("settleTime", last == null ? "" : last);
			a.addProperty("settleNextPeriod", next.toString());
			return a;
		});
		// 系统公告列表
		s.on("/partnerSysConfig/2501", req -> {
			String id = req.str("cafeteriaId");
			if (StubServer.store().account(id) == null) return error("2501", "商家不存在");
			List<JsonObject> list = new ArrayList<JsonObject>();
			for (JsonObject n : notices(id)) list.add(notice(n));
			return StubServer.page(ok("2500"), "announcement", list, req.page(), req.pageSize());
		});
		// 一条公告：没有 id 时（推送来的）给最新的一条
		s.on("/partnerSysConfig/2502", req -> {
			String id = req.str("id");
			JsonObject n = null;
			if (id.isEmpty()) {
				List<JsonObject> l = notices(req.str("cafeteriaId"));
				if (!l.isEmpty()) n = l.get(0);
			} else {
				n = StubServer.store().find("notices", "Id", id);
			}
			if (n == null) return error("2501", "公告不存在");
			JsonObject a = ok("2500");
			a.add("announcement", notice(n));
			return a;
		});
	}

	private static JsonObject setSwitch(Request req, String field, String accountField, String okCode, String failCode) {
		JsonObject acc = StubServer.store().account(req.str("cafeteriaId"));
		if (acc == null) return error(failCode, "商家不存在");
		String v = req.str(field);
		if (!v.equals("0") && !v.equals("1")) return error(failCode, "状态不正确");
		acc.addProperty(accountField, v);
		return ok(okCode);
	}

	/** 1 好评，2 中评，3 差评 */
	private static int rank(double star) {
		return star >= 4 ? 1 : star >= 3 ? 2 : 3;
	}

	/** 结算金额：结算单中订单金额之和 */
	private static double balance(JsonObject settle) {
		double sum = 0;
		for (int i = 0; i < settle.getAsJsonArray("orders").size(); i++) {
			sum += settle.getAsJsonArray("orders").get(i).getAsJsonObject().get("totalPrice").getAsDouble();
		}
		return round(sum);
	}

	private static List<JsonObject> notices(String cafeteriaId) {
		List<JsonObject> l = new ArrayList<JsonObject>();
		for (JsonObject n : StubServer.store().get("notices")) {
			String to = str(n, "cafeteriaId");
			if (to.isEmpty() || to.equals(cafeteriaId)) l.add(n);
		}
		return newestFirst(l, "createTime");
	}

	private static JsonObject notice(JsonObject n) {
		JsonObject o = new JsonObject();
		for (String k : new String[] { "Id", "title", "notify", "createTime" }) o.add(k, n.get(k));
		return o;
	}

	private static List<JsonObject> newestFirst(List<JsonObject> l, String timeField) {
		l.sort(Comparator.comparing((JsonObject o) -> str(o, timeField)).reversed());
		return l;
	}

	private static String str(JsonObject o, String k) {
		return o == null || !o.has(k) || o.get(k).isJsonNull() ? "" : o.get(k).getAsString();
	}

	private static double round(double d) {
		return Math.round(d * 100) / 100.0;
	}
}
