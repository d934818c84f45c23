/*
 * Keeps recent positions in Config as a list of strings under a fixed key, each string being the
 * Gson JSON of one Position. Loading skips strings that fail to parse and gives an immutable empty
 * list when the stored list is null or empty. Storing a null or empty list removes the key
 * instead.
 */
package com.lorrinor.paginegialle.dream.model.recents;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import it.evrelio.core.model.Position;
import it.evrelio.core.service.Config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LoadRecentLocations extends LoadRecentContent<List<Position>, List<String>> {

	private static final Gson gson = new GsonBuilder().create();

	public LoadRecentLocations() {
		super(new ConfigDataLoader<List<Position>, List<String>>() {

			@Override
			public List<Position> parseContent(List<String> content) {
				final List<Position> recentLocations;
				if (content != null && !content.isEmpty()) {
					recentLocations = new ArrayList<Position>();
					for (String recentJson : content) {
						try {
							final Position position = gson.fromJson(recentJson, Position.class);
							recentLocations.add(position);
						} catch (Exception e) {
							// in caso di errore nella deserializzazione si salta l'elemento
							e.printStackTrace();
						}
					}
				} else {
					// This list is immutable, so callers must copy it before adding to the loaded
					// result.
					recentLocations = Collections.emptyList();
				}
				return recentLocations;
			}

			@Override
			public List<String> readConfig() {
				return Config.getInstance().getStringList("it.evrelio.mobile.recents.locations");
			}

			@Override
			public List<String> serializeContent(List<Position> data) {
				// data must not be null; persist checks for null and empty before it calls this.
				final List<String> positions = new ArrayList<String>(data.size());
				for (Position p : data) {
					positions.add(gson.toJson(p));
				}
				return positions;
			}


			@Override
			public void persist(List<Position> positions) {
				if (positions == null || positions.isEmpty()) {
					Config.getInstance().remove("it.evrelio.mobile.recents.locations");
				} else {
					// The cast holds because serializeContent builds an ArrayList.
					Config.getInstance().set("it.evrelio.mobile.recents.locations", (ArrayList<String>) serializeContent(positions));
				}
			}

		});
	}

}
