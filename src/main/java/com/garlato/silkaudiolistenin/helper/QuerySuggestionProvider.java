/*
 * Saves submitted search queries so Android's search framework can offer recent ones back as
 * suggestions.
 */
package com.garlato.silkaudiolistenin.helper;

import android.content.SearchRecentSuggestionsProvider;

public class QuerySuggestionProvider extends SearchRecentSuggestionsProvider {
    
    public final static String AUTHORITY = "com.garlato.silkaudiolistenin.helper.QuerySuggestionProvider";
    public final static int MODE = DATABASE_MODE_QUERIES;
    
    public QuerySuggestionProvider() {
        // AUTHORITY must match this provider's manifest authority.
        setupSuggestions(AUTHORITY, MODE);
    }
}
