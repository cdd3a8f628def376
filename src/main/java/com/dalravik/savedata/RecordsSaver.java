/*
 * Opens, in append mode, a results file named after the configured measure type, reusing any
 * existing file in the chosen myTest directory whose name starts with that type. The directory is
 * on external storage when mounted; otherwise, with more than 100,000,000 bytes free internally, a
 * writable entry named "sdcard" or "internal" beside it, then one named "disk" beside the system
 * root. write passes strings through a character writer, close flushes then closes, and
 * getRecordFile exposes the chosen file.
 */
package com.dalravik.savedata;

import android.os.Environment;
import android.os.StatFs;

import com.dalravik.common.AudioConfigurations;
import com.dalravik.common.AudioUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

public class RecordsSaver implements SaveFileInterface{

	
	
	private static final String TAG = "RecordsSaver";
	private boolean fileCreated = false;
	private int writedNumbers = 0;
	private OutputStreamWriter writer = null;
	/**
	 * Static, shared by every instance; set from the measure type before each search.
	 */
	private static String fileName;
	private File saveFile = null;
	private boolean shouldCreateFile = false;
	
	public RecordsSaver() {

		shouldCreateFile  = AudioConfigurations.isRecordResultsToSD();
		if (shouldCreateFile) {
			fileName = AudioConfigurations.getMeasureType();
			createFileToMemory();
		}
	}
	
	// 获得手机内部存储可用大小
	private long getAvailableInternalMemorySize()
	{    
		File path = Environment.getDataDirectory();     
		StatFs stat = new StatFs(path.getPath()); 
		long blockSize = stat.getBlockSize();
		long availableBlocks = stat.getAvailableBlocks(); 
		return availableBlocks*blockSize; 
	}

	private void createFileToMemory(){  

		// 创建文件，写入数据
		File recordFile = null;  

		// 首先判定外部存储器是否存在  
		File sdcardDir = Environment.getExternalStorageDirectory();  
		if (Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)) {  
			//"/myTest/ "目录是程序自动创建的  
			File BuildDir = new File (sdcardDir, "/myTest/");  
			if(BuildDir.exists() == false) { //目录不存在，则创建目录  
				BuildDir.mkdirs();  
			}  
			//查找以测量类型命名的记录文件是否存在
			boolean flag = false;
			File includeFile;
			File[] tmpFile = BuildDir.listFiles();
			// The first entry, in listing order, whose name starts with the measure type is
			// reused, so type "ETM" also matches any longer name beginning "ETM".
			for (int j=0; tmpFile != null && j < tmpFile.length; j++) {
				includeFile = tmpFile[j];
				if (includeFile.getName().startsWith(fileName)) { 
					flag = true;
					recordFile = includeFile;
					fileCreated = true;
					break;
				}
			}
			if(flag == false){	
				// Only a path; the file itself appears on disk when the stream opens below.
				recordFile = new File(BuildDir, fileName+".txt");
				fileCreated = true;
				AudioUtils.printInfo(TAG, "create file: /myTest/"+ fileName +".txt");
			}
		} 
		else if(getAvailableInternalMemorySize() > 100000000) { //外部存储器不存在，则存到内部存储器
			boolean isCreated = false;
			File fileSdcard = null;
			File[] tmpFile = sdcardDir.getParentFile().listFiles();
			// Only the first entry whose name matches is examined: the break below is outside the
			// canWrite check, so an unwritable first match ends the loop and leads to the "disk"
			// search.
			for (int i=0; i < tmpFile.length; i++)  {  
				fileSdcard = tmpFile[i];
				if (fileSdcard.getName().contains("sdcard") || fileSdcard.getName().contains("internal"))  {   
					if (fileSdcard.canWrite()) {  
						File BuildDir = new File (fileSdcard, "/myTest/");  
						if(BuildDir.exists() == false) { //目录不存在，则创建目录  
							BuildDir.mkdirs();  
						}
						//查找以测量类型命名的记录文件是否存在
						File[] tempF = BuildDir.listFiles();	
						for (int j=0; tempF != null && j < tempF.length; j++) {
							if (tempF[j].getName().startsWith(fileName)) { 
								recordFile = tempF[j];
								fileCreated = true;
								isCreated = true;
								break;
							}
						}
						// Still false here means no existing file matched the prefix.
						if(fileCreated == false){	
							recordFile = new File(BuildDir, fileName+".txt");
							fileCreated = true;
							isCreated = true;
						}	
					}
					break;
				}         
			}     
			// Reached when the first sdcard/internal match was not writable or none existed.
			if (isCreated == false) {  
				// 按上述方法再找一遍 
				File fileRoot = Environment.getRootDirectory();  
				File[] tmpRoot = fileRoot.getParentFile().listFiles();  
				for (int i=0; i < tmpRoot.length; i++)  {  
					fileSdcard = tmpRoot[i];
					if (fileSdcard.getName().contains("disk")) {   
						if (fileSdcard.canWrite()) {  
							File BuildDir = new File (fileSdcard, "/myTest/");  
							if(BuildDir.exists() == false) { //目录不存在，则创建目录  
								BuildDir.mkdirs();  
							}
							//查找以测量类型命名的记录文件是否存在
							File[] tempF = BuildDir.listFiles();	
							for (int j=0; tempF != null && j < tempF.length; j++) {
								if (tempF[j].getName().startsWith(fileName)) { 
									recordFile = tempF[j];
									fileCreated = true;
									isCreated = true;
									break;
								}
							}
							if(fileCreated == false){	
								recordFile = new File(BuildDir, fileName+".txt");
								fileCreated = true;
								isCreated = true;
							}	

						}
						break;
					}             
				}     
			}  	
		}else { 
			fileCreated = false;                 
		}
		if (recordFile != null) {    
			try {
				// Append mode keeps earlier records; characters use the platform default charset.
				writer = new OutputStreamWriter(new BufferedOutputStream(new FileOutputStream(recordFile,true)));
			} catch (FileNotFoundException e) {
				// recordFile is still stored below, so getRecordFile may return a file that never
				// opened.
				fileCreated = false;
				e.printStackTrace();
			}
		}
		saveFile = recordFile;
	}



	public void close() {
		if(writer != null){
			// Closed even when the flush fails.
			try (OutputStreamWriter closing = writer) {
				writer.flush();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public boolean isFileCreated() {
		if(shouldCreateFile && fileCreated)
			return true;
		else
			return false;
	}

	public int getWritedNumbers() {
		return writedNumbers;
	}


	public void setWritedNumbers(int number) {
		this.writedNumbers = number;	
	}



	public void write(String str) {
		if(writer != null){
			try {
				// Output is buffered and reaches the file only when the buffer fills, or on close.
				writer.write(str);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Null when no directory could be chosen.
	 */
	public File getRecordFile() {
		return this.saveFile;
	}


}
