/*
 * Serves the menu paths of every platform from the shared Store, matching records by cafeteriaId,
 * classId, dishId and packageId. The list handlers sort copies of the matching records by their
 * order key and return deep copies with derived flags: a class's tradeState shows whether it holds
 * dishes, and a dish's comboState shows whether any set meal contains it. The save and delete
 * handlers edit the stored objects in place. A new record is added to its collection only after
 * its checks pass. Where a dish has several portion sizes, a bowlNo picks one entry of its
 * bowlList, and deleting a dish with more than one entry removes only that entry.
 */
package com.alvalix.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import static com.alvalix.server.StubServer.error;
import static com.alvalix.server.StubServer.ok;

/**
 * Server stand-in area: the menu of every platform. Dish classes ("classes"), dishes ("menus")
 * and set meals ("packages"), each keyed to an account by cafeteriaId: partnerMenu/21xx for the
 * takeout screens, zPartnerMenu/50xx for the top-grade and supermarket ones, chaoMenu/6009 for the
 * supermarket list. A class holding dishes, a dish that is sold (tradeState "1") or in a set meal,
 * and a set meal that is sold cannot be deleted. Success is "2100", a refusal "2101" with an error.
 */
class MenuHandlers {

	static void register(StubServer s) {
		// 菜品分类
		s.on("/partnerMenu/2101", req -> {
			Store st = StubServer.store();
			String id = req.str("cafeteriaId");
			if (st.account(id) == null) return error("2101", "商户不存在");
			JsonArray a = new JsonArray();
			for (JsonObject c : sorted(st.where("classes", "cafeteriaId", id), "classOrder")) {
				JsonObject o = c.deepCopy();
				o.addProperty("tradeState", st.where("menus", "classId", str(c, "classId")).isEmpty() ? "0" : "1");
				a.add(o);
			}
			JsonObject ans = answer(st, id);
			ans.add("classes", a);
			return ans;
		});
		s.on("/partnerMenu/2102", req -> saveClass(req, true));
		s.on("/partnerMenu/2103", req -> saveClass(req, false));
		s.on("/partnerMenu/2104", req -> {
			Store st = StubServer.store();
			JsonObject c = st.find("classes", "classId", req.str("classId"));
			if (c == null) return error("2101", "分类不存在");
			if (!st.where("menus", "classId", str(c, "classId")).isEmpty()) return error("2101", "该分类存在菜品,不能删除");
			st.get("classes").remove(c);
			return ok("2100");
		});
		// 菜品
		s.on("/partnerMenu/2109", req -> dishList(req, false));
		s.on("/zPartnerMenu/5009", req -> dishList(req, true));
		s.on("/chaoMenu/6009", req -> dishList(req, false));
		s.on("/partnerMenu/2110", req -> saveDish(req, true));
		s.on("/partnerMenu/2111", req -> saveDish(req, false));
		s.on("/zPartnerMenu/5010", req -> saveDish(req, true));
		s.on("/zPartnerMenu/5011", req -> saveDish(req, false));
		s.on("/partnerMenu/2112", MenuHandlers::deleteDish);
		s.on("/zPartnerMenu/5012", MenuHandlers::deleteDish);
		s.on("/partnerMenu/2115", MenuHandlers::dishState);
		s.on("/zPartnerMenu/5015", MenuHandlers::dishState);
		// 套餐
		s.on("/partnerMenu/2105", MenuHandlers::packageList);
		s.on("/zPartnerMenu/5005", MenuHandlers::packageList);
		s.on("/partnerMenu/2106", req -> savePackage(req, true));
		s.on("/partnerMenu/2107", req -> savePackage(req, false));
		s.on("/zPartnerMenu/5006", req -> savePackage(req, true));
		s.on("/zPartnerMenu/5007", req -> savePackage(req, false));
		s.on("/partnerMenu/2108", req -> {
			Store st = StubServer.store();
			JsonObject p = st.find("packages", "packageId", req.str("packageId"));
			if (p == null) return error("2101", "套餐不存在");
			if (!str(p, "tradeState").equals("0")) return error("2101", "该套餐存在未完成交易,不能删除");
			st.get("packages").remove(p);
			return ok("2100");
		});
		s.on("/partnerMenu/2117", req -> {
			JsonObject p = StubServer.store().find("packages", "packageId", req.str("packageId"));
			String state = req.str("comboState");
			if (p == null || !(state.equals("0") || state.equals("1"))) return error("2101", "套餐或状态不对");
			p.addProperty("comboState", state);
			return ok("2100");
		});
		// 可加入套餐的菜品：本店不在该套餐里的菜
		s.on("/partnerMenu/2116", req -> {
			Store st = StubServer.store();
			String id = req.str("cafeteriaId");
			if (st.account(id) == null) return error("2101", "商户不存在");
			JsonObject p = st.find("packages", "packageId", req.str("packageId"));
			JsonArray a = new JsonArray();
			for (JsonObject d : sorted(st.where("menus", "cafeteriaId", id), "dishOrder")) {
				if (p != null && inPackage(p, str(d, "dishId"))) continue;
				JsonObject o = new JsonObject();
				o.add("dishId", d.get("dishId"));
				o.add("dishName", d.get("dishName"));
				a.add(o);
			}
			JsonObject ans = ok("2100");
			ans.add("menuList", a);
			return ans;
		});
	}

