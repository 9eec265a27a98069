/*
 * setContentStructuture must run first: it stores the content key, finds the package document,
 * refills the shared contentMap and spineList and picks tocContentInfo, which callers and the
 * search method then use. The TOC, search and page methods turn a ContentInfo into a file path
 * through folderOf or the same rule inline, then read it through readPage, which decrypts with the
 * stored key. Before setContentStructuture runs, the spine is empty, so search returns no rows,
 * and with no key every encrypted page reads as null and is skipped. Failures on single pages are
 * printed and skipped; failures in the package or TOC propagate.
 */
package com.telraria.magicbox.products.epubExtractor;

import com.telraria.magicbox.common.database.FileDecryptionManager;
import com.telraria.magicbox.products.databeans.SearchDATFileDataBean;

import org.json.JSONArray;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.parser.Parser;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;

/**
 * Reads an unzipped book (an EPUB tree under extractDir/productID/, content in OPS/ or OEBPS/):
 * its package document (manifest, spine, rendition metadata), its table of contents (NCX or
 * EPUB 3 nav) and its pages. Pages whose first non-blank byte is not '<' are encrypted with the
 * product's content key and are decrypted through FileDecryptionManager when read.
 */
public class EPubExtractor {

    private String zipFilePath;
    private String extractDir;
    private String productID;
    /**
     * Set only by setContentStructuture; readPage returns null for any encrypted page while this
     * is null or empty.
     */
    private String contentKey;
    /**
     * Manifest id to ContentInfo, shared across calls; cleared and refilled by each
     * setContentStructuture, so a second parse replaces rather than merges. A repeated manifest id
     * keeps the later item.
     */
    private HashMap<String, ContentInfo> contentMap = new HashMap<String, ContentInfo>();
    /**
     * Manifest ids in spine order, holding only ids present in contentMap, so lookups by these ids
     * never return null.
     */
    private ArrayList<String> spineList = new ArrayList<String>();
    /**
     * Set by setContentStructuture: the spine's toc item if it names one, else the first NCX or
     * nav-property item, else null.
     */
    public ContentInfo tocContentInfo;

    public EPubExtractor(String zipFilePath, String extractDir, String productID) {
        this.zipFilePath = zipFilePath;
        this.extractDir = extractDir;
        this.productID = productID;
    }

    /**
     * extractDir is joined without a separator, so it must end with one; e.g. "/data/books/" and
     * "P1" give "/data/books/P1/".
     */
    private String bookFolder() {
        return extractDir + productID + "/";
    }

    /**
     * Tries the rootfile path from META-INF/container.xml first, then the first .opf in OPS or
     * OEBPS; throws FileNotFoundException when neither yields a file.
     */
    private File findPackageFile(boolean isOPSFolder) throws IOException {
        File container = new File(bookFolder() + "META-INF/container.xml");
        if (container.exists()) {
            Element rootFile = parseXml(readPlainText(container)).selectFirst("rootfile");
            // Only the first rootfile counts; a missing or empty full-path, or one naming no
            // existing file, falls through to the folder scan.
            if (rootFile != null && rootFile.attr("full-path").length() > 0) {
                File opf = new File(bookFolder() + rootFile.attr("full-path"));
                if (opf.exists()) {
                    return opf;
                }
            }
        }
        File folder = new File(bookFolder() + (isOPSFolder ? "OPS" : "OEBPS"));
        File[] files = folder.listFiles();
        // listFiles gives null when the folder is missing or unreadable, which leads straight to
        // the exception.
        if (files != null) {
            // listFiles order is unspecified, so sorting makes the pick stable when several .opf
            // files exist; the extension test ignores case.
            Arrays.sort(files);
            for (File file : files) {
                if (file.getName().toLowerCase().endsWith(".opf")) {
                    return file;
                }
            }
        }
        throw new FileNotFoundException("No package document for " + productID);
    }

