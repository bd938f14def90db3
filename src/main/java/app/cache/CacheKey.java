/*
 * Mutable key pairing an item with two Mode and two Style values, usable in hashed and sorted
 * collections. compareTo and hashCode read the item's type and getId and each enum's getValue,
 * counting a null item or a null enum as 0. equals instead compares all five fields by reference.
 * set and copyFrom overwrite the fields in place.
 */
package app.cache;

import p0.AbTestRequests;
import p0.BannerListener;

public class CacheKey<T extends AbTestRequests> implements Comparable<CacheKey<T>> {
    public BannerListener.Mode first;
    public BannerListener.Mode second;
    public BannerListener.Style third;
    public BannerListener.Style fourth;
    public T item;

    public CacheKey(T t, BannerListener.Mode firstMode, BannerListener.Mode secondMode, BannerListener.Style thirdStyle, BannerListener.Style fourthStyle) {
        this.item = null;
        set(t, firstMode, secondMode, thirdStyle, fourthStyle);
    }

    public CacheKey(T t) {
        this(t, null, null, null, null);
    }

    /**
     * Leaves every field null, so compareTo treats all of them as 0 and hashCode returns 0.
     */
    public CacheKey() {
        this.item = null;
    }

    /**
     * Changing a key that is already stored in a hashed or sorted collection moves its hash and
     * its order.
     */
    public void set(T t, BannerListener.Mode firstMode, BannerListener.Mode secondMode, BannerListener.Style thirdStyle, BannerListener.Style fourthStyle) {
        this.item = t;
        this.first = firstMode;
        this.second = secondMode;
        this.third = thirdStyle;
        this.fourth = fourthStyle;
    }

    /**
     * Orders by item type, then id, then the four enums, returning the first raw difference it
     * finds; for example, types 5 and 2 give 3.
     */
    @Override
    public int compareTo(CacheKey<T> cacheKey) {
        if (cacheKey == this) {
            return 0;
        }
        T t = this.item;
        int type = t == null ? 0 : t.type;
        T other = cacheKey.item;
        int otherType = other == null ? 0 : other.type;
        if (type != otherType) {
            return type - otherType;
        }
        int id = t == null ? 0 : t.getId();
        int otherId = other == null ? 0 : other.getId();
        if (id != otherId) {
            return id - otherId;
        }
        // Unequal enums return the difference of their getValue results, so null against a value v
        // gives -v.
        if (this.first != cacheKey.first) {
            return (this.first == null ? 0 : this.first.getValue()) - (cacheKey.first == null ? 0 : cacheKey.first.getValue());
        }
        if (this.second != cacheKey.second) {
            return (this.second == null ? 0 : this.second.getValue()) - (cacheKey.second == null ? 0 : cacheKey.second.getValue());
        }
        if (this.third != cacheKey.third) {
            return (this.third == null ? 0 : this.third.getValue()) - (cacheKey.third == null ? 0 : cacheKey.third.getValue());
        }
        if (this.fourth != cacheKey.fourth) {
            return (this.fourth == null ? 0 : this.fourth.getValue()) - (cacheKey.fourth == null ? 0 : cacheKey.fourth.getValue());
        }
        return 0;
    }

    @Override
    public int hashCode() {
        T t = this.item;
        // Folds type, id and each enum value into a long, multiplying by 811 between them; nulls
        // add 0.
        long hash = ((t == null ? 0 : t.type) * 811L + (t == null ? 0 : t.getId())) * 811L;
        BannerListener.Mode firstMode = this.first;
        hash = (hash + (firstMode == null ? 0 : firstMode.getValue())) * 811L;
        BannerListener.Mode secondMode = this.second;
        hash = (hash + (secondMode == null ? 0 : secondMode.getValue())) * 811L;
        BannerListener.Style thirdStyle = this.third;
        hash = (hash + (thirdStyle == null ? 0 : thirdStyle.getValue())) * 811L;
        BannerListener.Style fourthStyle = this.fourth;
        hash = hash + (fourthStyle == null ? 0 : fourthStyle.getValue());
        // XORs the upper 32 bits onto the lower 32 before narrowing to int.
        return (int) ((hash >> 32) ^ hash);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof CacheKey)) {
            return false;
        }
        CacheKey cacheKey = (CacheKey) obj;
        return cacheKey.item == this.item && cacheKey.first == this.first && cacheKey.second == this.second && cacheKey.third == this.third && cacheKey.fourth == this.fourth;
    }

    /**
     * Copies references, so both keys then share one item object.
     */
    public <V extends T> void copyFrom(CacheKey<V> cacheKey) {
        this.item = cacheKey.item;
        this.first = cacheKey.first;
        this.second = cacheKey.second;
        this.third = cacheKey.third;
        this.fourth = cacheKey.fourth;
    }
}
