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
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static com.alvalix.server.StubServer.error;
import static com.alvalix.server.StubServer.ok;

/**
 * Server stand-in area: group-buy coupon codes (gPartner/2701-2704) for ui/groupsell, and the
 * supermarket order's express info (partnerOrderCenter/2204).
 * Collection "groupCodes": cafeteriaId, code, orderNo (the purchase the code belongs to), name,
 * price, isUse (0 unused, 1 used), useTime ("yyyy-MM-dd HH:mm:ss").
 */
final class SuperMarketGroupSellHandlers {
	static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

	private SuperMarketGroupSellHandlers() {
	}

	static void register(StubServer s) {
		s.on("/partnerOrderCenter/2204", SuperMarketGroupSellHandlers::express);
		// 查询验证码：列出同一笔团购的全部券码
		s.on("/gPartner/2701", req -> {
			String id = req.str("cafeteriaId"), code = req.str("code").trim();
			if (StubServer.store().account(id) == null) return error("2701", "商家不存在");
			if (code.isEmpty()) return error("2701", "请输入验证码");
			JsonObject c = code(id, code);
			if (c == null) return error("2701", "验证码不存在");
			List<JsonObject> found = new ArrayList<JsonObject>();
			found.add(c);
			return codesOf(found);
		});
		// 验证所选券码：全部可用才一起标为已使用
		s.on("/gPartner/2702", req -> {
			String id = req.str("cafeteriaId");
			JsonElement sent = req.data.get("codes");
			if (sent == null || !sent.isJsonArray() || sent.getAsJsonArray().size() == 0) return error("2702", "至少选择一个验证码验证");
			List<JsonObject> found = new ArrayList<JsonObject>();
			for (JsonElement e : sent.getAsJsonArray()) {
				String code = e.isJsonObject() && e.getAsJsonObject().has("code") ? e.getAsJsonObject().get("code").getAsString() : "";
				JsonObject c = code(id, code);
				if (c == null) return error("2702", "验证码不存在：" + code);
				if (c.get("isUse").getAsInt() != 0) return error("2702", "验证码已使用：" + code);
				found.add(c);
			}
			String now = LocalDateTime.now().format(TIME);
			for (JsonObject c : found) {
				c.addProperty("isUse", 1);
				c.addProperty("useTime", now);
			}
			return codesOf(found);
		});
		// 销售统计：按商品合计已验证的券码
		s.on("/gPartner/2703", req -> {
			String id = req.str("cafeteriaId");
			if (StubServer.store().account(id) == null) return error("2701", "商家不存在");
			LocalDate today = LocalDate.now(), from, to = today;
			switch (req.str("type")) {
			case "0":
				from = today;
				break;
			case "1":
				from = today.with(DayOfWeek.MONDAY);
				break;
			case "2":
				from = today.withDayOfMonth(1);
				break;
			case "3":
				try {
					from = LocalDate.parse(req.str("startTime").trim());
					to = LocalDate.parse(req.str("endTime").trim());
				} catch (RuntimeException e) {
					return error("2701", "开始时间结束时间不允许为空");
				}
				if (from.isAfter(to)) return error("2701", "开始时间不能晚于结束时间");
				break;
			default:
				return error("2701", "统计类型错误");
			}
			Map<String, JsonObject> items = new LinkedHashMap<String, JsonObject>();
			double total = 0;
			for (JsonObject c : StubServer.store().where("groupCodes", "cafeteriaId", id)) {
				if (c.get("isUse").getAsInt() == 0) continue;
				LocalDate used = LocalDate.parse(c.get("useTime").getAsString().substring(0, 10));
				if (used.isBefore(from) || used.isAfter(to)) continue;
				double price = c.get("price").getAsDouble();
				JsonObject item = items.get(c.get("name").getAsString());
				if (item == null) {
					item = new JsonObject();
					item.add("name", c.get("name"));
					item.addProperty("number", 0);
					item.addProperty("price", price);
					item.addProperty("sumPrice", 0.0);
					items.put(c.get("name").getAsString(), item);
				}
				item.addProperty("number", item.get("number").getAsInt() + 1);
				item.addProperty("sumPrice", item.get("sumPrice").getAsDouble() + price);
				total += price;
			}
			JsonObject a = ok("2700");
			a.addProperty("totalPrice", String.format("%.2f", total));
			return StubServer.page(a, "dataList", new ArrayList<JsonObject>(items.values()), req.page(), req.pageSize());
		});
		// 修改团购商家信息
		s.on("/gPartner/2704", req -> {
			JsonObject acc = StubServer.store().account(req.str("cafeteriaId"));
			if (acc == null) return error("2701", "商家不存在");
			String mobile = req.str("mobile").trim(), address = req.str("address").trim();
			if (mobile.isEmpty()) return error("2701", "商家电话不能为空");
			if (address.isEmpty()) return error("2701", "商家地址不能为空");
			String[] keys = { "provinceId", "cityId", "countryId" };
			String[] names = new String[3];
			for (int i = 0; i < 3; i++) {
				names[i] = regionName(req.str(keys[i]));
				if (names[i] == null) return error("2701", "请选择所在区域");
			}
			acc.addProperty("mobile", mobile);
			acc.addProperty("address", address);
			for (int i = 0; i < 3; i++) {
				acc.addProperty(keys[i], req.str(keys[i]));
				acc.addProperty(keys[i].replace("Id", "Name"), names[i]);
			}
			return ok("2700");
		});
	}

