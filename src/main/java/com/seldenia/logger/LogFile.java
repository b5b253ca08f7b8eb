/*
 * Appends timestamped log lines to the file at Logg.FILE_PATH, creating the file and its parent
 * directories on first use. Once the file grows past Logg.FILE_MAX_LENGTH, it is emptied before
 * the next entry is written. The method is synchronized on the class, so concurrent callers write
 * whole entries one at a time. I/O errors are printed and then swallowed.
 */
package com.seldenia.logger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.Date;

public class LogFile {
    public static synchronized void writeLogAppend(String tag, String content) {
        File file=new File(Logg.FILE_PATH);
        if(!file.exists()){
        	// The parent directory is everything before the last '/', so
        	// "/sdcard/data/mobileportal/log.txt" gives "/sdcard/data/mobileportal".
        	String dirPath=Logg.FILE_PATH.substring(0,Logg.FILE_PATH.lastIndexOf("/"));
    		File dirFile=new File(dirPath);
    		if(!dirFile.exists()){
    			dirFile.mkdirs();
    		}
            try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
        }
		try (RandomAccessFile randomFile = new RandomAccessFile(Logg.FILE_PATH,"rw")) {
			long fileLength = randomFile.length();//获取文件长度
			// The test is strictly greater-than, so a file of exactly the maximum size still gets
			// one more entry before it is cleared.
			if(fileLength>Logg.FILE_MAX_LENGTH){
				randomFile.setLength(0);
				fileLength=0l;
			}
			randomFile.seek(fileLength);//将文件记录指针定位到文件末尾
			// Each entry starts with a newline, so a fresh file begins with an empty line.
			randomFile.write(String.format("\n%s %s %s", getCurTime(),tag,content).getBytes("gb2312"));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
    }
    
    private static String getCurTime(){
    	SimpleDateFormat sdf=new SimpleDateFormat("yy-MM-dd HH:mm:ss.SSS");
    	return sdf.format(new Date(System.currentTimeMillis()));
    }
}
