/*
 * Stand-in for the app's backend server (the exchange service), which can't be had, and for
 * WeChat's web sign-in service (code -> access token -> user profile) used by vendor.WeiXinLogin.
 * Every job of the app posts JSON to base_url + an endpoint (res/values/urls.xml: "api/<string name>")
 * with "?token=" in the query, and reads {"responseCode":{"code":"00000","message":..}, ...payload}.
 * State lives in memory, seeded at start from seed.json beside this file (only what no request creates).
 * The SMS gateway is a stand-in too: validation codes are printed to System.out.
 * Payment is billing: orders stay 待付款 unless a test calls markPaidForTest.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Random;
import java.util.Set;

import javax.imageio.ImageIO;

public class ExchangeServer {
	public static final int PORT = 18080;

	private static HttpServer http;
	private static String base;
	private static JSONObject seed, version, wx;
	/**
	 * One counter numbers users, products, orders and uploaded files alike, so ids such as u3, p4,
	 * o5 and /files/6.png never share a number.
	 */
	private static int seq;
	/**
	 * Keyed by id and kept in insertion order, so listings come out in the order they were made;
	 * categories holds only the child categories from seed.json.
	 */
	private static final Map<String, JSONObject> users = new LinkedHashMap<>(), products = new LinkedHashMap<>(),
			orders = new LinkedHashMap<>(), shows = new LinkedHashMap<>(), categories = new HashMap<>();
	/**
	 * tokens maps a session token to a user id, codes a phone to its last validation code, and
	 * wxTokens a WeChat access token to the openid it was issued for.
	 */
	private static final Map<String, String> tokens = new HashMap<>(), codes = new HashMap<>(), wxTokens = new HashMap<>();
	/**
	 * Per user id, the favourite product ids in the order they were added.
	 */
	private static final Map<String, Set<String>> favorites = new HashMap<>();
	/**
	 * cash holds withdrawal records of all users, newest first; reports is appended in arrival
	 * order.
	 */
	private static final List<JSONObject> cash = new ArrayList<>(), reports = new ArrayList<>();
	/**
	 * Uploaded bytes keyed by their served path, such as /files/7.png.
	 */
	private static final Map<String, byte[]> files = new HashMap<>();

	public static void main(String[] args) throws Exception {
		start(args.length > 0 ? Integer.parseInt(args[0]) : PORT);
		System.out.println("[server] listening on " + base);
	}

	/** Starts (or restarts with fresh seeded state) on 127.0.0.1:port. */
	public static synchronized void start(int port) throws Exception {
		// Stopping first lets a test call start again to get a fresh server on the same port.
		stop();
		// base has to be set before load, because abs prefixes seeded relative image paths with
		// it.
		base = "http://127.0.0.1:" + port + "/";
		load();
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", ExchangeServer::handle);
		http.start();
	}

	public static synchronized void stop() {
		// A delay of 0 stops at once without waiting for exchanges in flight.
		if (http != null) http.stop(0);
		http = null;
	}

	/** Test hook: the payment service's notice that the order (id or prepay id) was paid. */
	public static synchronized boolean markPaidForTest(String id) throws JSONException {
		for (JSONObject o : orders.values()) {
			// Matches either the order id or its _prepay id, and only while the order is unpaid,
			// so a second call for the same order returns false.
			if ((o.getString("id").equals(id) || o.getString("_prepay").equals(id)) && state(o).equals("待付款")) {
				o.put("status", st("待发货")).put("payTime", now()).put("payNo", "PAY" + o.getString("orderNo"));
				JSONObject p = products.get(o.getString("_pid"));
				// Stock is taken from the product only here, at payment, not when the order is
				// made.
				p.put("count", p.getInt("count") - o.getInt("_count"));
				return true;
			}
		}
		return false;
	}

	/** Test hook: the last validation code sent to this phone (also printed to the log). */
	public static synchronized String codeForTest(String phone) {
		// Null if no code was asked for this phone, or if a successful register or password change
		// has used it.
		return codes.get(phone);
	}

	/** Test hook: the reports kept so far (goods id, user id, time), oldest first. */
	public static synchronized List<JSONObject> reportsForTest() {
		// A copy, so the caller's list doesn't change as more reports arrive.
		return new ArrayList<>(reports);
	}

	/** Test hook: sets the current app version served at appversion_file. */
	public static synchronized void setVersionForTest(int code, String name) throws JSONException {
		// version is the same object served at /version.json, so the change shows on the next
		// request.
		version.put("versionCode", code).put("versionName", name);
	}

	private static void load() throws Exception {
		// Resetting seq makes ids restart at 1, so the first seeded goods entry is p1 again after
		// every start.
		for (Map<?, ?> m : List.of(users, products, orders, shows, categories, tokens, codes, wxTokens, favorites, files)) m.clear();
		cash.clear();
		reports.clear();
		seq = 0;
		try (InputStream in = ExchangeServer.class.getResourceAsStream("seed.json")) {
			seed = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
		version = seed.getJSONObject("version");
		JSONArray a = seed.getJSONArray("categories");
		for (int i = 0; i < a.length(); i++) {
			// Only child categories are indexed; the parents appear only in the category tree.
			JSONArray c = a.getJSONObject(i).getJSONArray("childs");
			for (int j = 0; j < c.length(); j++) categories.put(c.getJSONObject(j).getString("id"), c.getJSONObject(j));
		}
		a = seed.getJSONArray("catalogue");
		for (int i = 0; i < a.length(); i++) {
			JSONObject s = a.getJSONObject(i);
			// put changes the seed entry in place, so every later read of this show carries the
			// absolute image URL.
			shows.put(s.getString("id"), s.put("image", abs(s.getString("image"))));
		}
		a = seed.getJSONArray("users");
		for (int i = 0; i < a.length(); i++) {
			JSONObject u = a.getJSONObject(i);
			// Seeded users always start with a balance of 0.
			users.put(u.getString("id"), u.put("headUrl", abs(u.getString("headUrl"))).put("balance", 0));
		}
		a = seed.getJSONArray("goods");
		for (int i = 0; i < a.length(); i++) {
			JSONObject g = a.getJSONObject(i);
			// Seeded goods go through publish like app requests and take their ids from seq; the
			// seed's clickCount then replaces the 0 that publish sets. Categories and shows must
			// already be loaded by this point.
			publish(g.getString("kind"), g.getString("uid"), g).put("clickCount", g.getInt("clickCount"));
		}
		// The WeChat account is read last; weixin checks codes and tokens against it.
		wx = account();
	}

	// ---------------------------------------------------------------- HTTP

	private static void handle(HttpExchange x) throws IOException {
		byte[] out;
		String type = "application/json;charset=utf-8";
		try {
			String path = x.getRequestURI().getPath();
			Map<String, String> q = query(x.getRequestURI().getRawQuery());
			// The body is read before taking the lock, and the response is written after it is
			// released, so one slow client doesn't hold up other requests.
			byte[] in = x.getRequestBody().readAllBytes();
			synchronized (ExchangeServer.class) {
				if (path.startsWith("/api/")) {
					String body = new String(in, StandardCharsets.UTF_8).trim();
					// An empty body is treated as {}.
					JSONObject b = body.isEmpty() ? new JSONObject() : new JSONObject(body);
					System.out.println("[server] " + path + " " + body);
					JSONObject r;
					try {
						// Drops the leading /api/, so /api/user_login_url calls api with
						// user_login_url. A JSONException from a missing or mistyped field becomes
						// a 90001 answer with status 200, not a 500.
						r = api(path.substring(5), q.get("token"), b);
					} catch (JSONException e) {
						r = err("90001", "参数错误");
					}
					out = r.toString().getBytes(StandardCharsets.UTF_8);
				} else if (path.equals("/upload")) {
					out = upload(x.getRequestHeaders().getFirst("Content-Type"), in).toString().getBytes(StandardCharsets.UTF_8);
				} else if (path.startsWith("/weixin/sns/")) {
					// Drops /weixin/sns/, leaving oauth2/access_token or userinfo.
					out = weixin(path.substring(12), q).toString().getBytes(StandardCharsets.UTF_8);
				} else if (path.equals("/version.json")) {
					out = version.toString().getBytes(StandardCharsets.UTF_8);
				} else if (path.equals("/download/exchange.apk")) {
					type = "application/vnd.android.package-archive";
					out = ("票卡交换 " + version.getString("versionName") + " 安装包（服务端替身）").getBytes(StandardCharsets.UTF_8);
				} else if (path.equals("/recommend.html") && q.containsKey("id")) {
					JSONObject p = products.get(q.get("id"));
					if (p == null) {
						x.sendResponseHeaders(404, -1);
						return;
					}
					type = "text/html;charset=utf-8";
					// price is an integer in hundredths, so 1999 shows as ￥19.99.
					out = String.format("<html><body><h1>%s</h1><p>￥%.2f</p></body></html>", p.getString("name"), p.getInt("price") / 100.0).getBytes(StandardCharsets.UTF_8);
				} else if (path.equals("/recommend.html")) {
					type = "text/html;charset=utf-8";
					out = "<html><body><h1>票卡交换</h1><p>卡券转让，随时随地。</p></body></html>".getBytes(StandardCharsets.UTF_8);
				} else if (path.startsWith("/img/")) {
					// Any /img/ path gets a generated picture, whether or not such an image was
					// seeded.
					type = "image/png";
					out = png(path);
				} else if (files.containsKey(path)) {
					type = path.endsWith(".png") ? "image/png" : "image/jpeg";
					out = files.get(path);
				} else {
					x.sendResponseHeaders(404, -1);
					return;
				}
			}
		} catch (Exception e) {
			// Any other failure, including one while building a response, answers 500 with no
			// body.
			e.printStackTrace();
			x.sendResponseHeaders(500, -1);
			return;
		}
		x.getResponseHeaders().set("Content-Type", type);
		x.sendResponseHeaders(200, out.length);
		x.getResponseBody().write(out);
		x.close();
	}

	/**
	 * Pairs without '=' or with an empty name are dropped. Only values are URL-decoded, and a
	 * repeated name keeps its last value.
	 */
	private static Map<String, String> query(String raw) {
		Map<String, String> m = new HashMap<>();
		if (raw != null) for (String kv : raw.split("&")) {
			int i = kv.indexOf('=');
			if (i > 0) m.put(kv.substring(0, i), URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
		}
		return m;
	}

	// ---------------------------------------------------------------- API

	private static JSONObject api(String n, String token, JSONObject b) throws JSONException {
		// An unknown token gives a null user id, and users.get(null) then gives null, so the
		// caller counts as signed out.
		JSONObject u = token == null ? null : users.get(tokens.get(token));
		String uid = u == null ? null : u.getString("id");
		// Looked up for every endpoint from the body's id, which names a product here; without an
		// id there is no product.
		JSONObject p = products.get(b.optString("id"));
		// This first switch holds the endpoints that work without sign-in; names it doesn't match
		// fall through to the sign-in check.
		switch (n) {
		case "get_category_list":
			// grid is a flat list of every child category; tree nests each parent's id and name
			// over its children's ids and names.
			JSONArray grid = new JSONArray(), tree = new JSONArray(), cs = seed.getJSONArray("categories");
			for (int i = 0; i < cs.length(); i++) {
				JSONArray c = cs.getJSONObject(i).getJSONArray("childs"), t = new JSONArray();
				for (int j = 0; j < c.length(); j++) {
					JSONObject e = c.getJSONObject(j);
					grid.put(e);
					t.put(new JSONObject().put("id", e.get("id")).put("name", e.get("name")));
				}
				tree.put(new JSONObject().put("id", cs.getJSONObject(i).get("id")).put("name", cs.getJSONObject(i).get("name")).put("childs", t));
			}
			return ok().put("list", grid).put("tree", tree);
		case "get_publish_list":
			return ok().put("list", seed.getJSONArray("categories"));
		case "get_payment_list":
			return ok().put("list", seed.getJSONArray("payments"));
		case "get_show_ticket_list":
		case "get_show_search_url":
			JSONArray l = new JSONArray();
			for (JSONObject s : shows.values()) {
				// A show matches when the request gives no city or the same city, its category id
				// equals categoryId, and its name contains key.
				if ((b.optString("city").isEmpty() || same(b.optString("city"), s.getString("city"))) && s.getJSONObject("category").getString("id").equals(b.optString("categoryId"))
						&& s.getString("name").contains(b.optString("key"))) l.put(s);
			}
			return ok().put("list", l);
		case "get_goods_qurey_list_url":
		case "get_goods_by_date":
		case "get_product_search_url":
			// All three share goods, which uses the name only to decide whether the distance
			// filter may apply.
			return ok().put("list", goods(n, b, uid));
		case "gete_thirduser_goods_url":
			// Another user's listings: the owner comes from the body's id, and only items on the
			// shelf are returned.
			return ok().put("list", mine(b.optString("id"), true, uid, b));
		case "get_goods_details_url":
			if (p == null) return err("20001", "商品不存在");
			// Each detail view counts one click before out copies the product, so the answer
			// already includes that click.
			p.put("clickCount", p.getInt("clickCount") + 1);
			JSONObject d = out(p, uid, b);
			JSONObject r = ok().put("product", d);
			// show and card are also copied to the top level of the answer.
			if (d.has("show")) r.put("show", d.get("show"));
			if (d.has("card")) r.put("card", d.get("card"));
			return r;
		case "send_accusation_url":
			if (p == null) return err("20001", "商品不存在");
			// An anonymous report is kept with a JSON null uid.
			reports.add(new JSONObject().put("id", p.get("id")).put("uid", nul(uid)).put("time", now()));
			System.out.println("[server] report " + reports.get(reports.size() - 1));
			return ok();
		case "get_validation_code":
			// Six digits, zero-padded, so 42 becomes 000042; a new request replaces the phone's
			// earlier code.
			String code = String.format("%06d", new Random().nextInt(1000000));
			codes.put(b.getString("mobilePhone"), code);
			System.out.println("[server] SMS to " + b.getString("mobilePhone") + ": 验证码 " + code);
			return ok();
		case "user_register_url":
			// The code is checked before the phone, and it is consumed only once registration
			// succeeds.
			if (!b.getString("code").equals(codes.get(b.getString("mobilePhone")))) return err("10003", "验证码错误");
			if (byPhone(b.getString("mobilePhone")) != null) return err("10004", "该手机号已注册");
			codes.remove(b.getString("mobilePhone"));
			u = newUser().put("mobilePhone", b.getString("mobilePhone")).put("password", b.getString("password"));
			// Registration signs the new user in at once and answers with a token, as
			// user_login_url does.
			return login(u);
		case "user_login_url":
			u = byPhone(b.getString("mobilePhone"));
			// An unknown phone and a wrong password give the same error.
			if (u == null || !u.optString("password").equals(b.getString("password"))) return err("10002", "手机号或密码错误");
			return login(u);
		case "user_password_update_url":
			u = byPhone(b.getString("mobilePhone"));
			// The code is checked before whether the phone is registered, and it is consumed only
			// on success.
			if (!b.getString("code").equals(codes.get(b.getString("mobilePhone")))) return err("10003", "验证码错误");
			if (u == null) return err("10005", "该手机号未注册");
			codes.remove(b.getString("mobilePhone"));
			u.put("password", b.getString("password"));
			return ok().put("list", new JSONArray());
		case "third_user_login_url":
			JSONObject t = b.getJSONObject("third");
			// String.valueOf lets a numeric type such as 1 match a stored string type "1".
			String type = String.valueOf(t.get("type")), uuid = t.getString("uuid");
			for (JSONObject o : users.values()) {
				JSONArray th = o.optJSONArray("third");
				for (int i = 0; th != null && i < th.length(); i++) {
					// A user already linked to this type and uuid is signed in. Otherwise a new
					// user is made from the third-party name and head image.
					if (th.getJSONObject(i).getString("type").equals(type) && th.getJSONObject(i).getString("uuid").equals(uuid)) return login(o);
				}
			}
			u = newUser().put("name", t.opt("name")).put("headUrl", t.opt("headUrl")).put("third", new JSONArray().put(new JSONObject()
					.put("type", type).put("uuid", uuid).put("name", t.opt("name")).put("headUrl", t.opt("headUrl"))));
			return login(u);
		case "get_thirdpart_user_info_url":
			// Any user's public profile by id, without sign-in: only id, name, headUrl and any
			// third links.
			JSONObject w = users.get(b.optString("id"));
			if (w == null) return err("10006", "用户不存在");
			JSONObject pub = new JSONObject().put("id", w.get("id")).put("name", nul(w.opt("name"))).put("headUrl", nul(w.opt("headUrl")));
			if (w.has("third")) pub.put("third", w.get("third"));
			return ok().put("data", pub);
		}
		// Every endpoint below needs a valid token, so an unknown name sent without one answers
		// 10001 rather than 90404.
		if (u == null) return err("10001", "请先登录");
		// o comes from the same body id as p; each endpoint uses whichever of the two it needs.
		JSONObject o = orders.get(b.optString("id"));
		switch (n) {
		case "get_user_info_url":
			// The account list always has one entry, type 01, holding the balance.
			JSONObject data = profile(u).put("alipayAccount", nul(u.opt("alipayAccount"))).put("deliveryAddress", u.optJSONArray("deliveryAddress"))
					.put("account", new JSONArray().put(new JSONObject().put("type", "01").put("balance", u.getInt("balance"))));
			if (u.has("third")) data.put("third", u.get("third"));
			return ok().put("data", data);
		case "user_info_update_url":
			// Only these keys are copied, each as sent; anything else in the body is ignored.
			for (String k : new String[] {"name", "email", "headUrl", "sex", "birthDay", "mobilePhone", "deliveryAddress", "alipayAccount"}) {
				if (b.has(k)) u.put(k, b.get(k));
			}
			return ok();
		case "publish_cards_url":
		case "publish_tickets_url":
		case "publish_other_url":
			// categoryId must name a child category.
			if (!categories.containsKey(b.optString("categoryId"))) return err("20004", "分类不存在");
			if (n.equals("publish_tickets_url") && !shows.containsKey(b.optString("showId"))) return err("20005", "演出不存在");
			// The kind is the word after publish_, so publish_cards_url publishes cards.
			return ok().put("data", new JSONObject().put("id", publish(n.split("_")[1], uid, b).get("id")));
		case "get_goods_favorite_list_url":
			JSONArray fl = new JSONArray();
			for (String id : fav(uid)) fl.put(out(products.get(id), uid, b));
			return ok().put("list", fl);
		case "get_goods_transfer_list_url":
			// The owner sees all of their own listings, on the shelf or not.
			return ok().put("list", mine(uid, false, uid, b));
		case "set_goods_favorite_url":
			if (p == null) return err("20001", "商品不存在");
			// Toggles the favourite: remove returns false when the id wasn't a favourite, and then
			// it is added.
			if (!fav(uid).remove(p.getString("id"))) fav(uid).add(p.getString("id"));
			return ok();
		case "send_comments_url":
			// Comments name the product with productId, not id.
			p = products.get(b.optString("productId"));
			if (p == null) return err("20001", "商品不存在");
			p.getJSONArray("comment").put(new JSONObject().put("mid", uid).put("mname", nul(u.opt("name"))).put("mhead", nul(u.opt("headUrl")))
					.put("content", b.getString("content")).put("utime", now()));
			return ok();
		case "goods_deployment_on":
		case "goods_deployment_off":
			// Only the owner may change a listing; for anyone else it answers as if the product
			// didn't exist.
			if (p == null || !p.getString("_uid").equals(uid)) return err("20001", "商品不存在");
			// Status 1 is on the shelf and 0 is off; searches and prepay accept only 1.
			p.put("status", n.endsWith("on") ? 1 : 0);
			return ok();
		case "get_prepay_id_info":
			return prepay(u, b);
		case "get_payment_url":
			if (o == null || !o.getString("_buyer").equals(uid)) return err("20002", "订单不存在");
			if (!state(o).equals("待付款")) return err("20003", "订单已付款");
			// Each call makes a fresh nonce, timestamp and sign for the order's unchanged prepay
			// id.
			return ok().put("data", payData(o));
		case "delivery_goods_url":
			if (o == null || !o.getString("_seller").equals(uid)) return err("20002", "订单不存在");
			// Orders move from 待付款 to 待发货 through markPaidForTest, then to 待收货 here, then to 已完成
			// on confirm_delivery_url; each step checks the state before it.
			if (!state(o).equals("待发货")) return err("20003", "订单当前状态不能发货");
			o.put("status", st("待收货")).put("no", b.opt("no")).put("company", b.opt("company"));
			return ok();
		case "confirm_delivery_url":
			if (o == null || !o.getString("_buyer").equals(uid)) return err("20002", "订单不存在");
			if (!state(o).equals("待收货")) return err("20003", "订单当前状态不能确认收货");
			o.put("status", st("已完成"));
			JSONObject seller = users.get(o.getString("_seller"));
			// The seller's balance grows only at completion, by the order's totalAmount, delivery
			// fee included.
			seller.put("balance", seller.getInt("balance") + o.getInt("totalAmount"));
			return ok();
		case "get_purchased_url":
		case "get_sold_url":
			JSONArray ol = new JSONArray();
			// One loop serves both lists, matching either the seller or the buyer field.
			String who = n.equals("get_sold_url") ? "_seller" : "_buyer";
			for (JSONObject e : orders.values()) {
				// clean drops the server's _ fields; the product is rendered as it is now, not as
				// it was when bought.
				if (e.getString(who).equals(uid)) ol.put(clean(e).put("product", out(products.get(e.getString("_pid")), uid, b)));
			}
			return ok().put("list", ol);
		case "take_cash_url":
			// A missing amount throws and answers 90001.
			int amount = b.getInt("amount");
			if (u.optString("alipayAccount").isEmpty()) return err("30002", "请先绑定支付宝账号");
			// The Alipay account is checked before the amount. The amount must run from 1 up to
			// the balance, so with a balance of 500, 500 is taken and 501 refused.
			if (amount <= 0 || amount > u.getInt("balance")) return err("30001", "余额不足");
			u.put("balance", u.getInt("balance") - amount);
			// Inserted at the front so the records stay newest first; the status stays 处理中, as
			// nothing here changes it.
			cash.add(0, new JSONObject().put("_uid", uid).put("utime", now()).put("amount", amount).put("type", b.optString("type"))
					.put("account", u.get("alipayAccount")).put("status", st("处理中")));
			return ok();
		case "get_cash_record_url":
			JSONArray cl = new JSONArray();
			for (JSONObject e : cash) if (e.getString("_uid").equals(uid)) cl.put(clean(e));
			return ok().put("list", cl);
		}
		return err("90404", "未知接口");
	}

	// ---------------------------------------------------------------- users

	private static JSONObject newUser() throws JSONException {
		// Every new user starts at balance 0 and level 1.
		JSONObject u = new JSONObject().put("id", "u" + (++seq)).put("balance", 0).put("level", 1);
		users.put(u.getString("id"), u);
		return u;
	}

	private static JSONObject byPhone(String phone) {
		for (JSONObject u : users.values()) if (phone.equals(u.optString("mobilePhone"))) return u;
		return null;
	}

	private static JSONObject login(JSONObject u) throws JSONException {
		// The token is a random number in hex followed by the nanosecond clock in hex. Tokens are
		// never removed, so a user's earlier tokens keep working.
		String token = Long.toHexString(new Random().nextLong()) + Long.toHexString(System.nanoTime());
		tokens.put(token, u.getString("id"));
		return ok().put("token", token).put("data", profile(u));
	}

	private static JSONObject profile(JSONObject u) throws JSONException {
		JSONObject d = new JSONObject();
		// Absent fields become JSON null so every key is present.
		for (String k : new String[] {"id", "name", "headUrl", "sex", "email", "mobilePhone", "birthDay"}) d.put(k, nul(u.opt(k)));
		return d;
	}

	private static Set<String> fav(String uid) {
		// Creates an empty set on first use, even for a read.
		return favorites.computeIfAbsent(uid, k -> new LinkedHashSet<>());
	}

	// ---------------------------------------------------------------- goods

	/** Makes a product from the fields PublishCards and its subclasses send (or a seed.json goods entry); kind: cards, tickets, other. */
	private static JSONObject publish(String kind, String uid, JSONObject b) throws JSONException {
		JSONObject cat = categories.get(b.getString("categoryId"));
		int price = b.getInt("price"), origi = b.getInt("origiPrice");
		JSONArray img = new JSONArray(), in = b.optJSONArray("images");
		// _n keeps creation order for newest-first sorting. Without a discount, the discount is
		// price as a percentage of origiPrice, rounded: 750 of 1000 gives 75, and an origiPrice of
		// 0 gives 100.
		JSONObject p = new JSONObject().put("id", "p" + (++seq)).put("_n", seq).put("_uid", uid).put("name", b.getString("name"))
				.put("desc", b.optString("desc")).put("price", price).put("origiPrice", origi)
				.put("discount", b.has("discount") ? b.getInt("discount") : origi > 0 ? Math.round(price * 100f / origi) : 100)
				.put("count", b.getInt("count")).put("countLimit", b.optInt("minCount", 1)).put("clickCount", 0)
				.put("tag", b.optString("tag")).put("category", new JSONObject().put("id", cat.get("id")).put("name", cat.get("name")))
				.put("type", b.optInt("type", 1)).put("contact", b.optString("contact")).put("contactPhone", b.optString("phone"))
				.put("target", b.opt("target")).put("message", b.opt("message"))
				.put("transport", b.has("transport") ? b.getJSONArray("transport") : new JSONArray())
				.put("_lng", b.optDouble("lng")).put("_lat", b.optDouble("lat")).put("_city", b.optString("city"))
				.put("locationText", b.optString("locationText")).put("status", 1).put("comment", new JSONArray())
				.put("timeLimit", new JSONObject().put("startTime", b.opt("startTime")).put("endTime", b.opt("endTime")));
		if (kind.equals("tickets")) {
			JSONObject s = shows.get(b.getString("showId"));
			// The show's image is used only when the request sent no images.
			if (in == null || in.length() == 0) img.put(s.getString("image"));
			JSONObject sh = new JSONObject().put("name", s.get("name")).put("inroc", s.get("inroc")).put("stime", s.get("stime"));
			if (s.getString("type").equals("movie")) {
				sh.put("actor", join(s.getJSONArray("actor"))).put("director", join(s.getJSONArray("director"))).put("time", s.getInt("time"));
				// score is kept in hundredths, so 875 becomes "8.75".
				p.put("score", String.valueOf(s.getInt("score") / 100f));
			}
			p.put("ref", new JSONObject().put("type", "ProductShow")).put("show", new JSONObject().put("show", sh)
					.put("venue", s.getJSONObject("venue")).put("seat", new JSONObject().put("seat", b.optString("seat"))));
			// Without a startTime the listing runs from the show's start.
			if (b.optString("startTime").isEmpty()) p.getJSONObject("timeLimit").put("startTime", s.get("stime"));
		} else {
			p.put("ref", new JSONObject().put("type", kind.equals("cards") ? "ProductCard" : "ProductOther"));
			// A card's id is the product's own id.
			if (kind.equals("cards")) p.put("card", new JSONObject().put("id", p.get("id")).put("name", cat.get("name")));
		}
		// Relative image paths become absolute against base.
		for (int i = 0; in != null && i < in.length(); i++) img.put(abs(in.getString(i)));
		products.put(p.getString("id"), p.put("images", img));
		return p;
	}

	/** A product as the app reads it, for the token's user and the lng/lat in the request. */
	private static JSONObject out(JSONObject p, String uid, JSONObject b) throws JSONException {
		JSONObject m = users.get(p.getString("_uid"));
		// distance and collected depend on the viewer, so each product is built per request;
		// collected is false when signed out.
		return clean(p).put("distance", dist(b, p)).put("collected", uid != null && fav(uid).contains(p.getString("id")))
				.put("member", new JSONObject().put("id", m.get("id")).put("name", m.opt("name")).put("head", m.opt("headUrl")).put("level", m.opt("level")));
	}

	private static JSONArray goods(String n, JSONObject b, String uid) throws JSONException {
		String city = b.optString("city"), cat = b.optString("categoryId"), key = b.optString("key"), date = day(b.optString("searchDate"));
		// The distance filter applies only to get_goods_qurey_list_url, when sameCity is false and
		// distance is positive; otherwise the city filter is used.
		boolean near = n.equals("get_goods_qurey_list_url") && !b.optBoolean("sameCity", true) && b.optInt("distance") > 0;
		List<JSONObject> l = new ArrayList<>();
		for (JSONObject p : products.values()) {
			if (p.getInt("status") != 1 || (!cat.isEmpty() && !cat.equals(p.getJSONObject("category").getString("id")))) continue;
			// A product or request without a position has distance 0, so it always passes the
			// distance filter.
			if (near ? dist(b, p) > b.getInt("distance") : !city.isEmpty() && !same(city, p.getString("_city"))) continue;
			if (!key.isEmpty() && !p.getString("name").contains(key)) continue;
			if (!date.isEmpty()) {
				JSONObject t = p.getJSONObject("timeLimit");
				// Without an endTime the listing covers its start day only. day zero-pads both
				// sides, so plain string comparison works: 2030-06-10 falls inside 2030-06-01 to
				// 2030-06-15.
				String s = day(t.getString("startTime")), e = t.has("endTime") ? day(t.getString("endTime")) : s;
				if (date.compareTo(s) < 0 || date.compareTo(e) > 0) continue;
			}
			l.add(p);
		}
		Comparator<JSONObject> c;
		// 1 or unset sorts newest first by _n; 2 puts the most clicks first; 3 puts the lowest
		// discount percentage first; 4 puts the nearest first.
		switch (b.optInt("orderBy", 1)) {
		case 2: c = Comparator.comparingInt(p -> -p.optInt("clickCount")); break;
		case 3: c = Comparator.comparingInt(p -> p.optInt("discount")); break;
		case 4: c = Comparator.comparingInt(p -> dist(b, p)); break;
		default: c = Comparator.comparingInt(p -> -p.optInt("_n"));
		}
		l.sort(c);
		JSONArray a = new JSONArray();
		for (JSONObject p : l) a.put(out(p, uid, b));
		return a;
	}

	/** A user's listings: all of them for the owner, only those on the shelf for others. */
	private static JSONArray mine(String owner, boolean listedOnly, String uid, JSONObject b) throws JSONException {
		JSONArray a = new JSONArray();
		for (JSONObject p : products.values()) {
			if (p.getString("_uid").equals(owner) && (!listedOnly || p.getInt("status") == 1)) a.put(out(p, uid, b));
		}
		return a;
	}

	/** Metres between the request's lng/lat and the product (haversine); 0 without a request position. */
	private static int dist(JSONObject b, JSONObject p) {
		// optDouble gives NaN for an absent or non-numeric field, which the check below catches.
		double lng = b.optDouble("lng"), lat = b.optDouble("lat"), plng = p.optDouble("_lng"), plat = p.optDouble("_lat");
		if (Double.isNaN(lng) || Double.isNaN(lat) || Double.isNaN(plng) || Double.isNaN(plat)) return 0;
		double dLat = Math.toRadians(plat - lat), dLng = Math.toRadians(plng - lng);
		double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat)) * Math.cos(Math.toRadians(plat)) * Math.pow(Math.sin(dLng / 2), 2);
		// Uses an Earth radius of 6371000 m, so points 0.01 degree of latitude apart come out
		// about 1112 m apart.
		return (int) Math.round(2 * 6371000 * Math.asin(Math.sqrt(h)));
	}

	// ---------------------------------------------------------------- orders

	private static JSONObject prepay(JSONObject u, JSONObject b) throws JSONException {
		JSONObject bp = b.getJSONObject("product"), t = b.getJSONObject("transport"), p = products.get(bp.optString("id"));
		if (p == null) return err("20001", "商品不存在");
		if (p.getInt("status") != 1) return err("20006", "商品已下架");
		int count = bp.getInt("buyCount"), tid = t.optInt("id"), fee = 0;
		// The quantity must lie between the listing's minimum and its current stock.
		if (count < p.getInt("countLimit") || count > p.getInt("count")) return err("20007", "购买数量不正确");
		JSONArray ts = p.getJSONArray("transport");
		// A fee applies only when the buyer chose transport 1 and the product offers transport 1.
		// It is then that entry's price, and otherwise 0.
		for (int i = 0; i < ts.length(); i++) if (tid == 1 && ts.getJSONObject(i).optInt("id") == 1) fee = ts.getJSONObject(i).optInt("price");
		JSONObject seller = users.get(p.getString("_uid")), da = b.optJSONObject("deliveryAddress");
		String id = "o" + (++seq);
		// Worked total: price 1500, count 2 and fee 1000 give a totalAmount of 4000. The _ fields
		// link the order to its product, buyer and seller, and clean strips them. For any
		// transport other than 1 the price key is absent, because org.json's put removes a key
		// given null.
		JSONObject o = new JSONObject().put("id", id).put("orderNo", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + seq)
				.put("payNo", "").put("payTime", "").put("orderTime", now()).put("totalAmount", p.getInt("price") * count + fee)
				.put("status", st("待付款")).put("_pid", p.get("id")).put("_count", count).put("_buyer", u.get("id")).put("_seller", seller.get("id"))
				.put("_prepay", "wx" + Long.toHexString(System.nanoTime()))
				.put("transport", new JSONObject().put("id", tid).put("price", tid == 1 ? fee : null).put("addr", t.opt("addr"))
						.put("phone", p.optString("contactPhone", seller.optString("mobilePhone"))))
				.put("deliveryAddress", new JSONObject().put("phone", da == null ? "" : da.optString("phone")).put("addr", da == null ? "" : da.optString("addr")))
				.put("member", new JSONObject().put("id", u.get("id")).put("name", nul(u.opt("name"))))
				.put("saleMember", new JSONObject().put("id", seller.get("id")).put("name", nul(seller.opt("name"))));
		orders.put(id, o);
		return ok().put("data", payData(o).put("orderId", id));
	}

	/** App-pay parameters for an unpaid order (the payment service itself is the WeChat SDK stand-in). */
	private static JSONObject payData(JSONObject o) throws JSONException {
		String nonce = Long.toHexString(new Random().nextLong()), ts = String.valueOf(System.currentTimeMillis() / 1000);
		// The sign is the String hashCode of prepay id, nonce and timestamp, in upper-case hex.
		return new JSONObject().put("partnerid", "1900000109").put("prepayid", o.getString("_prepay")).put("noncestr", nonce)
				.put("timestamp", ts).put("package", "Sign=WXPay").put("sign", Integer.toHexString((o.getString("_prepay") + nonce + ts).hashCode()).toUpperCase());
	}

	private static String state(JSONObject o) throws JSONException {
		return o.getJSONObject("status").getString("name");
	}

	// ---------------------------------------------------------------- uploads, images, WeChat web sign-in

	private static JSONObject upload(String type, byte[] in) throws JSONException {
		// ISO-8859-1 maps each byte to one char and back, so binary image data survives the string
		// slicing.
		String s = new String(in, StandardCharsets.ISO_8859_1), ext = ".jpg";
		int i = type == null ? -1 : type.indexOf("boundary=");
		if (i >= 0) {
			// The boundary parameter loses its quotes and any parameters after it, and gains the
			// -- prefix.
			String bound = "--" + type.substring(i + 9).replace("\"", "").split(";")[0].trim();
			// Only the first part is kept: its content starts after the blank line that follows
			// the first boundary, and ends before the next CRLF and boundary.
			int start = s.indexOf("\r\n\r\n", s.indexOf(bound)) + 4, end = s.indexOf("\r\n" + bound, start);
			// A part header naming a .png file gives .png; anything else is stored as .jpg.
			if (s.substring(0, start).toLowerCase().contains(".png\"")) ext = ".png";
			in = s.substring(start, end).getBytes(StandardCharsets.ISO_8859_1);
		}
		// Without a multipart boundary the whole body is stored as it came.
		String path = "/files/" + (++seq) + ext;
		files.put(path, in);
		// Answers the absolute URL that handle later serves from files.
		return ok().put("list", new JSONArray().put(new JSONObject().put("url", abs(path.substring(1)))));
	}

	/** A solid placeholder picture for each seeded image address, its colour taken from the name. */
	private static byte[] png(String path) throws IOException {
		BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
		java.awt.Graphics g = img.getGraphics();
		// The low 24 bits of the path's hash set the colour, so one path always gets the same
		// picture.
		g.setColor(new Color(path.hashCode() & 0xffffff));
		g.fillRect(0, 0, 64, 64);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	/** The WeChat SDK stand-in's account, from its data file on the classpath (stubs/wechat). */
	private static JSONObject account() throws Exception {
		Properties a = new Properties();
		try (InputStream in = ExchangeServer.class.getResourceAsStream("/com/tencent/mm/sdk/account.properties")) {
			a.load(new InputStreamReader(in, StandardCharsets.UTF_8));
		}
		// The province repeats the city, and unionid is the openid with u- in front.
		return new JSONObject().put("openid", a.getProperty("openid")).put("nickname", a.getProperty("nickname"))
				.put("sex", Integer.parseInt(a.getProperty("sex", "0"))).put("province", a.getProperty("city")).put("city", a.getProperty("city"))
				.put("country", "中国").put("headimgurl", a.getProperty("headimgurl")).put("unionid", "u-" + a.getProperty("openid"));
	}

	private static JSONObject weixin(String what, Map<String, String> q) throws JSONException {
		// Only the code built from the account's openid is accepted. Each success issues a new
		// token and keeps the earlier ones.
		if (what.equals("oauth2/access_token") && ("code-" + wx.getString("openid")).equals(q.get("code"))) {
			String t = "wxat" + Long.toHexString(new Random().nextLong());
			wxTokens.put(t, wx.getString("openid"));
			return new JSONObject().put("access_token", t).put("expires_in", 7200).put("refresh_token", t + "r")
					.put("openid", wx.get("openid")).put("scope", "snsapi_userinfo").put("unionid", wx.opt("unionid"));
		}
		if (what.equals("oauth2/access_token")) return new JSONObject().put("errcode", 40029).put("errmsg", "invalid code");
		// userinfo needs an openid equal to the one the access token was issued for.
		if (what.equals("userinfo") && q.get("openid") != null && q.get("openid").equals(wxTokens.get(q.get("access_token")))) {
			// A copy, so privilege isn't added to the shared account object.
			return new JSONObject(wx.toString()).put("privilege", new JSONArray());
		}
		return new JSONObject().put("errcode", 40001).put("errmsg", "invalid credential");
	}

	// ---------------------------------------------------------------- helpers

	private static JSONObject ok() throws JSONException {
		return new JSONObject().put("responseCode", new JSONObject().put("code", "00000").put("message", "成功"));
	}

	private static JSONObject err(String code, String message) throws JSONException {
		return new JSONObject().put("responseCode", new JSONObject().put("code", code).put("message", message));
	}

	/** A copy without the server's own "_" fields. */
	private static JSONObject clean(JSONObject o) throws JSONException {
		// The round trip through text makes a deep copy; only top-level _ keys are removed, so
		// nested objects keep theirs.
		JSONObject c = new JSONObject(o.toString());
		JSONArray k = o.names();
		for (int i = 0; k != null && i < k.length(); i++) if (k.getString(i).startsWith("_")) c.remove(k.getString(i));
		return c;
	}

	private static JSONObject st(String name) throws JSONException {
		return new JSONObject().put("name", name);
	}

	private static Object nul(Object o) {
		// JSON null keeps the key in the output, where put with null would remove it.
		return o == null ? JSONObject.NULL : o;
	}

	private static String abs(String s) {
		// Addresses already starting with http are left unchanged.
		return s.startsWith("http") ? s : base + s;
	}

	private static String join(JSONArray a) throws JSONException {
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < a.length(); i++) s.append(i > 0 ? " " : "").append(a.getString(i));
		return s.toString();
	}

	/** Cities match with or without the trailing 市 ("北京" = "北京市"). */
	private static boolean same(String a, String b) {
		// Only one trailing 市 is removed from each side.
		return a.replaceAll("市$", "").equals(b.replaceAll("市$", ""));
	}

	/** "2030-6-1 19:00:00" -> "2030-06-01". */
	private static String day(String s) {
		String[] d = s.split(" ")[0].split("-");
		// Anything not made of three dash-separated parts comes back unchanged; a non-numeric
		// month or day throws.
		return d.length == 3 ? String.format("%s-%02d-%02d", d[0], Integer.parseInt(d[1]), Integer.parseInt(d[2])) : s;
	}

	private static String now() {
		// Local server time, to the second.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}
}
