package events;

/**
 * Posted on EventBus when a purchase grants hints and skips.
 */
public class RewardEvent {
}
