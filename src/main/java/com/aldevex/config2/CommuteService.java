/*
 * Builds a fresh CommuteSettings on each call from a saved CommuteTime. The given coordinate
 * becomes the origin and the saved location's coordinate becomes the destination, and the name,
 * address, mode, time limit and active flag are copied across. Callers may change the result, as
 * CommuteRequest does when it sets each mode in turn.
 */
package com.aldevex.config2;

import com.aldevex.commute.models.CommuteSettings;
import com.aldevex.commute.models.CommuteTime;
import com.aldevex.search.Coordinate;

/**
 * Turns a saved commute location into the settings of one travel-time request: the trip from a
 * home at the given coordinate to the commute location, in the location's mode and time limit.
 */
public class CommuteService {

    public static CommuteSettings getCommuteSettings(CommuteTime commuteTime, double latitude, double longitude) {
        CommuteSettings settings = new CommuteSettings();
        settings.setName(commuteTime.getName());
        settings.setDescription(commuteTime.getAddress());
        settings.setType(commuteTime.getType());
        settings.setMaxMinutes(commuteTime.getTimeLimit());
        settings.setEnabled(commuteTime.isActive());
        settings.setOrigin(new Coordinate(latitude, longitude));
        settings.setDestination(new Coordinate(commuteTime.getLatitude(), commuteTime.getLongitude()));
        return settings;
    }
}
