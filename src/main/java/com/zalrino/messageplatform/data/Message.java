/*
 * Serializable message record; only its id can be read from outside.
 */
package com.zalrino.messageplatform.data;

import java.io.Serializable;

public class Message implements Serializable {
    private Long messageId;

    public Long getMessageId() {
        return messageId;
    }
}
