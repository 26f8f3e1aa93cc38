/*
 * Calls the FM file service at fw.fmFileAddress through Hutool. A download first gets a token and
 * then fetches the bytes with it. The token is the general one, or one scoped to that attachment
 * when fw.userNewFile is on. An upload always uses the general token and returns the new
 * attachment id. FM answers in JSON: type "1" means success, data holds the payload and content
 * holds the error text.
 */
package com.fw.basicsbiz.server;

import cn.hutool.http.HttpRequest;
import cn.hutool.http.HttpResponse;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fw.basicsbiz.config.FwConfig;
import com.fw.basicsbiz.utils.FmHttpUtil;
import com.fw.signature.entity.ResultPo;
import com.fw.signature.enums.FmUrlEnum;
import com.fw.signature.enums.ResultEnum;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

/**
 * 文件系统(FM)服务：令牌、下载、上传
 */
@Service
public class FmServiceBusService {
	@Resource
	private FwConfig fwConfig;

	// 获取通用令牌
	public ResultPo getFmOldFileToken() {
		// Posts an empty form. When FM succeeds, the data is the token string that token() later
		// extracts.
		return toResult(FmHttpUtil.HttpPostToWeb(url(FmUrlEnum.getFmOldFileToken), new HashMap<String, Object>()));
	}

	// 获取指定附件的下载令牌
	public ResultPo getFmNewFileDownLoadToken(Map<String, Object> map) {
		return toResult(FmHttpUtil.HttpPostByJson(url(FmUrlEnum.getFmNewFileDownLoadToken), JSON.toJSONString(map)));
	}

	// 根据附件id下载文件
	public InputStream downLoadFile(String personCode, String personName, String fileId, String wbdh) {
		ResultPo tokenRes;
		if (fwConfig.isUserNewFile()) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("currentAccount", personCode);
			map.put("currentFullname", personName);
			map.put("wjid", Collections.singletonList(fileId));
			map.put("wbdh", wbdh);
			tokenRes = getFmNewFileDownLoadToken(map);
		} else {
			tokenRes = getFmOldFileToken();
		}
		// token() throws before any download request is sent if getting the token failed. The body
		// is copied into memory, so the returned stream still works after this try block closes
		// the response.
		try (HttpResponse response = HttpRequest.get(url(FmUrlEnum.downLoadFile))
				.form("fid", fileId).form("token", token(tokenRes)).execute()) {
			if (response.getStatus() != 200) {
				throw new RuntimeException("下载附件失败：" + response.body());
			}
			return new ByteArrayInputStream(response.bodyBytes());
		}
	}

	// 上传文件，返回新附件id
	public String uploadFile(String personCode, String personName, String filePath, String wbdh) {
		// Passing a File to form makes Hutool send a multipart request. The general token is used
		// whatever fw.userNewFile says.
		try (HttpResponse response = HttpRequest.post(url(FmUrlEnum.uploadFile)).form("file", new File(filePath))
				.form("token", token(getFmOldFileToken())).form("personCode", personCode)
				.form("personName", personName).form("wbdh", wbdh).execute()) {
			JSONObject res = JSON.parseObject(response.body());
			if (response.getStatus() != 200 || !"1".equals(res.getString("type"))) {
				throw new RuntimeException("上传附件失败：" + res.getString("content"));
			}
			return res.getString("data");
		}
	}

	private String url(FmUrlEnum fmUrlEnum) {
		return fwConfig.getFmFileAddress() + fmUrlEnum.getKey();
	}

	private static String token(ResultPo tokenRes) {
		if (tokenRes.getType() != ResultEnum.SUCCESS) {
			throw new RuntimeException("获取基础平台token失败！" + tokenRes.getMessage());
		}
		return tokenRes.getStrData();
	}

	private static ResultPo toResult(ResultPo res) {
		if (res.getType() != ResultEnum.SUCCESS) {
			return res;
		}
		JSONObject json = JSON.parseObject(res.getStrData());
		if ("1".equals(json.getString("type"))) {
			return new ResultPo(ResultEnum.SUCCESS, null, json.get("data"));
		}
		return new ResultPo(ResultEnum.FAIL, json.getString("content"), null);
	}
}
