/*
 * Takes the parsed vCard, marks the feed as parsed, and has the adapter show the contact in the
 * holder. It then drops the finished task from asyncTasks using the file-path key.
 */
package com.belrazo.binder.ui.chat;

import com.belrazo.binder.ui.task.ContactFileLoadTask;

import ezvcard.VCard;

import java.util.HashMap;

class ContactLoadCallback implements ContactFileLoadTask.CallBack {

    final ContactDownloadListener listener;

    final String key;

    ContactLoadCallback(ContactDownloadListener listener, final String key) {
        this.listener = listener;
        this.key = key;
    }

    @Override
    public void onLoadSuccess(VCard vcard) {
        listener.feed.setVCardHasParse(true);
        listener.adapter.setVcfInfo(listener.holder, listener.feed, vcard);
        HashMap tasks = listener.adapter.asyncTasks;
        if (tasks != null) {
            tasks.remove(key);
        }
    }
}
