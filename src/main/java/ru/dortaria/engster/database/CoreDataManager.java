/*
 * Reads and writes vocabulary cards in a local SQLite database, together with their translations,
 * attributes, images, sounds and answer history. Reads go through query. It takes a QueryContext
 * holding per-table query arguments and on/off flags, queries each enabled table in a fixed order
 * (cards, translations, attributes, images, sounds, history), and writes the resulting lists and
 * id maps back into that same context, linking child rows to cards loaded earlier in the call.
 * Most write operations come in pairs: one overload works inside a transaction the caller already
 * holds, and the other opens a writable database and wraps the call in its own transaction. An _id
 * of -1 marks an entity with no database row; successful inserts store the new row id back into
 * the entity.
 */
package ru.dortaria.engster.database;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import ru.dortaria.engster.logic.App;
import ru.dortaria.engster.utils.FileUtils;
import ru.dortaria.engster.utils.Log;

/**
 * Central access point for the card database, holding the open helper, the image and sound cache,
 * and the registered change listeners.
 */
public class CoreDataManager {

    
    /**
     * Stays null until init runs, so every database method here needs init to have been called
     * first.
     */
    public DataBaseHelper dbHelper = null;
    /**
     * Passed to DataBaseHelper by init, so it must be set before init is called.
     */
    public String dbName = null;
    /**
     * Keeps image and sound entities by row id across calls; query reads it before loading those
     * rows and adds every row it loads from the tables.
     */
    public final CoreDataCache cdCache = new CoreDataCache();    
    /**
     * Listeners are held through weak references, so registering one does not keep it reachable on
     * its own.
     */
    protected ArrayList<WeakReference<CDManagerListener>> listeners = new ArrayList<WeakReference<CDManagerListener>>(20);
    

