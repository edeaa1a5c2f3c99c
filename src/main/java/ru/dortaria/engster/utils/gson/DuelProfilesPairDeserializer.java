/*
 * Reads a JSON object whose members are keyed by user id, each holding one user's fields, and
 * wraps the resulting DuelProfile list in a DuelProfilePair. There is no status wrapper here: the
 * element passed in is itself the users object.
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
import ru.dortaria.engster.utils.DuelProfilePair;

public class DuelProfilesPairDeserializer implements JsonDeserializer<DuelProfilePair> {

    @Override
    public DuelProfilePair deserialize(JsonElement json, Type typeOfT,
                                       JsonDeserializationContext context) throws JsonParseException {
        ArrayList<DuelProfile> list = new ArrayList<DuelProfile>();
        DuelProfilePair pair = new DuelProfilePair();

        // getAsJsonObject throws IllegalStateException when the root is not an object, such as an
        // array or a JSON null.
        JsonObject usersObject = json.getAsJsonObject();

        Set<Map.Entry<String, JsonElement>> usersEntrySet = usersObject.entrySet();
        Iterator<Map.Entry<String, JsonElement>> userIterator = usersEntrySet.iterator();

        // The loop does not check for exactly two members. Every member becomes a profile in
        // document order, and an empty object gives an empty list.
        while (userIterator.hasNext()) {
            Map.Entry<String, JsonElement> userEntry = userIterator.next();

            String userId = userEntry.getKey();
            JsonElement userElement = userEntry.getValue();
            JsonObject userObject = userElement.getAsJsonObject();

            String userPic = userObject.has("userpic") ? userObject.get("userpic").getAsString() : "";
            String username = userObject.get("username").getAsString();
            int ratingInt = userObject.get("rating_int").getAsInt();
            String ratingStr = userObject.get("rating_str").getAsString();
            boolean isAvailable = userObject.get("is_available").getAsBoolean();

            list.add(new DuelProfile(userId, userPic, username, ratingInt,
                    ratingStr,isAvailable));
        }

        pair.setProfiles(list);
        return pair;
    }
}
