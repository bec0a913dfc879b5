// Stand-in for the app's own web service on port 8099 (every host name in stubs/hosts): the ASMX
// calls of gonggong / rendadaibiao / gongzuorenyuan, the version file and update file, head images,
// QR cards, performance photos and the photo upload. Written from the app's callers; every reply is
// computed from the request and the in-memory state loaded from stubs/seed.json.
package npcstub;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

public final class NpcServer {
	public static final int PORT = 8099;
	private static final Charset GB = Charset.forName("GB2312");
	private static final Charset UTF8 = Charset.forName("UTF-8");
	private static final String KEEPER = "npcstub-NpcServer-" + PORT;
	private static final String[] USER_KEYS = { "user_ID", "user_GUID", "User_FirstName", "loginname", "glbm",
			"CheckTicket", "MemberType", "STAFF_FieldID", "user_state", "hunxinID" };
	private static final String[] ACTIVITY_KEYS = { "huodong_id", "huodong_name", "hdlx", "huodong_leixing",
			"huodong_zzdw", "huodong_shijian_ks", "huodong_shijian_js", "huodong_didian", "huodong_shuoming" };
	private static final String[] RECORD_KEYS = { "lvzhi_guid", "lvzhi_title", "lvzhi_zt", "lvzhi_IsPost",
			"lvzhiTime", "lvzhi_type", "name", "lvzhicyr", "lvzhi_content", "lvzhi_remark" };
	private static final Object LOCK = new Object();
	private static final SecureRandom RANDOM = new SecureRandom();

	private static HttpServer server;
	private static Thread keeper;

	// state, rebuilt by reset()
	private static JSONObject version;
	private static List<JSONObject> users, delegations, activities, records;
	private static Map<String, JSONObject> members, orgOf; // RDDB_GUID -> member, its delegation
	private static JSONObject dic, backurl;
	private static Map<String, Set<String>> invited, checkedIn; // huodong_id -> RDDB_GUIDs
	private static Map<String, List<String>> photos; // lvzhi_guid -> photo names
	private static Map<String, byte[]> photoBytes;
	private static Map<String, String> tickets, smsCodes, pushIds;
	private static Set<String> verifiedPhones;
	private static List<String> feedback, alerts;
	private static boolean uploadsDown;

	private NpcServer() {
	}

