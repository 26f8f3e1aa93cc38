/*
 * Tests the static ContractWithTemplate calls against the JG server configured by StandInsTest. It
 * covers starting a contract, getting signing URLs, and downloading one or many files. It also
 * covers refusing path-like names, unknown contracts and a wrong app secret.
 */
package com.fw.basicsbiz;

import static com.fw.basicsbiz.third.jgca.server.util.ContractWithTemplate.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import cn.hutool.core.io.FileUtil;

import com.alibaba.fastjson.JSONArray;

import java.io.File;

import org.junit.Test;

public class ContractWithTemplateTest extends StandInsTest {
	/**
	 * A download folder under FM, created if missing and shared by every test in this class.
	 */
	private final String dir = FileUtil.mkdir(new File(FM, "downloads")).getPath();

	@Test
	public void startsAContractAndAnswersSigningUrls() throws Exception {
		assertEquals("0", generateContract("C1", "TPL1").getString("code"));
		// A known contract answers code "0" with a URL that ends in its own query. An id that was
		// never started answers code "1".
		assertTrue(signContract("C1", "S1").getJSONObject("data").getString("sign_url").endsWith("contract_id=C1&signer_code=S1"));
		assertEquals("1", signContract("never", "S1").getString("code"));
	}

	@Test
	public void downloadsContractFiles() throws Exception {
		String url = generateContract("C2", "TPL1").getJSONObject("data").getString("download_url");
		assertTrue(FileUtil.readUtf8String(downFile(url, dir)).contains("测试合同"));
		// Given an explicit name, the file is saved under that name in dir and its absolute path
		// is returned.
		assertEquals(new File(dir, "named.txt").getAbsolutePath(), downFile(url, dir, "named.txt"));
		downFiles(JSONArray.parseArray("[\"" + url + "\"]"), dir + "/all");
		// The batch download names each file after its contract, here C2.txt under the all folder.
		assertTrue(new File(dir, "all/C2.txt").isFile());
	}

	@Test
	public void refusesBadNamesUnknownContractsAndWrongSigns() throws Exception {
		String url = generateContract("../evil", "TPL1").getJSONObject("data").getString("download_url");
		// The "../evil" URL must be refused for its name, and the "../unknown" URL as an unknown
		// contract. Either message prefix passes.
		for (String u : new String[] { url, url.replace("evil", "unknown") }) {
			try {
				downFile(u, dir);
				fail(u);
			} catch (Exception e) {
				assertTrue(e.getMessage(), e.getMessage().matches("(文件名不合法|错误信息)：.*"));
			}
		}
		// A different secret makes the request signature check fail, which is answered with 401.
		// The finally block restores "s1" so that later tests in the same JVM still sign
		// correctly.
		System.setProperty("JG_APP_SECURITY", "other");
		try {
			assertEquals("401", generateContract("C4", "TPL1").getString("code"));
		} finally {
			System.setProperty("JG_APP_SECURITY", "s1");
		}
	}
}
