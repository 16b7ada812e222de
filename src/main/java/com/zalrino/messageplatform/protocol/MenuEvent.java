/*
 * Names the two menu events a Notification carries in its type field.
 */
package com.zalrino.messageplatform.protocol;

public enum MenuEvent {
	  CLICK_MENU,
	  VIEW_MENU
}
