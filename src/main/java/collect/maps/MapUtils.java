/*
 * Static helpers for writing Map implementations. mapToString renders the entries as {k=v, k=v} in
 * the map's iteration order, and mapEquals compares two maps by their entry sets. keyFunction and
 * valueFunction return shared enum constants that take the key or the value out of a Map.Entry;
 * input that is not an entry throws ClassCastException.
 */
package collect.maps;

import base.Function;
import java.util.Map;
import java.util.Set;

public abstract class MapUtils {

  static String mapToString(Map map) {
    StringBuilder sb = StringBuilders.newBuilder(map.size())
        .append('{');
    boolean first = true;
    for (Map.Entry entry : (Set<Map.Entry>) map.entrySet()) {
      // The first flag skips the separator before the first entry, so an empty map gives {} and a
      // single entry gives {a=1}.
      if(!first) {
        sb.append(", ");
      }
      sb.append(entry.getKey())
          .append('=')
          .append(entry.getValue());
      first = false;
    }
    return sb.append('}').toString();
  }

  static boolean mapEquals(Map map, Object object) {
    if (map == object) {
      return true;
    }
    if (object instanceof Map) {
      Map o = (Map) object;
      return map.entrySet().equals(o.entrySet());
    }
    return false;
  }

  static Function keyFunction() {
    return EntryFunction.KEY;
  }

  static Function valueFunction() {
    return EntryFunction.VALUE;
  }


  private enum EntryFunction implements Function {
    KEY {
      @Override
      public Object apply(Object input) {
        return entryKey((Map.Entry) input);
      }

      public Object entryKey(Map.Entry input) {
        return input.getKey();
      }
    },
    VALUE {
      @Override
      public Object apply(Object input) {
        return entryValue((Map.Entry) input);
      }

      public Object entryValue(Map.Entry input) {
        return input.getValue();
      }
    }
  }

}