	private static JsonObject saveClass(Request req, boolean add) {
		Store st = StubServer.store();
		String name = req.str("className").trim();
		if (name.isEmpty()) return error("2101", "分类名称不能为空");
		JsonObject c;
		if (add) {
			if (st.account(req.str("cafeteriaId")) == null) return error("2101", "商户不存在");
			c = new JsonObject();
			c.addProperty("classId", st.nextId());
			c.addProperty("cafeteriaId", req.str("cafeteriaId"));
			st.get("classes").add(c);
		} else if ((c = st.find("classes", "classId", req.str("classId"))) == null) {
			return error("2101", "分类不存在");
		}
		c.addProperty("className", name);
		c.addProperty("classOrder", req.num("classOrder", 0));
		return ok("2100");
	}

	/** 按分类分组的菜品；bowls 为真时有大小份的菜每一份一行（bowlState "1"） */
	private static JsonObject dishList(Request req, boolean bowls) {
		Store st = StubServer.store();
		String id = req.str("cafeteriaId");
		if (st.account(id) == null) return error("2101", "商户不存在");
		JsonArray groups = new JsonArray();
		for (JsonObject c : sorted(st.where("classes", "cafeteriaId", id), "classOrder")) {
			JsonArray dishes = new JsonArray();
			for (JsonObject d : sorted(st.where("menus", "classId", str(c, "classId")), "dishOrder")) {
				JsonObject o = d.deepCopy();
				o.addProperty("comboState", inAnyPackage(st, str(d, "dishId")) ? "1" : "0");
				JsonArray bowlList = d.has("bowlList") ? d.getAsJsonArray("bowlList") : new JsonArray();
				if (!bowls || bowlList.size() == 0) {
					dishes.add(o);
					continue;
				}
				for (JsonElement b : bowlList) {
					JsonObject row = o.deepCopy();
					row.addProperty("bowlState", "1");
					for (Map.Entry<String, JsonElement> e : b.getAsJsonObject().entrySet()) row.add(e.getKey(), e.getValue());
					dishes.add(row);
				}
			}
			JsonObject g = new JsonObject();
			g.add("classId", c.get("classId"));
			g.add("className", c.get("className"));
			g.add("dishes", dishes);
			groups.add(g);
		}
		JsonObject ans = answer(st, id);
		ans.add("dishList", groups);
		return ans;
	}

