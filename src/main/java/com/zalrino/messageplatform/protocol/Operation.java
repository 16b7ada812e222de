/*
 * Names the endpoints a Request or Response carries as text; the helpers compare an endpoint
 * string with constant names, so renaming a constant changes which strings match.
 */
package com.zalrino.messageplatform.protocol;

public enum Operation {

	  SET_USER_MENU,
	  GET_USER_MENU,
	  CLICK_MENU,
	  VIEW_MENU,
	  SEND_MESSAGES,
	  GET_MESSAGES,
	  SEND_RECEIPTS,
	  UPDATE_MESSAGE_SESSION,
	  GET_USER_MESSAGE_SESSIONS,
	  TYPING,
	  READ,
	  SET_PRIMARY_DEVICE,
	  GET_MESSAGE_SESSION,
	  QUOTE,
	  QUOTEDELAY ,
	  QUOTE_SUB,
	  QUOTE_CANCEL,
	  PANKOU_SUB,
	  PANKOU_CANCEL,
	  PANKOU,
	  BROKER_QUEUE;

	  /**
	   * A null response gives false; otherwise the result is true only when the endpoint is QUOTE,
	   * PANKOU or BROKER_QUEUE.
	   */
	  public static boolean isBrokerEndpoint(Response response) {
	    boolean result = false;
	    if(response != null) {
	      String endpoint = response.endpoint;
	      result =  endpoint.equals(Operation.QUOTE.name()) || endpoint.equals(Operation.PANKOU.name()) || endpoint.equals(Operation.BROKER_QUEUE.name());
	    }
	    return result;
	  }

	  /**
	   * True only for the four subscribe and cancel names; a null endpoint gives false, and the
	   * comparison is case-sensitive.
	   */
	  public static boolean isSubscriptionOp(String endpoint) {
	    return endpoint != null && (
				endpoint.equals(Operation.QUOTE_SUB.name())
						|| endpoint.equals(Operation.QUOTE_CANCEL.name())
						|| endpoint.equals(Operation.PANKOU_SUB.name())
						|| endpoint.equals(Operation.PANKOU_CANCEL.name())

				);
	  }

}
