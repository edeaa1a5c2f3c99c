/*
 * Keeps a local card database (cards with their translations and attributes) in step with a remote
 * server. Single-item edits write the row locally first, marked unsynchronized. They then call the
 * network manager and mark the row synchronized only when it returns error code 0, so a failed
 * call leaves a flag for a later pass. mergeCards is that pass: it loads local data into one
 * QueryContext, matches each server card by remote id or by content through the find and compare
 * helpers, and settles each level with synchronizeCard, synchronizeTranslation and
 * synchronizeAttribute. It then walks the local cards to upload, delete or prune what the server
 * did not return. All paths share the isSynchronized and isRemoved flags and the convention that a
 * remote_id of -1 means the record has no server id yet; network calls run on the caller's thread
 * except in pushHistory.
 */
package ru.dortaria.engster.logic;

import android.database.DatabaseUtils;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.SparseArray;

import com.hippoapp.asyncmvp.core.Presenter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import ru.dortaria.engster.database.CDAttributeEntity;
import ru.dortaria.engster.database.CDCardEntity;
import ru.dortaria.engster.database.CDHistoryEntity;
import ru.dortaria.engster.database.CDTranslationEntity;
import ru.dortaria.engster.database.CoreDataManager;
import ru.dortaria.engster.utils.FileUtils;
import ru.dortaria.engster.utils.Log;
import ru.dortaria.engster.utils.TrainingManager;

/**
 * Declares no fields; every method reaches the database and the network through
 * AppManager.defaultManager(), so all state lives in the entities and those managers.
 */
public class SyncManager
{
    /**
     * Stores the history item first, then pushes it off the main thread and writes the outcome
     * back afterwards; a null item is only logged.
     */
    public void pushHistory(final CDHistoryEntity item)
    {
        Log.d("json", "pushHistory item=" + item);
        if (item != null)
        {
            // The row is inserted as unsynchronized, so if the push fails or never finishes the
            // stored state still says it was not sent.
            item.synced = false;
            AppManager.defaultManager().cdManager.insertHistory(item);

            AsyncTask<Void, Void, Boolean> task = new AsyncTask<Void, Void, Boolean>(){
                @Override
                protected Boolean doInBackground(Void... params)
                {
                    // The network call runs in doInBackground, off the main thread; any non-zero
                    // error code counts as failure.
                    int error = AppManager.defaultManager().networkManager.pushHistory(item);
                    return error != 0 ? false : true;
                }

                @Override
                protected void onPostExecute(Boolean aBoolean)
                {
                    super.onPostExecute(aBoolean);

                    // onPostExecute runs on the main thread, so the database update happens there;
                    // on failure the row is rewritten with synced false, leaving it marked as
                    // unsent.
                    item.synced = aBoolean;
                    AppManager.defaultManager().cdManager.updateHistory(item);
                }
            };
            // AsyncTask requires execute() to be called from the main thread, so pushHistory
            // inherits that requirement.
            task.execute();
        }
    }

    /**
     * Treats two cards as the same word only if both have non-empty source and lang, the server
     * card has a remote id, the local card has a row id, and the local remote_id is unset or
     * equal. Source is compared in lower case, lang in upper case, and sound must match exactly
     * and be non-null on the server side. Example: local "Apple"/"en", remote_id -1, sound "a.mp3"
     * against server "apple"/"EN", remote_id 42, sound "a.mp3" gives true; with a null server
     * sound it gives false.
     */
    public boolean compareCards(CDCardEntity fromDB, CDCardEntity fromServer)
    {
        return fromDB != null && fromServer != null &&
                fromDB.source != null && fromDB.source.length() != 0 &&
                fromServer.source != null && fromServer.source.length() != 0 &&
                fromDB.lang != null && fromDB.lang.length() != 0 &&
                fromServer.lang != null && fromServer.lang.length() != 0 &&
                fromServer.remote_id != -1 && fromDB._id != -1 &&
                (fromDB.remote_id == -1 || fromDB.remote_id == fromServer.remote_id) &&
                fromServer.source.toLowerCase().equals(fromDB.source.toLowerCase()) &&
                fromServer.lang.toUpperCase().equals(fromDB.lang.toUpperCase()) &&
                fromServer.sound != null && fromServer.sound.equals(fromDB.sound);
    }

    /**
     * Same rule as compareCards for translations: both texts non-empty, local row id and server
     * remote id present, and local remote_id unset or equal. Text is compared after lower-casing,
     * so "Cat" with remote_id -1 matches a server "cat" with remote_id 9, but a local remote_id of
     * 7 does not match a server remote_id of 9.
     */
    public boolean compareTranslations(CDTranslationEntity fromDB, CDTranslationEntity fromServer)
    {
        return  fromDB != null && fromServer != null &&
                fromDB.text != null && fromDB.text.length() != 0 && fromServer.text != null && fromServer.text.length() != 0 &&
                fromDB._id != -1 && fromServer.remote_id != -1 &&
                (fromDB.remote_id == -1 || fromDB.remote_id == fromServer.remote_id) &&
                fromDB.text.toLowerCase().equals(fromServer.text.toLowerCase());
    }

    /**
     * Requires non-empty name and value on both sides and compares both ignoring case; unlike the
     * card and translation checks it does not look at the local row id or at whether the server
     * remote id is set. A local remote_id of 7 against a server remote_id of 8 gives false even
     * when the texts match.
     */
    public boolean compareAttributes(CDAttributeEntity fromDB, CDAttributeEntity fromServer)
    {
        return fromDB != null && fromServer != null &&
                fromDB.name != null && fromDB.name.length() != 0 &&
                fromDB.value != null && fromDB.value.length() != 0 &&
                fromServer.name != null && fromServer.name.length() != 0 &&
                fromServer.value != null && fromServer.value.length() != 0 &&
                (fromDB.remote_id == -1 || fromDB.remote_id == fromServer.remote_id) &&
                fromDB.name.equalsIgnoreCase(fromServer.name) &&
                fromDB.value.equalsIgnoreCase(fromServer.value);
    }

