/*
 * Author-search response parsed by Gson; author stays null when the response carries none.
 */
package com.fenmedex.opalyer.weijing.business.search.model;

public class AuthorSearchResult {
    public static class Author {
        public String name;
    }

    public Author author;
}
