/*
 * Tests VideoRepository's download bookkeeping on stored Video rows. It covers which rows count as
 * downloaded or failed, paging of those lists, the deleted flag, and how removeDownload and
 * cancelDownload change rows and delete files in the download directory. Rows are built with
 * saved, whose status and download arguments are the fields the queries filter on.
 */
package com.torvizo.squaredance.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.torvizo.squaredance.AppTestBase;
import com.torvizo.squaredance.db.Video;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;

public class VideoRepositoryDownloadTest extends AppTestBase {

    private static Video saved(String vid, int status, int download) {
        // Only vid, video_status and function_download vary; the download flag is the tenth
        // constructor argument and the status is the eighth.
        Video v = new Video("Video " + vid, vid, "1", "a", "t", "", "01:00", status, 0, download, 0, null);
        v.save();
        return v;
    }

    private static List<String> vids(List<Video> videos) {
        return videos.stream().map(v -> v.vid).collect(Collectors.toList());
    }

    private File file(String name) throws IOException {
        File f = StorageHelper.getDownloadFile("downloadedVideo", name, app);
        // createNewFile leaves an empty file, so only its existence matters afterwards.
        f.createNewFile();
        return f;
    }

    private static Video row(String vid) {
        List<Video> rows = Video.find(Video.class, "VID = ?", vid);
        // Exactly one row per vid is required, so a duplicate insert also fails the test.
        assertEquals(1, rows.size());
        return rows.get(0);
    }

    @Test
    public void downloadQueriesPickStatusFlagAndPage() {
        saved("1", 0, 1);
        saved("2", 3, 1);
        saved("3", 0, 0);
        saved("4", 1, 1);
        saved("5", 0, 1);
        saved("6", 3, 0);
        // Downloaded means status 0 with download flag 1, which gives 1 and 5; page 1 with size 1
        // skips 1 and returns 5. Failed means status 3 with the flag set, so only 2 qualifies.
        assertEquals(List.of("1", "5"), vids(VideoRepository.getDownloadedVideos(0, 10)));
        assertEquals(List.of("5"), vids(VideoRepository.getDownloadedVideos(1, 1)));
        assertEquals(List.of("2"), vids(VideoRepository.getFailedDownloads(0, 10)));
        assertTrue(VideoRepository.isDownloaded("1"));
        assertFalse(VideoRepository.isDownloaded("3"));
        assertFalse(VideoRepository.isDownloaded("4"));
    }

    @Test
    public void deletedFlagAndTheTwoBranchesOfRemoveDownload() throws IOException {
        saved("1020", 1, 1);
        File mp4 = file("1020.mp4");
        File temp = file("1020.temp");

        // A live record keeps its row: the flag and the status are stored on it.
        Video update = new Video("Video 1020", "1020", "1", "a", "t", "", "01:00", 3, 0, 0, 0, null);
        VideoRepository.removeDownload(update, app);
        assertEquals(3, row("1020").video_status);
        assertEquals(1, row("1020").function_download);
        assertTrue(mp4.exists());

        assertFalse(VideoRepository.isDeleted("1020"));
        VideoRepository.markDeleted(update);
        assertTrue(VideoRepository.isDeleted("1020"));
        VideoRepository.restoreVideo("1020");
        assertFalse(VideoRepository.isDeleted("1020"));
        VideoRepository.markDeleted(update);

        // A deleted one is cleared with its files.
        VideoRepository.removeDownload(row("1020"), app);
        assertEquals(0, row("1020").function_download);
        assertEquals(2, row("1020").video_status);
        assertFalse(mp4.exists());
        assertFalse(temp.exists());
    }

    @Test
    public void cancelDownloadClearsTheDownloadFlagAndTheFile() throws IOException {
        saved("1030", 0, 1);
        File mp4 = file("1030.mp4");
        // Cancelling removes the file and clears the flag but leaves the status at 0.
        VideoRepository.cancelDownload("1030", app);
        assertFalse(mp4.exists());
        assertFalse(VideoRepository.isDownloaded("1030"));
        assertEquals(0, row("1030").video_status);
    }
}