    /**
     * Looks the server card up first by remote id in ridsToCards; only if that id is absent does
     * it scan allCards with compareCards and take the first match. It returns null for a null
     * context, a server card without source, or a remote id of -1. The fallback is a linear scan
     * per server card.
     */
    public CDCardEntity findExistingCard(CoreDataManager.QueryContext context, CDCardEntity fromServer)
    {
        CDCardEntity found = null;
        if (context != null && fromServer != null &&
                fromServer.source != null && fromServer.source.length() != 0 &&
                fromServer.remote_id != -1)
        {
            // A hit in the id map skips the content comparison, so the card found may differ in
            // text; synchronizeCard then decides which side wins.
            if (context.ridsToCards != null && context.ridsToCards.size() != 0 &&
                    context.ridsToCards.containsKey(fromServer.remote_id))
            {
                found = context.ridsToCards.get(fromServer.remote_id);
            }
            else
            {
                found = null;
                if (context.allCards != null && context.allCards.size() != 0)
                {
                    for (CDCardEntity fromDB : context.allCards)
                    {
                        if (compareCards(fromDB, fromServer))
                        {
                            found = fromDB;
                            break;
                        }
                    }
                }
            }
        }
        return found;
    }

    /**
     * Scans the card's translations for the first one whose remote_id equals rid; returns null for
     * a null card, an empty list or no match. mergeCards uses it to see whether a local
     * translation still exists in the server copy of its card.
     */
    public CDTranslationEntity translationForRID(CDCardEntity card, int rid)
    {
        if (card != null && card.translations != null && card.translations.size() != 0)
        {
            CDTranslationEntity entity = null;
            for (CDTranslationEntity trans : card.translations)
            {
                if (trans.remote_id == rid)
                {
                    entity = trans;
                    break;
                }
            }
            return entity;
        }
        return null;
    }

    /**
     * Attribute counterpart of translationForRID: first attribute with the given remote_id, or
     * null when the card has none or none matches.
     */
    public CDAttributeEntity attributeForRID(CDCardEntity card, int rid)
    {
        if (card != null && card.attributes != null && card.attributes.size() != 0)
        {
            CDAttributeEntity entity = null;
            for (CDAttributeEntity attr : card.attributes)
            {
                if (attr.remote_id == rid)
                {
                    entity = attr;
                    break;
                }
            }
            return entity;
        }
        return null;
    }

    /**
     * The id map ridsToWord covers the whole context, not only cardFromDB, so a hit is taken as
     * is; only on a miss are cardFromDB's own translations scanned with compareTranslations.
     * Because cardFromDB must be non-null, every translation of a card with no local match comes
     * back null and is then inserted by synchronizeTranslation.
     */
    public CDTranslationEntity findExistingTranslation(CoreDataManager.QueryContext context,
                                                              CDCardEntity cardFromDB,
                                                              CDCardEntity cardFromServer,
                                                              CDTranslationEntity tFromServer)
    {
        CDTranslationEntity found = null;
        if (context != null &&
                cardFromDB != null &&
                cardFromServer != null &&
                tFromServer != null &&
                cardFromServer.remote_id != -1 &&
                tFromServer.remote_id != -1)
        {
            if (context.ridsToWord != null && context.ridsToWord.size() != 0 &&
                    context.ridsToWord.containsKey(tFromServer.remote_id))
            {
                found = context.ridsToWord.get(tFromServer.remote_id);
            }
            else
            {
                found = null;
                if (cardFromDB.translations != null && cardFromDB.translations.size() != 0)
                {
                    for (CDTranslationEntity trans : cardFromDB.translations)
                    {
                        if (compareTranslations(trans, tFromServer))
                        {
                            found = trans;
                            break;
                        }
                    }
                }
            }
        }

        return found;
    }

    /**
     * aFromServer must not be null: its remote_id is read in the map lookup without a check.
     * Unlike the translation lookup, a server remote id of -1 is not rejected here; it simply has
     * to be found in ridsToAttrs or matched by compareAttributes.
     */
    public CDAttributeEntity findExistingAttribute(CoreDataManager.QueryContext context,
                                                              CDCardEntity cardFromDB,
                                                              CDCardEntity cardFromServer,
                                                              CDAttributeEntity aFromServer)
    {
        CDAttributeEntity found = null;
        if (context != null &&
                cardFromDB != null &&
                cardFromServer != null)
        {
            if (context.ridsToAttrs != null && context.ridsToAttrs.size() != 0 &&
                    context.ridsToAttrs.containsKey(aFromServer.remote_id))
            {
                found = context.ridsToAttrs.get(aFromServer.remote_id);
            }
            else
            {
                found = null;
                if (cardFromDB.attributes != null && cardFromDB.attributes.size() != 0)
                {
                    for(CDAttributeEntity attr : cardFromDB.attributes)
                    {
                        if (compareAttributes(attr, aFromServer))
                        {
                            found = attr;
                            break;
                        }
                    }
                }
            }
        }
        return found;
    }

    /**
     * Null-aware equality: two nulls or the same reference give true, exactly one null gives
     * false, otherwise String.equals decides. Examples: (null, null) is true, ("a", null) is
     * false, ("a", "A") is false.
     */
    public boolean compareStrings(String first, String second)
    {
        boolean result = true;
        if ((first != null || second != null) && first != second)
        {
            if (first == null && second != null)
            {
                result = false;
            }
            else
            {
                if (first != null && second == null)
                {
                    result = false;
                }
                else
                {
                    result = first.equals(second);
                }
            }
        }
        return result;
    }

    /**
     * Duplicate test used by removeDublicateTrs: both texts must be non-empty, then they are
     * trimmed and compared ignoring case, so " Cat" and "cat " match. A null or empty text on
     * either side yields false, so empty translations are never treated as duplicates.
     */
    public boolean compareTrs(CDTranslationEntity first, CDTranslationEntity second)
    {
        return first != null && first.text != null && first.text.length() != 0 &&
                second != null && second.text != null && second.text.length() != 0 ?
                first.text.trim().equalsIgnoreCase(second.text.trim()) : false;
    }

