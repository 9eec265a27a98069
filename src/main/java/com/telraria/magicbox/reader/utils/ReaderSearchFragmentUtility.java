/*
 * Finds occurrences of a fragment's search text in a product's stored page text, turns each one
 * into a result item, and highlights those occurrences in the loaded reader pages.
 * filterSearchResults runs the database query on a background thread. It uses getSentance and
 * matchWord to cut snippets and count matches, and searchResultBean to build one item per match,
 * then stores the list on the fragment and signals its handlers. showSearchOnPage then fills the
 * result list and calls page JavaScript, or clears everything through removeAllSearch. One shared
 * instance holds the fragment last passed to getInstance and the tag counters used while building
 * items.
 */
package com.telraria.magicbox.reader.utils;

import android.graphics.Color;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.telraria.magicbox.R;
import com.telraria.magicbox.common.util.AppLogs;
import com.telraria.magicbox.products.databeans.SearchDATFileDataBean;
import com.telraria.magicbox.reader.activities.ReaderLaunchActivity;
import com.telraria.magicbox.reader.adapters.SearchRecyclerViewAdapter;
import com.telraria.magicbox.reader.database.NativeReaderDatabaseHandler;
import com.telraria.magicbox.reader.fragments.ReaderFragment;
import com.telraria.magicbox.reader.fragments.ReaderSearchFragment;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Locale;

public class ReaderSearchFragmentUtility
{

	/**
	 * Single shared instance, created on the first getInstance call and never replaced afterwards.
	 */
	private static ReaderSearchFragmentUtility readerSearchUtility;
	/**
	 * Static, so each getInstance call overwrites it; the methods and the background search thread
	 * all read whichever fragment was passed last.
	 */
	private static ReaderSearchFragment mActivity;
	/**
	 * Bookmark id of the previously built item and the running tag index for it; both live on the
	 * shared instance and carry over between searches, which is why filterSearchResults resets
	 * index_tag before each source record.
	 */
	private String separate_tag = "";
	private int index_tag = -1;

	private ReaderSearchFragmentUtility()
	{

	}

	public static ReaderSearchFragmentUtility getInstance( ReaderSearchFragment mActivity )
	{
		ReaderSearchFragmentUtility.mActivity = mActivity;

		if ( readerSearchUtility == null )
		{
			readerSearchUtility = new ReaderSearchFragmentUtility();

		}
		return readerSearchUtility;
	}

