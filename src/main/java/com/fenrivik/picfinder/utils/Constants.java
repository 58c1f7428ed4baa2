/*
 * Shared constants: string keys grouped as Action, Category and Event, a ripple delay value, and
 * two search prefix strings.
 */
package com.fenrivik.picfinder.utils;

@SuppressWarnings("WeakerAccess")
public class Constants {

    public static final long RippleDelay = 250L;

    /**
     * Several Action and Event values are the same strings (search, brows, paging, similar,
     * other_size, download, trends, voice), so a value alone does not tell which group it came
     * from.
     */
    public static class Action {
        public static final String SEARCH = "search";
        public static final String POSITIVE = "positive";
        public static final String NEUTRAL = "neutral";
        public static final String NEGATIVE = "negative";
        public static final String OPEN = "open";
        public static final String PAGING = "paging";
        public static final String DOWNLOAD = "download";
        public static final String SLIDE_SHOW = "slide_show";
        public static final String BROWS = "brows";
        public static final String TRENDS = "trends";
        public static final String SIMILAR = "similar";
        public static final String OTHER_SIZE = "other_size";
        public static final String NEXT = "next";
        public static final String VOICE = "voice";
    }

    public static class Category {
        public static final String MAIN = "main";
        public static final String SEARCH = "search";
        public static final String DETAIL = "detail";
    }

    public static class Event {
        public static final String SEARCH = "search";
        public static final String BROWS = "brows";
        public static final String PAGING = "paging";
        public static final String SIMILAR = "similar";
        public static final String OTHER_SIZE = "other_size";
        public static final String DOWNLOAD = "download";
        /**
         * Event.SLIDESHOW is "slideshow" while Action.SLIDE_SHOW is "slide_show", so the two are
         * not interchangeable.
         */
        public static final String SLIDESHOW = "slideshow";
        public static final String OPEN_FRAGMENT = "open_fragment";
        public static final String REVIEW = "review";
        public static final String TRENDS = "trends";
        public static final String VOICE = "voice";
    }

    /**
     * The two prefixes differ only in their last character, so a startsWith test on one never
     * matches the other.
     */
    public static final String SIMILAR_IMAGE_PREFIX = "simg:CAE";
    public static final String OTHER_SIZE_PREFIX = "simg:CAQ";

}