    /**
     * Reads the package document. Returns, in this order: the content map (manifest id to
     * ContentInfo), the spine (ArrayList of manifest ids), reflowable (Boolean), the view type
     * (rendition:spread), the orientation, the spread property (page progression direction), the
     * content image type and the read-aloud highlight class. The key is kept for reading pages.
     */
    public ArrayList<Object> setContentStructuture(boolean isOPSFolder, String contentAesKey) throws Exception {
        contentKey = contentAesKey;
        File opf = findPackageFile(isOPSFolder);
        String baseURL = "file://" + opf.getParentFile().getAbsolutePath() + "/";
        Document doc = parseXml(readPlainText(opf));

        // Only a rendition:layout of "pre-paginated", in any case, makes the book fixed-layout; a
        // missing value counts as reflowable.
        boolean isReflowable = !"pre-paginated".equalsIgnoreCase(getMeta(doc, "rendition:layout", "reflowable"));
        String orientation = getMeta(doc, "rendition:orientation", "auto");
        String viewType = getMeta(doc, "rendition:spread", "auto");
        String contentImageType = getMeta(doc, "contentImageType", "TextBased");
        String smilHighlight = getMeta(doc, "media:active-class", "");
        Element spine = doc.selectFirst("spine");
        String spreadProperty = "ltr";
        if (spine != null && spine.attr("page-progression-direction").length() > 0) {
            spreadProperty = spine.attr("page-progression-direction");
        }

        contentMap.clear();
        // Two passes over the manifest: every item is registered first so that a media-overlay id
        // pointing at an item listed later still resolves in the second pass.
        for (Element item : doc.select("manifest > item")) {
            ContentInfo info = new ContentInfo();
            info.setContentID(item.attr("id"));
            info.setHref(item.attr("href"));
            info.setType(item.attr("media-type"));
            info.setProductID(productID);
            info.setBaseURL(baseURL);
            contentMap.put(info.getContentID(), info);
        }
        tocContentInfo = null;
        for (Element item : doc.select("manifest > item")) {
            ContentInfo info = contentMap.get(item.attr("id"));
            ContentInfo overlay = contentMap.get(item.attr("media-overlay"));
            if (overlay != null) {
                info.setSmilFileName(overlay.getHref());
            }
            if (tocContentInfo == null && (info.getType().equalsIgnoreCase("application/x-dtbncx+xml")
                    || (" " + item.attr("properties") + " ").contains(" nav "))) {
                tocContentInfo = info;
            }
        }
        spineList.clear();
        if (spine != null) {
            // A spine toc attribute naming a manifest item overrides the item picked above.
            if (contentMap.containsKey(spine.attr("toc"))) {
                tocContentInfo = contentMap.get(spine.attr("toc"));
            }
            for (Element itemRef : spine.select("itemref")) {
                // Itemrefs whose idref has no manifest item are dropped, which keeps every
                // spineList id a valid contentMap key.
                if (contentMap.containsKey(itemRef.attr("idref"))) {
                    spineList.add(itemRef.attr("idref"));
                }
            }
        }
        // Only fixed-layout pages get a size from their viewport; reflowable pages keep width and
        // height at 0.
        if (!isReflowable) {
            for (String idref : spineList) {
                setPageSize(contentMap.get(idref));
            }
        }

        // Callers read this list by position and cast, so the order and types here must not
        // change.
        ArrayList<Object> result = new ArrayList<Object>();
        result.add(contentMap);
        result.add(spineList);
        result.add(isReflowable);
        result.add(viewType);
        result.add(orientation);
        result.add(spreadProperty);
        result.add(contentImageType);
        result.add(smilHighlight);
        return result;
    }

