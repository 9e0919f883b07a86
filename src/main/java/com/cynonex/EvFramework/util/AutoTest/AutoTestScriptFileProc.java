/*
 * Converts a recorded auto-test script between an AutoTestRecordData object and a plain text file.
 * writeToFile writes a "width height" header line and then one line per input item in list order,
 * and readFromFile parses the same layout back. A mouse line is "mouse <down|move|up> x y wait"
 * and a key line is "key <down|up> keyCode wait", with fields separated by single spaces. Each
 * method builds its own table between Android MotionEvent or KeyEvent action codes and the action
 * words, so the two sets of tables must stay in step for a written file to read back. writeLine
 * and readLine wrap the single IO calls, returning false or null when an IOException is raised.
 */
package com.cynonex.EvFramework.util.AutoTest;

import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.cynonex.EvFramework.util.EvInputSimulator.KeyInputData;
import com.cynonex.EvFramework.util.EvInputSimulator.MouseInputData;
import com.cynonex.EvFramework.util.EvLog;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

public class AutoTestScriptFileProc 
{
	private static final String LOG_TAG = AutoTestScriptFileProc.class.getSimpleName();
	
	/**
	 * Type words that start each item line; readFromFile compares the first field with these
	 * exactly, so case matters.
	 */
	private static final String S_TYPE_MOUSE = "mouse";
	private static final String S_TYPE_KEY = "key";
	
	/**
	 * Action words shared by mouse and key lines; the key tables use only down and up.
	 */
	private static final String S_ACTION_DOWN = "down";
	private static final String S_ACTION_UP = "up";
	private static final String S_ACTION_MOVE = "move";
	
	/**
	 * 将脚本数据写入文件（覆盖原有内容）
	 * @param sFilePath 脚本文件路径
	 * @param recordData 需要存储的脚本数据
	 * @return 是否写入成功
	 */
	public static boolean writeToFile(String sFilePath, AutoTestRecordData recordData) 
	{
		// 鼠标事件映射表
		final SparseArray<String> mapMouseEvent = new SparseArray<String>()
		{
			{
				// Any mouse action code missing from this table stops writeToFile with a failure,
				// leaving the lines already written in the file.
				this.put(MotionEvent.ACTION_DOWN, S_ACTION_DOWN);
				this.put(MotionEvent.ACTION_MOVE, S_ACTION_MOVE);
				this.put(MotionEvent.ACTION_UP, S_ACTION_UP);	
			}
		};
		
		// 按键事件映射表
		final SparseArray<String> mapKeyEvent = new SparseArray<String>()
		{
			{
				this.put(KeyEvent.ACTION_DOWN, S_ACTION_DOWN);
				this.put(KeyEvent.ACTION_UP, S_ACTION_UP);
			}
		};
		
		// Starts true and any failing step clears it; later steps test it, so one failure skips
		// the remaining writes but the file is still closed.
		boolean bSuccess = true;
		String sLine = null;
		FileWriter fileWriter = null;

		if (null == recordData)
		{
			// 内部错误：数据空指针
			EvLog.e(LOG_TAG, "null data");
			bSuccess = false;
		}
		else
		{
			try
			{
				// A FileWriter opened on a path replaces existing content; on IOException the
				// writer stays null and the check below reports the open error.
				fileWriter = new FileWriter(sFilePath);
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}

			if (null == fileWriter)
			{
				// 文件打开错误
				EvLog.e(LOG_TAG, "open file error (" + sFilePath + ")");
				bSuccess = false;
			}
			else
			{
				// 头一行写屏幕大小信息
				if (bSuccess)
				{
					// For a 1080 by 1920 screen this writes "1080 1920"; readFromFile requires
					// exactly these two integer fields.
					sLine = String
							.format("%d %d", recordData.savedScreenWidth, recordData.savedScreenHeight);
					if (!writeLine(fileWriter, sLine))
					{
						bSuccess = false;
					}
				}

				// 输入项
				if (bSuccess)
				{
					// A failure breaks out of the loop, leaving a partly written file and a false
					// result.
					for (int i = 0; i < recordData.inputDataList.size(); i++)
					{
						AutoTestInputData data = recordData.inputDataList.get(i);

						if (data.inputData instanceof MouseInputData)
						{
							MouseInputData mouseInputData = (MouseInputData) data.inputData;
							String sEvent = mapMouseEvent.get(mouseInputData.mouseAction);
							if (null == sEvent)
							{
								bSuccess = false;
								EvLog.e(LOG_TAG, "unsupported mouse event: " + mouseInputData.mouseAction);
								break;
							}
							// A mouse down at (100, 200) with waitTime 50 becomes "mouse down 100
							// 200 50".
							sLine = String.format("%s %s %d %d %d", S_TYPE_MOUSE, sEvent,
									mouseInputData.mouseX, mouseInputData.mouseY, data.waitTime);
						}
						else if (data.inputData instanceof KeyInputData)
						{
							KeyInputData keyInputData = (KeyInputData) data.inputData;
							String sEvent = mapKeyEvent.get(keyInputData.keyAction);
							if (null == sEvent)
							{
								bSuccess = false;
								EvLog.e(LOG_TAG, "unsupported key event: " + keyInputData.keyAction);
								break;
							}
							// A key up with keyCode 4 and waitTime 0 becomes "key up 4 0".
							sLine = String.format("%s %s %d %d", S_TYPE_KEY, sEvent, keyInputData.keyCode, data.waitTime);
						}
						else
						{
							// Input data that is neither mouse nor key data ends the write with a
							// failure.
							bSuccess = false;
							EvLog.assertMsg(LOG_TAG, "should not go here");
							break;
						}

						if (!writeLine(fileWriter, sLine))
						{
							bSuccess = false;
							break;
						}
					}
				}

				// 关闭文件
				try
				{
					// Close runs even after a write failure so the handle is released; a close
					// error also makes the result false.
					fileWriter.close();
				}
				catch (IOException e)
				{
					bSuccess = false;
					EvLog.e(LOG_TAG, "close file error (" + sFilePath + ")");
				}
			}
		}

		return bSuccess;
	}

