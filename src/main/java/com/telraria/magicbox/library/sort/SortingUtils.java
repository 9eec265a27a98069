/*
 * Sorts the shared book id lists shown by the library screens, and holds comparators for teacher
 * resources and assignments. Each book comparator receives ids and looks the BookData up in
 * AppConstants.bookDataDictionary. The title comparator treats an id missing from it as equal to
 * any other, while the recent, level and product-order comparators need an entry for every id.
 * sortBooks reorders AppConstants.viewIds in place and sortFolderBooks reorders
 * LibraryFolderFragment.bookIds, both with the same comparator choice. getDefaultSortFilter picks
 * the starting criterion from the tenant's visible sort options.
 */
package com.telraria.magicbox.library.sort;

import com.telraria.magicbox.assessment.utils.AssignmentsDAO;
import com.telraria.magicbox.authentication.managers.TenantSettingsManager;
import com.telraria.magicbox.common.constants.AppConstants;
import com.telraria.magicbox.common.database.BookData;
import com.telraria.magicbox.library.fragments.LibraryFolderFragment;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

/**
 * Provides utility functions to sort lists.
 */
public class SortingUtils
{
    /**
     * Sort criteria accepted by sortBooks and sortFolderBooks; any other value is rejected there.
     */
    public static final int SORT_BY_TITLE = 1;
    public static final int SORT_BY_LEXICAL_LEVEL = 2;
    public static final int SORT_BY_RECENT = 3;
    public static final int SORT_BY_THEME = 4;

    //DONT CHANGE THE BELOW COMPARATOR
    private static final Comparator<String> COMPARATOR_TITLE = new Comparator<String>() {
        @Override
        public int compare(String bookId1, String bookId2) {

            // If either id is absent from the dictionary the pair compares as equal, so under the
            // stable Collections.sort such ids keep their relative order.
            BookData book1 = AppConstants.bookDataDictionary.get(bookId1);
            BookData book2 = AppConstants.bookDataDictionary.get(bookId2);

            if (book1 != null && book2 != null) {
                try {
                    // Titles are compared lowercased, so "apple" sorts before "Banana", where
                    // plain compareTo would put "Banana" first because 'B' is 66 and 'a' is 97; a
                    // null bookName is caught and counted as equal.
                    return book1.bookName.toLowerCase().compareTo(book2.bookName.toLowerCase());
                } catch (NullPointerException e) {
                    return 0;
                }
            }

            return 0;
        }
    };


    private static final Comparator<BookData> COMPARATOR_FOLDER_TITLE = new Comparator<BookData>() {
        @Override
        public int compare(BookData bookData1, BookData bookData2) {

            // Books are looked up by their bookName rather than an id, so the pair only compares
            // when the dictionary holds entries keyed by those names; otherwise they count as
            // equal.
            BookData book1 = AppConstants.bookDataDictionary.get(bookData1.bookName);
            BookData book2 = AppConstants.bookDataDictionary.get(bookData2.bookName);

            if (book1 != null && book2 != null) {
                try {
                    return book1.bookName.toLowerCase().compareTo(book2.bookName.toLowerCase());
                } catch (NullPointerException e) {
                    return 0;
                }
            }

            return 0;
        }
    };


    public static final Comparator<TeacherResourcesData> COMPARATOR_TITLE_RESOURCES = new Comparator<TeacherResourcesData>() {
        @Override
        public int compare(TeacherResourcesData resource1, TeacherResourcesData resource2) {

            String title1 = resource1.getTitle();
            String title2 = resource2.getTitle();

            // A resource with a null title compares as equal to any other; otherwise titles are
            // ordered case-insensitively.
            if (title1 != null && title2 != null) {
                try {
                    return title1.toLowerCase().compareTo(title2.toLowerCase());
                } catch (NullPointerException e) {
                    return 0;
                }
            }

            return 0;
        }
    };

    private static final Comparator<String> COMPARATOR_RECENT = new Comparator<String>() {
        @Override
        public int compare(String bookId1, String bookId2) {

            BookData book1 = AppConstants.bookDataDictionary.get(bookId1);
            BookData book2 = AppConstants.bookDataDictionary.get(bookId2);

            // Both ids must be in the dictionary here; a missing one throws, and the calling sort
            // method catches and prints that exception.
            Date lastDate1 = book1.lastModified;
            Date lastDate2 = book2.lastModified;

            if (lastDate1 != null && lastDate2 != null) {
                // Negating the natural date order puts the most recently modified book first; a
                // book with no lastModified compares equal to any other.
                return lastDate1.compareTo(lastDate2) * (-1);
            }

            return 0;
        }
    };


