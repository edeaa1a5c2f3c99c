/*
 * Implements a name-keyed publish/subscribe hub, reached through the shared instance from
 * defaultCenter(). Registrations are wrapped as entities that hold the observer strongly or
 * weakly, with a required name and an optional object filter. Each entity is kept in three
 * structures: a flat list, a per-name list that postNotification scans, and a per-observer list (a
 * WeakHashMap) that the remove methods use. Posting looks up the name's list, skips entities whose
 * weak observer is gone, and calls every observer whose filter accepts the posted object.
 */
package ru.dortaria.engster.logic;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class NSNotificationCenter {
	
	protected static NSNotificationCenter INSTANCE = null;
	
	/**
	 * Creates the instance on the first call and returns that same object on every later call.
	 */
	public static NSNotificationCenter defaultCenter() {
		NSNotificationCenter ret;
		if (INSTANCE == null) {
			ret = new NSNotificationCenter();
			INSTANCE = ret;
		} else {
			ret = INSTANCE;
		}
		
		return ret;
	}
	
	/**
	 * One registration; strong decides whether the observer is held by strongRef or only through
	 * weakRef, so exactly one of the two is set.
	 */
	protected class NSNotificationObserverEntity {
		final boolean strong;
		final WeakReference<NSNotificationObserver> weakRef;
		final NSNotificationObserver strongRef;
		final String nName;
		final Object nObject;
		
		/**
		 * Returns null for a weak registration whose observer has been collected, which is how
		 * callers detect dead entries.
		 */
		NSNotificationObserver get() {
			return (strong) ? strongRef : ((weakRef != null) ? weakRef.get() : null);
		}
		
		public NSNotificationObserverEntity(boolean strong, NSNotificationObserver o, String nName, Object nObject) {
			this.strong = strong;
			this.weakRef = (!strong) ? new WeakReference<NSNotificationObserver>(o) : null;
			this.strongRef = (strong) ? o : null;
			this.nName = nName;
			this.nObject = nObject;
		}
	}

	/**
	 * Every live entity in insertion order; the two maps below index the same entities by name and
	 * by observer.
	 */
	protected List<NSNotificationObserverEntity> observers;
	protected Map<String, List<NSNotificationObserverEntity>> keyToObservers;
	/**
	 * Keys are held weakly, so an observer registered only weakly drops out of this index once it
	 * is collected.
	 */
	protected Map<NSNotificationObserver, List<NSNotificationObserverEntity>> observerToEntity;
	
	
	public NSNotificationCenter() {
		observers = new ArrayList<NSNotificationObserverEntity>(100);
		keyToObservers = new HashMap<String, List<NSNotificationObserverEntity>>(50);
		observerToEntity = new WeakHashMap<NSNotificationObserver, List<NSNotificationObserverEntity>>(100);
	}
	
	
	public interface NSNotificationObserver {
		void nsObserveNotification(NSNotification notification);
	}
	
	public static class NSNotification {
		public final String name;
		public final Object object;
		public final Map<String, Object> dictionary;
		
		public NSNotification(String name, Object object, Map<String, Object> dic) {
			this.name = name;
			this.object = object;
			this.dictionary = dic;
		}
		
		public NSNotification(String name, Map<String, Object> dic) {
			this(name, null, dic);
		}
		
		public NSNotification(String name) {
			this(name, null, null);
		}
	}


	/**
	 * Accepts the entity only if its observer reference is present and its name is non-empty;
	 * otherwise it is silently ignored. A weak entity whose referent is already gone is also
	 * rejected. Adding the same observer and name twice creates two entities, so it would be
	 * notified twice.
	 */
	protected void addObserverEntity(NSNotificationObserverEntity entity) {
		if (entity == null) return;
		if ((!entity.strong || entity.strongRef != null) &&
			(entity.strong || (entity.weakRef != null && entity.weakRef.get() != null)) &&
			entity.nName != null && entity.nName.length() != 0) {
			
			
			observers.add(entity);
			
			List<NSNotificationObserverEntity> kList = keyToObservers.get(entity.nName);
			if (kList == null) {
				kList = new ArrayList<NSNotificationCenter.NSNotificationObserverEntity>(50);
				keyToObservers.put(entity.nName, kList);
			}
			kList.add(entity);
			
			// The observer is fetched again to key the per-observer index by the observer itself,
			// not by the entity.
			NSNotificationObserver reference = entity.get();
			List<NSNotificationObserverEntity> oList = observerToEntity.get(reference);
			if (oList == null) {
				oList = new ArrayList<NSNotificationObserverEntity>(50);
				observerToEntity.put(reference, oList);
			}
			oList.add(entity);
		}
	}
	
	
	public void addObserver(boolean strongRef, NSNotificationObserver o, String nName, Object nObject) {
		NSNotificationObserverEntity entity = new NSNotificationObserverEntity(strongRef, o, nName, nObject);
		addObserverEntity(entity);
	}
	
	public void addObserver(boolean strongRef, NSNotificationObserver o, String nName) {
		NSNotificationObserverEntity entity = new NSNotificationObserverEntity(strongRef, o, nName, null);
		addObserverEntity(entity);
	}
	
	/**
	 * Overloads without a strongRef flag register weakly, so the caller must keep its own
	 * reference to the observer.
	 */
	public void addObserver(NSNotificationObserver o, String nName) {
		NSNotificationObserverEntity entity = new NSNotificationObserverEntity(false, o, nName, null);
		addObserverEntity(entity);
	}
	
	
	public void addObserver(NSNotificationObserver o, String nName, Object nObject) {
		NSNotificationObserverEntity entity = new NSNotificationObserverEntity(false, o, nName, nObject);
		addObserverEntity(entity);
	}
	
	
	/**
	 * Null entity.nObject means "any object": an entity added with object X matches a post
	 * carrying X, while an entity added with no object matches posts with or without one.
	 */
	public boolean comparePost(NSNotificationObserverEntity entity, String name, Object object) {
		if (entity == null || entity.nName == null || entity.nName.length() == 0) return false;
		if (name == null || name.length() == 0)return false;
		if (!name.equals(entity.nName)) return false;
		if (entity.nObject == null) return true;
		if (entity.nObject != null && object == null) return false;
		if (object.equals(entity.nObject)) return true;
		
		return false;
	}
	
	
	public boolean comparePost(NSNotificationObserverEntity entity, NSNotification nsNotification) {
		return comparePost(entity, nsNotification.name, nsNotification.object);
	}
	
	
	/**
	 * Stricter than comparePost: the object must match exactly, so removing with a null object
	 * touches only entities registered with a null object.
	 */
	public boolean compareRemoving(NSNotificationObserverEntity entity, String name, Object object) {
		if (entity == null || entity.nName == null || entity.nName.length() == 0) return false;
		if (name == null || name.length() == 0)return false;
		if (!name.equals(entity.nName)) return false;
		if (entity.nObject == null && object != null) return false;
		if (entity.nObject != null && object == null) return false;
		if (object == null || object.equals(entity.nObject)) return true;
		
		return false;
	}
	
	
	/**
	 * Drops every registration of the observer from all three structures at once.
	 */
	protected void removeObserver(NSNotificationObserver o) {
		if (o == null) return;
		List<NSNotificationObserverEntity> oList = observerToEntity.get(o);
		if (oList != null) {
			observers.removeAll(oList);
			for (NSNotificationObserverEntity e : oList) {
				keyToObservers.get(e.nName).remove(e);
			}
			observerToEntity.remove(o);
		}
	}
	
	
	/**
	 * Removes only the observer's entities whose name and object pass compareRemoving; its
	 * per-observer entry stays, even if emptied.
	 */
	public void removeObserver(NSNotificationObserver o, String name, Object object) {
		if (o == null || name == null || name.length() == 0) return;
		List<NSNotificationObserverEntity> oList = observerToEntity.get(o);
		if (oList != null) {
			List<NSNotificationObserverEntity> rm = new ArrayList<NSNotificationCenter.NSNotificationObserverEntity>(oList.size() + 1);
			for (NSNotificationObserverEntity e : oList) {
				boolean cr = compareRemoving(e, name, object);
				if (cr) {
					rm.add(e);
					observers.remove(e);
					keyToObservers.get(e.nName).remove(e);
				}
			}
			oList.removeAll(rm);
		}
	}
	
	
	/**
	 * Empty or missing names are ignored; observers are called synchronously on the posting
	 * thread, in registration order.
	 */
	public void postNotification(NSNotification n) {
		if (n == null || n.name == null || n.name.length() == 0) return;
		List<NSNotificationObserverEntity> eList = keyToObservers.get(n.name);
		if (eList == null || eList.size() == 0) return;
		
		for (NSNotificationObserverEntity e : eList) {
			NSNotificationObserver o = e.get();
			if (o != null) {
				boolean p = comparePost(e, n);
				if (p) {
					o.nsObserveNotification(n);
				}
			}
		}
	}
	
	public void postNotification(String notificationName) {
		if (notificationName == null || notificationName.length() == 0) return;
		NSNotification n = new NSNotification(notificationName, null, null);
		postNotification(n);
	}
	
	public void postNotification(String notificationName, Object object) {
		if (notificationName == null || notificationName.length() == 0) return;
		NSNotification n = new NSNotification(notificationName, object, null);
		postNotification(n);
	}
	
	public void postNotification(String notificationName, Object object, Map<String, Object> dic) {
		if (notificationName == null || notificationName.length() == 0) return;
		NSNotification n = new NSNotification(notificationName, object, dic);
		postNotification(n);
	}
	
	
	/**
	 * Packs values into a map: the first value is stored under name, then the rest are read as
	 * key/value pairs. quickDic("a", 1, "b", 2) gives {a=1, b=2}; a trailing key with no value is
	 * dropped because the loop needs a value index below the length. Returns null when no values
	 * are given.
	 */
	public Map<String, Object> quickDic(String name, Object... objects) {
		if (objects == null || objects.length == 0) return null;
		
		Map<String, Object> ret = new HashMap<String, Object>(objects.length / 2 + 2);
		int iKey = -1;
		int iObject = iKey + 1;
		while (iObject < objects.length) {
			String key = (iKey == -1) ? name : (String)objects[iKey];
			Object object = objects[iObject];
			ret.put(key, object);
			
			iKey += 2;
			iObject += 2;
		}
		
		return ret;
	}
}
