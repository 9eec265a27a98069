/*
 * Page shell of the reader (fixed-layout pages and spreads). The Java side builds a shell page with
 * one iframe per book page (id "iframe<pageNo>", pageNo 1-based); each iframe is filled here with the
 * page HTML that JAVA_INTERFACE (ReaderWebInterface) hands out. Each page calls back
 * parent.setStyleOnPage1/2 when its body is in; once every page of the shell is in, the shell tells
 * Java (pageLoaded), which answers with displayPageView, after which the shell reports
 * pageLoadedSuccessfully.
 */
var readerPagesFilled = {};
var readerPagesShown = {};

function readerPageFrame(pageNo) {
    return document.getElementById('iframe' + pageNo);
}

function readerFillPage(pageNo, html) {
    var frame = readerPageFrame(pageNo);
    if (!frame || readerPagesFilled[pageNo] || html == null) {
        return;
    }
    readerPagesFilled[pageNo] = true;
    var doc = frame.contentWindow.document;
    doc.open();
    doc.write(html);
    doc.close();
}

function loadPage1(pageNo) {
    readerFillPage(pageNo, JAVA_INTERFACE.getPage1HTML(String(pageNo)));
}

function loadPage2(pageNo) {
    readerFillPage(pageNo, JAVA_INTERFACE.getPage2HTML(String(pageNo)));
}

function readerPageShown(pageNo, width, height) {
    var frame = readerPageFrame(pageNo);
    if (frame) {
        if (width > 0 && height > 0) {
            frame.style.width = width + 'px';
            frame.style.height = height + 'px';
        }
        frame.style.visibility = 'visible';
    }
    readerPagesShown[pageNo] = true;
    var frames = document.getElementsByTagName('iframe');
    for (var i = 0; i < frames.length; i++) {
        var id = frames[i].id.replace('iframe', '');
        if (!readerPagesShown[id]) {
            return;
        }
    }
    JAVA_INTERFACE.pageLoaded();
}

function setStyleOnPage1(pageNo, width, height, multiplier) {
    readerPageShown(pageNo, width, height);
}

function setStyleOnPage2(pageNo, width, height, multiplier) {
    readerPageShown(pageNo, width, height);
}

/* A page whose markup is the shell itself (no iframe). */
function neatPageLoaded(pageNo, pageCount) {
    JAVA_INTERFACE.pageLoaded();
}

/* Java's answer to pageLoaded: show the page(s) and report the first page number. */
function displayPageView(isTwoPage, pageIndex) {
    document.body.style.visibility = 'visible';
    var frames = document.getElementsByTagName('iframe');
    for (var i = 0; i < frames.length; i++) {
        frames[i].style.visibility = 'visible';
    }
    JAVA_INTERFACE.pageLoadedSuccessfully(String(pageIndex + 1));
}

/* Called by Java after pageLoadedSuccessfully: a fixed page always shows from its top. */
function pageLoadedSuccessfullyforScroll(pageNo) {
    window.scrollTo(0, 0);
}

/* The collaboration player of a shell page is ready. */
function webviewLoaded(pageNo) {
}

/* Assessment hotspot tapped on a page. */
function assessmentID(assessmentId, questionId) {
    JAVA_INTERFACE.getAssessmentValue(String(assessmentId), String(questionId));
}

/* Quiz hotspot tapped on a page. */
function openQuiz(quizHref) {
    JAVA_INTERFACE.launchQuiz(String(quizHref));
}

/* A page element (e.g. a toggle) asked for the bars to go. */
function disableBars() {
    JAVA_INTERFACE.disableBars();
}