    /**
     * Builds the helper from the application context; calling it again replaces the helper with a
     * new one for the current dbName.
     */
    public void init() {        
        dbHelper = new DataBaseHelper(App.instance.getApplicationContext(), dbName);        
    }
    

    
    @SuppressLint("NewApi")
    public void query(QueryContext context) {
        if (context == null) {
            return;
        }
        
        // A getColumnIndex result of -1 means the column is not in the projection; the entity
        // field then keeps its default value.
        int cdce_id_idx, cdce_source_idx, cdce_ism_idx;
        int cdce_lang_idx, cdce_sound_idx, cdce_image_idx, cdce_rid_idx;
        int cdce_sync_idx, cdce_rm_idx, cdce_bud_idx; 

        int cdte_id_idx, cdte_text_idx, cdte_rid_idx, cdte_sync_idx, cdte_rm_idx;
        int cdte_cid_idx; 
        
        int cdae_id_idx, cdae_name_idx, cdae_val_idx, cdae_rid_idx;
        int cdae_sync_idx, cdae_rm_idx, cdae_cid_idx;    
        
        
        // One readable database handle serves every pass of this call.
        SQLiteDatabase rdb = dbHelper.getReadableDatabase();    
        if (context.cQuery) {
            Cursor cCursor = rdb.query(
                    "CDCardTable",
                    context.cColumns,
                    context.cSelection,
                    context.cSelectionArgs,
                    context.cGroupBy,
                    context.cHaving,
                    context.cOrderBy,
                    context.cLimit
            );
            
            cdce_id_idx = cCursor.getColumnIndex("_id_cdce_pka");
            cdce_source_idx = cCursor.getColumnIndex("source_cdce");
            cdce_lang_idx = cCursor.getColumnIndex("lang_cdce");
            cdce_sound_idx = cCursor.getColumnIndex("sound_cdce");
            cdce_image_idx = cCursor.getColumnIndex("image_cdce");
            cdce_rid_idx = cCursor.getColumnIndex("remote_id_cdce");
            cdce_sync_idx = cCursor.getColumnIndex("synchronized_cdce");
            cdce_rm_idx = cCursor.getColumnIndex("removed_cdce");
            cdce_bud_idx = cCursor.getColumnIndex("blockdate_cdce");
            cdce_ism_idx = cCursor.getColumnIndex("ismutual_cdce");        
            
            // The row count plus 10 only sizes the collections up front, so they need not grow
            // while rows are added.
            ArrayList<CDCardEntity> cdceAllCards = new ArrayList<CDCardEntity>(cCursor.getCount()+10);
            
            Map<Integer, CDCardEntity> cdceIdToCardMap = new HashMap<Integer, CDCardEntity>(cCursor.getCount()+10);            
            Map<Integer, CDCardEntity> cdceRidToCardMap = new HashMap<Integer, CDCardEntity>(cCursor.getCount()+10);            
            
            List<CDCardEntity> cdceRemovedList = new ArrayList<CDCardEntity>(cCursor.getCount()+10);
            List<CDCardEntity> cdceEditedList = new ArrayList<CDCardEntity>(cCursor.getCount()+10); 

            boolean _continue;
            // moveToFirst returns false on an empty result, so the body never runs and the context
            // receives empty lists and maps rather than null.
            for (_continue=cCursor.moveToFirst(); _continue; _continue=cCursor.moveToNext()) {
                CDCardEntity card = new CDCardEntity();
                
                if (cdce_id_idx != -1) card._id = cCursor.getInt(cdce_id_idx);
                if (cdce_source_idx != -1) card.source = cCursor.getString(cdce_source_idx);    
                if (cdce_lang_idx != -1) card.lang = cCursor.getString(cdce_lang_idx);    
                if (cdce_rid_idx != -1) card.remote_id = cCursor.getInt(cdce_rid_idx);   
                if (cdce_sync_idx != -1) card.isSynchronized = (cCursor.getInt(cdce_sync_idx) != 0);
                if (cdce_rm_idx != -1) card.isRemoved = (cCursor.getInt(cdce_rm_idx) != 0);
                // SQL NULL in the sound or image column is stored as a Java null rather than being
                // read through getString.
                if (cdce_sound_idx != -1) card.sound = cCursor.isNull(cdce_sound_idx) ? null : cCursor.getString(cdce_sound_idx);   
                if (cdce_image_idx != -1) card.image = cCursor.isNull(cdce_image_idx) ? null : cCursor.getString(cdce_image_idx);
                cdceAllCards.add(card);
                // A row is keyed only when its id column was selected and its value is not -1; if
                // two rows share a remote id, the later row replaces the earlier one in the map.
                if (cdce_id_idx != -1 && card._id != -1) cdceIdToCardMap.put(card._id, card);
                if (cdce_rid_idx != -1 && card.remote_id != -1) cdceRidToCardMap.put(card.remote_id, card); 
                // Classification needs both flags. Removed wins over unsynchronized: a row with
                // removed=1 and synchronized=0 goes only to cRemoved, and a row with removed=0 and
                // synchronized=0 goes to cEdited.
                if (cdce_rm_idx != -1 && cdce_sync_idx != -1) {
                    if (card.isRemoved) cdceRemovedList.add(card); 
                    else if (!card.isSynchronized) cdceEditedList.add(card); 
                }

                // Any non-zero stored value counts as mutual.
                if (cdce_ism_idx != -1) card.is_mutual = cCursor.getInt(cdce_ism_idx) != 0 ? true:false;
                if (cdce_bud_idx != -1) {
                    // A stored 0 means no block date; any other value is used as milliseconds
                    // since the epoch, as the Date(long) constructor expects.
                    long bud = cCursor.getLong(cdce_bud_idx);
                    card.blockUntilDate = bud == 0 ? null:new Date(bud);
                }
            } 
            cCursor.close();
            // These assignments replace any maps or lists the caller left in the context.
            context.idsToCards = cdceIdToCardMap;
            context.ridsToCards = cdceRidToCardMap;
            context.allCards = cdceAllCards;
            context.cRemoved = cdceRemovedList;
            context.cEdited = cdceEditedList;
        }
        // Translations are linked to cards only through context.idsToCards, which is either filled
        // by the card pass above or left from an earlier call.
        if (context.tQuery) {
            Cursor tCursor = rdb.query(
                    "CDTranslationTable",
                    context.tColumns,
                    context.tSelection,
                    context.tSelectionArgs,
                    context.tGroupBy,
                    context.tHaving,
                    context.tOrderBy,
                    context.tLimit
            );    
            cdte_id_idx = tCursor.getColumnIndex("_id_cdte_pka");
            cdte_text_idx = tCursor.getColumnIndex("text_cdte");
            cdte_rid_idx = tCursor.getColumnIndex("remote_id_cdte");
            cdte_sync_idx = tCursor.getColumnIndex("synchronized_cdte");
            cdte_rm_idx = tCursor.getColumnIndex("removed_cdte");
            cdte_cid_idx = tCursor.getColumnIndex("_id_card_cdte2cdce");
            
            Map<Integer, CDTranslationEntity> cdteIdToWordMap = new HashMap<Integer, CDTranslationEntity>(tCursor.getCount()+10);
            Map<Integer, CDTranslationEntity> cdteRidToWordMap = new HashMap<Integer, CDTranslationEntity>(tCursor.getCount()+10);
            List<CDTranslationEntity> cdteAllWords = new ArrayList<CDTranslationEntity>(tCursor.getCount()+10);            
            
            List<CDTranslationEntity> cdteRemoved = new ArrayList<CDTranslationEntity>(tCursor.getCount()+10);
            List<CDTranslationEntity> cdteEdited = new ArrayList<CDTranslationEntity>(tCursor.getCount()+10);          
            
            boolean _continue;
            for (_continue=tCursor.moveToFirst(); _continue; _continue=tCursor.moveToNext()) {
                CDTranslationEntity word = new CDTranslationEntity();

                if (cdte_id_idx != -1) word._id = tCursor.getInt(cdte_id_idx);
                if (cdte_text_idx != -1) word.text = tCursor.getString(cdte_text_idx);    
                if (cdte_rid_idx != -1) word.remote_id = tCursor.getInt(cdte_rid_idx);   
                if (cdte_sync_idx != -1) word.isSynchronized = tCursor.getInt(cdte_sync_idx) != 0;   
                if (cdte_rm_idx != -1) word.isRemoved = tCursor.getInt(cdte_rm_idx) != 0;  
                if (cdte_cid_idx != -1) word.card_id = tCursor.getInt(cdte_cid_idx);
                cdteAllWords.add(word);
                // A translation whose card id is missing from idsToCards stays unlinked, with card
                // null, but it still appears in allWords and in the id maps.
                CDCardEntity card = context.idsToCards != null && context.idsToCards.containsKey(word.card_id) ? 
                        context.idsToCards.get(word.card_id) : null;
                if (card != null) {
                    word.card = card;
                    // The list is created lazily on the first linked translation. Every linked
                    // translation is added here, including removed ones, which therefore end up in
                    // both translations and removedTrs.
                    if (card.translations == null) card.translations = new ArrayList<CDTranslationEntity>(10);
                    card.translations.add(word);
                }
                if (cdte_id_idx != -1 && word._id != -1) cdteIdToWordMap.put(word._id, word);
                if (cdte_rid_idx != -1 && word.remote_id != -1) cdteRidToWordMap.put(word.remote_id, word);                
                // Same classification as for cards: removed rows go to tRemoved and unsynchronized
                // live rows go to tEdited.
                if (cdte_rm_idx != -1 && cdte_sync_idx != -1) {
                    if (word.isRemoved) cdteRemoved.add(word);
                    else if (!word.isSynchronized) cdteEdited.add(word); 
                    // Removed translations of a loaded card are also collected on the card, so
                    // updateCard can later write them back together with the live ones.
                    if (word.isRemoved && card != null) {
                        if (card.removedTrs == null) card.removedTrs = new ArrayList<CDTranslationEntity>(10);
                        card.removedTrs.add(word);                         
                    }
                }
            }   
            tCursor.close();
            context.idsToWord = cdteIdToWordMap;
            context.ridsToWord = cdteRidToWordMap;
            context.allWords = cdteAllWords;
            context.tRemoved = cdteRemoved;
            context.tEdited = cdteEdited;
        }
        // Mirrors the translation pass for attributes, linking each one to its card by card id.
        if (context.aQuery) {
            Cursor aCursor = rdb.query(
                    "CDAttributeTable",
                    context.aColumns,
                    context.aSelection,
                    context.aSelectionArgs,
                    context.aGroupBy,
                    context.aHaving,
                    context.aOrderBy,
                    context.aLimit
            );
            
            cdae_id_idx = aCursor.getColumnIndex("_id_cdae_pka");
            cdae_name_idx = aCursor.getColumnIndex("name_cdae");
            cdae_val_idx = aCursor.getColumnIndex("value_cdae");
            cdae_rid_idx = aCursor.getColumnIndex("remote_id_cdae");
            cdae_sync_idx = aCursor.getColumnIndex("syncronized_cdae");   
            cdae_rm_idx = aCursor.getColumnIndex("removed_cdae");    
            cdae_cid_idx = aCursor.getColumnIndex("_id_card_cdae2cdce");
            
            Map<Integer, CDAttributeEntity> cdaeIdToAttrMap = new HashMap<Integer, CDAttributeEntity>(aCursor.getCount()+10);
            Map<Integer, CDAttributeEntity> cdaeRidTiAttrMap = new HashMap<Integer, CDAttributeEntity>(aCursor.getCount()+10);
            List<CDAttributeEntity> cdaeAllAttrs = new ArrayList<CDAttributeEntity>(aCursor.getCount()+10);
            
            List<CDAttributeEntity> cdaeRemoved = new ArrayList<CDAttributeEntity>(aCursor.getCount()+10);
            List<CDAttributeEntity> cdaeEdited = new ArrayList<CDAttributeEntity>(aCursor.getCount()+10);          
            
            boolean _continue;
            for (_continue=aCursor.moveToFirst(); _continue; _continue=aCursor.moveToNext()) {
                CDAttributeEntity attr = new CDAttributeEntity();
                
                if (cdae_id_idx != -1) attr._id = aCursor.getInt(cdae_id_idx);
                if (cdae_name_idx != -1) attr.name = aCursor.getString(cdae_name_idx);    
                if (cdae_val_idx != -1) attr.value = aCursor.getString(cdae_val_idx);   
                if (cdae_rid_idx != -1) attr.remote_id = aCursor.getInt(cdae_rid_idx);   
                if (cdae_sync_idx != -1) attr.isSynchronized = aCursor.getInt(cdae_sync_idx) != 0;
                if (cdae_rm_idx != -1) attr.isRemoved = aCursor.getInt(cdae_rm_idx) != 0;
                if (cdae_cid_idx != -1) attr.card_id = aCursor.getInt(cdae_cid_idx);  
                cdaeAllAttrs.add(attr);
                // An attribute whose card is not loaded keeps card null but is still listed and
                // mapped.
                CDCardEntity card = context.idsToCards != null && context.idsToCards.containsKey(attr.card_id) ? context.idsToCards.get(attr.card_id):null;               
                if (card != null) {
                    attr.card = card;
                    if (card.attributes == null) card.attributes = new ArrayList<CDAttributeEntity>(10);
                    card.attributes.add(attr);
                }
                if (cdae_id_idx != -1 && attr._id != -1) cdaeIdToAttrMap.put(attr._id, attr);
                if (cdae_rid_idx != -1 && attr.remote_id != -1) cdaeRidTiAttrMap.put(attr.remote_id, attr);
                // Both flag columns must be present; a removed attribute is also kept in the
                // card's removedAttrs.
                if (cdae_sync_idx != -1 && cdae_rm_idx != -1) {
                    if (attr.isRemoved) cdaeRemoved.add(attr);
                    else if (!attr.isSynchronized) cdaeEdited.add(attr);
                    if (attr.isRemoved && card != null) {
                        if (card.removedAttrs == null) card.removedAttrs = new ArrayList<CDAttributeEntity>(10);
                        card.removedAttrs.add(attr);                        
                    }
                }
            }
            aCursor.close();
            context.idsToAttrs = cdaeIdToAttrMap;
            context.ridsToAttrs = cdaeRidTiAttrMap;
            context.allAttrs = cdaeAllAttrs;
            context.aRemoved = cdaeRemoved;
            context.aEdited = cdaeEdited;            
        }
        
        // Cached images are reused; missing ones are loaded by a second query and cached.
        if (context.iQuery) {
            // The first query fetches only ids and card ids, so rows already in cdCache are never
            // read in full.
            String columns[] = {
                "_cdie_id_pka",
                "_id_card_cdie2cdce"
            };
            Cursor cursor = rdb.query(
                    "CDImageTable",
                    columns,
                    context.iSelection, 
                    context.iSelectionArgs, 
                    context.iGroupBy, 
                    context.iHaving, 
                    context.iOrderBy, 
                    context.iLimit
            );
            // Sized from the row count of the id query, which is at least as many entries as the
            // two phases add.
            context.allImages = new ArrayList<CDImageEntity>(cursor.getCount()+1); 
            context.idsToImage = new HashMap<Integer, CDImageEntity>(cursor.getCount()+1);
            boolean _continue, upCache = false;
            int _cdie_id_pk_idx = cursor.getColumnIndex("_cdie_id_pka");
            int _cdie_cid = cursor.getColumnIndex("_id_card_cdie2cdce");
            StringBuilder sbuilder = null;
            for (_continue=cursor.moveToFirst(); _continue; _continue=cursor.moveToNext()) {
                // Both indexes come from the fixed projection above, so they are always present
                // here.
                int id = cursor.getInt(_cdie_id_pk_idx);
                int cid = cursor.getInt(_cdie_cid);
                
                CDImageEntity cached = cdCache.cdImageById(id);
                if (cached != null) {
                    CDCardEntity entity = context.idsToCards.get(cid);
                    context.allImages.add(cached);
                    if (cached._id != -1) context.idsToImage.put(cached._id, cached);                    
                } else {
                    upCache = true;
                    // Ids missing from the cache are joined into one OR condition. For example,
                    // uncached ids 4 and 9 give "_cdie_id_pka=4 OR _cdie_id_pka=9".
                    if (sbuilder == null) sbuilder = new StringBuilder(); 
                    if (sbuilder.length() != 0) sbuilder.append(" OR ");
                    sbuilder.append("_cdie_id_pka").append("=").append(id);
                }
            }
            cursor.close();
            // upCache is set only when at least one id was appended, so sbuilder is non-null here.
            // The ids are written into the condition itself, which is why no selection arguments
            // are passed.
            if (upCache) {                
                // This second query uses the caller's iColums projection, and reuses the grouping,
                // ordering and limit of the first query.
                cursor = rdb.query(
                    "CDImageTable",
                    context.iColums,
                    sbuilder.toString(), 
                    null, 
                    context.iGroupBy, 
                    context.iHaving, 
                    context.iOrderBy, 
                    context.iLimit
                );
                _cdie_id_pk_idx = cursor.getColumnIndex("_cdie_id_pka");
                _cdie_cid = cursor.getColumnIndex("_id_card_cdie2cdce");
                int _cdie_url_idx = cursor.getColumnIndex("cdie_url");
                for (_continue=cursor.moveToFirst(); _continue; _continue=cursor.moveToNext()) {
                    CDImageEntity image = new CDImageEntity();
                    if (_cdie_id_pk_idx != -1) image._id = cursor.getInt(_cdie_id_pk_idx);
                    if (_cdie_url_idx != -1) image.url = cursor.getString(_cdie_url_idx);                    
                    if (_cdie_cid != -1) {
                        image.card_id = cursor.getInt(_cdie_cid);
                    }
                    context.allImages.add(image);
                    if (image._id != -1) context.idsToImage.put(image._id, image);
                    
                    // Each image loaded here goes into the cache, so the next query finds it
                    // through cdImageById and skips the full load.
                    cdCache.addImage(image);
                }
                cursor.close();
            }
        }
        
        // Cached sounds are reused; missing ones are loaded by a second query and cached.
        if (context.sQuery) {
            // Same two-phase load as for images: ids first, then one OR query for the sounds not
            // yet cached.
            String columns[] = {
                "_cdse_id_pka",
                "_id_card_cdse2cdce"
            };
            Cursor cursor = rdb.query(
                    "CDSoundTable",
                    columns,
                    context.sSelection, 
                    context.sSelectionArgs, 
                    context.sGroupBy, 
                    context.sHaving, 
                    context.sOrderBy, 
                    context.sLimit
            );
            // Unlike the image pass, this uses a fixed starting capacity of 50 rather than the
            // cursor count.
            context.allSounds = new ArrayList<CDSoundEntity>(50); 
            context.idsToSound = new HashMap<Integer, CDSoundEntity>(50);
            
            boolean _continue, upCache = false;            
            int _cdse_id_pk_idx = cursor.getColumnIndex("_cdse_id_pka");
            int _cdse_cid_idx = cursor.getColumnIndex("_id_card_cdse2cdce");
            StringBuilder sbuilder = null;
            for (_continue=cursor.moveToFirst(); _continue; _continue=cursor.moveToNext()) {
                int id = cursor.getInt(_cdse_id_pk_idx);
                int cid = cursor.getInt(_cdse_cid_idx);
                
                CDSoundEntity cached = cdCache.cdSoundById(id);
                if (cached != null) {
                    // A cached sound is attached to its card through cdSound, but only when that
                    // card was loaded into idsToCards.
                    CDCardEntity card = context.idsToCards.get(cid);
                    if (card != null) card.cdSound = cached;
                    
                    context.allSounds.add(cached);
                    if (cached._id != -1) context.idsToSound.put(cached._id, cached);
                } else {
                    upCache = true;
                    if (sbuilder == null) sbuilder = new StringBuilder();
                    if (sbuilder.length() != 0) sbuilder.append(" OR ");
                    // For example, uncached sounds 2 and 7 give "_cdse_id_pka=2 OR
                    // _cdse_id_pka=7".
                    sbuilder.append("_cdse_id_pka").append("=").append(id);
                }
            }
            cursor.close();
            if (upCache) {
                cursor = rdb.query(
                    "CDSoundTable",
                    context.sColumns,
                    sbuilder.toString(), 
                    null, 
                    context.sGroupBy, 
                    context.sHaving, 
                    context.sOrderBy, 
                    context.sLimit
                );
                _cdse_id_pk_idx = cursor.getColumnIndex("_cdse_id_pka");
                _cdse_cid_idx = cursor.getColumnIndex("_id_card_cdse2cdce");
                int _cdse_data_idx = cursor.getColumnIndex("cdse_data");
                for (_continue=cursor.moveToFirst(); _continue; _continue=cursor.moveToNext()) {
                    CDSoundEntity sound = new CDSoundEntity();
                    if (_cdse_id_pk_idx != -1) sound._id = cursor.getInt(_cdse_id_pk_idx);
                    // Sound data is read as raw bytes from the blob column.
                    if (_cdse_data_idx != -1) sound.data = cursor.getBlob(_cdse_data_idx);                    
                    if (_cdse_cid_idx != -1) {
                        sound.card_id = cursor.getInt(_cdse_cid_idx);
                        // A freshly loaded sound and its card are linked in both directions, and
                        // the sound also copies the card's remote id.
                        CDCardEntity entity = context.idsToCards != null ? context.idsToCards.get(sound.card_id):null;
                        if (entity != null) {
                            entity.cdSound = sound;
                            sound.card = entity;
                            sound.remote_card_id = entity.remote_id;
                        }                        
                    }
                    context.allSounds.add(sound);
                    if (sound._id != -1) context.idsToSound.put(sound._id, sound);
                    
                    cdCache.addSound(sound);
                }
                cursor.close();
            }
        }
        // Every index below is used without a -1 check, so the projection in hColums must contain
        // all these columns, or be null to select all of them.
        if (context.hQuery) {
            Cursor cursor = rdb.query(
                "CDHistoryTable",
                context.hColums,
                context.hSelection,
                context.hSelectionArgs,
                context.hGroupBy,
                context.hHaving,
                context.hOrderBy,
                context.hLimit
            );
            int id_idx = cursor.getColumnIndex("_id_cdhe_pka");
            int rid_idx = cursor.getColumnIndex("rid_cdhe");
            int card_idx = cursor.getColumnIndex("_id_card_cdhe2cdce");
            int rcard_idx = cursor.getColumnIndex("rcard_cdhe");
            int trans_idx = cursor.getColumnIndex("_id_translation_cdhe2cdte");
            int rtrans_idx = cursor.getColumnIndex("rtrans_cdhe");
            int lang_idx = cursor.getColumnIndex("lang_cdhe");
            int answer_idx = cursor.getColumnIndex("answer_cdhe");
            int date_idx = cursor.getColumnIndex("date_cdhe");
            int direcion_idx = cursor.getColumnIndex("direction_cdhe");
            int learned_idx = cursor.getColumnIndex("learned_cdhe");
            int synced_idx = cursor.getColumnIndex("sync_cdhe");
            
            context.histiry = new ArrayList<CDHistoryEntity>(cursor.getCount()+1);
            context.id2history = new HashMap<Integer, CDHistoryEntity>(cursor.getCount());
            context.rid2history = new HashMap<String, CDHistoryEntity>(cursor.getCount());
            
            boolean _continue;
            for (_continue=cursor.moveToFirst(); _continue; _continue=cursor.moveToNext()) {
                CDHistoryEntity item = new CDHistoryEntity();
                // The item is listed and keyed by local id before its other fields are read.
                item._id = cursor.getInt(id_idx); context.histiry.add(item); context.id2history.put(item._id, item);
                item.rid = cursor.getInt(rid_idx);
                item.card_id = cursor.getInt(card_idx); item.card = context.idsToCards.get(item.card_id);
                item.rcard_id = cursor.getInt(rcard_idx);
                // Falls back from the local card id to the remote one. For example, if local id 12
                // is not loaded but rcard 305 matches a card whose _id is 7, card_id becomes 7. If
                // neither id matches, card stays null and card_id becomes -1.
                if (item.card == null) { item.card = context.ridsToCards.get(item.rcard_id); item.card_id = item.card != null ? item.card._id:-1; } 
                item.trans_id = cursor.getInt(trans_idx); item.trans = context.idsToWord.get(item.trans_id);
                item.rtrans_id = cursor.getInt(rtrans_idx);
                // The translation is resolved the same way, by local id first and then by remote
                // id, and trans_id becomes -1 when neither id matches.
                if (item.trans == null) { item.trans = context.ridsToWord.get(item.rtrans_id); item.trans_id = item.trans != null ? item.trans._id:-1; }
                item.lang = cursor.getString(lang_idx);
                item.direction = cursor.getInt(direcion_idx);
                item.answer = cursor.getInt(answer_idx);
                item.iDate = cursor.getLong(date_idx);
                item.learned = cursor.getInt(learned_idx)!=0;
                item.synced = cursor.getInt(synced_idx)!=0;
                
                // Only items resolved to a loaded card are added to that card's answers.
                if (item.card!=null) item.card.answers.add(item);
                // The key is the language in lower case, then "#", then the remote id. For
                // example, lang "EN" with rid 42 gives "en#42". Items with rid -1 or an empty
                // language are not keyed, and a later item with the same key replaces the earlier
                // one.
                if (item.rid!=-1 && item.lang!=null && item.lang.length()!=0) context.rid2history.put(item.lang.toLowerCase(Locale.US)+"#"+item.rid, item);
            }
            cursor.close();
        }
    }
    
    
    