	/**
	 * This method gets the sentances containing the keyword, each starting up to 29 characters before the keyword and at most 139 characters long.
	 * 
	 * */
	public ArrayList<String> getSentance( String searchString, String bodyText )
	{

		ArrayList<String> sentanceList = new ArrayList<String>();

		int n = bodyText.length();
		int m = searchString.length();

		// Every start index up to n - m, the last place a full match fits, is tried, so
		// overlapping matches each yield a snippet: "aaaa" searched for "aaa" gives two, at 0 and
		// 1.
		for ( int i = 0; i <= n - m; i++ )
		{

			if ( bodyText.regionMatches( i, searchString, 0, m ) )
			{
				try
				{
					String sentance = "";
					// A match at index 50 starts its snippet at 21, so the keyword sits 29
					// characters in; a match at index 30 or lower starts at the keyword itself,
					// with no leading text.
					if ( i > 30 )
					{
						sentance = bodyText.substring( i - 29, bodyText.length() );
					}
					else
					{
						sentance = bodyText.substring( i, bodyText.length() );
					}

					// Snippets of up to 140 characters are kept whole, while longer ones are cut
					// to their first 139, e.g. a 479-character tail becomes 139 characters.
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

	/**
	 * To get the search result
	 * */
	public void filterSearchResults()
	{
		// Lowercased to match the bodies lowercased below; trimming means surrounding spaces don't
		// count toward the three-character minimum.
		mActivity.searchText = mActivity.searchString.toLowerCase().trim();

		if ( mActivity.searchText.length() < 3 )
		{

			Toast toast = Toast.makeText( mActivity.getActivity(), R.string.SEARCH_MIN_CHAR_ERROR, Toast.LENGTH_LONG );
			toast.setGravity( Gravity.CENTER, 0, 0 );
			toast.show();

		}
		// Only queries of three or more characters are searched; shorter ones get the toast above
		// and then take the else branch, which clears the results.
		if ( mActivity.searchText.length() > 2 )
		{
			// Each call starts its own thread and nothing stops earlier ones, so rapid calls all
			// run, taking turns on the class lock; the one that finishes last leaves its list in
			// searchResults.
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

					synchronized ( ReaderSearchFragmentUtility.class )
					{
					ArrayList<SearchDATFileDataBean> results = new ArrayList<SearchDATFileDataBean>();
					// Every '%' in the text gets a backslash before it goes to the database query,
					// while the containment check below still uses the unprefixed text.
					ArrayList<SearchDATFileDataBean> productSearchData = NativeReaderDatabaseHandler.getInstance( mActivity.getActivity() ).getProductSearchData( mActivity.productID,
																									mActivity.searchText.replace( "%", "\\%" ) );


					results.clear();
					for ( SearchDATFileDataBean searchDATFileDataBean : productSearchData )
					{
						String bodyText = searchDATFileDataBean.getBodyText();
						if ( bodyText != null )
						{
							bodyText = bodyText.toLowerCase();
							if ( bodyText.contains( mActivity.searchText ) )
							{
								ArrayList<String> sentanceList = ReaderSearchFragmentUtility.getInstance( mActivity ).getSentance( mActivity.searchText, bodyText );
								int matchCount = ReaderSearchFragmentUtility.getInstance( mActivity ).matchWord( bodyText, mActivity.searchText );

								AppLogs.e( "productSearchData, sentance, matchword, searchResults" + productSearchData.size() + ":::" + sentanceList.size() + ":::" + matchCount
										+ ":::" + results.size() );
								// Items are built only when snippet and match counts agree; both
								// loops visit the same indexes, so they differ only if getSentance
								// caught an exception and dropped a snippet, and then this record
								// adds nothing.
								if ( sentanceList.size() == matchCount )
								{
									// Set to -1 so this record's items are tagged from 0 either
									// way: a repeated bookmark id increments -1 to 0, a new id
									// resets to 0.
									index_tag = -1;
									for ( int i = 0; i < matchCount; i++ )
									{
										results.add( ReaderSearchFragmentUtility.getInstance( mActivity ).searchResultBean( sentanceList, i, searchDATFileDataBean ) );
									}
								}
							}
						}
					}
					// Assigned from the background thread; the handlers receive only a code, 0 for
					// no results and 1 for some, and the highlight handler gets 0 in both cases.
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
			// Too-short queries clear the results without touching the database, yet the highlight
			// handler is still signalled.
			mActivity.searchResults = new ArrayList<SearchDATFileDataBean>();
			if ( mActivity.highlightSearchResultOnPageHandler != null )
			{
				mActivity.highlightSearchResultOnPageHandler.sendEmptyMessage( 0 );
			}
		}
	}

	/**
	 * Removes the search markings
	 * */
	public void removeAllSearch( final ReaderLaunchActivity mReaderActivity )
	{
		mActivity.searchRecyclerView.setVisibility( View.GONE );
		mActivity.noSearchContentTextView.setVisibility( View.VISIBLE );

		// Clears highlights in every page fragment the reader's adapter currently holds, passing a
		// 1-based page number, so pageIndex 0 is sent as 1.
		for ( ReaderFragment readerFragment : mReaderActivity.adapter.pageReferenceMap.values() )
		{
			readerFragment.readerWebView.loadUrl( "javascript:removeAllHighlights(" + ( readerFragment.pageIndex + 1 ) + ");" );
		}
	}

	/**
	 * To mark the search on pages
	 * 
	 * */
	public void showSearchOnPage( final ReaderSearchFragment mReaderActivity, String query )
	{
		// The list is shown only when both searchDataArray and searchResults are non-empty;
		// otherwise highlights are removed and the empty-state text is shown.
		if ( !( mReaderActivity.searchDataArray.isEmpty() ) && mReaderActivity.searchResults.size() > 0 )
		{
			mReaderActivity.noSearchContentTextView.setVisibility( View.GONE );
			mReaderActivity.searchRecyclerView.setVisibility( View.VISIBLE );

			SearchRecyclerViewAdapter adapterSearchList = new SearchRecyclerViewAdapter( mActivity.readerAct, mReaderActivity.searchResults, ReaderSearchFragmentUtility.mActivity, null );

			LinearLayoutManager mLayoutManagerTeacherResources = new LinearLayoutManager( mActivity.readerAct );
			mReaderActivity.searchRecyclerView.setLayoutManager( mLayoutManagerTeacherResources );
			mReaderActivity.searchRecyclerView.setItemAnimator( new DefaultItemAnimator() );

			mReaderActivity.searchRecyclerView.setAdapter( adapterSearchList );

			mReaderActivity.mProgressBar.setVisibility( View.INVISIBLE );
			mReaderActivity.searchTextview.setEnabled( true );
			adapterSearchList.notifyDataSetChanged();

			Collection<ReaderFragment> mRef = mActivity.readerAct.adapter.pageReferenceMap.values();
			// Highlighting needs more than two characters, the same minimum filterSearchResults
			// uses; the query is escaped because it is placed inside a single-quoted JavaScript
			// string.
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

			// removeAllSearch has just hidden the list; here it is made visible again alongside
			// the empty-state text.
			mReaderActivity.searchRecyclerView.setVisibility( View.VISIBLE );
			mReaderActivity.searchTextview.setEnabled( true );
			mReaderActivity.mProgressBar.setVisibility( View.INVISIBLE );

			mReaderActivity.noSearchContentTextView.setVisibility( View.VISIBLE );
			// A failure reading or parsing the configured background colour is printed and
			// ignored, leaving the text view's current background.
			try
			{
				mReaderActivity.noSearchContentTextView.setBackgroundColor( Color.parseColor( mActivity.searchBgItem.getBackgroundColor().getNormalColor() ) );
			}
			catch ( Exception e )
			{
				e.printStackTrace();
			}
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

	/**
	 * To get the data for search result
	 * */
	public SearchDATFileDataBean searchResultBean( ArrayList<String> sentanceList, int count, SearchDATFileDataBean searchDATData )
	{
		SearchDATFileDataBean searchBean = new SearchDATFileDataBean();

		searchBean.setBodyText( sentanceList.get( count ) );
		searchBean.setBookMarkId( searchDATData.getBookMarkId() );
		// Tags number consecutive items for one bookmark id, compared case-insensitively: three
		// matches in one record get 0, 1, 2, and a new id restarts at 0 and becomes the remembered
		// id.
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

	/**
	 * To get the number of occurences of search keyword in the given body text
	 * */
	public int matchWord( String bodyText, String searchString )
	{
		// Counts overlapping matches with the same loop as getSentance, so the two agree for the
		// same inputs; an empty search string would match at all m + 1 positions.
		int m = bodyText.length();
		int n = searchString.length();
		int count = 0;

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
