// Stand-in for the service's backend: the RPC config endpoint, the OAuth token issuer, the web API
// (TCMIMAPI) and the member web site (TCMMemberUrl, see MemberSite), all on one local HTTP server.
// The upgrade check, directory and TCP file server are added by UpgradeStandIn.
// Data lives in memory, seeded from standin-seed.json; every answer is computed from the request and that state.
package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class StandInServer {

	/** Paths under url(): web API, OAuth issuer, doctor site, member site. */
	static final String API = "/api", OAUTH = "/oauth/Issuer", DOCTOR = "/doctor", MEMBER = "/member";
	static final long TOKEN_LIFE_MS = 30 * 60 * 1000L;
	/** Fields of bean UserInformation that the API hands out. */
	static final String[] USER_FIELDS = {"UserId", "MemberAccount", "MemberName", "NickName", "PicturePath", "Sex",
			"Email", "IdCard", "Address", "ImId", "ImName"};

	private final HttpServer http;
	private final ExecutorService pool;
	private final UpgradeStandIn upgrade;
	private final SecureRandom random = new SecureRandom();
	final MemberSite site = new MemberSite(this);

	// state (guarded by this)
	final String projectCode;
	final Map<String, JSONObject> hospitals = new LinkedHashMap<>();
	final Map<String, JSONObject> doctors = new LinkedHashMap<>();
	final Map<String, JSONObject> members = new LinkedHashMap<>(); // by MemberAccount
	final List<JSONObject> consultations = new ArrayList<>();
	final JSONObject siteTexts;
	private final Map<String, String> codes = new HashMap<>(); // mobile -> verification code
	private final Map<String, Long> tokens = new HashMap<>(); // token -> expiry time
	private final List<JSONObject> feedback = new ArrayList<>();

	private StandInServer() throws IOException {
		JSONObject seed;
		try (InputStream in = StandInServer.class.getResourceAsStream("/standin-seed.json")) {
			seed = JSON.parseObject(new String(readAll(in), StandardCharsets.UTF_8));
		}
		projectCode = seed.getString("ProjectCode");
		for (Object o : seed.getJSONArray("Hospitals")) hospitals.put(((JSONObject) o).getString("HospitalId"), (JSONObject) o);
		for (Object o : seed.getJSONArray("Doctors")) doctors.put(((JSONObject) o).getString("DoctorId"), (JSONObject) o);
		for (Object o : seed.getJSONArray("Members")) members.put(((JSONObject) o).getString("MemberAccount"), (JSONObject) o);
		for (Object o : seed.getJSONArray("Consultations")) consultations.add((JSONObject) o);
		siteTexts = seed.getJSONObject("Site");

		http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		pool = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "standin-http");
			t.setDaemon(true);
			return t;
		});
		http.setExecutor(pool);
		http.createContext("/", this::handle);
		upgrade = new UpgradeStandIn(http);
	}

	public static StandInServer start() {
		try {
			StandInServer s = new StandInServer();
			s.http.start();
			return s;
		} catch (IOException e) {
			throw new IllegalStateException("stand-in backend failed to start", e);
		}
	}

	public String url() {
		return "http://127.0.0.1:" + http.getAddress().getPort();
	}

	public void stop() {
		upgrade.stop();
		http.stop(0);
		pool.shutdownNow();
	}

	public UpgradeStandIn upgrade() {
		return upgrade;
	}

	public static void main(String[] args) throws InterruptedException {
		StandInServer s = start();
		System.out.println("Stand-in backend listening on " + s.url());
		System.out.println("Connection URL for the app: " + s.url() + "  (member account 13800138000 / tcm12345)");
		Thread.currentThread().join();
	}

	// ---- test hooks: read the state the requests changed ----

	/** A copy of a member's stored record (with Password, ClientInfo, Addresses), or null. */
	public synchronized JSONObject member(String account) {
		JSONObject m = members.get(account);
		return m == null ? null : m.clone();
	}

	/** The feedback stored so far (UserId, Account, Type, Content, Time). */
	public synchronized List<JSONObject> feedback() {
		return new ArrayList<>(feedback);
	}

	/** Makes every issued token invalid, as when they expire. */
	public synchronized void revokeTokens() {
		tokens.clear();
	}

	// ---- dispatch ----

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			String p = path.toLowerCase();
			synchronized (this) {
				if (p.equals("/services/rpcservice.ashx")) {
					rpc(ex);
				} else if (p.equals(OAUTH.toLowerCase())) {
					issueToken(ex);
				} else if (p.startsWith(API + "/")) {
					api(ex, p.substring(API.length()));
				} else if (p.equals(MEMBER) || p.startsWith(MEMBER + "/")) {
					site.handle(ex, path.substring(MEMBER.length()));
				} else {
					send(ex, 404, "text/plain", "no such path: " + path);
				}
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", "stand-in error: " + e);
		} finally {
			ex.close();
		}
	}

	// ---- RPC: 4-byte bizCode, 4-byte functionCode, then optional 4-byte length + JSON payload ----

	private void rpc(HttpExchange ex) throws IOException {
		DataInputStream in = new DataInputStream(new java.io.ByteArrayInputStream(readAll(ex.getRequestBody())));
		if (in.available() < 8) {
			send(ex, 400, "text/plain", "short RPC request");
			return;
		}
		in.readInt(); // bizCode
		int function = in.readInt();
		JSONObject data = new JSONObject();
		if (in.available() >= 4) {
			byte[] payload = new byte[in.readInt()];
			in.readFully(payload);
			if (payload.length > 0) data = JSON.parseObject(new String(payload, StandardCharsets.UTF_8));
		}
		JSONObject answer = new JSONObject();
		if (function == 22004) {
			JSONObject hospital = hospitals.get(data.getString("HospitalId"));
			if (hospital == null) {
				answer.put("ErrorCode", 404);
				answer.put("ErrorMsg", "未知的医院：" + data.getString("HospitalId"));
			} else {
				JSONObject ret = new JSONObject(true);
				JSONArray settings = new JSONArray();
				settings.add(setting("TCMIMAPI", url() + API));
				settings.add(setting("TCMOAuthAPI", url() + OAUTH));
				settings.add(setting("TCMDoctorUrl", url() + DOCTOR));
				settings.add(setting("TCMMemberUrl", url() + MEMBER));
				ret.put("Settings", settings);
				ret.put("HospitalInfo", hospitalInfo(hospital));
				JSONObject upgradeSvr = new JSONObject(true);
				upgradeSvr.put("UpgradeServerUrl", url() + "/upgrade");
				upgradeSvr.put("DirServerUrl", url() + "/dir");
				upgradeSvr.put("ProjectCode", projectCode);
				ret.put("UpgradeSvr", upgradeSvr);
				answer.put("ReturnData", ret);
			}
		} else if (function == 21003) {
			JSONArray list = new JSONArray();
			for (JSONObject h : hospitals.values()) list.add(hospitalInfo(h));
			answer.put("ReturnData", list);
		} else {
			answer.put("ErrorCode", 400);
			answer.put("ErrorMsg", "未知的功能号：" + function);
		}
		send(ex, 200, "application/json", answer.toJSONString());
	}

	private static JSONObject setting(String key, String value) {
		JSONObject o = new JSONObject(true);
		o.put("Key", key);
		o.put("Value", value);
		return o;
	}

	/** A hospital as bean HospitalInfo reads it; site-relative URLs point back at this server. */
	private JSONObject hospitalInfo(JSONObject h) {
		JSONObject o = new JSONObject(true);
		for (Map.Entry<String, Object> e : h.entrySet()) {
			Object v = e.getValue();
			o.put(e.getKey(), e.getKey().endsWith("Url") && String.valueOf(v).startsWith("/") ? url() + v : v);
		}
		return o;
	}

	// ---- OAuth issuer ----

	private void issueToken(HttpExchange ex) throws IOException {
		Map<String, String> q = params(ex);
		if (!"POST".equals(ex.getRequestMethod()) || !"client_credentials".equals(q.get("grant_type"))) {
			send(ex, 400, "application/json", "{\"error\":\"unsupported_grant_type\"}");
			return;
		}
		String token = UUID.randomUUID().toString().replace("-", "");
		tokens.put(token, System.currentTimeMillis() + TOKEN_LIFE_MS);
		JSONObject o = new JSONObject(true);
		o.put("access_token", token);
		o.put("token_type", "bearer");
		o.put("expires_in", TOKEN_LIFE_MS / 1000);
		send(ex, 200, "application/json", o.toJSONString());
	}

	private boolean authorized(HttpExchange ex) {
		String h = ex.getRequestHeaders().getFirst("Authorization");
		if (h == null || !h.toLowerCase().startsWith("bearer ")) return false;
		Long expiry = tokens.get(h.substring(7).trim());
		return expiry != null && expiry > System.currentTimeMillis();
	}

	// ---- web API (TCMIMAPI) ----

	/** The answer shape the app's classes read: ErrorCode/ErrorMsg at the top and inside ReturnMsg. */
	static JSONObject answer(int code, String msg) {
		JSONObject returnMsg = new JSONObject(true);
		returnMsg.put("ErrorCode", code);
		returnMsg.put("ErrorMsg", msg);
		JSONObject o = new JSONObject(true);
		o.put("ErrorCode", code);
		o.put("ErrorMsg", msg);
		o.put("ReturnMsg", returnMsg);
		return o;
	}

	private void api(HttpExchange ex, String p) throws IOException {
		if (!authorized(ex)) {
			send(ex, 401, "application/json", answer(401, "未授权：token无效或已过期").toJSONString());
			return;
		}
		Map<String, String> q = params(ex);
		JSONObject a;
		switch (p) {
		case "/user/sms/send": a = sendCode(q.get("Mobile")); break;
		case "/user/patient/register": a = register(q); break;
		case "/user/patient/forgetpwd": a = forgetPassword(q); break;
		case "/user/patient/modfiypwd": a = modifyPassword(q); break;
		case "/user/patient/feedback": a = storeFeedback(q); break;
		case "/user/patient/addpatientaddress": a = addAddress(q); break;
		case "/user/patient/get": a = accountInfo(q.get("id")); break;
		case "/im/tcmuser/register": a = registerIm(q); break;
		case "/inquiry/userconsult/get": a = userConsultations(q); break;
		case "/inquiry/medical/get": a = consultationDoctor(q.get("id")); break;
		default:
			send(ex, 404, "application/json", answer(404, "接口不存在：" + p).toJSONString());
			return;
		}
		send(ex, 200, "application/json", a.toJSONString());
	}

	private JSONObject sendCode(String mobile) {
		if (mobile == null || !mobile.matches("1\\d{10}")) return answer(1, "手机号码不正确");
		String code = String.format("%06d", random.nextInt(1000000));
		codes.put(mobile, code);
		JSONObject a = answer(0, "验证码已发送");
		a.put("ReturaData", new JSONObject().fluentPut("Mobile", mobile)); // the code goes by SMS only
		return a;
	}

	/** What the SMS to this mobile carries: the code sent last, not yet used. */
	public synchronized String sentCode(String mobile) {
		return codes.get(mobile);
	}

	/** The code sent last to this mobile; it can be used once. */
	private boolean useCode(String mobile, String code) {
		boolean ok = code != null && code.equals(codes.get(mobile));
		if (ok) codes.remove(mobile);
		return ok;
	}

	private JSONObject register(Map<String, String> q) {
		String account = q.get("Account"), password = q.get("Password");
		if (account == null || password == null || password.isEmpty()) return answer(1, "账号和密码不能为空");
		if (members.containsKey(account)) return answer(2, "该账号已注册");
		if (!useCode(account, q.get("Verification"))) return answer(3, "验证码不正确");
		int max = 10000;
		for (JSONObject m : members.values()) max = Math.max(max, m.getIntValue("UserId"));
		JSONObject m = new JSONObject(true);
		m.put("UserId", String.valueOf(max + 1));
		m.put("MemberAccount", account);
		m.put("Password", password);
		m.put("MemberName", account);
		members.put(account, m);
		JSONObject a = answer(0, "注册成功");
		a.put("ReturaData", userInfo(m));
		return a;
	}

	private JSONObject forgetPassword(Map<String, String> q) {
		String mobile = q.get("Mobile"), password = q.get("NewPassword");
		JSONObject m = mobile == null ? null : members.get(mobile);
		if (m == null) return answer(1, "该手机号未注册");
		if (password == null || password.isEmpty()) return answer(2, "新密码不能为空");
		if (!useCode(mobile, q.get("Verification"))) return answer(3, "验证码不正确");
		m.put("Password", password);
		return answer(0, "密码已重置，请用新密码登录");
	}

	private JSONObject modifyPassword(Map<String, String> q) {
		JSONObject m = q.get("Acount") == null ? null : members.get(q.get("Acount"));
		if (m == null) return answer(1, "账号不存在");
		if (!m.getString("Password").equals(q.get("OldPassword"))) return answer(2, "原密码不正确");
		String password = q.get("NewPassword");
		if (password == null || password.isEmpty()) return answer(3, "新密码不能为空");
		m.put("Password", password);
		return answer(0, "密码修改成功");
	}

	private JSONObject storeFeedback(Map<String, String> q) {
		JSONObject m = byUserId(q.get("UserId"));
		if (m == null) return answer(1, "用户不存在");
		String content = q.get("Content");
		if (content == null || content.trim().isEmpty()) return answer(2, "反馈内容不能为空");
		if (!"0".equals(q.get("Type")) && !"1".equals(q.get("Type"))) return answer(3, "反馈类型不正确");
		JSONObject f = new JSONObject(true);
		f.put("UserId", q.get("UserId"));
		f.put("Account", q.get("Account"));
		f.put("Type", Integer.parseInt(q.get("Type")));
		f.put("Content", content);
		f.put("Time", System.currentTimeMillis());
		feedback.add(f);
		return answer(0, "反馈已收到，谢谢！");
	}

	private JSONObject addAddress(Map<String, String> q) {
		JSONObject m = byUserId(q.get("Patientid"));
		if (m == null) return answer(1, "用户不存在");
		String coordinate = q.get("PostionCoordinate");
		if (q.get("Postion") == null || coordinate == null || !coordinate.matches("-?[\\d.E-]+,-?[\\d.E-]+"))
			return answer(2, "位置信息不正确");
		JSONArray list = m.getJSONArray("Addresses");
		if (list == null) m.put("Addresses", list = new JSONArray());
		list.add(new JSONObject(true).fluentPut("Postion", q.get("Postion")).fluentPut("PostionCoordinate", coordinate));
		return answer(0, "位置已保存");
	}

	private JSONObject accountInfo(String userId) {
		JSONObject m = byUserId(userId);
		if (m == null) return answer(1, "用户不存在");
		JSONObject a = answer(0, "");
		a.put("ReturaData", userInfo(m));
		return a;
	}

	private JSONObject registerIm(Map<String, String> q) {
		JSONObject m = byUserId(q.get("UserId"));
		if (m == null) return answer(1, "用户不存在");
		if (!"0".equals(q.get("UserType"))) return answer(2, "用户类型不正确");
		if (m.getString("ImId") == null || m.getString("ImId").isEmpty()) {
			m.put("ImId", "pat_" + m.getString("UserId"));
			m.put("ImName", q.get("UserName") != null ? q.get("UserName") : m.getString("MemberAccount"));
		}
		JSONObject a = answer(0, "IM账号已注册");
		a.put("ReturaData", new JSONObject(true).fluentPut("ImId", m.getString("ImId")));
		return a;
	}

	private JSONObject userConsultations(Map<String, String> q) {
		JSONObject m = byUserId(q.get("id"));
		if (m == null) return answer(1, "用户不存在");
		List<String> types = Arrays.asList(String.valueOf(q.get("Type")).split(","));
		List<JSONObject> found = new ArrayList<>();
		for (JSONObject c : consultations) {
			if (m != null && c.getString("UserId").equals(m.getString("UserId")) && types.contains(c.getString("Type")))
				found.add(c);
		}
		found.sort((l, r) -> r.getString("StartTime").compareTo(l.getString("StartTime")));
		int index = Math.max(1, parseInt(q.get("pageIndex"), 1));
		int size = Math.max(1, parseInt(q.get("pageSize"), 20));
		long from = Math.min((long) (index - 1) * size, found.size());
		JSONArray records = new JSONArray();
		for (JSONObject c : found.subList((int) from, (int) Math.min(from + size, found.size()))) records.add(record(c, m));
		JSONObject a = answer(0, "");
		a.put("TotalCount", found.size());
		a.put("RecordList", records);
		return a;
	}

	private JSONObject consultationDoctor(String consultId) {
		JSONObject c = consultation(consultId);
		if (c == null) {
			JSONObject a = answer(1, "咨询不存在：" + consultId);
			a.put("ReturnData", "");
			return a;
		}
		JSONObject d = doctors.get(c.getString("DoctorId"));
		JSONObject info = new JSONObject(true);
		info.put("HxId", "doc_" + d.getString("DoctorId"));
		info.put("ConsultId", c.getString("ConsultId"));
		info.put("PrescriptionId", c.getString("PrescriptionId"));
		info.put("PrescriptionName", c.getString("PrescriptionName"));
		info.put("DoctorId", d.getString("DoctorId"));
		info.put("DoctorName", d.getString("DoctorName"));
		info.put("Depart", d.getString("Depart"));
		info.put("HeadImg", d.getString("HeadImg"));
		info.put("HistoryPreUrl", url() + MEMBER + "/myinfo/MyInfo/PrescriptionInfo");
		info.put("DoctorInfoUr", url() + MEMBER + "/medical/medical/doctorinfo?id=" + d.getString("DoctorId")
				+ "&MedicalRecordId=" + c.getString("MedicalRecordId"));
		info.put("Status", c.getString("Type"));
		JSONObject a = answer(0, "");
		a.put("ReturnData", info);
		return a;
	}

	/** A consultation as bean DoctorMessage reads it. */
	private JSONObject record(JSONObject c, JSONObject member) {
		JSONObject d = doctors.get(c.getString("DoctorId"));
		JSONObject o = new JSONObject(true);
		o.put("ConsultId", c.getString("ConsultId"));
		o.put("MedicalRecordId", c.getString("MedicalRecordId"));
		o.put("MedicalTitle", c.getString("MedicalTitle"));
		o.put("Disease", c.getString("Disease"));
		o.put("Type", c.getIntValue("Type"));
		o.put("StartTime", c.getString("StartTime"));
		o.put("UserId", member.getString("UserId"));
		o.put("UserName", member.getString("MemberName"));
		o.put("UserHeaderUrl", member.getString("PicturePath"));
		o.put("DoctorID", d.getString("DoctorId"));
		o.put("DoctorName", d.getString("DoctorName"));
		o.put("Depart", d.getString("Depart"));
		o.put("DoctorHeaderUrl", d.getString("HeadImg"));
		o.put("HX_UserName", "doc_" + d.getString("DoctorId"));
		return o;
	}

	// ---- state look-ups shared with MemberSite ----

	JSONObject byUserId(String userId) {
		for (JSONObject m : members.values()) if (m.getString("UserId").equals(userId)) return m;
		return null;
	}

	JSONObject consultation(String consultId) {
		for (JSONObject c : consultations) if (c.getString("ConsultId").equals(consultId)) return c;
		return null;
	}

	static JSONObject userInfo(JSONObject m) {
		JSONObject o = new JSONObject(true);
		for (String f : USER_FIELDS) if (m.containsKey(f)) o.put(f, m.get(f));
		return o;
	}

	// ---- HTTP helpers ----

	static int parseInt(String s, int dflt) {
		try {
			return Integer.parseInt(s);
		} catch (NumberFormatException e) {
			return dflt;
		}
	}

	/** Query parameters plus, for a form POST, the body's parameters (UTF-8). */
	static Map<String, String> params(HttpExchange ex) throws IOException {
		Map<String, String> q = new LinkedHashMap<>();
		decode(ex.getRequestURI().getRawQuery(), q);
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.startsWith("application/x-www-form-urlencoded"))
			decode(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8), q);
		return q;
	}

	private static void decode(String raw, Map<String, String> into) throws IOException {
		if (raw == null || raw.isEmpty()) return;
		for (String pair : raw.split("&")) {
			int i = pair.indexOf('=');
			String k = URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), "UTF-8");
			into.put(k, i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
		}
	}

	static void send(HttpExchange ex, int status, String type, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
		ex.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		byte[] b = new byte[4096];
		for (int n; (n = in.read(b)) != -1;) buf.write(b, 0, n);
		return buf.toByteArray();
	}
}
