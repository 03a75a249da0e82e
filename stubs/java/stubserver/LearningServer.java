/*
 * A stand-in for the online school's learning server, for local runs and tests.
 * Serves the JSON API at /api_v3 (?k=NAME&..., GET query or urlencoded form) and the plain
 * files its answers point at: images, pages, section videos, /update.xml and the package.
 * All state lives in memory, loaded fresh from the seed file (system property "learning.seed",
 * default stubs/learning-seed.json) on each start; every answer is computed from that state.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LearningServer {
	private static final int PAGE_SIZE = 5;		// rows per page of info_list / lesson_list
	private static final int TOP_SIZE = 10;		// rows of lesson_list_with_top
	private static final long FLAG_MS = 30000;	// user_timeflag: a flag younger than this blocks "check"

	/** The in-memory state, seeded from the data file; tests may adjust it. Guarded by itself. */
	public final JSONObject data;

	/** While set, /update.xml waits until it is counted down (a test's slow update document). */
	public volatile CountDownLatch updateGate;

	private final HttpServer m_server;
	private final ExecutorService m_pool;
	private final String m_base;	// http://127.0.0.1:PORT

	/** An answer {"result":"error","code":N,"message":...}. */
	private static class Fail extends RuntimeException {
		private static final long serialVersionUID = 1L;
		final int m_code;
		Fail(int code, String message) { super(message); m_code = code; }
	}

	private LearningServer(int port) throws IOException, JSONException {
		String seed = System.getProperty("learning.seed", "stubs/learning-seed.json");
		data = new JSONObject(new String(Files.readAllBytes(Paths.get(seed)), StandardCharsets.UTF_8));
		m_server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		m_base = "http://127.0.0.1:" + getPort();
		m_pool = Executors.newCachedThreadPool();
		m_server.setExecutor(m_pool);
		m_server.createContext("/", this::handle);
		m_server.start();
	}

	/** Starts a server on port (0: a free one) with state fresh from the seed. */
	public static LearningServer start(int port) {
		try {
			return new LearningServer(port);
		} catch (IOException | JSONException e) {
			throw new IllegalStateException("learning server: " + e.getMessage(), e);
		}
	}

	public int getPort() { return m_server.getAddress().getPort(); }

	public void stop() {
		m_server.stop(0);
		m_pool.shutdownNow();
	}

	public static void main(String[] args) {
		LearningServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("learning server: " + s.m_base + "/api_v3");
	}

	// ---------------- dispatch ----------------

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			Map<String, String> q = params(ex);
			CountDownLatch gate = updateGate;
			if (gate != null && path.equals("/update.xml")) gate.await();
			synchronized (data) {
				if (path.equals("/api_v3") || path.equals("/api_v3/")) {
					String json = new JSONObject().put("response", api(q)).toString();
					send(ex, 200, "application/json; charset=utf-8", ascii(json).getBytes(StandardCharsets.UTF_8));
				} else {
					file(ex, path, q);
				}
			}
		} catch (Exception e) {
			send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	private JSONObject api(Map<String, String> q) throws JSONException {
		JSONObject r = new JSONObject().put("result", "ok").put("code", 0);
		try {
			String k = q.getOrDefault("k", "");
			switch (k) {
			case "user_login": userLogin(q, r); break;
			case "user_register": userRegister(q); break;
			case "user_suggest": userSuggest(q); break;
			case "user_start": userStart(r); break;
			case "user_timeflag": userTimeflag(q); break;
			case "info_classifylist": infoClassifylist(r); break;
			case "info_list": infoList(q, r); break;
			case "info_home": infoHome(r); break;
			case "lesson_classifylist": lessonClassifylist(r); break;
			case "lesson_list": lessonList(q, r); break;
			case "lesson_list_with_top": lessonTop(r); break;
			case "lesson_list_with_required": myLessons(q, r, "required"); break;
			case "lesson_list_with_attention": myLessons(q, r, "attention"); break;
			case "lesson_list_with_generally": myLessons(q, r, "generally"); break;
			case "lesson_info": lessonInfo(q, r); break;
			case "lesson_sections": lessonSections(q, r); break;
			case "lesson_attention": lessonAttention(q); break;
			case "lesson_generally": lessonGenerally(q); break;
			case "lesson_studylog": lessonStudylog(q); break;
			case "discuss_list": discussList(q, r); break;
			case "discuss_ask": discussAsk(q); break;
			case "discuss_reply": discussReply(q); break;
			default: throw new Fail(9, "未知接口: " + k);
			}
			return r;
		} catch (Fail f) {
			return new JSONObject().put("result", "error").put("code", f.m_code).put("message", f.getMessage());
		}
	}

	// ---------------- users ----------------

	private void userLogin(Map<String, String> q, JSONObject r) throws JSONException {
		JSONObject u = findBy("users", "username", need(q, "username"));
		if (u == null) throw new Fail(3, "用户名不存在");
		if (!u.getString("password").equals(need(q, "password"))) throw new Fail(4, "密码错误");
		if (!u.optBoolean("registered")) throw new Fail(1, "用户未注册");
		r.put("userinfo", new JSONObject().put("id", u.getInt("id")).put("real_name", u.getString("real_name"))
				.put("nick_name", u.getString("nick_name")).put("level", u.getInt("level")).put("fund", u.getInt("fund")));
	}

	private void userRegister(Map<String, String> q) throws JSONException {
		JSONObject u = user(q, true);
		u.put("real_name", need(q, "real_name")).put("id_card", need(q, "id_card")).put("registered", true);
	}

	private void userSuggest(Map<String, String> q) throws JSONException {
		JSONObject s = new JSONObject().put("title", need(q, "title")).put("content", need(q, "content"))
				.put("username", q.getOrDefault("username", "")).put("nickname", q.getOrDefault("nickname", ""))
				.put("realname", q.getOrDefault("realname", "")).put("date", now());
		arr(data, "suggestions").put(s);
	}

	private void userStart(JSONObject r) throws JSONException {
		JSONArray ads = new JSONArray();
		for (JSONObject a : objs(data.optJSONArray("ads")))
			ads.put(new JSONObject().put("img", img("ad", a.get("id"))).put("url", m_base + "/page/ad?id=" + a.get("id")));
		r.put("ad", ads);
	}

	private void userTimeflag(Map<String, String> q) throws JSONException {
		String action = need(q, "action");
		JSONObject u = user(q, false);		// a guest (no or unknown name) has no flag to keep
		long t = System.currentTimeMillis();
		switch (action) {
		case "check":
			if (u != null && t - u.optLong("timeflag") < FLAG_MS) throw new Fail(5, "您正在观看视频，请30秒后再重试");
			if (u != null) u.put("timeflag", t);
			break;
		case "ping": if (u != null) u.put("timeflag", t); break;
		case "reset": if (u != null) u.put("timeflag", 0); break;
		default: throw new Fail(2, "未知操作: " + action);
		}
	}

	// ---------------- information ----------------

	private void infoClassifylist(JSONObject r) throws JSONException {
		JSONArray out = new JSONArray();
		for (JSONObject c : objs(data.optJSONArray("info_classes")))
			out.put(new JSONObject().put("id", c.getInt("id")).put("name", c.getString("name")));
		r.put("classifylist", out);
	}

	private void infoList(Map<String, String> q, JSONObject r) throws JSONException {
		int cls = num(q, "classify", 0);
		if (cls != 0 && findBy("info_classes", "id", cls) == null) throw new Fail(3, "资讯分类不存在");
		JSONArray rows = new JSONArray();
		for (JSONObject n : page(news(cls), num(q, "page", 1)))
			rows.put(new JSONObject().put("id", n.getInt("id")).put("title", n.getString("title"))
					.put("summary", n.getString("summary")).put("issue_date", n.getString("issue_date")).put("url", newsUrl(n)));
		r.put("rows", rows).put("more_url", m_base + "/page/news_list?classify=" + cls);
	}

	private void infoHome(JSONObject r) throws JSONException {
		JSONArray industries = new JSONArray(), notices = new JSONArray();
		for (JSONObject c : objs(data.optJSONArray("info_classes"))) {
			String home = c.optString("home");
			for (JSONObject n : news(c.getInt("id"))) {
				JSONObject o = new JSONObject().put("id", n.getInt("id")).put("title", n.getString("title"))
						.put("img", img("news", n.get("id"))).put("url", newsUrl(n));
				if (home.equals("industries")) industries.put(o);
				if (home.equals("notices")) notices.put(o.put("summary", n.getString("summary")));
			}
		}
		r.put("industries", industries).put("notices", notices).put("schedule_url", m_base + "/page/schedule");
	}

	/** News of a classify (0: all), newest first. */
	private List<JSONObject> news(int cls) throws JSONException {
		List<JSONObject> out = new ArrayList<>();
		for (JSONObject n : objs(data.optJSONArray("news")))
			if (cls == 0 || n.getInt("classify") == cls) out.add(n);
		out.sort(Comparator.comparing((JSONObject n) -> n.optString("issue_date")).thenComparing(n -> n.optInt("id")).reversed());
		return out;
	}

	private String newsUrl(JSONObject n) throws JSONException { return m_base + "/page/news?id=" + n.getInt("id"); }

	// ---------------- lessons ----------------

	private void lessonClassifylist(JSONObject r) throws JSONException {
		JSONArray out = new JSONArray();
		for (JSONObject g : objs(data.optJSONArray("lesson_classes"))) {
			JSONArray kids = new JSONArray();
			int total = 0;
			for (JSONObject c : objs(g.optJSONArray("children"))) {
				int n = 0;
				for (JSONObject l : objs(data.optJSONArray("lessons")))
					if (l.getString("classify").equals(c.getString("code"))) n++;
				total += n;
				kids.put(classRow(c, g.getInt("id"), 2, n));
			}
			out.put(classRow(g, 0, 1, total).put("children", kids));
		}
		r.put("classifylist", out);
	}

	private JSONObject classRow(JSONObject c, int parent, int layer, int count) throws JSONException {
		return new JSONObject().put("id", c.getInt("id")).put("parent_id", parent).put("name", c.getString("name"))
				.put("layer", layer).put("code", c.getString("code")).put("lesson_count", count).put("children", new JSONArray());
	}

	private void lessonList(Map<String, String> q, JSONObject r) throws JSONException {
		String find = q.getOrDefault("find", ""), cls = q.getOrDefault("classify", "");
		List<JSONObject> hit = new ArrayList<>();
		for (JSONObject l : objs(data.optJSONArray("lessons")))
			if (l.getString("name").contains(find) && (cls.isEmpty() || cls.equals(l.getString("classify")))) hit.add(l);
		r.put("total", hit.size()).put("lessons", lessonRows(page(hit, num(q, "page", 1))));
	}

	private void lessonTop(JSONObject r) throws JSONException {
		List<JSONObject> all = objs(data.optJSONArray("lessons"));
		all.sort(Comparator.comparingInt((JSONObject l) -> l.optInt("score")).thenComparingInt(l -> l.optInt("score_num")).reversed());
		r.put("lessons", lessonRows(all.subList(0, Math.min(TOP_SIZE, all.size()))));
	}

	private void myLessons(Map<String, String> q, JSONObject r, String list) throws JSONException {
		List<JSONObject> mine = new ArrayList<>();
		for (Object code : strs(arr(user(q, true), list))) {
			JSONObject l = findBy("lessons", "code", code);
			if (l != null) mine.add(l);
		}
		r.put("lessons", lessonRows(mine));
	}

	private JSONArray lessonRows(List<JSONObject> lessons) throws JSONException {
		JSONArray out = new JSONArray();
		for (JSONObject l : lessons)
			out.put(new JSONObject().put("id", l.getInt("id")).put("code", l.getString("code")).put("name", l.getString("name"))
					.put("img", img("lesson", l.getString("code"))).put("is_download", l.getInt("is_download"))
					.put("intro", l.getString("intro")).put("score", l.getInt("score")).put("score_num", l.getInt("score_num"))
					.put("teacher", l.getString("teacher")));
		return out;
	}

	private void lessonInfo(Map<String, String> q, JSONObject r) throws JSONException {
		JSONObject l = lesson(q), u = user(q, false);	// an unknown user is answered as a guest
		String code = l.getString("code");
		int videoTime = 0;
		for (JSONObject s : sections(l)) videoTime += s.getInt("video_time");
		r.put("info", new JSONObject().put("id", l.getInt("id")).put("code", code).put("name", l.getString("name"))
				.put("score_num", l.getInt("score_num")).put("video_time", videoTime)
				.put("learned_time", u == null ? 0 : obj(u, "learned").optInt(code)).put("level", l.getInt("level"))
				.put("intro", l.getString("intro")).put("teacher_name", l.getString("teacher"))
				.put("teacher_intro", l.getString("teacher_intro")).put("is_required", flag(u, "required", code))
				.put("is_attention", flag(u, "attention", code)).put("is_generally", flag(u, "generally", code)));
	}

	private void lessonSections(Map<String, String> q, JSONObject r) throws JSONException {
		JSONObject l = lesson(q), u = user(q, false);
		JSONObject prog = u == null ? new JSONObject() : obj(u, "progress");
		JSONArray out = new JSONArray();
		int ci = 0;
		for (JSONObject ch : objs(l.optJSONArray("chapters"))) {
			String chCode = l.getString("code") + "-" + (++ci);
			int chTime = 0, si = 0;
			for (JSONObject s : objs(ch.optJSONArray("sections"))) chTime += s.getInt("video_time");
			out.put(sectionRow(ch, 0, 1, chCode, "", chTime, null));
			for (JSONObject s : objs(ch.optJSONArray("sections")))
				out.put(sectionRow(s, ch.getInt("id"), 2, chCode + "-" + (++si), m_base + "/video/" + s.getInt("id") + ".mp4",
						s.getInt("video_time"), prog.optJSONObject(String.valueOf(s.getInt("id")))));
		}
		r.put("sections", out);
	}

	private JSONObject sectionRow(JSONObject s, int parent, int layer, String code, String video, int time, JSONObject p)
			throws JSONException {
		return new JSONObject().put("id", s.getInt("id")).put("parent_id", parent).put("name", s.getString("name"))
				.put("layer", layer).put("code", code).put("video", video).put("video_time", String.valueOf(time))
				.put("cur_dot", p == null ? 0 : p.optInt("cur_dot")).put("max_dot", p == null ? 0 : p.optInt("max_dot"));
	}

	private void lessonAttention(Map<String, String> q) throws JSONException {
		JSONObject u = user(q, true);
		String code = lesson(q).getString("code"), action = need(q, "action");
		if (action.equals("attention")) {
			add(arr(u, "attention"), code);
			remove(arr(u, "generally"), code);
		} else if (action.equals("cancel")) {
			remove(arr(u, "attention"), code);
		} else {
			throw new Fail(2, "未知操作: " + action);
		}
	}

	private void lessonGenerally(Map<String, String> q) throws JSONException {
		JSONObject u = user(q, true);
		String code = lesson(q).getString("code");
		if (flag(u, "required", code) + flag(u, "attention", code) == 0) add(arr(u, "generally"), code);
	}

	private void lessonStudylog(Map<String, String> q) throws JSONException {
		JSONObject u = user(q, true), l = lesson(q), s = null;
		int sid = num(q, "section_id", -1);
		for (JSONObject x : sections(l)) if (x.getInt("id") == sid) s = x;
		if (s == null) throw new Fail(3, "章节不存在");
		int study = num(q, "study_time", -1), end = num(q, "end_dot", -1), start = num(q, "start_dot", 0);
		if (study < 0 || end < 0) throw new Fail(2, "参数错误");
		end = Math.min(end, s.getInt("video_time"));
		arr(data, "studylog").put(new JSONObject().put("username", u.getString("username")).put("course_code", l.getString("code"))
				.put("section_id", sid).put("start_time", q.getOrDefault("start_time", "")).put("finish_time", q.getOrDefault("finish_time", ""))
				.put("study_time", study).put("start_dot", start).put("end_dot", end));
		JSONObject p = obj(obj(u, "progress"), String.valueOf(sid));
		p.put("cur_dot", end).put("max_dot", Math.max(end, p.optInt("max_dot")));
		JSONObject learned = obj(u, "learned");
		learned.put(l.getString("code"), learned.optInt(l.getString("code")) + study);
	}

	private List<JSONObject> sections(JSONObject l) throws JSONException {
		List<JSONObject> out = new ArrayList<>();
		for (JSONObject ch : objs(l.optJSONArray("chapters"))) out.addAll(objs(ch.optJSONArray("sections")));
		return out;
	}

	// ---------------- discussions ----------------

	private void discussList(Map<String, String> q, JSONObject r) throws JSONException {
		String code = q.get("course_code"), name = q.get("username");
		if (code == null && name == null) throw new Fail(2, "缺少参数 course_code 或 username");
		List<JSONObject> hit = new ArrayList<>();
		for (JSONObject d : objs(data.optJSONArray("discussions")))
			if (code != null ? code.equals(d.getString("course_code")) : name.equals(d.getString("username"))) hit.add(d);
		hit.sort(Comparator.comparingInt((JSONObject d) -> d.optInt("id")).reversed());
		JSONArray out = new JSONArray();
		for (JSONObject d : hit) {
			List<JSONObject> replies = objs(d.optJSONArray("replies"));
			JSONObject l = findBy("lessons", "code", d.getString("course_code"));
			out.put(new JSONObject().put("id", d.getInt("id")).put("title", d.getString("title")).put("nickname", d.getString("nickname"))
					.put("create_date", d.getString("create_date"))
					.put("last_reply_nickname", replies.isEmpty() ? "" : replies.get(replies.size() - 1).getString("nickname"))
					.put("course_code", d.getString("course_code")).put("course_name", l == null ? "" : l.getString("name"))
					.put("url", m_base + "/page/discuss?id=" + d.getInt("id") + "&username={username}&nickname={nickname}"));
		}
		r.put("discusslist", out);
	}

	private void discussAsk(Map<String, String> q) throws JSONException {
		JSONObject u = user(q, true), l = lesson(q);
		String title = need(q, "title"), content = need(q, "content");
		int id = 0;
		for (JSONObject d : objs(data.optJSONArray("discussions"))) id = Math.max(id, d.getInt("id"));
		String nick = q.getOrDefault("nickname", "").trim();
		arr(data, "discussions").put(new JSONObject().put("id", id + 1).put("course_code", l.getString("code"))
				.put("username", u.getString("username")).put("nickname", nick.isEmpty() ? u.getString("nick_name") : nick)
				.put("create_date", now()).put("title", title).put("content", content).put("replies", new JSONArray()));
	}

	private void discussReply(Map<String, String> q) throws JSONException {
		JSONObject u = user(q, true), d = findBy("discussions", "id", need(q, "discuss_id"));
		if (d == null) throw new Fail(3, "讨论不存在");
		String nick = q.getOrDefault("nickname", "").trim();
		arr(d, "replies").put(new JSONObject().put("nickname", nick.isEmpty() ? u.getString("nick_name") : nick)
				.put("date", now()).put("content", need(q, "content")));
	}

	// ---------------- plain files ----------------

	private static final Pattern IMG = Pattern.compile("/img/(news|lesson|ad)/([^/]+)\\.png");
	private static final Pattern VIDEO = Pattern.compile("/video/(\\d+)\\.mp4");

	private void file(HttpExchange ex, String path, Map<String, String> q) throws IOException, JSONException {
		JSONObject up = data.getJSONObject("update");
		Matcher m;
		if (path.equals("/update.xml")) {
			String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<update><version>" + esc(up.getString("version"))
					+ "</version><url>" + esc(packageUrl()) + "</url><date>" + esc(up.getString("date")) + "</date></update>\n";
			send(ex, 200, "text/xml; charset=utf-8", xml.getBytes(StandardCharsets.UTF_8));
		} else if (packageUrl().equals(m_base + path)) {
			bytes(ex, "application/vnd.android.package-archive", up.getInt("size"), up.getString("version").hashCode());
		} else if ((m = VIDEO.matcher(path)).matches()) {
			JSONObject s = null;
			for (JSONObject l : objs(data.optJSONArray("lessons")))
				for (JSONObject x : sections(l)) if (String.valueOf(x.getInt("id")).equals(m.group(1))) s = x;
			if (s == null) notFound(ex);
			else bytes(ex, "video/mp4", s.getInt("size"), s.getInt("id"));
		} else if ((m = IMG.matcher(path)).matches()) {
			String kind = m.group(1), id = m.group(2);
			boolean known = kind.equals("lesson") ? findBy("lessons", "code", id) != null
					: findBy(kind.equals("ad") ? "ads" : "news", "id", id) != null;
			if (known) send(ex, 200, "image/png", png(path.hashCode()));
			else notFound(ex);
		} else if (path.startsWith("/page/")) {
			String html = html(path.substring(6), q);
			if (html == null) notFound(ex);
			else send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
		} else {
			notFound(ex);
		}
	}

	private String packageUrl() throws JSONException {
		return m_base + "/download/app-" + data.getJSONObject("update").getString("version") + ".apk";
	}

	/** Generated bytes of a given length; a Range: bytes=N- or N-M request gets that part with 206. */
	private static void bytes(HttpExchange ex, String type, int len, int seed) throws IOException {
		byte[] all = new byte[len];
		for (int i = 0; i < len; i++) all[i] = (byte) (i * 131 + seed * 7 + (i >>> 9));
		String range = ex.getRequestHeaders().getFirst("Range");
		Matcher m = range == null ? null : Pattern.compile("bytes=(\\d+)-(\\d*)").matcher(range.trim());
		ex.getResponseHeaders().set("Accept-Ranges", "bytes");
		if (m == null || !m.matches()) {
			send(ex, 200, type, all);
			return;
		}
		long from = Long.parseLong(m.group(1)), to = m.group(2).isEmpty() ? len - 1 : Math.min(Long.parseLong(m.group(2)), len - 1);
		if (from >= len || from > to) {
			ex.getResponseHeaders().set("Content-Range", "bytes */" + len);
			send(ex, 416, "text/plain", new byte[0]);
			return;
		}
		ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + len);
		send(ex, 206, type, java.util.Arrays.copyOfRange(all, (int) from, (int) to + 1));
	}

	/** A small PNG in one solid colour. */
	private static byte[] png(int seed) throws IOException {
		BufferedImage im = new BufferedImage(160, 90, BufferedImage.TYPE_INT_RGB);
		Color c = Color.getHSBColor((seed & 0xFFFF) / 65536f, 0.5f, 0.8f);
		for (int y = 0; y < 90; y++) for (int x = 0; x < 160; x++) im.setRGB(x, y, c.getRGB());
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(im, "png", out);
		return out.toByteArray();
	}

	/** The HTML page named name, or null. */
	private String html(String name, Map<String, String> q) throws JSONException {
		StringBuilder b = new StringBuilder();
		String title;
		if (name.equals("news") || name.equals("ad")) {
			JSONObject n = findBy(name.equals("news") ? "news" : "ads", "id", q.getOrDefault("id", ""));
			if (n == null) return null;
			title = n.getString("title");
			b.append("<p>").append(esc(n.optString("issue_date"))).append("</p><p>").append(esc(n.getString("content"))).append("</p>");
		} else if (name.equals("news_list")) {
			title = "资讯列表";
			for (JSONObject n : news(num(q, "classify", 0)))
				b.append("<p><a href=\"").append(esc(newsUrl(n))).append("\">").append(esc(n.getString("title"))).append("</a> ")
						.append(esc(n.getString("issue_date"))).append("</p>");
		} else if (name.equals("discuss")) {
			JSONObject d = findBy("discussions", "id", q.getOrDefault("id", ""));
			if (d == null) return null;
			title = d.getString("title");
			b.append("<p>").append(esc(d.getString("nickname"))).append(" ").append(esc(d.getString("create_date"))).append("</p><p>")
					.append(esc(d.getString("content"))).append("</p>");
			for (JSONObject rp : objs(d.optJSONArray("replies")))
				b.append("<p>").append(esc(rp.getString("nickname"))).append(" ").append(esc(rp.getString("date"))).append(": ")
						.append(esc(rp.getString("content"))).append("</p>");
			b.append("<p>当前用户: ").append(esc(q.getOrDefault("nickname", ""))).append(" (").append(esc(q.getOrDefault("username", ""))).append(")</p>");
		} else if (name.equals("schedule")) {
			title = "课程安排";
			for (JSONObject l : objs(data.optJSONArray("lessons")))
				b.append("<p>").append(esc(l.getString("code"))).append(" ").append(esc(l.getString("name"))).append(" 级别 ")
						.append(l.getInt("level")).append(" 讲师 ").append(esc(l.getString("teacher"))).append("</p>");
		} else {
			return null;
		}
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head><body><h1>"
				+ esc(title) + "</h1>" + b + "</body></html>";
	}

	// ---------------- helpers ----------------

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		if (body.length > 0) try (OutputStream o = ex.getResponseBody()) { o.write(body); }
	}

	private static void notFound(HttpExchange ex) throws IOException {
		send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
	}

	/** Query and urlencoded form parameters, decoded as UTF-8 (the form wins on a clash). */
	private static Map<String, String> params(HttpExchange ex) throws IOException {
		Map<String, String> m = new HashMap<>();
		parse(ex.getRequestURI().getRawQuery(), m);
		if (ex.getRequestMethod().equalsIgnoreCase("POST"))
			parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), m);
		return m;
	}

	private static void parse(String s, Map<String, String> m) {
		if (s == null) return;
		for (String kv : s.split("&")) {
			int i = kv.indexOf('=');
			if (!kv.isEmpty()) m.put(decode(i < 0 ? kv : kv.substring(0, i)), i < 0 ? "" : decode(kv.substring(i + 1)));
		}
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return s;	// a stray '%': keep it as sent
		}
	}

	private static String need(Map<String, String> q, String name) {
		String v = q.getOrDefault(name, "").trim();
		if (v.isEmpty()) throw new Fail(2, "缺少参数 " + name);
		return v;
	}

	private static int num(Map<String, String> q, String name, int def) {
		try {
			return q.containsKey(name) ? Integer.parseInt(q.get(name).trim()) : def;
		} catch (NumberFormatException e) {
			throw new Fail(2, "参数错误 " + name);
		}
	}

	/** The request's user; if required, a missing or unknown name fails. */
	private JSONObject user(Map<String, String> q, boolean required) throws JSONException {
		JSONObject u = findBy("users", "username", q.getOrDefault("username", ""));
		if (u == null && required) throw new Fail(3, "用户不存在");
		return u;
	}

	private JSONObject lesson(Map<String, String> q) throws JSONException {
		JSONObject l = findBy("lessons", "code", need(q, "course_code"));
		if (l == null) throw new Fail(3, "课程不存在");
		return l;
	}

	/** The first object in data[list] whose field, as a string, equals value. */
	private JSONObject findBy(String list, String field, Object value) throws JSONException {
		for (JSONObject o : objs(data.optJSONArray(list)))
			if (o.optString(field).equals(String.valueOf(value))) return o;
		return null;
	}

	private static int flag(JSONObject u, String list, String code) throws JSONException {
		return u != null && strs(arr(u, list)).contains(code) ? 1 : 0;
	}

	private static <T> List<T> page(List<T> all, int page) {
		int from = Math.min(all.size(), (Math.max(page, 1) - 1) * PAGE_SIZE);
		return all.subList(from, Math.min(all.size(), from + PAGE_SIZE));
	}

	private static List<JSONObject> objs(JSONArray a) throws JSONException {
		List<JSONObject> out = new ArrayList<>();
		for (int i = 0; a != null && i < a.length(); i++) out.add(a.getJSONObject(i));
		return out;
	}

	private static List<String> strs(JSONArray a) throws JSONException {
		List<String> out = new ArrayList<>();
		for (int i = 0; i < a.length(); i++) out.add(a.getString(i));
		return out;
	}

	/** o[key] as an array / object, created empty when missing. */
	private static JSONArray arr(JSONObject o, String key) throws JSONException {
		if (o.optJSONArray(key) == null) o.put(key, new JSONArray());
		return o.getJSONArray(key);
	}

	private static JSONObject obj(JSONObject o, String key) throws JSONException {
		if (o.optJSONObject(key) == null) o.put(key, new JSONObject());
		return o.getJSONObject(key);
	}

	private static void add(JSONArray a, String v) throws JSONException {
		if (!strs(a).contains(v)) a.put(v);
	}

	private static void remove(JSONArray a, String v) throws JSONException {
		for (int i = a.length() - 1; i >= 0; i--) if (a.getString(i).equals(v)) a.remove(i);
	}

	private String img(String kind, Object id) { return m_base + "/img/" + kind + "/" + id + ".png"; }

	private static String now() { return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()); }

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	/** JSON text with every non-ASCII char as \\uXXXX, so a reader decoding in any ASCII-based charset gets it right. */
	private static String ascii(String s) {
		StringBuilder b = new StringBuilder(s.length());
		for (char c : s.toCharArray()) b.append(c < 0x80 ? String.valueOf(c) : String.format("\\u%04x", (int) c));
		return b.toString();
	}
}
