/*
 * Each test drives the static state of CaptureEnvironment or DocumentManager and checks values
 * that follow from it. After every test the environment is destroyed, so the next getInstance
 * starts with nothing set.
 */
package com.callenix.ecm.capture.data;

import static org.junit.Assert.assertEquals;

import java.io.File;

import org.junit.After;
import org.junit.Test;

/**
 * The capture environment's paths and the document's page limit.
 */
public class DataModelTest {

	@After
	public void resetEnvironment() {
		// Without this, a user home set by one test would leak into the next.
		CaptureEnvironment.destroy();
	}

	@Test
	public void logAndTempPathsFollowTheUserHome() {
		CaptureEnvironment env = CaptureEnvironment.getInstance();
		String home = File.separator + "home" + File.separator + "u";
		env.setUserhome(home);
		env.setJarroot(home + File.separator + "jar");
		// With separator "/" and home "/home/u", the log root must be "/home/u/.ehdc/log" and the
		// temp root must sit directly inside "/home/u/.ehdc".
		assertEquals(home + File.separator + ".ehdc" + File.separator + "log", env.logroot);
		assertEquals(home + File.separator + ".ehdc", new File(env.tmproot).getParent());
	}

	@Test
	public void noPageLimitKeepsTheCurrentPage() {
		DocumentManager.initialize();
		DocumentManager.addPage(1, true, "jpg", "a", "a", null, "ta", "UPLOAD");
		DocumentManager.addPage(2, true, "jpg", "b", "b", null, "tb", "UPLOAD");
		DocumentManager.setCurPage(2);
		// A limit of 0 leaves page 2 current; a limit of 1 then pulls the current page back to 1.
		DocumentManager.setMaxPages(0);
		assertEquals(2, DocumentManager.getCurPage());
		DocumentManager.setMaxPages(1);
		assertEquals(1, DocumentManager.getCurPage());
	}
}