	/**
	 * 从脚本文件读取数据
	 * @param sFilePath 脚本文件路径
	 * @return 读取出来的自动测试数据，或者null
	 */
	public static AutoTestRecordData readFromFile(String sFilePath)
	{
		// 鼠标事件映射表
		final Map<String, Integer> mapMouseEvent = new HashMap<String, Integer>()
		{
			private static final long serialVersionUID = 1L;

			{
				this.put(S_ACTION_DOWN, MotionEvent.ACTION_DOWN);
				this.put(S_ACTION_MOVE, MotionEvent.ACTION_MOVE);
				this.put(S_ACTION_UP, MotionEvent.ACTION_UP);
			}
		};
		
		// 按键事件映射表
		final Map<String, Integer> mapKeyEvent = new HashMap<String, Integer>()
		{
			private static final long serialVersionUID = 1L;
			
			{
				this.put(S_ACTION_DOWN, KeyEvent.ACTION_DOWN);
				this.put(S_ACTION_UP, KeyEvent.ACTION_UP);
			}
		};

		// Filled in place and replaced by null at the end if the header did not parse.
		AutoTestRecordData recordData = new AutoTestRecordData();
		BufferedReader fileReader = null;
		String sLine = null;
		
		try
		{
			// A missing file raises FileNotFoundException, an IOException, so fileReader stays
			// null and the method returns null below.
			fileReader = new BufferedReader(new InputStreamReader(new FileInputStream(sFilePath)));
		}
		catch (IOException e)
		{

		}

		if (null == fileReader)
		{
			// 文件打开错误
			EvLog.e(LOG_TAG, "open file error (" + sFilePath + ")");
			return null;
		}

		boolean bSuccess = true;

		// 第一行，保存的屏幕大小
		if (bSuccess)
		{
			// Starts as failure and becomes true only when the size line parses. A non-numeric
			// field leaves it false.
			bSuccess = false;
			// The helper turns a read error into null, so it counts as a header failure.
			sLine = readLine(fileReader);
			if (null != sLine)
			{
				String[] stringList = sLine.split(" ");
				// "1080 1920" passes; "1080  1920" with two spaces splits into three fields and
				// fails.
				if (2 == stringList.length)
				{
					try
					{
						recordData.savedScreenWidth = Integer.parseInt(stringList[0]);
						recordData.savedScreenHeight = Integer.parseInt(stringList[1]);

						bSuccess = true;
					}
					catch (NumberFormatException e)
					{
						bSuccess = false;
					}
				}
			}
		}

		// Item lines are still parsed after a bad header; that failure is applied only at the end,
		// where the whole result becomes null.
		while (true)
		{
			// 读取下一行
			sLine = null;
			try
			{
				// An IOException leaves sLine null and ends the loop as if at end of file.
				sLine = fileReader.readLine();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
			if (null == sLine)
			{
				break;
			}
			else if (sLine.length() == 0)
			{
				continue;
			}

			// 格式化这一行
			AutoTestInputData data = null;
			// Splitting on single spaces means tabs or doubled spaces change the field count and
			// the line is rejected.
			String[] sData = sLine.split(" ");
			boolean bFormatSuccess = false;
			if (sData.length >= 1)
			{
				if (0 == sData[0].compareTo(S_TYPE_MOUSE))
				{
					MouseInputData mouseInputData = new MouseInputData();
					data = new AutoTestInputData(mouseInputData);
					// "mouse move 30 40 16" gives action MOVE, x 30, y 40 and waitTime 16.
					if (5 == sData.length)
					{
						Integer byEvent = mapMouseEvent.get(sData[1]);
						if (null != byEvent)
						{
							mouseInputData.mouseAction = byEvent;
							try
							{
								mouseInputData.mouseX = Integer.parseInt(sData[2]);
								mouseInputData.mouseY = Integer.parseInt(sData[3]);
								data.waitTime = Integer.parseInt(sData[4]);
							
								bFormatSuccess = true;
							}
							catch (NumberFormatException e)
							{
								// A non-numeric field is reported as a format error below.
								bFormatSuccess = false;
							}
						}
					}
				}
				else if (0 == sData[0].compareTo(S_TYPE_KEY))
				{
					KeyInputData keyInputData = new KeyInputData();
					data = new AutoTestInputData(keyInputData);
					// "key down 66 100" gives action DOWN, keyCode 66 and waitTime 100.
					if (4 == sData.length)
					{
						Integer byEvent = mapKeyEvent.get(sData[1]);
						if (null != byEvent)
						{
							keyInputData.keyAction = byEvent;
							try
							{
								keyInputData.keyCode = Integer.parseInt(sData[2]);
								data.waitTime = Integer.parseInt(sData[3]);
							
								bFormatSuccess = true;
							}
							catch (NumberFormatException e)
							{
								// A non-numeric field is reported as a format error below.
								bFormatSuccess = false;
							}
						}
					}
				}
			}
			
			// A malformed line is logged and dropped while reading continues, so one bad line does
			// not discard the script.
			if (bFormatSuccess)
			{
				recordData.inputDataList.add(data);
			}
			else
			{
				// 读到的这一行文件格式错误
				EvLog.e(LOG_TAG, "format line error: " + sLine);
			}
		}

		// 关闭文件
		try
		{
			fileReader.close();
		}
		catch (IOException e)
		{
			// A close error is only logged and does not change the result.
			EvLog.e(LOG_TAG, "write file error");
		}

		// 返回结果
		if (!bSuccess)
		{
			recordData = null;
		}
		return recordData;
	}

	/**
	 * Returns null both at end of file and after an IOException, so callers cannot tell the two
	 * apart.
	 */
	private static String readLine(BufferedReader reader)
	{
		String sLine = null;
		try
		{
			sLine = reader.readLine();
		}
		catch (IOException e)
		{
			EvLog.e(LOG_TAG, "read file error");
		}
		return sLine;
	}
	
	/**
	 * Appends a "\n" after each line; an IOException returns false without any log entry, so
	 * callers must handle it.
	 */
	private static boolean writeLine(FileWriter writer, String sLine)
	{
		boolean bSuccess = false;
		try
		{
			writer.write(sLine);
			writer.write("\n");
			bSuccess = true;
		}
		catch (IOException e)
		{
			
		}
		return bSuccess;
	}
}
