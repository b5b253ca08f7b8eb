/*
 * Sends each log call to logcat, to the shared log file, or to both, under three static switches.
 * DEBUG turns off all output, IS_PRINT controls logcat and IS_SAVE_FILE controls file output.
 * Logcat messages get a "[DEBUG] " prefix, but file entries do not. The Throwable overloads write
 * the message and then the stack trace as two separate file entries. The setters change
 * process-wide state that LogFile reads on every write.
 */
package com.seldenia.logger;

import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * 日志输出类
 * */
public class Logg{
	/**
	 * 日志输出文件路径
	 * */
	protected static String FILE_PATH="/sdcard/data/mobileportal/log.txt";
	/**
	 * 日志文件最大容量
	 * */
	protected static int FILE_MAX_LENGTH=1024*1024*10;//10M
	/**
	 * 控制日志输出的关键字
	 * */
	private static boolean DEBUG=true;
	private static boolean IS_PRINT=true;
	private static boolean IS_SAVE_FILE=true;
	
	public static void i(String tag,String msg){
		if(DEBUG){
			if(IS_PRINT){
				Log.i(tag,String.format("[DEBUG] %s", msg)); 
			}
			if(IS_SAVE_FILE){
				LogFile.writeLogAppend(tag,msg);
			}
		}
	}
	
	/**
	 * The message and the trace are written by two separate synchronized calls, so another
	 * thread's entry can land between them in the file.
	 */
	public static void i(String tag,String msg,Throwable tr){
		if(DEBUG){
			if(IS_PRINT){
				Log.i(tag,String.format("[DEBUG] %s", msg),tr);
			}
			if(IS_SAVE_FILE){
				LogFile.writeLogAppend(tag,msg);
				LogFile.writeLogAppend(tag,getErrorInfo(tr));
			}
		}
	}
	
	public static void v(String tag, String msg) {
		if (DEBUG){
			if(IS_PRINT){
				Log.v(tag,String.format("[DEBUG] %s", msg));
			}
			if(IS_SAVE_FILE){
				LogFile.writeLogAppend(tag,msg);
			}
		}
	}
	
	public static void v(String tag,String msg,Throwable tr) {
		if (DEBUG){
			if(IS_PRINT){
				Log.v(tag,String.format("[DEBUG] %s", msg), tr);
			}
			if(IS_SAVE_FILE){
				LogFile.writeLogAppend(tag,msg);
				LogFile.writeLogAppend(tag,getErrorInfo(tr));
			}
		}
	}
	
	public static void e(String tag, String msg) {
		if (DEBUG){
			if(IS_PRINT){
				Log.e(tag,String.format("[DEBUG] %s", msg));
			}
			if(IS_SAVE_FILE){
				LogFile.writeLogAppend(tag,msg);
			}
		}
	}
	
	public static void e(String tag,String msg,Throwable tr) {
		if (DEBUG){
			if(IS_PRINT){
				Log.e(tag,String.format("[DEBUG] %s", msg), tr);
			}
			if(IS_SAVE_FILE){
				LogFile.writeLogAppend(tag,msg);
				LogFile.writeLogAppend(tag,getErrorInfo(tr));
			}
		}
	}
	
	public static void d(String tag, String msg) {
		if (DEBUG){
			if(IS_PRINT){
				Log.d(tag,String.format("[DEBUG] %s", msg));
			}
			if(IS_SAVE_FILE){
				LogFile.writeLogAppend(tag,msg);
			}
		}
	}
	
	public static void d(String tag,String msg,Throwable tr) {
		if (DEBUG){
			if(IS_PRINT){
				Log.d(tag,String.format("[DEBUG] %s", msg), tr);
			}
			if(IS_SAVE_FILE){
				LogFile.writeLogAppend(tag,msg);
				LogFile.writeLogAppend(tag,getErrorInfo(tr));
			}
		}
	}
	
	public static void w(String tag, String msg) {
		if (DEBUG){
			if(IS_PRINT){
				Log.w(tag,String.format("[DEBUG] %s", msg));
			}
			if(IS_SAVE_FILE){
				LogFile.writeLogAppend(tag,msg);
			}
		}
	}
	
	public static void w(String tag,String msg,Throwable tr) {
		if (DEBUG){
			if(IS_PRINT){
				Log.w(tag,String.format("[DEBUG] %s", msg), tr);
			}
			if(IS_SAVE_FILE){
				LogFile.writeLogAppend(tag,msg);
				LogFile.writeLogAppend(tag,getErrorInfo(tr));
			}
		}
	}

	/**
	 * 全局控制是否输出日志
	 * */
	public static void setDebug(boolean debug){
		// Setting false disables both logcat and file output, whatever IS_PRINT and IS_SAVE_FILE
		// hold.
		DEBUG=debug;
	}
	/**
	 * 全局控制是否输出log
	 * */
	public static void setPrint(boolean isPrint){
		IS_PRINT=isPrint;
	}
	/**
	 * 全局控制是否输出日志到文件
	 * */
	public static void setPrintFile(boolean printFile){
		IS_SAVE_FILE=printFile;
	}
	/**
	 * 设置保存输出文件的路径
	 * */
	public static void setLogFilePath(String savePath){
		// The new path takes effect on the next write, and its parent directories are created then
		// if they are missing.
		FILE_PATH=savePath;
	}
	
	/**
	 * 设置打印的文件最大容量
	 * */
	public static void setMaxLogFileLength(int max){
		// The limit is in bytes, so the default 1024*1024*10 is 10485760.
		FILE_MAX_LENGTH=max;
	}
	
	/** 
     * 获取异常信息  
     */  
    private static String getErrorInfo(Throwable throwable) {  
        // Renders the full stack trace, including causes, into a String, and closing the
        // PrintWriter flushes it into the StringWriter. A null throwable throws
        // NullPointerException here.
        StringWriter writer = new StringWriter();  
        PrintWriter printWriter = new PrintWriter(writer);  
        throwable.printStackTrace(printWriter);  
        printWriter.close();  
        return writer.toString();  
    }
}
