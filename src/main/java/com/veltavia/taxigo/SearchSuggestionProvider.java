/*
 * Provides recent-query search suggestions by registering AUTHORITY and MODE, which the activities
 * also pass to SearchRecentSuggestions to save or clear queries.
 */
package com.veltavia.taxigo;

import android.content.SearchRecentSuggestionsProvider;

public class SearchSuggestionProvider extends SearchRecentSuggestionsProvider {    
    public final static String AUTHORITY = "com.veltavia.taxigo.SearchSuggestionProvider";    
    public final static int MODE = DATABASE_MODE_QUERIES;    

    public SearchSuggestionProvider() {        
        super();        
        setupSuggestions(AUTHORITY, MODE);    
    }
}
