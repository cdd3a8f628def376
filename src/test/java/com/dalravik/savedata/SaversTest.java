/*
 * Tests the SD savers against Robolectric's external storage. AudioDataSaver writes each recording
 * to a new file under myTest/data, and RecordsSaver appends to one file per measure type under
 * myTest. A RecordsSaver whose folder cannot be made saves nothing. Each test adds its own flag to
 * the shared config and calls AudioConfigurations.configure before building a saver, so the saver
 * sees the settings when it is constructed.
 */
package com.dalravik.savedata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Build;
import android.os.Environment;

import com.dalravik.common.AudioConfigurations;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SaversTest {

	/**
	 * JUnit makes a new instance for each test, so this map holds only the measure type from
	 * mountStorage plus the one flag that test adds.
	 */
	private final Map<String, String> config = new HashMap<String, String>();

	@Before
	public void mountStorage() {
		// Storage is reported as mounted before any saver is built.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// a measure type read from settings is a string built at run time
		config.put(AudioConfigurations.MEASURE_TYPE, new StringBuilder("BloodSugar").append("Machine").toString());
	}

	private static String read(File file) throws Exception {
		// Reads the whole file as UTF-8 so the contents can be compared exactly, newlines
		// included.
		return new String(Files.readAllBytes(file.toPath()), "UTF-8");
	}

	@Test
	public void waveSaverWritesANewFileNamedAfterModelTimeAndType() throws Exception {
		config.put(AudioConfigurations.RECORD_WAVES_TO_SD, "true");
		AudioConfigurations.configure(config);
		AudioDataSaver saver = new AudioDataSaver();
		// The file must exist right after construction, before anything is written.
		assertTrue(saver.isFileCreated());
		saver.write("12\n-7\n");
		saver.close();
		File[] files = new File(Environment.getExternalStorageDirectory(), "myTest/data").listFiles();
		assertEquals(1, files.length);
		// The expected name is the device model, five two-digit time fields and BSM for the
		// BloodSugarMachine type; the name is passed as the message so that a mismatch shows it.
		assertTrue(files[0].getName(), files[0].getName().matches(Build.MODEL + "_\\d\\d_\\d\\d_\\d\\d_\\d\\d_\\d\\d_BSM\\.txt"));
		assertEquals("12\n-7\n", read(files[0]));
	}

	@Test
	public void recordsSaverAppendsToTheMeasureTypeFile() throws Exception {
		config.put(AudioConfigurations.RECORD_RESULTS_TO_SD, "true");
		AudioConfigurations.configure(config);
		RecordsSaver first = new RecordsSaver();
		first.write("first\n");
		first.close();
		// A second saver on the same type opens the same file after the first has closed it, and
		// must append rather than overwrite.
		RecordsSaver second = new RecordsSaver();
		second.write("second\n");
		second.close();
		// The file is named after the measure-type string itself, unlike the wave file's short
		// code.
		File file = new File(Environment.getExternalStorageDirectory(), "myTest/BloodSugarMachine.txt");
		assertEquals(file, second.getRecordFile());
		assertEquals("first\nsecond\n", read(file));
	}

	@Test
	public void recordsSaverWithNoFolderToListSavesNothing() throws Exception {
		config.put(AudioConfigurations.RECORD_RESULTS_TO_SD, "true");
		AudioConfigurations.configure(config);
		File root = Environment.getExternalStorageDirectory();
		root.mkdirs();
		// A plain file named myTest sits where the folder must go, so the saver cannot create it.
		assertTrue(new File(root, "myTest").createNewFile());
		RecordsSaver saver = new RecordsSaver();
		assertFalse(saver.isFileCreated());
		// With no file created, write and close must still return without throwing, or the test
		// fails.
		saver.write("lost\n");
		saver.close();
	}
}
