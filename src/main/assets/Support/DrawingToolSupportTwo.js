/*
 * DrawingToolSupportTwo.js - the two-page shell loads this name; the drawing functions (with their
 * ...LeftPage/...RightPage forms) are those of DrawingToolSupportSingle.js.
 */
document.write("<script src='file:///android_asset/Support/DrawingToolSupportSingle.js'></" + "script>");
