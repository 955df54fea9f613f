package com.velnetia.printage.libs;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.widget.TextView;
import android.widget.Toast;
import com.velnetia.printage.Main;
import com.velnetia.printage.R;
import com.velnetia.printage.models.AppInfo;
import com.velnetia.printage.models.ProductInfo;
import com.velnetia.printage.models.WordingModels;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

public class Util {
	/**
	 * Result of resizeImage. valid is true only when the JPEG compression itself succeeded. The
	 * blank fallback image still gives a path but valid is false.
	 */
	public static class resizeOutParams {
		public int width        = 0;
		public int height       = 0;
		public String URL       = "";
		public boolean valid    = false;
		
		// Creator
		public resizeOutParams(int w, int h, String url, boolean b) {
			width = w;
			height = h;
			URL = url;
			valid = b;
		}
	}
	
	/**
	 * Resize specific image
	 * 
	 * @param tmpPath local path or url of the image
	 * @param tmpOrientation
	 * @param keepImageOri
	 * @return ResizeOutParams
	 */
    public static resizeOutParams resizeImage(String tmpPath, int tmpOrientation, boolean keepImageOri){
        System.gc();
        String tmpImageBase             = AppInfo.appPath;
        String tmpProductPath           = ProductInfo.curProduct.productName;
        String imageDBPath              = tmpProductPath + "-imageDB"; 
        int tmpQuality                  = AppInfo.thumbIQ;
        int tmpSizeMax                  = AppInfo.sizeMax;
        int tmpThumbSize                = AppInfo.sizeMaxThumb;
        int tmpProcessTimes             = AppInfo.retryNum;

        BitmapFactory.Options tmpOptions    = new BitmapFactory.Options();
        tmpOptions.inPurgeable              = true;
        tmpOptions.inInputShareable         = true;
        tmpOptions.inPreferredConfig        = Bitmap.Config.ARGB_8888;
        tmpOptions.inPreferQualityOverSpeed = true;
        tmpOptions.inDither                 = false;  
		try {
			// Set by reflection because the field may not exist on this platform. If it is
			// missing, the error is only logged.
			tmpOptions.getClass().getField("inNativeAlloc").setBoolean(tmpOptions, true); 
		} 
		catch (IllegalAccessException e) {	
			e.printStackTrace(); 
		} 
		catch (NoSuchFieldException e) {
			e.printStackTrace();
		}
        
    	try{
			if(tmpPath.contains("http://") || tmpPath.contains("https://")){
				Main.mActivity.runOnUiThread(new Runnable() {
					public void run() {
						AppInfo.downloadToast = Toast.makeText(Main.mContext, 
								String.format(Locale.US, WordingModels.wordingCurrent.alert_downloading, 0), 
								Toast.LENGTH_LONG);
						AppInfo.downloadToast.getView().setBackgroundDrawable((Main.mContext.getResources().getDrawable(R.drawable.toast_background)));
						TextView text = (TextView) AppInfo.downloadToast.getView().findViewById(android.R.id.message);
						text.setTextColor(Color.WHITE);
						AppInfo.downloadToast.show();
					}
				});

	    		// A "break download" or a caught IOException leaves tmpPath as the URL. Opening it
	    		// below then throws, and the method returns an invalid result.
	    		download: try{
	    			// Download the image into the image folder
	    			String urlString = removeGooglePhotoTag(tmpPath);
	    			String imgPath = tmpImageBase + "/" + imageDBPath;
	    			File imageDB = new File(imgPath);
	    			String filename = "netimgpfx";
	    			boolean is_google_photo = tmpPath.contains(AppInfo.GooglePhotoTagS) ?  true : false;
	    			if(is_google_photo && tmpPath.contains(AppInfo.GooglePhotoTagE)){ /* Google photo */
	    				// The path must hold a "|" after the last start tag. The text between them
	    				// becomes the file name.
	    				int p_i = tmpPath.lastIndexOf("|");
	    				int ss_i = tmpPath.lastIndexOf(AppInfo.GooglePhotoTagS) + AppInfo.GooglePhotoTagS.length();
	    				filename += tmpPath.substring(ss_i, p_i);
	    			}
	    			else{
	    				// Uses the last URL segment without its query string.
	    				filename += tmpPath.substring(tmpPath.lastIndexOf("/")+1);
	    				if(filename.contains("?")){
	    					filename = filename.substring(0, filename.indexOf("?"));
	    				}
	    			}

	    			boolean tmpExist = false;
	    			tmpExist = imageDB.exists();
	    			if(!tmpExist) {
	    				if(!imageDB.mkdirs()){
	    					break download;
	    				} 
	    			}

	    			boolean isInstagram = urlString.contains(AppInfo.InstagramHeader);
	    			URL myFileUrl = null;
	    			InputStream is = null;
	    			if(isInstagram){ // Instagram images

	    				// Prefer the full size image when the server has it
	    				try {
	    					HttpURLConnection connection 	= (HttpURLConnection) new URL(urlString.replace(AppInfo.InstagramStandardHeader, AppInfo.InstagramFullHeader).replace(AppInfo.InstagramStandardHeaderPfx, AppInfo.InstagramFullHeaderPfx)).openConnection();
	    					try{
	    						// Redirects are off, so only a direct 200 counts as a full-size
	    						// hit. A redirect, an error code or an exception keeps the
	    						// original URL.
	    						connection.setInstanceFollowRedirects(false);
	    						connection.setRequestMethod("HEAD");
	    						// full size image found
	    						if (connection.getResponseCode() == HttpURLConnection.HTTP_OK){
	    							myFileUrl = new URL(urlString.replace(AppInfo.InstagramStandardHeader, AppInfo.InstagramFullHeader).replace(AppInfo.InstagramStandardHeaderPfx, AppInfo.InstagramFullHeaderPfx));
	    						}
	    						// otherwise the original url
	    						else{
	    							myFileUrl = new URL(urlString);
	    						}
	    					}
	    					catch (Exception e) {	
	    						myFileUrl = new URL(urlString);
	    					}
	    					finally{
	    						if (connection != null) connection.disconnect();
	    					}
	    				}
	    				catch(IOException e){
	    					e.printStackTrace();
	    					break download;
	    				}
 	    			}
	    			else{
	    				myFileUrl = new URL(urlString);
	    			}

	    			HttpURLConnection connection = (HttpURLConnection) myFileUrl.openConnection();
	    			try {
		    			connection.setDoInput(true);
		    			connection.connect();
		    			final int size = connection.getContentLength();
		    			// The content length is part of the name, so downloads with the same name
		    			// but a different size do not collide. An unknown length gives "-1".
		    			File followImage = new File(tmpImageBase + "/" + imageDBPath + "/" + filename + "-" + size);
		    			is = connection.getInputStream();

		    			try {
		    				followImage.createNewFile();

		    			} catch (IOException e) {
		    				e.printStackTrace();
		    			}

		    			FileOutputStream f = new FileOutputStream(followImage); 
		    			byte[] buffer = new byte[1024*10];

		    			long charReadTotal = 0;
		    			int charReadProcessed = 0;
		    			
		    			while ((charReadProcessed = is.read(buffer)) != -1) { 
		    				
		    				charReadTotal += charReadProcessed;
		    				// The anonymous Runnable needs a final copy. One progress update is
		    				// posted per 10 KB chunk.
		    				final long finalCharReadTotal = charReadTotal;
		    				Main.mActivity.runOnUiThread(new Runnable() {
		    					public void run() {
		    						// A size of 0 or -1 means the length is unknown, so progress
		    						// is skipped; this also avoids dividing by zero.
		    						if(size > 0 && AppInfo.downloadToast != null){
	    		    					String newToastString = ((TextView) AppInfo.downloadToast.getView().findViewById(android.R.id.message)).getText().toString();
	    		    					String targetString = String.format(Locale.US, WordingModels.wordingCurrent.alert_downloading, (int)(finalCharReadTotal * 100 / size));
	    		    					
	    		    					// Only touches the toast when the percentage text changes.
	    		    					if(!newToastString.equals(targetString)){
	    			    					AppInfo.downloadToast.setText(String.format(Locale.US, WordingModels.wordingCurrent.alert_downloading, (int)(finalCharReadTotal * 100 / size)));
		    		    					// A toast that has already been dismissed is replaced
		    		    					// by a new one, so progress stays visible on long
		    		    					// downloads.
		    		    					if(!AppInfo.downloadToast.getView().isShown()){
	                                            if (AppInfo.downloadToast != null) AppInfo.downloadToast.cancel();
	                                            AppInfo.downloadToast = null;
				    		    				AppInfo.downloadToast = Toast.makeText(Main.mContext,
				    								targetString, 
				    								Toast.LENGTH_LONG);
				    		    				AppInfo.downloadToast.getView().setBackgroundDrawable((Main.mContext.getResources().getDrawable(R.drawable.toast_background)));
				    		    				TextView 	text = (TextView) AppInfo.downloadToast.getView().findViewById(android.R.id.message);
				    		    				text.setTextColor(Color.WHITE);
				    		    				AppInfo.downloadToast.show();
		    		    					}
	    		    					}
		    						}
		    					}
		    				});

		    				f.write(buffer, 0, charReadProcessed); 
		    			} 

		    			is.close();
		    			f.close();

		    			// From here on tmpPath is the local copy that was just written.
		    			tmpPath = tmpImageBase + "/" + imageDBPath + "/" + filename + "-" + size;
		    			// A downloaded image always keeps its original copy
		    			keepImageOri = true;
	    			}
	    			finally {
	    				connection.disconnect();
	    			}

				}
	    		catch(IOException e){
	    			e.printStackTrace();
	    		}

	    		// Runs whether or not the download succeeded, so the progress toast never outlives
	    		// it.
	    		Main.mActivity.runOnUiThread(new Runnable() {
					public void run() {

						if (AppInfo.downloadToast != null) AppInfo.downloadToast.cancel();
						AppInfo.downloadToast = null;
					}
				});
			}
	
			
			/* Get Dims 
			 * 
			 */
			boolean mIsset   = false;
			File tmpFile = new File(tmpPath);
			FileInputStream fis = new FileInputStream(tmpFile);
			FileDescriptor fds = fis.getFD();
			String filename = tmpPath.substring(tmpPath.lastIndexOf("/"));
			filename = filename.substring(filename.lastIndexOf("/") + 1);
			int oriHeight = 0;
			int oriWidth = 0;
			tmpOptions.inSampleSize = 1;
			// Reads only the header to get the size; no pixels are allocated.
			tmpOptions.inJustDecodeBounds = true;
			BitmapFactory.decodeFileDescriptor(fds, null, tmpOptions);
			oriWidth = tmpOptions.outWidth;
			oriHeight = tmpOptions.outHeight;
			int oriSidePix = oriWidth > oriHeight ? oriWidth : oriHeight;
			
			int reSampleSize = 1;
			int tmpSIDE = tmpSizeMax > oriSidePix ? tmpSizeMax : oriSidePix;
			int tmpDensity = 0;
		     
	     /*
	      * Target Image
	      */
			 reSampleSize = 1;
		     // Each pass halves the longer side while the result stays at or above sizeMax, so the
		     // sample size is a power of two. Example: side 4000, sizeMax 1000 gives 2000 (2),
		     // then 1000 (4), then 500 stops, so 4.
		     for ( int max = oriSidePix/2; max >= tmpSizeMax; max = max/2) {
		    	 reSampleSize *= 2;
		     }
		     tmpDensity =tmpSIDE;
		     tmpOptions.inSampleSize = reSampleSize;
		     tmpOptions.inJustDecodeBounds = false;
		     tmpOptions.inScaled = true;
		     tmpOptions.inDensity = tmpDensity;
			 // The sampled decode is scaled by inTargetDensity / inDensity. Example: side 3000,
			 // sizeMax 1000 samples by 2 to 1500, then scales by 2000 / 3000 to 1000. A side below
			 // sizeMax keeps both densities equal, so it is never enlarged.
			 tmpOptions.inTargetDensity = tmpSizeMax * tmpOptions.inSampleSize;
			 
			 Bitmap mBitmap = null;
			 String tmpPathFinal = "";
			 String tmpPathFinalBase = "";
			 File imageDB;
			 String tmpImgRSName = "";
			 int width = 0;
			 int height = 0;
			 boolean tmpExist = false;
			 boolean resizeSuccess = false;
			 resizeOutParams params = null;
			 
			 // A decode that returns null is retried up to retryNum times. With retryNum 0 neither
			 // loop runs, and the result is invalid.
			 for (int j=0; j<tmpProcessTimes; j++) {
				 try{
					try {
						mBitmap = BitmapFactory.decodeFileDescriptor(fds, null, tmpOptions);
					} 
					catch (Exception e) {
						StringWriter sw = new StringWriter();
						e.printStackTrace(new PrintWriter(sw));
						Util.updateLog(sw.toString());
						mBitmap = null;
					}
					// Resize OK, then save and break;
					if(mBitmap != null){
						// The output name includes the source file length, so a changed source of
						// the same name gets its own entry.
						tmpImgRSName = filename + "-" + tmpFile.length() ;
						imageDB = new File(tmpImageBase + "/" + imageDBPath);
						tmpPathFinalBase = tmpImageBase + "/" + imageDBPath + "/" + tmpImgRSName;
						tmpPathFinal = tmpImageBase + "/" + imageDBPath + "/" + tmpImgRSName;
						FileOutputStream fileOut;
						File outputFile = new File(tmpPathFinal);
						// A later pass names its output after the length of this file
						tmpFile = outputFile;

						// create the image folder when missing
						tmpExist = false;
						tmpExist = imageDB.exists();
						if(!tmpExist) {
							if(!imageDB.mkdirs()){
								// counted as done although nothing was written, the result stays null
								resizeSuccess = true;
								continue;
							} 
						}
						// Copy Ori
						if(keepImageOri){
							// Keeps the unresized source beside the output under the "-ori"
							// suffix.
							Util.copyFile(tmpPath, tmpPathFinalBase +"-ori");
						}
						
				        try {
				        	if(outputFile.exists()){
				        		outputFile.delete();
				        	}
							outputFile.createNewFile();
					    } catch (IOException e) {
					        e.printStackTrace();
					    }
						
						try {
							fileOut = new FileOutputStream(outputFile); 
							
							int[] compressInfo = LibJPEG.compress(mBitmap, tmpQuality, fileOut);
							
							// compressInfo[0] is 1 on success; [1] and [2] are the width and
							// height that are returned.
							mIsset = compressInfo[0] == 1;
							width = compressInfo[1];
							height = compressInfo[2];

							// fall back to a blank bitmap when the compression failed
							if(!mIsset){
								System.gc();
								// createBitmap needs positive sizes, so the blank fallback is at
								// least 2 x 2.
								if(width <= 0) width = 2;
								if(height <= 0) height = 2;
							
								mBitmap = null; 
								mBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
								fileOut = new FileOutputStream(outputFile); 		
								mBitmap.compress(Bitmap.CompressFormat.JPEG, tmpQuality, fileOut);
							}
							
							// True only for orientation values 5 to 8; those swap the reported
							// width and height. Values 1 to 4 and 9 upward keep them.
							boolean isSwitch = ((tmpOrientation - 1)>>2) == 1;
							if(isSwitch){
								int tmp = width;
								width   = height;
								height  = tmp;
							}
							fileOut.close();
							if (mBitmap != null && !mBitmap.isRecycled()) {
								mBitmap.recycle();
							}
							System.gc();
						} catch (FileNotFoundException e1) {
							e1.printStackTrace();
							System.gc();
							return new resizeOutParams(0, 0, "", false);
						}
						
						params = new resizeOutParams(width, height, tmpPathFinal, mIsset);
						resizeSuccess = true;
						break;
					}
					continue;
	    		}
	    		catch(IOException e){
	    			e.printStackTrace();
	    			System.gc();
	    			return new resizeOutParams(0, 0, "", false);
	    		}
			}
			
			int reThumbSizeFinal = 0;
			int sourceSize       = oriWidth >= oriHeight ? oriHeight: oriWidth;

	 			reThumbSizeFinal = tmpThumbSize;
	 			int reThumbSizeFinalSide = reThumbSizeFinal > sourceSize ? reThumbSizeFinal : sourceSize;
	 		
	 		/*
	 		 * Thumb Image
	 		 */
	 		BitmapFactory.Options tmpThumbOption             = tmpOptions;
	 		int SampleTimes       = 1;
	 		int THUMB_Side        = (reThumbSizeFinalSide);
	 		int THUMB_Size        = (reThumbSizeFinal);
	 			
	 		SampleTimes = 1;
		    // Same halving as the main image but on the shorter side. Example: side 3000, thumb
		    // 300 gives sample 8; 375 px is then scaled by 2400 / 3000 to 300.
		    for ( int max = sourceSize/2; max >= THUMB_Size; max = max/2) {
		    	SampleTimes *= 2;
		    }
		    tmpDensity = THUMB_Side;
		    tmpThumbOption.inSampleSize   = SampleTimes;
		    tmpThumbOption.inJustDecodeBounds = false;
		    tmpThumbOption.inScaled       = true;
		    tmpThumbOption.inDensity     = tmpDensity;
			tmpThumbOption.inTargetDensity =  THUMB_Size* tmpThumbOption.inSampleSize;

			mBitmap = null;
			FileOutputStream fileOut_t = null;
			boolean thumbSuccess = false;
			for (int t_j=0; t_j<tmpProcessTimes; t_j++) {
				try{
					try {
						mBitmap = BitmapFactory.decodeFileDescriptor(fds, null, tmpThumbOption);
					} 
					catch (Exception e) {
						StringWriter sw = new StringWriter();
						e.printStackTrace(new PrintWriter(sw));
						Util.updateLog(sw.toString());
						mBitmap = null;
					}
					if(mBitmap != null){
						// The thumb name builds on tmpPathFinalBase, which only the main loop
						// sets.
						String tmpPathFinalShow = tmpPathFinalBase + "-" + AppInfo.filterType[0];
						// create the image folder when missing
						tmpExist = false;
						imageDB = new File(tmpImageBase + "/" + imageDBPath);
						tmpExist = imageDB.exists();
						if(!tmpExist) {
							if(!imageDB.mkdirs()){
								// counted as done although nothing was written
								thumbSuccess = true;
								continue;
							} 
						}
					
						File outputFile_t = new File(tmpPathFinalShow);
						if(outputFile_t.exists()){
			        		outputFile_t.delete();
			        	}
				        try {
				        	
							outputFile_t.createNewFile();
					    } catch (IOException e) {
					        e.printStackTrace();
					    }
						
						try {
							fileOut_t = new FileOutputStream(outputFile_t); 
							
							int[] compressInfo = LibJPEG.compress(mBitmap, tmpQuality, fileOut_t);
							
							mIsset = compressInfo[0] == 1;
							if(!mIsset){
						        mBitmap = null;
						        System.gc();
								mBitmap = Bitmap.createBitmap(compressInfo[1], compressInfo[2], Bitmap.Config.ARGB_8888);				
								fileOut_t = new FileOutputStream(outputFile_t); 		
								mBitmap.compress(Bitmap.CompressFormat.JPEG, tmpQuality, fileOut_t);
							}
							
							
							fileOut_t.close();
							if (mBitmap != null && !mBitmap.isRecycled()) {
								mBitmap.recycle();
							}
							System.gc();
						} catch (FileNotFoundException e1) {
							e1.printStackTrace();
							System.gc();
							return new resizeOutParams(0, 0, "", false);
						}
												
						thumbSuccess = true;
						break;
					}
					else{
						continue;
					}
				}
				catch (IOException e) {
					e.printStackTrace();
					System.gc();
					return new resizeOutParams(0, 0, "", false);
				}
			}
			
			
			fis.close();
			// Both the main image and the thumb must have reported success; any other outcome
			// returns (0, 0, "", false).
			if(resizeSuccess && thumbSuccess){
				return params;
			}
			else{
				System.gc();
				return new resizeOutParams(0, 0, "", false);
			}
		}
		catch(IOException e){
			e.printStackTrace();
			System.gc();
			return new resizeOutParams(0, 0, "", false);
		}
	
	}	
}
