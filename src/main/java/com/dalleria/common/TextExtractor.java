/*
 * For each selected prefix, collects the first stretch of text that runs from that prefix up to a
 * given terminator, one match per line. Before matching, every "_1[...]=" marker in the text is
 * rewritten to " : ".
 */
package com.dalleria.common;

import android.app.Activity;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 선택된 항목별로 패턴에 맞는 문자열을 찾아 줄 단위로 모아 리턴
 */
public class TextExtractor {

	public Activity activity;

	public TextExtractor(Activity act) {
		activity = act;
	}

	public String extractMatches(String text, ArrayList selectCert, String certType) {

		StringBuffer sb = new StringBuffer(), ret = new StringBuffer();
		
		String r = null;

		// Returns null when selectCert is empty. Entries and certType are compiled as regular
		// expressions, so any special characters in them act as regex syntax.
		for (int i = 0; i < selectCert.size(); i++) {
			Pattern p = Pattern.compile("_1\\[.*?\\]=");
			Matcher m = p.matcher(text);

			// 문자열 중 "_1[...]=" 부분을 모두 " : "으로 변경
			boolean isTrue = m.find();
			// The rewrite runs on each pass, but after the first pass no markers remain, so later
			// passes leave the text unchanged.
			if (isTrue) {
				while (isTrue) {
					m.appendReplacement(sb, " : ");
					isTrue = m.find();
				}
				m.appendTail(sb);
				System.out.print("ExampleCorp Delete = " + sb);
				text = sb.toString();
				sb.setLength(0);
			}

			Pattern p2 = Pattern.compile((String) selectCert.get(i) + ".*?" + certType);
			Matcher m2 = p2.matcher(text);
			if(m2.find()){
				// The last matched character is dropped. Example: with text "A_1[x]=BZ", entry "A"
				// and certType "Z", the text becomes "A : BZ" and "A : B\n" is appended.
				ret.append(m2.group().substring(0, m2.group().length()-1));
				ret.append("\n");
			}

			r = ret.toString();
		}
		return r;
	}
}
