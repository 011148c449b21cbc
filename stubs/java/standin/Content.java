package standin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Part of the stand-in for the app's backend servers: the detail pages and the books. A resource
 * of the table "resources" (statute, zixun, book, magazine) is shown with the record of
 * "resourceDetails" of the same searchType and id laid over it (content, bookPage, impDate,
 * detailUrl); articles come from "articles", reading-room regulations from "studyRegulations"
 * with their texts in "studyRegulationTexts". Whether the user keeps a thing among his favourites
 * is read as {@link Mine} keeps it: the table "favourites" (userId, objId, objType: 1 book,
 * 3 statute, 4 magazine; its id is the collectId), and for a reading-room regulation the table
 * "regulationCollects" (userName, regulationId).
 * <p>
 * A book's download is a zip built here from its data, holding {@code <bookid>.epub} (a small
 * EPUB of the title, author and text), served with range requests as the app resumes by them.
 */
final class Content {
	/** The download of a book or magazine: {@code ?id=<id>} (the app's bookid). */
	static final String BOOK_FILE = "/sjbdService/book/download";
	private static final String MEDIA = "http://media.example";
	/** Fixed time of every zip entry, so a book's file has the same bytes on every request. */
	private static final long ZIP_TIME = 1704067200000L;
	/** Regulations found per page (the app asks by pageIndex only). */
	private static final int PAGE_SIZE = 10;

	private final Store store;

	Content(Store store) {
		this.store = store;
	}

	void addTo(Map<String, StandIn.Route> routes) {
		routes.put("/sjbdService/statute/findById", this::statute);
		routes.put("/sjbdService/wcmService/wcmdoc", this::wcmDoc);
		routes.put("/sjbdService/fragment/findById", this::article);
		routes.put("/study/app/studyRegulationDetails.do", this::regulationDetails);
		routes.put("/study/app/studyRegulationSearch.do", this::regulationSearch);
		routes.put("/sjbdService/book/findById", this::book);
		routes.put("/sjbdService/magazine/findById", this::magazine);
		routes.put(BOOK_FILE, this::bookFile);
	}

	/** A statute: {id, statuteTitle, title, postDate, firstLevel, content, srcname, ..., isAddToFavourite, collectId, detailUrl}. */
	Reply statute(Call c) {
		JSONObject r = resource("statute", c.param("id", ""));
		if (r == null) {
			return error("该法规不存在");
		}
		r.put("statuteTitle", r.getString("title"));
		JSONObject cate = Catalogue.findNode(store.object("categories"), r.getString("cate"));
		r.put("firstLevel", cate == null ? r.getString("srcname") : cate.getString("name"));
		favourite(r, c.param("userId", null), r.getString("id"), "3");
		return Reply.json(r);
	}

	/** A news item (zixun): {id, title, dateTime, content, srcname, detailUrl}. */
	Reply wcmDoc(Call c) {
		JSONObject r = resource("zixun", c.param("docId", ""));
		if (r == null) {
			return error("该资讯不存在");
		}
		return Reply.json(r);
	}

	/** An article: {id, title, author, content, dateTime}. */
	Reply article(Call c) {
		JSONObject r = store.first("articles", Store.eq("id", c.param("id", "")));
		return r == null ? error("该文章不存在") : Reply.json(r);
	}

	/**
	 * One regulation of the reader's study: {code "200", list:{regulation:{local_regulations_*,
	 * create_time1}, collectType (2 kept among the favourites, else 1), sharelink}}.
	 */
	Reply regulationDetails(Call c) {
		JSONObject user = store.sessionUser(c.param("ssoSessionId"));
		String study = user == null ? null : user.getString("studyName");
		if (study == null) {
			return studyRefused(user);
		}
		String id = c.param("regulationId", "");
		JSONObject reg = store.first("studyRegulations", r -> study.equals(r.getString("study")) && id.equals(r.getString("local_regulations_id")));
		if (reg == null) {
			return studyAnswer("250", "该法规不存在", new JSONObject(true));
		}
		JSONObject list = new JSONObject(true);
		list.put("regulation", regulation(reg, study));
		list.put("collectType", Mine.regulationKept(store, user.getString("userName"), id) ? 2 : 1);
		list.put("sharelink", "http://www.portal.example/study/regulation/" + id + ".html");
		return studyAnswer("200", "", list);
	}

