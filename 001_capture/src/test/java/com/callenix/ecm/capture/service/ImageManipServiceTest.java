/*
 * Builds a three-colour JPEG once per class, then runs ImageManipService as a separate java
 * process for each operation, with the arguments op, input, output and parameters. Each output is
 * read back with ImageIO, and its size or sampled colours are checked. Because JPEG is lossy,
 * colours are compared within ranges and never exactly. The last test checks that bad arguments
 * give exit status 1.
 */
package com.callenix.ecm.capture.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs ImageManipService as the applet does, in its own JVM, on images made here.
 */
public class ImageManipServiceTest {

	/**
	 * A class rule, so the one photo made in makeImages serves every test.
	 */
	@ClassRule
	public static TemporaryFolder folder = new TemporaryFolder();

	private static File photo;

	@BeforeClass
	public static void makeImages() throws IOException {
		photo = image("photo.jpg", 400, 300);
	}

	/**
	 * Red left half, blue top right, green bottom right.
	 */
	static File image(String name, int width, int height) throws IOException {
		// For 400 × 300: red covers x 0–199, blue covers x 200–399 with y 0–149, and green covers
		// the same x with y 150–299.
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(Color.RED);
		g.fillRect(0, 0, width / 2, height);
		g.setColor(Color.BLUE);
		g.fillRect(width / 2, 0, width - width / 2, height / 2);
		g.setColor(Color.GREEN);
		g.fillRect(width / 2, height / 2, width - width / 2, height - height / 2);
		File file = new File(folder.getRoot(), name);
		ImageIO.write(image, "jpg", file);
		return file;
	}

	private static int manip(String... args) throws Exception {
		// Uses the java of the running JVM and the same class path, so the child loads the service
		// class under test.
		List<String> command = new ArrayList<String>(Arrays.asList(new File(System.getProperty("java.home"), "bin/java").getPath(),
				"-cp", System.getProperty("java.class.path"), ImageManipService.class.getName()));
		command.addAll(Arrays.asList(args));
		// Output goes to log.txt so the pipe cannot fill; waitFor returns the child's exit status.
		return new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(new File(folder.getRoot(), "log.txt")).start().waitFor();
	}

	private static BufferedImage result(String op, String... parms) throws Exception {
		// Names the output after the op, the parameter count and the last parameter; Rotate with
		// "left" writes Rotate1left.jpg. Each result is read right after its own run.
		File out = new File(folder.getRoot(), op + parms.length + (parms.length > 0 ? parms[parms.length - 1] : "") + ".jpg");
		List<String> args = new ArrayList<String>(Arrays.asList(op, photo.getPath(), out.getPath()));
		args.addAll(Arrays.asList(parms));
		assertEquals(op + " exit status", 0, manip(args.toArray(new String[0])));
		return ImageIO.read(out);
	}

	/**
	 * Loose thresholds absorb the colour drift that JPEG compression adds.
	 */
	private static boolean reddish(int rgb) {
		Color c = new Color(rgb);
		return c.getRed() > 200 && c.getGreen() < 60 && c.getBlue() < 60;
	}

	@Test
	public void rotateTurnsLeftAndRightApart() throws Exception {
		BufferedImage left = result("Rotate", "left");
		BufferedImage right = result("Rotate", "right");
		// A quarter turn of the 400 × 300 photo gives 300 wide by 400 high.
		assertEquals(300, left.getWidth());
		assertEquals(400, left.getHeight());
		// the red left half ends at the bottom after a left turn, at the top after a right turn
		assertTrue(reddish(left.getRGB(150, 350)));
		assertTrue(reddish(right.getRGB(150, 50)));
		assertNotEquals(left.getRGB(150, 50), right.getRGB(150, 50));
	}

	@Test
	public void cropTakesTheFractionsOfTheImage() throws Exception {
		BufferedImage crop = result("Crop", "0.25", "0.25", "0.5", "0.5");
		// 0.5 of 400 is 200, and 0.5 of 300 is 150.
		assertEquals(200, crop.getWidth());
		assertEquals(150, crop.getHeight());
		// a crop from the right edge keeps the last column
		assertEquals(1, result("Crop", "1.0", "0.25", "0.5", "0.5").getWidth());
	}

	@Test
	public void rescaleBrightnessAndThumbnailChangeSizeOrLight() throws Exception {
		// Rescaling by 0.5 halves 400 to 200.
		assertEquals(200, result("Rescale", "0.5").getWidth());
		assertEquals(60, result("Thumbnail").getWidth());
		// The pixel (100,150) lies in the red half, so a brightness of 0.5 should bring red from
		// about 255 to somewhere between 90 and 160.
		Color dim = new Color(result("ChangeBrightness", "0.5").getRGB(100, 150));
		assertTrue(dim.getRed() < 160 && dim.getRed() > 90);
	}

	@Test
	public void recolorSucceedsWithGreyOutput() throws Exception {
		BufferedImage grey = result("Recolor");
		Color c = new Color(grey.getRGB(100, 150));
		// Grey means the three channels are equal.
		assertEquals(c.getRed(), c.getGreen());
		assertEquals(c.getGreen(), c.getBlue());
	}

	@Test
	public void iconsOfAFileThatIsNoImageAreWritten() throws Exception {
		// An empty file with a .pdf name is not an image, yet both icon operations must still exit
		// with 0 and write an image.
		File pdf = new File(folder.getRoot(), "letter.pdf");
		assertTrue(pdf.createNewFile());
		File icon = new File(folder.getRoot(), "icon.jpg");
		File thumbIcon = new File(folder.getRoot(), "thumbicon.jpg");
		assertEquals(0, manip("Icon", pdf.getPath(), icon.getPath()));
		assertEquals(0, manip("ThumbIcon", pdf.getPath(), thumbIcon.getPath()));
		assertEquals(200, ImageIO.read(icon).getWidth());
		assertEquals(60, ImageIO.read(thumbIcon).getWidth());
	}

	@Test
	public void combineStacksSetsSideBySideAndOverlays() throws Exception {
		String second = image("second.jpg", 200, 100).getPath();
		// The same second image (200 × 100) is combined three ways; only the layout word and the
		// last number change.
		BufferedImage stack = result("Combine", second, "1", "ffffff", "stack", "0.5", "200");
		BufferedImage side = result("Combine", second, "1", "ffffff", "side", "0.5", "200");
		BufferedImage overlay = result("Combine", second, "1", "ffffff", "overlay", "0.5", "300");
		assertEquals(200, stack.getWidth());
		assertEquals(400, side.getWidth());
		assertEquals(400, overlay.getWidth());
		assertEquals(300, overlay.getHeight());
	}

	@Test
	public void aMissingInputFails() throws Exception {
		// A missing input exits with 1; the second run leaves out the output path and must also
		// exit with 1.
		assertEquals(1, manip("Rotate", new File(folder.getRoot(), "none.jpg").getPath(),
				new File(folder.getRoot(), "out.jpg").getPath()));
		assertEquals(1, manip("Rotate", photo.getPath()));
	}
}
