/*
 * Stand-in for the tenant's server (not part of the app): files the app downloads. Product
 * packages are zipped on request from stubs/server/content (one top folder named by the product
 * id, files encrypted with the product's contentAesKey where the catalogue says so), with
 * Content-Length and Range (206) for resumed downloads; thumbnails are plain generated PNGs;
 * reader themes, the assessment player and the collaboration modules are zipped the same way.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

final class Downloads extends Api {

    /** Fixed entry time, so the same package is the same bytes every time (resume needs that). */
    private static final long ENTRY_TIME = 1704067200000L;

    Downloads(Store store) {
        super(store);
    }

    /** The package file name in the download URL: the app takes the extension from it. */
    static String fileNameOf(JsonObject p) {
        String id = Store.str(p, "productId");
        String file = Store.str(p, "_file");
        if (file != null && "myresource".equals(Store.str(p, "_list"))) {
            return id + file.substring(file.lastIndexOf('.'));
        }
        return id + ".zip";
    }

    // ------------------------------------------------------------ thumbnails

    /** /thumbnails/<id>.png or <id>_cart.png: a plain image in the product's colour. */
    void thumbnail(Exchange x) throws IOException {
        String name = x.path.substring("/thumbnails/".length());
        boolean cart = name.endsWith("_cart.png");
        String id = name.replace("_cart.png", "").replace(".png", "");
        JsonObject p = store.products.get(id);
        if (p == null) {
            x.json(404, code(404, "No product " + id));
            return;
        }
        int rgb = Png.colour(Store.str(p, "_color"), id);
        x.send(200, "image/png", cart ? Png.solid(48, 64, rgb) : Png.solid(96, 128, rgb));
    }

    /** /upload/getprofileimage.htm?tenant=&userName=: a plain image in the user's colour. */
    void profileImage(Exchange x) throws IOException {
        JsonObject u = store.user(x.q("userName") != null ? x.q("userName") : x.q("username"));
        if (u == null) {
            x.json(404, code(404, "No such user"));
            return;
        }
        x.send(200, "image/png", Png.solid(64, 64, Png.colour(Store.str(u, "_color"), userName(u))));
    }

    // ------------------------------------------------------------ product packages

    /**
     * /content/download/<id>/<file>?productid=&devicetype=&uuid=&tenant=&appid=&version=&token=
     * &downloadStatus=START|INPROGRESS (+ Range when resuming).
     */
    void productPackage(Exchange x) throws IOException {
        JsonObject u = requireUser(x);
        if (u == null) {
            return;
        }
        String rest = x.path.substring("/content/download/".length());
        String id = rest.contains("/") ? rest.substring(0, rest.indexOf('/')) : rest;
        JsonObject p = store.products.get(id);
        if (p == null || x.q("productid") != null && !id.equals(x.q("productid"))) {
            x.json(404, code(404, "No product " + id));
            return;
        }
        if (x.q("tenant") != null && !x.q("tenant").equalsIgnoreCase(Store.str(u, "tenant"))) {
            x.json(403, code(403, "Product not available to this tenant"));
            return;
        }
        byte[] data = store.packages.computeIfAbsent(Store.key(id, Store.str(p, "contentVersion")), k -> build(p));
        String type = "myresource".equals(Store.str(p, "_list")) ? mime(fileNameOf(p)) : "application/zip";
        x.sendRanged(type, data);
    }

    private byte[] build(JsonObject p) {
        try {
            String id = Store.str(p, "productId");
            String key = p.has("_encrypted") && p.get("_encrypted").getAsBoolean()
                    ? Store.str(p, "contentAesKey") : null;
            String file = Store.str(p, "_file");
            if (file != null) {
                byte[] bytes = Files.readAllBytes(new File(store.contentDir, file).toPath());
                if (key != null) {
                    bytes = ContentCipher.encrypt(bytes, key, file);
                }
                if ("myresource".equals(Store.str(p, "_list"))) {
                    return bytes;
                }
                Map<String, byte[]> entries = new LinkedHashMap<>();
                entries.put(id + "/" + id + file.substring(file.lastIndexOf('.')), bytes);
                return zip(entries);
            }
            File folder = new File(store.contentDir, Store.str(p, "_content"));
            Map<String, byte[]> entries = new LinkedHashMap<>();
            for (File f : listFiles(folder)) {
                String rel = folder.toPath().relativize(f.toPath()).toString().replace(File.separatorChar, '/');
                byte[] bytes = Files.readAllBytes(f.toPath());
                if (key != null && ContentCipher.isEncryptedInBook(rel)) {
                    bytes = ContentCipher.encrypt(bytes, key, rel);
                }
                entries.put(id + "/" + rel, bytes);
            }
            return zip(entries);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    // ------------------------------------------------------------ reader themes, player, modules

    /** downloadReaderThemejsonAndAssets.htm?readerThemeId=&tenantId=&devicetype=: version.json, readertheme.json, images/. */
    void readerTheme(Exchange x) throws IOException {
        String id = x.qs("readerThemeId");
        JsonObject theme = null;
        for (JsonElement e : store.themes) {
            if (id.equals(Store.str(e.getAsJsonObject(), "readerThemeId"))) {
                theme = e.getAsJsonObject();
            }
        }
        if (theme == null || store.tenantByName(x.q("tenantId")) == null) {
            x.json(404, code(404, "No reader theme " + id + " for this tenant"));
            return;
        }
        final JsonObject t = theme;
        x.sendRanged("application/zip", store.packages.computeIfAbsent(Store.key("theme", id, Store.str(t, "readerThemeVersion")), k -> themeZip(t)));
    }

    private byte[] themeZip(JsonObject t) {
        try {
            Map<String, byte[]> entries = new LinkedHashMap<>();
            JsonObject version = new JsonObject();
            version.addProperty("readerThemeId", Store.str(t, "readerThemeId"));
            version.addProperty("readerThemeVersion", Store.str(t, "readerThemeVersion"));
            entries.put("version.json", version.toString().getBytes(StandardCharsets.UTF_8));
            File json = new File(store.contentDir, Store.str(t, "_folder") + "/readertheme.json");
            byte[] themeJson = Files.readAllBytes(json.toPath());
            entries.put("readertheme.json", themeJson);
            // every image the theme names, as a plain PNG in the element's tint colour
            JsonArray elements = JsonParser.parseString(new String(themeJson, StandardCharsets.UTF_8)).getAsJsonArray();
            for (JsonElement e : elements) {
                JsonObject el = e.getAsJsonObject();
                if (el.has("Image") && el.get("Image").isJsonObject()) {
                    for (Map.Entry<String, JsonElement> img : el.getAsJsonObject("Image").entrySet()) {
                        String state = img.getKey();
                        int rgb = Png.colour(Store.str(el, "TintColor"), img.getValue().getAsString());
                        if (!"Normal".equals(state)) {
                            rgb = "Selected".equals(state) ? 0x2e7d32 : 0x9e9e9e;
                        }
                        entries.put("images/" + img.getValue().getAsString(), Png.solid(32, 32, rgb));
                    }
                }
            }
            return zip(entries);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * /player/assessment_player.zip: the assessment player, ARS/index.html in the zip (the app unzips
     * it into its assessment_player folder); /player/<file>: one of its files.
     */
    void player(Exchange x) throws IOException {
        String name = x.path.substring("/player/".length());
        if (!name.endsWith(".zip")) {
            File f = new File(store.contentDir, "assessment_player/ARS/" + name);
            if (!name.matches("[A-Za-z0-9_.-]+") || !f.isFile()) {
                x.json(404, code(404, "No player file " + name));
                return;
            }
            x.send(200, name.endsWith(".html") ? "text/html; charset=utf-8" : mime(name), Files.readAllBytes(f.toPath()));
            return;
        }
        x.sendRanged("application/zip", store.packages.computeIfAbsent("player", k -> folderZip(new File(store.contentDir, "assessment_player"))));
    }

    /** /modules/<name>.zip: a collaboration module (nucleiclient, native, ncWidgets). */
    void nucleiModule(Exchange x) throws IOException {
        String name = x.path.substring("/modules/".length()).replace(".zip", "");
        File folder = new File(store.contentDir, "nuclei/" + name);
        if (!name.matches("[A-Za-z]+") || !folder.isDirectory()) {
            x.json(404, code(404, "No module " + name));
            return;
        }
        x.sendRanged("application/zip", store.packages.computeIfAbsent("module|" + name, k -> folderZip(folder)));
    }

    /** /files/audio/<user>/<product>/<page>: a recording the app uploaded. */
    void pageAudioFile(Exchange x) throws IOException {
        String key = x.path.substring("/files/audio/".length()).replace('/', '|');
        byte[] data = store.uploads.get(key);
        if (data == null) {
            x.json(404, code(404, "No such recording"));
            return;
        }
        x.sendRanged("audio/wav", data);
    }

    private byte[] folderZip(File folder) {
        try {
            Map<String, byte[]> entries = new LinkedHashMap<>();
            for (File f : listFiles(folder)) {
                entries.put(folder.toPath().relativize(f.toPath()).toString().replace(File.separatorChar, '/'),
                        Files.readAllBytes(f.toPath()));
            }
            return zip(entries);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    // ------------------------------------------------------------ helpers

    static List<File> listFiles(File dir) {
        List<File> out = new ArrayList<>();
        File[] kids = dir.listFiles();
        if (kids == null) {
            throw new IllegalStateException("No content folder " + dir);
        }
        List<File> sorted = new ArrayList<>();
        Collections.addAll(sorted, kids);
        sorted.sort((a, b) -> a.getName().compareTo(b.getName()));
        for (File f : sorted) {
            if (f.isDirectory()) {
                out.addAll(listFiles(f));
            } else {
                out.add(f);
            }
        }
        return out;
    }

    static byte[] zip(Map<String, byte[]> entries) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream z = new ZipOutputStream(out)) {
            java.util.Set<String> dirs = new java.util.HashSet<>();
            for (Map.Entry<String, byte[]> e : entries.entrySet()) {
                String name = e.getKey();
                for (int i = name.indexOf('/'); i > 0; i = name.indexOf('/', i + 1)) {
                    String dir = name.substring(0, i + 1);
                    if (dirs.add(dir)) {
                        ZipEntry d = new ZipEntry(dir);
                        d.setTime(ENTRY_TIME);
                        z.putNextEntry(d);
                        z.closeEntry();
                    }
                }
                ZipEntry entry = new ZipEntry(name);
                entry.setTime(ENTRY_TIME);
                z.putNextEntry(entry);
                z.write(e.getValue());
                z.closeEntry();
            }
        }
        return out.toByteArray();
    }

    static String mime(String name) {
        String n = name.toLowerCase();
        if (n.endsWith(".pdf")) {
            return "application/pdf";
        } else if (n.endsWith(".mp3")) {
            return "audio/mpeg";
        } else if (n.endsWith(".mp4")) {
            return "video/mp4";
        } else if (n.endsWith(".png")) {
            return "image/png";
        }
        return "application/octet-stream";
    }
}