	/**
	 * The regulations of the reader's study whose title holds {@code title} (counted as a search):
	 * {code "200", list:[{total, list:[one page of {local_regulations_*, retype 9, dateTime}]}]}.
	 */
	Reply regulationSearch(Call c) {
		JSONObject user = store.sessionUser(c.param("ssoSessionId"));
		String study = user == null ? null : user.getString("studyName");
		if (study == null) {
			return studyRefused(user);
		}
		String key = c.param("title", null);
		Topics.countSearch(store, key);
		List<JSONObject> all = new ArrayList<>();
		for (JSONObject reg : store.select("studyRegulations", r -> study.equals(r.getString("study"))
				&& (key == null || String.valueOf(r.getString("local_regulations_title")).contains(key)))) {
			JSONObject hit = regulation(reg, study);
			hit.put("retype", 9);
			hit.put("dateTime", reg.getString("create_time1"));
			all.add(hit);
		}
		JSONObject first = new JSONObject(true);
		first.put("total", all.size());
		first.put("list", Store.page(all, c.intParam("pageIndex", 1), PAGE_SIZE));
		return studyAnswer("200", "", Collections.singletonList(first));
	}

	/** A book: {downloadInfo:[{type "epub", path, size}], book:{...its fields, isAddToFavourite, collectId}}. */
	Reply book(Call c) throws IOException {
		JSONObject r = resource("book", c.param("id", ""));
		if (r == null) {
			return error("该图书不存在");
		}
		favourite(r, c.param("userId", null), r.getString("bookid"), "1");
		JSONObject out = new JSONObject(true);
		out.put("downloadInfo", downloadInfo(r.getString("bookid"), r));
		out.put("book", r);
		return Reply.json(out);
	}

	/** A magazine: its fields at the top level, with downloadInfo, isAddToFavourite and collectId. */
	Reply magazine(Call c) throws IOException {
		JSONObject r = resource("magazine", c.param("id", ""));
		if (r == null) {
			return error("该期刊不存在");
		}
		favourite(r, c.param("userId", null), r.getString("id"), "4");
		r.put("downloadInfo", downloadInfo(r.getString("id"), r));
		return Reply.json(r);
	}

	/** The zip of a book or magazine ({@code id} its bookid), honouring a Range header. */
	Reply bookFile(Call c) throws IOException {
		String id = c.param("id", "");
		JSONObject r = resource("book", id);
		if (r == null) {
			r = resource("magazine", id);
		}
		if (r == null) {
			return Reply.status(404, "no such book: " + id);
		}
		return ranged(c, bookZip(id, r), "application/zip");
	}

	// ---------------------------------------------------------------- helpers

	/** The resource of this kind and id (a book also by its bookid) with its details laid over it, or null. */
	private JSONObject resource(String type, String id) {
		JSONObject r = store.first("resources", x -> type.equals(x.getString("searchType"))
				&& (id.equals(x.getString("id")) || "book".equals(type) && id.equals(x.getString("bookid"))));
		if (r == null) {
			return null;
		}
		JSONObject more = store.first("resourceDetails", x -> type.equals(x.getString("searchType")) && r.getString("id").equals(x.getString("id")));
		if (more != null) {
			more.remove("searchType");
			r.putAll(more);
		}
		if (r.getString("content") == null) {
			r.put("content", r.getString("remark") != null ? r.getString("remark") : "<p>" + r.getString("title") + "</p>");
		}
		return r;
	}

