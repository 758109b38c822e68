// Stand-in for JPF's configuration, written for this project's calls: not JPF itself.
package gov.nasa.jpf;

import gov.nasa.jpf.util.ObjArray;

import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.Properties;

/**
 * The keys of a run: each "*.jpf" argument is read as a properties file, each "+key=value"
 * argument sets a key; they are taken in order, so a later one wins.
 */
public class Config {
  private final Properties properties = new Properties();

  public Config(String[] args) {
    for (String arg : args) {
      if (arg.startsWith("+")) {
        int eq = arg.indexOf('=');
        properties.setProperty(arg.substring(1, eq), arg.substring(eq + 1));
      } else if (arg.endsWith(".jpf")) {
        try (Reader reader = new FileReader(arg)) {
          properties.load(reader);
        } catch (IOException e) {
          throw new JPFException(e);
        }
      }
    }
  }

  public String getString(String key) {
    return properties.getProperty(key);
  }

  /** The value split at commas and blanks, or null when the key is unset. */
  public String[] getStringArray(String key) {
    String value = getString(key);
    return value == null ? null : value.trim().split("[,\\s]+");
  }

  /**
   * An instance of each class named under the key, made with the constructor of argTypes where
   * the class has one, else with the no-argument one; null when the key is unset.
   */
  public <T> ObjArray<T> getInstances(String key, Class<T> type, Class<?>[] argTypes, Object[] args) {
    String[] names = getStringArray(key);
    if (names == null) {
      return null;
    }
    ObjArray<T> instances = new ObjArray<T>(names.length);
    try {
      for (int i = 0; i < names.length; i++) {
        Class<?> cls = Class.forName(names[i]);
        Object instance;
        try {
          instance = cls.getConstructor(argTypes).newInstance(args);
        } catch (NoSuchMethodException e) {
          instance = cls.getConstructor().newInstance();
        }
        instances.set(i, type.cast(instance));
      }
    } catch (ReflectiveOperationException e) {
      throw new JPFException(e);
    }
    return instances;
  }
}
