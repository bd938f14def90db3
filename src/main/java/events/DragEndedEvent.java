/*
 * A class with no fields or methods; its type alone is the message.
 */
package events;

public class DragEndedEvent {
}
