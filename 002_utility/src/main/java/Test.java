import org.apache.commons.lang3.StringEscapeUtils;

public class Test {
	public static void main(String[] args) throws Exception {
		System.out.println(StringEscapeUtils.escapeHtml4("<"));
		System.out.println(StringEscapeUtils.escapeHtml4(">"));

		System.out.println(StringEscapeUtils.escapeHtml4("&"));
	}
}
