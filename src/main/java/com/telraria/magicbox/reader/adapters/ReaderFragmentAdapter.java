/*
 * Supplies the reader's view pager with ReaderFragment pages built from the reader activity's
 * spine list and content dictionary. getCount and getItem read the same activity state
 * (isReflowable, pageViewMode, deviceOrientation), so both must map positions the same way: one
 * spine item per page, or two-page spreads. Each created fragment is recorded in pageReferenceMap
 * under its position as a string and removed in destroyItem, which also releases its content and
 * web view. A static helper prunes old files from a cache directory.
 */
package com.telraria.magicbox.reader.adapters;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.ViewGroup;

import com.telraria.magicbox.reader.activities.ReaderLaunchActivity;
import com.telraria.magicbox.reader.fragments.ReaderFragment;

import java.io.File;
import java.util.Date;
import java.util.HashMap;

public class ReaderFragmentAdapter extends FragmentStatePagerAdapter
{
	ReaderLaunchActivity readerAct;
	/**
	 * Live pages keyed by position as a decimal string such as "3"; only positions created and not
	 * yet destroyed are present, so getFragment returns null for any other position.
	 */
	public HashMap<String, ReaderFragment> pageReferenceMap;

	public ReaderFragmentAdapter(FragmentManager fm,ReaderLaunchActivity bookAct)
	{
		super(fm);
		this.readerAct = bookAct;
		this.pageReferenceMap = new HashMap<String, ReaderFragment>();
	}

	/**
	 * Recursively deletes files and subdirectories under dir last modified more than numDays days
	 * ago, returning how many deletions succeeded. Subdirectories are emptied first and then
	 * tested themselves, and File.delete fails on a non-empty directory, so a directory goes only
	 * if the pass left it empty. A null or non-directory dir returns 0; any exception is logged
	 * and the count so far is returned.
	 */
	static int clearCacheData(File dir, int numDays) 
	{
		int deletedFiles = 0;
		if (dir!= null && dir.isDirectory()) 
		{
			try 
			{
				for (File child:dir.listFiles()) 
				{
					if (child.isDirectory()) 
					{
						deletedFiles += clearCacheData(child, numDays);
					}
					// DAY_IN_MILLIS is a long, which keeps the product from overflowing int; for
					// example, numDays 7 gives 604800000 ms.
					if (child.lastModified() < new Date().getTime() - numDays * DateUtils.DAY_IN_MILLIS) 
					{
						if (child.delete()) 
						{
							deletedFiles++;
						}
					}
				}
				Log.e("Clear cache > ", "Cache clean complete");
			} 
			catch(Exception e) 
			{
				Log.e("Clear cache",String.format("Failed to clean the cache, error %s",e.getMessage()));
			}
		}
		return deletedFiles;
	}

