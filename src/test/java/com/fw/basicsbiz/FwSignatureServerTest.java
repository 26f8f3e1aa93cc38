/*
 * Runs the bean named fwPhotoSignatureServer end to end against the FM service configured by
 * StandInsTest. It then opens the resulting FM file and checks several things. These are the text
 * at each keyword place, the widths of the stamped images, whether temporary files remain, and the
 * messages for each kind of bad request.
 */
package com.fw.basicsbiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.alibaba.fastjson.JSON;
import com.fw.basicsbiz.server.FwSignatureServer;
import com.fw.signature.entity.FwSignatureVo;
import com.fw.signature.exception.FWSinatureException;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import org.junit.After;
import org.junit.Test;

public class FwSignatureServerTest extends StandInsTest {
	private final FwSignatureServer server = CONTEXT.getBean("fwPhotoSignatureServer", FwSignatureServer.class);

	/**
	 * The base request signs sample.pdf for u1, "Zhang San", with wbdh W1. The given JSON fields
	 * are spliced into the same object.
	 */
	static FwSignatureVo vo(String json) {
		return JSON.parseObject("{\"personCode\":\"u1\",\"personName\":\"Zhang San\",\"fileId\":\"sample.pdf\",\"wbdh\":\"W1\"," + json + "}", FwSignatureVo.class);
	}

	/**
	 * Clears the flags after each test so that one test's setting does not leak into the next.
	 * FwConfig rereads them on every call.
	 */
	@After
	public void resetSettings() {
		System.clearProperty("fw.userNewFile");
		System.clearProperty("fw.useSystemPhoto");
	}

	@Test
	public void signsAtEveryPlaceOfTheKeywordWithEitherToken() throws Exception {
		// Both the general-token path and the scoped-token path must stamp the name at both
		// places.
		for (String userNewFile : new String[] { "true", "false" }) {
			System.setProperty("fw.userNewFile", userNewFile);
			assertEquals(2, find(server.signature(vo("\"keyWordPo\":{\"keyWord\":\"Signer:\"}")), "Zhang San").size());
		}
	}

	@Test
	public void writesOpinionAndDateBesideTheName() throws Exception {
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		Object id = server.signature(vo("\"keyWordPo\":{\"keyWord\":\"Signer:\",\"opinion\":{\"value\":\"agree\"},\"date\":{}}"));
		assertEquals(2, find(id, "Zhang San agree " + today).size());
		id = server.signature(vo("\"keyWordPo\":{\"keyWord\":\"Signer:\",\"date\":{\"value\":\"2020-01-02\"}}"));
		// Without an opinion, the expected text keeps three spaces between the name and the given
		// date.
		assertEquals(2, find(id, "Zhang San   2020-01-02").size());
	}

	@Test
	public void stampsTheHandwrittenImageOrTheSystemPhotoAndLeavesNoTempFile() throws Exception {
		String json = "\"freepos\":true,\"handWrittenImgId\":\"sign.png\",\"keyWordPo\":{\"keyWord\":\"Signer:\"}";
		// imageWidths reads the pixel width stored in the PDF, not the scaled size. That is 120
		// for sign.png and 380 for the name photo (40 × 9 + 20).
		assertEquals(Arrays.asList(120, 120), imageWidths(server.signature(vo(json))));
		System.setProperty("fw.useSystemPhoto", "true");
		assertEquals(Arrays.asList(380, 380), imageWidths(server.signature(vo(json))));
		// After signing, the temp/signature folder must be empty and the W1 name photo must be
		// deleted.
		assertEquals(0, new File(FM + "temp/signature").list().length);
		assertTrue(!new File(System.getProperty("java.io.tmpdir"), "signatruephoto/W1.png").exists());
	}

	@Test
	public void endsHarmlessMistakesInItsOwnMessages() {
		// Each pair gives a request and the expected message prefix. The cases are an empty
		// keyword with and without freepos, a PDF given as the handwritten image, and a keyword
		// absent from the file.
		String[][] cases = {
				{ "\"keyWordPo\":{\"keyWord\":\"\"}", "盖章关键词不能为空" },
				{ "\"freepos\":true,\"keyWordPo\":{\"keyWord\":\"\"}", "盖章关键词不能为空" },
				{ "\"freepos\":true,\"handWrittenImgId\":\"sample.pdf\",\"keyWordPo\":{\"keyWord\":\"Signer:\"}", "签章服务下没有人员编号【u1】" },
				{ "\"freepos\":true,\"handWrittenImgId\":\"sign.png\",\"keyWordPo\":{\"keyWord\":\"Nowhere\"}", "文件不存在关键词:[Nowhere]" } };
		for (String[] c : cases) {
			try {
				server.signature(vo(c[0]));
				fail(c[0]);
			} catch (RuntimeException e) {
				assertTrue(e.getMessage(), e.getMessage().startsWith(c[1]));
			}
		}
		// Without freepos, a missing keyword must arrive as FWSinatureException whose message is
		// exactly FM's text.
		FwSignatureVo vo = vo("\"keyWordPo\":{\"keyWord\":\"Nowhere\"}");
		try {
			server.signature(vo);
			fail();
		} catch (FWSinatureException e) {
			assertEquals("文件中没有关键词", e.getMessage());
		}
		// The same request with a file id FM does not hold must fail with exactly this message.
		vo.setFileId("none.pdf");
		try {
			server.signature(vo);
			fail();
		} catch (RuntimeException e) {
			assertEquals("非CA签章失败,文件不存在或令牌无效", e.getMessage());
		}
	}
}
