/*
 * A process-wide publish/subscribe registry keyed by an event's exact runtime class. register adds
 * a subscriber at most once per type, post delivers to that type's subscribers in registration
 * order, and unregister removes a type's list once it is empty. All three methods synchronize on
 * the EventBus class, so callbacks run while that lock is held.
 */
package events;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EventBus {

    public interface Subscriber<T> {
        void onEvent(T event);
    }

    /**
     * This map is shared static state, read and changed only inside the synchronized methods.
     */
    private static final Map<Class<?>, List<Subscriber<?>>> subscribers = new HashMap<>();

    public static synchronized <T> void register(Class<T> type, Subscriber<T> subscriber) {
        List<Subscriber<?>> list = subscribers.get(type);
        if (list == null) {
            list = new ArrayList<>();
            subscribers.put(type, list);
        }
        // contains uses equals, so registering the same subscriber twice for one type leaves a
        // single entry.
        if (!list.contains(subscriber)) {
            list.add(subscriber);
        }
    }

    @SuppressWarnings("unchecked")
    public static synchronized <T> void post(T event) {
        // The lookup uses the exact class, so an event whose class is a subclass doesn't reach
        // subscribers of its supertype. A null event throws NullPointerException here.
        List<Subscriber<?>> list = subscribers.get(event.getClass());
        if (list == null) return;
        // Iterate a snapshot so a subscriber that unregisters during its
        // callback can't cause a ConcurrentModificationException.
        for (Subscriber<?> s : new ArrayList<Subscriber<?>>(list)) {
            ((Subscriber<T>) s).onEvent(event);
        }
    }

    public static synchronized <T> void unregister(Class<T> type, Subscriber<T> subscriber) {
        List<Subscriber<?>> list = subscribers.get(type);
        if (list != null) {
            list.remove(subscriber);
            // Dropping the empty list keeps unused types out of the map. A later register creates
            // a new list.
            if (list.isEmpty()) subscribers.remove(type);
        }
    }
}
