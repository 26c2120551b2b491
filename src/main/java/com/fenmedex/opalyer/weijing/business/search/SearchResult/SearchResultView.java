/*
 * Marker type for the search-result screen, adding nothing to ViewMarker.
 */
package com.fenmedex.opalyer.weijing.business.search.SearchResult;

import com.fenmedex.opalyer.weijing.business.base.view.dialog.ViewMarker;

public interface SearchResultView extends ViewMarker {
}
