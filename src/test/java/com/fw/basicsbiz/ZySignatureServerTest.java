/*
 * Tests the zySignatureServer bean. The signed file must show the caller's id on page 2, inside a
 * box placed relative to the keyword, and no temporary file may be left behind. Bad requests must
 * end with the expected message prefixes, and unreadable PDF bytes must end with a SOAP fault.
 */
package com.fw.basicsbiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.fw.basicsbiz.third.zy.client.ZyPDFServerExceptionException;
import com.fw.basicsbiz.third.zy.server.impl.ZySignatureServerImpl;
import com.fw.signature.entity.FwSignatureVo;

import java.io.File;

import org.junit.Test;

public class ZySignatureServerTest extends StandInsTest {
	private final ZySignatureServerImpl server = CONTEXT.getBean("zySignatureServer", ZySignatureServerImpl.class);

	@Test
	public void signsAsTheCallerInTheBoxAtTheKeyword() throws Exception {
		float[] keyword = find("sample.pdf", "Reviewer:").get(0);
		float[] userId = find(server.signature(FwSignatureServerTest.vo("\"keyWordPo\":{\"keyWord\":\"Reviewer:\"}")), "u1").get(0);
		assertEquals(2f, userId[0], 0);
		// The expected x is the keyword's x minus 50 plus 5. For example, a keyword at x 300 puts
		// the user id at 255.
		assertEquals(keyword[1] - 50 + 5, userId[1], 0.01);
		assertEquals(0, new File(FM + "temp").listFiles(File::isFile).length);
	}

	@Test
	public void endsHarmlessMistakesInItsOwnMessages() throws Exception {
		String[][] cases = { { "u1", "", "盖章关键词不能为空" }, { "u1", "Nowhere", "文件不存在关键词:[Nowhere]" },
				{ "", "Reviewer:", "客户端调用手写签名盖章接口异常:客户端调用手写签名盖章失败，错误码：[1]" } };
		for (String[] c : cases) {
			try {
				FwSignatureVo vo = FwSignatureServerTest.vo("\"keyWordPo\":{\"keyWord\":\"" + c[1] + "\"}");
				vo.setPersonCode(c[0]);
				server.signature(vo);
				fail(c[1]);
			} catch (RuntimeException e) {
				assertTrue(e.getMessage(), e.getMessage().startsWith(c[2]));
			}
		}
		try {
			// Bytes that are not a PDF make the server answer with a fault, which must arrive with
			// non-empty PDFServerException text.
			server.getSignatureFile(BASE + "/zy", "u1", "[{\"pagenum\":1}]", "not a pdf".getBytes());
			fail();
		} catch (ZyPDFServerExceptionException e) {
			assertTrue(e.getFaultMessage().getMessage().length() > 0);
		}
	}
}