    public static final Comparator<AssignmentsDAO> COMPARATOR_RECENT_DATE_ASSIGNMENT = new Comparator<AssignmentsDAO>() {
        @Override
        public int compare(AssignmentsDAO s1, AssignmentsDAO s2) {

            DateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");

            Date lastDate1 = null;

            Date lastDate2 = null;

            try {
                // Dashes become slashes so that month-day-year dates written with dashes parse
                // with the same MM/dd/yyyy pattern.
                lastDate1 = sdf.parse(s1.getSubmittedDate().replaceAll("-", "/"));

                lastDate2 = sdf.parse(s2.getSubmittedDate().replaceAll("-","/"));

            } catch (Exception e) {
                e.printStackTrace();
            }
            // If either date failed to parse the pair compares equal; when the first parse fails,
            // the second date is never parsed at all.
            if (lastDate1 != null && lastDate2 != null) {
                return lastDate1.compareTo(lastDate2) * (-1);
            }

            return 0;
        }
    };
    /**
     * Same ordering as COMPARATOR_RECENT_DATE_ASSIGNMENT: submitted dates read as month/day/year,
     * newest first, and unparseable pairs treated as equal.
     */
    public static final Comparator<AssignmentsDAO> COMPARATOR_RECENT_DATE = new Comparator<AssignmentsDAO>() {
        @Override
        public int compare(AssignmentsDAO s1, AssignmentsDAO s2) {

            DateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
            Date lastDate1 = null;

            Date lastDate2 = null;

            try {
                lastDate1 = sdf.parse(s1.getSubmittedDate().replaceAll("-", "/"));

                lastDate2 = sdf.parse(s2.getSubmittedDate().replaceAll("-","/"));

            } catch (Exception e) {
                e.printStackTrace();
            }
            if (lastDate1 != null && lastDate2 != null) {

                return lastDate1.compareTo(lastDate2) * (-1);
            }

            return 0;
        }
    };


    private static final Comparator<String> COMPARATOR_LEXICAL_LEVEL = new Comparator<String>() {
        @Override
        public int compare(String bookId1, String bookId2) {
            // min is the magnitude returned for unequal levels; Lvl1 and Lvl2 stay 0 when a level
            // is "BR", blank or holds no digits.
            int min = 1;
            int Lvl1 = 0;
            int Lvl2 = 0;
            String tmpReadingLevel1;
            String tmpReadingLevel2;

            BookData book1 = AppConstants.bookDataDictionary.get(bookId1);
            BookData book2 = AppConstants.bookDataDictionary.get(bookId2);

            tmpReadingLevel1 = book1.readingLevel.trim();
            tmpReadingLevel2 = book2.readingLevel.trim();


            if (tmpReadingLevel1 != null && !tmpReadingLevel1.equalsIgnoreCase("BR")
                    && !tmpReadingLevel1.equalsIgnoreCase("")) {
                // Every non-digit is stripped before parsing, so "850L" becomes 850 and "1,020"
                // becomes 1020.
                tmpReadingLevel1 = tmpReadingLevel1.replaceAll("[\\D]", "");
                Lvl1 = tmpReadingLevel1.isEmpty() ? 0 : Integer.parseInt(tmpReadingLevel1);

            }


            // Same rule for the second book, so "BR" and blank levels both rank as 0.
            if (!(tmpReadingLevel2 == null | tmpReadingLevel2.equalsIgnoreCase("BR"))
                    && !(tmpReadingLevel2.equalsIgnoreCase(""))) {
                tmpReadingLevel2 = tmpReadingLevel2.replaceAll("[\\D]", "");
                Lvl2 = tmpReadingLevel2.isEmpty() ? 0 : Integer.parseInt(tmpReadingLevel2);
            }


            int returnValue = min;


            // A lower level sorts first, and equal levels fall back to case-insensitive title:
            // levels 600 and 800 give -1, 800 and 600 give 1, and two 700s compare by name.
            if (Lvl1 <= Lvl2) {

                if (Lvl1 < Lvl2) {
                    returnValue = -min;
                } else {
                    return book1.bookName.toLowerCase().compareTo(book2.bookName.toLowerCase());
                }
                return returnValue;

            } else {
                return returnValue;
            }


        }


    };


    /**
     * Orders by productOrder ascending, with equal orders broken by lowercase title; both ids must
     * be in the dictionary.
     */
    private static final Comparator<String> COMPARATOR_PRODUCT_ORDER_SORT = new Comparator<String>() {

        @Override
        public int compare(String s1, String s2) {
            BookData book1 = AppConstants
                    .bookDataDictionary.get(s1);
            BookData book2 = AppConstants
                    .bookDataDictionary.get(s2);

            int order1 = book1.productOrder;
            int order2 = book2.productOrder;

            if (order1 > order2) {
                return 1;
            } else if (order1 < order2) {
                return -1;
            }
            else{
                return book1.bookName.toLowerCase().compareTo(book2.bookName.toLowerCase());
            }
        }


    };