	/** Puts isAddToFavourite and collectId of the user's favourite (objId, objType) into {@code r}. */
	private void favourite(JSONObject r, String userId, String objId, String objType) {
		JSONObject fav = userId == null ? null : Mine.favourite(store, userId, objType, objId);
		r.put("isAddToFavourite", fav != null);
		r.put("collectId", fav == null ? "" : fav.getString("id"));
	}

	private JSONArray downloadInfo(String bookId, JSONObject r) throws IOException {
		JSONObject epub = new JSONObject(true);
		epub.put("type", "epub");
		epub.put("path", MEDIA + BOOK_FILE + "?id=" + bookId);
		epub.put("size", String.valueOf(bookZip(bookId, r).length));
		JSONArray a = new JSONArray();
		a.add(epub);
		return a;
	}

	/** {local_regulations_id, _title, _content, _class_name, create_time1} of a study regulation. */
	private JSONObject regulation(JSONObject reg, String study) {
		JSONObject out = new JSONObject(true);
		String id = reg.getString("local_regulations_id");
		out.put("local_regulations_id", id);
		out.put("local_regulations_title", reg.getString("local_regulations_title"));
		JSONObject text = store.first("studyRegulationTexts", Store.eq("local_regulations_id", id));
		out.put("local_regulations_content", text != null ? text.getString("local_regulations_content")
				: "<p>" + reg.getString("local_regulations_title") + "</p>");
		String className = "";
		for (JSONObject parent : store.select("studyRegulationClasses", Store.eq("study", study))) {
			JSONArray sons = parent.getJSONArray("sonsCategory");
			for (int i = 0; sons != null && i < sons.size(); i++) {
				if (sons.getJSONObject(i).getString("id").equals(reg.getString("typeId"))) {
					className = sons.getJSONObject(i).getString("name");
				}
			}
		}
		out.put("local_regulations_class_name", className);
		out.put("create_time1", reg.getString("create_time1"));
		return out;
	}

	private Reply studyRefused(JSONObject user) {
		return studyAnswer("250", user == null ? "请先登录" : "您还没有加入书屋", new JSONObject(true));
	}

	private static Reply studyAnswer(String code, String info, Object list) {
		JSONObject out = new JSONObject(true);
		out.put("code", code);
		out.put("info", info);
		out.put("list", list);
		return Reply.json(out);
	}

	/** The detail services' error form: {code "1", msg}. */
	static Reply error(String msg) {
		JSONObject out = new JSONObject(true);
		out.put("code", "1");
		out.put("msg", msg);
		return Reply.json(out);
	}

	/**
	 * The bytes, or the part a "Range: bytes=from-[to]" header asks for (206 with Content-Range;
	 * 416 when it starts past the end).
	 */
	static Reply ranged(Call c, byte[] data, String type) {
		String range = c.header("Range");
		if (range == null || !range.trim().startsWith("bytes=")) {
			return new Reply(200, type, data).header("Accept-Ranges", "bytes");
		}
		String spec = range.trim().substring(6).split(",")[0].trim();
		int dash = spec.indexOf('-');
		long from;
		long to;
		try {
			if (dash == 0) { // the last n bytes
				from = Math.max(0, data.length - Long.parseLong(spec.substring(1)));
				to = data.length - 1L;
			} else {
				from = Long.parseLong(spec.substring(0, dash));
				to = dash == spec.length() - 1 ? data.length - 1L : Math.min(Long.parseLong(spec.substring(dash + 1)), data.length - 1L);
			}
		} catch (RuntimeException e) {
			return new Reply(200, type, data).header("Accept-Ranges", "bytes");
		}
		if (from >= data.length || from > to) {
			return Reply.status(416, "range not satisfiable").header("Content-Range", "bytes */" + data.length);
		}
		byte[] part = new byte[(int) (to - from + 1)];
		System.arraycopy(data, (int) from, part, 0, part.length);
		return new Reply(206, type, part).header("Accept-Ranges", "bytes")
				.header("Content-Range", "bytes " + from + "-" + to + "/" + data.length);
	}

