/*
 * Abstract subclass of k that adds no members of its own.
 */
package G3;

public abstract class l_2 extends k {
}
