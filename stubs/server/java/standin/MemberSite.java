// Stand-in for the service's backend: the member web site (TCMMemberUrl = url()+"/member") as plain
// HTML pages built from StandInServer's in-memory data. The login page passes its result to
// window.android.LoginJsNotify(...) and sets the session cookie that the other member pages read.
package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

class MemberSite {

	static final String COOKIE = "TcmSession";

	private final StandInServer s;
	private final Map<String, String> sessions = new HashMap<>(); // session id -> UserId

	MemberSite(StandInServer server) {
		s = server;
	}

	/** path: the request path after "/member"; called with the server's lock held. */
	void handle(HttpExchange ex, String path) throws IOException {
		Map<String, String> q = StandInServer.params(ex);
		String p = path.toLowerCase();
		JSONObject user = s.byUserId(sessions.get(cookie(ex)));
		String m = s.url() + StandInServer.MEMBER;
		if (p.isEmpty() || p.equals("/") || p.equals("/home/index")) {
			home(ex, user, m);
		} else if (p.equals("/home/login")) {
			login(ex, q);
		} else if (p.equals("/home/agreement")) {
			page(ex, 200, "用户协议", "<p>" + esc(s.siteTexts.getString("Agreement")) + "</p>");
		} else if (p.equals("/home/about")) {
			StringBuilder b = new StringBuilder("<p>" + esc(s.siteTexts.getString("About")) + "</p><ul>");
			for (JSONObject h : s.hospitals.values())
				b.append("<li>").append(esc(h.getString("HospitalName"))).append("：").append(esc(h.getString("ServiceTip"))).append("</li>");
			page(ex, 200, "关于我们", b.append("</ul>").toString());
		} else if (p.equals("/medical/medical/doctorinfo")) {
			JSONObject d = s.doctors.get(q.get("id"));
			if (d == null) page(ex, 404, "医生介绍", "<p>没有这位医生：" + esc(q.get("id")) + "</p>");
			else page(ex, 200, "医生介绍", "<h2>" + esc(d.getString("DoctorName")) + "</h2><p>" + esc(d.getString("Title"))
					+ " · " + esc(d.getString("Depart")) + "</p><p>" + esc(d.getString("Intro")) + "</p>");
		} else if (user == null) {
			page(ex, 401, "请先登录", "<p>请先登录会员账号。</p>");
		} else if (p.equals("/myinfo/myinfo/prescriptioninfo")) {
			StringBuilder b = new StringBuilder("<ul>");
			for (JSONObject c : s.consultations)
				if (mine(c, user) && !c.getString("PrescriptionName").isEmpty())
					b.append("<li>").append(esc(c.getString("StartTime"))).append(" ").append(esc(c.getString("PrescriptionName")))
							.append("（").append(esc(doctor(c).getString("DoctorName"))).append("）</li>");
			page(ex, 200, "我的处方", b.append("</ul>").toString());
		} else if (p.equals("/myinfo/myinfo/heathindex")) {
			StringBuilder b = new StringBuilder("<table>");
			JSONArray health = user.getJSONArray("Health");
			if (health != null) for (Object o : health) {
				JSONObject h = (JSONObject) o;
				b.append("<tr><td>").append(esc(h.getString("Name"))).append("</td><td>").append(esc(h.getString("Value")))
						.append("</td><td>").append(esc(h.getString("Date"))).append("</td></tr>");
			}
			page(ex, 200, "健康档案", b.append("</table>").toString());
		} else if (p.equals("/myinfo/myinfo/personalinfo")) {
			personalInfo(ex, q, user);
		} else if (p.startsWith("/medical/medical/detail/")) {
			JSONObject c = null;
			for (JSONObject x : s.consultations)
				if (mine(x, user) && x.getString("MedicalRecordId").equals(path.substring(24))) c = x;
			if (c == null) page(ex, 404, "病历详情", "<p>没有这份病历。</p>");
			else page(ex, 200, "病历详情", "<h2>" + esc(c.getString("MedicalTitle")) + "</h2><p>诊断：" + esc(c.getString("Disease"))
					+ "</p><p>" + esc(c.getString("Detail")) + "</p><p>医生：" + esc(doctor(c).getString("DoctorName")) + "</p>");
		} else if (p.equals("/medical/chat") || p.equals("/medical/gotalkbymedicalid")) {
			JSONObject c = null;
			for (JSONObject x : s.consultations)
				if (mine(x, user) && x.getString(p.equals("/medical/chat") ? "ConsultId" : "MedicalRecordId").equals(q.get("id"))) c = x;
			if (c == null) page(ex, 404, "咨询", "<p>没有这次咨询。</p>");
			else page(ex, 200, "咨询", "<p>与 " + esc(doctor(c).getString("DoctorName")) + " 医生的咨询：" + esc(c.getString("MedicalTitle"))
					+ "</p><p>请在客户端中继续对话。</p>");
		} else {
			page(ex, 404, "页面不存在", "<p>页面不存在：" + esc(path) + "</p>");
		}
	}

