/*
 * Draws a person's name in bold 40 pt on a transparent PNG and deletes such files afterwards. The
 * width is 40 px per character plus 20, and the height is 60. For example, "Zhang San" (9
 * characters) gives 380×60, the width the signing test expects. The file is named after wbdh, so a
 * second call with the same wbdh overwrites it.
 */
package com.fw.basicsbiz.utils;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

public class PhotoUtil {
	// 系统签章图片目录，图片以外部单号命名
	private static final String PHOTO_DIR = System.getProperty("java.io.tmpdir") + "/signatruephoto/";

	/**
	 * 用人员姓名生成系统签章图片
	 * @return 图片路径
	 */
	public static String createNamePhoto(String personName, String font, String fontColor, String wbdh) throws IOException {
		Font nameFont = new Font(font, Font.BOLD, 40);
		BufferedImage image = new BufferedImage(40 * personName.length() + 20, 60, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = image.createGraphics();
		g.setFont(nameFont);
		// Color.decode needs a number string such as "#FF0000".
		g.setColor(Color.decode(fontColor));
		g.drawString(personName, 10, 45);
		g.dispose();
		File file = new File(PHOTO_DIR + wbdh + ".png");
		file.getParentFile().mkdirs();
		ImageIO.write(image, "png", file);
		return file.getPath();
	}

	/**
	 * 删除临时文件
	 */
	public static void deleteTempFile(String path) {
		if (path != null && !path.isEmpty()) {
			new File(path).delete();
		}
	}

	/**
	 * 删除系统签章图片
	 */
	public static void deleteImgFile(String wbdh) {
		new File(PHOTO_DIR + wbdh + ".png").delete();
	}
}
