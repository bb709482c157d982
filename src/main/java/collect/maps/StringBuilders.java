package collect.maps;

final class StringBuilders {

  private StringBuilders() {
  }

  /**
   * A builder sized for the text of size entries, at about eight characters each.
   */
  static StringBuilder newBuilder(int size) {
    return new StringBuilder((int) Math.min(size * 8L, 1 << 30));
  }
}