	/** The member home page: the doctors (ordinary links) and, when logged in, the member's consultations
	 * with a chat link (stays in the page) and a "/medical/chat" link (opens the chat in the app). */
	private void home(HttpExchange ex, JSONObject user, String m) throws IOException {
		StringBuilder b = new StringBuilder("<h3>名医</h3><ul>");
		for (JSONObject d : s.doctors.values())
			b.append("<li><a href=\"").append(m).append("/medical/medical/doctorinfo?id=").append(d.getString("DoctorId"))
					.append("&amp;MedicalRecordId=0\">").append(esc(d.getString("DoctorName"))).append("（").append(esc(d.getString("Depart")))
					.append("）</a></li>");
		b.append("</ul>");
		if (user == null) {
			b.append("<p>登录后可查看您的咨询。</p>");
		} else {
			b.append("<h3>").append(esc(user.getString("NickName") != null ? user.getString("NickName") : user.getString("MemberName")))
					.append(" 的咨询</h3><ul>");
			for (JSONObject c : s.consultations) {
				if (!mine(c, user)) continue;
				b.append("<li>").append(esc(c.getString("StartTime"))).append(" ").append(esc(doctor(c).getString("DoctorName")))
						.append(" <a href=\"").append(m).append("/medical/GoTalkByMedicalId?id=").append(c.getString("MedicalRecordId"))
						.append("\">查看对话</a> <a href=\"").append(m).append("/medical/chat?id=").append(c.getString("ConsultId"))
						.append("\">咨询医生</a></li>");
			}
			b.append("</ul>");
		}
		b.append("<p><a href=\"").append(m).append("/home/about\">关于我们</a></p>");
		page(ex, 200, "看中医", b.toString());
	}

	private void login(HttpExchange ex, Map<String, String> q) throws IOException {
		String account = q.get("account"), password = q.get("password");
		JSONObject m = account == null ? null : s.members.get(account);
		int code;
		String msg;
		if (account == null || account.isEmpty() || password == null || password.isEmpty()) {
			code = 1;
			msg = "账号或密码不能为空";
		} else if (m == null) {
			code = 2;
			msg = "账号不存在";
		} else if (!password.equals(m.getString("Password"))) {
			code = 3;
			msg = "密码错误";
		} else {
			code = 0;
			msg = "登录成功";
			m.put("ClientInfo", q.get("clientinfo"));
			String sid = UUID.randomUUID().toString();
			sessions.put(sid, m.getString("UserId"));
			ex.getResponseHeaders().add("Set-Cookie", COOKIE + "=" + sid + "; Path=/");
		}
		JSONObject result = new JSONObject(true);
		result.put("ReturnMsg", new JSONObject(true).fluentPut("ErrorCode", code).fluentPut("ErrorMsg", msg));
		result.put("ReturaData", code == 0 ? StandInServer.userInfo(m) : "");
		String arg = JSON.toJSONString(result.toJSONString()).replace("</", "<\\/");
		page(ex, 200, "登录", "<p>" + esc(msg) + "</p><script>window.android.LoginJsNotify(" + arg + ");</script>");
	}

	/** Shows the member's information as a form; a POST of the form saves the fields sent. */
	private void personalInfo(HttpExchange ex, Map<String, String> q, JSONObject user) throws IOException {
		String[] fields = {"NickName", "MemberName", "Sex", "Email", "Address"};
		String[] labels = {"昵称", "姓名", "性别", "邮箱", "地址"};
		boolean saved = "POST".equals(ex.getRequestMethod());
		if (saved) for (String f : fields) if (q.containsKey(f)) user.put(f, q.get(f));
		StringBuilder b = new StringBuilder(saved ? "<p>已保存</p>" : "");
		b.append("<form method=\"post\"><p>账号：").append(esc(user.getString("MemberAccount"))).append("</p>");
		for (int i = 0; i < fields.length; i++)
			b.append("<p>").append(labels[i]).append("：<input name=\"").append(fields[i]).append("\" value=\"")
					.append(esc(user.getString(fields[i]))).append("\"></p>");
		page(ex, 200, "个人信息", b.append("<button type=\"submit\">保存</button></form>").toString());
	}

	private boolean mine(JSONObject c, JSONObject user) {
		return c.getString("UserId").equals(user.getString("UserId"));
	}

	private JSONObject doctor(JSONObject c) {
		return s.doctors.get(c.getString("DoctorId"));
	}

	private static String cookie(HttpExchange ex) {
		String h = ex.getRequestHeaders().getFirst("Cookie");
		if (h != null) for (String part : h.split(";")) {
			String[] kv = part.trim().split("=", 2);
			if (kv.length == 2 && kv[0].equals(COOKIE)) return kv[1];
		}
		return null;
	}

	private static String esc(String v) {
		return v == null ? "" : v.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static void page(HttpExchange ex, int status, String title, String body) throws IOException {
		StandInServer.send(ex, status, "text/html", "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
				+ "<meta name=\"viewport\" content=\"width=device-width\"><title>" + esc(title) + "</title></head><body><h1>"
				+ esc(title) + "</h1>" + body + "</body></html>");
	}
}
