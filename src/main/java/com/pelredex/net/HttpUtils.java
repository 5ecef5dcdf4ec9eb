/*
 * Builds and sends multipart/form-data POST requests by hand over HttpURLConnection. saveHelp and
 * saveShare send userid, title and content as text parts and each picture path as a file part.
 * sendPostFile sends one file with caller-given fields and turns any IOException into an empty
 * string. read drains a stream into a String and is shared with NetConnection.
 */
package com.pelredex.net;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * multipart/form-data 上传（UTF-8），在工作线程调用
 */
public class HttpUtils {

	/**
	 * 发布求助：文本字段userid、title、content，每张图片一个名为file的文件段
	 */
	public static String saveHelp(String url, String userid, String title, String content,
			List<String> pictures) throws IOException {
		// LinkedHashMap keeps the text parts in insertion order on the wire.
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("userid", userid);
		params.put("title", title);
		params.put("content", content);
		return postMultipart(url, params, pictures);
	}

	/**
	 * 发布分享，与saveHelp相同，只是地址不同
	 */
	public static String saveShare(String url, String userid, String title, String content,
			List<String> pictures) throws IOException {
		// Delegates to saveHelp, so the request body is identical and only the url differs.
		return saveHelp(url, userid, title, content, pictures);
	}

	/**
	 * 上传单个文件，失败时返回""
	 */
	public static String sendPostFile(String url, String filePath, Map<String, String> params) {
		try {
			// A non-200 status also becomes an IOException in postMultipart, so any failure
			// returns an empty string here.
			return postMultipart(url, params, Collections.singletonList(filePath));
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		}
	}

	private static String postMultipart(String url, Map<String, String> params, List<String> files)
			throws IOException {
		// The timestamp makes the boundary differ per request; it must not appear inside any
		// part's content.
		String boundary = "----pelredex" + System.currentTimeMillis();
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		OutputStream out = conn.getOutputStream();
		for (Map.Entry<String, String> e : params.entrySet()) {
			out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey()
					+ "\"\r\n\r\n" + e.getValue() + "\r\n").getBytes("UTF-8"));
		}
		byte[] buf = new byte[8192];
		for (String path : files) {
			File f = new File(path);
			// Content type is chosen by extension alone: a name ending in .png, in any case, is
			// image/png, and anything else is image/jpeg.
			out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\""
					+ f.getName() + "\"\r\nContent-Type: "
					+ (f.getName().toLowerCase().endsWith(".png") ? "image/png" : "image/jpeg")
					+ "\r\n\r\n").getBytes("UTF-8"));
			InputStream in = new FileInputStream(f);
			for (int n; (n = in.read(buf)) != -1;) {
				out.write(buf, 0, n);
			}
			in.close();
			// CRLF ends each file part before the next boundary.
			out.write("\r\n".getBytes("UTF-8"));
		}
		// The closing boundary has the trailing -- that ends the body.
		out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
		out.close();
		// Reading the status sends the request; anything but 200 is thrown as an IOException.
		int code = conn.getResponseCode();
		if (code != HttpURLConnection.HTTP_OK) {
			throw new IOException("HTTP " + code);
		}
		return read(conn.getInputStream(), "UTF-8");
	}

	/**
	 * 读取响应正文
	 */
	static String read(InputStream in, String charset) throws IOException {
		// Buffers the whole body, closes the stream, then decodes with the given charset, so
		// multi-byte characters split across reads still decode correctly.
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) != -1;) {
			bos.write(buf, 0, n);
		}
		in.close();
		return new String(bos.toByteArray(), charset);
	}
}