	/**
	 * Keeps the default, which reports every existing page as unchanged, so notifyDataSetChanged
	 * does not rebuild pages already created.
	 */
	@Override
	public int getItemPosition(Object object)
	{
		return super.getItemPosition(object);
	}

	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object)
	{
		super.setPrimaryItem(container, position, object);
	}

	@Override
	public void startUpdate(ViewGroup container)
	{
		super.startUpdate(container); 
	}

	@Override
	public void finishUpdate(ViewGroup container)
	{ 
		super.finishUpdate(container); 
	}


	@Override
	public Fragment getItem(int i)
	{
		Fragment fragment = null;
		if(readerAct.isReflowable)
		{
			String guideID		= readerAct.spineArrayList.get(i);
			fragment = new ReaderFragment();
			((ReaderFragment) fragment).contentInfo = readerAct.contentDict.get(guideID);
			((ReaderFragment) fragment).contentInfo2 = null;
			((ReaderFragment) fragment).pageIndex = i;
			((ReaderFragment) fragment).readerAct = this.readerAct;
		}
		else
		{
			switch(readerAct.pageViewMode)
			{
			case 0:
			{
				if(readerAct.deviceOrientation != Configuration.ORIENTATION_LANDSCAPE)
				{
					String strFilenameLeft = null;
					strFilenameLeft = readerAct.spineArrayList.get(i);
					fragment = new ReaderFragment();
					((ReaderFragment) fragment).contentInfo = readerAct.contentDict.get(strFilenameLeft);
					((ReaderFragment) fragment).contentInfo2 = null;
					((ReaderFragment) fragment).pageIndex = i;
					((ReaderFragment) fragment).readerAct = readerAct;

				}
				else
				{
					// Spread mapping: position i shows spine items 2i-1 on the left and 2i on the
					// right. For i=0 the left index is -1, so only item 0 appears, on the right,
					// with pageIndex -1; i=1 shows items 1 and 2; with 4 items, i=2 shows item 3
					// alone because index 4 fails the size check and contentInfo2 is not set.
					int index = ((2 * i)-1);
					if(index<0)
					{
						String strFilenameRight = readerAct.spineArrayList.get(0);
						fragment = new ReaderFragment();
						((ReaderFragment) fragment).contentInfo = null;
						((ReaderFragment) fragment).contentInfo2 = readerAct.contentDict.get(strFilenameRight);
						((ReaderFragment) fragment).pageIndex = index;
						((ReaderFragment) fragment).readerAct = this.readerAct;
					}
					else
					{
						String strFilenameLeft = null;
						strFilenameLeft = readerAct.spineArrayList.get(index);
						fragment = new ReaderFragment();
						((ReaderFragment) fragment).contentInfo = readerAct.contentDict.get(strFilenameLeft);
						// pageIndex below subtracts this step back out, recording the left index
						// 2i-1.
						index=index+1;
						if(index<readerAct.spineArrayList.size())
						{
							String strFilenameRight = null;
							strFilenameRight = readerAct.spineArrayList.get(index);
							((ReaderFragment) fragment).contentInfo2 = readerAct.contentDict.get(strFilenameRight);
						}

						((ReaderFragment) fragment).pageIndex = index-1;
						((ReaderFragment) fragment).readerAct = this.readerAct;
					}

				}
				break;
			}
			case 1:
			{
				String strFilenameLeft = null;
				if(readerAct.bookNavigationDirectionType != null)
				{
					if(readerAct.bookNavigationDirectionType.equals("rtl"))
					{
						// Right-to-left books reverse the order: with 5 items, position 0 shows
						// item 4 and position 4 shows item 0. If the direction type is null, no
						// item is chosen and the lookup uses a null key.
						int lastIndex = readerAct.spineArrayList.size()-1;
						strFilenameLeft = readerAct.spineArrayList.get(lastIndex - i);

					}
					else
					{
						strFilenameLeft = readerAct.spineArrayList.get(i);
					}
				}
				fragment = new ReaderFragment();
				((ReaderFragment) fragment).contentInfo = readerAct.contentDict.get(strFilenameLeft);
				((ReaderFragment) fragment).contentInfo2 = null;
				((ReaderFragment) fragment).pageIndex = i;
				((ReaderFragment) fragment).readerAct = this.readerAct;
				break;
			}
			case 2:
			{
				// Same spread mapping as the landscape branch of mode 0, here used in any
				// orientation.
				int index = ((2 * i)-1);
				if(index<0)
				{
					String strFilenameRight = readerAct.spineArrayList.get(0);
					fragment = new ReaderFragment();
					((ReaderFragment) fragment).contentInfo = null;
					((ReaderFragment) fragment).contentInfo2 = readerAct.contentDict.get(strFilenameRight);
					((ReaderFragment) fragment).pageIndex = index;
					((ReaderFragment) fragment).readerAct = this.readerAct;
				}
				else
				{
					String strFilenameLeft = null;
					strFilenameLeft = readerAct.spineArrayList.get(index);
					fragment = new ReaderFragment();
					((ReaderFragment) fragment).contentInfo = readerAct.contentDict.get(strFilenameLeft);
					index=index+1;
					if(index<readerAct.spineArrayList.size())
					{
						String strFilenameRight = null;
						strFilenameRight = readerAct.spineArrayList.get(index);
						((ReaderFragment) fragment).contentInfo2 = readerAct.contentDict.get(strFilenameRight);
					}

					((ReaderFragment) fragment).pageIndex = index-1;
					((ReaderFragment) fragment).readerAct = this.readerAct;
				}
				break;
			}

			default:
				break;
			}
		}
		// A page created again for the same position overwrites the earlier entry.
		this.pageReferenceMap.put("" + i, ((ReaderFragment) fragment));
		// While the activity reports a book launch, every page built is handed back to it.
		if(readerAct.isBookLaunch)
		{
			System.out.println("<<<<------------pageLoadedSuccessfully------------>>>> "+ "tocActivity.isBookLaunch");

			readerAct.pageLoadedAfterFragment((ReaderFragment) fragment);
		}

		Bundle args = new Bundle();
		args.putString("id",  readerAct.productID);
		((ReaderFragment) fragment).setArguments(args);

		return fragment;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object){
		// Release any references to the recycled Views
		System.err.println("----------destroyItem---------" + position);
		// Removed first so getFragment stops returning a page that is being torn down.
		this.pageReferenceMap.remove("" + position);
		ReaderFragment fragment = (ReaderFragment)object;
		if(fragment.lazyLoadTask != null){
			fragment.lazyLoadTask.stopLoad = true;
			fragment.lazyLoadTask.cancel(true);
		}
		// The content objects come from the activity's contentDict, so clearing their HTML and
		// body text here also clears them for any page built from them later.
		if(fragment.contentInfo != null){
			fragment.contentInfo.setHtmlContent(null);
			fragment.contentInfo.setBodyText(null);
		}
		if(fragment.contentInfo2 != null){
			fragment.contentInfo2.setHtmlContent(null);
			fragment.contentInfo2.setBodyText(null);
		}
		// Blanks the web view and clears its cache before the state adapter saves and removes the
		// fragment.
		fragment.readerWebView.loadUrl("about:blank");
		fragment.readerWebView.clearCache(true);
		fragment.setMapContentNotesData(null);
		super.destroyItem(container, position, object);
	}

	public ReaderFragment getFragment(int key) 
	{
		return pageReferenceMap.get("" + key);
	}

	/**
	 * Must match getItem's layouts: spreads use size/2+1, so 4 items give 3 pages and 5 items also
	 * give 3 (0 | 1,2 | 3,4).
	 */
	@Override
	public int getCount() {
		int count = 0;	
		if(readerAct.isReflowable)
		{
			count = readerAct.spineArrayList.size();
		}
		else
		{
			switch(readerAct.pageViewMode)
			{
			case 0:
				if(readerAct.deviceOrientation != Configuration.ORIENTATION_LANDSCAPE)
				{
					count = readerAct.spineArrayList.size(); 
				}
				else
				{
					count = readerAct.spineArrayList.size() / 2 + 1; 
				}
				break;
			case 1:	

				count = readerAct.spineArrayList.size(); 
				break;
			case 2:

				count = readerAct.spineArrayList.size() / 2 + 1; 
				break;
			}
		}
		return count;
	}
}
