/*
 * Connects the manager to the service once binding completes: it stores the service from the local
 * binder, marks the manager bound and installs a new listener on the service. A disconnect only
 * clears the bound flag.
 */
package com.torvizo.squaredance.downloadvideo;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

class DownloadServiceConnection implements ServiceConnection {
    final VideoDownloadManager manager;

    DownloadServiceConnection(VideoDownloadManager manager) {
        this.manager = manager;
    }

    @Override
    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        DownloadVideoService.LocalBinder binder = (DownloadVideoService.LocalBinder) iBinder;
        manager.service = binder.getService();
        manager.bound = true;
        manager.service.setListener(new DownloadServiceListener(this));
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {
        manager.bound = false;
    }
}
