/*
 * Builds a DuelUserRatings page from a response object holding status, limit, offset, position,
 * count and a "users" object. Top-level members are dispatched by name in one pass, so their order
 * in the JSON does not matter, and unknown names pass every check untouched. Each member of
 * "users" is keyed by a rank and becomes a DuelProfileRating wrapping a DuelProfile. The collected
 * list is attached after the pass and is empty if "users" was absent.
 */
package ru.dortaria.engster.utils.gson;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import ru.dortaria.engster.models.DuelProfile;
import ru.dortaria.engster.models.DuelProfileRating;
import ru.dortaria.engster.network.models.DuelUserRatings;

public class RatingsDeserializer implements JsonDeserializer<DuelUserRatings> {

    @Override
    public DuelUserRatings deserialize(JsonElement json, Type typeOfT,
                                       JsonDeserializationContext context) throws JsonParseException {
        DuelUserRatings ratings = new DuelUserRatings();
        ArrayList<DuelProfileRating> list = new ArrayList<DuelProfileRating>();

        JsonObject jo = (JsonObject)json;

        Set<Map.Entry<String, JsonElement>> set = jo.entrySet();
        Iterator<Map.Entry<String, JsonElement>> iterator = set.iterator();

        while (iterator.hasNext()) {
            Map.Entry<String, JsonElement> entry = iterator.next();
            String key = entry.getKey();
            JsonElement value = entry.getValue();
            if("status".equals(key)) {
                String status = value.getAsString();
                ratings.setStatus(status);
                continue;
            }
            // limit, offset and position must be JSON numbers or numeric strings; getAsInt throws
            // on anything else.
            if("limit".equals(key)) {
                ratings.setLimit(value.getAsInt());
                continue;
            }
            if("offset".equals(key)) {
                ratings.setOffset(value.getAsInt());
                continue;
            }
            if("position".equals(key)) {
                ratings.setPosition(value.getAsInt());
                continue;
            }
            if("users".equals(key)) {
                JsonObject usersObject = value.getAsJsonObject();

                Set<Map.Entry<String, JsonElement>> usersEntrySet = usersObject.entrySet();
                Iterator<Map.Entry<String, JsonElement>> userIterator = usersEntrySet.iterator();

                while (userIterator.hasNext()) {
                    Map.Entry<String, JsonElement> userEntry = userIterator.next();

                    // Here the member name is the rank, not the user id. A key of "12" yields
                    // position 12, and a non-numeric key makes Integer.valueOf throw
                    // NumberFormatException.
                    int position = Integer.valueOf(userEntry.getKey());
                    JsonElement userElement = userEntry.getValue();
                    JsonObject userObject = userElement.getAsJsonObject();

                    // The user id instead comes from the "userId" member inside the object. That
                    // member must be present, as must every field except "userpic", which defaults
                    // to an empty string.
                    String userId = userObject.get("userId").getAsString();
                    String userPic = userObject.has("userpic") ? userObject.get("userpic").getAsString() : "";
                    String username = userObject.get("username").getAsString();
                    int ratingInt = userObject.get("rating_int").getAsInt();
                    String ratingStr = userObject.get("rating_str").getAsString();
                    boolean isAvailable = userObject.get("is_available").getAsBoolean();

                    list.add(new DuelProfileRating(
                            position,
                            new DuelProfile(userId, userPic, username, ratingInt,
                                    ratingStr, isAvailable)));
                }
                continue;
            }
            // count is only stored; nothing here compares it with the number of users read.
            if("count".equals(key)) {
                ratings.setCount(value.getAsInt());
            }
        }
        ratings.setRatings(list);
        return ratings;
    }
}
