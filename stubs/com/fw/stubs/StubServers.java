// Stand-ins for the outside servers, on one local port (usage: StubServers <port> <folder>): /fm the FM
// file service (files in the folder, id = file name), /zy the ZY signing server, /jg the JG CA server.
package com.fw.stubs;

import cn.hutool.core.codec.Base64;
import cn.hutool.core.io.FileUtil;
import cn.hutool.core.io.IoUtil;
import cn.hutool.core.net.multipart.MultipartFormData;
import cn.hutool.core.util.IdUtil;
import cn.hutool.core.util.StrUtil;
import cn.hutool.core.util.URLUtil;
import cn.hutool.core.util.XmlUtil;
import cn.hutool.http.server.HttpServerRequest;
import cn.hutool.http.server.HttpServerResponse;
import cn.hutool.http.server.SimpleServer;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.fw.basicsbiz.third.jgca.server.util.MD5;
import com.fw.basicsbiz.utils.PdfHelper;
import com.fw.signature.enums.FmUrlEnum;
import com.itextpdf.text.pdf.BaseFont;
import com.itextpdf.text.pdf.PdfContentByte;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfStamper;
import com.lc.ibps.base.core.util.AppUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import static java.nio.charset.StandardCharsets.UTF_8;

import org.w3c.dom.Document;

public class StubServers {
	interface Handler {
		void handle(HttpServerRequest req, HttpServerResponse res) throws Exception;
	}

	public static void main(String[] args) {
		start(Integer.parseInt(args[0]), new File(args[1]).getAbsoluteFile());
	}

	public static SimpleServer start(int port, File folder) {
		SimpleServer server = new SimpleServer(port);
		Map<String, List<String>> tokens = new ConcurrentHashMap<String, List<String>>(); // token -> file ids ("*": all)
		on(server, FmUrlEnum.getFmOldFileToken, (req, res) -> json(res, 200, "type", "1", "data", token(tokens, "*")));
		on(server, FmUrlEnum.getFmNewFileDownLoadToken, (req, res) -> json(res, 200, "type", "1", "data",
				token(tokens, JSON.parseObject(req.getBody()).getJSONArray("wjid").toArray(new String[0]))));
		on(server, FmUrlEnum.downLoadFile, (req, res) -> {
			File file = file(folder, tokens, req.getParam("fid"), req.getParam("token"));
			if (file == null) {
				json(res, 404, "type", "0", "content", "文件不存在或令牌无效");
			} else {
				answer(res, 200, "application/octet-stream", FileUtil.readBytes(file));
			}
		});
		on(server, FmUrlEnum.uploadFile, (req, res) -> {
			MultipartFormData form = req.getMultipart();
			if (tokens.containsKey(StrUtil.nullToEmpty(form.getParam("token"))) && form.getFile("file") != null) {
				String id = IdUtil.simpleUUID() + "." + FileUtil.extName(form.getFile("file").getFileName());
				form.getFile("file").write(new File(folder, id));
				json(res, 200, "type", "1", "data", id);
			} else {
				json(res, 403, "type", "0", "content", "令牌无效或没有文件");
			}
		});
		on(server, FmUrlEnum.handWritSignaH5, (req, res) -> handWrite(folder, tokens, req, res, ""));
		on(server, FmUrlEnum.handWritSignaOp, (req, res) -> handWrite(folder, tokens, req, res, " " + req.getParam("opinion") + " " + req.getParam("date")));
		on(server, "/zy", StubServers::zy);
		Map<String, JSONObject> contracts = new ConcurrentHashMap<String, JSONObject>();
		on(server, "/jg/api/contract/start", (req, res) -> {
			contracts.put(req.getParam("contract_id"), (JSONObject) JSON.toJSON(req.getParams()));
			json(res, 200, "code", "0", "msg", "成功", "data", new JSONObject().fluentPut("contract_id", req.getParam("contract_id"))
					.fluentPut("download_url", url(req, "/jg/api/contract/download")));
		});
		on(server, "/jg/api/contract/sign", (req, res) -> {
			boolean known = contracts.containsKey(req.getParam("contract_id"));
			json(res, 200, "code", known ? "0" : "1", "msg", known ? "成功" : "合同不存在", "data", known ? new JSONObject().fluentPut("sign_url",
					url(req, "/jg/sign") + "&signer_code=" + URLUtil.encodeAll(req.getParam("signer_code"))) : null);
		});
		on(server, "/jg/api/contract/download", (req, res) -> {
			JSONObject contract = contracts.get(req.getParam("contract_id"));
			if (contract == null) {
				json(res, 404, "code", "1", "msg", "合同不存在");
			} else {
				res.setHeader("Content-Disposition", "attachment; filename=\"" + URLUtil.encodeAll(req.getParam("contract_id") + ".txt") + "\"");
				answer(res, 200, "text/plain", JSON.toJSONString(contract, true).getBytes(UTF_8));
			}
		});
		server.start();
		return server;
	}