    /**
     * The table name is concatenated straight into the SQL, so it must be a real table name. The
     * result is 0 if no row comes back.
     */
    public int rowCount(String table) {
        int result = 0;
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery("select count(*) from " + table, null);
        if (cursor.moveToFirst() && cursor.getColumnCount() != 0) {
            result = cursor.getInt(0);
        }
        cursor.close();
        return result;
    }
    

    /**
     * Runs the full update in one transaction, so the card and its child writes are committed
     * together or not at all.
     */
    public void updateCard(CDCardEntity card, boolean subupdate, boolean subdelete) {
        if (card == null || card._id == -1) return;             
        SQLiteDatabase rwdb = dbHelper.getWritableDatabase();
        rwdb.beginTransaction();
        try {
            updateCard(card, rwdb, subupdate, subdelete);
            rwdb.setTransactionSuccessful();            
        } catch (Exception exp) {
        } finally {
            rwdb.endTransaction();
        }            
    }   
    
    /**
     * Writes the card row itself. With subupdate, it also writes back live and removed children
     * and builds an exclusion condition from their ids. With subdelete, it then deletes this
     * card's child rows whose ids are not in that condition.
     */
    public void updateCard(CDCardEntity card, SQLiteDatabase rwDB, boolean subupdate, boolean subdelete) {
        if (card == null || card._id == -1) return;
        ContentValues cv = card.toCV();

        String condition = "_id_cdce_pka=" + card._id;
        rwDB.update("CDCardTable", cv, condition, null);
        if (subupdate) {                 
            String tSelection = null, aSelection = null;

            // Live translations and those in removedTrs are processed together in a single
            // combined list.
            if ((card.translations != null && card.translations.size() != 0) || 
                (card.removedTrs != null && card.removedTrs.size() != 0)) {
                int count = (card.translations != null ? card.translations.size():0) + 
                        (card.removedTrs != null ? card.removedTrs.size():0);
                ArrayList<CDTranslationEntity> translations = new ArrayList<CDTranslationEntity>(count+1);
                if (card.translations != null) translations.addAll(card.translations);
                if (card.removedTrs != null) translations.addAll(card.removedTrs);
                
                for (CDTranslationEntity word : translations) {
                    word.card_id = card._id; 
                    word.card = card;
                    // A translation with an id is updated. One without an id is inserted only if
                    // it is not marked removed, and insertTranslation then sets its _id before the
                    // id is read on the next line.
                    if (word._id != -1) updateTranslation(word, rwDB); else if (!word.isRemoved) insertTranslation(word, rwDB);
                    // Ids are joined with AND. For example, translations 3 and 5 give
                    // "_id_cdte_pka<>3 AND _id_cdte_pka<>5". Removed translations that have ids
                    // are excluded here as well, so subdelete keeps their rows.
                    tSelection = (tSelection == null || tSelection.length() == 0 ? "":tSelection + " AND ") +
                        "_id_cdte_pka<>" + word._id;
                }
            }
            if ((card.attributes != null && card.attributes.size() != 0)|| 
                (card.removedAttrs != null && card.removedAttrs.size() != 0)) {
                int count = (card.attributes != null ? card.attributes.size():0) + 
                        (card.removedAttrs != null ? card.removedAttrs.size():0);
                ArrayList<CDAttributeEntity> attrs = new ArrayList<CDAttributeEntity>(count+1);
                if (card.attributes != null) attrs.addAll(card.attributes);
                if (card.removedAttrs != null) attrs.addAll(card.removedAttrs);
                
                for (CDAttributeEntity attr : attrs) {
                    attr.card_id = card._id; attr.card = card;
                    // Unlike translations, an attribute without an id is inserted whether or not
                    // it is marked removed.
                    if (attr._id != -1) updateAttribute(attr, rwDB); else insertAttribute(attr, rwDB);
                    aSelection = (aSelection == null || aSelection.length() == 0 ? "":aSelection + " AND ") +
                        "_id_cdae_pka<>" + attr._id;
                }
            }
            // Scoped to this card. For example, for card 8 with no children in memory, the
            // condition becomes just "_id_card_cdte2cdce=8" and deletes every translation of card
            // 8.
            if (subdelete) {
                tSelection = (tSelection == null || tSelection.length() == 0 ? "":tSelection + " AND ") +
                    "_id_card_cdte2cdce=" + card._id;
                aSelection = (aSelection == null || aSelection.length() == 0 ? "":aSelection + " AND ") +
                    "_id_card_cdae2cdce=" + card._id;
                rwDB.delete("CDTranslationTable", tSelection, null);
                rwDB.delete("CDAttributeTable", aSelection, null);
            }
        }
    }    

