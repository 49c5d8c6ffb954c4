/*
 * Checks ServiceInvoker against the real services.jar: before each test the shared
 * CaptureEnvironment's root is pointed at a temporary folder and the jar is copied from the test
 * class path into the file it names as jarfile, and after each test the environment is destroyed.
 * One test runs a rotation and checks both its output and its false result on missing input, one
 * makes the Java launch path invalid, and one covers invoker lookup by class name.
 */
package com.callenix.ecm.capture.applet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.callenix.ecm.capture.data.CaptureEnvironment;
import com.callenix.ecm.capture.exception.ImageOperationException;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * ServiceInvoker running image operations from the services.jar the applet carries.
 */
public class ServiceInvokerTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private CaptureEnvironment capEnv;

	@Before
	public void extractServices() throws Exception {
		capEnv = CaptureEnvironment.getInstance();
		capEnv.setJarroot(folder.getRoot().getPath());
		InputStream services = getClass().getClassLoader().getResourceAsStream("services.jar");
		Files.copy(services, new File(capEnv.jarfile).toPath());
		services.close();
	}

	@After
	public void resetEnvironment() {
		CaptureEnvironment.destroy();
	}

	@Test
	public void anImageOperationRunsInItsOwnJvmAndTellsHowItEnded() throws Exception {
		File in = folder.newFile("in.jpg");
		ImageIO.write(new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB), "jpg", in);
		File out = new File(folder.getRoot(), "out.jpg");
		ServiceInvoker invoker = new ServiceInvoker(in.getPath(), null);
		assertTrue(invoker.startImageManip("Rotate", in.getPath(), out.getPath(), "left"));
		// Turning the 300 by 200 image left swaps its sides, so the written file is 200 wide.
		assertEquals(200, ImageIO.read(out).getWidth());
		// The input file was never created, so the operation ends with false instead of an
		// exception.
		assertFalse(invoker.startImageManip("Rotate", new File(folder.getRoot(), "none.jpg").getPath(), out.getPath()));
	}

	@Test(expected = ImageOperationException.class)
	public void aServiceThatCannotStartIsAnImageOperationFailure() throws Exception {
		// A path inside the temporary folder that was never created, so the service process cannot
		// be launched.
		capEnv.jparams_java = new File(folder.getRoot(), "no-java").getPath();
		new ServiceInvoker().startImageManip("Rotate", "in.jpg", "out.jpg");
	}

	@Test
	public void anUnknownInvokerClassFallsBackAndNoServiceTakesNoData() {
		ServiceInvoker invoker = ServiceInvoker.getServiceInvoker("com.example.NoSuchInvoker", "p", null, null, null);
		assertEquals(ServiceInvoker.class, invoker.getClass());
		// A null class name takes the same fallback as one that cannot be loaded.
		assertEquals(ServiceInvoker.class, ServiceInvoker.getServiceInvoker(null, "p", null, null, null).getClass());
		assertFalse(invoker.receiveOperationData("next"));
	}
}
