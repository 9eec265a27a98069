/*
 * Reflowable chapters: the chapter is laid out in columns one screen wide (section
 * #setColumnDimensions), so that a page of the chapter is a horizontal scroll position. Reports the
 * number of pages of the chapter and the chapter as loaded to JAVA_INTERFACE (ReaderWebInterface).
 */
var readerChapterPageIndex = 0;

function readerColumns() {
    return document.getElementById('setColumnDimensions');
}

function readerLayoutColumns() {
    var section = readerColumns();
    var width = window.innerWidth;
    var height = window.innerHeight;
    if (section) {
        section.style.height = (height - 40) + 'px';
        section.style.webkitColumnWidth = width + 'px';
        section.style.columnWidth = width + 'px';
    }
    document.body.style.overflow = 'hidden';
    return Math.max(1, Math.ceil(document.body.scrollWidth / Math.max(1, width)));
}

function chapterLoaded() {
    var fontSize = JAVA_INTERFACE.getResizeTextMultiplier();
    if (fontSize > 0) {
        resizeTextOnly(fontSize);
    }
    JAVA_INTERFACE.setBgAndTextColor();
    var pages = readerLayoutColumns();
    JAVA_INTERFACE.setTotalNoOfPagesForChapter(String(pages), location.href);
    JAVA_INTERFACE.pageLoadedSuccessfully(String(JAVA_INTERFACE.getPageIndex() + 1));
}

/* After Java handled pageLoadedSuccessfully: start the chapter at its first page unless Java scrolls. */
function pageLoadedSuccessfullyforScroll(pageNo) {
    goToChapterPage(readerChapterPageIndex);
}

function goToChapterPage(index) {
    readerChapterPageIndex = index;
    window.scrollTo(index * window.innerWidth, 0);
}

function resizeTextOnly(size) {
    var section = document.getElementById('setMarginAndFont');
    if (section) {
        section.style.fontSize = size + 'px';
    }
}

/* Text settings: new font size n (px); the chapter is paginated again. */
function resizeText(size) {
    JAVA_INTERFACE.setFontSize(size);
    resizeTextOnly(size);
    var pages = readerLayoutColumns();
    JAVA_INTERFACE.setTotalNoOfPagesForChapter(String(pages), location.href);
}

/* Text settings: colours of the chapter. */
function setBgAndTextColor(bgColor, textColor) {
    if (bgColor == null) {
        return;
    }
    document.body.style.backgroundColor = bgColor;
    document.body.style.color = textColor;
}

/* Brings the page that holds the auto bookmark ({cfi}) back into view after a relayout. */
function loadAutobookmark(autoBookmark) {
    var pages = readerLayoutColumns();
    if (readerChapterPageIndex >= pages) {
        readerChapterPageIndex = pages - 1;
    }
    goToChapterPage(readerChapterPageIndex);
}

/* Reports the first words of the page on screen (used as a reflowable bookmark's text). */
function getElementOnPage() {
    var section = document.getElementById('setMarginAndFont') || document.body;
    var text = (section.innerText || section.textContent || '').replace(/\s+/g, ' ').trim();
    var pages = Math.max(1, Math.ceil(document.body.scrollWidth / Math.max(1, window.innerWidth)));
    var perPage = Math.ceil(text.length / pages);
    var start = Math.min(text.length, readerChapterPageIndex * perPage);
    JAVA_INTERFACE.getTopElement(text.substr(start, 100));
}