    //DONT CHANGE THE BELOW COMPARATOR
    private static final Comparator<String> COMPARATOR_STRING = new Comparator<String>() {
        @Override
        public int compare(String object1, String object2) {

            // Orders the ids themselves case-insensitively; a null id throws.
            return object1.toLowerCase().compareTo(object2.toLowerCase());
        }
    };

    /**
     * Sorts the library's book ids
     *
     * @param sortCriteria one of the SORT_BY_* values
     */
    public static void sortBooks(int sortCriteria) {
        try {
            switch (sortCriteria) {
                case SORT_BY_TITLE:
                    System.out.println("<<<--->>> SORT_BY_TITLE");
                    Collections.sort(AppConstants.viewIds, COMPARATOR_TITLE);
                    break;
                case SORT_BY_LEXICAL_LEVEL:
                    System.out.println("<<<--->>> SORT_BY_LEXICAL_LEVEL");
                    // Ids are ordered as strings first, so that the stable Collections.sort leaves
                    // books with equal level and equal lowercase title in id order.
                    Collections.sort(AppConstants.viewIds, COMPARATOR_STRING);
                    Collections.sort(AppConstants.viewIds, COMPARATOR_LEXICAL_LEVEL);
                    break;
                case SORT_BY_RECENT:
                    System.out.println("<<<--->>> SORT_BY_RECENT");
                    Collections.sort(AppConstants.viewIds, COMPARATOR_RECENT);
                    break;
                case SORT_BY_THEME:
                    System.out.println("<<<--->>> SORT_BY_THEME");
                    Collections.sort(AppConstants.viewIds, COMPARATOR_PRODUCT_ORDER_SORT);
                    break;
                default:
                    // An unknown criterion throws before any sort runs; the exception is caught
                    // below, so the list keeps its current order.
                    throw new IllegalArgumentException("Illegal sorting criteria");
            }

        } catch (Exception e) {
            // Comparator exceptions are also swallowed here, so callers get no signal that sorting
            // failed.
            e.printStackTrace();
        }

    }


    /**
     * Uses the same criteria and comparators as sortBooks, applied to the folder screen's static
     * bookIds list instead of viewIds.
     */
    public static void sortFolderBooks(int sortCriteria) {
        try {
            switch (sortCriteria) {
                case SORT_BY_TITLE:
                    System.out.println("<<<--->>> SORT_BY_TITLE");
                    Collections.sort(LibraryFolderFragment.bookIds, COMPARATOR_TITLE);
                    break;
                case SORT_BY_LEXICAL_LEVEL:
                    System.out.println("<<<--->>> SORT_BY_LEXICAL_LEVEL");
                    Collections.sort(LibraryFolderFragment.bookIds, COMPARATOR_STRING);
                    Collections.sort(LibraryFolderFragment.bookIds, COMPARATOR_LEXICAL_LEVEL);
                    break;
                case SORT_BY_RECENT:
                    System.out.println("<<<--->>> SORT_BY_RECENT");
                    Collections.sort(LibraryFolderFragment.bookIds, COMPARATOR_RECENT);
                    break;
                case SORT_BY_THEME:
                    System.out.println("<<<--->>> SORT_BY_THEME");
                    Collections.sort(LibraryFolderFragment.bookIds, COMPARATOR_PRODUCT_ORDER_SORT);
                    break;
                default:
                    throw new IllegalArgumentException("Illegal sorting criteria");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns the first visible option in the order theme, title, recent, lexile; if the tenant
     * shows none, title is used.
     */
    public static int getDefaultSortFilter(){
        TenantSettingsManager tenantSettingsManager = TenantSettingsManager.getInstance();

        int defaultSortCriteria = SORT_BY_TITLE;

        if (tenantSettingsManager.isProductOrderSortVisible()) {
            defaultSortCriteria = SORT_BY_THEME;
        } else if (tenantSettingsManager.isTitleSortVisible()) {
            defaultSortCriteria = SORT_BY_TITLE;
        } else if (tenantSettingsManager.isRecentSortVisible()) {
            defaultSortCriteria = SORT_BY_RECENT;
        } else if (tenantSettingsManager.isLexileSortVisible()) {
            defaultSortCriteria = SORT_BY_LEXICAL_LEVEL;
        }

        return defaultSortCriteria;
    }
}
