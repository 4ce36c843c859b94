/*
 * Clears the shared download manager's bound flag and service reference, so no earlier test's
 * binding carries over.
 */
package com.torvizo.squaredance.downloadvideo;

/**
 * The download manager is a process-wide singleton; each test starts it unbound, as a new process
 * would.
 */
public class DownloadTestSupport {

    public static void unbind() {
        VideoDownloadManager.getInstance().bound = false;
        VideoDownloadManager.getInstance().service = null;
    }
}