    /**
     * Keeps the first occurrence of each translation by compareTrs and removes every later one,
     * both from the card's list and through rmTranslation, which deletes it locally and on the
     * server. Example: [cat, Dog, CAT] reaches i = 2, matches j = 0, drops CAT, and leaves [cat,
     * Dog].
     */
    public void removeDublicateTrs(CDCardEntity card)
    {
        // A list with fewer than two entries cannot contain duplicates, so it is left untouched.
        if (card != null && card.translations != null && card.translations.size() != 0 &&
                card.translations.size() >= 2)
        {
            // i is advanced only when nothing was removed, because remove(i) shifts the next
            // element into index i and it must be checked too.
            for(int i = 1; i < card.translations.size();)
            {
                boolean removed = false;
                for (int j = 0; j < i; ++j)
                {
                    CDTranslationEntity earlier = card.translations.get(j);
                    CDTranslationEntity later = card.translations.get(i);
                    if (compareTrs(earlier, later))
                    {
                        removed = true;
                        card.translations.remove(i);
                        // Each duplicate costs a synchronous network call, so this should not run
                        // on the main thread.
                        rmTranslation(later);

                        break;
                    }
                }

                if (removed == false)
                {
                    ++i;
                }
            }
        }
    }

    /**
     * Runs the full reconciliation and returns false at the first failed step, leaving the changes
     * already made in place; it returns true only after every card, translation and attribute has
     * been processed. Phase one walks the server cards and merges them into local data. Phase two
     * walks the cards loaded locally to upload new ones, delete ones the server dropped, and push
     * or prune their children.
     */
    public boolean mergeCards(SparseArray<CDCardEntity> cardsFromServer)
    {
        CoreDataManager.QueryContext context = new CoreDataManager.QueryContext();
        // The context is filled once here and read by the find helpers and by phase two; the same
        // entity objects are mutated throughout the pass rather than re-read.
        AppManager.defaultManager().cdManager.query(context);

        for (int i = 0; i < cardsFromServer.size(); ++i)
        {
            // The array is keyed by remote id, so it is walked by index and each key is used to
            // fetch its card.
            int key = cardsFromServer.keyAt(i);
            CDCardEntity cardFromServer = cardsFromServer.get(key);
            CDCardEntity cardFromDB = findExistingCard(context, cardFromServer);

            // synchronizeCard runs before the media check below, so even a failed sync still
            // updates image and sound before the method returns false.
            boolean cSuccess = synchronizeCard(cardFromDB, cardFromServer);
            //update image, if needed
            if (cardFromDB != null)
            {
                // When image or sound changed, the stored media for the local card id is removed
                // before the new value is saved.
                boolean sameImage = compareStrings(cardFromDB.image, cardFromServer.image);
                boolean sameSound = compareStrings(cardFromDB.sound, cardFromServer.sound);
                if (!sameImage)
                {
                    AppManager.defaultManager().cdManager.removeImageByCardId(cardFromDB._id);
                }
                if (!sameSound)
                {
                    AppManager.defaultManager().cdManager.removeSoundByCardId(cardFromDB._id);
                }

                // Image and sound always take the server values, whatever synchronizeCard decided
                // about the rest of the card.
                cardFromDB.image = cardFromServer.image;
                cardFromDB.sound = cardFromServer.sound;

                AppManager.defaultManager().cdManager.updateCard(cardFromDB, false, false);
            }

            if (!cSuccess)
            {
                return false;
            }

            // After a match, the server object carries the local row id and the local object the
            // server id, so either can be written back as the same record.
            if (cardFromServer != null && cardFromDB != null)
            {
                cardFromServer._id = cardFromDB._id;
                cardFromDB.remote_id = cardFromServer.remote_id;
            }

            // When no local card matched, cardFromDB is null, findExistingTranslation returns
            // null, and each server translation is inserted as new.
            if (cardFromServer.translations != null && cardFromServer.translations.size() != 0)
            {
                for (CDTranslationEntity fromServer : cardFromServer.translations)
                {
                    CDTranslationEntity fromDB = findExistingTranslation(context, cardFromDB, cardFromServer, fromServer);
                    // The local card_id is copied to the server translation before syncing, so an
                    // update built from the server copy keeps pointing at the local card row.
                    if (fromServer != null && fromDB != null)
                    {
                        fromServer.card_id = fromDB.card_id;
                        fromDB.remote_card_id = fromServer.remote_card_id;
                    }
                    boolean tSuccess = synchronizeTranslation(fromDB, fromServer);
                    if (!tSuccess)
                    {
                        return false;
                    }

                    if (fromServer != null && fromDB != null)
                    {
                        fromServer._id = fromDB._id;
                        fromDB.remote_id = fromServer.remote_id;
                    }
                }
            }

            // Both lists are pruned; the server copy matters because phase two looks translations
            // up in cardsFromServer through translationForRID.
            removeDublicateTrs(cardFromDB);
            removeDublicateTrs(cardFromServer);

            // Attributes follow the same match, link, sync and cross-link steps as translations,
            // without duplicate removal.
            if (cardFromServer.attributes != null && cardFromServer.attributes.size() != 0)
            {
                for (CDAttributeEntity fromServer : cardFromServer.attributes)
                {
                    CDAttributeEntity fromDB = findExistingAttribute(context, cardFromDB, cardFromServer, fromServer);

                    if (fromServer != null && fromDB != null)
                    {
                        fromServer.card_id = fromDB.card_id;
                        fromDB.remote_card_id = fromServer.remote_card_id;
                    }

                    boolean aSuccess = synchronizeAttribute(fromDB, fromServer);
                    if (!aSuccess)
                    {
                        return false;
                    }

                    if (fromServer != null && fromDB != null)
                    {
                        fromServer._id = fromDB._id;
                        fromDB.remote_id = fromServer.remote_id;
                    }
                }
            }
        }

        // allCards still holds the cards as loaded at the start of the pass, so cards inserted
        // from the server in phase one are not revisited here.
        for (CDCardEntity card : context.allCards)
        {
            // A card created offline that was never uploaded is sent now with its first
            // translation; one without translations stays local.
            boolean uploaded = false;
            if (card.remote_id == -1 && !card.isSynchronized && !card.isRemoved && card.translations != null && card.translations.size() != 0)
            {
                // addCard is given only the first translation; the remaining ones are handled by
                // the translation loop below, which still runs for this card because uploaded
                // keeps it out of the delete branch.
                int error = AppManager.defaultManager().networkManager.addCard(card, card.translations.get(0));
                if (error != 0)
                {
                    return false;
                }
                // Marked synchronized only after a zero error code; a failure returns false and
                // the card keeps remote_id -1 and isSynchronized false for the next pass.
                card.isSynchronized = true;
                AppManager.defaultManager().cdManager.updateCard(card, false, false);
                uploaded = true;
            }

            // cardsFromServer is keyed by remote id. A card the server has an id for but did not
            // return is deleted locally; one uploaded just now is kept.
            if (!uploaded && card.remote_id != -1 && cardsFromServer.get(card.remote_id) == null)
            {
                // The server has an id for this card but did not return it, so the server no
                // longer has it and it is deleted locally.
                AppManager.defaultManager().cdManager.removeCard(card);
            }
            else
            {
                if (card.translations != null && card.translations.size() > 0)
                {
                    for (CDTranslationEntity trans : card.translations)
                    {
                        // Every translation is pointed at the card's current remote id before any
                        // network call, including a card uploaded earlier in this loop.
                        trans.remote_card_id = card.remote_id;
                        // Three cases: a live translation without a server id or with pending
                        // changes is sent; a removed one is deleted on the server and then
                        // locally; a synchronized one is deleted locally if the server copy of its
                        // card no longer lists it.
                        if ((trans.remote_id == -1 || !trans.isSynchronized) && !trans.isRemoved)
                        {
                            int error = AppManager.defaultManager().networkManager.addTranslation(trans);
                            if (error != 0)
                            {
                                return false;
                            }
                            trans.isSynchronized = true;
                            AppManager.defaultManager().cdManager.updateTranslation(trans);
                        }
                        else
                        {
                            if (trans.isRemoved)
                            {
                                // The local row is deleted only after the server accepts the
                                // removal; on error the pass stops with the translation still
                                // flagged removed.
                                int error = AppManager.defaultManager().networkManager.rmTranslation(trans);
                                if (error != 0)
                                {
                                    return false;
                                }
                                trans.isRemoved = true;
                                trans.isSynchronized = true;
                                AppManager.defaultManager().cdManager.removeTranslation(trans);
                            }
                            else
                            {
                                // Pruning needs the server copy of the card; a card absent from
                                // cardsFromServer leaves its synchronized translations untouched.
                                if (card.remote_id != -1 && cardsFromServer.get(card.remote_id) != null)
                                {
                                    CDCardEntity remoteCard = cardsFromServer.get(card.remote_id);
                                    CDTranslationEntity remoteTrans = translationForRID(remoteCard, trans.remote_id);
                                    if (remoteTrans == null)
                                    {
                                        AppManager.defaultManager().cdManager.removeTranslation(trans);
                                    }
                                }
                            }
                        }
                    }
                }

                if (card.attributes != null && card.attributes.size() != 0)
                {
                    for (CDAttributeEntity attr : card.attributes)
                    {
                        attr.remote_card_id = card.remote_id;

                        // The branches run in the opposite order to the translation loop:
                        // synchronized attributes with a server id, and removed ones, come first,
                        // and everything else is sent with addAttr. A removed attribute goes to
                        // rmAttr whatever its remote id.
                        if ((attr.remote_id != -1 && attr.isSynchronized) || attr.isRemoved) {
                            if (attr.isRemoved) {
                                int error = AppManager.defaultManager().networkManager.rmAttr(attr);
                                if (error != 0) {
                                    return false;
                                }
                                attr.isRemoved = true;
                                attr.isSynchronized = true;
                                AppManager.defaultManager().cdManager.removeAttribute(attr);
                            } else {
                                // As with translations, a synchronized attribute missing from the
                                // server copy of its card is deleted locally only.
                                if (cardsFromServer.get(card.remote_id) != null) {
                                    CDCardEntity remoteCard = cardsFromServer.get(card.remote_id);
                                    CDAttributeEntity remoteAttr = attributeForRID(remoteCard, attr.remote_id);
                                    if (remoteAttr == null)
                                    {
                                        AppManager.defaultManager().cdManager.removeAttribute(attr);
                                    }
                                }
                            }
                        } else {
                            int error = AppManager.defaultManager().networkManager.addAttr(attr);
                            if (error != 0) {
                                return false;
                            }
                            attr.isSynchronized = true;
                            AppManager.defaultManager().cdManager.updateAttribute(attr);
                        }
                    }
                }
            }
        }

        // Cached training data is dropped and the presenter is notified only after a fully
        // successful pass; every early return false skips both.
        TrainingManager.getInstance().invalidateCache();
        Presenter.getInst().sendViewMessage(17);

        return true;
    }

