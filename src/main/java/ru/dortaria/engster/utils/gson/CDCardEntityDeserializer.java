package ru.dortaria.engster.utils.gson;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

import ru.dortaria.engster.database.CDAttributeEntity;
import ru.dortaria.engster.database.CDCardEntity;
import ru.dortaria.engster.database.CDTranslationEntity;

/**
 * Builds a card with its translations and attributes from one server card object. Everything built
 * here is marked synchronized and not removed, and gets the local id -1.
 */
public class CDCardEntityDeserializer implements JsonDeserializer<CDCardEntity>{

	/**
	 * Retrieve JsonElement as String. May return empty string on null values.
	 */
	private String getJsonElementAsString(JsonElement json) {
		// A JSON null becomes an empty string rather than a Java null, so callers can use the text
		// directly.
		if (json.isJsonNull()) return "";
		return json.getAsString();
	}
	
	/**
	 * Retrieve JsonElement as int. May return -1 on null values.
	 */
	private int getJsonElementAsInt(JsonElement json) {
		// A JSON null becomes -1, the same value used below for "no local id".
		if (json.isJsonNull()) return -1;
		return json.getAsInt();
	}
		
		
	/*
	 * "word_id",
	"word",
	"language",
	"image",
	"sound",
	"translations"[ #{"id", "src"},...]
	"attr"[ #{"pk", "name", "value"},...]
	"lock_until_time"
	 * 
	 * @see com.google.gson.JsonDeserializer#deserialize(com.google.gson.JsonElement, java.lang.reflect.Type, com.google.gson.JsonDeserializationContext)
	 */
	@Override
	public CDCardEntity deserialize(JsonElement json, Type typeOfT,
			JsonDeserializationContext context) throws JsonParseException {
		// Stays null when the element is not a JSON object, so callers must handle a null card.
		CDCardEntity card = null;
		if (json.isJsonObject()) {
			JsonObject cardObj = json.getAsJsonObject();
			//extracting the data
			int remoteID = getJsonElementAsInt( cardObj.get("word_id") );
			String csource = getJsonElementAsString( cardObj.get("word") );
			String lang = getJsonElementAsString( cardObj.get("language") );
			String remoteImg = getJsonElementAsString( cardObj.get("image") );
			String remoteSnd = getJsonElementAsString( cardObj.get("sound") );
			//creating objects
			card = new CDCardEntity();
			// -1 means not yet stored locally. The server identity is kept in remote_id.
			card._id = -1;
			card.remote_id = remoteID;
			card.source = csource;
			card.lang = lang;
			card.image = remoteImg;
			card.sound = remoteSnd;
			card.isRemoved = false;
			// The data has just come from the server, so there is nothing to upload.
			card.isSynchronized = true;
			
			//initialize the arrays
			card.translations = new ArrayList<CDTranslationEntity>();
			// Both lists are always non-null, even when the JSON has no such arrays.
			card.attributes = new ArrayList<CDAttributeEntity>();
			//load the translations
			if (cardObj.has("translations")) {
				JsonElement translationsElement = cardObj.get("translations");
				// A null or non-array value leaves the list empty instead of failing the card.
				if (! translationsElement.isJsonNull() && translationsElement.isJsonArray()) {
					JsonArray translations = translationsElement.getAsJsonArray();
					int tcount = translations.size();
					for (int j = 0;j<tcount;j++) {
						// Each element must be an object with "id" and "src". Any other shape
						// throws and the whole card fails.
						JsonObject transDic = translations.get(j).getAsJsonObject(); //{"id", "src"}
						//reading db object data
						int pk = transDic.get("id").getAsInt();
						String tsource = transDic.get("src").getAsString();
						//create the object
						CDTranslationEntity trans = new CDTranslationEntity();
						trans._id = -1;
						trans.text = tsource;
						trans.remote_id = pk;
						// Each child keeps both a reference to its card and the card's server id,
						// so it can be linked before the card has a local id.
						trans.remote_card_id = remoteID;
						trans.card = card;
						//default flags settings
						trans.isSynchronized = true;
						trans.isRemoved = false;
						//adding to the arrray list
						card.translations.add(trans);
					}
				}
			}
			//load the attributes
			if (cardObj.has("attr")) {
				JsonElement attrElement = cardObj.get("attr");
				if (! attrElement.isJsonNull() && attrElement.isJsonArray()) {
					JsonArray attrs = attrElement.getAsJsonArray();
					int tcount = attrs.size();
					for (int j = 0;j<tcount;j++) {
						// Each element must be an object with "pk", "name" and "value". Any other
						// shape throws.
						JsonObject attrDic = attrs.get(j).getAsJsonObject(); //{"pk", "name", "value"}
						//reading db object data
						int pk = attrDic.get("pk").getAsInt();
						String attrTitle = attrDic.get("name").getAsString();
						String attrValue = attrDic.get("value").getAsString();
						//create the object
						CDAttributeEntity attr = new CDAttributeEntity();
						attr._id = -1;
						attr.name = attrTitle;
						attr.value = attrValue;
						attr.remote_id = pk;
						attr.card = card;
						attr.remote_card_id = remoteID;
						//default flags settings
						attr.isSynchronized = true;
						attr.isRemoved = false;
						//adding to the arrray list
						card.attributes.add(attr);
					}
				}
			}
			//load the locked date; a JSON null or a missing one leaves the card unblocked
			String lockDateString = cardObj.has("lock_until_time") && !cardObj.get("lock_until_time").isJsonNull() ? cardObj.get("lock_until_time").getAsString() : null;
			//date comparing
			if (! "0000-00-00 00:00:00".equals(lockDateString) && lockDateString != null) {
				try {
					// Locale.US keeps the digit parsing independent of the device locale. The time
					// is read in the device's default time zone.
					card.blockUntilDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.US).parse(lockDateString);
				} catch (ParseException e) {
					// An unparsable timestamp is treated like the all-zero one: the card is not
					// blocked.
					card.blockUntilDate = null;	
				}
			} else {
				//null date = card NOT blocked
				card.blockUntilDate = null;
			}
		}
		// Null for non-object input.
		return card;
	}

}
