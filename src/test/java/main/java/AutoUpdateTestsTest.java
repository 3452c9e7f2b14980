/*
 * Checks AutoUpdateTests against real files and sheets. The first test writes a test workbook and
 * an "Error Report" in output.xlsx, runs main, then reads back which "Cases" cells were
 * overwritten. Each report row gives a file name in column 1, a sheet in column 2, a test row in
 * column 3, the actual value in column 9 and a mark in column 12. The other tests call
 * getLastRowNumber and getCellValue directly.
 */
package main.java;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.Test;

// Surefire runs these in target/it/run, so output.xlsx is here and the test workbooks in ../tests.
class AutoUpdateTestsTest {

	/**
	 * Closes the workbook after writing, so callers must not use it again.
	 */
	private static void save(XSSFWorkbook workbook, String path) throws Exception {
		try (FileOutputStream out = new FileOutputStream(path)) {
			workbook.write(out);
		}
		workbook.close();
	}

	/**
	 * Accepts the test row as a Double or a String so that both cell types can be checked.
	 */
	private static void reportRow(XSSFSheet sheet, int i, String file, Object testRow, String actual, String mark) {
		Row row = sheet.createRow(i);
		row.createCell(0).setCellValue("x");
		row.createCell(1).setCellValue(file);
		row.createCell(2).setCellValue("Cases");
		if (testRow instanceof Double) {
			row.createCell(3).setCellValue((Double) testRow);
		} else {
			row.createCell(3).setCellValue((String) testRow);
		}
		row.createCell(9).setCellValue(actual);
		row.createCell(12).setCellValue(mark);
	}

	@Test
	void copiesMarkedActualsIntoTestWorkbook() throws Exception {
		// Creates the sibling folder that main reads, since the paths are relative to the run
		// directory.
		new File("../tests").mkdirs();
		XSSFWorkbook tests = new XSSFWorkbook();
		XSSFSheet cases = tests.createSheet("Cases");
		for (int i = 0; i < 6; i++) {
			cases.createRow(i).createCell(3).setCellValue("old");
		}
		save(tests, "../tests/login.xlsx");

		XSSFWorkbook output = new XSSFWorkbook();
		XSSFSheet report = output.createSheet("Error Report");
		report.createRow(0).createCell(0).setCellValue("Header");
		reportRow(report, 1, "login", 2.0, "new2", " A ");
		// The formula 1+1 replaces the number 2, so "new2" lands only if the formula is evaluated.
		report.getRow(1).getCell(3).setCellFormula("1+1");
		reportRow(report, 2, "login", 3.0, "new3", "");
		reportRow(report, 3, "missing", 4.0, "new4", "a");
		reportRow(report, 4, "login", "5", "new5", "a");
		// The "end" row stops the scan, so report row 6 is never applied.
		report.createRow(5).createCell(0).setCellValue("end");
		reportRow(report, 6, "login", 6.0, "new6", "a");
		save(output, "output.xlsx");

		AutoUpdateTests.main(new String[0]);

		try (XSSFWorkbook updated = new XSSFWorkbook(new FileInputStream("../tests/login.xlsx"))) {
			XSSFSheet sheet = updated.getSheet("Cases");
			// Test rows count from one: test row 2 is index 1. Index 2 stays "old" because its
			// mark is blank, and index 3 stays "old" because its file is missing.
			String[] expected = { "old", "new2", "old", "old", "new5", "old" };
			for (int i = 0; i < expected.length; i++) {
				assertEquals(expected[i], sheet.getRow(i).getCell(3).getStringCellValue(), "test row " + (i + 1));
			}
		}
	}

	@Test
	void lastRowNumberStopsAtBlankEndOrPastLastRow() throws Exception {
		try (XSSFWorkbook workbook = new XSSFWorkbook()) {
			XSSFSheet sheet = workbook.createSheet();
			sheet.createRow(0).createCell(0).setCellValue("a");
			sheet.createRow(1).createCell(0).setCellValue("b");
			assertEquals(2, AutoUpdateTests.getLastRowNumber(sheet, 0));
			sheet.createRow(3).createCell(0).setCellValue("c");
			// Row 2 is absent, so the count stops at 2 and row 3 is not counted.
			assertEquals(2, AutoUpdateTests.getLastRowNumber(sheet, 0));
			sheet.getRow(1).getCell(0).setCellValue(" E nd");
			// The marker is matched ignoring spaces and case.
			assertEquals(1, AutoUpdateTests.getLastRowNumber(sheet, 0));
		}
	}

	@Test
	void cellValuesReadAsText() throws Exception {
		try (XSSFWorkbook workbook = new XSSFWorkbook()) {
			Row row = workbook.createSheet().createRow(0);
			row.createCell(0).setCellValue(12);
			row.createCell(1).setCellValue(true);
			// Numbers come back in double form, and a missing cell reads as "".
			assertEquals("12.0", AutoUpdateTests.getCellValue(row, 0));
			assertEquals("true", AutoUpdateTests.getCellValue(row, 1));
			assertEquals("", AutoUpdateTests.getCellValue(row, 2));
		}
	}
}
