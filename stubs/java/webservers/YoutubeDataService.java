package webservers;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for an outside server: the YouTube data service's video list
 * (https://www.googleapis.com/youtube/v3/videos?part=snippet&id=ID&key=...), answered on this
 * machine by MapWebServers' HTTPS server (the JVM maps www.googleapis.com there with
 * jdk.net.hosts.file). It answers from a table of videos the test or host fills: the items of the
 * ids asked for, each with its id and a snippet with its title; a request without a key is refused.
 */
public final class YoutubeDataService {
    static final String PATH = "/youtube/v3/videos";
    private static final Map<String, String> TITLES = new ConcurrentHashMap<>();

    private YoutubeDataService() {
    }

    public static void addVideo(String id, String title) {
        TITLES.put(id, title);
    }

    public static void clearVideos() {
        TITLES.clear();
    }

    static void answer(HttpExchange exchange) throws IOException {
        Map<String, String> query = MapWebServers.query(exchange);
        if (query.get("key") == null || query.get("id") == null) {
            MapWebServers.send(exchange, null);
            return;
        }
        try {
            JSONArray items = new JSONArray();
            for (String id : query.get("id").split(",")) {
                if (TITLES.containsKey(id)) {
                    items.put(new JSONObject().put("id", id).put("snippet", new JSONObject().put("title", TITLES.get(id))));
                }
            }
            MapWebServers.send(exchange, new JSONObject().put("kind", "youtube#videoListResponse").put("items", items)
                    .toString());
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }
}