    /**
     * Writes all fields from toCV to the row with this id; an entity without an id is left alone.
     */
    public void updateTranslation(CDTranslationEntity word, SQLiteDatabase rwDB) {
        if (word == null || word._id == -1) return;        
        
        String condition = "_id_cdte_pka=" + word._id;
        if (rwDB.update("CDTranslationTable", word.toCV(), condition, null) != 1) {
        }
    }

    /**
     * Wraps the single update in its own transaction, and an exception inside it is caught so the
     * transaction ends without being committed.
     */
    public void updateTranslation(CDTranslationEntity trans) {
        if (trans == null || trans._id == -1) return;        

        SQLiteDatabase rwDB = null;
        try {
            rwDB = dbHelper.getWritableDatabase();
            rwDB.beginTransaction(); 
            updateTranslation(trans, rwDB);
            rwDB.setTransactionSuccessful();              
        } catch (Exception exp) {
        } finally {
            if (rwDB != null) rwDB.endTransaction();
        }
    }    
    
    public void updateAttribute(CDAttributeEntity attr, SQLiteDatabase rwDB) {
        if (attr == null || attr._id == -1) return;        
        
        String condition = "_id_cdae_pka=" + attr._id;
        if (rwDB.update("CDAttributeTable", attr.toCV(), condition, null) != 1) {
        }
    }    
    
