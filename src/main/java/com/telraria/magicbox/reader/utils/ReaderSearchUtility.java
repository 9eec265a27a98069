/*
 * Searches a product's stored page text for a search activity and presents the matches both as a
 * list and as highlights on the reader pages. filterSearchResults posts a busy state to the UI
 * thread, then on a background thread queries the database. It cuts one snippet per match with
 * getSentance, checks the count against matchWord and builds items with searchResultBean, then
 * stores the list on the activity and signals its handlers. showSearchOnPage fills the list and
 * highlights every loaded page, or falls back to removeAllSearch, which clears only the current
 * page. The shared instance keeps the last activity passed to getInstance and the tag counters.
 */
package com.telraria.magicbox.reader.utils;

import android.support.v7.widget.LinearLayoutManager;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.telraria.magicbox.R;
import com.telraria.magicbox.common.util.AppLogs;
import com.telraria.magicbox.products.databeans.SearchDATFileDataBean;
import com.telraria.magicbox.reader.activities.ReaderLaunchActivity;
import com.telraria.magicbox.reader.activities.ReaderSearchActivity;
import com.telraria.magicbox.reader.adapters.SearchRecyclerViewAdapter;
import com.telraria.magicbox.reader.database.NativeReaderDatabaseHandler;
import com.telraria.magicbox.reader.fragments.ReaderFragment;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Locale;

public class ReaderSearchUtility
{

	private static ReaderSearchUtility readerSearchUtility;
	/**
	 * Static and overwritten by each getInstance call, so the search thread and later UI calls use
	 * the most recently passed activity.
	 */
	private static ReaderSearchActivity mActivity;
	/**
	 * Previous bookmark id and running tag index, kept across calls on the shared instance and
	 * used by searchResultBean.
	 */
	private String separate_tag = "";
	private int index_tag = -1;

	private ReaderSearchUtility()
	{

	}

	public static ReaderSearchUtility getInstance( ReaderSearchActivity mActivity )
	{
		ReaderSearchUtility.mActivity = mActivity;

		if ( readerSearchUtility == null )
		{
			readerSearchUtility = new ReaderSearchUtility();

		}
		return readerSearchUtility;
	}

	public ArrayList<String> getSentance( String searchString, String bodyText )
	{

		ArrayList<String> sentanceList = new ArrayList<String>();

		int n = bodyText.length();
		int m = searchString.length();

		// Overlapping matches each produce a snippet; n - m is the last index where the whole
		// search string fits.
		for ( int i = 0; i <= n - m; i++ )
		{

			if ( bodyText.regionMatches( i, searchString, 0, m ) )
			{
				try
				{
					String sentance = "";
					// A match at index 80 yields a snippet starting at 51; one at index 30 or
					// below starts at the match itself.
					if ( i > 30 )
					{
						sentance = bodyText.substring( i - 29, bodyText.length() );
					}
					else
					{
						sentance = bodyText.substring( i, bodyText.length() );
					}

					// A snippet longer than 140 characters is cut to 139; one of exactly 140 is
					// kept whole.
					if ( sentance.length() > 140 )
					{
						sentanceList.add( sentance.substring( 0, 139 ) );
					}
					else
					{
						sentanceList.add( sentance );
					}
				}

				catch ( Exception e )
				{
					e.printStackTrace();
				}

			}
		}

		return sentanceList;
	}

