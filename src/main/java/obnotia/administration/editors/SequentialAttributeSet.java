package obnotia.administration.editors;

import java.util.Enumeration;
import java.util.NoSuchElementException;

import javax.swing.text.AttributeSet;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;

/**
 * An attribute set made of several sets that are searched in order; the first set that holds a
 * key gives its value. The sets are not copied, so later changes to them are seen.
 */
public class SequentialAttributeSet implements AttributeSet {

    AttributeSet[] attrs;

    public SequentialAttributeSet(AttributeSet[] attrs) {
        this.attrs = attrs;
    }

    /**
     * Inserts a set at the given position; a set inserted at 0 is searched before all others.
     */
    public synchronized void insertAttributeSetAt(AttributeSet as, int index) {
        // index must lie in 0..attrs.length, or arraycopy throws. Example: inserting at 1 into [a,
        // b] gives [a, as, b].
        AttributeSet[] newAttrs = new AttributeSet[attrs.length + 1];
        System.arraycopy(attrs, 0, newAttrs, 0, index);
        newAttrs[index] = as;
        System.arraycopy(attrs, index, newAttrs, index + 1, attrs.length - index);
        attrs = newAttrs;
    }

    public int getAttributeCount() {
        int n = 0;
        for (int i = 0; i < attrs.length; i++) {
            // A key held by several sets is counted once per set.
            n += attrs[i].getAttributeCount();
        }
        return n;
    }

    public boolean isDefined(Object key) {
        for (int i = 0; i < attrs.length; i++) {
            if (attrs[i].isDefined(key)) {
                return true;
            }
        }
        return false;
    }

    public boolean isEqual(AttributeSet attr) {
        return getAttributeCount() == attr.getAttributeCount() && containsAttributes(attr);
    }

    /**
     * The copy holds the value each key has here: later sets are added first so that earlier
     * ones overwrite them.
     */
    public AttributeSet copyAttributes() {
        MutableAttributeSet a = new SimpleAttributeSet();
        for (int i = attrs.length - 1; i >= 0; i--) {
            a.addAttributes(attrs[i]);
        }
        return a;
    }

    public Object getAttribute(Object key) {
        for (int i = 0; i < attrs.length; i++) {
            Object o = attrs[i].getAttribute(key);
            if (o != null) {
                return o;
            }
        }
        return null;
    }

    public Enumeration<?> getAttributeNames() {
        return new Enumeration<Object>() {
            int index = 0;
            // Starts at the first set that has names, and stays null when there are no sets.
            Enumeration<?> current = next(null);

            Enumeration<?> next(Enumeration<?> e) {
                // Skips sets whose names are used up or empty.
                while ((e == null || !e.hasMoreElements()) && index < attrs.length) {
                    e = attrs[index++].getAttributeNames();
                }
                return e;
            }

            public boolean hasMoreElements() {
                return current != null && current.hasMoreElements();
            }

            public Object nextElement() {
                if (!hasMoreElements()) {
                    throw new NoSuchElementException();
                }
                Object name = current.nextElement();
                // Advancing now lets hasMoreElements see whether any later set still has names.
                current = next(current);
                return name;
            }
        };
    }

    public boolean containsAttribute(Object name, Object value) {
        // value must not be null; a key missing here gives null and so false.
        return value.equals(getAttribute(name));
    }

    public boolean containsAttributes(AttributeSet attrs) {
        Enumeration<?> names = attrs.getAttributeNames();
        while (names.hasMoreElements()) {
            Object name = names.nextElement();
            // A key the given set holds but this one lacks makes the result false.
            if (!attrs.getAttribute(name).equals(getAttribute(name))) {
                return false;
            }
        }
        return true;
    }

    /**
     * The sets resolve their own parents, so the sequence has none of its own.
     */
    public AttributeSet getResolveParent() {
        return null;
    }
}