    /**
     * Delegates with insert set to false, so an attribute that has no id is not written.
     */
    public void updateAttribute(CDAttributeEntity attr) {
        List<CDAttributeEntity> attrs = new ArrayList<CDAttributeEntity>(2);
        attrs.add(attr);
        updateAttributes(attrs, false);
    }
    
    /**
     * Updates or inserts every attribute in a single transaction. With insert false, attributes
     * whose id is -1 are skipped.
     */
    public void updateAttributes(List<CDAttributeEntity> attrs, boolean insert) {
        if (attrs == null || attrs.size() == 0) return;
        
        SQLiteDatabase rwDB = null;
        try {
            rwDB = dbHelper.getWritableDatabase();
            rwDB.beginTransaction ();
            
            for (CDAttributeEntity attr : attrs) {
                if (attr._id != -1) updateAttribute(attr, rwDB);
                else if (insert) insertAttribute(attr, rwDB);
            }
            
            rwDB.setTransactionSuccessful();            
        } catch (Exception exp) {
        } finally {
            if (rwDB != null) rwDB.endTransaction();
        }
    }
    
    
    /**
     * Deletes the cards with ids, together with their translations, attributes, images and sounds,
     * using OR conditions built in a single pass over the list.
     */
    public void removeCards(List<CDCardEntity> cards, SQLiteDatabase rwDB) {
        if (cards == null || cards.size() == 0) return;
        
        String cids = null;
        String tids = null;
        String aids = null;
        
        int count = 0;
        StringBuilder iBuilder = new StringBuilder();
        StringBuilder sBuilder = new StringBuilder();
        for (CDCardEntity card : cards) {
            if (card._id != -1) {    
                ++count;
                cids = (cids == null || cids.length() == 0 ? "":cids + " OR ") + "_id_cdce_pka=" + card._id;
                tids = (tids == null || tids.length() == 0 ? "":tids + " OR ") + "_id_card_cdte2cdce=" + card._id;
                aids = (aids == null || aids.length() == 0 ? "":aids + " OR ") + "_id_card_cdae2cdce=" + card._id;
                
                if (iBuilder.length() != 0) iBuilder.append(" OR "); 
                if (sBuilder.length() != 0) sBuilder.append(" OR ");
                
                iBuilder.append("_id_card_cdie2cdce").append("=").append(card._id);
                sBuilder.append("_id_card_cdse2cdce").append("=").append(card._id);
            }
        }
        // An empty condition would delete every row of the tables.
        if (count == 0) return;
        // Child rows are deleted before the card rows that they reference.
        rwDB.delete("CDTranslationTable", tids, null);
        rwDB.delete("CDAttributeTable", aids, null);
        rwDB.delete("CDImageTable", iBuilder.toString(), null);
        rwDB.delete("CDSoundTable", sBuilder.toString(), null);        
        // Ids are reset only if the number of deleted card rows matches the number of cards that
        // had ids. For example, with 3 cards where one has id -1, count is 2; if 2 rows are
        // deleted, all three entities end with _id -1.
        int delCount = rwDB.delete("CDCardTable", cids, null);  
        if (delCount == count) for (CDCardEntity card : cards) card._id = -1;
    }
    
