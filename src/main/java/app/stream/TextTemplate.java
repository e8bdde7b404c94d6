package app.stream;

/**
 * Text replacement (CLDC has no String.replace(CharSequence, CharSequence)).
 */
public final class TextTemplate {

	private TextTemplate() {
	}

	/** Replaces every occurrence of target in text. */
	public static String replace(String text, String target, String replacement) {
		StringBuffer out = new StringBuffer();
		int from = 0, at;
		while ((at = text.indexOf(target, from)) >= 0) {
			out.append(text.substring(from, at)).append(replacement);
			from = at + target.length();
		}
		return out.append(text.substring(from)).toString();
	}
}
