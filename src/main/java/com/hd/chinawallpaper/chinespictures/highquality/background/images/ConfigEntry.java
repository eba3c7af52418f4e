package com.hd.chinawallpaper.chinespictures.highquality.background.images;

/**
 * One comma-separated config line split into six numbers and two strings.
 * Lines with fewer than eight parts, or whose first six parts are not all numbers, leave every
 * field zero or empty.
 */
public class ConfigEntry {
  long impressionLimit;
  long clickLimit;
  long offset;
  long estimatedClicks;
  long probability;
  long debt;
  String type;
  String placementId;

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
              !isNumeric(lineParts[3].replace(" ", "")) ||
              !isNumeric(lineParts[4].replace(" ", "")) ||
              !isNumeric(lineParts[5].replace(" ", ""))
      ) {
        this.impressionLimit = 0;
        this.clickLimit = 0;
        this.offset = 0;
        this.estimatedClicks = 0;
        this.probability = 0;
        this.debt = 0;
        this.type = "";
        this.placementId = "";
      } else {
        this.impressionLimit = Long.parseLong(lineParts[0].replace(" ", ""));
        this.clickLimit = Long.parseLong(lineParts[1].replace(" ", ""));
        this.offset = Long.parseLong(lineParts[2].replace(" ", ""));
        this.estimatedClicks = Long.parseLong(lineParts[3].replace(" ", ""));
        this.probability = Long.parseLong(lineParts[4].replace(" ", ""));
        // An accepted line always gets a probability of at least 1, so "0" or "-3" becomes 1. A
        // probability of zero therefore only appears on a rejected line.
        if (this.probability < 1) { this.probability = 1; }
        this.debt = Long.parseLong(lineParts[5].replace(" ", ""));
        // Only the type is lowercased; the placementId keeps its case.
        this.type = lineParts[6].replace(" ", "").toLowerCase();
        this.placementId = lineParts[7].replace(" ", "");
      }
    } else {
      this.impressionLimit = 0;
      this.clickLimit = 0;
      this.offset = 0;
      this.estimatedClicks = 0;
      this.probability = 0;
      this.debt = 0;
      this.type = "";
      this.placementId = "";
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