    /**
     * Reads the table of contents: element 0 is a JSONArray of top-level entries {"HREF","TITLE"}
     * (HREF relative to the package folder), element 1 maps each top-level entry to a JSONArray of
     * its children.
     */
    public ArrayList<Object> setTOCforePub(ContentInfo tocInfo) throws Exception {
        JSONArray rootEntries = new JSONArray();
        // Keyed by the same JSONObject instances put into rootEntries, so callers look up children
        // with those objects; entries without children get no key.
        HashMap<JSONObject, JSONArray> childEntries = new HashMap<JSONObject, JSONArray>();
        if (tocInfo != null) {
            String text = readPage(new File(folderOf(tocInfo, true) + tocInfo.getHref()));
            // TOC entry paths are relative to the TOC file's folder, e.g. href "toc/nav.xhtml"
            // gives "toc/" for resolve; a TOC at the package level gives "".
            String tocFolder = tocInfo.getHref().contains("/") ? tocInfo.getHref().substring(0, tocInfo.getHref().lastIndexOf('/') + 1) : "";
            if (tocInfo.getType().equalsIgnoreCase("application/x-dtbncx+xml")) {
                Element navMap = parseXml(text).selectFirst("navMap");
                // Only two levels are read: the direct navPoints of navMap and their direct
                // navPoint children; deeper levels are dropped, and a missing navMap yields no
                // entries.
                for (Element navPoint : childrenNamed(navMap, "navPoint")) {
                    JSONObject entry = ncxEntry(navPoint, tocFolder);
                    rootEntries.put(entry);
                    JSONArray children = new JSONArray();
                    for (Element child : childrenNamed(navPoint, "navPoint")) {
                        children.put(ncxEntry(child, tocFolder));
                    }
                    if (children.length() > 0) {
                        childEntries.put(entry, children);
                    }
                }
            } else {
                // Any non-NCX TOC is treated as an EPUB 3 nav document and parsed as HTML.
                Document doc = Jsoup.parse(text);
                // The nav with epub:type toc wins; otherwise the first nav in the document is
                // used.
                Element nav = doc.selectFirst("nav");
                for (Element element : doc.select("nav")) {
                    if ("toc".equals(element.attr("epub:type"))) {
                        nav = element;
                        break;
                    }
                }
                // The first ol anywhere inside the nav becomes the top level; with no nav or no ol
                // the TOC is empty.
                Element list = nav == null ? null : nav.selectFirst("ol");
                for (Element item : childrenNamed(list, "li")) {
                    JSONObject entry = navEntry(item, tocFolder);
                    rootEntries.put(entry);
                    JSONArray children = new JSONArray();
                    for (Element child : childrenNamed(item.selectFirst("ol"), "li")) {
                        children.put(navEntry(child, tocFolder));
                    }
                    if (children.length() > 0) {
                        childEntries.put(entry, children);
                    }
                }
            }
        }
        ArrayList<Object> result = new ArrayList<Object>();
        result.add(rootEntries);
        result.add(childEntries);
        return result;
    }

