/*
 * Wraps a char array as a comparable key that orders by length first, then by char values.
 */
package vn.garroto.android.util;

class UnicodeChar implements Comparable<UnicodeChar> {
  private char[] data;

  public UnicodeChar(char[] data) {
    this.data = data;
  }

  /* (non-Javadoc)
   * @see java.lang.Comparable#compareTo(java.lang.Object)
   */
  @Override
  public int compareTo(UnicodeChar another) {
    // Only equal-length arrays are compared char by char. For example, "b" is greater than "a",
    // but "zz" is less than "aaa" because it is shorter.
    if (data.length == another.data.length) {
      for (int i = 0; i < data.length; ++i) {
        if (data[i] < another.data[i])
          return -1; // smaller
        if (data[i] > another.data[i])
          return 1; // greater
      }
      return 0; // equal
    }
    else if (data.length < another.data.length)
      return -1;
    else
      return 1;
  }

  /*
   * (non-Javadoc)
   * 
   * @see java.lang.Object#toString()
   */
  @Override
  public String toString() {
    return new String(data);
  }
}
