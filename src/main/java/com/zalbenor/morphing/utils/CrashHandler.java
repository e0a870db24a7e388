/*
 * Installs itself as the process-wide default uncaught exception handler. On a crash it builds a
 * text report from the entries in infos and from the stack traces of the exception and each of its
 * causes, then writes the report to a fixed file on external storage. Finally it calls the
 * application's onTerminate and kills the process. init must run before any crash, because
 * uncaughtException reads the application stored there.
 */
package com.zalbenor.morphing.utils;

import android.app.Application;
import android.content.Context;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class CrashHandler implements Thread.UncaughtExceptionHandler {
	
	private Application application;
	private Context context;
	
	private Thread.UncaughtExceptionHandler defaultHandler;
	/**
	 * Created eagerly. The private constructor keeps it as the only instance, so init and
	 * getInstance share the same state.
	 */
	private static CrashHandler instance = new CrashHandler();
	
	private Map<String,String> infos = new HashMap<String,String>();
	private DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
	
	private CrashHandler(){
	}
	
	public static CrashHandler getInstance(){
		return instance;
	}
	
	/**
	 * writeCrashLog catches its own exceptions, so every non-null throwable yields true.
	 */
	private boolean handleException(Throwable ex){
		if(ex == null)
			return false;
		
		writeCrashLog(ex);
		return true;
	}
	
	/**
	 * 将错误信息写入日志
	 * @param ex
	 */
	private void writeCrashLog(Throwable ex){		
		//获取错误信息
		StringBuffer sb = new StringBuffer();
		for(Map.Entry<String, String> entry : infos.entrySet()){
			String key = entry.getKey();
			String value = entry.getValue();
			sb.append(key + "=" + value + "\n");
		}
		
		StringWriter writer = new StringWriter();
		PrintWriter printer = new PrintWriter(writer);
		Throwable cause = ex;
		// Walks the getCause chain and prints the trace of each throwable into the same buffer.
		while(cause != null){
			cause.printStackTrace(printer);
			cause = cause.getCause();
		}
		printer.close();
		sb.append(writer.toString());
		
    	try{    		
        	String time = formatter.format(new Date());

        	//写入文件
        	if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
        		// The report is written only when external storage is mounted. Otherwise it is
        		// dropped without any log entry.
        		String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/crashs";        		
        		// A thread without a looper cannot show a toast.
        		if(Looper.myLooper() != null)
        			Toast.makeText(context, path, Toast.LENGTH_LONG).show();
        		File dir = new File(path);
        		if(!dir.exists()){
        			dir.mkdirs();
        		}
        		
        		// The stream is opened without append, so each crash replaces the previous report
        		// in the same file.
        		FileOutputStream fos = new FileOutputStream(path + "/error-crashs.log");
        		fos.write(sb.toString().getBytes());
        		fos.flush();
        		fos.close();
        	}
    	}
    	catch(Exception e){
    		// I/O errors are logged instead of rethrown, so uncaughtException still reaches
    		// onTerminate and the process kill.
    		Log.e("CrashHandler","an error occurred while writing file...",e);
    	}		
	}
	
	/**
	 * 初始化，并设为默认的未捕获异常处理器
	 * @param _context
	 * @param _application
	 */
	public void init(Context _context,Application _application){
		application = _application;
		context = _context;
		// The handler in place before this one is kept as the fallback for a null throwable.
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	/**
	 * 未捕获的异常
	 */
	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		// handleException returns false only for a null throwable. Every other crash is logged and
		// ends in onTerminate and the end of the process, never reaching the previous handler.
		if(!handleException(ex) && defaultHandler != null){
			defaultHandler.uncaughtException(thread, ex);
		}
		else{
			// Needs init to have stored a non-null application. onTerminate is called directly
			// before the process is killed.
			application.onTerminate();
			Process.killProcess(Process.myPid());
		}
	}

}
