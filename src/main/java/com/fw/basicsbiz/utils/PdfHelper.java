/*
 * Finds text in a PDF with iText and stamps an image at each place found. findKeywordPostions
 * records the start of the baseline for every character it extracts. Because of this, an index
 * into the page text is also an index into the list of points. printSign runs that search on the
 * whole input, then writes a copy to pdfPath with one scaled image at each hit.
 */
package com.fw.basicsbiz.utils;

import com.fw.signature.entity.FwSignatureVo;
import com.itextpdf.text.io.StreamUtil;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfStamper;
import com.itextpdf.text.pdf.parser.PdfReaderContentParser;
import com.itextpdf.text.pdf.parser.SimpleTextExtractionStrategy;
import com.itextpdf.text.pdf.parser.TextRenderInfo;
import com.itextpdf.text.pdf.parser.Vector;

import java.awt.Image;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

public class PdfHelper {
	// 签章图片最大宽高
	private static final float SIGN_WIDTH = 100;
	private static final float SIGN_HEIGHT = 50;

	// 查找关键词在pdf中的所有位置：{页码(从1开始), x, y}
	public static List<float[]> findKeywordPostions(byte[] pdfData, String keyWord) throws IOException {
		List<float[]> positions = new ArrayList<float[]>();
		PdfReader reader = new PdfReader(pdfData);
		try {
			PdfReaderContentParser parser = new PdfReaderContentParser(reader);
			for (int page = 1; page <= reader.getNumberOfPages(); page++) {
				final StringBuilder text = new StringBuilder();
				final List<Vector> points = new ArrayList<Vector>();
				// Overriding renderText collects the raw characters without the spaces and line
				// breaks that SimpleTextExtractionStrategy would insert. This keeps text and
				// points the same length.
				parser.processContent(page, new SimpleTextExtractionStrategy() {
					@Override
					public void renderText(TextRenderInfo renderInfo) {
						for (TextRenderInfo charInfo : renderInfo.getCharacterRenderInfos()) {
							// A glyph's text can hold several characters. Each character gets the
							// same point so that the indexes stay aligned.
							for (char c : charInfo.getText().toCharArray()) {
								text.append(c);
								points.add(charInfo.getBaseline().getStartPoint());
							}
						}
					}
				});
				// The search resumes after the end of the previous match, so overlapping matches
				// are not counted: "aa" in "aaa" is found once.
				for (int i = text.indexOf(keyWord); i >= 0; i = text.indexOf(keyWord, i + keyWord.length())) {
					Vector point = points.get(i);
					positions.add(new float[] { page, point.get(Vector.I1), point.get(Vector.I2) });
				}
			}
		} finally {
			reader.close();
		}
		return positions;
	}

	// 在关键词的每个位置盖签章图片，图片为空时使用人员姓名生成的系统签章图片
	public static void printSign(InputStream is, FwSignatureVo fwSignatureVo, Image image, String pdfPath, String font, String fontColor) throws Exception {
		byte[] pdfData = StreamUtil.inputStreamToArray(is);
		String keyWord = fwSignatureVo.getKeyWordPo().getKeyWord();
		List<float[]> positions = findKeywordPostions(pdfData, keyWord);
		if (positions.isEmpty()) {
			throw new RuntimeException("文件不存在关键词:[" + keyWord + "]");
		}
		if (image == null) {
			image = ImageIO.read(new File(PhotoUtil.createNamePhoto(fwSignatureVo.getPersonName(), font, fontColor, fwSignatureVo.getWbdh())));
		}
		com.itextpdf.text.Image sign = com.itextpdf.text.Image.getInstance(image, null);
		// Keeps the aspect ratio and also enlarges small images. A 380×60 name photo scales by
		// min(100/380, 50/60) ≈ 0.263, to about 100×15.8.
		sign.scaleToFit(SIGN_WIDTH, SIGN_HEIGHT);
		PdfReader reader = new PdfReader(pdfData);
		PdfStamper stamper = new PdfStamper(reader, new FileOutputStream(pdfPath));
		try {
			for (float[] position : positions) {
				// The left edge sits at the keyword's x, and the image is centred vertically on
				// the baseline. Example: baseline y 700 with a scaled height of 16 puts the bottom
				// at 692.
				sign.setAbsolutePosition(position[1], position[2] - sign.getScaledHeight() / 2);
				stamper.getOverContent((int) position[0]).addImage(sign);
			}
		} finally {
			stamper.close();
			reader.close();
		}
	}
}
