/*
 * Search: marks every occurrence of the searched text on a page (span.searchHighlight) in the page
 * iframe "iframe<pageNo>" or, for a reflowable chapter, in the document itself.
 */
function searchPageDocument(pageNo) {
    var frame = document.getElementById('iframe' + pageNo);
    if (frame && frame.contentWindow) {
        return frame.contentWindow.document;
    }
    return document;
}

function removeAllHighlights(pageNo) {
    var doc = searchPageDocument(pageNo);
    var marks = doc.querySelectorAll('span.searchHighlight');
    for (var i = 0; i < marks.length; i++) {
        var mark = marks[i];
        var parent = mark.parentNode;
        parent.replaceChild(doc.createTextNode(mark.textContent), mark);
        parent.normalize();
    }
}

function highlightAllOccurencesOfString(text, pageNo) {
    if (!text) {
        return 0;
    }
    removeAllHighlights(pageNo);
    var doc = searchPageDocument(pageNo);
    var color = '#' + JAVA_INTERFACE.getSearchColor();
    var needle = String(text).toLowerCase();
    var walker = doc.createTreeWalker(doc.body, NodeFilter.SHOW_TEXT, null, false);
    var nodes = [];
    while (walker.nextNode()) {
        nodes.push(walker.currentNode);
    }
    var count = 0;
    for (var i = 0; i < nodes.length; i++) {
        var node = nodes[i];
        var value = node.nodeValue;
        var at = value.toLowerCase().indexOf(needle);
        while (at >= 0) {
            var match = node.splitText(at);
            node = match.splitText(needle.length);
            var span = doc.createElement('span');
            span.className = 'searchHighlight';
            span.id = 'searchHighlight' + count;
            span.style.backgroundColor = color;
            match.parentNode.replaceChild(span, match);
            span.appendChild(match);
            count++;
            value = node.nodeValue;
            at = value.toLowerCase().indexOf(needle);
        }
    }
    return count;
}

/* Brings the index-th mark into view (reflowable: scrolls to the column that holds it). */
function scrollToSearchElement(index) {
    var doc = document;
    var mark = doc.getElementById('searchHighlight' + index) || doc.querySelector('span.searchHighlight');
    if (!mark) {
        return;
    }
    var left = mark.getBoundingClientRect().left + window.scrollX;
    var page = Math.floor(left / Math.max(1, window.innerWidth));
    window.scrollTo(page * window.innerWidth, 0);
}
