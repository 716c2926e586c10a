/* Stand-in for com.google.android.gms.games.Games (Google Play services' Play Games API): achievements unlocked by the
 * signed-in player, kept here per account; the achievements screen's intent lists them, for a connected client only. */
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public final class Games {
	public static final Api<GamesOptions> API = new Api<GamesOptions>();
	public static final Scope SCOPE_GAMES = new Scope("https://www.googleapis.com/auth/games");
	public static final AchievementsApi Achievements = new AchievementsApi();

	public static final class GamesOptions {
		public static Builder builder() {
			return new Builder();
		}

		public static final class Builder {
			public GamesOptions build() {
				return new GamesOptions();
			}
		}
	}

	public static final class AchievementsApi {
		public static final String ACTION_SHOW_ACHIEVEMENTS = "com.google.android.gms.games.VIEW_ACHIEVEMENTS";
		public static final String EXTRA_UNLOCKED = "com.google.android.gms.games.UNLOCKED";
		private final Map<String, ArrayList<String>> unlocked = new HashMap<String, ArrayList<String>>();

		public synchronized void unlock(GoogleApiClient client, String id) {
			String player = client.getAccountName();
			if (!unlocked.containsKey(player)) unlocked.put(player, new ArrayList<String>());
			if (!unlocked.get(player).contains(id)) unlocked.get(player).add(id);
		}

		public synchronized Intent getAchievementsIntent(GoogleApiClient client) {
			if (!client.isConnected()) throw new IllegalStateException("GoogleApiClient is not connected yet.");
			ArrayList<String> ids = unlocked.get(client.getAccountName());
			return new Intent(ACTION_SHOW_ACHIEVEMENTS).putStringArrayListExtra(EXTRA_UNLOCKED,
					ids != null ? new ArrayList<String>(ids) : new ArrayList<String>());
		}
	}
}
