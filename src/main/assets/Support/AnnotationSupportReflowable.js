/*
 * AnnotationSupportReflowable.js - highlights, notes and sticky notes drawn on reader pages.
 * Runs in the shell page; each book page is the document of iframe "iframe<pageNo>" (see CFISupport.js).
 * Java side: JAVA_INTERFACE (reader.interfaces.ReaderWebInterface).
 *
 * An annotation object is the JSON the reader stores: transactionId, type_id ("2" highlight, "3" note,
 * "12" sticky note), object_id (page number) and a container
 * "<Container>...<startOffset>a</startOffset><endOffset>b</endOffset></Container>" in "path" (highlight)
 * or "data" (note); a and b are character offsets into the page body text.
 */

var ANNOTATION_STYLE = 'span.mb-anno{cursor:pointer;}'
    + 'span.mb-highlight{background-color:rgba(255,230,0,0.45);}'
    + 'span.mb-note{background-color:rgba(120,200,255,0.45);border-bottom:1px dashed #1f6fb2;}'
    + 'span.mb-ontapnote{position:absolute;z-index:11110;width:24px;height:24px;background:#f5c400;border-radius:4px;cursor:pointer;}'
    + '.mb-rec-submitted img{outline:3px solid #2e9d3a;opacity:0.6;}';

function annotationBridge() {
    return window.JAVA_INTERFACE;
}

function annotationAddStyle(doc) {
    if (doc && !doc.getElementById('mb-anno-style')) {
        var style = doc.createElement('style');
        style.id = 'mb-anno-style';
        style.textContent = ANNOTATION_STYLE;
        (doc.head || doc.body).appendChild(style);
    }
}

/* {start, end} of an annotation object, or null. */
function annotationOffsets(anno) {
    var container = (anno.path && anno.path.indexOf('<Container>') !== -1) ? anno.path : anno.data;
    if (!container) {
        return null;
    }
    var start = /<startOffset>(\d+)<\/startOffset>/.exec(container);
    var end = /<endOffset>(\d+)<\/endOffset>/.exec(container);
    if (!start || !end) {
        return null;
    }
    return {start: parseInt(start[1], 10), end: parseInt(end[1], 10)};
}

/* The page (1-based) and document that hold a non-empty selection. */
function annotationSelection() {
    var frames = document.getElementsByTagName('iframe');
    for (var i = 0; i < frames.length; i++) {
        var doc = frames[i].contentDocument;
        if (!doc || !frames[i].id || frames[i].id.indexOf('iframe') !== 0) {
            continue;
        }
        var sel = doc.getSelection();
        if (sel && sel.rangeCount > 0 && !sel.getRangeAt(0).collapsed) {
            return {pageNo: parseInt(frames[i].id.substring(6), 10), doc: doc, range: sel.getRangeAt(0), selection: sel};
        }
    }
    return null;
}

/* Ids of drawn annotations the range touches, joined with ",". */
function annotationIdsInRange(doc, range) {
    var ids = [];
    var spans = doc.querySelectorAll('span[data-anno-id]');
    for (var i = 0; i < spans.length; i++) {
        var id = spans[i].getAttribute('data-anno-id');
        if (range.intersectsNode(spans[i]) && ids.indexOf(id) === -1) {
            ids.push(id);
        }
    }
    return ids.join(',');
}

/* Redraws the annotations of a page from the reader's arrays after a save. */
function annotationReload(pageNo) {
    var bridge = annotationBridge();
    var json = (pageNo === bridge.getPageIndex() + 1) ? bridge.getAnnotations() : bridge.getAnnotations2();
    loadAnnotations(JSON.parse(json));
}

/* Highlights the selected text (the reader has prepared toUpdateHighlightObj). */
function createHighlight() {
    var sel = annotationSelection();
    if (!sel) {
        annotationBridge().invalidTextSelection();
        return;
    }
    var cfiRange = cfiRangeString(sel.doc, sel.range, sel.pageNo);
    var ids = annotationIdsInRange(sel.doc, sel.range);
    var text = sel.range.toString();
    sel.selection.removeAllRanges();
    if (ids !== '') {
        annotationBridge().highlightCrossUpdate(cfiRange, text, ids);
    } else {
        annotationBridge().saveHighlight(cfiRange, text, '');
        annotationReload(sel.pageNo);
    }
}

/* Adds a note on the selected text; noteText is URL-encoded (the reader decodes it). */
function createNote(noteText) {
    var sel = annotationSelection();
    if (!sel) {
        annotationBridge().invalidTextSelection();
        return;
    }
    var cfiRange = cfiRangeString(sel.doc, sel.range, sel.pageNo);
    var ids = annotationIdsInRange(sel.doc, sel.range);
    sel.selection.removeAllRanges();
    if (ids !== '') {
        annotationBridge().noteCrossUpdate(cfiRange, noteText, ids);
    } else {
        annotationBridge().saveNote(cfiRange, noteText, '');
        annotationReload(sel.pageNo);
    }
}

/* Wraps the text of a range, text node by text node, in spans carrying the annotation id. */
function annotationWrap(doc, range, anno) {
    var nodes = cfiTextNodes(doc);
    var type = String(anno.type_id);
    for (var i = 0; i < nodes.length; i++) {
        var node = nodes[i];
        if (!range.intersectsNode(node) || node.nodeValue.length === 0) {
            continue;
        }
        var from = (node === range.startContainer) ? range.startOffset : 0;
        var to = (node === range.endContainer) ? range.endOffset : node.nodeValue.length;
        if (to <= from) {
            continue;
        }
        var middle = node.splitText(from);
        middle.splitText(to - from);
        var span = doc.createElement('span');
        span.className = 'mb-anno ' + (type === '2' ? 'mb-highlight' : 'mb-note');
        span.setAttribute('data-anno-id', anno.transactionId);
        span.setAttribute('data-anno-type', type);
        span.onclick = annotationClicked;
        middle.parentNode.insertBefore(span, middle);
        span.appendChild(middle);
    }
}

