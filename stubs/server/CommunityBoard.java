package server;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Part of the stand-in community server (see StubServer): keeps what the app publishes. A POST to
 * /zcamera/community/publish stores the picture (served at /zcamera/community/images/ID.jpg) and
 * puts the post first in the latest feed's page 1; the reply is the new photo.
 */
class CommunityBoard {

    private static final String PREFIX = "/zcamera/community/";
    private static final String ORIGIN = "http://community.example";

    private final List<String> posts = new ArrayList<String>();
    private final Map<String, byte[]> images = new HashMap<String, byte[]>();

    /** Answers a POST, or null when the path is no endpoint or the post lacks what it needs. */
    synchronized byte[] post(String path, String body) {
        String token = field(body, "token");
        String image = field(body, "image");
        if (!path.equals(PREFIX + "publish") || token == null || token.isEmpty() || image == null) {
            return null;
        }
        int id = 100001 + posts.size();
        String imagePath = PREFIX + "images/" + id + ".jpg";
        images.put(imagePath, Base64.getDecoder().decode(image.replace("\\/", "/")));
        String common = "\"id\":" + id + ",\"imageUrl\":\"" + ORIGIN + imagePath + "\",\"text\":\""
                + value(field(body, "text")) + "\"";
        posts.add(0, "{" + common + ",\"userName\":\"" + value(field(body, "userName")) + "\",\"sortIndex\":0}");
        return ("{" + common + "}").getBytes(StandardCharsets.UTF_8);
    }

    /** Answers a GET of a stored picture, or the data file's body with the posts added to latest page 1. */
    synchronized byte[] get(String path, byte[] file) {
        if (images.containsKey(path)) {
            return images.get(path);
        }
        if (file == null || !path.equals(PREFIX + "latest/1") || posts.isEmpty()) {
            return file;
        }
        String json = new String(file, StandardCharsets.UTF_8);
        int open = json.indexOf('[', json.indexOf("\"feeds\""));
        boolean empty = json.substring(open + 1).trim().startsWith("]");
        String joined = String.join(",", posts) + (empty ? "" : ",");
        return (json.substring(0, open + 1) + joined + json.substring(open + 1)).getBytes(StandardCharsets.UTF_8);
    }

    /** The raw (still escaped) text of a string field of a flat JSON object, or null. */
    private static String field(String json, String name) {
        Matcher m = Pattern.compile("\"" + name + "\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(json);
        return m.find() ? m.group(1) : null;
    }

    private static String value(String raw) {
        return raw == null ? "" : raw;
    }
}
