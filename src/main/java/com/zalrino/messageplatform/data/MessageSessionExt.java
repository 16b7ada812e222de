package com.zalrino.messageplatform.data;

import java.io.Serializable;

/** An entry of GetMessageSessionExtsResponse; no member of it is read in this app. */
public class MessageSessionExt implements Serializable {
}
