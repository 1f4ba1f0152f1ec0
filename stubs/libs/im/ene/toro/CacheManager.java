/*
 * Stand-in for the Toro library (im.ene.toro), which is not served: gives the key under which a
 * Container keeps the playback position of the player at an adapter position.
 */
package im.ene.toro;

public interface CacheManager {
    /**
     * Toro's interface also declares getOrderForKey.
     */
    Object getKeyForOrder(int order);
}
