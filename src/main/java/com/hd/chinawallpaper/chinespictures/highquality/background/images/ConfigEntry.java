package com.hd.chinawallpaper.chinespictures.highquality.background.images;

/**
 * One comma-separated config line split into six numbers and two strings.
 * Lines with fewer than eight parts, or whose first three parts are not numbers
 * or whose fourth or fifth part is empty, leave every field zero or empty.
 */
public class ConfigEntry {
  long first;
  long second;
  long third;
  long fourth;
  long minimum;
  long fifth;
  String label;
  String url;

  /**
   * Parses the given config line; spaces are removed from every part.
   */
  public ConfigEntry(String configLine) {
    String[] lineParts = configLine.split(",");

    // A line with fewer than eight comma-separated parts leaves every field zero or empty. Parts
    // after the eighth are ignored.
    if (lineParts.length > 7) {
      if (!isNumeric(lineParts[0].replace(" ", "")) ||
              !isNumeric(lineParts[1].replace(" ", "")) ||
              !isNumeric(lineParts[2].replace(" ", "")) ||
              lineParts[3].replace(" ", "").equals("") ||
              lineParts[4].replace(" ", "").equals("")
      ) {
        this.first = 0;
        this.second = 0;
        this.third = 0;
        this.fourth = 0;
        this.minimum = 0;
        this.fifth = 0;
        this.label = "";
        this.url = "";
      } else {
        this.first = Long.parseLong(lineParts[0].replace(" ", ""));
        this.second = Long.parseLong(lineParts[1].replace(" ", ""));
        this.third = Long.parseLong(lineParts[2].replace(" ", ""));
        this.fourth = Long.parseLong(lineParts[3].replace(" ", ""));
        this.minimum = Long.parseLong(lineParts[4].replace(" ", ""));
        // An accepted line always gets a minimum of at least 1, so "0" or "-3" becomes 1. A
        // minimum of zero therefore only appears on a rejected line.
        if (this.minimum < 1) { this.minimum = 1; }
        this.fifth = Long.parseLong(lineParts[5].replace(" ", ""));
        // Only the label is lowercased; the url keeps its case.
        this.label = lineParts[6].replace(" ", "").toLowerCase();
        this.url = lineParts[7].replace(" ", "");
      }
    } else {
      this.first = 0;
      this.second = 0;
      this.third = 0;
      this.fourth = 0;
      this.minimum = 0;
      this.fifth = 0;
      this.label = "";
      this.url = "";
    }
  }

  /**
   * Checks whether string parses as a long
   */
  public boolean isNumeric(String str)
  {
    try
    {
      // The parsed value is discarded; only whether parsing succeeds matters. Callers strip spaces
      // first, because Long.parseLong rejects " 12" and "".
      long d = Long.parseLong(str);
    }
    catch(NumberFormatException nfe)
    {
      return false;
    }
    return true;
  }
}
