// Stand-in for com.millennialmedia.internal.PlayList (Millennial Media SDK, not rebuilt): the ad sources of a placement
// (item id, creative id, demand source, as the run gives them), played in order; position is the next one's index.
package com.millennialmedia.internal;

import java.util.ArrayList;
import java.util.List;

public final class PlayList {
	int position;
	final List<PlayListItem> items = new ArrayList<PlayListItem>();

	public PlayList add(String itemId, String creativeId, String demandSource) {
		items.add(new AdItem(itemId, new AdPlacement.CreativeInfo(creativeId, demandSource)));
		return this;
	}

	AdItem next() {
		return (AdItem) items.get(position++);
	}

	public abstract static class PlayListItem {
		final String itemId;

		PlayListItem(String itemId) {
			this.itemId = itemId;
		}
	}

	static final class AdItem extends PlayListItem {
		final AdPlacement.CreativeInfo creativeInfo;

		AdItem(String itemId, AdPlacement.CreativeInfo creativeInfo) {
			super(itemId);
			this.creativeInfo = creativeInfo;
		}
	}
}
