/*
 * Defines four kinds of image. For each kind it derives a brace-wrapped placeholder token from the
 * constant's name and picks a fixed base URL.
 */
package com.zalrino.messageplatform.support;

public final class ImageTypes {

    public static enum ImageType {
        USER_PROFILE_IMAGE,
        POST_IMAGE,
        IM_PROFILE_IMAGE,
        IM_IMAGE;

        public final String placeholder() {
            // For POST_IMAGE the token is "{POST_IMAGE}".
            return "{" + this.name() + "}";
        }

        public final String baseUrl() {
            // Each constant matches one identity test, so the trailing empty string is never
            // reached.
            return this.equals(USER_PROFILE_IMAGE) ? "http://profile-pictures.example" :
                    this.equals(POST_IMAGE) ? "http://post-pictures.example" :
                            this.equals(IM_PROFILE_IMAGE) ? "http://chat-profile-pictures.example" :
                                    this.equals(IM_IMAGE) ? "http://www.site.example" : "";

        }
    }
}
