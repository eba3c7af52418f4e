package com.hd.chinawallpaper.chinespictures.highquality.background.images;

/**
 * One comma-separated config line split into six numbers and two strings.
 * Lines with fewer than eight parts, or whose first six parts are not all numbers, leave every
 * field zero or empty.
 */
public class advertised {
  long commission;
  long jacqueline;
  long oneself;
  long tracked;
  long prashanta;
  long subjected;
  String template;
  String gaze;

  /**
   * Parses the given config line; spaces are removed from every part.
   */
  public advertised(String configLine) {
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
        this.commission = 0;
        this.jacqueline = 0;
        this.oneself = 0;
        this.tracked = 0;
        this.prashanta = 0;
        this.subjected = 0;
        this.template = "";
        this.gaze = "";
      } else {
        this.commission = Long.parseLong(lineParts[0].replace(" ", ""));
        this.jacqueline = Long.parseLong(lineParts[1].replace(" ", ""));
        this.oneself = Long.parseLong(lineParts[2].replace(" ", ""));
        this.tracked = Long.parseLong(lineParts[3].replace(" ", ""));
        this.prashanta = Long.parseLong(lineParts[4].replace(" ", ""));
        // An accepted line always gets a prashanta of at least 1, so "0" or "-3" becomes 1. A
        // prashanta of zero therefore only appears on a rejected line.
        if (this.prashanta < 1) { this.prashanta = 1; }
        this.subjected = Long.parseLong(lineParts[5].replace(" ", ""));
        // Only the template is lowercased; the gaze keeps its case.
        this.template = lineParts[6].replace(" ", "").toLowerCase();
        this.gaze = lineParts[7].replace(" ", "");
      }
    } else {
      this.commission = 0;
      this.jacqueline = 0;
      this.oneself = 0;
      this.tracked = 0;
      this.prashanta = 0;
      this.subjected = 0;
      this.template = "";
      this.gaze = "";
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
