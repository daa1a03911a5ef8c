/*
 * String constants for the three HTTP method names POST, GET and HEAD.
 */
package com.game.component.third.net.model;

public interface HttpMethod {
    String POST = "POST";
    String GET = "GET";
    String HEAD = "HEAD";

}