    /**
     * Decides how one card pair is reconciled and returns whether that step succeeded; both null
     * gives false. Cases: equal and synchronized needs nothing; no local card inserts the server
     * copy; a local-only unsynchronized card is uploaded; a local-only card that is synchronized
     * or removed is deleted locally; equal but unsynchronized adopts the server id; a removed card
     * is deleted on the server and then locally; a differing synchronized card takes the server
     * values; a differing unsynchronized card pushes its own values.
     */
    public boolean synchronizeCard(CDCardEntity fromDB, CDCardEntity fromServer)
    {
        boolean synced = false;

        if (fromDB != null || fromServer != null)
        {
            boolean isCardEqual = compareCards(fromDB, fromServer);
            // compareCards is true only when both cards are non-null, so fromDB can be read here
            // without a null check.
            if (isCardEqual && !fromDB.isRemoved && fromDB.isSynchronized)
            {
                synced = true;
            }
            else
            {
                if (fromDB == null && fromServer != null)
                {
                    fromServer.isSynchronized = true;
                    fromServer.isRemoved = false;
                    // Clearing _id makes the local insert create a new row for the server card,
                    // which is stored already synchronized.
                    fromServer._id = -1;
                    AppManager.defaultManager().cdManager.insertCard(fromServer);

                    synced = true;
                }
                else
                {
                    if (fromDB != null && !fromDB.isSynchronized && !fromDB.isRemoved && fromServer == null)
                    {
                        // Inside this branch isSynchronized is already false, so the reset runs
                        // only for a card that still has a remote id, clearing it before the card
                        // is uploaded as new.
                        if (fromDB.isSynchronized || fromDB.remote_id != -1)
                        {
                            fromDB.isSynchronized = false;
                            fromDB.remote_id = -1;
                            AppManager.defaultManager().cdManager.updateCard(fromDB, false, false);
                        }

                        // The card must have at least one translation; get(0) on an empty list
                        // throws IndexOutOfBoundsException.
                        int error = AppManager.defaultManager().networkManager.addCard(fromDB, fromDB.translations.get(0));
                        if (error != 0)
                        {
                            synced = false;
                        }
                        else
                        {
                            fromDB.isSynchronized = true;
                            AppManager.defaultManager().cdManager.updateCard(fromDB, false, false);

                            synced = true;
                        }
                    }
                    else
                    {
                        // fromDB is non-null from here on, since the both-null and no-local-card
                        // cases were handled above. The local delete does not return early; the
                        // checks below still run on the same fromDB.
                        if (fromDB != null &&
                                (fromDB.isSynchronized || fromDB.isRemoved) &&
                                fromServer == null)
                        {
                            AppManager.defaultManager().cdManager.removeCard(fromDB);
                        }

                        if (isCardEqual && !fromDB.isSynchronized && !fromDB.isRemoved)
                        {
                            fromDB.isSynchronized = true;
                            fromDB.isRemoved = false;
                            // Content already matches, so only the server id and the flags change
                            // locally; nothing is sent.
                            fromDB.remote_id = fromServer.remote_id;
                            AppManager.defaultManager().cdManager.updateCard(fromDB, false, false);
                            synced = true;
                        }
                        else
                        {
                            if (fromDB.isRemoved)
                            {
                                // The server removal comes first; the local row is deleted only
                                // when it returns 0, so a failure keeps the removal pending for
                                // the next pass.
                                int error = AppManager.defaultManager().networkManager.rmCard(fromDB);
                                if (error != 0)
                                {
                                    synced = false;
                                }
                                else
                                {
                                    fromDB.isRemoved = true;
                                    fromDB.isSynchronized = true;
                                    AppManager.defaultManager().cdManager.removeCard(fromDB);
                                    synced = true;
                                }
                            }
                            else
                            {
                                if (!isCardEqual && fromDB.isSynchronized)
                                {
                                    // The server wins when the local card has no pending changes:
                                    // its values are copied in and saved.
                                    fromDB.updateFromServer(fromServer);
                                    AppManager.defaultManager().cdManager.updateCard(fromDB, false, false);
                                    synced = true;
                                }
                                else
                                {
                                    if (!fromDB.isSynchronized)
                                    {
                                        // The local side wins when it has pending changes: it
                                        // takes the server id so the network update targets the
                                        // matched server record.
                                        fromDB.remote_id = fromServer.remote_id;
                                        int error = AppManager.defaultManager().networkManager.updateCard(fromDB);
                                        if (error != 0)
                                        {
                                            synced = false;
                                        }
                                        else
                                        {
                                            fromDB.isSynchronized = true;
                                            AppManager.defaultManager().cdManager.updateCard(fromDB, false, false);
                                            synced = true;
                                        }
                                    }
                                    else
                                    {
                                        if (fromDB.isSynchronized)
                                        {
                                            if (fromDB.remote_id != fromDB.remote_id)
                                            {
                                                synced = false;
                                            }
                                            else
                                            {
                                                synced = true;
                                            }
                                        }
                                        else
                                        {
                                            synced = false;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return synced;
    }

    /**
     * Reconciles one translation pair with the same idea as synchronizeCard, but checks local
     * removal before comparing content. It returns false only when both are null or a network call
     * fails. Equal and synchronized needs no work and returns true.
     */
    public boolean synchronizeTranslation(CDTranslationEntity fromDB, CDTranslationEntity fromServer)
    {
        boolean synced = false;
        if (fromDB != null || fromServer != null)
        {
            if (fromDB == null && fromServer != null)
            {
                fromServer.isSynchronized = true;
                fromServer.isRemoved = false;
                // fromServer.card must be set, and its _id must already be the local card row id,
                // because it becomes the foreign key of the inserted row.
                fromServer.card_id = fromServer.card._id;
                AppManager.defaultManager().cdManager.insertTranslation(fromServer);

                synced = true;
            }
            else
            {
                // The server no longer has the translation and the local one has nothing to send
                // except possibly a removal, so it is deleted locally only.
                if (fromDB != null &&
                        (fromDB.isSynchronized || fromDB.isRemoved) &&
                        fromServer == null)
                {
                    fromDB.isSynchronized = true;
                    fromDB.isRemoved = true;
                    AppManager.defaultManager().cdManager.removeTranslation(fromDB);

                    synced = true;
                }
                else
                {
                    // Only an unsynchronized local translation reaches here; it is flagged
                    // unsynchronized before the upload so a failed call leaves it for a later
                    // pass.
                    if (fromDB != null && fromServer == null)
                    {
                        if (fromDB.isSynchronized)
                        {
                            fromDB.isSynchronized = false;
                            AppManager.defaultManager().cdManager.updateTranslation(fromDB);
                        }

                        int error = AppManager.defaultManager().networkManager.addTranslation(fromDB);
                        if (error != 0)
                        {
                            synced = false;
                        }
                        else
                        {
                            fromDB.isSynchronized = true;
                            fromDB.isRemoved = false;
                            AppManager.defaultManager().cdManager.updateTranslation(fromDB);

                            synced = true;
                        }
                    }
                    else
                    {
                        // Both sides are non-null here, since every case with a null side returned
                        // above.
                        if (fromDB.isRemoved)
                        {
                            int error = AppManager.defaultManager().networkManager.rmTranslation(fromDB);
                            if (error != 0)
                            {
                                synced = false;
                            }
                            else
                            {
                                fromDB.isRemoved = true;
                                fromDB.isSynchronized = true;
                                AppManager.defaultManager().cdManager.removeTranslation(fromDB);

                                synced = true;
                            }

                        }
                        else
                        {
                            // Four outcomes by equality and sync state. Equal but unsynchronized
                            // adopts the server id. Differing but synchronized takes server
                            // values. Differing and unsynchronized sends local values. Equal and
                            // synchronized needs no work. Example: local "cat" unsynchronized
                            // against server "Cat" is equal, so only the remote id is copied.
                            boolean isEqual = compareTranslations(fromDB, fromServer);
                            if (isEqual && !fromDB.isSynchronized)
                            {
                                fromDB.remote_id = fromServer.remote_id;
                                fromDB.isSynchronized = true;
                                fromDB.isRemoved = false;
                                AppManager.defaultManager().cdManager.updateTranslation(fromDB);
                                synced = true;
                            }
                            else
                            {
                                if (!isEqual && fromDB.isSynchronized)
                                {
                                    fromDB.updateFromServer(fromServer);
                                    fromDB.isSynchronized = true;
                                    fromDB.isRemoved = false;
                                    AppManager.defaultManager().cdManager.updateTranslation(fromDB);
                                    synced = true;
                                }
                                else
                                {
                                    if (!isEqual && !fromDB.isSynchronized)
                                    {
                                        int error = AppManager.defaultManager().networkManager.addTranslation(fromDB);
                                        if (error != 0)
                                        {
                                            synced = false;
                                        }
                                        else
                                        {
                                            fromDB.isSynchronized = true;
                                            fromDB.isRemoved = false;
                                            AppManager.defaultManager().cdManager.updateTranslation(fromDB);
                                            synced = true;
                                        }
                                    }
                                    else
                                    {
                                        synced = true;
                                    }
                                }
                            }

                        }
                    }
                }
            }
        }
        return synced;
    }

    /**
     * Attribute counterpart of synchronizeTranslation with the same case order, using
     * compareAttributes, addAttr, rmAttr and the attribute database calls; it returns false only
     * for two nulls or a failed network call.
     */
    public boolean synchronizeAttribute(CDAttributeEntity fromDB, CDAttributeEntity fromServer)
    {
        boolean synced = false;
        if (fromDB != null || fromServer != null)
        {
            if (fromDB == null && fromServer != null)
            {
                fromServer.isSynchronized = true;
                fromServer.isRemoved = false;
                // As for translations, the parent object's _id becomes the attribute's card_id, so
                // the parent must already hold the local row id.
                fromServer.card_id = fromServer.card._id;
                AppManager.defaultManager().cdManager.insertAttribute(fromServer);

                synced = true;
            }
            else
            {
                if (fromDB != null &&
                        (fromDB.isSynchronized || fromDB.isRemoved) &&
                        fromServer == null)
                {
                    fromDB.isSynchronized = true;
                    fromDB.isRemoved = true;
                    AppManager.defaultManager().cdManager.removeAttribute(fromDB);

                    synced = true;
                }
                else
                {
                    if (fromDB != null && fromServer == null)
                    {
                        if (fromDB.isSynchronized)
                        {
                            fromDB.isSynchronized = false;
                            AppManager.defaultManager().cdManager.updateAttribute(fromDB);
                        }

                        int error = AppManager.defaultManager().networkManager.addAttr(fromDB);
                        if (error != 0)
                        {
                            synced = false;
                        }
                        else
                        {
                            fromDB.isSynchronized = true;
                            fromDB.isRemoved = false;
                            AppManager.defaultManager().cdManager.updateAttribute(fromDB);

                            synced = true;
                        }
                    }
                    else
                    {
                        if (fromDB.isRemoved)
                        {
                            int error = AppManager.defaultManager().networkManager.rmAttr(fromDB);
                            if (error != 0)
                            {
                                synced = false;
                            }
                            else
                            {
                                fromDB.isRemoved = true;
                                fromDB.isSynchronized = true;
                                AppManager.defaultManager().cdManager.removeAttribute(fromDB);

                                synced = true;
                            }

                        }
                        else
                        {
                            // With compareAttributes, two attributes count as equal only when name
                            // and value both match ignoring case and the local remote id is unset
                            // or the same.
                            boolean isEqual = compareAttributes(fromDB, fromServer);
                            if (isEqual && !fromDB.isSynchronized)
                            {
                                fromDB.remote_id = fromServer.remote_id;
                                fromDB.isSynchronized = true;
                                fromDB.isRemoved = false;
                                AppManager.defaultManager().cdManager.updateAttribute(fromDB);
                                synced = true;
                            }
                            else
                            {
                                if (!isEqual && fromDB.isSynchronized)
                                {
                                    fromDB.updateFromServer(fromServer);
                                    fromDB.isSynchronized = true;
                                    fromDB.isRemoved = false;
                                    AppManager.defaultManager().cdManager.updateAttribute(fromDB);
                                    synced = true;
                                }
                                else
                                {
                                    if (!isEqual && !fromDB.isSynchronized)
                                    {
                                        int error = AppManager.defaultManager().networkManager.addAttr(fromDB);
                                        if (error != 0)
                                        {
                                            synced = false;
                                        }
                                        else
                                        {
                                            fromDB.isSynchronized = true;
                                            fromDB.isRemoved = false;
                                            AppManager.defaultManager().cdManager.updateAttribute(fromDB);
                                            synced = true;
                                        }
                                    }
                                    else
                                    {
                                        synced = true;
                                    }
                                }
                            }

                        }
                    }
                }
            }
        }
        return synced;
    }

    /**
     * Finds the stored card that a new card should merge into. It returns the card itself if it
     * already has a row id or no stored card has the same source, and the first stored card with
     * that source otherwise; a null card or empty source yields null. insertCard tells the cases
     * apart by reference identity.
     */
    public CDCardEntity mergeCard(CDCardEntity card)
    {
        CDCardEntity existingCard = null;
        if (card != null && card.source != null && card.source.length() != 0)
        {
            if (card._id != -1)
            {
                existingCard = card;
            }
            else
            {
                CoreDataManager.QueryContext context = new CoreDataManager.QueryContext();
                context.cQuery = true;
                context.tQuery = false;
                context.aQuery = false;
                // DatabaseUtils.sqlEscapeString wraps the text in single quotes and doubles any
                // inner quote, so a source like O'Neil becomes the literal 'O''Neil' in the
                // selection.
                context.cSelection = "source_cdce=" + DatabaseUtils.sqlEscapeString(card.source);
                AppManager.defaultManager().cdManager.query(context);

                if (context.allCards == null || context.allCards.size() == 0)
                {
                    //no such card, just insert it
                    existingCard = card;
                }
                else
                {
                    //we have card, merge it with current flow
                    existingCard = context.allCards.get(0);
                    // The same context is reused to load only translations and attributes of the
                    // found card; the loop below reads existingCard.translations, which this query
                    // fills.
                    context.cQuery = false;
                    context.tQuery = true;
                    context.aQuery = true;
                    context.tSelection = "_id_card_cdte2cdce=" + existingCard._id;
                    context.aSelection = "_id_card_cdae2cdce=" + existingCard._id;

                    AppManager.defaultManager().cdManager.query(context);

                    //now update all relations
                    if (existingCard.translations != null && existingCard.translations.size() != 0)
                    {
                        for (CDTranslationEntity trans : existingCard.translations)
                        {
                            // These changes relink the translations to the existing card in memory
                            // only; no database or network write happens in this method.
                            trans.card_id = existingCard._id;
                            trans.remote_card_id = existingCard.remote_id;
                            trans.card = existingCard;
                            trans.isSynchronized = false;
                            trans.isRemoved = false;
                        }
                    }
                }
            }
        }

        return existingCard;
    }

    /**
     * A null card is ignored. When mergeCard returns the same object there is no earlier card with
     * this source, so the whole card is inserted; otherwise each incoming translation is attached
     * to the stored card and inserted on its own. card.translations must be non-null on that path,
     * and the incoming card's attributes are not inserted there.
     */
    public void insertCard(CDCardEntity card)
    {
        if (card != null)
        {
            CDCardEntity mergedCard = mergeCard(card);
            if (mergedCard == card)
            {
                _insertCard(card);
            }
            else
            {
                // insertTranslation skips any translation that already has a row id or has empty
                // text, so only new, non-empty ones are added.
                for (CDTranslationEntity trans : card.translations)
                {
                    trans.card = mergedCard;
                    trans.card_id = mergedCard._id;
                    insertTranslation(trans);
                }
            }
        }
    }

    /**
     * True only for two different objects by equals whose texts are non-empty and equal ignoring
     * case; unlike compareTrs there is no trimming, so "Cat" and "cat " do not match.
     */
    @Deprecated
    public boolean compareLocalTranslations(CDTranslationEntity first, CDTranslationEntity second)
    {
        return (first != null && second != null) && (!TextUtils.isEmpty(first.text) && !TextUtils.isEmpty(second.text)) &&
                !first.equals(second) ? first.text.equalsIgnoreCase(second.text) : false;
    }

    /**
     * Appends each incoming translation that has no case-insensitive text match in existing,
     * mutating and returning that same list. If either list is null or empty the result is null.
     * Example: existing [cat], incoming [CAT, dog] gives [cat, dog].
     */
    public List<CDTranslationEntity> mergeTranslations(List<CDTranslationEntity> existing, List<CDTranslationEntity> incoming)
    {
        List<CDTranslationEntity> result = null;
        if (existing != null && existing.size() != 0)
        {
            if (incoming != null && incoming.size() != 0)
            {
                for (CDTranslationEntity newTrans : incoming)
                {
                    boolean needAdd = true;
                    for (CDTranslationEntity existingTrans : existing)
                    {
                        if (compareLocalTranslations(existingTrans, newTrans))
                        {
                            needAdd = false;
                            break;
                        }
                    }
                    if (needAdd)
                    {
                        existing.add(newTrans);
                    }
                }
                result = existing;
            }
        }
        return result;
    }

    /**
     * Inserts a brand-new card (row id -1, non-empty source, at least one translation) locally
     * first, with every flag reset and every remote id cleared. It then uploads the card with its
     * first translation. Only if that succeeds are the remaining translations and attributes sent
     * one by one, stopping at the first error, so anything not yet sent stays unsynchronized.
     */
    public void _insertCard(CDCardEntity card)
    {
        if (card != null &&
                card.source != null && card.source.length() != 0 &&
                card.translations != null && card.translations.size() != 0 &&
                card._id == -1)
        {
            card.isSynchronized = false;
            card.isRemoved = false;
            card.remote_id = -1;
            for (CDTranslationEntity trans : card.translations)
            {
                trans.isSynchronized = false;
                trans.isRemoved = false;
                trans.remote_id = -1;
            }

            if (card.attributes != null && card.attributes.size() != 0)
            {
                for (CDAttributeEntity attr : card.attributes)
                {
                    attr.isSynchronized = false;
                    attr.isRemoved = false;
                    attr.remote_id = -1;
                }
            }
            //insert into local DB
            AppManager.defaultManager().cdManager.insertCard(card);

            //insert on server
            int error = AppManager.defaultManager().networkManager.addCard(card, card.translations.get(0));
            // If addCard fails the card keeps remote_id -1 and isSynchronized false with
            // translations attached, which is exactly what the upload step in mergeCards looks
            // for.
            if (error == 0)
            {
                card.isSynchronized = true;
                card.isRemoved = false;
                card.translations.get(0).isSynchronized = true;
                card.translations.get(0).isRemoved = false;
                AppManager.defaultManager().cdManager.updateCard(card, false, false);
                AppManager.defaultManager().cdManager.updateTranslation(card.translations.get(0));

                int count = card.translations.size();
                // Starts at 1 because the first translation was sent together with the card.
                for (int i = 1 ; i < count ; ++i)
                {
                    CDTranslationEntity trans = card.translations.get(i);
                    error = AppManager.defaultManager().networkManager.addTranslation(trans);
                    if (error != 0)
                    {
                        return;
                    }
                    AppManager.defaultManager().cdManager.updateTranslation(trans);
                }

                if (card.attributes != null && card.attributes.size() != 0)
                {
                    for (CDAttributeEntity attr : card.attributes) {
                        error = AppManager.defaultManager().networkManager.addAttr(attr);
                        if (error != 0) {
                            return;
                        }
                        AppManager.defaultManager().cdManager.updateAttribute(attr);
                    }
                }
            }
        }
    }

    /**
     * Saves the translation as unsynchronized, sends it with addTranslation, and marks it
     * synchronized only on error code 0; null or empty text is ignored.
     */
    public void updateTranslation(CDTranslationEntity trans)
    {
        if (trans != null && trans.text != null && trans.text.length() != 0)
        {
            trans.isSynchronized = false;
            AppManager.defaultManager().cdManager.updateTranslation(trans);
            int error = AppManager.defaultManager().networkManager.addTranslation(trans);
            if (error == 0)
            {
                trans.isSynchronized = true;
                AppManager.defaultManager().cdManager.updateTranslation(trans);
            }
        }
    }

    /**
     * Null name or value is replaced by the text "<null>" before saving, then the attribute is
     * stored unsynchronized, sent with addAttr, and marked synchronized on success. The database
     * call takes a list, hence the single-element list.
     */
    public void updateAttribute(CDAttributeEntity attr)
    {
        if (attr != null)
        {
            if (attr.name == null)
            {
                attr.name = "<null>";
            }
            if (attr.value == null)
            {
                attr.value = "<null>";
            }
            attr.isSynchronized = false;

            List<CDAttributeEntity> attrs = new ArrayList<>(2);
            attrs.add(attr);
            AppManager.defaultManager().cdManager.updateAttributes(attrs, false);

            int error = AppManager.defaultManager().networkManager.addAttr(attr);
            if (error == 0)
            {
                attr.isSynchronized = true;
                AppManager.defaultManager().cdManager.updateAttributes(attrs, false);
            }
        }
    }

    public void insertTranslation(CDTranslationEntity trans)
    {
        if (trans != null &&
                trans.text != null && trans.text.length() != 0 &&
                trans._id == -1 &&
                trans.card != null)
        {
            trans.isRemoved = false;
            trans.isSynchronized = false;
            trans.remote_id = -1;

            AppManager.defaultManager().cdManager.insertTranslation(trans);

            if (trans.card.remote_id == -1)
            {
                int error = AppManager.defaultManager().networkManager.addCard(trans.card, trans);
                if (error == 0)
                {
                    AppManager.defaultManager().cdManager.updateCard(trans.card, false, false);
                    AppManager.defaultManager().cdManager.updateTranslation(trans);
                }
            }
            else
            {
                int error = AppManager.defaultManager().networkManager.addTranslation(trans);
                if (error == 0 && trans.remote_id != -1)
                {
                    AppManager.defaultManager().cdManager.updateTranslation(trans);
                }
            }
        }
    }

    /**
     * An attribute never sent to the server is deleted locally, if it has a row. One with a server
     * id becomes a tombstone: it is flagged removed, saved, and then sent to rmAttr. The local row
     * is deleted only when rmAttr returns 0, so a failure leaves the tombstone for mergeCards,
     * whose removal branch retries rmAttr.
     */
    public void removeAttribute(CDAttributeEntity attr)
    {
        if (attr != null)
        {
            if (attr.remote_id == -1)
            {
                if (attr._id != -1)
                {
                    AppManager.defaultManager().cdManager.removeAttribute(attr);
                }
            }
            else
            {
                attr.isSynchronized = false;
                attr.isRemoved = true;
                // Non-empty placeholders keep the tombstone passing the non-empty name and value
                // checks in compareAttributes.
                attr.name = "removed_attr";
                attr.value = "removed_val";
                List<CDAttributeEntity> attrs = new ArrayList<>();
                attrs.add(attr);
                AppManager.defaultManager().cdManager.updateAttributes(attrs, true);

                int error = AppManager.defaultManager().networkManager.rmAttr(attr);
                if (error == 0)
                {
                    AppManager.defaultManager().cdManager.removeAttribute(attr);
                }
            }
        }
    }

    /**
     * The card is saved as removed and unsynchronized before the server call, so if rmCard fails
     * the removal branch of synchronizeCard can retry it. The card text and the error code are
     * written through FileUtils.write before and after the call.
     */
    public void rmCard(CDCardEntity card)
    {
        if (card != null)
        {
            card.isRemoved = true;
            card.isSynchronized = false;
            AppManager.defaultManager().cdManager.updateCard(card, false, false);
            FileUtils.write("Before remove card: " + card.toString());

            int error = AppManager.defaultManager().networkManager.rmCard(card);
            FileUtils.write("After remove card: " + card.toString() + "; error: " + error);
            if (error == 0)
            {
                AppManager.defaultManager().cdManager.removeCard(card);
            }
        }
    }

    /**
     * Same two-step removal as rmCard. On success the row is deleted and every id and the card
     * link are reset, so the object no longer refers to any stored row; on failure it stays
     * flagged removed and unsynchronized.
     */
    public void rmTranslation(CDTranslationEntity trans)
    {
        if (trans != null) {
            trans.isRemoved = true;
            trans.isSynchronized = false;
            AppManager.defaultManager().cdManager.updateTranslation(trans);

            int error = AppManager.defaultManager().networkManager.rmTranslation(trans);
            if (error == 0) {
                AppManager.defaultManager().cdManager.removeTranslation(trans);
                trans.isRemoved = true;
                trans.isSynchronized = true;
                trans.remote_id = -1;
                trans._id = -1;
                trans.card_id = -1;
                trans.remote_card_id = -1;
                trans.card = null;
            }
        }
    }

    /**
     * Only an unsynchronized card is saved and sent; a synchronized one skips straight to the
     * children. With updateChild, attributes that are unsynchronized or removed are sent through
     * addAttr, then each entry in removedAttrs goes through removeAttribute. A failed network call
     * returns at once and skips every later step, including removedAttrs.
     */
    public void updateCard(CDCardEntity card, boolean updateChild)
    {
        if (card != null && card.source != null && card.source.length() != 0)
        {
            if (!card.isSynchronized)
            {
                // A card without a remote id is saved unsynchronized and skips the network update
                // below; mergeCards uploads it.
                AppManager.defaultManager().cdManager.updateCard(card, true, false);
                // A failed card update returns before the children are touched, even when
                // updateChild is true.
                if (card.remote_id != -1)
                {
                    int error = AppManager.defaultManager().networkManager.updateCard(card);
                    if (error != 0)
                    {
                        return;
                    }
                    card.isSynchronized = true;
                    AppManager.defaultManager().cdManager.updateCard(card, false, false);
                }
            }

            if (updateChild)
            {
                if (card.attributes != null && card.attributes.size() != 0)
                {
                    for (CDAttributeEntity attr : card.attributes)
                    {
                        // A removed attribute here is also sent through addAttr, after being saved
                        // as unsynchronized.
                        if (!attr.isSynchronized || attr.isRemoved)
                        {
                            attr.isSynchronized = false;
                            List<CDAttributeEntity> attrs = new ArrayList<>(5);
                            attrs.add(attr);
                            AppManager.defaultManager().cdManager.updateAttributes(attrs, true);

                            int error = AppManager.defaultManager().networkManager.addAttr(attr);
                            if (error != 0)
                            {
                                return;
                            }
                        }
                    }
                }

                if (card.removedAttrs != null && card.removedAttrs.size() != 0)
                {
                    for (CDAttributeEntity attr : card.removedAttrs)
                    {
                        removeAttribute(attr);
                    }
                }
            }
        }
    }
}