    /**
     * Writes progress and any error message through FileUtils.write. The success line is written
     * before the transaction is committed.
     */
    public void removeCard(CDCardEntity card) {
        SQLiteDatabase rwDB = null;
        try {
            FileUtils.write("Removing card from database: "+card.toString());
            
            rwDB = dbHelper.getWritableDatabase();            
            rwDB.beginTransaction ();
            
            List<CDCardEntity> cards = new ArrayList<CDCardEntity>(2);
            cards.add(card);     
            removeCards(cards, rwDB);     
            
            FileUtils.write("Card removed from database: "+card.toString());
            rwDB.setTransactionSuccessful();
        } catch (Exception exp) {
            FileUtils.write("Error card removed from database: "+card.toString()+"; Error: "+exp.getMessage());
        } finally {
            if (rwDB != null) rwDB.endTransaction();
        }
    }
    
    /**
     * Builds an OR condition over the translation ids, skipping entities whose id is -1.
     */
    public void removeTranslations(List<CDTranslationEntity> words, SQLiteDatabase rwDB) {
        if (words == null || words.size() == 0) return;        
      
        String ids = null;
        for (CDTranslationEntity word : words) {
            if (word._id != -1) {
                if (ids == null) ids = "_id_cdte_pka=" + word._id;
                else ids += " OR _id_cdte_pka=" + word._id;
            }
        }
        // A null condition would delete every row of the table.
        if (ids == null) return;
        
        rwDB.delete("CDTranslationTable", ids, null);
    }
    
    /**
     * Deletes one translation row inside its own transaction.
     */
    public void removeTranslation(CDTranslationEntity word) {
        SQLiteDatabase rwDB = dbHelper.getWritableDatabase();   
        rwDB.beginTransaction ();
        
        try {
            List<CDTranslationEntity> words = new ArrayList<CDTranslationEntity>(2);
            words.add(word);
            removeTranslations(words, rwDB);     
            rwDB.setTransactionSuccessful();            
        } catch (Exception exp) {
        } finally {
            rwDB.endTransaction();
        }        
    }    
    
    /**
     * Builds an OR condition over the attribute ids, skipping entities whose id is -1.
     */
    public void removeAttributes(List<CDAttributeEntity> attrs, SQLiteDatabase rwDB) {
        if (attrs == null || attrs.size() == 0) return;
        
        String ids = null;
        for (CDAttributeEntity attr : attrs) {
            if (attr._id != -1) {
                ids = (ids == null || ids.length() == 0 ? "":ids + " OR ") + "_id_cdae_pka=" + attr._id;
            }
        }
        // A null condition would delete every row of the table.
        if (ids == null) return;
        rwDB.delete("CDAttributeTable", ids, null);
    }
    
    /**
     * Deletes one attribute row inside its own transaction.
     */
    public void removeAttribute(CDAttributeEntity attr) {
        SQLiteDatabase rwDB = dbHelper.getWritableDatabase();
        rwDB.beginTransaction ();
        
        try {
            List<CDAttributeEntity> attrs = new ArrayList<CDAttributeEntity>(2);
            attrs.add(attr);
            removeAttributes(attrs, rwDB);            
            rwDB.setTransactionSuccessful();            
        } catch (Exception exp) {
        } finally {
            rwDB.endTransaction();
        }
    }    
    
    
    
