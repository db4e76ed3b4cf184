/*
 * Reacts to the end of a contact resource download by parsing the downloaded file in the
 * background; progress and error callbacks do nothing. The parsing task is stored in the adapter's
 * asyncTasks under the file path. ContactLoadCallback removes it by that same key after a
 * successful load.
 */
package com.belrazo.binder.ui.chat;

import android.os.AsyncTask;

import com.belrazo.binder.model.entity.BinderResource;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.ui.task.ContactFileLoadTask;
import com.belrazo.binder.ui.vo.DecoratedFeed;

class ContactDownloadListener implements EntityBase.OnDownloadListener {

    final ChatListViewAdapter adapter;
    final BinderResource resource;
    final DecoratedFeed feed;
    final ChatListViewAdapter.ViewHolder holder;

    ContactDownloadListener(ChatListViewAdapter adapter,
                            final BinderResource resource,
                            final DecoratedFeed feed,
                            final ChatListViewAdapter.ViewHolder holder) {
        this.adapter = adapter;
        this.resource = resource;
        this.feed = feed;
        this.holder = holder;
    }

    @Override
    public void onProgressUpdate(String callerId, long progress, long total) {

    }

    @Override
    public void onComplete(String callerId, String filePath) {
        // A resource whose content length is over 64000 bytes is flagged as large for the load
        // task.
        boolean isLargeVCF = resource.getContentLength() > 64000L;
        ContactFileLoadTask task = new ContactFileLoadTask(isLargeVCF,
                new ContactLoadCallback(ContactDownloadListener.this, filePath));
        // Runs on the shared thread pool, so several contact files can be parsed at the same time.
        // The file path is stored as the key and is also the key handed to the callback.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, filePath);
        adapter.asyncTasks.put(filePath, task);
    }

    @Override
    public void onError(String callerId, int errorCode, String msg) {

    }
}
