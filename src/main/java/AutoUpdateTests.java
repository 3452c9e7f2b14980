/*
 * Copies values back into test spreadsheets from an error report. main reads the "Error Report"
 * sheet of output.xlsx, and for each row whose column 12 reads "a", writeActual opens the test
 * workbook that row names and writes the row's column 9 value into column 3 of the named sheet and
 * row. getLastRowNumber finds how far to go by scanning column 0. Every read goes through getRow,
 * getCell and getCellValue, which create missing rows and cells in memory instead of returning
 * null, so each lookup yields a string.
 */
package main.java;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.util.IOUtils;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

public class AutoUpdateTests {

	public static void main(String[] args) {
		try {
			System.out.println(">>> Starting");
			
			// Open the output file
			FileInputStream fileInputStream = new FileInputStream(new File("output.xlsx"));
			XSSFWorkbook outputWorkbook = new XSSFWorkbook(fileInputStream);
			XSSFSheet errorSheet = outputWorkbook.getSheet("Error Report");
			// This is the index of the first row whose column 0 is blank or "end". The loop starts
			// at 1 and stops below it, so row 0 is never processed; for example, filled rows 0 to
			// 4 with a blank row 5 give 5, and rows 1 to 4 are checked.
			int lastErrorRowNum = getLastRowNumber(errorSheet,0);
			
			// Loop through each Error row
			for(int i=1; i < lastErrorRowNum; i++) {
				Row row = getRow(errorSheet,i);
				
				// Get the validation
				String validationCellValue = getCellValue(row,12);
				// Lowercasing and removing spaces lets values such as "A" or " a " match too.
				String validationValue = validationCellValue.toLowerCase().replace(" ", "");
				
				if (validationValue.equalsIgnoreCase("a")) {
					// writeActual catches and prints its own failures, so one bad row does not
					// stop the remaining rows.
					writeActual(row,i);
				}
			}
			fileInputStream.close();
			outputWorkbook.close();
			System.out.println(">>> DONE");
		
		} catch(Exception e) {
			e.printStackTrace();
			System.out.println("ERROR: " + e.toString());
		} 
	}

	
	/*******************************************************************************************************************************************************************/
	
	
	private static void writeActual(Row row, int errorRowNum) {
		writeActual(row,errorRowNum,"");
	}
	
	
	
	/**
	 * Each call reopens, edits and saves one test workbook. Column 1 gives the file under
	 * ../tests/, column 2 the sheet name and column 3 the row; a non-empty newKeyword is also set
	 * into column 2 of the error-report row.
	 */
	private static void writeActual(Row row, int errorRowNum, String newKeyword) {
		FileInputStream testFileInputStream = null;
		XSSFWorkbook testWorkbook = null;
		FileOutputStream fileOutputStream = null;
		try {
			System.out.println(">>> Updating row " + (errorRowNum+1) + " of the output file");
			String filename = getCellValue(row,1);
			String testFileLocation = "../tests/" + filename + ".xlsx";
			testFileInputStream = new FileInputStream(new File(testFileLocation));
			testWorkbook = new XSSFWorkbook(testFileInputStream);
			String testSheetName = getCellValue(row,2);
			XSSFSheet testSheet = testWorkbook.getSheet(testSheetName);
			// Column 3 holds a 1-based row number that getCellValue returns as a double string, so
			// "5.0" is parsed and becomes index 4.
			int rowNum = (int) Double.parseDouble(getCellValue(row,3)) -1;
			String actualToExpected = getCellValue(row, 9); 
			Row testRow = getRow(testSheet, rowNum);
			Cell testExpectedCell = getCell(testRow , 3);
			testExpectedCell.setCellValue(actualToExpected);
			if (newKeyword.length() > 0) {
				Cell keywordCell = getCell(row,2);
				keywordCell.setCellValue(newKeyword);				
			}
			// The workbook was read from this stream, and the stream is closed before the same
			// path is opened for writing.
			testFileInputStream.close();
			fileOutputStream = new FileOutputStream(new File(testFileLocation));
			testWorkbook.write(fileOutputStream);
			fileOutputStream.close();
			testWorkbook.close();
		} catch(Exception e) {
			// Any of the three resources may still be null, depending on where the failure
			// happened, so each is closed quietly.
			System.out.println(">>> ERROR updating row " + (errorRowNum+1) + ": " + e.toString());
			IOUtils.closeQuietly(fileOutputStream);
			IOUtils.closeQuietly(testWorkbook);
			IOUtils.closeQuietly(testFileInputStream);
		} 
		
	}
	
	
	
	
	/*******************************************************************************************************************************************************************/

	/**
	 * getRow
	 * 
	 * Retrieve the row  (or create if necessary)
	 * 
	 * @param sheet
	 * @param rowNum
	 * @return
	 */
	public static Row getRow(XSSFSheet sheet, int rowNum) {
		// The new row exists only in the in-memory sheet until the workbook is written.
		return sheet.getRow(rowNum)==null ? sheet.createRow(rowNum) : sheet.getRow(rowNum);
	}
	
	/*******************************************************************************************************************************************************************/
	
	/**
	 * getCell
	 * 
	 * Retrieve the cell  (or create if necessary)
	 * 
	 * @param row
	 * @param cellNum
	 * @return
	 */
	public static Cell getCell(Row row, int cellNum) {
		return row.getCell(cellNum)==null ? row.createCell(cellNum) : row.getCell(cellNum);
	}
	
	/*******************************************************************************************************************************************************************/
	
	public static String getCellValue(Cell cell) {
		// A formula cell reads as its cached result.
		switch(cell.getCellType() == CellType.FORMULA ? cell.getCachedFormulaResultType() : cell.getCellType()) {
			case NUMERIC:{
				// Numbers come back in double form, so an integer 3 reads as "3.0".
				return Double.toString(cell.getNumericCellValue());
			}
			case BLANK:
			case _NONE:{
				return "";
			}
			case BOOLEAN:{
				return Boolean.toString(cell.getBooleanCellValue());
			}
			default:{
				return cell.getStringCellValue();
			}
		}
	}
	
	/*******************************************************************************************************************************************************************/
	
	public static String getCellValue(Row row, int cellNum) {
		Cell cell = getCell(row,cellNum);
		return getCellValue(cell);
	}
	
	/*******************************************************************************************************************************************************************/
	
	public static int getLastRowNumber(XSSFSheet sheet, int column) {
		int lastRowNum = 0;
		while(lastRowNum <= sheet.getLastRowNum()) {
			Row row = getRow(sheet,lastRowNum);
			Cell cell = getCell(row,column);
			String cellVal = getCellValue(cell);
			// The scan stops at an empty cell or at "end" in any case, with spaces removed; if
			// neither appears, the result is getLastRowNum() plus one.
			if (cellVal.length() == 0 || cellVal.replace(" ", "").equalsIgnoreCase("end") ) {
				break;
			}
			lastRowNum++;
		}
		return lastRowNum;
	}
	
	/*******************************************************************************************************************************************************************/
	
	
	
	
	
}
