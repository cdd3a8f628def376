/*
 * When the configuration asks to record waves to storage, the constructor builds a file name from
 * the device model, the current time and a measure-type suffix, picks a writable directory and
 * opens a buffered stream on a new file there. write appends each string's bytes, and close
 * flushes then closes. isFileCreated is true only when recording was requested and the stream
 * opened. The writedNumbers counter is only stored and returned here, never changed by write.
 */
package com.dalravik.savedata;

import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import com.dalravik.common.AudioConfigurations;
import com.dalravik.common.AudioConstants;
import com.dalravik.common.AudioUtils;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class AudioDataSaver implements SaveFileInterface{


	private final String TAG = "AudioDataSaver";
	private String mobileTypeName = "";
	private int writedNumbers = 0;
	private boolean fileCreated = false;
	private DataOutputStream dos = null;
	private boolean shouldCreateFile = false;
	/**
	 * Static, so every instance shares the last suffix assigned by any constructor.
	 */
	private static String fileNameSuffix;
	

	public AudioDataSaver() {
		mobileTypeName = getMobileTypeName();
		shouldCreateFile  = AudioConfigurations.isRecordWavesToSD();
		if(shouldCreateFile) {
			if(AudioConstants.MEASURE_TYPE_ETM.equals(AudioConfigurations.getMeasureType())) {
				fileNameSuffix = "_ETM";
			}else if(AudioConstants.MEASURE_TYPE_BSM.equals(AudioConfigurations.getMeasureType())) {
				fileNameSuffix = "_BSM";
			}
			// Must run after the suffix is chosen, because the file name ends with it.
			createFileToMemory();
		}
	}
	
	// 获得手机型号
	private String getMobileTypeName(){
		return Build.MODEL;
	}

	// 获得手机内部存储可用大小
	private long getAvailableInternalMemorySize()
	{    
		File path = Environment.getDataDirectory();     
		StatFs stat = new StatFs(path.getPath()); 
		long blockSize = stat.getBlockSize();
		long availableBlocks = stat.getAvailableBlocks(); 
		// Free bytes are available blocks times block size: 25,000 blocks of 4096 bytes give
		// 102,400,000, just above the 100,000,000 threshold the fallback branch needs.
		return availableBlocks*blockSize; 
	}

	private void createFileToMemory(){  
		try {  
			File audioFile = null;  
			// Spaces and hyphens become underscores, so a model "A 1-B" yields "A_1_B_" followed
			// by the time, the suffix and ".txt".
			String audioFileName = mobileTypeName.replaceAll(" ", "_");
			audioFileName = audioFileName.replaceAll("-", "_");
			audioFileName += "_";  
			audioFileName += getCurrentTime();  
			audioFileName += fileNameSuffix;
			audioFileName += ".txt";
			// 创建文件，写入数据  

			// 首先判定外部存储器是否存在  
			File sdcardDir = Environment.getExternalStorageDirectory();  
			// External storage is used whenever it is mounted; the free-space check applies only
			// to the fallback.
			if (Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)) {  
				//"/myTest/data"目录是程序自动创建的  
				File BuildDir = new File (sdcardDir, "/myTest/data");  
				if(BuildDir.exists() == false) { //目录不存在，则创建目录  
					BuildDir.mkdirs();  
				}  
				audioFile = new File(BuildDir, audioFileName);  

			} 
			else { //外部存储器不存在，则存到内部存储器  
				//内部存储可用空间需大于100M  
				if(getAvailableInternalMemorySize() > 100000000) {  
					File BuildDir = null;  
					File tmpDir = null;  
					// Scans the entries beside the external storage directory; the first writable
					// one whose name contains "sdcard" or "internal" receives the file.
					String[] strDirList = sdcardDir.getParentFile().list(); 
					boolean isCreated = false;

					for (int i=0; i<strDirList.length; i++)  
					{  
						if (strDirList[i].contains("sdcard") || strDirList[i].contains("internal"))  
						{   
							tmpDir = new File(sdcardDir.getParentFile(), "/"+strDirList[i]);  
							if (tmpDir.canWrite())  
							{  
								BuildDir = new File (tmpDir, "/myTest/data");  
								if(BuildDir.exists() == false) { //目录不存在，则创建目录  
									BuildDir.mkdirs();  
								}  
								//指定要写入的文件  
								audioFile = new File(BuildDir, audioFileName);  
								isCreated = true;
								break;
							}  
						}         
					}  

					// Runs only when no sdcard/internal entry was writable, searching beside the
					// system root for a writable name containing "disk".
					if (!isCreated) {  
						// 不存在sd卡路径的按上述方法再找一遍  
						File InternalDir = Environment.getRootDirectory();  
						String[] strIList = InternalDir.getParentFile().list();  
						for (int i=0; i<strIList.length; i++)  
						{  
							if (strIList[i].contains("disk"))  
							{   
								tmpDir = new File(InternalDir.getParentFile(), "/"+strIList[i]);  
								if (tmpDir.canWrite())  
								{  
									BuildDir = new File (tmpDir, "/myTest/data");  
									if(BuildDir.exists() == false) { //目录不存在，则创建目录  
										BuildDir.mkdirs();  
									}  
									//指定要写入的文件  
									audioFile = new File(BuildDir, audioFileName);  
									break;
								}         
							}             
						}       
					}  

				}else { //内部存储可用空间不足100M  
					fileCreated = false;
				}  
			}  
			// audioFile stays null when no writable candidate was found; dos then stays null, so
			// write and close do nothing.
			if (audioFile != null) {    

				// Opened without append, so a same-named file is overwritten; names differ only
				// down to the second.
				dos = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(audioFile)));
				fileCreated = true;
				AudioUtils.printInfo(TAG, "create file: /myTest/data/"+audioFileName);

			}else{
				fileCreated = false;
			}  

		}catch (IOException e) {  
			fileCreated = false;
			e.printStackTrace();  
		}  
	}  

	private String getCurrentTime()  
	{  
		// No year in the pattern, and second resolution only.
		SimpleDateFormat formatter   =   new SimpleDateFormat( "MM_dd_HH_mm_ss");     
		Date   curDate   =   new Date(System.currentTimeMillis());//获取当前时间     
		return formatter.format(curDate);
	}  




	public boolean isFileCreated() {
		if(shouldCreateFile && fileCreated)
			return true;
		else
			return false;
	}



	public void write(String str) {

		if(dos != null){
			try {
				// Writes the string's bytes in the platform default charset; a failure is printed
				// and the data is dropped.
				dos.write(str.getBytes());
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}


	public void close() {
		if(dos != null){
			// Closed even when the flush fails.
			try (DataOutputStream closing = dos) {
				dos.flush();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public int getWritedNumbers() {
		return writedNumbers;
	}

	public void setWritedNumbers(int number) {
		this.writedNumbers = number;
	}




}
