package com.alvalix.server;

/** 服务端替身的一个区域：见 StubServer.AREAS */
final class AccountHandlers {
	private AccountHandlers() {
	}

	static void register(StubServer s) {
	}
}
