package com.fw.basicsbiz;

import cn.hutool.core.io.FileUtil;

import com.fw.basicsbiz.utils.PdfHelper;
import com.fw.stubs.StubServers;
import com.itextpdf.text.pdf.PdfDictionary;
import com.itextpdf.text.pdf.PdfName;
import com.itextpdf.text.pdf.PdfReader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.springframework.context.annotation.AnnotationConfigApplicationContext;

/** Starts the stand-ins on a free port, points the settings at them and starts the Spring context once. */
public abstract class StandInsTest {
	protected static final File FM = FileUtil.mkdir(new File("target/fm").getAbsoluteFile());
	protected static final String BASE;
	protected static final AnnotationConfigApplicationContext CONTEXT;

	static {
		FileUtil.copy(new File("stubs/sample.pdf"), FM, true);
		FileUtil.copy(new File("stubs/sign.png"), FM, true);
		BASE = "http://localhost:" + StubServers.start(0, FM).getAddress().getPort();
		System.setProperty("fw.fmFileAddress", BASE + "/fm");
		System.setProperty("fw.zySignatureServer", BASE + "/zy");
		System.setProperty("fw.tempFileDir", FM + "temp");
		System.setProperty("JG_SERVER_URL", BASE + "/jg");
		System.setProperty("JG_APP_ID", "app1");
		System.setProperty("JG_APP_SECURITY", "s1");
		CONTEXT = new AnnotationConfigApplicationContext("com.fw.basicsbiz");
	}

	/** Places of the text in the FM file, {page, x, y} */
	protected static List<float[]> find(Object fileId, String text) throws Exception {
		return PdfHelper.findKeywordPostions(FileUtil.readBytes(new File(FM, fileId.toString())), text);
	}

	/** Widths of the images on the pages of the FM file */
	protected static List<Integer> imageWidths(Object fileId) throws Exception {
		List<Integer> widths = new ArrayList<Integer>();
		PdfReader reader = new PdfReader(new File(FM, fileId.toString()).getPath());
		for (int page = 1; page <= reader.getNumberOfPages(); page++) {
			PdfDictionary images = reader.getPageResources(page).getAsDict(PdfName.XOBJECT);
			for (PdfName name : images.getKeys()) {
				widths.add(images.getAsStream(name).getAsNumber(PdfName.WIDTH).intValue());
			}
		}
		return widths;
	}
}