	public void filterSearchResults()
	{
		// Lowercased to compare with the lowercased bodies below; trimmed so padding spaces don't
		// reach the three-character minimum.
		mActivity.searchText = mActivity.searchString.toLowerCase().trim();

		if ( mActivity.searchText.length() < 3 )
		{

			Toast toast = Toast.makeText( mActivity, R.string.SEARCH_MIN_CHAR_ERROR, Toast.LENGTH_LONG );
			toast.setGravity( Gravity.CENTER, 0, 0 );
			toast.show();

		}
		// Searching needs at least three characters; shorter text only gets the toast and an empty
		// result list in the else branch.
		if ( mActivity.searchText.length() > 2 )
		{
			new Thread()
			{
				public void run()
				{
					try
					{
						Thread.sleep( 400 );
					}
					catch ( InterruptedException e )
					{
						e.printStackTrace();
					}

					// The busy state is posted, not waited for, so the query below may start
					// before the progress bar appears; mProgressBar and searchTextview are static
					// on ReaderSearchActivity.
					mActivity.runOnUiThread( new Runnable()
					{
						public void run()
						{
							ReaderSearchActivity.mProgressBar.setVisibility( View.VISIBLE );
							ReaderSearchActivity.searchTextview.setEnabled( false );
							mActivity.noSearchContentTextView.setVisibility( View.INVISIBLE );
						}
					} );

					// Concurrent search threads take turns here, which also keeps the shared tag
					// counters from interleaving.
					synchronized ( ReaderSearchUtility.class )
					{
					ArrayList<SearchDATFileDataBean> results = new ArrayList<SearchDATFileDataBean>();
					// Each '%' is prefixed with a backslash for the database query; the body check
					// below uses the plain text.
					ArrayList<SearchDATFileDataBean> productSearchData = NativeReaderDatabaseHandler.getInstance( mActivity ).getProductSearchData( mActivity.productID, mActivity.searchText.replace( "%", "\\%" ) );


					results.clear();
					for ( SearchDATFileDataBean searchDATFileDataBean : productSearchData )
					{

						String bodyText = searchDATFileDataBean.getBodyText();
						if ( bodyText != null )
						{
							bodyText = bodyText.toLowerCase();
							if ( bodyText.contains( mActivity.searchText ) )
							{
								ArrayList<String> sentanceList = ReaderSearchUtility.getInstance( mActivity ).getSentance( mActivity.searchText, bodyText );
								int matchCount = ReaderSearchUtility.getInstance( mActivity ).matchWord( bodyText, mActivity.searchText );

								AppLogs.e( "productSearchData, sentance, matchword, searchResults" + productSearchData.size() + ":::" + sentanceList.size() + ":::" + matchCount
										+ ":::" + results.size() );
								// Snippet and match counts differ only when getSentance dropped a
								// snippet after an exception; that record then contributes no
								// items.
								if ( sentanceList.size() == matchCount )
								{
									// Restarting at -1 makes this record's tags begin at 0 whether
									// its bookmark id repeats the previous one or not.
									index_tag = -1;
									for ( int i = 0; i < matchCount; i++ )
									{
										results.add( ReaderSearchUtility.getInstance( mActivity ).searchResultBean( sentanceList, i, searchDATFileDataBean ) );
									}
								}
							}
						}
					}
					// The handlers get code 0 for an empty list and 1 otherwise; the highlight
					// handler gets 0 either way.
					mActivity.searchResults = results;
					if ( results.size() == 0 )
					{
						if ( mActivity.searchResultArrayHandler != null )
							mActivity.searchResultArrayHandler.sendEmptyMessage( 0 );
					}
					else
					{
						if ( mActivity.searchResultArrayHandler != null )
							mActivity.searchResultArrayHandler.sendEmptyMessage( 1 );
					}

					if ( mActivity.highlightSearchResultOnPageHandler != null )
					{
						mActivity.highlightSearchResultOnPageHandler.sendEmptyMessage( 0 );
					}
					}

				}

			}.start();

		}
		else
		{
			mActivity.searchResults = new ArrayList<SearchDATFileDataBean>();
			if ( mActivity.highlightSearchResultOnPageHandler != null )
			{
				mActivity.highlightSearchResultOnPageHandler.sendEmptyMessage( 0 );
			}
		}
	}

	public void removeAllSearch( final ReaderLaunchActivity mReaderActivity )
	{
		mActivity.searchRecyclerView.setVisibility( View.GONE );
		mActivity.noSearchContentTextView.setVisibility( View.VISIBLE );

		// Only the fragment from getCurrentFragment is cleared, with pageIndex + 1 as its page
		// number; other loaded pages keep their highlights.
		mReaderActivity.getCurrentFragment().readerWebView.loadUrl( "javascript:removeAllHighlights(" + ( mReaderActivity.getCurrentFragment().pageIndex + 1 ) + ");" );

	}