	private static JsonObject saveDish(Request req, boolean add) {
		Store st = StubServer.store();
		String name = req.str("dishName").trim();
		if (name.isEmpty()) return error("2101", "菜品名称不能为空");
		if (!isNumber(req.str("dishPrice"))) return error("2101", "菜品价格不对");
		JsonObject d;
		String id;
		if (add) {
			id = req.str("cafeteriaId");
			if (st.account(id) == null) return error("2101", "商户不存在");
			d = new JsonObject();
			d.addProperty("dishId", st.nextId());
			d.addProperty("cafeteriaId", id);
			d.addProperty("dishState", "0");
			d.addProperty("tradeState", "0");
		} else if ((d = st.find("menus", "dishId", req.str("dishId"))) == null) {
			return error("2101", "菜品不存在");
		} else {
			id = str(d, "cafeteriaId");
		}
		JsonObject c = st.find("classes", "classId", req.str("classId"));
		if (c == null || !str(c, "cafeteriaId").equals(id)) return error("2101", "请选择菜品分类");
		d.addProperty("classId", str(c, "classId"));
		d.addProperty("dishName", name);
		// 精品分份的菜品带 bowlNo：改的是这一份的价格，菜品本身的价格不动
		JsonObject bowl = add ? null : bowl(d, req.str("bowlNo"));
		if (bowl == null) d.addProperty("dishPrice", Double.parseDouble(req.str("dishPrice")));
		else bowl.addProperty("bowlPrice", Double.parseDouble(req.str("dishPrice")));
		d.addProperty("yPrice", isNumber(req.str("yPrice")) ? Double.parseDouble(req.str("yPrice")) : Double.parseDouble(req.str("dishPrice")));
		d.addProperty("dishUnit", req.str("dishUnit"));
		d.addProperty("dishNum", req.str("dishNum"));
		d.addProperty("dishOrder", req.num("dishOrder", 0));
		if (req.data.has("summary")) d.addProperty("summary", req.str("summary"));
		saveImages(st, req, d);
		if (add) st.get("menus").add(d);
		return ok("2100");
	}

	private static JsonObject deleteDish(Request req) {
		Store st = StubServer.store();
		JsonObject d = st.find("menus", "dishId", req.str("dishId"));
		if (d == null) return error("2101", "菜品不存在");
		if (!str(d, "tradeState").equals("0")) return error("2101", "该菜品存在未完成交易,不能删除");
		if (inAnyPackage(st, str(d, "dishId"))) return error("2101", "该菜品存在套餐中,不能删除");
		JsonObject bowl = bowl(d, req.str("bowlNo"));
		if (bowl != null && d.getAsJsonArray("bowlList").size() > 1) d.getAsJsonArray("bowlList").remove(bowl);
		else st.get("menus").remove(d);
		return ok("2100");
	}

	/** 上下架：menuState "0" 上架，"1" 下架；带 bowlNo 时只改那一份 */
	private static JsonObject dishState(Request req) {
		JsonObject d = StubServer.store().find("menus", "dishId", req.str("dishId"));
		String state = req.str("menuState");
		if (d == null || !(state.equals("0") || state.equals("1"))) return error("2101", "菜品或状态不对");
		JsonObject bowl = bowl(d, req.str("bowlNo"));
		if (bowl != null) bowl.addProperty("bowlDishState", state);
		else d.addProperty("dishState", state);
		return ok("2100");
	}

	private static JsonObject packageList(Request req) {
		Store st = StubServer.store();
		String id = req.str("cafeteriaId");
		if (st.account(id) == null) return error("2101", "商户不存在");
		JsonArray a = new JsonArray();
		for (JsonObject p : sorted(st.where("packages", "cafeteriaId", id), "packageOrder")) {
			JsonObject o = p.deepCopy();
			for (JsonElement e : array(o, "dishes")) {
				JsonObject d = st.find("menus", "dishId", str(e.getAsJsonObject(), "dishId"));
				e.getAsJsonObject().addProperty("dishName", d == null ? "" : str(d, "dishName"));
			}
			a.add(o);
		}
		JsonObject ans = answer(st, id);
		ans.add("packageList", a);
		return ans;
	}

	private static JsonObject savePackage(Request req, boolean add) {
		Store st = StubServer.store();
		String name = req.str("packageName").trim();
		if (name.isEmpty()) return error("2101", "套餐名称不能为空");
		if (!isNumber(req.str("packagePrice"))) return error("2101", "套餐价格不对");
		JsonObject p;
		String id;
		if (add) {
			id = req.str("cafeteriaId");
			if (st.account(id) == null) return error("2101", "商户不存在");
			p = new JsonObject();
			p.addProperty("packageId", st.nextId());
			p.addProperty("cafeteriaId", id);
			p.addProperty("comboState", "0");
			p.addProperty("tradeState", "0");
		} else if ((p = st.find("packages", "packageId", req.str("packageId"))) == null) {
			return error("2101", "套餐不存在");
		} else {
			id = str(p, "cafeteriaId");
		}
		JsonArray dishes = new JsonArray();
		if (req.data.has("dishes") && req.data.get("dishes").isJsonArray()) {
			for (JsonElement e : req.data.getAsJsonArray("dishes")) {
				JsonObject d = st.find("menus", "dishId", str(e.getAsJsonObject(), "dishId"));
				String num = str(e.getAsJsonObject(), "dishNum");
				if (d == null || !str(d, "cafeteriaId").equals(id) || !num.matches("[1-9]\\d{0,3}")) return error("2101", "套餐菜品不对");
				JsonObject o = new JsonObject();
				o.add("dishId", d.get("dishId"));
				o.addProperty("dishNum", num);
				dishes.add(o);
			}
		}
		if (dishes.size() == 0) return error("2101", "请添加套餐菜品");
		p.addProperty("packageName", name);
		p.addProperty("packagePrice", req.str("packagePrice"));
		p.addProperty("packageNum", req.str("packageNum"));
		p.addProperty("packageOrder", req.num("packageOrder", 0));
		if (req.data.has("weekday")) p.addProperty("weekday", req.str("weekday"));
		p.add("dishes", dishes);
		saveImages(st, req, p);
		if (add) st.get("packages").add(p);
		return ok("2100");
	}