function annotationClicked(event) {
    var id = this.getAttribute('data-anno-id');
    if (this.getAttribute('data-anno-type') === '2') {
        annotationBridge().showHighlight(id);
    } else {
        annotationBridge().showNote(id);
    }
    event.stopPropagation();
}

/* Draws highlights and notes (an array of annotation objects, or one object). */
function loadAnnotations(annotations) {
    if (!annotations) {
        return;
    }
    if (!(annotations instanceof Array)) {
        annotations = [annotations];
    }
    for (var i = 0; i < annotations.length; i++) {
        var anno = annotations[i];
        var type = String(anno.type_id);
        if (type !== '2' && type !== '3') {
            continue;
        }
        var doc = cfiPageDocument(parseInt(anno.object_id, 10));
        var offsets = annotationOffsets(anno);
        if (!doc || !doc.body || !offsets) {
            continue;
        }
        annotationAddStyle(doc);
        removeAnnotation(anno.transactionId);
        var range = cfiRangeFromOffsets(doc, offsets.start, offsets.end);
        if (range) {
            annotationWrap(doc, range, anno);
        }
    }
}

function updateTextHighlight(anno) {
    loadAnnotations([anno]);
}

function removeHighlightFor(anno) {
    removeAnnotation(anno.transactionId);
}

/* Unwraps every span of an annotation id, on every page shown. */
function removeAnnotation(transactionId) {
    var frames = document.getElementsByTagName('iframe');
    for (var f = 0; f < frames.length; f++) {
        var doc = frames[f].contentDocument;
        if (!doc) {
            continue;
        }
        var spans = doc.querySelectorAll('span[data-anno-id="' + transactionId + '"]');
        for (var i = 0; i < spans.length; i++) {
            var span = spans[i];
            var parent = span.parentNode;
            if (span.className.indexOf('mb-ontapnote') !== -1) {
                parent.removeChild(span);
                continue;
            }
            while (span.firstChild) {
                parent.insertBefore(span.firstChild, span);
            }
            parent.removeChild(span);
            parent.normalize();
        }
    }
}

/* Called by the reader after it stored a highlight or note that replaces overlapping ones. */
function replaceAnnotationsWithNew(idsToDelete, pageNo, annotations) {
    var ids = String(idsToDelete).split(',');
    for (var i = 0; i < ids.length; i++) {
        if (ids[i] !== '') {
            removeAnnotation(ids[i]);
        }
    }
    loadAnnotations(annotations);
}

/* A sticky note on a reflowable page: a small marker at (x, y) of the shown page. */
function createSpanTapNoteReflowable(transactionId, x, y) {
    var doc = cfiPageDocument(annotationBridge().getPageIndex() + 1);
    if (!doc || !doc.body) {
        return;
    }
    annotationAddStyle(doc);
    removeAnnotation(transactionId);
    var span = doc.createElement('span');
    span.className = 'mb-anno mb-ontapnote';
    span.setAttribute('data-anno-id', transactionId);
    span.setAttribute('data-anno-type', '12');
    span.style.left = parseFloat(x) + 'px';
    span.style.top = parseFloat(y) + 'px';
    span.onclick = annotationClicked;
    doc.body.appendChild(span);
}

/* Moves a reflowable page to an annotation opened from My Notes. */
function getOffsetForAnnotation(anno) {
    var doc = cfiPageDocument(parseInt(anno.object_id, 10));
    if (!doc) {
        return;
    }
    var span = doc.querySelector('span[data-anno-id="' + anno.transactionId + '"]');
    if (span) {
        annotationBridge().setOffsetForAnnotation(Math.max(0, Math.round(span.getBoundingClientRect().top)));
    }
}

/* Teacher recording hotspot (div id = transaction id) marked as submitted, or back to normal after a delete. */
function changeColorAudioRecording(transactionId, pageNo) {
    var doc = cfiPageDocument(parseInt(pageNo, 10));
    var hotspot = doc ? doc.getElementById(transactionId) : null;
    if (hotspot) {
        annotationAddStyle(doc);
        hotspot.className = (hotspot.className + ' mb-rec-submitted').trim();
    }
}

function changeColorAudioRecordingforDelete(transactionId, pageNo) {
    var doc = cfiPageDocument(parseInt(pageNo, 10));
    var hotspot = doc ? doc.getElementById(transactionId) : null;
    if (hotspot) {
        hotspot.className = hotspot.className.replace('mb-rec-submitted', '').trim();
    }
}

/* Tap on a content-note hotspot (div id = transaction id, put on the page by ContentNotesHTMLHandler). */
function contentNoteHandler(transactionId) {
    annotationBridge().contentNoteEventHandler(transactionId);
}

/* Inside a book page (iframe "iframe<pageNo>"): once loaded, the shell draws the page's saved highlights and notes. */
if (window.frameElement && /^iframe\d+$/.test(window.frameElement.id)) {
    window.addEventListener('load', function () {
        var shell = window.parent;
        if (shell.annotationReload && shell.JAVA_INTERFACE) {
            shell.annotationReload(parseInt(window.frameElement.id.substring(6), 10));
        }
    });
}