	public void showSearchOnPage( final ReaderSearchActivity mReaderActivity, String query )
	{
		// Results are listed only when searchDataArray and searchResults both hold entries.
		if ( !( mReaderActivity.searchDataArray.isEmpty() ) && mReaderActivity.searchResults.size() > 0 )
		{
			// The activity goes in the fourth argument and null in the third.
			SearchRecyclerViewAdapter adapterSearchList = new SearchRecyclerViewAdapter( mActivity.readerAct, mReaderActivity.searchResults, null, mActivity );

			LinearLayoutManager mLayoutManagerTeacherResources = new LinearLayoutManager( mReaderActivity.getApplicationContext() );
			mReaderActivity.searchRecyclerView.setLayoutManager( mLayoutManagerTeacherResources );

			ReaderSearchActivity.mProgressBar.setVisibility( View.INVISIBLE );
			ReaderSearchActivity.searchTextview.setEnabled( true );

			mReaderActivity.searchRecyclerView.setAdapter( adapterSearchList );
			adapterSearchList.notifyDataSetChanged();
			Collection<ReaderFragment> mRef = mActivity.readerAct.adapter.pageReferenceMap.values();
			// The query is escaped before being embedded in the single-quoted JavaScript call, and
			// each loaded page gets its 1-based number.
			if ( query.length() > 2 )
			{
				for ( ReaderFragment readerFragment : mRef )
				{
					readerFragment.readerWebView.loadUrl( "javascript:highlightAllOccurencesOfString('" + escapeJavaScriptString( query ) + "'," + ( readerFragment.pageIndex + 1 ) + ");" );
				}
			}

		}
		else
		{
			// to remove search markings, if any
			this.removeAllSearch( mActivity.readerAct );

			// The list stays hidden, as removeAllSearch left it, while the empty-state text is
			// shown.
			mReaderActivity.searchRecyclerView.setVisibility( View.GONE );
			ReaderSearchActivity.searchTextview.setEnabled( true );
			ReaderSearchActivity.mProgressBar.setVisibility( View.INVISIBLE );

			mActivity.noSearchContentTextView.setVisibility( View.VISIBLE );
		}
	}

	private static String escapeJavaScriptString( String value )
	{
		StringBuilder builder = new StringBuilder( value.length() );
		for ( int i = 0; i < value.length(); i++ )
		{
			char c = value.charAt( i );
			if ( Character.isLetterOrDigit( c ) || c == ' ' )
			{
				builder.append( c );
			}
			else
			{
				builder.append( String.format( Locale.US, "\\u%04x", (int) c ) );
			}
		}
		return builder.toString();
	}

	public SearchDATFileDataBean searchResultBean( ArrayList<String> sentanceList, int count, SearchDATFileDataBean searchDATData )
	{
		SearchDATFileDataBean searchBean = new SearchDATFileDataBean();

		searchBean.setBodyText( sentanceList.get( count ) );
		searchBean.setBookMarkId( searchDATData.getBookMarkId() );
		// Consecutive items sharing a bookmark id, ignoring case, get tags 0, 1, 2 and so on; a
		// different id restarts at 0.
		if ( separate_tag.equalsIgnoreCase( searchDATData.getBookMarkId() ) )
		{
			index_tag++;
			searchBean.setTag( "" + index_tag );
		}
		else
		{
			index_tag = 0;
			separate_tag = searchDATData.getBookMarkId();
			searchBean.setTag( "" + index_tag );
		}

		searchBean.setPageRef( searchDATData.getPageRef() );
		searchBean.setSpineIndex( searchDATData.getSpineIndex() );
		searchBean.setSpineRef( searchDATData.getSpineRef() );

		return searchBean;
	}

	public int matchWord( String bodyText, String searchString )
	{
		int m = bodyText.length();
		int n = searchString.length();
		int count = 0;

		// Counts overlapping occurrences exactly as getSentance finds them, e.g. "aaa" in "aaaa"
		// counts 2.
		for ( int i = 0; i <= m - n; i++ )
		{
			if ( bodyText.regionMatches( i, searchString, 0, n ) )
			{
				count += 1;
			}
		}
		return count;
	}
}
