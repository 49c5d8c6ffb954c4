package netscape.javascript;

import java.applet.Applet;

/**
 * STAND-IN for the browser's Java-to-JavaScript bridge, which only a browser that runs applets
 * has. The window it hands out prints each script it is asked to evaluate on standard output, one
 * line a script, so the page host (and whoever reads its output) sees what the applet tells the
 * page.
 */
public class JSObject {

	public static JSObject getWindow(Applet applet) {
		return new JSObject();
	}

	/**
	 * Always returns null here, unlike a browser's JSObject, whose eval returns the script's
	 * result.
	 */
	public Object eval(String script) {
		System.out.println(script);
		System.out.flush();
		return null;
	}
}
