/*
 * Runs AudioDecoder outside the device: runTest decodes one fixed file, and doBatchProcessing
 * decodes each file in a fixed directory and prints, for every result, the analyzer's list text
 * and analysis info. main only calls runTest.
 */
package com.dalravik.decode;

import java.io.File;
import java.util.List;

public class Test {
	private AudioDecoder mAudioDecoder;
	public void runTest()
	{
		//单个wav文件分析结果
		String path = "C:/Users/sampleuser/Desktop/AudioAnalyze0507/GT_S7568_05_07_09_29_09.txt";
		File tmpfile = new File(path);
		mAudioDecoder = new AudioDecoder(tmpfile);
		// The file goes to the constructor; this call passes null with clearAll true and ignores
		// the returned list.
		mAudioDecoder.doDecode(null,true);
	}
	
	public static void main(String[] args) {

		Test mTest = new Test();
		mTest.runTest();
	}
	
	private AudioResultAnalyzer mAudioResultAnalyzer = new AudioResultAnalyzer();
	
	public void doBatchProcessing(){
        //打开文件,读取文件目录下所有文件
        String fileDirPath = "E:/BaiduYunDownload/音频通信测试数据V0.4/026 GT-S7568-20140507";
        File fileDir = new File(fileDirPath);
        String     fileList[]     = fileDir.list();
        File       toDecodeFile    = null;
        int        i               = 0;
        int        count           = 0;
        
        //依次读取文件目录下所有文件内容，直到结束
        for(i=0; i < fileList.length; i++) {
        	// Pairs the i-th entry of a fresh listFiles call with the i-th name from list, used in
        	// the printed headers.
        	toDecodeFile = fileDir.listFiles()[i];
        	System.out.println("--------------------------Decode:"+fileList[i]+"--------------------------");
        	mAudioDecoder = new AudioDecoder(toDecodeFile);
    		List<AudioDecodeResult> decodeResults = mAudioDecoder.doDecode(null,true);

    		// A null list or null entry is skipped without output.
    		if(decodeResults!=null){
    		    int size = decodeResults.size();
    		    for(int j=0;j<size;j++){
    		    	AudioDecodeResult decodeResult = decodeResults.get(j);
    		    	if(null != decodeResult){
        		        //分析解码得到的结果，包括调制类型，和各体制对应的有用结果
        		        String showliststring = mAudioResultAnalyzer.resultListToString(decodeResult);
        		        // analyze returns an object whose info field carries the printed text.
        		        String result = mAudioResultAnalyzer.analyze(decodeResult).info;
        		        System.out.println(showliststring);
        		        System.out.println(result);               
    		    	}
    		    }
    		}
        	System.out.println("--------------------------Decode:"+fileList[i]+"--------------------------");
        	System.out.println();
        	count++;
        	// Prints a running count of processed files, equal to i+1.
        	System.out.println(count);
        }
    }
}
