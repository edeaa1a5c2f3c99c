/*
 * Fetches the user's cards with a POST to "cards" that has no parameters, and turns the JSON
 * response into card entities with their translations and attributes, keyed by the server's word
 * id. Each entity built here gets local id -1 and is marked synchronized and not removed. Cards
 * that have no translations are dropped.
 */
package ru.dortaria.engster.remote.models;

import android.util.SparseArray;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

import ru.dortaria.engster.database.CDAttributeEntity;
import ru.dortaria.engster.database.CDCardEntity;
import ru.dortaria.engster.database.CDTranslationEntity;
import ru.dortaria.engster.remote.RequestBuilder;
import ru.dortaria.engster.remote.models.base.BasePostRequest;

public class GetCards extends BasePostRequest {

    private static final String METHOD = "cards";

    /**
     * Keyed by the server's word_id, and filled only by parseFromJson.
     */
    private final SparseArray<CDCardEntity> cards = new SparseArray<>();

    public GetCards() {
        super(METHOD, 210, 215, 220);
    }

    /**
     * The endpoint needs no extra fields.
     */
    @Override
    public void appendBuilderParams(RequestBuilder builder) {
    }

    @Override
    public void parseFromJson(JSONObject json) {
        super.parseFromJson(json);

        // If the "cards" key is missing, its value is not an array, or the array is empty, the map
        // stays empty.
        if (json.has("cards")) {
            JSONArray cardsArray = json.optJSONArray("cards");
            if (cardsArray != null && cardsArray.length() > 0) {
                int size = cardsArray.length();
                JSONObject cardObj;
                for (int i = 0; i < size; i++) {
                    cardObj = cardsArray.optJSONObject(i);
                    // Entries that are not JSON objects are skipped.
                    if (cardObj != null) {
                        //start parse card
                        int remoteID = cardObj.optInt("word_id");
                        String csource = cardObj.optString("word");
                        // The language is uppercased, so "en" is stored as "EN". A missing word_id
                        // reads as 0.
                        String lang = cardObj.optString("language").toUpperCase();
                        String imageURL = cardObj.optString("image");
                        String soundURL = cardObj.optString("sound");
                        JSONArray translations = cardObj.optJSONArray("translations");
                        JSONArray attributes = cardObj.optJSONArray("attr");

                        CDCardEntity card = new CDCardEntity();
                        card._id = -1;
                        card.remote_id = remoteID;
                        card.source = csource;
                        card.lang = lang;
                        card.image = imageURL;
                        card.sound = soundURL;
                        card.isRemoved = false;
                        card.isSynchronized = true;
                        // Each list is created only when its JSON array has entries, with room for
                        // ten more than that count. A null translations list later causes the card
                        // to be skipped.
                        card.translations = (translations == null || translations.length() == 0) ? null : new ArrayList<CDTranslationEntity>(translations.length() + 10);
                        card.attributes = (attributes == null || attributes.length() == 0) ? null : new ArrayList<CDAttributeEntity>(attributes.length() + 10);

                        String lockDateString = cardObj.optString("lock_until_time");
                        // The all-zero date string leaves the card unlocked with a null date, and
                        // any text that fails to parse below does the same.
                        if ("0000-00-00 00:00:00".equals(lockDateString) || lockDateString == null) {
                            card.blockUntilDate = null;
                        } else {
                            try {
                                // Parsed with a fixed pattern in the US locale, so the device
                                // language does not affect parsing; the time is read in the
                                // default time zone.
                                card.blockUntilDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(lockDateString);
                            } catch (ParseException e) {
                                card.blockUntilDate = null;
                            }
                        }

                        //parse translations
                        if (translations != null) {
                            // A non-empty array always has a list created above, so add never sees
                            // a null list here; an empty array runs zero times.
                            int tcount = translations.length();
                            for (int j = 0; j < tcount; j++) {
                                JSONObject transDic = translations.optJSONObject(j);
                                // Each translation keeps the parent's remote id and a reference
                                // back to the card.
                                int pk = transDic.optInt("id");
                                String tsource = transDic.optString("src");

                                CDTranslationEntity trans = new CDTranslationEntity();
                                trans._id = -1;
                                trans.text = tsource;
                                trans.remote_id = pk;
                                trans.remote_card_id = remoteID;
                                trans.card = card;
                                trans.isSynchronized = true;
                                trans.isRemoved = false;

                                card.translations.add(trans);
                            }
                        }


                        //ignore card without translations
                        if (card.translations == null || card.translations.size() == 0) {
                            // A card whose translations are missing or empty is not stored, and
                            // its attributes are never parsed.
                            continue;
                        }
                        // A later card with the same word_id replaces the earlier one. The card is
                        // stored before its attributes are added, but it is the same object, so
                        // the attributes still appear in the map.
                        cards.put(card.remote_id, card);

                        if (attributes != null) {
                            int acount = attributes.length();
                            for (int j = 0; j < acount; j++) {
                                JSONObject attrDic = attributes.optJSONObject(j);
                                // Attribute ids come from "pk", while translation ids come from
                                // "id".
                                int pk = attrDic.optInt("pk");
                                String attrTitle = attrDic.optString("name");
                                String attrValue = attrDic.optString("value");

                                CDAttributeEntity attr = new CDAttributeEntity();
                                attr._id = -1;
                                attr.name = attrTitle;
                                attr.value = attrValue;
                                attr.remote_id = pk;
                                attr.card = card;
                                attr.remote_card_id = remoteID;
                                attr.isSynchronized = true;
                                attr.isRemoved = false;

                                card.attributes.add(attr);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns the field itself, so callers see and share the same map.
     */
    public SparseArray<CDCardEntity> getCards() {
        return cards;
    }
}
