package stubs.host;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.Properties;

import javax.swing.JFrame;

/**
 * STAND-IN for the browser page that hosts the capture applet; no browser here runs applets. It
 * reads the applet's parameters from a properties file (code names the applet class; width and
 * height size the window), shows the applet in a window, calls init() and start(), then takes one
 * JavaScript call a line on standard input, "method arg...", calls the applet's public method of
 * that name and argument count (String, int and boolean arguments) and prints what it returns. At
 * the end of input it calls stop() and destroy().
 */
public class PageHost implements AppletStub {

	private final Properties page;
	private final URL base;
	private final Applet applet;

	public PageHost(Properties page, URL base) throws ReflectiveOperationException {
		this.page = page;
		this.base = base;
		applet = (Applet) Class.forName(page.getProperty("code")).newInstance();
		applet.setStub(this);
	}

	public Applet getApplet() {
		return applet;
	}

	/**
	 * Shows the applet in a window sized as the page says, then initialises and starts it.
	 */
	public JFrame open() {
		JFrame window = new JFrame("Page: " + base);
		window.add(applet);
		window.setSize(Integer.parseInt(page.getProperty("width", "900")),
				Integer.parseInt(page.getProperty("height", "700")));
		window.setVisible(true);
		applet.init();
		applet.start();
		window.validate();
		return window;
	}

	/**
	 * Calls the applet's public method that the line names with its arguments.
	 *
	 * @return what the method returned, as text; null for a void method
	 */
	public String call(String line) throws ReflectiveOperationException {
		String[] words = line.trim().split("\\s+");
		for (Method method : applet.getClass().getMethods()) {
			Class<?>[] types = method.getParameterTypes();
			if (method.getName().equals(words[0]) && types.length == words.length - 1) {
				Object[] args = new Object[types.length];
				for (int i = 0; i < types.length; i++) {
					String word = words[i + 1];
					if (types[i] == int.class || types[i] == Integer.class) {
						args[i] = Integer.valueOf(word);
					} else if (types[i] == boolean.class || types[i] == Boolean.class) {
						args[i] = Boolean.valueOf(word);
					} else {
						args[i] = word;
					}
				}
				Object result = method.invoke(applet, args);
				return method.getReturnType() == void.class ? null : String.valueOf(result);
			}
		}
		throw new NoSuchMethodException(words[0] + " with " + (words.length - 1) + " arguments");
	}

	public void close(JFrame window) {
		applet.stop();
		applet.destroy();
		window.dispose();
	}

	/**
	 * Always true here, even before start() and after stop(); a browser's stub is active only
	 * between those calls.
	 */
	public boolean isActive() {
		return true;
	}

	public URL getDocumentBase() {
		return base;
	}

	public URL getCodeBase() {
		return base;
	}

	public String getParameter(String name) {
		return page.getProperty(name);
	}

	/**
	 * Null here, unlike a browser, which gives the applet a context.
	 */
	public AppletContext getAppletContext() {
		return null;
	}

	public void appletResize(int width, int height) {
		applet.setSize(width, height);
	}

	/**
	 * PageHost &lt;page properties file&gt;
	 */
	public static void main(String[] args) throws Exception {
		File pageFile = new File(args[0]).getAbsoluteFile();
		Properties page = new Properties();
		InputStream in = new FileInputStream(pageFile);
		try {
			page.load(in);
		} finally {
			in.close();
		}
		PageHost host = new PageHost(page, pageFile.getParentFile().toURI().toURL());
		JFrame window = host.open();
		BufferedReader calls = new BufferedReader(new InputStreamReader(System.in));
		String line;
		while ((line = calls.readLine()) != null) {
			if (line.trim().length() == 0) {
				continue;
			}
			try {
				String result = host.call(line);
				if (result != null) {
					System.out.println(result);
				}
			} catch (ReflectiveOperationException e) {
				System.out.println("error: " + (e.getCause() == null ? e : e.getCause()));
			} catch (RuntimeException e) {
				System.out.println("error: " + e);
			}
		}
		host.close(window);
		System.exit(0);
	}
}
