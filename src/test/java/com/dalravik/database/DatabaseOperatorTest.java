/*
 * Checks that DatabaseOperator stores records only while database recording is switched on, keeps
 * them apart by measure type, and numbers and time-stamps each one. The operator reads the global
 * AudioConfigurations, so each configure call decides which type the following calls use. Deleting
 * then clears only the current type's records.
 */
package com.dalravik.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dalravik.common.AudioConfigurations;
import com.dalravik.common.AudioConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class DatabaseOperatorTest {

	/**
	 * Builds a fresh map with only the measure type and the database flag, so every operator call
	 * after it runs under exactly these two settings.
	 */
	private void configure(String measureType, boolean toDatabase) {
		Map<String, String> config = new HashMap<String, String>();
		config.put(AudioConfigurations.MEASURE_TYPE, measureType);
		config.put(AudioConfigurations.RECORD_RESULTS_TO_DB, String.valueOf(toDatabase));
		AudioConfigurations.configure(config);
	}

	@Test
	public void recordsAreKeptPerMeasureType() {
		DatabaseOperator operator = new DatabaseOperator(RuntimeEnvironment.getApplication());
		configure(AudioConstants.MEASURE_TYPE_BSM, false);
		// Recording is off here, so the BSM list still reads as the empty-database text.
		operator.addRecord("not stored");
		assertEquals("数据库无记录\n", operator.getRecord());

		configure(AudioConstants.MEASURE_TYPE_BSM, true);
		operator.addRecord("5.6");
		operator.addRecord("6.1");
		configure(AudioConstants.MEASURE_TYPE_ETM, true);
		operator.addRecord("36.8");
		// The ETM list holds only its own record, numbered 001 with an hh:mm:ss time in angle
		// brackets, even though two BSM records were added first.
		assertTrue(operator.getRecord().matches("001:<\\d\\d:\\d\\d:\\d\\d> 36.8\n"));

		configure(AudioConstants.MEASURE_TYPE_BSM, true);
		// Back on BSM, both records come out in the order they were added, as 001 and 002.
		assertTrue(operator.getRecord().matches("001:<[0-9:]{8}> 5.6\n002:<[0-9:]{8}> 6.1\n"));
		// Deleting under BSM empties the BSM list but leaves the ETM record in place.
		operator.deleteAllRecords();
		assertEquals("数据库无记录\n", operator.getRecord());
		configure(AudioConstants.MEASURE_TYPE_ETM, true);
		assertTrue(operator.getRecord().endsWith("> 36.8\n"));
	}
}
