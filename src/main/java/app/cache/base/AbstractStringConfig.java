/*
 * Wraps one string for subclasses to serialize; starts empty, not null.
 */
package app.cache.base;

abstract public class AbstractStringConfig implements JsonConvertible {

    protected String value = "";

    public void setValue(String value) {
        this.value = value;
    }
}
