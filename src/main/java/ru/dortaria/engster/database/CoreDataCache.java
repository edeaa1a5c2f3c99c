/*
 * Caches image and sound entities in memory and indexes each one three ways: by its own id, by its
 * local card id and by its remote card id. addImage and addSound register an entity under every
 * key that is not -1, and the lookups return null when nothing is registered. Once a card has both
 * a local and a remote id, updateRID and updateCID copy an image entry from one card map to the
 * other. The dropCache methods remove images, while sounds are only added and looked up.
 */
package ru.dortaria.engster.database;

import java.util.HashMap;
import java.util.Map;

public class CoreDataCache {

    /**
     * The same image instance can sit in all three maps, and under extra card keys added by
     * updateRID or updateCID.
     */
    final Map<Integer, CDImageEntity> cdImageCache;
    final Map<Integer, CDImageEntity> cidToCdimage;
    final Map<Integer, CDImageEntity> ridToCdimage;
    final Map<Integer, CDSoundEntity> cdSoundCache;
    final Map<Integer, CDSoundEntity> cidToCdsound;
    final Map<Integer, CDSoundEntity> ridToCdsound;

    public CoreDataCache() {
        this.cdImageCache = new HashMap<>(50);
        this.cidToCdimage = new HashMap<>(50);
        this.ridToCdimage = new HashMap<>(50);
        this.cdSoundCache = new HashMap<>(50);
        this.cidToCdsound = new HashMap<>(50);
        this.ridToCdsound = new HashMap<>(50);
    }

    /**
     * A null argument is ignored. A later entity with the same key replaces the earlier one in
     * that map only; the earlier entity stays in any other map it was put in.
     */
    public void addImage(CDImageEntity cdImage) {
        if(cdImage != null) {
            if(cdImage._id != -1) {
                this.cdImageCache.put(Integer.valueOf(cdImage._id), cdImage);
            }

            if(cdImage.card_id != -1) {
                this.cidToCdimage.put(Integer.valueOf(cdImage.card_id), cdImage);
            }

            if(cdImage.remote_card_id != -1) {
                this.ridToCdimage.put(Integer.valueOf(cdImage.remote_card_id), cdImage);
            }
        }

    }

    public void addSound(CDSoundEntity cdSound) {
        if(cdSound != null) {
            if(cdSound._id != -1) {
                this.cdSoundCache.put(Integer.valueOf(cdSound._id), cdSound);
            }

            if(cdSound.card_id != -1) {
                this.cidToCdsound.put(Integer.valueOf(cdSound.card_id), cdSound);
            }

            if(cdSound.remote_card_id != -1) {
                this.ridToCdsound.put(Integer.valueOf(cdSound.remote_card_id), cdSound);
            }
        }

    }

    /**
     * Makes the image found by the card's local id reachable by its remote id too. The image's own
     * remote_card_id field is left unchanged.
     */
    public void updateRID(CDCardEntity card) {
        if(card != null && card._id != -1 && card.remote_id != -1) {
            CDImageEntity cdImage = this.cidToCdimage.get(Integer.valueOf(card._id));
            if(cdImage != null) {
                this.ridToCdimage.put(Integer.valueOf(card.remote_id), cdImage);
            }
        }

    }

    /**
     * Null values are never put into the maps, so this gives the same result as a plain get.
     */
    public CDImageEntity cdImageById(int id) {
        return this.cdImageCache.containsKey(Integer.valueOf(id))?this.cdImageCache.get(Integer.valueOf(id)):null;
    }

    public CDImageEntity cdImageByCid(int cid) {
        return this.cidToCdimage.containsKey(Integer.valueOf(cid))?this.cidToCdimage.get(Integer.valueOf(cid)):null;
    }

    public CDImageEntity cdImageByRid(int rid) {
        return this.ridToCdimage.containsKey(Integer.valueOf(rid))?this.ridToCdimage.get(Integer.valueOf(rid)):null;
    }

    public CDSoundEntity cdSoundById(int id) {
        return this.cdSoundCache.containsKey(Integer.valueOf(id))?this.cdSoundCache.get(Integer.valueOf(id)):null;
    }

    public CDSoundEntity cdSoundByCid(int cid) {
        return this.cidToCdsound.containsKey(Integer.valueOf(cid))?this.cidToCdsound.get(Integer.valueOf(cid)):null;
    }

    public CDSoundEntity cdSoundByRid(int rid) {
        return this.ridToCdsound.containsKey(Integer.valueOf(rid))?this.ridToCdsound.get(Integer.valueOf(rid)):null;
    }

    /**
     * The reverse of updateRID: the image found by the card's remote id is also put under its
     * local id.
     */
    public void updateCID(CDCardEntity card) {
        if(card != null && card.remote_id != -1 && card._id != -1) {
            CDImageEntity cdImage = this.ridToCdimage.get(Integer.valueOf(card.remote_id));
            if(cdImage != null) {
                this.cidToCdimage.put(Integer.valueOf(card._id), cdImage);
            }
        }

    }

    /**
     * Removes the entries under the card's two ids, then under every key stored in each image
     * found, so aliases added by updateRID and updateCID go too. Example: image _id 7 with card_id
     * 3 and remote_card_id -1, after updateRID for a card (3, remote 40), leaves all three maps
     * here. Sound entries are not touched.
     */
    public void dropCache(CDCardEntity card) {
        if(card != null) {
            CDImageEntity imageR = this.ridToCdimage.get(Integer.valueOf(card.remote_id));
            CDImageEntity imageC = this.cidToCdimage.get(Integer.valueOf(card._id));
            this.ridToCdimage.remove(Integer.valueOf(card.remote_id));
            this.cidToCdimage.remove(Integer.valueOf(card._id));
            if(imageR != null) {
                this.ridToCdimage.remove(Integer.valueOf(imageR.remote_card_id));
                this.cidToCdimage.remove(Integer.valueOf(imageR.card_id));
                this.cdImageCache.remove(Integer.valueOf(imageR._id));
            }

            if(imageC != null) {
                this.ridToCdimage.remove(Integer.valueOf(imageC.remote_card_id));
                this.cidToCdimage.remove(Integer.valueOf(imageC.card_id));
                this.cdImageCache.remove(Integer.valueOf(imageC._id));
            }
        }

    }

    /**
     * Removes the image only under its own three fields; keys added for it by updateRID or
     * updateCID under other card ids stay in the maps.
     */
    public void dropCache(CDImageEntity cdImage) {
        if(cdImage != null) {
            this.cdImageCache.remove(Integer.valueOf(cdImage._id));
            this.cidToCdimage.remove(Integer.valueOf(cdImage.card_id));
            this.ridToCdimage.remove(Integer.valueOf(cdImage.remote_card_id));
        }

    }
}
