package com.alvalix.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static com.alvalix.server.StubServer.error;
import static com.alvalix.server.StubServer.ok;

/**
 * Server stand-in area: version check (partnerSysConfig/2503; the APK itself is the store's
 * file at version.apkPath) and login (partnerlogin/1901), for BootActivity, LoginActivity and
 * the settings screens.
 */
class BootHandlers {
	/** 账户里不属于 partnerInfo 的字段 */
	private static final List<String> NOT_INFO = Arrays.asList("name", "password", "pingTai", "selfEdition", "switch");

	static void register(StubServer s) {
		// 版本检查
		s.on("/partnerSysConfig/2503", req -> {
			JsonObject v = StubServer.store().obj("version");
			JsonObject a = ok("2500");
			for (String k : new String[] { "newVersion", "content", "md5" }) if (v.has(k)) a.add(k, v.get(k));
			return a;
		});
		// 登录
		s.on("/partnerlogin/1901", req -> {
			Store st = StubServer.store();
			String name = req.str("partnerName"), pwd = req.str("password");
			if (name.trim().isEmpty() || pwd.isEmpty()) return error("1901", "用户名和密码不能为空");
			JsonObject acc = st.find("accounts", "name", name);
			if (acc == null || !acc.get("password").getAsString().equals(pwd)) return error("1901", "用户名或密码错误");
			String id = acc.get("cafeteriaId").getAsString();
			JsonObject info = new JsonObject();
			for (Map.Entry<String, JsonElement> e : acc.entrySet()) {
				if (!NOT_INFO.contains(e.getKey())) info.add(e.getKey(), e.getValue().deepCopy());
			}
			int unread = 0;
			for (JsonObject c : st.where("comments", "cafeteriaId", id)) if (!isRead(c)) unread++;
			info.addProperty("notReadCommentNum", unread);
			int settles = 0;
			for (JsonObject c : st.where("settlements", "cafeteriaId", id)) if (!isRead(c)) settles++;
			JsonObject a = ok("1900");
			a.add("partnerInfo", info);
			a.add("pingTai", acc.get("pingTai").deepCopy());
			a.add("selfEdition", acc.get("selfEdition"));
			a.add("switch", acc.get("switch"));
			a.addProperty("settleCount", settles);
			return a;
		});
	}

	private static boolean isRead(JsonObject o) {
		return o.has("isRead") && o.get("isRead").getAsString().equals("1");
	}
}
