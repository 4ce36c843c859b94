/*
 * Feeds JsonParser small hand-written JSON and checks that every mapped field lands where
 * expected. It also checks the null results for missing, malformed or wrong-kind input. The
 * fixtures use single quotes, which json swaps for double quotes before parsing from UTF-8 bytes.
 */
package com.torvizo.squaredance.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.torvizo.squaredance.db.Video;
import com.torvizo.squaredance.model.Banner;
import com.torvizo.squaredance.model.Catalog;
import com.torvizo.squaredance.model.Channel;
import com.torvizo.squaredance.model.ConfigData;
import com.torvizo.squaredance.model.Home;
import com.torvizo.squaredance.model.Paging;
import com.torvizo.squaredance.model.PlayCounter;
import com.torvizo.squaredance.model.Poster;
import com.torvizo.squaredance.model.Tile;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JsonParserTest {

    private static JSONObject json(String s) {
        // Swapping every single quote means fixture values cannot themselves contain a quote.
        return JsonParser.parseJsonObject(s.replace('\'', '"').getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Each value differs, so a field read from the wrong key shows up in the joined comparison.
     * recommend_num is a number here and is expected back as the string 3.
     */
    private static final String VIDEO = "{'vid':'7','video_name':'N','pic':'P','author':'A','type_name':'T','duration':'D','recommend_num':3}";
    /**
     * nextPage holds a plain word and is checked to come back unchanged.
     */
    private static final String PAGE = "'pageInfo':{'total':12,'pageTotal':2,'start':10,'end':11,'pageRange':10,'page':2,"
            + "'apiUrl':'U','prevPage':'U1','nextPage':'nothing'}";

    private static String video(Video v) {
        // Joins the fields in a fixed order so that one string comparison covers them all; the
        // duration comes from the duration key.
        return String.join(",", v.vid, v.video_name, v.pic, v.author, v.type_name, v.video_duration, v.video_recommendCount);
    }

    private static String paging(Paging p) {
        return p.total + "," + p.pageTotal + "," + p.start + "," + p.end + "," + p.pageRange + "," + p.page + ","
                + p.apiUrl + "," + p.prevPage + "," + p.nextPage;
    }

    @Test
    public void configIndexVideoListAndAlbumList() {
        // Config keys are nested by section (index, find, my, video, share), and each maps to one
        // flat ConfigData field, checked in the order listed.
        ConfigData c = JsonParser.parseConfig(json("{'data':{'index':{'index':'i','getrecommendlist':'rl','recommendvideo':'rv',"
                + "'getrecommendnum':'rn'},'find':{'hotSearch':'hs','kwordSearch':'ks','remindSearch':'rs','search':'s'},"
                + "'my':{'subscribe':'sub'},'video':{'play':'p','down':'d'},'share':{'share':'sh'}}}"));
        assertEquals("i,rl,rv,rn,hs,ks,rs,s,sub,p,d,sh", String.join(",", c.indexUrl, c.recommendListUrl, c.recommendVideoUrl,
                c.recommendNumUrl, c.hotSearchUrl, c.kwordSearchUrl, c.remindSearchUrl, c.searchUrl, c.subscribeUrl,
                c.playUrl, c.downUrl, c.shareUrl));

        // each field takes the key of its name
        Catalog cat = JsonParser.parseIndexList(json("{'data':{'indexType':[{'title':'T','api_url':'A','view_type':'V','pic':'P'}],"
                + "'albumItems':[{'api_url':'A','pic':'P','title':'T'}],"
                + "'carouselItems':[{'api_url':'A','pic':'P','view_type':'V','title':'T'}]}}"));
        // indexType fills posters, albumItems fills tiles and carouselItems fills banners; a
        // banner's title is not checked.
        Poster p = cat.posters.get(0);
        Tile t = cat.tiles.get(0);
        Banner b = cat.banners.get(0);
        assertEquals("T,A,V,P", String.join(",", p.title, p.apiUrl, p.viewType, p.pic));
        assertEquals("A,P,T", String.join(",", t.apiUrl, t.pic, t.title));
        assertEquals("A,P,V", String.join(",", b.apiUrl, b.pic, b.viewType));

        // One answer gives the rows, the album as the subscription, and the paging block.
        Channel list = JsonParser.parseVideoList(json("{'data':{'items':[" + VIDEO + "],'album':{'id':'al','author_name':'AN',"
                + "'author_head':'AH','total':5,'api_url':'AU'}," + PAGE + "}}"));
        assertEquals("7,N,P,A,T,D,3", video(list.videos.get(0)));
        assertEquals("al,AN,AH,5,AU", String.join(",", list.subscription.sub_id, list.subscription.author_name,
                list.subscription.author_head, list.subscription.total, list.subscription.api_url));
        assertEquals("12,2,10,11,10,2,U,U1,nothing", paging(list.paging));

        Home home = JsonParser.parseAlbumList(json("{'data':{'items':[{'album_name':'AN','pic':'P','total':3,'api_url':'AU',"
                + "'videolist':[" + VIDEO + "]}]," + PAGE + "}}"));
        assertEquals("AN,P,3,AU", String.join(",", home.groups.get(0).albumName, home.groups.get(0).pic,
                home.groups.get(0).total, home.groups.get(0).apiUrl));
        assertEquals("7,N,P,A,T,D,3", video(home.groups.get(0).videos.get(0)));
        assertEquals("12,2,10,11,10,2,U,U1,nothing", paging(home.paging));
        // No input gives null, while an object without items gives an empty group list rather than
        // null.
        assertNull(JsonParser.parseVideoList(null));
        assertEquals(0, JsonParser.parseAlbumList(json("{}")).groups.size());
    }

    @Test
    public void smallAnswersArraysAndRawInput() {
        // Recommend counts are keyed by vid and kept as strings, zero included.
        assertEquals(Map.of("7", "3", "8", "0"),
                JsonParser.parseSearchMap(json("{'data':{'items':[{'vid':'7','recommend_num':3},{'vid':'8','recommend_num':0}]}}")));
        // Item names and keywords read different keys, items and kword, and spaces inside a name
        // are kept.
        assertEquals(List.of("a b", "c"), JsonParser.parseItemNames(json("{'data':{'items':['a b','c']}}")));
        assertEquals(List.of("x", "y"), JsonParser.parseKeywords(json("{'data':{'kword':['x','y']}}")));

        // change becomes the total, kept apart from the per-album counts; an empty items object
        // gives an empty map.
        PlayCounter counts = JsonParser.parseItemMap(json("{'data':{'items':{'riverside':2,'maple':0,'harbor':11},'change':13}}"));
        assertEquals(Map.of("riverside", 2, "maple", 0, "harbor", 11), counts.counts);
        assertEquals(13, counts.total);
        assertEquals(0, JsonParser.parseItemMap(json("{'data':{'items':{},'change':0}}")).counts.size());

        // Only the first element is taken, with surrounding spaces trimmed, and an answer without
        // data gives null.
        assertEquals("http://f/1.mp4", JsonParser.parseFirstData(json("{'data':[' http://f/1.mp4 ','x']}")));
        assertNull(JsonParser.parseFirstData(json("{'status':0}")));
        byte[] array = "[\"u1\",\"u2\"]".getBytes(StandardCharsets.UTF_8);
        assertEquals(List.of("u1", "u2"), JsonParser.toStringList(JsonParser.parseJsonArray(array)));
        // Each parser returns null when given the other JSON kind rather than converting it.
        assertNull(JsonParser.parseJsonArray("{\"a\":1}".getBytes(StandardCharsets.UTF_8)));
        assertNull(JsonParser.parseJsonObject(array));

        // A leading byte-order mark, and whitespace after it, are tolerated before both objects
        // and arrays.
        assertEquals(1, JsonParser.parseJsonObject("\uFEFF {\"a\":1}".getBytes(StandardCharsets.UTF_8)).optInt("a"));
        assertEquals(1, JsonParser.parseJsonArray("\uFEFF[1]".getBytes(StandardCharsets.UTF_8)).length());
        // An HTML error page, truncated JSON and null input all yield null instead of throwing.
        assertNull(JsonParser.parseJsonObject("<html>error</html>".getBytes(StandardCharsets.UTF_8)));
        assertNull(JsonParser.parseJsonObject("{broken".getBytes(StandardCharsets.UTF_8)));
        assertNull(JsonParser.parseJsonArray(null));
        assertNull(JsonParser.parseConfig(null));
    }
}
