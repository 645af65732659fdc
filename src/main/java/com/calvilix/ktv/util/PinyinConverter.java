package com.calvilix.ktv.util;

public class PinyinConverter {
	e.a.a.f.b_2 converter = null;

	public PinyinConverter() {
		converter = new e.a.a.f.b_2();
		// The case option set here is replaced on every toPinyin call.
		converter.e(e.a.a.f.a_2.a);
		converter.f(e.a.a.f.c_2.b);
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
	 * @throws e.a.a.f.e.a_2
	 *             转拼音失败抛出异常
	 */
	public String toPinyin(String chinese, String pushsign, CaseFormat caseformat)
			throws e.a.a.f.e.a_2 {
		String pinyin = "";

		if (chinese == null || chinese.trim().length() == 0) {
			return "";
		}
		if(caseformat==CaseFormat.UPPERCASE)
			converter.e(e.a.a.f.a_2.a);
		else
			converter.e(e.a.a.f.a_2.b);
		for (int i = 0; i < chinese.length(); i++) {
			// 判断能否为汉字字符
			char current = chinese.charAt(i);

			// Characters up to and including 0x80 are copied unchanged.
			if (current > 0x80) {

				String[] temp = e.a.a.d_2.c(chinese.charAt(i), converter);
				
								
				if (temp != null) {
					
					if(caseformat==CaseFormat.FIRSTUPPER)
						temp[0]=temp[0].toUpperCase().charAt(0)+temp[0].substring(1);
					// The separator follows every converted syllable except one from the last
					// character. Copied characters never get one.
					pinyin += temp[0]
							+ ((i == chinese.length() - 1) ? "" : pushsign);
				} else {
					pinyin += chinese.charAt(i);
				}
			} else {
				pinyin += chinese.charAt(i);
			}
		}
		// trim also drops a whitespace separator left at either end.
		return pinyin.trim();
	}

}
