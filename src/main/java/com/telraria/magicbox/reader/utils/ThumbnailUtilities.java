/*
 * Finds where the open book's thumbnail images sit on external storage and records that folder and
 * the thumbnail file extension for callers. initialize checks the tenant's thumbnail setting
 * first. Image-based content records the OPS/content/image/ folder; other content records the
 * thumbnails/ subfolder under OPS/images/ or OEBPS/images/. Until a folder is found, both getters
 * return empty strings and isThumbnailsExist reports false.
 */
package com.telraria.magicbox.reader.utils;

import android.os.Environment;

import com.telraria.magicbox.reader.activities.ReaderLaunchActivity;
import com.telraria.magicbox.reader.managers.TenantReaderManager;

import java.io.File;

public class ThumbnailUtilities
{
	/**
	 * Absolute folder path ending in "/", or empty while no folder was found.
	 */
	private String thumbNailFolderName = ""; 
	/**
	 * Extension including the dot, and including a "_t" suffix when present, e.g. ".png" or
	 * "_t.jpg".
	 */
	private String thumbNailExtension = "";
	
	public  String getThumbNailFolderName()
	{
		return thumbNailFolderName;
	}

	public  String getThumbNailExtension()
	{
		return thumbNailExtension;
	}

	/**
	 * If the tenant check throws, only the stack trace is printed and the search continues.
	 * Failures below are also caught and printed, leaving whatever fields were already set.
	 */
	public void initialize(ReaderLaunchActivity actvity)
	{
		try
		{
			if(!TenantReaderManager.getInstance().isThumbnailVisible())
				return;
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		try
		{
			if(actvity.bookInfoData.getContentImageType().trim().equalsIgnoreCase("ImageBased"))
			{

				StringBuffer folderImagePath=new StringBuffer();
				folderImagePath.append(Environment.getExternalStorageDirectory().getPath()).append("/Android/data/").
						append(actvity.getPackageName()).append("/content/en/").append(actvity.productID).append("/").append("OPS/content/image/");

				File imagesFolder=new File(folderImagePath.toString());

				if(!imagesFolder.exists())
					return;

				String[] list;
				thumbNailFolderName=folderImagePath.toString();
				list = imagesFolder.list();
				// The extension comes from the first entry listed; File.list gives no order
				// guarantee, so this assumes all files share one extension. For example,
				// "page1.png" gives ".png".
				String lastElement = list[0];
				thumbNailExtension = lastElement.substring(lastElement.lastIndexOf("."),
						lastElement.length());
			}
			else
			{

				StringBuffer folderImagePath = new StringBuffer();
				folderImagePath.append(Environment.getExternalStorageDirectory().getPath())
						.append("/Android/data/").append(actvity.getPackageName())
						.append("/content/en/").append(actvity.productID)
						.append("/")
						.append(ReaderLaunchActivity.isOPSFolder ? "OPS/images/" : "OEBPS/images/");

				File file = new File(folderImagePath.toString());

				if (!file.exists())
					return;

				StringBuffer thumbnailFolderPath = new StringBuffer();

				thumbnailFolderPath.append(folderImagePath.toString()).append("thumbnails/");
				file = new File(thumbnailFolderPath.toString());
				if (!file.exists())
					return;
				String[] list;
				list = file.list();
				// The folder is recorded only when the listing has at least one file.
				if (list != null && list.length > 0)
					thumbNailFolderName = file.getAbsolutePath() + "/";

				String lastElement = list[0];
				thumbNailExtension = lastElement.substring(lastElement.lastIndexOf("."), lastElement.length());

				// For "p1_t.jpg" the extension ".jpg" becomes "_t.jpg"; for "p1.jpg" it stays
				// ".jpg".
				if (lastElement.endsWith("_t" + thumbNailExtension)) {
					thumbNailExtension = "_t" + thumbNailExtension;
				}

			}
		}
		catch (Exception e)
		{

			e.printStackTrace();
		}
	}
	
	
	public Boolean isThumbnailsExist()
	{
		// Compares against the empty literal the field starts as, so it is true once initialize
		// has assigned a folder path.
		return thumbNailFolderName!="";
	}
	
	

}
