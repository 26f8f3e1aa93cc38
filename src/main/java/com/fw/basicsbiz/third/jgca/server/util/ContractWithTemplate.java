/*
 * Helpers for a remote contract-signing service, each built on a SendUtil request that carries the
 * signature headers. Two calls start a contract from a template and request signing access, each
 * with a fresh 32-character business id and the current time, and return the parsed JSON reply.
 * The download methods save a response body into a directory, under either the server-supplied
 * name, checked to stay inside that directory, or a name the caller chooses. A download that gets
 * any status other than 200 throws with the response text.
 */
package com.fw.basicsbiz.third.jgca.server.util;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 使用模板发起合同
 *
 */
public class ContractWithTemplate {

	protected static final Logger LOGGER = LoggerFactory.getLogger(ContractWithTemplate.class);

	/**
	 * 
	 * @param savePath	下载的文件保存（目录）的路径
	 */
	public static final void downFiles(JSONArray urls, String savePath) throws Exception {
		// Each element must be a String, or the cast throws. Downloads run one after another, and
		// the first failure stops the rest.
		for (Object url : urls) {
			downFile((String) url, savePath);
		}
	}

	/**
	 * 
	 * @param savePath	下载的文件保存（目录）的路径
	 * @return	返回文件的路径
	 */
	public static final String downFile(String url, String savePath) throws Exception {
		HttpRequest request = SendUtil.createHttpRequest(url);
		request.send();
		int code = request.getResponseCode();
		if (code == 200) {
			FileOutputStream fos = null;
			try {
				String fileNamePath = savePath;
				// A separator is added only when savePath lacks one, so "dir" and "dir/" both give
				// "dir/name".
				if (!savePath.endsWith("/") && !savePath.endsWith("\\")) {
					fileNamePath += "/";
				}
				
				String downFileName = request.getDownFileName();
				File file = new File(fileNamePath + downFileName);
				// Comparing canonical paths rejects names such as "../x" that resolve outside
				// savePath, before any directory or file is created.
				if (!isInsideDir(new File(fileNamePath), file)) {
					throw new IOException("文件名不合法：" + downFileName);
				}
				fileNamePath += downFileName;
				file.getParentFile().mkdirs();// 创建目录
				fos = new FileOutputStream(file);
				
				LOGGER.info("保存文件至：" + file.getAbsolutePath());
				
				request.result(fos);
				
				// Returns the joined path as given, which stays relative if savePath was relative;
				// the three-argument overload returns an absolute path instead.
				return fileNamePath;
				
			} finally {
				if (fos != null) {
					fos.close();
				}
			}
		} else {
			throw new Exception("错误信息：" + request.resultToString());
		}
	}

	private static boolean isInsideDir(File dir, File file) throws IOException {
		// The trailing separator stops a sibling with a shared prefix from passing. For example,
		// "/data/output/f" matches a plain prefix test against "/data/out" but fails against
		// "/data/out/".
		String base = dir.getCanonicalPath();
		if (!base.endsWith(File.separator)) {
			base += File.separator;
		}
		return file.getCanonicalPath().startsWith(base);
	}

	/**
	 * @param savePath	下载的文件保存（目录）的路径
	 * @param fileName	保存的文件名称
	 * @return	返回文件的绝对路径
	 */
	public static final String downFile(String url, String savePath, String fileName) throws Exception {
		HttpRequest request = SendUtil.createHttpRequest(url);
		request.send();
		int code = request.getResponseCode();
		if (code == 200) {
			FileOutputStream fos = null;
			try {
				String fileNamePath = savePath;
				if (!savePath.endsWith("/") && !savePath.endsWith("\\")) {
					fileNamePath += "/";
				}
				// fileName is used as given and may contain subdirectories, which mkdirs creates.
				File file = new File(fileNamePath + fileName);
				file.getParentFile().mkdirs();// 创建目录
				fos = new FileOutputStream(file);
				
				LOGGER.info("保存文件至：" + file.getAbsolutePath());
				
				request.result(fos);
				
				return file.getAbsolutePath();
				
			} finally {
				if (fos != null) {
					fos.close();
				}
			}
		} else {
			throw new Exception("错误信息：" + request.resultToString());
		}
	}
	
	/**
	 * 发起签约接口/api/contract/start
	 * @param contractid	合同编码
	 * @param contract_tpl_code	合同模板编号
	 * @throws IOException
	 */
	public static JSONObject generateContract(String contractid, String contract_tpl_code) throws IOException {
		HttpRequest request = SendUtil.createHttpRequest("/api/contract/start");
		
		// 初始化模板数据
		JSONObject xml_metadata = new JSONObject(true);
		// 根据模板创建标记填充的数据
		xml_metadata.put("姓名", "测试用户");
		xml_metadata.put("cardname_ID", "000000000000000000");
		xml_metadata.put("year", "2018");
		xml_metadata.put("month", "01");
		xml_metadata.put("day", "01");
		
		request.addParam("contract_tlp_code", contract_tpl_code);
		request.addParam("doc_metadata", xml_metadata.toJSONString());
		request.addParam("contract_id", contractid);
		request.addParam("contract_name", "测试合同");
		request.addParam("biz_id", UUID.randomUUID().toString().replaceAll("-", ""));
		// SimpleDateFormat is not thread-safe, so each call builds its own instance.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		request.addParam("biz_time", sdf.format(new Date()));
		
		request.send();
		
		// The reply is parsed without checking the status code, so an error body is either
		// returned as JSON or fails to parse.
		return JSONObject.parseObject(request.resultToString());
	}
	
	/**
	 * 该接口用于在完成合同发起后，使签署者可以访问签约的URL，进而进行签名签章
	 * @param contractid	合同编码
	 * @param signer_code	签署者编码
	 * @return
	 * @throws IOException
	 */
	public static JSONObject signContract(String contractid, String signer_code) throws IOException {
		HttpRequest request = SendUtil.createHttpRequest("/api/contract/sign");
		
		request.addParam("contract_id", contractid);
		request.addParam("biz_id", UUID.randomUUID().toString().replaceAll("-", ""));
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		request.addParam("biz_time", sdf.format(new Date()));
		request.addParam("signer_code", signer_code);
		
		request.send();
		
		return JSONObject.parseObject(request.resultToString());
	}
}
