/*
 * Orders annotation JSON objects by modification date or by page id, and also supplies comparators
 * for teacher resources by title and for JSON objects by page number. sortAnnotations copies the
 * array into a list and sorts it with the comparator the criterion selects; the four int constants
 * are the only criteria it accepts. Most comparators treat values they can't read as equal, while
 * pageNumber1 throws instead.
 */
package com.telraria.magicbox.reader.utils;

import com.telraria.magicbox.common.constants.AppConstants;
import com.telraria.magicbox.library.sort.TeacherResourcesData;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReaderSortingUtils
{
	public static final int DATE_FIRST_TO_LAST = 1;
	public static final int DATE_LAST_TO_FIRST = 2;
	public static final int PAGE_FIRST_TO_LAST = 3;
	public static final int PAGE_LAST_TO_FIRST = 4;

	public static List<JSONObject> sortAnnotations( int sortCriteria, JSONArray annotationList )
	{
		try
		{
			List<JSONObject> dataList = new ArrayList<JSONObject>();
			for ( int i = 0; i < annotationList.length(); i++ )
			{
				dataList.add( annotationList.getJSONObject( i ) );
			}
			// Any other criterion throws, and the catch below turns that, like a failure while
			// copying, into a null return, so callers must check for null.
			switch ( sortCriteria )
			{
			case DATE_FIRST_TO_LAST:
				// This comparator already puts newer dates first, so reversing it yields oldest
				// first.
				Collections.sort( dataList, Collections.reverseOrder( COMPARATOR_DATE_FIRST_TO_LAST ) ); // older first
				break;

			case DATE_LAST_TO_FIRST:
				Collections.sort( dataList, COMPARATOR_DATE_LAST_TO_FIRST ); // newer first
				break;

			case PAGE_FIRST_TO_LAST:
				Collections.sort( dataList, COMPARATOR_PAGE_FIRST_TO_LAST ); // page number 1 to next
				break;

			case PAGE_LAST_TO_FIRST:
				Collections.sort( dataList, COMPARATOR_PAGE_LAST_TO_FIRST ); // page number last to first
				break;

			default:
				throw new IllegalArgumentException( "Illegal sorting criteria" );
			}
			return dataList;
		}
		catch ( Exception e )
		{
			e.printStackTrace();
			return null;
		}
	}

	// sort annotation, date wise
	private static final Comparator<JSONObject> COMPARATOR_DATE_LAST_TO_FIRST = new Comparator<JSONObject>()
	{
		@Override
		public int compare( final JSONObject object1, final JSONObject object2 )
		{
			// A new formatter per comparison, so no formatter instance is shared between calls. A
			// missing modifyDate reads as an empty string, fails to parse and ends at the return 0
			// below, making that entry equal to everything.
			SimpleDateFormat dateFormat = new SimpleDateFormat( AppConstants.DATE_FORMAT_2 );
			Date date1 = null;
			Date date2 = null;
			try
			{
				date1 = dateFormat.parse( object1.optString( "modifyDate" ) );
				date2 = dateFormat.parse( object2.optString( "modifyDate" ) );
				if ( date1 == null || date2 == null )
				{
					return 0;
				}
				return date2.compareTo( date1 );
			}
			catch ( ParseException e )
			{
				e.printStackTrace();
			}
			return 0;
		}
	};

	// sort annotation, date wise
	private static final Comparator<JSONObject> COMPARATOR_DATE_FIRST_TO_LAST = new Comparator<JSONObject>()
	{
		@Override
		public int compare( final JSONObject object1, final JSONObject object2 )
		{
			SimpleDateFormat dateFormat = new SimpleDateFormat( AppConstants.DATE_FORMAT_2 );
			Date date1 = null;
			Date date2 = null;
			try
			{
				date1 = dateFormat.parse( object1.optString( "modifyDate" ) );
				date2 = dateFormat.parse( object2.optString( "modifyDate" ) );
				if ( date1 == null || date2 == null )
				{
					return 0;
				}
				// Negating date1.compareTo(date2) puts newer dates first, the same order as
				// COMPARATOR_DATE_LAST_TO_FIRST.
				return ( date1.compareTo( date2 ) * ( -1 ) );
			}
			catch ( ParseException e )
			{
				e.printStackTrace();
			}
			return 0;
		}

	};

	public static final Comparator<TeacherResourcesData> COMPARATOR_TITLE_RESOURCES = new Comparator<TeacherResourcesData>()
	{
		@Override
		public int compare( final TeacherResourcesData r1, final TeacherResourcesData r2 )
		{
			String name1 = r1.getTitle();
			String name2 = r2.getTitle();
			// A null title compares equal to any other; otherwise titles compare after lowercasing
			// in the default locale, so "apple" sorts before "Banana".
			if ( name1 == null || name2 == null )
			{
				return 0;
			}
			try
			{
				return name1.toLowerCase().compareTo( name2.toLowerCase() );
			}
			catch ( NullPointerException e )
			{
				return 0;
			}
		}

	};

	private static final Comparator<JSONObject> COMPARATOR_PAGE_LAST_TO_FIRST = new Comparator<JSONObject>()
	{
		@Override
		public int compare( final JSONObject object1, final JSONObject object2 )
		{
			// optInt yields 0 for a missing or non-numeric object_id, so such entries sort as page
			// 0; ids 10 and 3 give 3 - 10 = -7, placing 10 first.
			Integer page1 = object1.optInt( "object_id" );
			Integer page2 = object2.optInt( "object_id" );
			return page2 - page1;
		}
	};

	private static final Comparator<JSONObject> COMPARATOR_PAGE_FIRST_TO_LAST = new Comparator<JSONObject>()
	{
		@Override
		public int compare( final JSONObject object1, final JSONObject object2 )
		{
			Integer page1 = object1.optInt( "object_id" );
			Integer page2 = object2.optInt( "object_id" );
			// Ascending: ids 3 and 10 give 3 - 10 = -7, so 3 comes first.
			return page1 - page2;
		}
	};

	public static final Comparator<JSONObject> pageNumber1 = new Comparator<JSONObject>()
	{
		@Override
		public int compare( final JSONObject object1, final JSONObject object2 )
		{
			// pageNum is parsed from its string form; a missing or non-numeric value throws
			// NumberFormatException out of the sort rather than comparing equal.
			Integer page1 = Integer.parseInt( object1.optString( "pageNum" ) );
			Integer page2 = Integer.parseInt( object2.optString( "pageNum" ) );
			return page1 > page2 ? 1 : page1 < page2 ? -1 : 0;
		}
	};
}
