/*
 * Turns a JSON object holding a "status" string and a "users" object keyed by user id into a
 * DuelProfilesList. The top-level members are walked in turn. "status" is stored directly, each
 * member of "users" becomes one DuelProfile, and every other key is ignored. The list is set on
 * the result only after the walk, so it is empty, not absent, when "users" is missing.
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
import ru.dortaria.engster.network.models.DuelProfilesList;

public class DuelProfileListDeserializer implements JsonDeserializer<DuelProfilesList> {

    @Override
    public DuelProfilesList deserialize(JsonElement json, Type typeOfT,
                                        JsonDeserializationContext context) throws JsonParseException {
        DuelProfilesList profileList = new DuelProfilesList();
        ArrayList<DuelProfile> list = new ArrayList<DuelProfile>();

        // The cast requires the root to be a JSON object; any other element throws
        // ClassCastException rather than JsonParseException.
        JsonObject jo = (JsonObject)json;

        Set<Map.Entry<String, JsonElement>> set = jo.entrySet();
        Iterator<Map.Entry<String, JsonElement>> iterator = set.iterator();

        while (iterator.hasNext()) {
            Map.Entry<String, JsonElement> entry = iterator.next();
            String key = entry.getKey();
            JsonElement value = entry.getValue();
            if("status".equals(key)){
                String status = value.getAsString();
                profileList.setStatus(status);
                continue;
            }
            if("users".equals(key)){
                JsonObject usersObject = value.getAsJsonObject();

                Set<Map.Entry<String, JsonElement>> usersEntrySet = usersObject.entrySet();
                Iterator<Map.Entry<String, JsonElement>> userIterator = usersEntrySet.iterator();

                while (userIterator.hasNext()) {
                    Map.Entry<String, JsonElement> userEntry = userIterator.next();

                    // The member name, not a field inside the user object, supplies the user id.
                    // Gson keeps members in document order, so the profiles follow the order of
                    // the response.
                    String userId = userEntry.getKey();
                    JsonElement userElement = userEntry.getValue();
                    JsonObject userObject = userElement.getAsJsonObject();

                    // Only "userpic" may be absent, and it falls back to an empty string. The
                    // other four members must be present, since get returns null for a missing
                    // member.
                    String userPic = userObject.has("userpic") ? userObject.get("userpic").getAsString() : "";
                    String username = userObject.get("username").getAsString();
                    int ratingInt = userObject.get("rating_int").getAsInt();
                    String ratingStr = userObject.get("rating_str").getAsString();
                    boolean isAvailable = userObject.get("is_available").getAsBoolean();

                    list.add(new DuelProfile(userId, userPic, username, ratingInt,
                            ratingStr,isAvailable));
                }
            }
        }

        profileList.setProfiles(list);
        return profileList;
    }

}
