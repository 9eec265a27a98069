/*
 * CFISupport.js - locating text in a reader page.
 * The shell page holds one iframe per book page, id "iframe<pageNo>" (pageNo 1-based).
 * A position in a page is kept two ways:
 *  - a character offset into the text of the page body (what annotations store as startOffset/endOffset),
 *  - a path of element steps from the body, "/4/2/6" (even numbers, as CFI steps are written); the reader
 *    takes the common part of the start and end paths as the annotation's cfi.
 */

function cfiPageFrame(pageNo) {
    return document.getElementById('iframe' + pageNo);
}

function cfiPageDocument(pageNo) {
    var frame = cfiPageFrame(pageNo);
    if (!frame) {
        return null;
    }
    return frame.contentDocument || (frame.contentWindow && frame.contentWindow.document);
}

/* The text nodes of the page body in document order. */
function cfiTextNodes(doc) {
    var nodes = [];
    var walker = doc.createTreeWalker(doc.body, NodeFilter.SHOW_TEXT, null, false);
    var node;
    while ((node = walker.nextNode())) {
        nodes.push(node);
    }
    return nodes;
}

/* Character offset, from the start of the body text, of (node, offset) as a Range gives it. */
function cfiTextOffset(doc, container, offset) {
    var range = doc.createRange();
    range.setStart(doc.body, 0);
    range.setEnd(container, offset);
    return range.toString().length;
}

/* A Range covering body text characters [start, end). */
function cfiRangeFromOffsets(doc, start, end) {
    var nodes = cfiTextNodes(doc);
    var range = doc.createRange();
    var count = 0, startSet = false;
    for (var i = 0; i < nodes.length; i++) {
        var len = nodes[i].nodeValue.length;
        if (!startSet && start <= count + len) {
            range.setStart(nodes[i], Math.max(0, start - count));
            startSet = true;
        }
        if (startSet && end <= count + len) {
            range.setEnd(nodes[i], Math.max(0, end - count));
            return range;
        }
        count += len;
    }
    return startSet ? range : null;
}

/* Element path of a node from the body, e.g. "/4/2/6". */
function cfiForNode(doc, node) {
    var steps = [];
    var el = node.nodeType === 1 ? node : node.parentNode;
    while (el && el !== doc.body && el.parentNode) {
        var index = 0, sibling = el;
        while ((sibling = sibling.previousElementSibling)) {
            index++;
        }
        steps.unshift((index + 1) * 2);
        el = el.parentNode;
    }
    return '/4' + (steps.length ? '/' + steps.join('/') : '');
}

/* Offsets and paths of a selection range, as "startOffset,endOffset,cfi1,cfi2,pageNo". */
function cfiRangeString(doc, range, pageNo) {
    var start = cfiTextOffset(doc, range.startContainer, range.startOffset);
    var end = cfiTextOffset(doc, range.endContainer, range.endOffset);
    return start + ',' + end + ',' + cfiForNode(doc, range.startContainer) + ',' + cfiForNode(doc, range.endContainer) + ',' + pageNo;
}