	/** 超市订单的快递信息：快递公司记为订单的 deliveryName，详情页显示它 */
	private static JsonObject express(Request req) {
		JsonObject o = StubServer.store().find("orders", "orderId", req.str("orderId"));
		if (o == null) return error("2201", "订单不存在");
		String company = req.str("companyName").trim(), no = req.str("expressNo").trim();
		if (company.isEmpty() || no.isEmpty()) return error("2201", "快递公司和快递单号不能为空");
		o.addProperty("deliveryName", company);
		o.addProperty("expressNo", no);
		o.addProperty("arriveTime", req.str("arriveTime").trim());
		return ok("2200");
	}

	/** The merchant's code entry, or null. */
	private static JsonObject code(String cafeteriaId, String code) {
		for (JsonObject c : StubServer.store().where("groupCodes", "code", code)) {
			if (c.get("cafeteriaId").getAsString().equals(cafeteriaId)) return c;
		}
		return null;
	}

	/** "2700" with codes[] {code, isUse}: every code of the purchases the given codes belong to. */
	private static JsonObject codesOf(List<JsonObject> found) {
		JsonArray codes = new JsonArray();
		for (JsonObject c : StubServer.store().get("groupCodes")) {
			for (JsonObject f : found) {
				if (c.get("cafeteriaId").equals(f.get("cafeteriaId")) && c.get("orderNo").equals(f.get("orderNo"))) {
					JsonObject o = new JsonObject();
					o.add("code", c.get("code"));
					o.add("isUse", c.get("isUse"));
					codes.add(o);
					break;
				}
			}
		}
		JsonObject a = ok("2700");
		a.add("codes", codes);
		return a;
	}

	/** The name of a province, city or district id in the app's own region table, or null. */
	private static String regionName(String id) throws Exception {
		String text = new String(Files.readAllBytes(Paths.get("src/main/res/raw/districts.json")), StandardCharsets.UTF_8);
		List<JsonElement> todo = new ArrayList<JsonElement>();
		JsonParser.parseString(text).getAsJsonArray().forEach(todo::add);
		while (!todo.isEmpty()) {
			JsonObject r = todo.remove(0).getAsJsonObject();
			if (r.get("id").getAsString().equals(id)) return r.get("name").getAsString();
			if (r.has("children")) r.getAsJsonArray("children").forEach(todo::add);
		}
		return null;
	}
}
