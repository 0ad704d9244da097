/*
 * Keeps a singleton map from integer event ids to observer lists. addObserver and removeObserver
 * edit the map under a lock. postNotificationName copies the id's list under that lock, then calls
 * each observer outside it with the posted arguments. An id with no observers is simply dropped.
 */
package ir.solreza.rightel.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * In-process observer bus: observers are called on the posting thread, in the order they were
 * added.
 */
public class NotificationCenter {

    /**
     * Static initializers run in textual order, so the ids run from 1 for messageReceivedByServer
     * to 6 for updatePackage. A new id added at the end gets the next number.
     */
    private static int totalEvents = 1;
    public static final int messageReceivedByServer = totalEvents++;
    public static final int newVersion = totalEvents++;
    public static final int downloadNewVersion = totalEvents++;
    public static final int refreshPackage = totalEvents++;
    public static final int showDialog = totalEvents++;
    public static final int updatePackage = totalEvents++;

    /**
     * Guarded by synchronizing on the map itself in every method that touches it.
     */
    private final Map<Integer, List<NotificationCenterDelegate>> observers = new HashMap<>();
    private static volatile NotificationCenter Instance = null;

    public interface NotificationCenterDelegate {
        void didReceivedNotification(int id, Object... args);
    }

    public static NotificationCenter getInstance() {
        NotificationCenter localInstance = Instance;
        if (localInstance == null) {
            synchronized (NotificationCenter.class) {
                localInstance = Instance;
                if (localInstance == null) {
                    Instance = localInstance = new NotificationCenter();
                }
            }
        }
        return localInstance;
    }

    public void postNotificationName(int id, Object... args) {
        List<NotificationCenterDelegate> delegates;
        synchronized (observers) {
            List<NotificationCenterDelegate> list = observers.get(id);
            if (list == null) {
                return;
            }
            // Observers are called from a copy, so one can add or remove observers during
            // dispatch. An observer removed during a post still receives that post.
            delegates = new ArrayList<>(list);
        }
        for (NotificationCenterDelegate delegate : delegates) {
            delegate.didReceivedNotification(id, args);
        }
    }

    public void addObserver(NotificationCenterDelegate observer, int id) {
        synchronized (observers) {
            List<NotificationCenterDelegate> list = observers.get(id);
            if (list == null) {
                observers.put(id, list = new ArrayList<>());
            }
            // Adding the same observer twice for one id is ignored, so it is called once per post.
            if (!list.contains(observer)) {
                list.add(observer);
            }
        }
    }

    public void removeObserver(NotificationCenterDelegate observer, int id) {
        synchronized (observers) {
            List<NotificationCenterDelegate> list = observers.get(id);
            if (list != null) {
                // Removal uses equals. An emptied list stays in the map, and a post for that id
                // then calls no one.
                list.remove(observer);
            }
        }
    }
}