	/** The zip holding {@code <bookid>.epub}. */
	static byte[] bookZip(String bookId, JSONObject r) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(out)) {
			ZipEntry e = new ZipEntry(bookId + ".epub");
			e.setTime(ZIP_TIME);
			zip.putNextEntry(e);
			zip.write(epub(bookId, r));
			zip.closeEntry();
		}
		return out.toByteArray();
	}

	/** A small EPUB 2 book: mimetype (stored, first), container, package, toc and one chapter. */
	static byte[] epub(String bookId, JSONObject r) throws IOException {
		String title = xml(r.getString("title") + (r.getString("issue") != null ? " " + r.getString("issue") : ""));
		String author = xml(r.getString("author") != null ? r.getString("author") : String.valueOf(r.getString("publisher")));
		String body = r.getString("content") != null ? r.getString("content") : "<p>" + title + "</p>";
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(out)) {
			byte[] mime = "application/epub+zip".getBytes(StandardCharsets.US_ASCII);
			ZipEntry m = new ZipEntry("mimetype");
			m.setMethod(ZipEntry.STORED);
			m.setSize(mime.length);
			CRC32 crc = new CRC32();
			crc.update(mime);
			m.setCrc(crc.getValue());
			m.setTime(ZIP_TIME);
			zip.putNextEntry(m);
			zip.write(mime);
			zip.closeEntry();
			put(zip, "META-INF/container.xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
					+ "<container version=\"1.0\" xmlns=\"urn:oasis:names:tc:opendocument:xmlns:container\">"
					+ "<rootfiles><rootfile full-path=\"OEBPS/content.opf\" media-type=\"application/oebps-package+xml\"/></rootfiles></container>\n");
			put(zip, "OEBPS/content.opf", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
					+ "<package xmlns=\"http://www.idpf.org/2007/opf\" version=\"2.0\" unique-identifier=\"bookid\">"
					+ "<metadata xmlns:dc=\"http://purl.org/dc/elements/1.1/\"><dc:title>" + title + "</dc:title>"
					+ "<dc:creator>" + author + "</dc:creator><dc:language>zh</dc:language>"
					+ "<dc:identifier id=\"bookid\">urn:standin:book:" + xml(bookId) + "</dc:identifier></metadata>"
					+ "<manifest><item id=\"ncx\" href=\"toc.ncx\" media-type=\"application/x-dtbncx+xml\"/>"
					+ "<item id=\"c1\" href=\"chapter1.xhtml\" media-type=\"application/xhtml+xml\"/></manifest>"
					+ "<spine toc=\"ncx\"><itemref idref=\"c1\"/></spine></package>\n");
			put(zip, "OEBPS/toc.ncx", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
					+ "<ncx xmlns=\"http://www.daisy.org/z3986/2005/ncx/\" version=\"2005-1\">"
					+ "<head><meta name=\"dtb:uid\" content=\"urn:standin:book:" + xml(bookId) + "\"/></head>"
					+ "<docTitle><text>" + title + "</text></docTitle><navMap><navPoint id=\"n1\" playOrder=\"1\">"
					+ "<navLabel><text>" + title + "</text></navLabel><content src=\"chapter1.xhtml\"/></navPoint></navMap></ncx>\n");
			put(zip, "OEBPS/chapter1.xhtml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
					+ "<html xmlns=\"http://www.w3.org/1999/xhtml\"><head><title>" + title + "</title></head><body>"
					+ "<h1>" + title + "</h1><p>" + author + "</p>" + body + "</body></html>\n");
		}
		return out.toByteArray();
	}

	private static void put(ZipOutputStream zip, String name, String text) throws IOException {
		ZipEntry e = new ZipEntry(name);
		e.setTime(ZIP_TIME);
		zip.putNextEntry(e);
		zip.write(text.getBytes(StandardCharsets.UTF_8));
		zip.closeEntry();
	}

	private static String xml(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
