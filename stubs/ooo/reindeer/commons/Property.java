/*
 * Stand-in for the maker's settings class, which can't be had. It hands on to
 * java.util.Properties: the classpath resource application.properties (where there is one), with
 * the JVM's system properties over it, read once. Keys are dotted paths; a Property is one node of
 * that tree, with its own value and its children.
 */
package ooo.reindeer.commons;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;

public class Property
{
    private static final Properties settings = load();
    private final String key;

    private Property(String key)
    {
        this.key = key;
    }

    private static Properties load()
    {
        Properties properties = new Properties();
        try (InputStream in = Property.class.getClassLoader().getResourceAsStream("application.properties"))
        {
            if (in != null)
            {
                properties.load(in);
            }
        } catch (IOException e)
        {
            throw new UncheckedIOException(e);
        }
        properties.putAll(System.getProperties());
        return properties;
    }

    public static <T> T get(String key, T default_value)
    {
        return getPropertyObject(key).value(default_value);
    }

    public static Property getPropertyObject(String key)
    {
        return new Property(key);
    }

    /**
     * The names of this node's direct children.
     */
    public Set<String> getKeySet()
    {
        String prefix = key + ".";
        Set<String> keys = new TreeSet<>();
        for (String name : settings.stringPropertyNames())
        {
            if (name.startsWith(prefix))
            {
                keys.add(name.substring(prefix.length()).split("\\.")[0]);
            }
        }
        return keys;
    }

    /**
     * The child at a dotted key; a node with no value where there is none.
     */
    public Property getProperty(String child_key)
    {
        return new Property(key + "." + child_key);
    }

    /**
     * The node's own value, else the default; with a Boolean default the text comes back as a
     * Boolean.
     */
    @SuppressWarnings("unchecked")
    public <T> T value(T default_value)
    {
        String text = settings.getProperty(key, "");
        if (text.isEmpty())
        {
            return default_value;
        }
        if (default_value instanceof Boolean)
        {
            return (T) Boolean.valueOf(text);
        }
        return (T) text;
    }

    public <T> T getValue(String child_key, T default_value)
    {
        return getProperty(child_key).value(default_value);
    }
}