    /**
     * Inserts the card and its children in one transaction, so they are committed together; a card
     * that already has an id is ignored.
     */
    public void insertCard(CDCardEntity card) {
        if (card == null || card._id != -1) return;
        
        SQLiteDatabase rwDB = dbHelper.getWritableDatabase();  
        rwDB.beginTransaction();
        rwDB.execSQL("PRAGMA forign_keys=ON;");
        try {
            insertCard(card, rwDB);
            rwDB.setTransactionSuccessful();
        } catch (Exception exp) {
        } finally {
            rwDB.endTransaction();
        }
    }
    
    /**
     * The children are inserted only after the card row succeeds, because they need its new id as
     * their card_id. Children that already have an id are skipped by the insert methods.
     */
    public void insertCard(CDCardEntity card, SQLiteDatabase rwDB) {
        if (card == null || card._id != -1) return;
        
        long newID = rwDB.insert(
                "CDCardTable", 
                null, 
                card.toCV()
        );
        if (newID != -1) {
            card._id = (int) newID;
            if (card.translations != null && card.translations.size() != 0) {
                for (CDTranslationEntity word : card.translations) {
                    word.card_id = (int) newID; word.card = card;
                    insertTranslation(word, rwDB);
                }
            }
            if (card.attributes != null && card.attributes.size() != 0) {
                for (CDAttributeEntity attr : card.attributes) {
                    attr.card_id = (int) newID; attr.card = card; 
                    insertAttribute(attr,rwDB);
                }
            }            
        }        
    }
    
    /**
     * Deletes every image row of the card directly, without opening a transaction of its own.
     */
    public void removeImageByCardId(int cid) {
        if (cid == -1) return;
        SQLiteDatabase rwDB = dbHelper.getWritableDatabase();
        String selection = "_id_card_cdie2cdce="+cid;
        if (rwDB.delete("CDImageTable", selection, null) > 1) {
        }         
    }        
    
    /**
     * Sounds with no data or an empty byte array are rejected before any database is opened.
     * Exceptions are logged rather than rethrown.
     */
    public void insertSound(CDSoundEntity cdSound) {
        if (cdSound == null || cdSound._id != -1 || cdSound.data == null || cdSound.data.length == 0) return;
        
        SQLiteDatabase rwDB = null;
        try {
            rwDB = dbHelper.getWritableDatabase();  
            rwDB.beginTransaction();
            insertSound(cdSound, rwDB);
            rwDB.setTransactionSuccessful();            
            
        } catch (Exception exp) {
            Log.e(getClass().getName(), "insertSound exception=" + exp.toString());
            exp.printStackTrace();
        } finally {
            if (rwDB != null) rwDB.endTransaction();
        }        
    }
    
    public void insertSound(CDSoundEntity cdSound, SQLiteDatabase rwDB) {
        if (cdSound == null || cdSound._id != -1 || cdSound.data == null || cdSound.data.length == 0) return;
        if (rwDB == null) return;
        
        // insert returns -1 on failure, and in that case the entity keeps _id -1.
        long pka = rwDB.insert("CDSoundTable", null, cdSound.toCV());
        if (pka != -1) cdSound._id = (int) pka;        
    }
    
    /**
     * The entity's id is cleared only when exactly one row was deleted.
     */
    public void removeSound(CDSoundEntity cdSound, SQLiteDatabase rwDB) {
        if (cdSound == null || cdSound._id == -1) return;
        
        String selection = "_cdse_id_pka="+cdSound._id;
        if (rwDB.delete("CDSoundTable", selection, null) == 1) {
            cdSound._id = -1;
        }
    }
    
    /**
     * Deletes every sound row that belongs to the card, inside the caller's transaction.
     */
    public void removeSoundByCardId(int cid, SQLiteDatabase rwDB) {
        if (cid == -1) return;
        
        String selection = "_id_card_cdse2cdce="+cid;
        if (rwDB.delete("CDSoundTable", selection, null) > 1) {
        }        
    }
    
    /**
     * Runs on the writable database directly, without a transaction of its own.
     */
    public void removeSoundByCardId(int cid) {
        if (cid == -1) return;
        SQLiteDatabase rwDB = dbHelper.getWritableDatabase();
        removeSoundByCardId(cid, rwDB);
    }
    
    /**
     * Requires card_id to be set, because each translation row is stored against a card.
     */
    public void insertTranslation(CDTranslationEntity word, SQLiteDatabase rwDB) {
        if (word == null || word._id != -1 || word.card_id == -1) return;
             
        long newID = rwDB.insert(
                "CDTranslationTable", 
                null, 
                word.toCV()
        );
        if (newID != -1) word._id = (int) newID;           
    }
    
    /**
     * This wrapper does not check card_id itself; a translation with card_id -1 is ignored by the
     * inner insert.
     */
    public void insertTranslation(CDTranslationEntity word) {
        if (word == null || word._id != -1) return;
               
        SQLiteDatabase rwDB = dbHelper.getWritableDatabase();  
        rwDB.beginTransaction();   
        rwDB.execSQL("PRAGMA forign_keys=ON;");
        try {
            insertTranslation(word, rwDB);
            rwDB.setTransactionSuccessful();
        } catch (Exception exp) {
        } finally {
            rwDB.endTransaction();
        }
    }    
     
    /**
     * Requires card_id to be set, and stores the new row id back into the entity on success.
     */
    public void insertAttribute(CDAttributeEntity attr, SQLiteDatabase rwDB) {
        if (attr == null || attr._id != -1 || attr.card_id == -1) return;
       
        long newID = rwDB.insert(
                "CDAttributeTable", 
                null, 
                attr.toCV()
        );
        if (newID != -1) attr._id = (int) newID; 
    }
    
    /**
     * Exceptions are logged together with a stack trace rather than rethrown.
     */
    public void insertAttribute(CDAttributeEntity attr) {
        if (attr == null) return;
      
        SQLiteDatabase rwDB = null;
        try {
            rwDB = dbHelper.getWritableDatabase();  
            rwDB.beginTransaction();
            insertAttribute(attr, rwDB);
            rwDB.setTransactionSuccessful();            
        } catch (Exception exp) {
            Log.e(getClass().getName(), "insertAttribute exception=" + exp.toString());
            exp.printStackTrace();
        } finally {
            if (rwDB != null) rwDB.endTransaction();
        }
    }    

    
    /**
     * Empties only the attribute, translation and card tables, children first; the image, sound
     * and history tables keep their rows.
     */
    public void dropDB() {
        SQLiteDatabase rwDB = null;
        try {
            rwDB = dbHelper.getWritableDatabase();  
            rwDB.beginTransaction();
            rwDB.execSQL("PRAGMA forign_keys=OFF;");
            rwDB.delete("CDAttributeTable", null, null);
            rwDB.delete("CDTranslationTable", null, null);
            rwDB.delete("CDCardTable", null, null);
            rwDB.execSQL("PRAGMA forign_keys=ON;");
            rwDB.setTransactionSuccessful();            
        } catch (Exception exp) {
            Log.e(getClass().getName(), "dropDB exception=" + exp.toString());
        } finally {
            if (rwDB != null) rwDB.endTransaction();
        }        
    }
    
