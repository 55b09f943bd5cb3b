/*
 * Presents one of two sources as a list through the j3.f_2 base: in mode 0 the elements are the
 * capture groups of a regex Matcher, and in mode 1 they are the items of a wrapped List. The
 * constructor that is called fixes the mode in a, and every override switches on it and casts b to
 * match.
 */
package G3;

import j3.G_2;
import j3.s_2;

import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.regex.Matcher;

public final class e_2 extends j3.f_2 {
    // 0: exposes the groups of a matcher, 1: wraps a list
    public final int a;
    /**
     * Holds either a D1.a_2 whose b field is a Matcher, or a List. The casts below assume that
     * this matches a and do not check it.
     */
    public final Object b;

    public e_2(D1.a_2 matchResult) {
        super();
        this.a = 0;
        this.b = matchResult;
    }

    @Override
    public boolean contains(Object obj) {
        switch (this.a) {
            case 0:
                // Group texts are always Strings, so a search for any other type can't succeed and
                // is answered without scanning.
                if (obj instanceof String) {
                    return super.contains((String) obj);
                }
                return false;
            default:
                return super.contains(obj);
        }
    }

    @Override
    public final Object get(int index) {
        switch (this.a) {
            case 0:
                // Matcher.group returns null for a group that took no part in the match, and that
                // null becomes an empty string. For example, the pattern (a)|(b) matching "b"
                // yields "" at index 1.
                String text = ((Matcher) ((D1.a_2) this.b).b).group(index);
                return text == null ? "" : text;
            default:
                return ((List) this.b).get(s_2.X0(index, this));
        }
    }

    @Override
    public final int getSize() {
        switch (this.a) {
            case 0:
                // groupCount leaves out group 0, the whole match, hence the +1. A pattern with two
                // groups gives a size of 3.
                return ((Matcher) ((D1.a_2) this.b).b).groupCount() + 1;
            default:
                return ((List) this.b).size();
        }
    }

    @Override
    public int indexOf(Object obj) {
        switch (this.a) {
            case 0:
                if (obj instanceof String) {
                    return super.indexOf((String) obj);
                }
                return -1;
            default:
                return super.indexOf(obj);
        }
    }

    @Override
    public Iterator iterator() {
        switch (this.a) {
            case 1:
                return new G_2(this, 0);
            default:
                return super.iterator();
        }
    }

    @Override
    public int lastIndexOf(Object obj) {
        switch (this.a) {
            case 0:
                if (obj instanceof String) {
                    return super.lastIndexOf((String) obj);
                }
                return -1;
            default:
                return super.lastIndexOf(obj);
        }
    }

    @Override
    public ListIterator listIterator() {
        switch (this.a) {
            case 0:
                return super.listIterator();
            default:
                return new G_2(this, 0);
        }
    }

    @Override
    public ListIterator listIterator(int index) {
        switch (this.a) {
            case 0:
                return super.listIterator(index);
            default:
                return new G_2(this, index);
        }
    }

    public e_2(List list) {
        super();
        this.a = 1;
        this.b = list;
    }
}
