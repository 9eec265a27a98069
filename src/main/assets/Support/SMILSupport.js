/*
 * SMILSupport.js - read-aloud word highlighting (reader.smil.SMILController calls these).
 * HighlightText(spanId, pageNo) marks the element of the page (iframe "iframe<pageNo>") whose id is the
 * SMIL <text> fragment; RemoveHighlighting(spanId, pageNo) takes the mark off again. Colour and opacity
 * come from the reader (JAVA_INTERFACE.getSMILColor() "rrggbb", getSMILOpacity()).
 */

function smilElement(spanId, pageNo) {
    var frame = document.getElementById('iframe' + pageNo);
    var doc = frame ? frame.contentDocument : document;
    return doc ? doc.getElementById(spanId) : null;
}

function smilColor() {
    var hex = String(window.JAVA_INTERFACE.getSMILColor());
    var opacity = parseFloat(window.JAVA_INTERFACE.getSMILOpacity());
    if (isNaN(opacity)) {
        opacity = 1;
    }
    var r = parseInt(hex.substring(0, 2), 16), g = parseInt(hex.substring(2, 4), 16), b = parseInt(hex.substring(4, 6), 16);
    return 'rgba(' + r + ',' + g + ',' + b + ',' + opacity + ')';
}

function HighlightText(spanId, pageNo) {
    var el = smilElement(spanId, pageNo);
    if (!el) {
        return;
    }
    if (el.getAttribute('data-smil-bg') === null) {
        el.setAttribute('data-smil-bg', el.style.backgroundColor || '');
    }
    el.style.backgroundColor = smilColor();
    el.className = (el.className + ' mb-smil-active').trim();
}

function RemoveHighlighting(spanId, pageNo) {
    var el = smilElement(spanId, pageNo);
    if (!el || el.getAttribute('data-smil-bg') === null) {
        return;
    }
    el.style.backgroundColor = el.getAttribute('data-smil-bg');
    el.removeAttribute('data-smil-bg');
    el.className = el.className.replace('mb-smil-active', '').trim();
}