    /** One search row per spine page: the page's text, keyed by its manifest id and spine index. */
    public ArrayList<SearchDATFileDataBean> setContentStructureForSearch(boolean isOPSFolder, String productID) {
        ArrayList<SearchDATFileDataBean> searchData = new ArrayList<SearchDATFileDataBean>();
        // Indexes count positions in spineList, so skipped non-HTML pages leave gaps, e.g. an
        // image at position 1 gives rows 0 and 2.
        for (int index = 0; index < spineList.size(); index++) {
            ContentInfo info = contentMap.get(spineList.get(index));
            // Matches any media type containing html, such as application/xhtml+xml; images and
            // other types get no row.
            if (!info.getType().contains("html")) {
                continue;
            }
            try {
                String html = readPage(new File(folderOf(info, isOPSFolder) + info.getHref()));
                // Null means an encrypted page with no key; that page gets no row.
                if (html == null) {
                    continue;
                }
                SearchDATFileDataBean bean = new SearchDATFileDataBean();
                bean.setBodyText(Jsoup.parse(html).body().text());
                bean.setBookMarkId(info.getContentID());
                bean.setTag("0");
                bean.setPageRef(info.getHref());
                bean.setSpineIndex(String.valueOf(index));
                bean.setSpineRef(info.getContentID());
                searchData.add(bean);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return searchData;
    }

    /**
     * Reads (and decrypts) a page into the ContentInfo: the whole markup as its HTML content, or
     * only the text of its body as body text when bodyTextOnly is set. On failure nothing is set.
     */
    public void setHTMLPageContent(ContentInfo info, boolean bodyTextOnly, boolean isOPSFolder, String productID) {
        try {
            String folder = info.getBaseURL() != null && info.getBaseURL().startsWith("file://")
                    ? info.getBaseURL().substring("file://".length())
                    : extractDir + productID + "/" + (isOPSFolder ? "OPS" : "OEBPS") + "/";
            String html = readPage(new File(folder + info.getHref()));
            if (html == null) {
                return;
            }
            // Jsoup's text() drops the tags and joins the body's text with whitespace normalised.
            if (bodyTextOnly) {
                info.setBodyText(Jsoup.parse(html).body().text());
            } else {
                info.setHtmlContent(html);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private String folderOf(ContentInfo info, boolean isOPSFolder) {
        if (info.getBaseURL() != null && info.getBaseURL().startsWith("file://")) {
            return info.getBaseURL().substring("file://".length());
        }
        return bookFolder() + (isOPSFolder ? "OPS" : "OEBPS") + "/";
    }

    /**
     * Reads width and height from the page's viewport meta, e.g. "width=1024, height=768" sets
     * 1024 and 768; other keys such as initial-scale are ignored.
     */
    private void setPageSize(ContentInfo info) {
        try {
            String html = readPage(new File(folderOf(info, true) + info.getHref()));
            // With no viewport, or a page that reads as null, the size stays at 0.
            Element viewport = html == null ? null : Jsoup.parse(html).selectFirst("meta[name=viewport]");
            if (viewport == null) {
                return;
            }
            for (String part : viewport.attr("content").split("[,;]")) {
                String[] pair = part.split("=");
                if (pair.length == 2 && pair[0].trim().equalsIgnoreCase("width")) {
                    // A non-numeric value throws and the catch ends parsing, so a width set before
                    // a bad height is kept.
                    info.setPageWidth(Double.parseDouble(pair[1].trim()));
                } else if (pair.length == 2 && pair[0].trim().equalsIgnoreCase("height")) {
                    info.setPageHeight(Double.parseDouble(pair[1].trim()));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Matches an EPUB 3 meta by property with its text, or an EPUB 2 meta by name with its content
     * attribute; the first non-empty match in document order wins, else the default.
     */
    private static String getMeta(Document doc, String name, String defaultValue) {
        for (Element meta : doc.select("metadata meta")) {
            if (name.equals(meta.attr("property")) && meta.text().trim().length() > 0) {
                return meta.text().trim();
            }
            if (name.equals(meta.attr("name")) && meta.attr("content").length() > 0) {
                return meta.attr("content");
            }
        }
        return defaultValue;
    }

    /**
     * Direct children only, tag compared without case; a null parent gives an empty list, which is
     * how a missing navMap or ol ends as an empty TOC.
     */
    private static ArrayList<Element> childrenNamed(Element parent, String name) {
        ArrayList<Element> children = new ArrayList<Element>();
        if (parent != null) {
            for (Element child : parent.children()) {
                if (child.tagName().equalsIgnoreCase(name)) {
                    children.add(child);
                }
            }
        }
        return children;
    }

    /**
     * A missing navLabel or content leaves "" for that field; if one repeats, the last wins.
     */
    private static JSONObject ncxEntry(Element navPoint, String tocFolder) throws Exception {
        String title = "";
        String href = "";
        for (Element child : navPoint.children()) {
            if (child.tagName().equalsIgnoreCase("navLabel")) {
                title = child.text().trim();
            } else if (child.tagName().equalsIgnoreCase("content")) {
                href = resolve(tocFolder, child.attr("src"));
            }
        }
        JSONObject entry = new JSONObject();
        entry.put("HREF", href);
        entry.put("TITLE", title);
        return entry;
    }

    /**
     * Takes the first a or span child; a span heading has no href, so HREF is "", and with neither
     * child both fields are "".
     */
    private static JSONObject navEntry(Element listItem, String tocFolder) throws Exception {
        Element link = null;
        for (Element child : listItem.children()) {
            if (child.tagName().equalsIgnoreCase("a") || child.tagName().equalsIgnoreCase("span")) {
                link = child;
                break;
            }
        }
        JSONObject entry = new JSONObject();
        entry.put("HREF", link == null ? "" : resolve(tocFolder, link.attr("href")));
        entry.put("TITLE", link == null ? "" : link.text().trim());
        return entry;
    }

    /** Makes a path relative to the TOC file's folder relative to the package folder. */
    private static String resolve(String folder, String href) {
        // An empty href or folder comes back unchanged, dot segments included.
        if (href.length() == 0 || folder.length() == 0) {
            return href;
        }
        // Segments are walked left to right: ".." pops the previous one and "." and empty ones
        // drop, e.g. "text/" + "../img/a.png" gives "img/a.png"; a ".." with nothing to pop is
        // kept, and a leading slash is lost.
        LinkedList<String> parts = new LinkedList<String>(Arrays.asList((folder + href).split("/")));
        LinkedList<String> resolved = new LinkedList<String>();
        for (String part : parts) {
            if (part.equals("..") && !resolved.isEmpty()) {
                resolved.removeLast();
            } else if (!part.equals(".") && part.length() > 0) {
                resolved.add(part);
            }
        }
        StringBuilder path = new StringBuilder();
        for (String part : resolved) {
            path.append(path.length() > 0 ? "/" : "").append(part);
        }
        return path.toString();
    }

    private static Document parseXml(String text) {
        return Jsoup.parse(text, "", Parser.xmlParser());
    }

    /**
     * Sizes the buffer from file.length and loops because one read may return fewer bytes than
     * asked; it stops early at end of stream.
     */
    private static byte[] readBytes(File file) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            byte[] data = new byte[(int) file.length()];
            int offset = 0;
            int read;
            while (offset < data.length && (read = in.read(data, offset, data.length - offset)) > 0) {
                offset += read;
            }
            return data;
        } finally {
            in.close();
        }
    }

    private static String readPlainText(File file) throws IOException {
        return new String(readBytes(file), "UTF-8");
    }

    /** A page's text, decrypted with the content key when encrypted; null if it cannot be read. */
    private String readPage(File file) throws Exception {
        byte[] data = readBytes(file);
        int first = 0;
        // Skips a UTF-8 byte order mark so a marked page still counts as plain markup.
        if (data.length >= 3 && (data[0] & 0xFF) == 0xEF && (data[1] & 0xFF) == 0xBB && (data[2] & 0xFF) == 0xBF) {
            first = 3;
        }
        // Leading whitespace is skipped too; Character.isWhitespace gets each byte widened to int.
        while (first < data.length && Character.isWhitespace(data[first])) {
            first++;
        }
        // An empty or blank file, or one whose first real byte is '<', is taken as plain text;
        // anything else is treated as encrypted.
        if (first >= data.length || data[first] == '<') {
            return new String(data, "UTF-8");
        }
        // Encrypted with no key: null tells callers to skip the page.
        if (contentKey == null || contentKey.length() == 0) {
            return null;
        }
        // Decrypts into a temporary file that is read back as UTF-8 and deleted in finally, even
        // when decryption throws.
        File decrypted = File.createTempFile("page", ".xhtml");
        try {
            new FileDecryptionManager().decrypt(file, decrypted, contentKey);
            return readPlainText(decrypted);
        } finally {
            decrypted.delete();
        }
    }
}