	/**
	 * Uploads: "dishImg" becomes the picture, "detailImage…" and "summaryImage…" are added to
	 * detailImages and summaryDetailImages; the imageIds in delImages are taken out of both.
	 */
	private static void saveImages(Store st, Request req, JsonObject o) {
		JsonArray details = array(o, "detailImages"), summarys = array(o, "summaryDetailImages");
		if (req.data.has("delImages") && req.data.get("delImages").isJsonArray()) {
			for (JsonElement del : req.data.getAsJsonArray("delImages")) {
				for (JsonArray list : new JsonArray[] { details, summarys }) {
					for (int i = list.size() - 1; i >= 0; i--) {
						if (str(list.get(i).getAsJsonObject(), "imageId").equals(del.getAsString())) list.remove(i);
					}
				}
			}
		}
		for (Map.Entry<String, byte[]> f : req.files.entrySet()) {
			String path = st.saveUpload(req.fileNames.get(f.getKey()), f.getValue());
			JsonArray list = f.getKey().startsWith("detailImage") ? details : f.getKey().startsWith("summaryImage") ? summarys : null;
			if (list == null) {
				o.addProperty(f.getKey().equals("dishImg") ? "dishImg" : "packageLogo", path);
				continue;
			}
			JsonObject img = new JsonObject();
			img.addProperty("imageId", st.nextId());
			img.addProperty("image", path);
			list.add(img);
		}
	}

	/** 成功的回答，带上商户的菜单管理开关（未设时为 "1"，可管理） */
	private static JsonObject answer(Store st, String cafeteriaId) {
		JsonObject ans = ok("2100");
		JsonObject acc = st.account(cafeteriaId);
		ans.addProperty("menuManagerSwitch", acc.has("menuManagerSwitch") ? str(acc, "menuManagerSwitch") : "1");
		return ans;
	}

	private static JsonObject bowl(JsonObject dish, String bowlNo) {
		if (!dish.has("bowlList")) return null;
		for (JsonElement b : dish.getAsJsonArray("bowlList")) {
			if (str(b.getAsJsonObject(), "bowlNo").equals(bowlNo)) return b.getAsJsonObject();
		}
		return null;
	}

	private static boolean inAnyPackage(Store st, String dishId) {
		for (JsonObject p : st.get("packages")) if (inPackage(p, dishId)) return true;
		return false;
	}

	private static boolean inPackage(JsonObject p, String dishId) {
		for (JsonElement e : array(p, "dishes")) if (str(e.getAsJsonObject(), "dishId").equals(dishId)) return true;
		return false;
	}

	private static JsonArray array(JsonObject o, String key) {
		if (!o.has(key) || !o.get(key).isJsonArray()) o.add(key, new JsonArray());
		return o.getAsJsonArray(key);
	}

	private static List<JsonObject> sorted(List<JsonObject> l, String orderKey) {
		List<JsonObject> c = new ArrayList<JsonObject>(l);
		c.sort(Comparator.comparingInt(o -> o.has(orderKey) ? o.get(orderKey).getAsInt() : 0));
		return c;
	}

	private static boolean isNumber(String s) {
		return s.trim().matches("\\d+(\\.\\d{1,2})?");
	}

	private static String str(JsonObject o, String key) {
		return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
	}
}
