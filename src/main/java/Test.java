/*
 * Prints the sum of two float values formatted to at most two fraction digits with the
 * default-locale NumberFormat, then prints Commons Lang's HTML4 escapes of three markup
 * characters.
 */
import java.text.NumberFormat;

import org.apache.commons.lang3.StringEscapeUtils;

public class Test {
	public static void main(String[] args) throws Exception {
        System.out.println(Float.parseFloat("0.05"));
        System.out.println(0.01f);
        // Float addition can carry binary rounding error, so the sum is shown through NumberFormat
        // rather than only printed raw.
        float newVersion=Float.parseFloat("0.05")+0.01f;
        NumberFormat nf=NumberFormat.getInstance();
        nf.setMaximumFractionDigits(2);
        System.out.println(nf.format(newVersion));

		System.out.println(StringEscapeUtils.escapeHtml4("<"));
		System.out.println(StringEscapeUtils.escapeHtml4(">"));

		System.out.println(StringEscapeUtils.escapeHtml4("&"));
    }
}
