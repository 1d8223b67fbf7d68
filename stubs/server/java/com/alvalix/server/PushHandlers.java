package com.alvalix.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

import static com.alvalix.server.StubServer.error;
import static com.alvalix.server.StubServer.ok;

/**
 * 服务端替身的一个区域：推送与打印。订单详情 zPartnerOrderCenter/5101（推送自动打印和中高档订单详情），
 * 百度推送绑定 init/1002（把 bUserId、channelId 存到账户上）。
 */
final class PushHandlers {
	private PushHandlers() {
	}

	static void register(StubServer s) {
		// 订单详情：订单的全部字段，订单编号另以 orderNum 给出
		s.on("/zPartnerOrderCenter/5101", req -> {
			String orderId = req.str("orderId");
			if (orderId.isEmpty()) return error("2201", "订单编号不能为空");
			JsonObject order = StubServer.store().find("orders", "orderId", orderId);
			if (order == null) return error("2201", "订单不存在");
			JsonObject a = ok("2200");
			for (Map.Entry<String, JsonElement> e : order.entrySet()) a.add(e.getKey(), e.getValue().deepCopy());
			a.add("orderNum", order.get("orderNo"));
			return a;
		});
		// 百度推送绑定：userId 是商家的 cafeteriaId
		s.on("/init/1002", req -> {
			JsonObject acc = StubServer.store().account(req.str("userId"));
			if (acc == null) return error("1001", "商家不存在");
			String bUserId = req.str("bUserId"), channelId = req.str("channelId");
			if (bUserId.isEmpty() || channelId.isEmpty()) return error("1001", "推送编号不能为空");
			acc.addProperty("bUserId", bUserId);
			acc.addProperty("channelId", channelId);
			acc.addProperty("device", req.str("device"));
			return ok("1000");
		});
	}
}
