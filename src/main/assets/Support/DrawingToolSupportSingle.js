/*
 * DrawingToolSupportSingle.js - the drawing tool's page side (reader.drawingTool.DrawingToolUtils and
 * ReaderWebInterface call these). Each page's drawing is a ReaderFabric layer over the document of
 * iframe iframeId; the ...LeftPage/...RightPage forms are the same calls for the two pages of a spread.
 * Colour tags: "1" red, "2" yellow, "3" blue, "4" green, "5" violet.
 * Answers go to JAVA_INTERFACE: getDrawingData(data, pageIndex, width, height) ("null" = no drawing),
 * callBackDrawingStatus(edited), pageHasDrawing(has).
 */
if (typeof ReaderFabric === 'undefined') {
    document.write("<script src='file:///android_asset/Support/ReaderFabric.js'></" + "script>");
}

var DRAWING_COLORS = {'1': '#e53935', '2': '#fdd835', '3': '#1e88e5', '4': '#43a047', '5': '#8e24aa'};
var drawingLayers = {};

function drawingDocument(iframeId) {
    var frame = document.getElementById(iframeId);
    return frame ? frame.contentDocument : null;
}

/* Injects ReaderFabric.js into the page itself (the reader calls this once a page has loaded). */
function addFabricJS(url, iframeId) {
    var doc = drawingDocument(iframeId);
    if (doc && doc.head && !doc.getElementById('mb-fabric-js')) {
        var script = doc.createElement('script');
        script.id = 'mb-fabric-js';
        script.src = url;
        doc.head.appendChild(script);
    }
}

function drawingLayer(iframeId) {
    var layer = drawingLayers[iframeId];
    var doc = drawingDocument(iframeId);
    if (layer && layer.doc === doc && layer.canvas.parentNode) {
        return layer;
    }
    if (!doc || !doc.body) {
        return null;
    }
    layer = ReaderFabric.attach(doc);
    drawingLayers[iframeId] = layer;
    return layer;
}

function createCanvas(contentId, iframeId) {
    var layer = drawingLayer(iframeId);
    if (layer) {
        layer.setMode('view');
    }
}

function removeCanvas(contentId, iframeId) {
    var layer = drawingLayers[iframeId];
    if (layer) {
        layer.remove();
        delete drawingLayers[iframeId];
    }
}

function removeLeftCanvas(contentId, iframeId) {
    removeCanvas(contentId, iframeId);
}

function removeRightCanvas(contentId, iframeId) {
    removeCanvas(contentId, iframeId);
}

/* drawObj is the stored drawing object (its "data" holds the strokes) or null; isViewMode "true"/"false". */
function loadDrawing(contentId, iframeId, drawObj, isViewMode) {
    var layer = drawingLayer(iframeId);
    if (!layer) {
        return;
    }
    layer.load(drawObj ? drawObj.data : null);
    if (String(isViewMode) === 'true') {
        layer.setMode('view');
    }
}

function loadDrawingLeftPage(contentId, iframeId, drawObj, isViewMode) {
    loadDrawing(contentId, iframeId, drawObj, isViewMode);
}

function loadDrawingRightPage(contentId, iframeId, drawObj, isViewMode) {
    loadDrawing(contentId, iframeId, drawObj, isViewMode);
}

function loadTwoPageDrawings(contentId1, iframeId1, drawObj1, contentId2, iframeId2, drawObj2, isViewMode) {
    loadDrawing(contentId1, iframeId1, drawObj1, isViewMode);
    loadDrawing(contentId2, iframeId2, drawObj2, isViewMode);
}

function drawingStart(iframeId, mode, colorTag) {
    var layer = drawingLayer(iframeId);
    if (!layer) {
        return;
    }
    if (colorTag && DRAWING_COLORS[colorTag]) {
        layer.setColor(DRAWING_COLORS[colorTag]);
    }
    layer.setMode(mode);
}

function freeHandPenDrawing(contentId, iframeId, colorTag) {
    drawingStart(iframeId, 'pen', colorTag);
}

function freeHandPenDrawingLeftPage(contentId, iframeId, colorTag) {
    drawingStart(iframeId, 'pen', colorTag);
}

function freeHandPenDrawingRightPage(contentId, iframeId, colorTag) {
    drawingStart(iframeId, 'pen', colorTag);
}

function freeHandHighlightDrawing(contentId, iframeId, colorTag) {
    drawingStart(iframeId, 'highlight', colorTag);
}

function freeHandHighlightDrawingLeftPage(contentId, iframeId, colorTag) {
    drawingStart(iframeId, 'highlight', colorTag);
}

function freeHandHighlightDrawingRightPage(contentId, iframeId, colorTag) {
    drawingStart(iframeId, 'highlight', colorTag);
}

/* Eraser: dragging over a stroke removes it. */
function eraseDrawing(contentId, iframeId) {
    drawingStart(iframeId, 'erase', null);
}

function eraseDrawingLeftPage(contentId, iframeId) {
    drawingStart(iframeId, 'erase', null);
}

function eraseDrawingRightPage(contentId, iframeId) {
    drawingStart(iframeId, 'erase', null);
}

/* Erase all asks first whether the shown page(s) hold a drawing. */
function checkPageHasDrawing(contentId1, iframeId1, contentId2, iframeId2) {
    var has = false;
    var ids = [iframeId1, iframeId2];
    for (var i = 0; i < ids.length; i++) {
        var layer = ids[i] ? drawingLayers[ids[i]] : null;
        has = has || (layer != null && layer.strokes.length > 0);
    }
    window.JAVA_INTERFACE.pageHasDrawing(has);
}

function drawingEdited(iframeId, savedData) {
    var layer = drawingLayers[iframeId];
    var current = layer ? layer.toData() : 'null';
    var saved = (savedData && savedData !== 'null') ? JSON.stringify(JSON.parse(savedData)) : 'null';
    return current !== saved;
}

function getNewDrawingStatus(contentId, iframeId, savedData) {
    window.JAVA_INTERFACE.callBackDrawingStatus(drawingEdited(iframeId, savedData));
}

function getNewDrawingStatusOnTwoPage(contentId1, iframeId1, savedData1, contentId2, iframeId2, savedData2) {
    window.JAVA_INTERFACE.callBackDrawingStatus(drawingEdited(iframeId1, savedData1) || drawingEdited(iframeId2, savedData2));
}

/* pageIndex is the 0-based page the drawing belongs to. */
function saveDrawing(contentId, iframeId, pageIndex) {
    var layer = drawingLayers[iframeId];
    if (!layer) {
        return;
    }
    layer.setMode('view');
    window.JAVA_INTERFACE.getDrawingData(layer.toData(), String(pageIndex), String(layer.canvas.width), String(layer.canvas.height));
}

function saveDrawingLeftPage(contentId, iframeId, pageIndex) {
    saveDrawing(contentId, iframeId, pageIndex);
}

function saveDrawingRightPage(contentId, iframeId, pageIndex) {
    saveDrawing(contentId, iframeId, pageIndex);
}
