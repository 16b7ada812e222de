package com.sollenex.android.message.client;

import android.os.Binder;

/** What binding MessageService hands back: the service itself, in the same process. */
public final class MessageBinder extends Binder {
    public final MessageService service;

    MessageBinder(MessageService service) {
        this.service = service;
    }
}
