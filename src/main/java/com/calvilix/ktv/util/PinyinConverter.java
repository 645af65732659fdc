/*
 * Converts text to toneless Hanyu Pinyin with pinyin4j, one syllable per Chinese character joined
 * by a given separator. toPinyin rewrites the case setting of the one format object made in the
 * constructor on every call.
 */
package com.calvilix.ktv.util;

public class PinyinConverter {
	net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat converter = null;

	public PinyinConverter() {
		converter = new net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat();
		converter.setCaseType(net.sourceforge.pinyin4j.format.HanyuPinyinCaseType.UPPERCASE);
		converter.setToneType(net.sourceforge.pinyin4j.format.HanyuPinyinToneType.WITHOUT_TONE);
	}

	public enum CaseFormat {
		UPPERCASE, LOWERCASE, FIRSTUPPER
	}

	/**
	 * 汉字转拼音
	 * 
	 * @param chinese
	 *            汉字
	 * @param pushsign
	 *            分隔符
	 * @param caseformat
	 *            大小写格式
	 * @return pinyin 拼音
	 * @throws net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination
	 *             转拼音失败抛出异常
	 */
	public String toPinyin(String chinese, String pushsign, CaseFormat caseformat)
			throws net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination {
		String pinyin = "";

		if (chinese == null || chinese.trim().length() == 0) {
			return "";
		}
		// FIRSTUPPER also takes lowercase here and then raises each syllable's first letter below.
		if(caseformat==CaseFormat.UPPERCASE)
			converter.setCaseType(net.sourceforge.pinyin4j.format.HanyuPinyinCaseType.UPPERCASE);
		else
			converter.setCaseType(net.sourceforge.pinyin4j.format.HanyuPinyinCaseType.LOWERCASE);
		for (int i = 0; i < chinese.length(); i++) {
			// 判断能否为汉字字符
			char current = chinese.charAt(i);

			// Chars up to 0x80 and characters with no reading are copied as they are without a
			// separator, so "a中b" with "-" in uppercase gives "aZHONG-b".
			if (current > 0x80) {

				// Only the first reading, temp[0], is used for characters with several.
				String[] temp = net.sourceforge.pinyin4j.PinyinHelper.toHanyuPinyinStringArray(chinese.charAt(i), converter);
				
								
				if (temp != null) {
					
					if(caseformat==CaseFormat.FIRSTUPPER)
						temp[0]=temp[0].toUpperCase().charAt(0)+temp[0].substring(1);
					pinyin += temp[0]
							+ ((i == chinese.length() - 1) ? "" : pushsign);
				} else {
					pinyin += chinese.charAt(i);
				}
			} else {
				pinyin += chinese.charAt(i);
			}
		}
		return pinyin.trim();
	}

}
