/*
 * Turns server JSON responses into the app's model objects, and raw response bytes into JSON
 * values. Every parse method expects the same envelope: a top-level object whose "data" member
 * holds the payload. Fields are read with opt getters, so missing keys become empty strings, zero
 * or null instead of exceptions. A null input yields null, while an input without "data" yields an
 * empty model, which lets callers tell a missing response from an empty one. The byte-level
 * methods decode UTF-8, strip a leading byte order mark and keep only text that starts like JSON.
 */
package com.torvizo.squaredance.api;

import android.util.Log;

import com.loopj.android.http.TextHttpResponseHandler;
import com.torvizo.squaredance.db.Subscription;
import com.torvizo.squaredance.db.Video;
import com.torvizo.squaredance.model.Banner;
import com.torvizo.squaredance.model.Catalog;
import com.torvizo.squaredance.model.Channel;
import com.torvizo.squaredance.model.ConfigData;
import com.torvizo.squaredance.model.Home;
import com.torvizo.squaredance.model.PlayCounter;
import com.torvizo.squaredance.model.Poster;
import com.torvizo.squaredance.model.Tile;
import com.torvizo.squaredance.model.VideoGroup;
import com.torvizo.squaredance.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class JsonParser {

    /**
     * Maps each section of data (index, find, my, video, share) onto ConfigData's URL fields. A
     * missing section leaves its fields untouched, and a missing key inside a present section
     * gives an empty string.
     */
    public static ConfigData parseConfig(JSONObject obj) {
        if (obj == null) {
            return null;
        }
        ConfigData config = new ConfigData();

        JSONObject data = obj.optJSONObject("data");

        if (data == null) {
            return config;
        }

        JSONObject index = data.optJSONObject("index");

        if (index != null) {
            config.indexUrl = index.optString("index");
            config.recommendListUrl = index.optString("getrecommendlist");
            config.recommendVideoUrl = index.optString("recommendvideo");
            config.recommendNumUrl = index.optString("getrecommendnum");
        }

        JSONObject find = data.optJSONObject("find");
        if (find != null) {
            config.hotSearchUrl = find.optString("hotSearch");
            config.kwordSearchUrl = find.optString("kwordSearch");
            config.remindSearchUrl = find.optString("remindSearch");
            config.searchUrl = find.optString("search");
        }

        JSONObject my = data.optJSONObject("my");
        if (my != null) {
            config.subscribeUrl = my.optString("subscribe");
        }

        JSONObject video = data.optJSONObject("video");
        if (video != null) {
            config.playUrl = video.optString("play");
            config.downUrl = video.optString("down");
        }

        JSONObject share = data.optJSONObject("share");
        if (share != null) {
            config.shareUrl = share.optString("share");
        }

        return config;
    }

    /**
     * Builds a Catalog from three optional arrays in data, each kept in server order: indexType
     * entries become posters, albumItems become tiles and carouselItems become banners.
     */
    public static Catalog parseIndexList(JSONObject obj) {
        if (obj == null) {
            return null;
        }
        Catalog c = new Catalog();

        JSONObject data = obj.optJSONObject("data");

        if (data == null) {
            return c;
        }

        // If this array is absent, the matching list stays as Catalog created it.
        JSONArray indexType = data.optJSONArray("indexType");

        if (indexType != null) {
            for (int i = 0; i < indexType.length(); i++) {
                Poster poster = new Poster();
                JSONObject json = indexType.optJSONObject(i);
                poster.title = json.optString("title");
                poster.apiUrl = json.optString("api_url");
                poster.viewType = json.optString("view_type");
                poster.pic = json.optString("pic");
                c.posters.add(poster);
            }
        }

        JSONArray albumItems = data.optJSONArray("albumItems");
        if (albumItems != null) {
            for (int i = 0; i < albumItems.length(); i++) {
                Tile tile = new Tile();
                JSONObject json = albumItems.optJSONObject(i);
                tile.apiUrl = json.optString("api_url");
                tile.pic = json.optString("pic");
                tile.title = json.optString("title");
                c.tiles.add(tile);
            }
        }

        JSONArray carouselItems = data.optJSONArray("carouselItems");
        if (carouselItems != null) {
            for (int i = 0; i < carouselItems.length(); i++) {
                Banner banner = new Banner();
                JSONObject json = carouselItems.optJSONObject(i);
                banner.apiUrl = json.optString("api_url");
                banner.pic = json.optString("pic");
                banner.viewType = json.optString("view_type");
                c.banners.add(banner);
            }
        }

        return c;
    }

    /**
     * Reads one page of a channel: the video items, an optional album description turned into a
     * Subscription, and the paging block.
     */
    public static Channel parseVideoList(JSONObject obj) {
        if (obj == null) {
            return null;
        }
        Channel c = new Channel();

        JSONObject data = obj.optJSONObject("data");

        if (data == null) {
            return c;
        }
        JSONArray items = data.optJSONArray("items");
        Log.i("info", "" + items);
        if (items != null) {
            for (int i = 0; i < items.length(); i++) {
                JSONObject jsonObject = items.optJSONObject(i);
                Video video = new Video();
                // Elements that are not objects are skipped, so videos can hold fewer entries than
                // the items array.
                if (jsonObject != null) {
                    video.video_recommendCount = jsonObject.optString("recommend_num");
                    video.video_name = jsonObject.optString("video_name");
                    video.pic = jsonObject.optString("pic");
                    video.vid = jsonObject.optString("vid");
                    video.author = jsonObject.optString("author");
                    video.type_name = jsonObject.optString("type_name");
                    video.video_duration = jsonObject.optString("duration");
                    c.videos.add(video);
                }
            }
        }

        // Without an album object, c.subscription keeps whatever Channel assigns by default.
        JSONObject albumObj = data.optJSONObject("album");
        if (albumObj != null) {
            Subscription subscription = new Subscription();
            subscription.sub_id = albumObj.optString("id");
            subscription.author_name = albumObj.optString("author_name");
            subscription.author_head = albumObj.optString("author_head");
            subscription.total = albumObj.optString("total");
            subscription.api_url = albumObj.optString("api_url");
            c.subscription = subscription;
        }

        // Absent numeric paging fields default to 0 and absent link fields to an empty string.
        // prevPage and nextPage are stored as given, for the caller to request later.
        JSONObject pageInfo = data.optJSONObject("pageInfo");
        if (pageInfo != null) {
            c.paging.total = pageInfo.optInt("total");
            c.paging.pageTotal = pageInfo.optInt("pageTotal");
            c.paging.start = pageInfo.optInt("start");
            c.paging.end = pageInfo.optInt("end");
            c.paging.pageRange = pageInfo.optInt("pageRange");
            c.paging.page = pageInfo.optInt("page");
            c.paging.apiUrl = pageInfo.optString("apiUrl");
            c.paging.prevPage = pageInfo.optString("prevPage");
            c.paging.nextPage = pageInfo.optString("nextPage");
        }

        return c;
    }

    /**
     * Maps each item's vid to its recommend_num string. A repeated vid keeps the last value seen,
     * and items that lack a vid all share a single key.
     */
    public static HashMap<String, String> parseSearchMap(JSONObject obj) {
        if (obj == null) {
            return null;
        }
        HashMap<String, String> map = new HashMap<String, String>();
        JSONObject data = obj.optJSONObject("data");

        if (data == null) {
            return map;
        }
        JSONArray items = data.optJSONArray("items");
        Log.i("info", "" + items);
        if (items != null) {
            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.optJSONObject(i);
                if (item != null) {
                    map.put(item.optString("vid"), item.optString("recommend_num"));
                }
            }
        }
        return map;
    }

    /**
     * Builds the home screen. Each element of items becomes a VideoGroup holding its album fields
     * and the video objects from its videolist, followed by the same paging block that
     * parseVideoList reads.
     */
    public static Home parseAlbumList(JSONObject obj) {
        if (obj == null) {
            return null;
        }

        JSONObject data = obj.optJSONObject("data");
        Home home = new Home();
        if (data == null) {
            return home;
        }

        JSONArray items = data.optJSONArray("items");
        if (items != null) {
            for (int i = 0; i < items.length(); i++) {
                VideoGroup group = new VideoGroup();
                JSONObject item = items.optJSONObject(i);
                group.albumName = item.optString("album_name");
                group.pic = item.optString("pic");
                group.total = item.optString("total");
                group.apiUrl = item.optString("api_url");

                JSONArray videos = item.optJSONArray("videolist");

                if (videos != null) {
                    for (int j = 0; j < videos.length(); j++) {
                        Video video = new Video();
                        JSONObject videoObj = videos.optJSONObject(j);
                        // Entries in videolist that are not objects are dropped. The group is
                        // still added when its videolist is absent or empty.
                        if (videoObj != null) {
                            video.video_name = videoObj.optString("video_name");
                            video.vid = videoObj.optString("vid");
                            video.pic = videoObj.optString("pic");
                            video.author = videoObj.optString("author");
                            video.type_name = videoObj.optString("type_name");
                            video.video_duration = videoObj.optString("duration");
                            video.video_recommendCount = videoObj.optString("recommend_num");
                            group.videos.add(video);
                        }
                    }
                }
                home.groups.add(group);
            }
        }

        JSONObject pageInfo = data.optJSONObject("pageInfo");
        if (pageInfo != null) {
            home.paging.total = pageInfo.optInt("total");
            home.paging.pageTotal = pageInfo.optInt("pageTotal");
            home.paging.start = pageInfo.optInt("start");
            home.paging.end = pageInfo.optInt("end");
            home.paging.pageRange = pageInfo.optInt("pageRange");
            home.paging.page = pageInfo.optInt("page");
            home.paging.apiUrl = pageInfo.optString("apiUrl");
            home.paging.prevPage = pageInfo.optString("prevPage");
            home.paging.nextPage = pageInfo.optString("nextPage");
        }

        return home;
    }

    /**
     * Decodes raw response bytes and returns a JSONArray only when the text is an array. An
     * object, non-JSON text or a syntax error all give null.
     */
    public static JSONArray parseJsonArray(byte[] data) {
        if (data == null) {
            return null;
        }

        String result = TextHttpResponseHandler.getResponseString(data, "UTF-8");

        JSONArray array = null;

        if (result != null) {
            String trimmed = result.trim();
            // trim does not remove U+FEFF, so the mark is still the first character after trimming
            // and has to be stripped here.
            if (trimmed.startsWith("\uFEFF")) {  // Fix BOM data;
                trimmed = trimmed.substring(1);
            }

            // Checking the first character keeps plain-text or HTML error bodies away from
            // JSONTokener.nextValue, which would turn them into a string or fail.
            if (trimmed.startsWith("{") || trimmed.startsWith("[")) {
                try {
                    Object json = new JSONTokener(trimmed).nextValue();
                    if (json instanceof JSONArray) {
                        array = (JSONArray) json;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        Log.i("info-1", "" + array);
        return array;
    }

    /**
     * Each element is converted with optString, so numbers become text. A null array gives null
     * rather than an empty list.
     */
    public static ArrayList<String> toStringList(JSONArray array) {
        if (array == null) {
            return null;
        }

        ArrayList<String> list = new ArrayList<String>();
        for (int i = 0; i < array.length(); i++) {
            list.add(array.optString(i));
        }

        return list;
    }

    /**
     * Follows the same decoding steps as parseJsonArray, but keeps the result only when the value
     * is an object. For example, the text [1,2] passes the first-character check, parses as an
     * array and still returns null.
     */
    public static JSONObject parseJsonObject(byte[] data) {
        if (data == null) {
            return null;
        }

        String result = TextHttpResponseHandler.getResponseString(data, "UTF-8");

        if (result == null) {
            return null;
        }

        JSONObject object = null;

        String trimmed = result.trim();
        if (trimmed.startsWith("\uFEFF")) {  // Fix BOM data;
            trimmed = trimmed.substring(1);
        }

        if ((!trimmed.startsWith("{")) && (!trimmed.startsWith("["))) {
            return null;
        }

        try {
            Object json = new JSONTokener(trimmed).nextValue();
            if (json instanceof JSONObject) {
                object = (JSONObject) json;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return object;
    }

    /**
     * obj must be non-null. Returns the first element of the data array, or null when data is not
     * an array. An empty array gives optString's empty string, which is then passed to
     * StringUtils.trimOrNull.
     */
    public static String parseFirstData(JSONObject obj) {
        JSONArray array = obj.optJSONArray("data");

        return (array == null) ?
                null :
                StringUtils.trimOrNull(array.optString(0));
    }

    /**
     * Collects data.items as strings, so each element is expected to be a plain value. A missing
     * data or items member returns an empty list, not null.
     */
    public static ArrayList<String> parseItemNames(JSONObject json) {
        if (json == null) {
            return null;
        }

        ArrayList<String> result = new ArrayList<String>();

        JSONObject data = json.optJSONObject("data");
        if (data != null) {
            JSONArray array = data.optJSONArray("items");
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    result.add(array.optString(i));
                }
            }
        }

        return result;
    }

    /**
     * Works the same way as parseItemNames, but reads the kword array.
     */
    public static ArrayList<String> parseKeywords(JSONObject json) {
        if (json == null) {
            return null;
        }

        ArrayList<String> result = new ArrayList<String>();

        JSONObject data = json.optJSONObject("data");
        if (data != null) {
            JSONArray array = data.optJSONArray("kword");
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    result.add(array.optString(i));
                }
            }
        }

        return result;
    }

    /**
     * Builds a PlayCounter from data.items, an object mapping ids to counts, by splitting its text
     * form rather than iterating its keys. total is read from data.change.
     */
    public static PlayCounter parseItemMap(JSONObject json) {
        if (json == null) {
            return null;
        }

        PlayCounter counter = new PlayCounter();

        JSONObject data = json.optJSONObject("data");
        if (data != null) {
            JSONObject items = data.optJSONObject("items");
            if (items != null) {
                String itemsString = items.toString();

                if (!StringUtils.isEmptyOrNull(itemsString)) {
                    // Split the raw object text into "key":value pairs
                    String s = itemsString.substring(1, itemsString.length() - 1);

                    // Worked example: items {"12":3,"15":7} prints as {"12":3,"15":7}. Dropping
                    // the braces and splitting on commas gives "12":3 and "15":7. Splitting each
                    // piece on the colon then gives the quoted key and the number, and the
                    // substring strips the quotes to store 12→3 and 15→7. This relies on keys and
                    // values containing no commas or colons.
                    String[] array = s.split(",");

                    // The loop runs once per key, which matches the number of pieces when each
                    // pair produced exactly one piece.
                    for (int i = 0; i < items.length(); i++) {
                        String[] temp = array[i].split(":");
                        // A piece without a colon is skipped. A count that does not parse is
                        // stored as the 0 passed to parseIntOr as fallback.
                        if (temp.length > 1) {
                            counter.counts.put(
                                    temp[0].substring(1, temp[0].length()-1),
                                    StringUtils.parseIntOr(temp[1], 0)
                            );
                        }
                    }
                }

                // total is set only when items is present; otherwise it keeps PlayCounter's
                // default.
                counter.total = data.optInt("change");
            }
        }

        return counter;
    }

}