    /**
     * Unlike the other inserts, this does not check _id first. It stores the new row id back on
     * success, and a failed insert leaves the id as it was.
     */
    public void insertHistory(CDHistoryEntity item, SQLiteDatabase rwDB) {
        if (item == null || rwDB==null) return;
        int id = (int) rwDB.insert("CDHistoryTable", null, item.toCV());
        if (id != -1) item._id = id;        
    }
    
    public void insertHistory(CDHistoryEntity item) {
        if (item == null) return;
        SQLiteDatabase rwDB = dbHelper.getWritableDatabase();
        rwDB.beginTransaction();
        try {
            insertHistory(item, rwDB);
            rwDB.setTransactionSuccessful();          
        } catch (Exception exp) {
        } finally {
            rwDB.endTransaction();
        }          
    }            
    
    /**
     * Rewrites the history row with this id using all the fields from toCV.
     */
    public void updateHistory(CDHistoryEntity item, SQLiteDatabase rwDB) {
        if (item == null || item._id==-1 || rwDB==null) return;
        String condition = "_id_cdhe_pka=" + item._id;
        if (rwDB.update("CDHistoryTable", item.toCV(), condition, null) != 1) {
        }        
    }
    
    public void updateHistory(CDHistoryEntity item) {
        if (item == null || item._id==-1) return;
        SQLiteDatabase rwdb = dbHelper.getWritableDatabase();
        rwdb.beginTransaction();
        try {
            updateHistory(item, rwdb);
            rwdb.setTransactionSuccessful();          
        } catch (Exception exp) {
        } finally {
            rwdb.endTransaction();
        }          
    }           
    
    
    
    /**
     * Callback for card changes, with one method for each kind of change; each method receives the
     * affected cards.
     */
    public interface CDManagerListener {
        public void cdmUpdated(List<CDCardEntity> cards);
        public void cdmRemoved(List<CDCardEntity> cards);
        public void cdmInserted(List<CDCardEntity> cards);
    }   
    
    /**
     * Each registration adds a new weak reference, so adding the same listener twice stores it
     * twice.
     */
    public void addCdmListener(CDManagerListener listener) {
        listeners.add(new WeakReference<CoreDataManager.CDManagerListener>(listener));
    }
    
    public void removeCdmListener(CDManagerListener listener) {
        listeners.remove(new WeakReference<CoreDataManager.CDManagerListener>(listener)); 
    }       
    
    

   /**
    * Input and output for query. Fields prefixed c, t, a, i, s and h hold the table arguments and
    * flags for cards, translations, attributes, images, sounds and history. The fields at the end
    * receive the results.
    */
   public static class QueryContext {
       public String[] cColumns = null;
       public String cSelection = null;
       public String[] cSelectionArgs = null;
       public String cGroupBy = null;
       public String cHaving = null;
       public String cOrderBy = null;
       public String cLimit = null;

       public String[] tColumns = null;
       public String tSelection = null;
       public String[] tSelectionArgs = null;
       public String tGroupBy = null;
       public String tHaving = null;
       public String tOrderBy = null;
       public String tLimit = null;

       public String[] aColumns = null;
       public String aSelection = null;
       public String[] aSelectionArgs = null;
       public String aGroupBy = null;
       public String aHaving = null;
       public String aOrderBy = null;
       public String aLimit = null;
       
       /**
        * Used only for the second image query. The first query always fetches just the id and card
        * id, filtered by iSelection.
        */
       public String[] iColums = null;
       public String iSelection = null;
       public String[] iSelectionArgs = null;
       public String iGroupBy = null;
       public String iHaving = null;
       public String iOrderBy = null;
       public String iLimit = null;
       
       public String[] sColumns = null;
       public String sSelection = null;
       public String[] sSelectionArgs = null;
       public String sGroupBy = null;
       public String sHaving = null;
       public String sOrderBy = null;
       public String sLimit = null;
       
       /**
        * By default only cards, translations and attributes are loaded.
        */
       public boolean cQuery = true;
       public boolean tQuery = true;
       public boolean aQuery = true;
       public boolean iQuery = false;
       public boolean sQuery = false;
       public boolean useCache = true;
       public boolean updateCache = true;
       
       /**
        * History resolves cards and translations through the maps from the card and translation
        * passes, so enabling it normally means keeping cQuery and tQuery on.
        */
       public boolean hQuery = false;
       public String[] hColums = null;
       public String hSelection = null;
       public String[] hSelectionArgs = null;
       public String hGroupBy = null;
       public String hHaving = null;
       public String hOrderBy = null;
       public String hLimit = null;

       /**
        * Output fields start as null and are replaced by each query pass that runs.
        */
       public Map<Integer, CDCardEntity> idsToCards = null;        
       public Map<Integer, CDCardEntity> ridsToCards = null;        
       public List<CDCardEntity> allCards = null;
       /**
        * Cards that are not removed and not synchronized; the removed cards are in cRemoved.
        */
       public List<CDCardEntity> cEdited = null;
       public List<CDCardEntity> cRemoved = null;
       
       public Map<Integer, CDTranslationEntity> idsToWord = null;        
       public Map<Integer, CDTranslationEntity> ridsToWord = null;        
       public List<CDTranslationEntity> allWords = null;        
       public List<CDTranslationEntity> tRemoved = null;
       public List<CDTranslationEntity> tEdited = null;

       public Map<Integer, CDAttributeEntity> idsToAttrs = null;        
       public Map<Integer, CDAttributeEntity> ridsToAttrs = null;        
       public List<CDAttributeEntity> allAttrs = null;
       public List<CDAttributeEntity> aRemoved = null;
       public List<CDAttributeEntity> aEdited = null;       

       public List<CDImageEntity> allImages = null;        
       public Map<Integer, CDImageEntity> idsToImage = null;              
       
       public List<CDSoundEntity> allSounds = null;        
       public Map<Integer, CDSoundEntity> idsToSound = null;              
       
       /**
        * Every loaded history item, in cursor order.
        */
       public List<CDHistoryEntity> histiry = null;        
       public Map<Integer,CDHistoryEntity> id2history = null;        
       /**
        * Keyed by lower-case language, "#", and remote id, as built in the history pass of query.
        */
       public Map<String,CDHistoryEntity> rid2history = null;        
   }    
}