	/** Starts the server once per class loader; a server of an earlier class loader is stopped first. */
	public static synchronized void start() {
		if (server != null && keeper != null && keeper.isAlive())
			return;
		System.setProperty("java.awt.headless", "true");
		if (version == null)
			reset();
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (KEEPER.equals(t.getName()) && t != keeper) {
				t.interrupt();
				try {
					t.join(5000);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
			}
		}
		HttpServer s = null;
		for (int i = 0; s == null; i++) {
			try {
				s = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), PORT), 50);
			} catch (IOException e) {
				if (i >= 20)
					throw new IllegalStateException("port " + PORT + " is busy", e);
				sleep(100);
			}
		}
		s.createContext("/", new Handler());
		s.setExecutor(Executors.newCachedThreadPool(new ThreadFactory() {
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, "npcstub-http");
				t.setDaemon(true);
				return t;
			}
		}));
		s.start();
		final HttpServer running = s;
		keeper = new Thread(KEEPER) {
			public void run() {
				try {
					Thread.sleep(Long.MAX_VALUE);
				} catch (InterruptedException e) {
					running.stop(0);
				}
			}
		};
		keeper.setDaemon(true);
		keeper.start();
		server = s;
		System.out.println("[npcstub] NpcServer listening on 127.0.0.1:" + PORT);
	}

	/** Stops the server, so that the app finds it unreachable until the next start(). */
	public static synchronized void stop() throws InterruptedException {
		if (keeper != null) {
			keeper.interrupt();
			keeper.join(5000);
		}
		server = null;
	}

	/** Reloads all state from the seed (stubs/seed.json, or the file named by -Dnpc.seed). */
	public static void reset() {
		synchronized (LOCK) {
			try {
				JSONObject seed = new JSONObject(new String(readAll(new FileInputStream(seedFile())), UTF8));
				version = new JSONObject(seed.getJSONObject("version").toString());
				users = list(seed.getJSONArray("users"));
				delegations = list(seed.getJSONArray("delegations"));
				members = new LinkedHashMap<String, JSONObject>();
				orgOf = new HashMap<String, JSONObject>();
				for (JSONObject d : delegations)
					for (JSONObject m : list(d.getJSONArray("members"))) {
						members.put(m.getString("RDDB_GUID"), m);
						orgOf.put(m.getString("RDDB_GUID"), d);
					}
				dic = seed.getJSONObject("dic");
				backurl = seed.getJSONObject("backurl");
				activities = list(seed.getJSONArray("activities"));
				invited = new HashMap<String, Set<String>>();
				checkedIn = new HashMap<String, Set<String>>();
				for (JSONObject a : activities) {
					invited.put(a.getString("huodong_id"), set(a.getJSONArray("invited")));
					checkedIn.put(a.getString("huodong_id"), set(a.getJSONArray("checkedIn")));
				}
				records = list(seed.getJSONArray("records"));
				photos = new HashMap<String, List<String>>();
				photoBytes = new HashMap<String, byte[]>();
				for (JSONObject r : records) {
					List<String> names = new ArrayList<String>(set(r.getJSONArray("photos")));
					photos.put(r.getString("lvzhi_guid"), names);
					for (String n : names)
						photoBytes.put(n, picture(n, "jpg", 320, 240));
				}
				tickets = new HashMap<String, String>();
				smsCodes = new HashMap<String, String>();
				pushIds = new HashMap<String, String>();
				verifiedPhones = new LinkedHashSet<String>();
				feedback = new ArrayList<String>();
				alerts = new ArrayList<String>();
				uploadsDown = false;
			} catch (Exception e) {
				throw new IllegalStateException("cannot load seed " + seedFile(), e);
			}
		}
	}

	/** Makes every ticket handed out so far invalid; the next call carrying one gets "-1". */
	public static void expireTickets() {
		synchronized (LOCK) {
			tickets.clear();
		}
	}

	public static void setVersion(int v) {
		synchronized (LOCK) {
			put(version, "version", v);
		}
	}

	/** While down, photo uploads answer HTTP 500. */
	public static void setUploadsDown(boolean down) {
		synchronized (LOCK) {
			uploadsDown = down;
		}
	}

	public static void setNeedCa(int needca) {
		synchronized (LOCK) {
			put(version, "needca", needca);
		}
	}

	/** The last SMS code sent to a phone by pwdsend, or null. */
	public static String smsCode(String phone) {
		synchronized (LOCK) {
			return smsCodes.get(phone);
		}
	}

	/** The push registration id stored by setappENS for a user_ID, or null. */
	public static String pushId(String userId) {
		synchronized (LOCK) {
			return pushIds.get(userId);
		}
	}

	/** Feedback texts stored by yijianfankui. */
	public static List<String> feedback() {
		synchronized (LOCK) {
			return new ArrayList<String>(feedback);
		}
	}

	/** Reminders sent by sendalert, each "rddb_guid alerttype phone". */
	public static List<String> alerts() {
		synchronized (LOCK) {
			return new ArrayList<String>(alerts);
		}
	}

	/** RDDB_GUIDs checked in to an activity (empty for an unknown one). */
	public static List<String> checkedIn(String huodongId) {
		synchronized (LOCK) {
			Set<String> s = checkedIn.get(huodongId);
			return s == null ? new ArrayList<String>() : new ArrayList<String>(s);
		}
	}

	private static File seedFile() {
		String p = System.getProperty("npc.seed");
		if (p != null)
			return new File(p);
		File f = new File("stubs/seed.json");
		if (!f.exists() && System.getProperty("basedir") != null)
			f = new File(System.getProperty("basedir"), "stubs/seed.json");
		return f;
	}

	private static final class Reply {
		final int status;
		final String type;
		final byte[] data;

		Reply(int status, String type, byte[] data) {
			this.status = status;
			this.type = type;
			this.data = data;
		}
	}

	private static Reply text(String s) {
		return new Reply(200, "text/plain; charset=gb2312", s.getBytes(GB));
	}

	private static Reply bytes(String type, byte[] data) {
		return data == null ? notFound() : new Reply(200, type, data);
	}

	private static Reply notFound() {
		return new Reply(404, "text/plain; charset=gb2312", "not found".getBytes(GB));
	}

	private static final class Handler implements HttpHandler {
		public void handle(HttpExchange ex) throws IOException {
			String path = ex.getRequestURI().getPath();
			Reply r;
			try {
				byte[] body = readAll(ex.getRequestBody());
				synchronized (LOCK) {
					r = route(ex.getRequestMethod(), path, ex.getRequestURI().getRawQuery(),
							ex.getRequestHeaders().getFirst("Content-Type"), body);
				}
			} catch (Exception e) {
				e.printStackTrace();
				r = new Reply(500, "text/plain; charset=gb2312", String.valueOf(e).getBytes(GB));
			}
			String shown = r.type.startsWith("text/") ? new String(r.data, GB).replace('\n', ' ') : r.data.length + " bytes";
			if (shown.length() > 160)
				shown = shown.substring(0, 160) + "...";
			System.out.println("[npcstub] " + ex.getRequestMethod() + " " + path + " -> " + r.status + " " + shown);
			ex.getResponseHeaders().set("Content-Type", r.type);
			ex.sendResponseHeaders(r.status, r.data.length == 0 ? -1 : r.data.length);
			if (r.data.length > 0)
				ex.getResponseBody().write(r.data);
			ex.close();
		}
	}

	private static Reply route(String httpMethod, String path, String query, String contentType, byte[] body)
			throws Exception {
		String asmx = "/appjiekout/jiekou/";
		int dot = path.indexOf(".asmx/");
		if (path.startsWith(asmx) && dot > 0) {
			Map<String, String> p = form(query);
			if (contentType == null || !contentType.startsWith("multipart/"))
				p.putAll(form(new String(body, "ISO-8859-1")));
			String call = path.substring(asmx.length(), dot) + "." + path.substring(dot + 6);
			return call(call, p);
		}
		if (path.equals(asmx + "npc-android-version.xml"))
			return bytes("text/xml; charset=UTF-8", ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<info>\n<version>"
					+ version.getInt("version") + "</version>\n<name>" + version.getString("name") + "</name>\n<url>"
					+ version.getString("url") + "</url>\n<needca>" + version.getInt("needca")
					+ "</needca>\n</info>\n").getBytes(UTF8));
		if (path.equals(new URI(version.getString("url")).getPath())) {
			byte[] apk = new byte[4096];
			byte[] mark = ("npc update, version " + version.getInt("version")).getBytes(UTF8);
			for (int i = 0; i < apk.length; i++)
				apk[i] = mark[i % mark.length];
			return bytes("application/vnd.android.package-archive", apk);
		}
		if (path.startsWith("/File/headimage/")) {
			String name = path.substring(16);
			for (JSONObject m : members.values())
				if (name.equals(m.getString("RDDB_HeadPic")))
					return bytes("image/png", picture(name, "png", 120, 120));
			return notFound();
		}
		if (path.startsWith("/File/QRCode/")) {
			String name = path.substring(13);
			for (JSONObject m : members.values())
				if (name.equals(m.getString("RDDB_QRCode")))
					return bytes("image/png", qr(m.getString("RDDB_GUID") + ":" + m.getString("RDDB_Name")));
			return notFound();
		}
		if (path.startsWith("/lvzhiImage/"))
			return bytes("image/jpeg", photoBytes.get(path.substring(12)));
		if (path.equals("/BatchUploaderImg2.ashx") && "POST".equals(httpMethod))
			return uploadsDown ? new Reply(500, "text/plain; charset=gb2312", "upload down".getBytes(GB))
					: upload(contentType, body);
		return notFound();
	}

	private static Reply call(String call, Map<String, String> p) throws Exception {
		boolean open = call.equals("gonggong.CheckLogin") || call.equals("gonggong.pwdsend")
				|| call.equals("gonggong.pwdrefer") || call.equals("gonggong.pwdreset");
		if (!open && !tickets.containsKey(v(p, "CheckTicket")))
			return text("-1");
		switch (call) {
		// gonggong.asmx
		case "gonggong.CheckLogin": {
			JSONObject u = find(users, "loginname", v(p, "loginname"));
			if (u == null || !u.getString("password").equals(v(p, "password")))
				return text(userJson(null, "").toString());
			String ticket = UUID.randomUUID().toString().replace("-", "");
			tickets.put(ticket, u.getString("user_ID"));
			return text(userJson(u, ticket).toString());
		}
		case "gonggong.pwdsend": {
			String phone = v(p, "phoneID");
			if (find(users, "phone", phone) == null)
				return text("该手机号码未注册");
			String code = String.valueOf(100000 + RANDOM.nextInt(900000));
			smsCodes.put(phone, code);
			verifiedPhones.remove(phone);
			System.out.println("[npcstub] SMS to " + phone + ": 验证码 " + code);
			return text("请求成功，请耐心等待手机短信");
		}
		case "gonggong.pwdrefer": {
			String phone = v(p, "phoneID");
			String code = smsCodes.get(phone);
			if (code == null || !code.equals(v(p, "checkcode")))
				return text("[]");
			verifiedPhones.add(phone);
			return text(new JSONArray().put(userJson(find(users, "phone", phone), "")).toString());
		}
		case "gonggong.pwdreset": {
			String phone = v(p, "phoneID");
			if (!verifiedPhones.remove(phone) || v(p, "newpwd").length() == 0)
				return text("请先验证手机短信验证码");
			find(users, "phone", phone).put("password", v(p, "newpwd"));
			smsCodes.remove(phone);
			return text("修改密码重置成功");
		}
		case "gonggong.UpdatePassword": {
			JSONObject u = find(users, "user_ID", v(p, "Userid"));
			if (u == null || !u.getString("password").equals(v(p, "oldPassword")) || v(p, "newPassoword").length() == 0)
				return text("0");
			u.put("password", v(p, "newPassoword"));
			return text("1");
		}
		case "gonggong.yijianfankui": {
			if (v(p, "yijianneirong").length() == 0 || find(users, "user_ID", v(p, "UserId")) == null)
				return text("0");
			feedback.add(v(p, "UserId") + ": " + v(p, "yijianneirong"));
			return text(String.valueOf(feedback.size()));
		}
		case "gonggong.setappENS":
			pushIds.put(v(p, "UserId"), v(p, "phoneID"));
			return text("1");
		case "gonggong.GetDic": {
			JSONArray a = dic.optJSONArray(v(p, "Code"));
			return text(a == null ? "[]" : a.toString());
		}
		case "gonggong.getbackurl": {
			String page = v(p, "url");
			int q = page.indexOf('?');
			if (q >= 0)
				page = page.substring(0, q);
			page = page.substring(page.lastIndexOf('/') + 1);
			String parent = backurl.optString(page, "");
			return text(parent.length() == 0 ? "" : "/" + parent);
		}
		// rendadaibiao.asmx
		case "rendadaibiao.get_HDTXSL": {
			String guid = v(p, "rddb_guid");
			int n = 0;
			for (JSONObject a : activities) {
				String id = a.getString("huodong_id");
				if (invited.get(id).contains(guid) && !checkedIn.get(id).contains(guid))
					n++;
			}
			return text(String.valueOf(n));
		}
		case "rendadaibiao.GetLvZhiList": {
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (JSONObject r : records) {
				if (!r.getString("AddUser").equals(v(p, "UserGuid"))
						|| !matches(v(p, "Type"), r.getString("lvzhi_type"))
						|| !r.getString("lvzhi_title").contains(v(p, "Name"))
						|| !matches(v(p, "IsPost"), String.valueOf(r.getInt("lvzhi_IsPost")))
						|| !matches(v(p, "ZT"), String.valueOf(r.getInt("lvzhi_zt"))))
					continue;
				JSONObject type = find(list(dic.getJSONArray("0102")), "GUID", r.getString("lvzhi_type"));
				JSONObject row = pick(r, RECORD_KEYS).put("name", type == null ? "" : type.getString("Name"));
				row.put("lvzhi_zt", r.getInt("lvzhi_zt")).put("lvzhi_IsPost", r.getInt("lvzhi_IsPost"));
				rows.add(row);
			}
			int size = num(v(p, "pageSize"), 1000), from = num(v(p, "pageIndex"), 0) * size;
			JSONArray a = new JSONArray();
			for (int i = Math.max(from, 0); i < rows.size() && i < from + size; i++)
				a.put(rows.get(i));
			return text(a.toString());
		}
		case "rendadaibiao.GetLvZhiDetails": {
			List<String> names = photos.get(v(p, "lvZhiId"));
			if (names == null)
				return text("[]");
			return text(new JSONArray().put(new JSONObject().put("urls", join(names))).toString());
		}
		case "rendadaibiao.LvZhiAdd":
		case "rendadaibiao.LvZhiMod": {
			String guid = v(p, "lvzhi_guid");
			JSONObject r = find(records, "lvzhi_guid", guid);
			boolean add = call.endsWith("Add");
			if (guid.length() == 0 || (add ? r != null : r == null))
				return text("0");
			if (add) {
				r = new JSONObject().put("lvzhi_guid", guid).put("lvzhi_zt", 0).put("AddUser", v(p, "AddUser"));
				records.add(0, r);
				photos.put(guid, new ArrayList<String>());
			}
			r.put("lvzhi_title", v(p, "Title")).put("lvzhi_type", v(p, "Type")).put("lvzhi_content", v(p, "content"))
					.put("lvzhi_remark", v(p, "remark")).put("shouming", v(p, "shouming"))
					.put("lvzhi_IsPost", num(v(p, "IsPost"), 0)).put("lvzhicyr", v(p, "lvzhi_cyr"))
					.put("lvzhiTime", v(p, "lvzhi_Time"));
			return text("1");
		}
		case "rendadaibiao.LvZhiDel": {
			JSONObject r = find(records, "lvzhi_guid", v(p, "lvzhi_guid"));
			if (r == null)
				return text("0");
			records.remove(r);
			for (String n : photos.remove(v(p, "lvzhi_guid")))
				photoBytes.remove(n);
			return text("1");
		}
		case "rendadaibiao.LvZhiImgDel":
			for (List<String> names : photos.values())
				if (names.remove(v(p, "imgid"))) {
					photoBytes.remove(v(p, "imgid"));
					return text("1");
				}
			return text("0");
		// gongzuorenyuan.asmx
		case "gongzuorenyuan.GetRDDBinfoByUserGuid": {
			JSONObject m = members.get(v(p, "UserGuid"));
			if (m == null)
				return text("[]");
			JSONObject row = pick(m, "RDDB_Name", "RDDB_Sex", "RDDB_Tel", "RDDB_Birthday", "RDDB_Nation", "RDDB_Job",
					"RDDB_QRCode", "RDDB_HeadPic");
			row.put("DBT_NAME", orgOf.get(v(p, "UserGuid")).getString("disName"));
			return text(new JSONArray().put(row).toString());
		}
		case "gongzuorenyuan.Gethuodonglist": {
			JSONArray a = new JSONArray();
			for (JSONObject act : activities)
				if (matches(v(p, "huodonglx"), act.getString("huodong_leixing")))
					a.put(activityRow(act));
			return text(a.toString());
		}
		case "gongzuorenyuan.GetHuoDonginfo": {
			JSONObject act = find(activities, "huodong_id", v(p, "huodongId"));
			if (act == null)
				return text("[]");
			String id = act.getString("huodong_id");
			JSONObject row = activityRow(act).put("yingdao", invited.get(id).size()).put("shidao",
					checkedIn.get(id).size());
			return text(new JSONArray().put(row).toString());
		}
		case "gongzuorenyuan.GetOrg": {
			JSONArray a = new JSONArray();
			for (JSONObject d : delegations)
				a.put(pick(d, "GUID", "disBH", "disName", "ParentID").put("orderid", d.getInt("orderid")).put("dbsl",
						d.getJSONArray("members").length()));
			return text(a.toString());
		}
		case "gongzuorenyuan.GetRDDBlist": {
			JSONArray a = new JSONArray();
			JSONObject d = find(delegations, "disBH", v(p, "Org"));
			if (d != null)
				for (JSONObject m : list(d.getJSONArray("members")))
					a.put(new JSONObject().put("RDDB_GUID", m.getString("RDDB_GUID"))
							.put("RDDB_NAME", m.getString("RDDB_Name")).put("RDDB_Org", d.getString("GUID")));
			return text(a.toString());
		}
		case "gongzuorenyuan.GethuodongUserlist": {
			JSONArray a = new JSONArray();
			Set<String> guids = invited.get(v(p, "huodongId"));
			if (guids != null)
				for (String g : guids) {
					JSONObject m = members.get(g);
					if (m != null)
						a.put(new JSONObject().put("RDDB_Guid", g).put("RDDB_Name", m.getString("RDDB_Name"))
								.put("RDDB_Org", orgOf.get(g).getString("GUID")));
				}
			return text(a.toString());
		}
		case "gongzuorenyuan.HuoDongAdd":
		case "gongzuorenyuan.HuoDongMod": {
			JSONObject act;
			if (call.endsWith("Add")) {
				act = new JSONObject().put("huodong_id", "hd-" + UUID.randomUUID().toString().substring(0, 8))
						.put("UserId", v(p, "UserId"));
				activities.add(0, act);
				checkedIn.put(act.getString("huodong_id"), new LinkedHashSet<String>());
			} else if ((act = find(activities, "huodong_id", v(p, "huodong_id"))) == null)
				return text("0");
			String id = act.getString("huodong_id");
			act.put("huodong_name", v(p, "huodongName")).put("huodong_leixing", v(p, "hdlx"))
					.put("huodong_didian", v(p, "hddd")).put("huodong_shijian_ks", v(p, "hdsj"))
					.put("huodong_shijian_js", v(p, "hdsjover")).put("huodong_shuoming", v(p, "hdsm"))
					.put("huodong_zzdw", v(p, "zzdw"));
			Set<String> list = new LinkedHashSet<String>();
			for (String g : v(p, "user_list").split(","))
				if (members.containsKey(g.trim()))
					list.add(g.trim());
			invited.put(id, list);
			checkedIn.get(id).retainAll(list);
			return text("1");
		}
		case "gongzuorenyuan.HuoDongAddCheckIn": {
			String id = v(p, "huodongId");
			int n = 0;
			if (invited.containsKey(id))
				for (String g : v(p, "userList").split(","))
					if (invited.get(id).contains(g.trim()) && checkedIn.get(id).add(g.trim()))
						n++;
			return text(String.valueOf(n));
		}
		case "gongzuorenyuan.getuncomelist": {
			JSONArray a = new JSONArray();
			String id = v(p, "huodongid");
			if (invited.containsKey(id))
				for (String g : invited.get(id)) {
					JSONObject m = members.get(g);
					if (m == null || checkedIn.get(id).contains(g))
						continue;
					JSONObject d = orgOf.get(g);
					a.put(new JSONObject().put("RDDB_GUID", g).put("RDDB_NAME", m.getString("RDDB_Name"))
							.put("RDDB_Org", d.getString("GUID")).put("DBT_NAME", d.getString("disName"))
							.put("dianhua", m.getString("RDDB_Tel")).put("huanxinhao", m.getString("huanxinhao")));
				}
			return text(a.toString());
		}
		case "gongzuorenyuan.sendalert": {
			String type = v(p, "alerttype");
			if (!members.containsKey(v(p, "rddb_guid")) || !(type.equals("tuisong") || type.equals("duanxin")))
				return text("0");
			alerts.add(v(p, "rddb_guid") + " " + type + " " + v(p, "rddb_phone"));
			System.out.println("[npcstub] reminder (" + type + ") to " + members.get(v(p, "rddb_guid")).getString("RDDB_Name"));
			return text("1");
		}
		default:
			return notFound();
		}
	}

	/** The multipart upload: parts file1..fileN, lvzhiguid, CheckTicket; replies the number of files stored. */
	private static Reply upload(String contentType, byte[] body) throws Exception {
		int b = contentType == null ? -1 : contentType.indexOf("boundary=");
		if (b < 0)
			return text("0");
		String boundary = contentType.substring(b + 9).split(";")[0].trim().replace("\"", "");
		byte[] delim = ("--" + boundary).getBytes("ISO-8859-1");
		Map<String, String> fields = new HashMap<String, String>();
		List<byte[]> files = new ArrayList<byte[]>();
		int pos = indexOf(body, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-')
				break;
			start += 2; // CRLF after the boundary
			int next = indexOf(body, delim, start);
			if (next < 0)
				break;
			int headEnd = indexOf(body, "\r\n\r\n".getBytes("ISO-8859-1"), start);
			if (headEnd < 0 || headEnd > next)
				break;
			String head = new String(body, start, headEnd - start, "ISO-8859-1");
			int end = next - 2; // CRLF before the next boundary
			byte[] content = new byte[Math.max(end - headEnd - 4, 0)];
			System.arraycopy(body, headEnd + 4, content, 0, content.length);
			if (head.contains("filename="))
				files.add(content);
			else
				fields.put(param(head, "name"), new String(content, UTF8));
			pos = next;
		}
		if (!tickets.containsKey(v(fields, "CheckTicket")))
			return text("-1");
		List<String> names = photos.get(v(fields, "lvzhiguid"));
		if (names == null)
			return text("-2");
		for (byte[] f : files) {
			String name = "lvzhi-" + UUID.randomUUID().toString().substring(0, 8) + ".jpg";
			photoBytes.put(name, f);
			names.add(name);
		}
		return text(String.valueOf(files.size()));
	}

	private static JSONObject userJson(JSONObject u, String ticket) throws Exception {
		JSONObject o = new JSONObject();
		for (String k : USER_KEYS)
			o.put(k, u == null ? "" : u.optString(k, ""));
		return o.put("CheckTicket", ticket);
	}

	private static JSONObject activityRow(JSONObject act) throws Exception {
		JSONObject type = find(list(dic.getJSONArray("0101")), "GUID", act.getString("huodong_leixing"));
		return pick(act, ACTIVITY_KEYS).put("hdlx", type == null ? "" : type.getString("Name"));
	}

	private static JSONObject pick(JSONObject o, String... keys) throws Exception {
		JSONObject r = new JSONObject();
		for (String k : keys)
			r.put(k, o.optString(k, ""));
		return r;
	}

	private static JSONObject find(List<JSONObject> list, String key, String value) {
		for (JSONObject o : list)
			if (o.optString(key, "").equals(value))
				return o;
		return null;
	}

	private static List<JSONObject> list(JSONArray a) throws Exception {
		List<JSONObject> l = new ArrayList<JSONObject>();
		for (int i = 0; i < a.length(); i++)
			l.add(a.getJSONObject(i));
		return l;
	}

	private static Set<String> set(JSONArray a) throws Exception {
		Set<String> s = new LinkedHashSet<String>();
		for (int i = 0; i < a.length(); i++)
			s.add(a.getString(i));
		return s;
	}

	private static void put(JSONObject o, String k, int v) {
		try {
			o.put(k, v);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static boolean matches(String filter, String value) {
		return filter.length() == 0 || filter.equals(value);
	}

	private static String v(Map<String, String> p, String k) {
		String s = p.get(k);
		return s == null ? "" : s;
	}

	private static int num(String s, int dflt) {
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return dflt;
		}
	}

	private static String join(List<String> l) {
		StringBuilder sb = new StringBuilder();
		for (String s : l)
			sb.append(sb.length() == 0 ? "" : ",").append(s);
		return sb.toString();
	}

	private static Map<String, String> form(String s) throws Exception {
		Map<String, String> m = new LinkedHashMap<String, String>();
		if (s == null)
			return m;
		for (String pair : s.split("&")) {
			if (pair.length() == 0)
				continue;
			int eq = pair.indexOf('=');
			String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
			m.put(k, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
		return m;
	}

	private static String param(String head, String name) {
		int i = head.indexOf(" " + name + "=\"");
		if (i < 0)
			i = head.indexOf(";" + name + "=\"");
		if (i < 0)
			return "";
		int s = i + name.length() + 3;
		return head.substring(s, head.indexOf('"', s));
	}

	private static int indexOf(byte[] hay, byte[] needle, int from) {
		outer: for (int i = Math.max(from, 0); i <= hay.length - needle.length; i++) {
			for (int j = 0; j < needle.length; j++)
				if (hay[i + j] != needle[j])
					continue outer;
			return i;
		}
		return -1;
	}

	static byte[] readAll(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > 0;)
				out.write(buf, 0, n);
			return out.toByteArray();
		} finally {
			in.close();
		}
	}

	/** A picture drawn from the name (colours and shapes vary with it), as PNG or JPEG bytes. */
	private static byte[] picture(String name, String format, int w, int h) throws IOException {
		int hash = name.hashCode();
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(new Color(hash & 0x7f7f7f | 0x404040));
		g.fillRect(0, 0, w, h);
		g.setColor(new Color(~hash & 0xffffff));
		g.fillOval(w / 4, h / 8, w / 2, h / 2);
		g.fillRect(w / 6, h * 5 / 8, w * 2 / 3, h / 3);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, format, out);
		return out.toByteArray();
	}

	/** A QR code of the text, as PNG bytes. */
	private static byte[] qr(String text) throws Exception {
		Hashtable<EncodeHintType, Object> hints = new Hashtable<EncodeHintType, Object>();
		hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
		hints.put(EncodeHintType.MARGIN, 2);
		BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300, hints);
		BufferedImage img = new BufferedImage(m.getWidth(), m.getHeight(), BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < m.getHeight(); y++)
			for (int x = 0; x < m.getWidth(); x++)
				img.setRGB(x, y, m.get(x, y) ? 0x000000 : 0xffffff);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	private static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
