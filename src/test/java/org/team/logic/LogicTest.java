/*
 * Tests, under Robolectric, URL text coding in TextLogic and file type codes and size text in
 * FileLogic.
 */
package org.team.logic;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LogicTest {

	@Test
	public void textUrlEncodedBothWays() {
		TextLogic t = TextLogic.getIntent();
		String text = "日报 a+b%c&=";
		// Expects UTF-8 percent-encoding, a space as '+', and '+', '%', '&', '=' escaped.
		assertEquals("%E6%97%A5%E6%8A%A5+a%2Bb%25c%26%3D", t.enCodeUrl(text));
		assertEquals(text, t.deCodeUrl(t.enCodeUrl(text)));
		assertEquals("", t.enCodeUrl(null));
		// An undecodable lone '%' comes back unchanged.
		assertEquals("100%", t.deCodeUrl("100%"));
	}

	@Test
	public void fileTypeAndSizeText() {
		FileLogic f = new FileLogic();
		String[] names = { "a.doc", "B.DOCX", "c.xls", "d.xlsx", "e.ppt", "f.pptx", "计划.PDF", "h.txt", "pdf", null };
		int[] types = { 0, 0, 1, 1, 2, 2, 3, 4, 4, 4 };
		for (int i = 0; i < names.length; i++) {
			// Codes of 4 and up count as one class, and matching ignores case.
			assertEquals(names[i], types[i], Math.min(f.getFileType(names[i]), 4));
		}
		assertEquals("1023B", f.getFormetFileSize(1023));
		// Sizes step by 1024 with two decimals, so 1536 gives 1.50KB.
		assertEquals("1.00KB", f.getFormetFileSize(1024));
		assertEquals("1.50KB", f.getFormetFileSize(1536));
		assertEquals("2.00MB", f.getFormetFileSize(2 << 20));
		assertEquals("1.00GB", f.getFormetFileSize(1L << 30));
	}
}
