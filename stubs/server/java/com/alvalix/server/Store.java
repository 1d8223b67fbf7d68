package com.alvalix.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The in-memory data of the server stand-in (StubServer), loaded from stubs/server/data.json:
 * each array there is a collection (a live List of JsonObject), each object an entry of its
 * own ("version"); "files" maps a path to Base64 bytes served by GET. Handlers run one at a
 * time while holding this store's lock; a test changing it while requests run does the same.
 */
public class Store {
	private final JsonObject root;
	private final Map<String, List<JsonObject>> lists = new LinkedHashMap<String, List<JsonObject>>();
	private final Map<String, byte[]> files = new HashMap<String, byte[]>();
	private long lastId;

	Store(JsonObject seed) {
		root = seed;
		addCollections(seed);
		// 各区域的种子数据放在 "area:…" 段里，其中的数组并入同名的集合
		for (Map.Entry<String, JsonElement> e : seed.entrySet()) {
			if (e.getKey().startsWith("area:")) addCollections(e.getValue().getAsJsonObject());
		}
		// 每个账户补上 partnerDefaults 里它没有的字段
		JsonObject defaults = obj("partnerDefaults");
		for (JsonObject a : get("accounts")) {
			for (Map.Entry<String, JsonElement> d : defaults.entrySet()) {
				if (!a.has(d.getKey())) a.add(d.getKey(), d.getValue().deepCopy());
			}
		}
		for (Map.Entry<String, JsonElement> f : obj("files").entrySet()) {
			files.put(f.getKey(), Base64.getDecoder().decode(f.getValue().getAsString()));
		}
		// 安装包：apkSize 个确定的字节，md5 由此算出
		JsonObject v = obj("version");
		if (v.has("apkPath")) {
			byte[] apk = new byte[v.get("apkSize").getAsInt()];
			for (int i = 0; i < apk.length; i++) apk[i] = (byte) (i * 31 + i / 7);
			files.put(v.get("apkPath").getAsString(), apk);
			v.addProperty("md5", md5(apk));
		}
	}

	private void addCollections(JsonObject seed) {
		for (Map.Entry<String, JsonElement> e : seed.entrySet()) {
			if (!e.getValue().isJsonArray()) continue;
			List<JsonObject> l = get(e.getKey());
			for (JsonElement item : e.getValue().getAsJsonArray()) {
				l.add(item.getAsJsonObject());
				for (Map.Entry<String, JsonElement> f : item.getAsJsonObject().entrySet()) {
					if (f.getKey().toLowerCase().endsWith("id") && f.getValue().isJsonPrimitive()
							&& f.getValue().getAsString().matches("\\d{1,15}")) {
						lastId = Math.max(lastId, Long.parseLong(f.getValue().getAsString()));
					}
				}
			}
		}
	}

	static Store load() {
		String path = System.getProperty("stub.data", "stubs/server/data.json");
		try {
			String text = new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8);
			return new Store(JsonParser.parseString(text).getAsJsonObject());
		} catch (IOException e) {
			throw new IllegalStateException("StubServer: cannot read " + path + " (run from the project root or set -Dstub.data)", e);
		}
	}

	/** The live list of a collection ("accounts", "orders", ...); created empty when absent. */
	public List<JsonObject> get(String collection) {
		List<JsonObject> l = lists.get(collection);
		if (l == null) lists.put(collection, l = new ArrayList<JsonObject>());
		return l;
	}

	/** A single entry such as "version"; created empty when absent. */
	public JsonObject obj(String name) {
		if (!root.has(name) || !root.get(name).isJsonObject()) root.add(name, new JsonObject());
		return root.getAsJsonObject(name);
	}

	/** The items of a collection whose field equals value (compared as text). */
	public List<JsonObject> where(String collection, String field, String value) {
		List<JsonObject> l = new ArrayList<JsonObject>();
		for (JsonObject o : get(collection)) {
			if (o.has(field) && !o.get(field).isJsonNull() && o.get(field).getAsString().equals(value)) l.add(o);
		}
		return l;
	}

	/** The first item of a collection whose field equals value, or null. */
	public JsonObject find(String collection, String field, String value) {
		List<JsonObject> l = where(collection, field, value);
		return l.isEmpty() ? null : l.get(0);
	}

	/** The partner account of the cafeteriaId the app sends, or null. */
	public JsonObject account(String cafeteriaId) {
		return find("accounts", "cafeteriaId", cafeteriaId);
	}

	/** A new id, above every numeric *Id/*id value of the seed and every id given before. */
	public String nextId() {
		return String.valueOf(++lastId);
	}

	/** Bytes served by GET at path, or null. */
	public byte[] file(String path) {
		return files.get(path);
	}

	/** Stores an upload under /upload/<new id>-<fileName> and gives that path. */
	public String saveUpload(String fileName, byte[] bytes) {
		String path = "/upload/" + nextId() + "-" + fileName.replaceAll("[^\\w.-]", "_");
		files.put(path, bytes);
		return path;
	}

	public static String md5(byte[] bytes) {
		try {
			return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(bytes)));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
