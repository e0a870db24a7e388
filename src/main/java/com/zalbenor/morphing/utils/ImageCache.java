/*
 * Singleton that stores PNG frames keyed by a long time value in a directory on external storage.
 * setCacheDir must succeed before saveBitmap or loadBitmap do anything; until then they return
 * early, and loadBitmap returns null.
 */
package com.zalbenor.morphing.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageCache {

	private String cacheDir = null;
	
	private static ImageCache instance = new ImageCache();
	private ImageCache() {
	}
	public static ImageCache getInstance() {
		return instance;
	}	
	
	public Bitmap loadBitmap(long time) {
		if(cacheDir == null)
			return null;
		
		// Uses the same "temp_<time>.png" name as saveBitmap, so a time value saved there can be
		// loaded here. decodeFile returns null when the file is missing.
		String path = new File(cacheDir,"temp_"+time+".png").getAbsolutePath();
		return BitmapFactory.decodeFile(path);
	}
	
	public void clear() throws IOException {
		File dir = new File(cacheDir);
		// Deletes only plain files and leaves subdirectories in place.
		for(File file : dir.listFiles()) {
			if(!file.isDirectory()) {
				file.delete();
			}
		}
	}
	
	public void saveBitmap(long time,Bitmap bm) throws IOException {
		if(cacheDir == null)
			return;
		
		File file = new File(cacheDir,"temp_"+time+".png");
		
		FileOutputStream fos = new FileOutputStream(file);
		// PNG is lossless, so Android ignores the quality argument of 90.
		bm.compress(Bitmap.CompressFormat.PNG, 90, fos);
		fos.flush();
		fos.close();		
	}
	
	public void setCacheDir(String cacheDir) {
		
		// When storage is not mounted, cacheDir keeps its earlier value, which is null before the
		// first successful call.
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
    		String path = Environment.getExternalStorageDirectory().getAbsolutePath();
    		File targetDir = new File(path, cacheDir);
    		if(!targetDir.exists()){
    			targetDir.mkdirs();
    		}
    		
    		this.cacheDir = targetDir.getAbsolutePath();
    	}
	}
}