	private static void handWrite(File folder, Map<String, List<String>> tokens, HttpServerRequest req, HttpServerResponse res, String more) throws Exception {
		File file = file(folder, tokens, req.getParam("fid"), req.getParam("token"));
		byte[] pdf = file == null ? null : FileUtil.readBytes(file);
		List<float[]> places = pdf == null || StrUtil.isEmpty(req.getParam("key")) ? Collections.<float[]>emptyList()
				: PdfHelper.findKeywordPostions(pdf, req.getParam("key"));
		if (places.isEmpty()) {
			json(res, 200, "type", pdf == null ? "0" : "4", "content", pdf == null ? "文件不存在或令牌无效" : "文件中没有关键词");
			return;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PdfStamper stamper = new PdfStamper(new PdfReader(pdf), out);
		for (float[] place : places) {
			write(stamper.getOverContent((int) place[0]), req.getParam("personName") + more, place[1], place[2] - 15);
		}
		stamper.close();
		String id = IdUtil.simpleUUID() + ".pdf";
		FileUtil.writeBytes(out.toByteArray(), new File(folder, id));
		json(res, 200, "type", "1", "data", id);
	}

	private static void zy(HttpServerRequest req, HttpServerResponse res) throws Exception {
		Document request = XmlUtil.parseXml(req.getBody());
		String json = text(request, "strJson"), userId = text(request, "strUserID");
		JSONArray boxes = StrUtil.isEmpty(json) ? new JSONArray() : JSON.parseArray(json);
		String answer = "{\"meta\":{\"errcode\":\"1\",\"errmsg\":\"缺少签章位置或用户\"}}";
		if (!boxes.isEmpty() && StrUtil.isNotEmpty(userId)) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			PdfStamper stamper = new PdfStamper(new PdfReader(Base64.decode(StrUtil.nullToEmpty(text(request, "strPDFPlain")))), out);
			for (JSONObject box : boxes.toJavaList(JSONObject.class)) {
				float zx = box.getFloatValue("zx"), zy = box.getFloatValue("zy"), yy = box.getFloatValue("yy");
				PdfContentByte canvas = stamper.getOverContent(box.getIntValue("pagenum"));
				canvas.rectangle(zx, zy, box.getFloatValue("yx") - zx, yy - zy);
				canvas.stroke();
				write(canvas, userId, zx + 5, (zy + yy) / 2);
			}
			stamper.close();
			answer = "{\"meta\":{\"errcode\":\"0\",\"errmsg\":\"成功\"},\"data\":{\"filedata\":\"" + Base64.encode(out.toByteArray()) + "\"}}";
		}
		soap(res, 200, "<ns:signFileWithHandResponse xmlns:ns=\"http://server.pdf.zy\"><ns:return>"
				+ XmlUtil.escape(answer) + "</ns:return></ns:signFileWithHandResponse>");
	}

	private static void on(SimpleServer server, FmUrlEnum fmUrl, Handler handler) {
		on(server, "/fm" + fmUrl.getKey(), handler);
	}

	private static void on(SimpleServer server, String path, Handler handler) {
		server.addAction(path, (req, res) -> {
			try {
				if (path.startsWith("/jg") && !MD5.toMD5(req.getHeader("appid") + "." + req.getHeader("time") + "."
						+ AppUtil.getProperty("JG_APP_SECURITY", "")).equals(req.getHeader("sign"))) {
					json(res, 401, "code", "401", "msg", "签名校验失败");
				} else {
					handler.handle(req, res);
				}
			} catch (Exception e) { // 500, as a SOAP fault: /zy answers so when the PDF cannot be read
				soap(res, 500, "<soapenv:Fault><faultcode>soapenv:Server</faultcode><faultstring>" + XmlUtil.escape(e.toString())
						+ "</faultstring><detail><PDFServerException>" + XmlUtil.escape(e.toString()) + "</PDFServerException></detail></soapenv:Fault>");
			}
		});
	}

	private static String token(Map<String, List<String>> tokens, String... fileIds) {
		String token = IdUtil.simpleUUID();
		tokens.put(token, Arrays.asList(fileIds));
		return token;
	}

	/** The file in the folder that the token opens, or null */
	private static File file(File folder, Map<String, List<String>> tokens, String fileId, String token) {
		List<String> fileIds = tokens.getOrDefault(StrUtil.nullToEmpty(token), Collections.<String>emptyList());
		File file = new File(folder, StrUtil.nullToEmpty(fileId));
		return (fileIds.contains("*") || fileIds.contains(fileId)) && file.isFile() && folder.equals(file.getParentFile()) ? file : null;
	}

	private static String url(HttpServerRequest req, String path) {
		return "http://" + req.getHeader("Host") + path + "?contract_id=" + URLUtil.encodeAll(req.getParam("contract_id"));
	}

	private static void write(PdfContentByte canvas, String text, float x, float y) throws Exception {
		canvas.beginText();
		canvas.setFontAndSize(BaseFont.createFont(), 10);
		canvas.showTextAligned(PdfContentByte.ALIGN_LEFT, text, x, y, 0);
		canvas.endText();
	}

	private static String text(Document document, String localName) {
		org.w3c.dom.NodeList nodes = document.getElementsByTagNameNS("*", localName);
		return nodes.getLength() == 0 ? null : nodes.item(0).getTextContent();
	}

	private static void json(HttpServerResponse res, int status, Object... namesAndValues) {
		JSONObject json = new JSONObject(true);
		for (int i = 0; i < namesAndValues.length; i += 2) {
			json.put((String) namesAndValues[i], namesAndValues[i + 1]);
		}
		answer(res, status, "application/json", json.toJSONString().getBytes(UTF_8));
	}

	private static void soap(HttpServerResponse res, int status, String body) {
		answer(res, status, "text/xml", ("<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\"><soapenv:Body>"
				+ body + "</soapenv:Body></soapenv:Envelope>").getBytes(UTF_8));
	}

	private static void answer(HttpServerResponse res, int status, String contentType, byte[] body) {
		res.setContentType(contentType + ";charset=UTF-8");
		res.send(status, body.length);
		IoUtil.write(res.getOut(), true, body);
	}
}
